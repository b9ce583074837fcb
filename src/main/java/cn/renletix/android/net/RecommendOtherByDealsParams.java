/*
 * Describes a GET request for deals recommended alongside one deal, built from a client ID and a
 * deal ID.
 */
package cn.renletix.android.net;

/**
 * 推荐根据团购ID推荐其他
 */
public class RecommendOtherByDealsParams extends AbstractRequestParams {
    /** 请求地址格式*/
    private static final String requestUri = "/deals/%1$d/otherdeals";
    /** 团购ID*/
    private int dealsId = 0;

    /**
     * 构造方法
     * @param clientId - 客户端ID
     * @param dealsId - 团购ID
     */
    public RecommendOtherByDealsParams(String clientId, int dealsId)
    {
        super(clientId);
        this.dealsId = dealsId;
    }

    @Override
    public int getRequestType() {
        return GET;
    }

    @Override
    public String getUri() {
        // Fills %1$d with dealsId, so deal 42 gives a path ending in /deals/42/otherdeals.
        return String.format("http://www.deals.example:8080/service/api" + requestUri, dealsId);
    }
}
