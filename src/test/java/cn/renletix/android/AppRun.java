package cn.renletix.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.renletix.android.acti.MainActivity;
import cn.renletix.android.acti.SelectCityActivity;
import cn.renletix.android.acti.SettingActivity;
import cn.renletix.android.acti.SplashActivity;
import stubs.server.DealsServer;

/**
 * Runs the app as its user does, under Robolectric (the host), against the deals server stand-in:
 * the start from SplashActivity, the activities it starts, and the host's part of MainActivity's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	protected DealsServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets a fresh server on port 8080, and the device is put at the default place;
		// a test may call where again.
		server = DealsServer.start(8080);
		where("深圳", 114.057868, 22.543099);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Where the location stand-in says the device is; a null city gives a fix without one. */
	protected static void where(String city, double lon, double lat) {
		if (city == null) {
			// The property is cleared rather than set to empty, so it is absent.
			System.clearProperty("location.city");
		} else {
			System.setProperty("location.city", city);
		}
		System.setProperty("location.longitude", String.valueOf(lon));
		System.setProperty("location.latitude", String.valueOf(lat));
	}

	/** Runs the main looper until the condition holds, giving the pool threads time; fails after about 10 s. */
	public static void waitUntil(BooleanSupplier condition) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// 1000 rounds with a 10 ms sleep each: about 10 s, not counting time spent idling.
		for (int i = 0; i < 1000; i++) {
			// Idling runs what is posted to the main looper, so results handed back there take
			// effect.
			looper.idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** The next activity that the screen starts, waited for. */
	public static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so the one found is kept in the
		// array for the caller.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity that the app started next, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent intent = nextStarted(from);
		// The failure message names the class actually started.
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(cls.getName()));
		// setup runs create, start, postCreate, resume and visible, as a launch would.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The text of a TextView under the view. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text of a TextView of the screen. */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Switches city from the settings tab; the settings screen resumes once the city screen closes. */
	public static void switchCity(SettingActivity settings, int row) {
		settings.findViewById(R.id.switch_city).performClick();
		SelectCityActivity select = follow(settings, SelectCityActivity.class);
		ListView cities = (ListView) select.findViewById(R.id.city_list);
		// getChildAt counts the rows on screen, so row has to be visible.
		cities.performItemClick(cities.getChildAt(row), row, row);
		assertTrue(select.isFinishing());
		new Instrumentation().callActivityOnResume(settings);
	}

	/** The app's own preferences, where its caches live. */
	public static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("cn.renletix.android", 0);
	}

	/** The app's start, from the launcher activity to MainActivity. */
	public static MainActivity startApp() {
		return follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
	}

	/** MainActivity's own tab host, the one of its layout. */
	public static TabHost tabHost(Activity main) {
		return (TabHost) main.findViewById(android.R.id.tabhost);
	}

	/** The host's part of a tab: makes tab index current and starts its activity. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(Activity main, int index) {
		TabHost host = tabHost(main);
		host.setCurrentTab(index);
		// Only the tab spec's intent is taken; its activity is built apart from the TabHost, by
		// start.
		return (T) start(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
	}

	/** Starts the activity that the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			// The class is looked up from the intent's component, so the intent must name one.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
