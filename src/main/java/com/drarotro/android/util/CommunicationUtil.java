/*
 * Hands a phone number or a web address to the system as an intent: call dials a tel: URI at once,
 * and callBrowser opens the URL in whatever app views it.
 */
package com.drarotro.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CommunicationUtil {

	/**
	 * Calls the number at once (needs the CALL_PHONE permission).
	 */
	public static void call(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	public static void callBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

}
