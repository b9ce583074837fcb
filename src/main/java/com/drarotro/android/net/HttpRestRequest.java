/*
 * Builds a GET, POST, PUT or DELETE request from RequestParams and copies its headers, plus its
 * entity for POST and PUT. It then hands the request to BasicRequest's execute.
 */
package com.drarotro.android.net;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;

public class HttpRestRequest extends BasicRequest {  
    
    public HttpRestRequest(RequestParams params) {
		super(params);
	}

	@Override
	public HttpResponse execute() {
		
		int requestType = params.getRequestType();
		
		// A type other than the four constants matches no case, so request keeps its earlier
		// value, which is null on a first call.
		switch (requestType) {
		case RequestParams.GET:
			request = new HttpGet(params.getUri());
			request.setHeaders(headerListToArray(params.getHeaders()));
			break;
		case RequestParams.POST:
			request = new HttpPost(params.getUri());
			request.setHeaders(headerListToArray(params.getHeaders()));
			((HttpPost)request).setEntity(params.getEntity());
			break;
		case RequestParams.PUT:
			request = new HttpPut(params.getUri());
			request.setHeaders(headerListToArray(params.getHeaders()));
			((HttpPut)request).setEntity(params.getEntity());
			break;
		case RequestParams.DELETE:
			request = new HttpDelete(params.getUri());
			request.setHeaders(headerListToArray(params.getHeaders()));
			break;
		}
		return super.execute();
	}

	/**
	 * A null list gives a null array; otherwise an array sized to the list is filled in order, so
	 * two headers give a length-2 array.
	 */
	private Header[] headerListToArray(List<Header> headerList) {
		Header[] hs;
		if(headerList==null) {
			hs = null;
		} else {
			hs = new Header[headerList.size()];
			headerList.toArray(hs);
		}
		return hs;
	}
    
}
