package cn.renletix.android.acti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.renletix.android.AppRun;
import cn.renletix.android.R;
import cn.renletix.android.ui.DistanceBar;

public class DealsTest extends AppRun {

	static void dump(ListView list) {
		System.out.println("COUNT " + list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("ROW " + ((TextView) row.findViewById(R.id.deals_seller)).getText() + " | " + ((TextView) row.findViewById(R.id.deals_name)).getText() + " | " + ((TextView) row.findViewById(R.id.deals_distance)).getText());
		}
	}

	@Test
	public void probe() {
		MainActivity main = startApp();
		DealsActivity deals = tab(main, 0);
		ListView list = (ListView) deals.findViewById(R.id.deals_list);
		waitUntil(() -> list.getAdapter().getCount() > 1);
		View foot = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		System.out.println("FOOT " + ((TextView) foot).getText() + " " + foot.getVisibility());
		foot.performClick();
		waitUntil(() -> list.getAdapter().getCount() > 11);
		dump(list);
		System.out.println("FOOT " + ((TextView) foot).getText() + " " + foot.getVisibility());
		deals.findViewById(R.id.popularity).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pw.getContentView().findViewById(R.id.po_1).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 11);
		dump(list);
		System.out.println("LABEL " + ((TextView) deals.findViewById(R.id.popularity)).getText() + " showing " + pw.isShowing());
		deals.findViewById(R.id.distance).performClick();
		pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		DistanceBar bar = (DistanceBar) pw.getContentView().findViewById(R.id.distance_bar);
		System.out.println("BAR0 " + bar.getWidth() + " attached " + bar.isAttachedToWindow());
		org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		System.out.println("BAR " + bar.getWidth() + " " + bar.getChildAt(2).getLeft() + "-" + bar.getChildAt(2).getRight());
		float x = (bar.getChildAt(2).getLeft() + bar.getChildAt(2).getRight()) / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		waitUntil(() -> list.getAdapter().getCount() < 11);
		dump(list);
		System.out.println("LABEL " + ((TextView) deals.findViewById(R.id.distance)).getText() + " showing " + pw.isShowing());
		View row = list.getAdapter().getView(0, null, list);
		String before = ((TextView) row.findViewById(R.id.praise_button)).getText().toString();
		row.findViewById(R.id.praise_button).performClick();
		waitUntil(() -> !((TextView) row.findViewById(R.id.praise_button)).getText().toString().equals(before));
		System.out.println("PRAISE " + before + " -> " + ((TextView) row.findViewById(R.id.praise_button)).getText());
		System.out.println("POP " + shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
	}
}
