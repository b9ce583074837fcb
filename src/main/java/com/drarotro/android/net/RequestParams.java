/*
 * Describes one request for HttpRestRequest: its URI, headers, entity and a type chosen from GET,
 * POST, PUT or DELETE, plus the inherited timeout callback.
 */
package com.drarotro.android.net;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface RequestParams extends ITimeoutHandle {

	static final int GET = 0x01;
	
	static final int POST = 0x02;

	static final int PUT = 0x03;
	
	static final int DELETE = 0x04;
	
	static final String DEFAULT_CHARSET = "UTF-8";
		
	public String getUri();

	public int getRequestType();
	
	public List<Header> getHeaders();

	public HttpEntity getEntity();

}
