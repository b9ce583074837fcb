/*
 * Wraps request parameters in an HTTP request and hands it to a handler task, which runs it off
 * the calling thread.
 */
package com.drarotro.android.control;

import com.drarotro.android.net.HttpRestRequest;
import com.drarotro.android.net.Request;
import com.drarotro.android.net.RequestParams;

public class AsyncNetTaskRunner {
	public static void excuteTask(RequestParams params, BasicNetHandlerTask h) {
		Request request = new HttpRestRequest(params);
		h.execute(request);
	}
}
