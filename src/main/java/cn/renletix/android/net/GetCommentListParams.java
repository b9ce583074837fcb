/*
 * Describes a GET for one deal's comments in a begin/end window, e.g. dealsId 8, begin 0 and end
 * 19 give /deals/comment/8?begin=0&end=19 after serviceUri; the values are sent as given.
 */
package cn.renletix.android.net;

/**
 * 商户评论获取参数
 */
public class GetCommentListParams extends AbstractRequestParams {
	
	private static final String requestUri = "/deals/comment/%1$d?begin=%2$d&end=%3$d";
	private int dealsId = 0;
	private int begin = 0;
	private int end = 0;
	
	public GetCommentListParams(final String clientId, int dealsId, int begin, int end){
		super(clientId);
		this.dealsId = dealsId;
		this.begin = begin;
		this.end = end;
	}

	@Override
	public int getRequestType() {
		return GET;
	}

	@Override
	public String getUri() {
		return String.format(serviceUri + requestUri, dealsId, begin, end);
	}

}
