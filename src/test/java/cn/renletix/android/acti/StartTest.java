/*
 * Follows the app from the splash screen to the main screen. A normal start opens on the discover
 * tab, stores the located city and a client id, and sends one user log. With no network, main
 * still opens after a toast and a delay. An unlocated or unknown city sends the user to the city
 * list first. A failed client id request blocks with a dialog that closes the app. Back must be
 * pressed twice within a short time to exit.
 */
package cn.renletix.android.acti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.renletix.android.AppRun;
import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.cache.LocationCache;

import com.drarotro.android.model.IHandler;
import stubs.server.DealsServer;

public class StartTest extends AppRun {

	@Test
	public void startReachesMainWithDiscoverTab() {
		MainActivity main = startApp();
		// Tab index 2 is the discover tab, and it is the one shown at start.
		assertEquals(2, tabHost(main).getCurrentTab());
		assertTrue(tab(main, 2) instanceof DiscoverActivity);
		assertEquals("深圳", new LocationCache().getCacheData(prefs()).city.cityName);
		assertFalse(new ClientIdCache().getCacheData(prefs()).equals(""));
		// The client id is non-empty and came from exactly one clientid request.
		assertEquals(1, server.records("clientid").size());
		// The user log may arrive after main opens, so the test waits for it.
		waitUntil(() -> server.records("userlog").size() == 1);
	}

	@Test
	public void noNetworkToastsThenMain() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		long begin = System.currentTimeMillis();
		follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
		// Main still opens, but no sooner than three seconds after the splash screen was built.
		assertTrue(System.currentTimeMillis() - begin >= 3000);
		assertEquals("你的网络出错啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownCityIsPickedByHandAtStart() {
		where("拉萨", 91.1, 29.6);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent intent = nextStarted(splash);
		assertEquals("定位失败，请选择城市", ShadowToast.getTextOfLatestToast());
		// The extra marks the city list as opened during start-up; picking a city then continues
		// to main.
		assertTrue(intent.getBooleanExtra("cn.renletix.android.IS_ON_APP_START", false));
		SelectCityActivity select = (SelectCityActivity) start(intent);
		ListView list = (ListView) select.findViewById(R.id.city_list);
		list.performItemClick(list.getChildAt(1), 1, 1);
		MainActivity main = follow(select, MainActivity.class);
		assertEquals("广州", new LocationCache().getCacheData(prefs()).city.cityName);
		// The picked city becomes the working city, while the located one is kept as realCity.
		assertEquals("拉萨", new LocationCache().getCacheData(prefs()).realCity.cityName);
		assertFalse(new ClientIdCache().getCacheData(prefs()).equals(""));
		assertFalse(main.isFinishing());
	}

	@Test
	public void noCityInFixAndClientIdFailureBlocks() throws Exception {
		where(null, 0, 0);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		SelectCityActivity select = (SelectCityActivity) start(nextStarted(splash));
		// Stopping the server before the pick makes the client id request fail.
		server.stop();
		ListView list = (ListView) select.findViewById(R.id.city_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络错误，请退出程序重试", shadowOf(dialog).getMessage());
		// The dialog cannot be cancelled, so its neutral button is the only way out, and it
		// finishes the city list.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitUntil(select::isFinishing);
		// The server is started again on port 8080 for the tests that follow.
		server = DealsServer.start(8080);
	}

	@Test
	public void backTwiceExitsAndFinishMessageCloses() throws Exception {
		MainActivity main = startApp();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// After 1.6 seconds the first press has lapsed. The next press only warns again, and the
		// third, right after it, exits.
		Thread.sleep(1600);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());

		MainActivity other = startApp();
		// A FINISH message sent to the handler registered as MainActivity also closes main.
		other.getHolder().getHandler("MainActivity").obtainMessage(IHandler.FINISH).sendToTarget();
		waitUntil(() -> other.isFinishing());
	}
}
