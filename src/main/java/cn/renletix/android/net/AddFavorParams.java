/*
 * Describes a PUT to serviceUri plus /favour whose JSON body carries the deal and seller ids, with
 * headers from the base class.
 */
package cn.renletix.android.net;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加一个新的收藏夹条目
 */
public class AddFavorParams extends AbstractRequestParams {
	
	private static final String requestUri = "/favour";
	private int dealsId = 0;
	private int sellerId = 0;

	public AddFavorParams(String clientId, int dealsId, int sellerId) {
		super(clientId);
		this.dealsId = dealsId;
		this.sellerId = sellerId;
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
	 * Returns null if building the JSON or the entity throws, after printing the trace; for
	 * dealsId 5 and sellerId 9 the body holds dealsid 5 and sellerid 9 as JSON numbers.
	 */
	@Override
	public HttpEntity getEntity() {
		StringEntity entity = null;
		JSONObject json = new JSONObject();
		try {
			json.put("dealsid", dealsId);
			json.put("sellerid", sellerId);
			// Uses the one-argument StringEntity, so the library's default charset applies, unlike
			// the explicit UTF-8 in AppLogParams and FeedbackParams.
			entity = new StringEntity(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return entity;
	}

}
