/*
 * Describes a GET for a city's deal list filtered by feature, type and popularity ids and paged by
 * begin and end, all placed into the path and query by String.format.
 */
package cn.renletix.android.net;

/**
 * 根据多重条件获取用户的团购信息
 */
public class GetDealsByMultiTypeParams extends AbstractRequestParams {
	
	/**
	 * The six placeholders are filled in constructor order: cityId 1, featureId 2, typeId 3,
	 * popularityId 4, begin 0 and end 9 give /deals/list/1/feature/2/3/4?begin=0&end=9.
	 */
	private static final String requestUri = "/deals/list/%1$d/feature/%2$d/%3$d/%4$d?begin=%5$d&end=%6$d";
	private int cityId = 0;
	private int featureId = 0;
	private int typeId = 0;
	private int popularityId = 0;
	private int begin = 0;
	private int end = 0;

	public GetDealsByMultiTypeParams(String clientId, int cityId, int featureId, int typeId,
			int popularityId, int begin, int end) {
		super(clientId);
		this.cityId = cityId;
		this.featureId = featureId;
		this.typeId = typeId;
		this.popularityId = popularityId;
		this.begin = begin;
		this.end = end;
	}

	@Override
	public int getRequestType() {
		return GET;
	}

	@Override
	public String getUri() {
		return String.format(serviceUri + requestUri, cityId, featureId, typeId, popularityId, begin, end);
	}

}
