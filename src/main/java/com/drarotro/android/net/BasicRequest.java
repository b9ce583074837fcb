/*
 * Runs a prepared HttpUriRequest on the shared client from HttpClientManager and returns the
 * response, or null when the host is missing or a caught exception occurs. Subclasses must fill
 * the request field before calling execute, and params supplies the URI for log lines and the
 * timeout callback.
 */
package com.drarotro.android.net;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

public class BasicRequest implements Request {

	protected final String TAG = getClass().getSimpleName();
	
	protected HttpUriRequest request;
	
	protected RequestParams params;
	
	public BasicRequest(RequestParams params) {
		this.params = params;
	}
	
	@Override
	public HttpResponse execute() {
		return getResponse(request);
	}
	
	private HttpResponse getResponse(HttpUriRequest request) {
		
		HttpClient httpClient = HttpClientManager.getHttpClient();
		HttpResponse response = null;

		try {
			String host = request.getURI().getHost();
			// A relative URI has no host, so the request is aborted and null is returned without
			// touching the network.
			if(host==null || host.equals("")) {
				request.abort();
				response = null;
			} else {
				response = httpClient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// A non-2xx status aborts the connection, but the response object is still
				// returned to the caller.
				if(statusLine.getStatusCode()<200 || statusLine.getStatusCode()>=300)
					request.abort();
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, params.getUri());
			Log.e(TAG, e.getMessage());
		} catch (ConnectTimeoutException e) {
			Log.e(TAG, params.getUri());
			Log.e(TAG, e.getMessage());
			params.onTimeout();
		} catch (IOException e) {
			Log.e(TAG, params.getUri());
			Log.e(TAG, "IOException!!!");
		}

		return response;
	}

	@Override
	public HttpUriRequest getHttpRequest() {
		return request;
	}
	
	

}
