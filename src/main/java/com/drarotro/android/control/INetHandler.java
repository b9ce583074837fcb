/*
 * Callbacks for a request: setup, parsing the response, then using the result.
 */
package com.drarotro.android.control;

import org.apache.http.HttpResponse;

public interface INetHandler<T> {
	public void preRequest();
	public T parseData(HttpResponse response);
	public void handleResult(T result);
}
