/*
 * Robolectric tests that drive the deals tab of the started app against fixed server data. Each
 * test opens the tab, waits until the list's footer shows its paged text, then taps rows, the
 * footer, filter popups or the distance bar, and checks row texts, button labels, the favourites
 * cache and the intents started. The fields main, deals and list are set by openDeals, or directly
 * in the favourites test, and are read by label, choose and chooseDistance, so those helpers work
 * only after the fields are set.
 */
package cn.renletix.android.acti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.renletix.android.R;
import cn.renletix.android.cache.MyFavorCache;
import cn.renletix.android.ui.DistanceBar;

public class DealsTest extends DealsRun {

	/**
	 * Null until a test sets it; all three fields are per test, since each test starts the app
	 * afresh.
	 */
	private MainActivity main;
	private DealsActivity deals;
	private ListView list;

	/**
	 * Tab 0 of the main screen is the deals screen; waiting for the paged footer makes sure page
	 * one is in the list before any row is read.
	 */
	private void openDeals() {
		main = startApp();
		deals = tab(main, 0);
		list = (ListView) deals.findViewById(R.id.deals_list);
		waitPaged(list);
	}

	/**
	 * The filter buttons show the chosen option as their own text, so this is how each choice is
	 * checked.
	 */
	private String label(int id) {
		return ((TextView) deals.findViewById(id)).getText().toString();
	}

	/** Taps a filter button, then the option in its popup, and waits for page one of the new filter. */
	private void choose(int button, int option) {
		deals.findViewById(button).performClick();
		// The popup is taken after the click, so the latest popup window is the one this button
		// just opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
		waitPaged(list);
	}

	/** Taps a stop of the distance popup's bar (child 1 is 500 m ... child 5 is all). */
	private void chooseDistance(int stop) {
		deals.findViewById(R.id.distance).performClick();
		DistanceBar bar = (DistanceBar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.distance_bar);
		// Runs the main looper's queued work for 100 ms before the stop's edges are read, so the
		// touch lands on the stop's laid-out position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View label = bar.getChildAt(stop);
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN is sent, at the stop's horizontal centre and y 10; a stop spanning x
		// 200 to 300 is touched at 250.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (label.getLeft() + label.getRight()) / 2f, 10, 0));
		waitPaged(list);
	}

