/*
 * Describes a GET for a city's deals to show on a map around a point, e.g. cityId 2, lon 100 and
 * lat 30 give /deals/list/2/map?lon=100&lat=30 after serviceUri; coordinates are whole ints.
 */
package cn.renletix.android.net;

/**
 * 用于获取地图界面上的商家的相关信息
 */
public class GetDealsOnMapParams extends AbstractRequestParams {
	
	private static final String requestUri = "/deals/list/%1$d/map?lon=%2$d&lat=%3$d";
	private int cityId = 0;
	private int lon = 0;
	private int lat = 0;

	public GetDealsOnMapParams(String clientId, int cityId, int lon, int lat) {
		super(clientId);
		this.cityId = cityId;
		this.lon = lon;
		this.lat = lat;
	}

	@Override
	public int getRequestType() {
		return GET;
	}

	@Override
	public String getUri() {
		return String.format(serviceUri + requestUri, cityId, lon, lat);
	}

}
