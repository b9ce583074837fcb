/*
 * Describes a GET request for other deals from the same seller, keyed by both a deal ID and a
 * seller ID that the constructor stores for getUri.
 */
package cn.renletix.android.net;

/**
 * 推荐根据商家ID推荐其他
 */
public class RecommendOtherBySellerParams extends AbstractRequestParams {
    /** 请求地址格式*/
    private static final String requestUri = "/deals/%1$d/seller/%2$d/otherdeals";
    /** 团购ID*/
    private int dealsId = 0;
    /** 商家ID*/
    private int sellerId = 0;

    /**
     * 构造方法
     * @param clientId - 客户端ID
     * @param dealsId - 团购ID
     * @param sellerId - 商家ID
     */
    public RecommendOtherBySellerParams(String clientId, int dealsId, int sellerId)
    {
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
        // Arguments fill the placeholders by position: deal 7 and seller 3 give a path ending in
        // /deals/7/seller/3/otherdeals.
        return String.format("http://www.deals.example:8080/service/api" + requestUri, dealsId, sellerId);
    }
}
