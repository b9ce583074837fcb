/*
 * Walks the app's start as Android would. It starts the package's launcher activity, then keeps
 * starting whatever activity the current screen starts next. At MainActivity it also starts the
 * current tab's activity and stops; otherwise the walk ends when a screen starts nothing. Each
 * screen passes through show, which lets the main looper and pool threads settle, prints the
 * visible texts gathered by collect and draws a PNG. The server on port 8080 stays up for the
 * whole walk and is stopped in finally.
 */
package cn.renletix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.renletix.android.acti.MainActivity;
import stubs.server.DealsServer;

/**
 * The start command (not a test; mvn test leaves it out): runs the app as Android starts it, from the
 * manifest's launcher activity, following each activity started, and MainActivity's current tab as its
 * host would. Prints each screen with its visible texts and writes a PNG of it under target/screens.
 * Where the device is comes from -Dlocation.city, -Dlocation.longitude, -Dlocation.latitude.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		DealsServer server = DealsServer.start(8080);
		try {
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("cn.renletix.android");
			Activity screen = null;
			while (intent != null) {
				screen = AppRun.start(intent);
				show(screen);
				if (screen instanceof MainActivity) {
					// The tab host starts its tab's activity itself, so AppRun.tab starts it here,
					// and the walk ends with it.
					show(AppRun.tab(screen, AppRun.tabHost(screen).getCurrentTab()));
					break;
				}
				Activity from = screen;
				Intent[] next = new Intent[1];
				// Polls up to 1000 rounds of at least 10 ms. It stops early once the screen has
				// started another activity or is finishing.
				for (int i = 0; i < 1000 && next[0] == null && !from.isFinishing(); i++) {
					AppRun.waitUntil(() -> true);
					Thread.sleep(10);
					next[0] = shadowOf(from).getNextStartedActivity();
				}
				// A screen that finished may have started its next activity in the same round, so
				// the queue is checked once more; null ends the walk.
				intent = next[0] != null ? next[0] : shadowOf(from).getNextStartedActivity();
			}
		} finally {
			server.stop();
		}
	}

	private static void show(Activity screen) throws Exception {
		AppRun.waitUntil(() -> true);
		// A hundred rounds of about 20 ms give later loads, such as pictures, time to arrive
		// before the screen is captured.
		for (int i = 0; i < 100; i++) {
			AppRun.waitUntil(() -> true);
			Thread.sleep(20);
		}
		StringBuilder texts = new StringBuilder();
		View root = screen.getWindow().getDecorView();
		collect(root, texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
		// Measures and lays out the tree at a fixed 480 by 800 so every PNG has the same size and
		// the drawing has bounds.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, screen.getClass().getSimpleName() + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not visible hides its whole subtree, so the walk stops there; TextViews
		// with empty text add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
