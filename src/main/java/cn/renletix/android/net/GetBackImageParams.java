/*
 * Describes a plain GET to serviceUri plus /client/backimage, using the base headers and sending
 * no body or parameters.
 */
package cn.renletix.android.net;

/**
 * 获取用户返回页面的背景图片
 */
public class GetBackImageParams extends AbstractRequestParams {
	
	private static final String requestUri = "/client/backimage";

	public GetBackImageParams(String clientId) {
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
