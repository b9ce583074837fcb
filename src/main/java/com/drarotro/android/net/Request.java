/*
 * Contract for executing an HTTP request and exposing the underlying HttpUriRequest object.
 */
package com.drarotro.android.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public interface Request {

	HttpResponse execute();
	
	HttpUriRequest getHttpRequest();
	
}
