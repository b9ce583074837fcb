/*
 * Static helpers that query the device: storage paths, mount state and free space, screen metrics,
 * status and title bar heights, network state, locale, telephony identifiers and a build
 * description. Each method reads the platform again on every call and keeps no state.
 */
package com.drarotro.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;

import java.util.UUID;

public class EnvironmentUtil {
	
	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	public static String getDataDirectoryPath() {
		return Environment.getDataDirectory().getPath();
	}
	
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	public static boolean isSdCardExist() {
		// True only for the mounted state; a read-only mount or any other state gives false.
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		// With no active network, NetworkInfo is null, which counts as unavailable.
		return info != null && info.isConnected();
		
	}
	
	public static int getTitleBarHeight(Activity acti) {
		int contentTop = acti.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		// Content view top minus status bar height, so 75 - 25 gives 50 px; both values come from
		// the laid-out window, so call this after layout.
		int titleBarHeight = contentTop - getStatusBarHeight(acti);
		return titleBarHeight;
	}
	
	public static int getStatusBarHeight(Activity acti) {
		Rect frame = new Rect();
		acti.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		return statusBarHeight;
	}
	
	//返回的byte数
	public static double getFreeSpaceOnSdCard() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Casting to double before multiplying avoids int overflow: 1,000,000 blocks of 4096 bytes
		// is 4,096,000,000, past the int limit of 2,147,483,647.
		double sdFree = (double)stat.getAvailableBlocks() * stat.getBlockSize();
		return sdFree;
	}
	
	
	
	
	
	public static String getLocalCountry(Context context) {
		// Country code of the current configuration's locale; a locale without a country gives an
		// empty string.
		String countryCode = context.getResources().getConfiguration().locale.getCountry();
		return countryCode;
	}
	
	public static String newRandomUUID(){
		String uuidRaw = UUID.randomUUID().toString();
		return uuidRaw;
	}
	
	public static String getIMSI(Context context) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading telephony identifiers needs the READ_PHONE_STATE permission, and the result can
		// be null, for example when there is no SIM.
		return mTelephonyMgr.getSubscriberId();
	}
	
	public static String getIMEI(Context context) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		return imei;
	}
	@SuppressWarnings("deprecation")
	public static String getSystemType(Context context){
		StringBuffer buff = new StringBuffer();
		buff.append(android.os.Build.BRAND).append("-")
			.append(android.os.Build.MODEL).append("-")
			.append(android.os.Build.VERSION.RELEASE).append("-")
			.append(android.os.Build.VERSION.SDK);
		// Spaces are stripped from the joined string, so brand ab, model X 1, release 4.0 and SDK
		// 14 give ab-X1-4.0-14.
		String result = buff.toString().replaceAll(" ", "");
		return result;
	}
	
	
	public static boolean isNetConnent(Context context) {   
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Stricter than isNetWorkAvailable: it also tolerates a missing ConnectivityManager
			// and requires isAvailable and the CONNECTED state.
			if (info != null && info.isConnected() && info.isAvailable()
					&& info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}
	
}
