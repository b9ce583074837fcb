package com.drarotro.android.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import cn.renletix.android.AppRun;
import cn.renletix.android.acti.MainActivity;
import cn.renletix.android.acti.SettingActivity;

/** The version check (the app is 10000: latest 1, minimum 0), at the start and from settings. */
public class VersionTest extends AppRun {

	/** The device has a mounted SD card with room for the apk. */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	private static AlertDialog alert() {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void newerVersionAtStartIsDownloadedAndInstalled() throws Exception {
		server.setVersion(20001, "2.0", "新增收藏夹");
		MainActivity main = startApp();
		AlertDialog update = alert();
		assertEquals("版本更新", shadowOf(update).getTitle());
		assertEquals("更新说明：\n新增收藏夹", shadowOf(update).getMessage());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
		Dialog download = ShadowDialog.getLatestDialog();
		download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否终止下载？", shadowOf(stop).getMessage());
		stop.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent install = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(262144, new File(install.getData().getPath()).length());
		assertEquals("0.25MB", text(download, R.id.total_size_text));
		assertEquals("0.25MB", text(download, R.id.current_size_text));
		assertEquals("100%", text(download, R.id.precent_text));
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.progress_bar)).getProgress());
		waitUntil(() -> true);
		assertFalse(main.isFinishing());
	}

	@Test
	public void downloadWithNoAnswerFailsAndInstallsNothing() throws Exception {
		server.setVersion(20001, "2.0", "新增收藏夹");
		MainActivity main = startApp();
		AlertDialog update = alert();
		server.stop();
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowToast.showedToast("更新失败！"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cancellingTheUpdateClosesEveryScreen() throws Exception {
		server.setVersion(20001, "2.0", "新增收藏夹");
		MainActivity main = startApp();
		SettingActivity settings = tab(main, 4);
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> main.isFinishing() && settings.isFinishing());
	}

	@Test
	public void sameVersionIsNewestAndForcedUpdateClosesScreensAfterInstall() throws Exception {
		MainActivity main = startApp();
		SettingActivity settings = tab(main, 4);
		settings.findViewById(cn.renletix.android.R.id.version_check).performClick();
		waitUntil(() -> ShadowToast.showedToast("当前已是最新版本"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		server.setVersion(20002, "2.0", "必须更新");
		settings.findViewById(cn.renletix.android.R.id.version_check).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Intent.ACTION_VIEW, nextStarted(settings).getAction());
		waitUntil(() -> main.isFinishing() && settings.isFinishing());
		assertTrue(shadowOf(alert()).getMessage().toString().endsWith("必须更新"));
	}
}
