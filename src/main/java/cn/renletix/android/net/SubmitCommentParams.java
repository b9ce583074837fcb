/*
 * Builds a PUT request that submits a user comment on a deal. The URI is fixed, and getEntity
 * packs the deal ID, the commenter name and the comment text into a UTF-8 JSON body, using values
 * stored by the constructor.
 */
package cn.renletix.android.net;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交评价内容
 */
public class SubmitCommentParams extends AbstractRequestParams {
    /** 请求地址格式*/
    private static final String requestUri = "/deals/comment";
    /** 团购ID*/
    private int dealsId = 0;
    /** 用户姓名*/
    private String name = "";
    /** 评论内容*/
    private String comment = "";
    
    /**
     * 构造方法
     * @param clientId - 客户端ID
     * @param dealsId - 团购ID
     * @param name - 用户姓名
     * @param comment - 用户评论
     */
    public SubmitCommentParams(String clientId, int dealsId, String name, String comment)
    {
        super(clientId);
        this.dealsId = dealsId;
        this.name = name;
        this.comment = comment;
    }
    
    @Override
    public int getRequestType() {
        // 实体请求方式
        return PUT;
    }

    @Override
    public String getUri() {
        // The deal ID travels in the body rather than the path, so every comment request shares
        // the /deals/comment address.
        return "http://www.deals.example:8080/service/api" + requestUri;
    }

    @Override
    public HttpEntity getEntity() {
        // Returned as null if building the JSON or the entity throws, since both exceptions are
        // caught and only printed.
        HttpEntity entity = null;
        // 创建JSON对象
        JSONObject json = new JSONObject();
        // mark is always written as 0; this class has no field or constructor argument that
        // carries a rating.
        try {
            // 写入团购ID
            json.put("dealsid", dealsId);
            // 写入用户姓名
            json.put("name", name);
            // 写入评论
            json.put("comment", comment);
            // 写入评论分数
            json.put("mark", 0);

            // 默认使用UTF-8编码
            entity = new StringEntity(json.toString(), HTTP.UTF_8);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return entity;
    }
}
