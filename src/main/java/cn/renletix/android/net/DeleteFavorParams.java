/*
 * Builds a DELETE request for one favourite by id, e.g. favorId 12 gives serviceUri followed by
 * /favour/12; no body is sent.
 */
package cn.renletix.android.net;

/**
 * 包含删除收藏夹内容的参数
 */
public class DeleteFavorParams extends AbstractRequestParams {
	
	private static final String requestUri = "/favour/%1$d";
	private int favorId = 0;

	public DeleteFavorParams(String clientId, int favorId) {
		super(clientId);
		this.favorId = favorId;
	}

	@Override
	public int getRequestType() {
		return DELETE;
	}

	@Override
	public String getUri() {
		return String.format(serviceUri + requestUri, favorId);
	}

}
