/*
 * Runs a request through an AsyncTask, delegating each stage to an INetHandler: preRequest before
 * and handleResult after on the UI thread, parseData in the background. Only the first request
 * passed in is run.
 */
package com.drarotro.android.control;

import android.os.AsyncTask;

import com.drarotro.android.net.Request;

import org.apache.http.HttpResponse;

public final class NetAsyncTask<T> extends AsyncTask<Request, Integer, T> {
	private INetHandler<T> handler;
	
	public NetAsyncTask(INetHandler<T> handler) {
		super();
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		handler.preRequest();
	}

	@Override
	protected T doInBackground(Request... request) {
		HttpResponse response = request[0].execute();
		return handler.parseData(response);
	}

	@Override
	protected void onPostExecute(T result) {
		handler.handleResult(result);
	}
	
}
