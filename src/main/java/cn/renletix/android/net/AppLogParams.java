/*
 * Describes a PUT to serviceUri plus /log/applog that reports one app by id and name in a UTF-8
 * JSON body.
 */
package cn.renletix.android.net;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义了上传现用户所安装的其它应用程序信息的参数
 */
public class AppLogParams extends AbstractRequestParams {
	
	private static final String requestUri = "/log/applog";
	
	private int appId = 0;
	private String appName = "";

	public AppLogParams(String clientId, int appId, String appName) {
		super(clientId);
		this.appId = appId;
		this.appName = appName;
	}

	@Override
	public int getRequestType() {
		return PUT;
	}

	@Override
	public String getUri() {
		return serviceUri + requestUri;
	}

	/**
	 * Builds the id and appname fields as JSON; if that or the entity construction throws, the
	 * trace is printed and null is returned, so no body is produced.
	 */
	@Override
	public HttpEntity getEntity() {
		StringEntity entity = null;
		JSONObject json = new JSONObject();
		try {
			json.put("id", appId);
			json.put("appname", appName);
			// Explicit UTF-8 keeps non-ASCII app names intact in the encoded body.
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return entity;
	}

}
