/*
 * Describes a plain GET to serviceUri plus /app/list with the default headers, no path parameters
 * and no body.
 */
package cn.renletix.android.net;

/**
 * 获取App列表
 */
public class GetAppListParams extends AbstractRequestParams {
	
	private static final String requestUri = "/app/list";

	public GetAppListParams(String clientId) {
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
