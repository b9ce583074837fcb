/*
 * Describes a PUT to serviceUri plus /deals/praise that names one deal in a UTF-8 JSON body, with
 * the base headers.
 */
package cn.renletix.android.net;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用此类发送点赞数量
 */
public class PraiseParams extends AbstractRequestParams {
	
	private static final String requestUri = "/deals/praise";
	
	private int dealsId = 0;

	public PraiseParams(String clientId, int dealsId) {
		super(clientId);
		this.dealsId = dealsId;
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
	 * Returns null if building the JSON or entity throws; the exception is only printed.
	 */
	@Override
	public HttpEntity getEntity() {
		StringEntity entity = null;
		JSONObject json = new JSONObject();
		try {
			// The id is sent as a JSON string, not a number: dealsId 7 yields "dealsid":"7",
			// whereas AddFavorParams sends its dealsid as a number.
			json.put("dealsid", String.valueOf(dealsId));
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return entity;
	}

}