	/**
	 * Page one holds ten deals; row 1 opens the detail screen with deal id 14 in the extra.
	 */
	@Test
	public void dealsTabListsTheCityDealsAndOpensOne() {
		openDeals();
		List<String> names = column(list, R.id.deals_name);
		assertEquals(10, names.size());
		assertEquals(Arrays.asList("四人牛肉火锅套餐立减50元", "晚市火锅100元抵120元"), names.subList(0, 2));
		list.performItemClick(row(list, 1), 1, 1);
		Intent detail = nextStarted(deals);
		assertEquals(DealsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(14, detail.getIntExtra("cn.renletix.android.DEALS_ID", 0));
	}

	/**
	 * Page one gives 10 rows and the footer's page adds 5; a page shorter than 10 makes the footer
	 * GONE.
	 */
	@Test
	public void footerLoadsTheNextPageAndHidesAfterAShortOne() {
		openDeals();
		assertEquals("更多...", footer(list).getText());
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		footer(list).performClick();
		waitPaged(list);
		assertEquals(15, column(list, R.id.deals_name).size());
		assertEquals(Arrays.asList("满100减15代金券", "健身体验周卡免费领", "证件照立减20元", "午市水煮鱼特价39元", "双人川菜套餐八八折"),
				column(list, R.id.deals_name).subList(10, 15));
		assertEquals(View.GONE, footer(list).getVisibility());
	}

	/**
	 * Two pages are loaded first, so the 10 rows left after the popularity loop show that a filter
	 * reloads from page one.
	 */
	@Test
	public void filtersReloadFromPageOneAndRelabelTheirButtons() {
		openDeals();
		footer(list).performClick();
		waitPaged(list);
		String[] popularity = {"默认", "人气", "口碑", "最热"};
		int[] options = {R.id.po_0, R.id.po_1, R.id.po_2, R.id.po_3};
		// Options po_0 to po_3 map in order to the four labels; the last one, po_3, stays in force
		// for the checks below.
		for (int i = 0; i < 4; i++) {
			choose(R.id.popularity, options[i]);
			assertEquals(popularity[i], label(R.id.popularity));
		}
		assertEquals(10, column(list, R.id.deals_name).size());
		assertEquals(Arrays.asList("工作日电影票29.9元", "满100减15代金券", "生鲜满50减10元"), column(list, R.id.deals_name).subList(0, 3));

		choose(R.id.type, R.id.type_1);
		assertEquals("美食", label(R.id.type));
		assertEquals(Arrays.asList("川味小馆", "川味小馆", "潮汕牛肉火锅", "川味小馆"), column(list, R.id.deals_seller));
		// The food type leaves four rows, a short page, so no footer.
		assertEquals(View.GONE, footer(list).getVisibility());

		String[] distance = {"全部", "500M", "1KM", "2KM", "5KM"};
		// Walks from stop 5 down to 1; stop % 5 maps stop 5 to index 0 and stops 1 to 4 to
		// themselves, so stop 3 expects "2KM". Stop 1 is chosen last and leaves three rows.
		for (int stop = 5; stop >= 1; stop--) {
			chooseDistance(stop);
			assertEquals(distance[stop % 5], label(R.id.distance));
		}
		assertEquals(Arrays.asList("川味小馆", "川味小馆", "川味小馆"), column(list, R.id.deals_seller));

		choose(R.id.type, R.id.type_6);
		assertEquals("服务", label(R.id.type));
		// Type 6 yields no rows, which shows the empty layout instead.
		assertTrue(column(list, R.id.deals_name).isEmpty());
		assertEquals(View.VISIBLE, deals.findViewById(R.id.empty_layout).getVisibility());
	}

	@Test
	public void distancesShowInMetresOrKilometresOnlyInTheLocatedCity() {
		openDeals();
		List<String> names = column(list, R.id.deals_name);
		List<String> distances = column(list, R.id.deals_distance);
		// Distances are looked up by deal name, not row index, so the checks do not depend on the
		// list's order.
		assertEquals("119米", distances.get(names.indexOf("晚市火锅100元抵120元")));
		assertEquals("1.49千米", distances.get(names.indexOf("肩颈推拿60分钟特惠")));
		assertEquals("12.98千米", distances.get(names.indexOf("四人牛肉火锅套餐立减50元")));

		SettingActivity settings = tab(main, 4);
		settings.findViewById(R.id.switch_city).performClick();
		SelectCityActivity cities = follow(settings, SelectCityActivity.class);
		ListView cityList = (ListView) cities.findViewById(R.id.city_list);
		// City row 1 is another city; the deals tab reloads itself with that city's three deals,
		// all with their distance view GONE.
		cityList.performItemClick(cityList.getAdapter().getView(1, null, cityList), 1, 1);
		waitUntil(() -> column(list, R.id.deals_name).equals(Arrays.asList("点心50元现金券", "江景房立减100元", "双人早茶套餐")));
		waitPaged(list);
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, row(list, i).findViewById(R.id.deals_distance).getVisibility());
		}
	}

	/**
	 * Row 1's count becomes "30"; choosing po_0 refetches the list, and "30" staying shows the
	 * server kept the praise, not only the row.
	 */
	@Test
	public void praiseRaisesTheCountOnTheServerAndShowsAPlus() {
		openDeals();
		row(list, 1).findViewById(R.id.praise_button).performClick();
		waitUntil(() -> text(row(list, 1), R.id.praise_button).equals("30"));
		assertPlusShown();
		choose(R.id.popularity, R.id.po_0);
		assertEquals("30", text(row(list, 1), R.id.praise_button));
	}

	@Test
	public void praiseAnsweredAfterAFilterChangeRaisesNoOtherDeal() {
		openDeals();
		// The praise reply is held back 1000 ms so it arrives after the type filter has replaced
		// the rows.
		server.delay("/deals/praise", 1000);
		row(list, 1).findViewById(R.id.praise_button).performClick();
		choose(R.id.type, R.id.type_1);
		String before = text(row(list, 1), R.id.praise_button);
		// Waits for the plus popup, whose content is an ImageView, as the sign that the late reply
		// was handled; row 1 must then be unchanged.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() instanceof ImageView);
		assertEquals(before, text(row(list, 1), R.id.praise_button));
	}

	/**
	 * The favourites tab is opened first and left showing its empty layout; favouring deal 14 on
	 * the deals tab must make that open tab reload and list the deal.
	 */
	@Test
	public void favourMarksTheDealAndReloadsAnOpenFavouritesTab() {
		main = startApp();
		FavorActivity favor = tab(main, 3);
		View empty = favor.findViewById(R.id.empty_layout);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		deals = tab(main, 0);
		list = (ListView) deals.findViewById(R.id.deals_list);
		waitPaged(list);
		row(list, 1).findViewById(R.id.favor_button).performClick();
		assertEquals("已收藏", text(row(list, 1), R.id.favor_button));
		assertFalse(row(list, 1).findViewById(R.id.favor_button).isClickable());
		assertTrue(new MyFavorCache(deals).isFavor(14));
		waitUntil(() -> empty.getVisibility() == View.GONE);
		assertNotNull(byText(favor.findViewById(R.id.favor_listview), "晚市火锅100元抵120元"));
	}
}
