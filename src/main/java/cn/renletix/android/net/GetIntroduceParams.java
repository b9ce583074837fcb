/*
 * Describes a plain GET to serviceUri plus /introduce, sending the base headers, no parameters and
 * no body.
 */
package cn.renletix.android.net;

/**
 * 获取首页介绍的参数
 */
public class GetIntroduceParams extends AbstractRequestParams {
	
	private static final String requestUri = "/introduce";

	public GetIntroduceParams(String clientId) {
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
