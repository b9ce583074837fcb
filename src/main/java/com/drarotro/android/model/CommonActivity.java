/*
 * Base activity that registers a Handler with the CommonApplication on creation and unregisters it
 * on destruction, so other code can reach the activity by class name; a FINISH message closes it,
 * and every other message goes to handleMsg.
 */
package com.drarotro.android.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class CommonActivity extends Activity implements IHandler {

	protected final String TAG = getClass().getSimpleName();
	
	protected SharedPreferences sp;
	
	protected CommonApplication app;
	
	protected Handler h = new Handler() {
		
		public void handleMessage(Message msg) {
			
			if (msg.what == IHandler.FINISH) {
				CommonActivity.this.finish();
			} else {
				handleMsg(msg);
			}
		};
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException unless the app's Application class extends CommonApplication.
		app = (CommonApplication) getApplication();
		// Two live instances of one class share this key: the later one replaces the earlier
		// entry, and either one's onDestroy removes it.
		app.putHandler(getClass().getSimpleName(), h);
		
		final String SP_NAME = getApplicationInfo().packageName;
		sp = getSharedPreferences(SP_NAME, 0);
	}
	
	@Override
	protected void onDestroy() {
		app.removeHandler(getClass().getSimpleName());
		super.onDestroy();
	}
	
	@Override
	public abstract void handleMsg(Message msg);

	@Override
	public IHandleHolder getHolder() {
		return app;
	}
	
}
