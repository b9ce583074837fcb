/*
 * Describes a GET to serviceUri plus /favour/list with no path parameters; the only per-user value
 * sent is the clientId in the base Authorization header.
 */
package cn.renletix.android.net;

/**
 * 获取用户收藏夹列表
 */
public class GetFavorListParams extends AbstractRequestParams {
	
	private static final String requestUri = "/favour/list";

	public GetFavorListParams(String clientId) {
		super(clientId);
	}

	@Override
	public int getRequestType() {
		return GET;
	}

	@Override
	public String getUri() {
		return serviceUri + requestUri;
	}

}
