/*
 * Describes a GET for a city's deals of one type, with popularity and distance ids, near an
 * integer longitude and latitude, paged by begin and end.
 */
package cn.renletix.android.net;

/**
 * 根据团购类型获取团购交易信息
 */
public class GetDealsByTypeParams extends AbstractRequestParams {
	
	/**
	 * Eight positional placeholders filled by getUri in field order, so swapping lon and lat in
	 * its argument list would swap them in the query without any error.
	 */
	private static final String requestUri = "/deals/list/%1$d/type/%2$d/%3$d/%4$d?lon=%5$d&lat=%6$d&begin=%7$d&end=%8$d";
	
	private int cityId = 0;
	private int typeId = 0;
	private int popularityId = 0;
	private int distanceId = 0;
	private int lon = 0;
	private int lat = 0;
	private int begin = 0;
	private int end = 0;
	
	public GetDealsByTypeParams(final String clientId, int cityId, int typeId, int popularityId, int distanceId,
			int lon, int lat, int begin, int end){
		super(clientId);
		this.cityId = cityId;
		this.typeId = typeId;
		this.popularityId = popularityId;
		this.distanceId = distanceId;
		this.lon = lon;
		this.lat = lat;
		this.begin = begin;
		this.end = end;
	}

	@Override
	public int getRequestType() {
		return GET;
	}

	@Override
	public String getUri() {
		return String.format(serviceUri + requestUri, cityId, typeId, popularityId, distanceId,
				lon, lat, begin, end);
	}

}
