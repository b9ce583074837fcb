/*
 * Describes a GET for one deal's detail, with the deal id in the path and the seller id in the
 * query, e.g. dealsId 4 and sellerId 7 give /deals/4?sellerid=7 after serviceUri.
 */
package cn.renletix.android.net;

/**
 * 获取用户交易详情的参数
 */
public class GetDealsDetailParams extends AbstractRequestParams {
	
	private static final String requestUri = "/deals/%1$d?sellerid=%2$d";
	private int dealsId = 0;
	private int sellerId = 0;
	
	public GetDealsDetailParams(final String clientId, int dealsId, int sellerId){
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
