package com.drarotro.android.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds the one HttpClient that every request shares. Its pooled connection manager lets the pool
 * threads run requests at once; a connect that outlasts the timeout throws
 * ConnectTimeoutException.
 */
public class HttpClientManager {

	/**
	 * Milliseconds: 10 s to connect and 20 s of silence while reading.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	private static final int READ_TIMEOUT = 20000;

	private static final int MAX_CONNECTIONS = 20;

	private static HttpClient httpClient;

	/**
	 * Synchronized so that two first callers on different threads cannot each build a client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			// The defaults are set first and the timeouts after, so the defaults cannot override
			// them.
			DefaultHttpClient.setDefaultHttpParams(params);
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager();
			manager.setMaxTotal(MAX_CONNECTIONS);
			// The per-route limit equals the total, so all 20 connections may go to one host.
			manager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}

}
