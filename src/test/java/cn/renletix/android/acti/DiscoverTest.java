/*
 * Each test starts the app, opens tab 2 or tab 3, then follows taps into the next screen, reading
 * started intents with nextStarted or the opened screen with follow. Lists are read with the
 * shared row helpers, and useRow checks praise, favour and opening on one row of each list kind.
 * The private helpers find views by drawable, tag or text rather than by id.
 */
package cn.renletix.android.acti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import cn.renletix.android.R;
import cn.renletix.android.ui.PagerDotStrip;

/** The discover tab and the lists it opens: topic deals, filtered deals, and guess-you-like from favourites. */
public class DiscoverTest extends DealsRun {

	/**
	 * The selected dot is the one whose image was made from dot1; -1 when none is, so an index
	 * assertion fails instead of throwing.
	 */
	private static int selectedDot(PagerDotStrip dots) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.dot1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Pages are matched by their tag, an Integer page index, rather than by child position; null
	 * when that page is not attached.
	 */
	private static View page(ViewPager pager, int index) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag())) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the button with this text and gives the intent it started. */
	private static Intent tap(DiscoverActivity discover, String text) {
		// byText gives null when no view has this text, so a missing button ends in a
		// NullPointerException here.
		byText(discover.getWindow().getDecorView(), text).performClick();
		return nextStarted(discover);
	}

	private static String title(DealsListActivity screen) {
		return ((TextView) screen.findViewById(R.id.top_title)).getText().toString();
	}

	/** Opens the discover tab's button with this text and waits for its list. */
	private static ListView openList(DiscoverActivity discover, String button) {
		byText(discover.getWindow().getDecorView(), button).performClick();
		// follow gives the screen the tap started; its title must equal the button's text.
		DealsListActivity screen = follow(discover, DealsListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.deals_list);
		waitPaged(list);
		assertEquals(button, title(screen));
		return list;
	}

	@Test
	public void discoverShowsTheCityTopicsAndOpensTheirLists() {
		DiscoverActivity discover = tab(startApp(), 2);
		ViewPager pager = (ViewPager) discover.findViewById(R.id.topic_imgs);
		PagerDotStrip dots = (PagerDotStrip) discover.findViewById(R.id.page_dot);
		// Three topics give three dots and three pages; dot 0 is selected first, then the pager
		// moves to item 1 by itself and dot 1 follows.
		waitUntil(() -> dots.getSize() == 3);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, selectedDot(dots));
		waitUntil(() -> pager.getCurrentItem() == 1);
		assertEquals(1, selectedDot(dots));

		// Topic page 1 opens the promotions screen with theme id 2 and its title.
		page(pager, 1).performClick();
		Intent topic = nextStarted(discover);
		assertEquals(PromotionsActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(2, topic.getIntExtra("cn.renletix.android.THEME_ID", 0));
		assertEquals("美味午餐", topic.getStringExtra("cn.renletix.android.TOP_TITLE"));

		// Each button carries its own extra: the feature button sends feature id 5 with REVERSE
		// true, the type button type id 126 with REVERSE false, and the popularity button
		// popularity id 2.
		Intent feature = tap(discover, "减价");
		assertEquals(DealsListActivity.class.getName(), feature.getComponent().getClassName());
		assertEquals("减价", feature.getStringExtra("cn.renletix.android.TOP_TITLE"));
		assertEquals(5, feature.getIntExtra("cn.renletix.android.FEATURE_ID", 0));
		assertTrue(feature.getBooleanExtra("cn.renletix.android.REVERSE", false));
		Intent type = tap(discover, "摄影");
		assertEquals(126, type.getIntExtra("cn.renletix.android.TYPE_ID", 0));
		assertFalse(type.getBooleanExtra("cn.renletix.android.REVERSE", false));
		assertEquals(2, tap(discover, "最多赞").getIntExtra("cn.renletix.android.POPULARITY_ID", 0));

		discover.findViewById(R.id.search_button).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted(discover).getComponent().getClassName());
	}

	@Test
	public void closingDiscoverStopsTheTopicTimer() throws Exception {
		// New threads are found by comparing against this snapshot; java.util.Timer names its
		// threads "Timer-" and a number, so exactly one such thread must appear, and destroying
		// the screen must end it within the 2 s join.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		DiscoverActivity discover = tab(startApp(), 2);
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Timer-")) {
				timers.add(t);
			}
		}
		assertEquals(1, timers.size());
		new Instrumentation().callActivityOnDestroy(discover);
		timers.get(0).join(2000);
		assertFalse(timers.get(0).isAlive());
	}

	@Test
	public void topicDealsListTheTopicAndTakePraiseFavourAndTaps() {
		DiscoverActivity discover = tab(startApp(), 2);
		ViewGroup pager = (ViewGroup) discover.findViewById(R.id.topic_imgs);
		// More than one child means the topics have loaded, so page 0 can be tapped.
		waitUntil(() -> pager.getChildCount() > 1);
		pager.getChildAt(0).performClick();
		PromotionsActivity topic = follow(discover, PromotionsActivity.class);
		ListView list = (ListView) topic.findViewById(R.id.promotions_list);
		// The promotions screen signals its reply by closing its loading dialog rather than
		// through a footer.
		waitLoaded();
		assertEquals("周末好去处", ((TextView) topic.findViewById(R.id.top_title)).getText().toString());
		assertEquals(4, list.getAdapter().getCount());
		useRow(topic, list, 1, 7);
	}

	@Test
	public void filteredDealsSwapLinesForFeaturesPageAndTakePraiseFavourAndTaps() {
		DiscoverActivity discover = tab(startApp(), 2);
		ListView feature = openList(discover, "减价");
		assertEquals(6, column(feature, R.id.deals_seller).size());
		// The feature list swaps the two lines: the seller view holds the deal name and the name
		// view the seller.
		assertEquals("四人牛肉火锅套餐立减50元", column(feature, R.id.deals_seller).get(0));
		assertEquals("潮汕牛肉火锅", column(feature, R.id.deals_name).get(0));
		assertEquals(View.GONE, footer(feature).getVisibility());
		// The row's screen is taken from the list's context, since openList returns only the list.
		useRow((Activity) feature.getContext(), feature, 3, 7);

		assertEquals(Arrays.asList("潮汕牛肉火锅", "川味小馆", "川味小馆", "川味小馆"), column(openList(discover, "美食"), R.id.deals_seller));

		ListView all = openList(discover, "最多赞");
		// The popularity list pages like the deals tab: 10 rows with a footer, then 15 and the
		// footer GONE.
		assertEquals(10, column(all, R.id.deals_name).size());
		assertEquals("工作日电影票29.9元", column(all, R.id.deals_name).get(0));
		assertEquals(View.VISIBLE, footer(all).getVisibility());
		footer(all).performClick();
		waitPaged(all);
		assertEquals(15, column(all, R.id.deals_name).size());
		assertEquals(View.GONE, footer(all).getVisibility());
	}

	@Test
	public void guessYouLikeListsTheRecommendedDealsAndTakesPraiseFavourAndTaps() {
		FavorActivity favor = tab(startApp(), 3);
		ViewGroup favourites = (ViewGroup) favor.findViewById(R.id.favor_listview);
		waitUntil(() -> favourites.getChildCount() > 0);
		// The favourites list's last child opens the guess-you-like screen.
		favourites.getChildAt(favourites.getChildCount() - 1).performClick();
		GuessYouLikeActivity guess = follow(favor, GuessYouLikeActivity.class);
		ListView list = (ListView) guess.findViewById(R.id.guess_you_like_list);
		waitLoaded();
		// Eight adapter entries; row 0 shows deal 7, used for praise, favour and opening.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(Arrays.asList("工作日电影票29.9元", "手冲咖啡买一送一"), column(list, R.id.deals_name).subList(0, 2));
		useRow(guess, list, 0, 7);
	}
}
