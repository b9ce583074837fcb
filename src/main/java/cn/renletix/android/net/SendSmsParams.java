/*
 * Builds a PUT request that asks the service to send an SMS verification code. The URI is fixed,
 * and getEntity sends the deal ID, the code type and the mobile number as a JSON body, all taken
 * from fields set in the constructor.
 */
package cn.renletix.android.net;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信验证码
 */
public class SendSmsParams extends AbstractRequestParams {
    /** 请求地址格式*/
    private static final String requestUri = "/sms/send";
    /** 团购ID*/
    private int dealsId = 0;
    /** 验证码类型*/
    private int checkType = 0;
    /** 手机号码*/
    private String mobile = "";
    
    /**
     * 构造方法
     * @param clientId - 客户端ID
     * @param dealsId - 团购ID
     * @param checkType - 验证码类型
     * @param mobile - 手机号码
     */
    public SendSmsParams(String clientId, int dealsId, int checkType, String mobile)
    {
        super(clientId);
        this.dealsId = dealsId;
        this.checkType = checkType;
        this.mobile = mobile;
    }
    
    @Override
    public int getRequestType() {
        // 实体请求方式
        return PUT;
    }
    
    @Override
    public String getUri() {
        // There are no placeholders here, so every instance gets the base address plus /sms/send.
        return "http://www.deals.example:8080/service/api" + requestUri;
    }

    @Override
    public HttpEntity getEntity() {
        // Remains null when JSONObject.put or the StringEntity constructor throws; both exceptions
        // are only printed, so callers must handle a null entity.
        HttpEntity entity = null;
        // 创建JSON对象
        JSONObject json = new JSONObject();
        try {
            // 写入团购ID
            json.put("dealsid", dealsId);
            // 写入验证码类型
            json.put("checktype", checkType);
            // 写入手机号码
            json.put("mobile", mobile);

            entity = new StringEntity(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return entity;
    }
}
