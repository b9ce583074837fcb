/*
 * Shared base for every request description in this package: subclasses give the request type and
 * a path that is appended to serviceUri, and inherit the default headers, an empty body and a
 * timeout handler that does nothing.
 */
package cn.renletix.android.net;

import cn.renletix.android.MainApplication;

import com.drarotro.android.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * 此类描述的是用于网络请求的参数的抽象类，其定义了服务的前端路径
 * 以及获取Http请求头集合的方法
 */
public abstract class AbstractRequestParams implements RequestParams {
	
	protected static final String serviceUri = "http://www.deals.example:8080/api2.0/api";
	protected final List<Header> headerList = new ArrayList<Header>();
	protected String clientId;
	
	public AbstractRequestParams(final String clientId){
		this.clientId = clientId;
	}

	@Override
	public abstract String getUri();

	@Override
	public List<Header> getHeaders() {
		// Appends to the list held by this object and returns that same list, so each call adds
		// three more entries; the raw clientId is used as the Authorization value.
		headerList.add(new BasicHeader("Authorization", clientId));
		headerList.add(new BasicHeader("Content-Type","application/json"));
		headerList.add(new BasicHeader("Version", String.valueOf(MainApplication.versionCode)));
		return headerList;
	}

	@Override
	public HttpEntity getEntity() {
		return null;
	}

	@Override
	public void onTimeout() {
		
	}

}
