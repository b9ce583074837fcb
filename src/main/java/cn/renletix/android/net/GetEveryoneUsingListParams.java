/*
 * Describes a GET for the seller list of one theme in a city near a point; cityId 2, themeId 5,
 * lon 100 and lat 30 give /deals/themes/2/5/list?lon=100&lat=30 after serviceUri, with the base
 * headers and no body.
 */
package cn.renletix.android.net;

/**
 * 获取更多“一起用”商家列表的参数
 */
public class GetEveryoneUsingListParams extends AbstractRequestParams {
	
	private static final String requestUri = "/deals/themes/%1$d/%2$d/list?lon=%3$d&lat=%4$d";
	private int cityId = 0;
	private int themeId = 0;
	private int lon = 0;
	private int lat = 0;

	public GetEveryoneUsingListParams(String clientId, int cityId, int themeId, int lon, int lat) {
		super(clientId);
		this.cityId = cityId;
		this.themeId = themeId;
		this.lon = lon;
		this.lat = lat;
	}

	@Override
	public int getRequestType() {
		return GET;
	}

	@Override
	public String getUri() {
		return String.format(serviceUri + requestUri, cityId, themeId, lon, lat);
	}

}
