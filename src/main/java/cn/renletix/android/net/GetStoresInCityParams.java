/*
 * Describes a GET for more sellers of a deal; dealsId 4 and sellerId 7 give
 * /deals/4/moresellers?sellerid=7 after serviceUri, sent with the base headers and no body.
 */
package cn.renletix.android.net;

/**
 * 获取同一城市的商户参数
 */
public class GetStoresInCityParams extends AbstractRequestParams {
	
	private static final String requestUri = "/deals/%1$d/moresellers?sellerid=%2$d";
	private int dealsId = 0;
	private int sellerId = 0;
	

	public GetStoresInCityParams(String clientId, int dealsId, int sellerId) {
		super(clientId);
		this.dealsId = dealsId;
		this.sellerId = sellerId;
	}

	@Override
	public int getRequestType() {
		return GET;
	}

	@Override
	public String getUri() {
		return String.format(serviceUri + requestUri, dealsId, sellerId);
	}

}
