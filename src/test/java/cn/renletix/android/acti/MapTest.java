/*
 * Drives the map tab against the local deals server. Bubbles are found among the map view's
 * children by the type of their tag: small ones carry an Integer and the big one a Deals, so one
 * helper can count either kind or both. The tests cover the opening centre and the deals near it,
 * dragging to another area, opening a deal from the big bubble, keyword and voice search in the
 * popup box, and switching city in the settings tab. The search helper leaves the popup open and
 * returns its content view so callers can tap its buttons.
 */
package cn.renletix.android.acti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.renletix.android.AppRun;
import cn.renletix.android.R;
import cn.renletix.android.model.Deals;

import com.baidu.mapapi.MapView;

public class MapTest extends AppRun {

	/** The map's small bubbles (tagged with their index) or its big bubble (tagged with its deal). */
	private static List<View> bubbles(MapView mv, Class<?> tag) {
		// Only the map view's direct children are walked. A child whose tag is null or of another
		// type is skipped, because isInstance is false for null, so passing Object.class counts
		// every tagged child.
		List<View> list = new ArrayList<View>();
		for (int i = 0; i < mv.getChildCount(); i++) {
			if (tag.isInstance(mv.getChildAt(i).getTag())) {
				list.add(mv.getChildAt(i));
			}
		}
		return list;
	}

	private static MapView mapView(Activity map) {
		return (MapView) map.findViewById(R.id.mapview);
	}

	private static View search(Activity map, String key) {
		map.findViewById(R.id.search_button).performClick();
		// The popup opened by the search button is the application's latest one. Its box is filled
		// here, but no search is started; callers tap search_btn themselves.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((TextView) pw.getContentView().findViewById(R.id.search_text)).setText(key);
		return pw.getContentView();
	}

	@Test
	public void mapShowsDealsAroundCentreAndOpensOne() {
		MapViewActivity map = tab(startApp(), 1);
		MapView mv = mapView(map);
		// Coordinates are in millionths of a degree, so these two checks pin the exact centre the
		// tab opens on for the starting city.
		assertEquals(114057868, mv.getMapCenter().getLongitudeE6());
		assertEquals(22543099, mv.getMapCenter().getLatitudeE6());
		// the 10 deals of 深圳 within 5 km of its centre, each with its picture
		waitUntil(() -> bubbles(mv, Integer.class).size() == 10 && bubbles(mv, Integer.class).stream()
				.allMatch(b -> ((ImageView) b.findViewById(R.id.deals_img)).getDrawable() instanceof BitmapDrawable));

		// drag the map west to 南山: its three deals, nearest first
		long t = SystemClock.uptimeMillis();
		// One down, move and up sequence with equal time stamps drags the map 1420 pixels to the
		// right. The wait below expects the ten bubbles to be replaced by the three of the new
		// area.
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1425, 5, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1425, 5, 0));
		waitUntil(() -> bubbles(mv, Integer.class).size() == 3);

		// Tapping the first small bubble, the nearest one, adds the big bubble that carries that
		// bubble's deal.
		bubbles(mv, Integer.class).get(0).performClick();
		View big = bubbles(mv, Deals.class).get(0);
		assertEquals("潮汕牛肉火锅", ((TextView) big.findViewById(R.id.title)).getText().toString());
		assertEquals("四人牛肉火锅套餐立减50元", ((TextView) big.findViewById(R.id.sub_title)).getText().toString());
		big.performClick();
		DealsDetailActivity detail = follow(map, DealsDetailActivity.class);
		// The detail screen receives the deal's id as an intent extra, which is 20 for this deal.
		assertEquals(20, detail.getIntent().getIntExtra("cn.renletix.android.DEALS_ID", 0));

		// a keyword puts the city's matching deals on the map in place of the others
		search(map, "火锅").findViewById(R.id.search_btn).performClick();
		// Both conditions are needed: the two matches must appear as small bubbles, and the big
		// bubble from the earlier tap must be gone.
		waitUntil(() -> bubbles(mv, Integer.class).size() == 2 && bubbles(mv, Deals.class).isEmpty());
	}

	@Test
	public void bubbleTapsKeepOneBigBubbleAndSearchReplacesAll() {
		MapViewActivity map = tab(startApp(), 1);
		MapView mv = mapView(map);
		waitUntil(() -> bubbles(mv, Integer.class).size() == 10);
		List<View> small = bubbles(mv, Integer.class);
		// A second tap moves the big bubble. The first small bubble shows again, the newly tapped
		// one is hidden, and only one big bubble remains.
		small.get(0).performClick();
		small.get(3).performClick();
		assertEquals(View.VISIBLE, small.get(0).getVisibility());
		assertEquals(View.GONE, small.get(3).getVisibility());
		assertEquals(1, bubbles(mv, Deals.class).size());
		assertEquals("光影照相馆", ((TextView) bubbles(mv, Deals.class).get(0).findViewById(R.id.title)).getText().toString());

		// a blank keyword is refused; one that matches nothing clears the map
		View box = search(map, "  ");
		box.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		// 11 is the ten small bubbles plus the one big bubble, so the refused search left the map
		// unchanged.
		assertEquals(11, bubbles(mv, Object.class).size());
		search(map, "没有这家").findViewById(R.id.search_btn).performClick();
		// A keyword with no match leaves the map view with no children at all, tagged or not.
		waitUntil(() -> mv.getChildCount() == 0);
	}

	@Test
	public void voicePhraseLandsInPopupBox() {
		MapViewActivity map = tab(startApp(), 1);
		// The box starts empty, so the chosen phrase is the only text it will hold.
		View box = search(map, "");
		box.findViewById(R.id.sound_btn).performClick();
		Intent asked = nextStarted(map);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());

		// a cancelled recogniser offers nothing
		shadowOf(map).receiveResult(asked, Activity.RESULT_CANCELED, null);
		// A cancelled result creates no dialog of phrases.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(map).receiveResult(asked, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("火锅", "火车"))));
		AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
		// Each recognised phrase is one list item. Choosing the second writes it into the popup's
		// box and does not search.
		assertEquals(2, offered.getListView().getCount());
		shadowOf(offered).clickOnItem(1);
		assertEquals("火车", ((TextView) box.findViewById(R.id.search_text)).getText().toString());
	}

	@Test
	public void citySwitchRefillsMap() {
		MainActivity main = startApp();
		MapView mv = mapView(tab(main, 1));
		waitUntil(() -> bubbles(mv, Integer.class).size() == 10);
		// A big bubble is opened first so the test can check that the city switch removes it too.
		bubbles(mv, Integer.class).get(0).performClick();

		SettingActivity settings = tab(main, 4);
		switchCity(settings, 1);
		// 广州: its one deal near the centre, the old big bubble gone
		waitUntil(() -> bubbles(mv, Integer.class).size() == 1);
		assertTrue(bubbles(mv, Deals.class).isEmpty());
	}
}
