/*
 * Describes a GET for a city's theme categories; cityId 2 gives /deals/themes/2/ after serviceUri,
 * keeping the trailing slash from the pattern.
 */
package cn.renletix.android.net;

/**
 * 获取首页一起用化分类列表参数
 */
public class GetEveryoneUsingParams extends AbstractRequestParams {
	
	private static final String requestUri = "/deals/themes/%1$d/";
	private int cityId = 0;

	public GetEveryoneUsingParams(String clientId, int cityId) {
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
