/*
 * Base for network handlers: execute calls preRequest on the caller's thread, then on a pooled
 * thread runs the request, passes the response to parseData and sends the result as a message to a
 * Handler that calls handleResult. The Handler is created with the task, so handleResult runs on
 * the Looper thread that built it. Messages with any other code go to handleMessage, which does
 * nothing unless overridden. responseToString helps subclasses read a 2xx body as UTF-8 text.
 */
package com.drarotro.android.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarotro.android.net.Request;
import com.drarotro.android.util.ThreadPoolManager;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak")
public abstract class BasicNetHandlerTask<T> implements INetHandler<T> {
	protected final String TAG = getClass().getSimpleName();
	private static final int PARSE_SUCCESS = 0x000B0001;
	private Context context;
	/**
	 * Built in the field initializer, so constructing a task on a thread without a Looper throws.
	 */
	protected Handler h = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PARSE_SUCCESS:
				handleResult((T) msg.obj);
				break;
			default:
				BasicNetHandlerTask.this.handleMessage(msg);
				break;
			}
		}

	};
	
	protected Context getContext() {
		return this.context;
	}
	
	public BasicNetHandlerTask() {
	}
	
	public void handleMessage(Message msg) {
		
	}
	
	
	public void execute(final Request request) {
		preRequest();

		
		ThreadPoolManager.getCacheExecutorService().execute(new Runnable() {
			@Override
			public void run() {

				HttpResponse response = request.execute();

				// parseData must read all it needs here, since the entity's content is released
				// after the message is sent.
				T data = parseData(response);
				Message msg = new Message();
				msg.what = PARSE_SUCCESS;
				msg.obj = data;
				h.sendMessage(msg);
				if (response != null) {
					try {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							
							// Releases any unread content so the underlying connection can be
							// reused.
							entity.consumeContent();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	protected String responseToString(HttpResponse response) {
		// Stays empty for a null response, a non-2xx status, a missing body or a failed read.
		String responseText = "";
		if (response == null) {
			Log.e(TAG, "null response!");
		} else {
			try {
				HttpEntity entity = response.getEntity();
				if (entity != null
						&& (response.getStatusLine().getStatusCode() >= 200
								&& response.getStatusLine().getStatusCode() < 300)) {
					
					responseText = EntityUtils.toString(
							response.getEntity(), "UTF-8");
				}
				Log.d(TAG, responseText);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return responseText;
	}
	
	public abstract void preRequest();
	public abstract T parseData(HttpResponse response);
	public abstract void handleResult(T result);
}
