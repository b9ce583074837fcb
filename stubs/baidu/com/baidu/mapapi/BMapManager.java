package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;

// Stand-in for the BMapManager of Baidu's map SDK (the map engine and its key service), not rebuilt.
// The key service it stands for refuses every key: after init the listener hears
// onGetPermissionState(300). The stand-in's maps need no engine, so start and stop have nothing to run.
public class BMapManager {
	private Handler handler;

	public BMapManager(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public boolean init(String key, final MKGeneralListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onGetPermissionState(300);
			}
		});
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
