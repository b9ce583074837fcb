/*
 * Builds a GET request whose path carries the deal id, e.g. dealsId 42 gives serviceUri followed
 * by /deals/download/42, with the base headers and no body.
 */
package cn.renletix.android.net;

/**
 * 增加团购下载次数
 */
public class AddDownloadTimeParams extends AbstractRequestParams {
	
	private static final String requestUri = "/deals/download/%1$d";
	private int dealsId = 0;

	public AddDownloadTimeParams(String clientId, int dealsId) {
		super(clientId);
		this.dealsId = dealsId;
	}

	@Override
	public int getRequestType() {
		return GET;
	}

	@Override
	public String getUri() {
		return String.format(serviceUri + requestUri, dealsId);
	}

}
