/*
 * Describes a GET for a city's recommended deals; cityId 3 gives /deals/list/3/recommend after
 * serviceUri, sent with the base headers and no body.
 */
package cn.renletix.android.net;

/**
 * 获取猜你喜欢的参数
 */
public class GuessYouLikeParams extends AbstractRequestParams {
	
	private static final String requestUri = "/deals/list/%1$d/recommend";
	private int cityId = 0;

	public GuessYouLikeParams(String clientId, int cityId) {
		super(clientId);
		this.cityId = cityId;
	}

	@Override
	public int getRequestType() {
		return GET;
	}

	@Override
	public String getUri() {
		return String.format(serviceUri + requestUri, cityId);
	}

}
