/*
 * Describes a GET for one city's area list; cityId 6 gives /city/6/arealist after serviceUri, with
 * the base headers and no body.
 */
package cn.renletix.android.net;

/**
 * 获取城市区域列表的参数
 */
public class GetRegionListParams extends AbstractRequestParams {
	
	private static final String requestUri = "/city/%1$d/arealist";
	private int cityId = 0;

	public GetRegionListParams(String clientId, int cityId) {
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
