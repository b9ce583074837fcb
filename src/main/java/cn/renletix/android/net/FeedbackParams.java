/*
 * Describes a POST to serviceUri plus /feedback carrying the user's email and message text as a
 * UTF-8 JSON body.
 */
package cn.renletix.android.net;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈消息的参数
 */
public class FeedbackParams extends AbstractRequestParams {
	
	private static final String requestUri = "/feedback";
	private String email = "";
	private String content = "";

	public FeedbackParams(String clientId, String email, String content) {
		super(clientId);
		this.email = email;
		this.content = content;
	}

	@Override
	public int getRequestType() {
		return POST;
	}

	@Override
	public String getUri() {
		return serviceUri + requestUri;
	}

	/**
	 * Returns null when JSON building or entity creation throws, after printing the trace; email
	 * and content are sent as given, since nothing here checks them.
	 */
	@Override
	public HttpEntity getEntity() {
		StringEntity entity = null;
		JSONObject json = new JSONObject();
		try {
			json.put("useremail", email);
			json.put("content", content);
			// UTF-8 is given explicitly so message text in any script is encoded the same way.
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return entity;
	}

}
