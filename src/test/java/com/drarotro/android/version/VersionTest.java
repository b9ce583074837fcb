package com.drarotro.android.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.renletix.android.AppRun;
import cn.renletix.android.acti.MainActivity;

public class VersionTest extends AppRun {

	@Test
	public void newerVersionAtStart() throws Exception {
		System.out.println("EXT " + Environment.getExternalStorageState() + " " + Environment.getExternalStorageDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		server.setVersion(20001, "2.0", "新增收藏夹");
		MainActivity main = startApp();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("TITLE " + shadowOf(alert).getTitle() + " MSG " + shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 300; i++) { waitUntil(() -> true); Thread.sleep(10); }
		System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Thread.getAllStackTraces().forEach((t, st) -> { System.out.println("THREAD " + t.getName()); for (StackTraceElement e : st) System.out.println("   " + e); });
		Intent install = nextStarted(main);
		System.out.println("INSTALL " + install);
		System.out.println("SIZES " + ((TextView) d.findViewById(R.id.total_size_text)).getText() + " "
				+ ((TextView) d.findViewById(R.id.current_size_text)).getText() + " "
				+ ((TextView) d.findViewById(R.id.precent_text)).getText() + " "
				+ ((ProgressBar) d.findViewById(R.id.progress_bar)).getProgress());
	}
}
