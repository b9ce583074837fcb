/*
 * Holds one app-wide map manager in a static field: init creates it and starts it with a key and a
 * listener that shows toasts on errors; destory releases it.
 */
package com.drarotro.android.map;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class MapViewUtil {
	/**
	 * Null until init runs, so destory or the map activity used before init throws a
	 * NullPointerException.
	 */
	public static BMapManager mapManager = null; 

	public static void init(Context context, String mapKey) {
		mapManager = new BMapManager(context);
		mapManager.init(mapKey, new MapViewGeneralListener(context));
	}
	
	public static void destory() {
		mapManager.destroy();
	}
	
	private static class MapViewGeneralListener implements MKGeneralListener {
		private Context context;
		
		public MapViewGeneralListener(Context context) {
			this.context = context;
		}
		
		@Override
		public void onGetNetworkState(int iError) {
			// Shows the network toast on every network-state callback, whatever the error code.
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onGetPermissionState(int iError) {
			// 300: map key rejected
			if (iError == 300) {
				Toast.makeText(context, R.string.key_error, Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
}
