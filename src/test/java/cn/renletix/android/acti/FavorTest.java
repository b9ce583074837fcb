package cn.renletix.android.acti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.renletix.android.AppRun;
import cn.renletix.android.R;
import cn.renletix.android.cache.MyFavorCache;
import cn.renletix.android.model.Deals;
import cn.renletix.android.ui.FavorListView;

/** The favourites tab; its favours are added with the favour buttons of the deals tab's rows. */
public class FavorTest extends AppRun {

	/**
	 * Holds the favourites tab opened by favourTwo.
	 */
	private FavorActivity favor;
	private FavorListView list;
	/** The deals favoured, in the order they were; the server lists the newest favour first. */
	private Deals[] favoured = new Deals[2];

	/** Opens the favourites tab (empty), then favours the deals tab's first two rows. */
	private void favourTwo(MainActivity main) {
		// Tab 3 is opened first and must show its empty layout, so each favour below arrives in a
		// tab that is already open.
		favor = tab(main, 3);
		list = (FavorListView) favor.findViewById(R.id.favor_listview);
		waitUntil(() -> favor.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		ListView deals = (ListView) ((DealsActivity) tab(main, 0)).findViewById(R.id.deals_list);
		waitUntil(() -> deals.getChildCount() > 2);
		for (int i = 0; i < 2; i++) {
			View button = deals.getChildAt(i).findViewById(R.id.favor_button);
			// The button's Integer tag is the adapter position of its row's deal, which
			// favoured[i] keeps for the assertions.
			favoured[i] = (Deals) deals.getAdapter().getItem((Integer) button.getTag());
			button.performClick();
			// the open tab reloads: each favour has its item, heart and line; "guess your favour" comes last
			int children = 3 * i + 4;
			// After the first favour 3·0+4 = 4 children, after the second 3·1+4 = 7.
			waitUntil(() -> list.getChildCount() == children);
		}
		// idleFor advances the paused main looper two seconds, running whatever was posted with a
		// delay in that span before the layout is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void favouritesInTwoColumnsOpenTheirDealAndGuess() {
		favourTwo(startApp());
		assertEquals(View.GONE, favor.findViewById(R.id.empty_layout).getVisibility());
		View left = list.getChildAt(0);
		// Children 0–2 belong to the newest favour and 3–5 to the older one, so child 3 is
		// favoured[0].
		View right = list.getChildAt(3);
		assertEquals(favoured[1].title + "|" + favoured[1].subTitle, text(left, R.id.seller_name) + "|" + text(left, R.id.deals_name));
		assertEquals(favoured[0].title + "|" + favoured[0].subTitle, text(right, R.id.seller_name) + "|" + text(right, R.id.deals_name));
		assertEquals(favoured[0].endtime, text(right, R.id.time_to_end));
		assertTrue(right.getLeft() >= left.getRight() && right.getTop() > left.getTop());
		waitUntil(() -> ((ImageView) right.findViewById(R.id.deals_img)).getDrawable() instanceof BitmapDrawable);
		right.performClick();
		DealsDetailActivity detail = follow(favor, DealsDetailActivity.class);
		assertEquals(favoured[0].dealsId, detail.getIntent().getIntExtra("cn.renletix.android.DEALS_ID", 0));
		// Child 6 is the last of seven: the "guess your favour" entry.
		list.getChildAt(6).performClick();
		follow(favor, GuessYouLikeActivity.class);
	}

	/** A favour whose name takes two lines (rows 0 and 1 of the deals tab) is taller than its left neighbour. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tallerRightItemsStayApartAndInsideTheList() {
		// Native graphics measures text, so a two-line name really makes its item taller.
		MainActivity main = startApp();
		favor = tab(main, 3);
		list = (FavorListView) favor.findViewById(R.id.favor_listview);
		ListView deals = (ListView) ((DealsActivity) tab(main, 0)).findViewById(R.id.deals_list);
		waitUntil(() -> deals.getAdapter().getCount() > 4);
		// newest first: short left, two-line right, short left, two-line right
		int[] rows = {1, 3, 0, 2};
		for (int i = 0; i < rows.length; i++) {
			// getView builds a fresh row for the position, so rows that are off screen can be
			// favoured too.
			deals.getAdapter().getView(rows[i], null, deals).findViewById(R.id.favor_button).performClick();
			int children = 3 * i + 4;
			waitUntil(() -> list.getChildCount() == children);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Child 3 is row 0's item and child 9 is row 1's: the two right-column favours.
		View right = list.getChildAt(3);
		View nextRight = list.getChildAt(9);
		// The 10-pixel margin means the second line of the name must add real height.
		assertTrue(right.getHeight() > list.getChildAt(0).getHeight() + 10);
		assertTrue(nextRight.getTop() > right.getBottom());
		assertTrue(list.getHeight() >= nextRight.getBottom());
	}

	@Test
	public void deleteInEditModeRemovesLocallyAndOnServer() {
		favourTwo(startApp());
		MyFavorCache cache = new MyFavorCache(favor);
		ImageView heart = (ImageView) list.getChildAt(1);
		// Outside edit mode a tap on the heart deletes nothing, so both favours stay in the cache.
		heart.performClick();
		assertEquals(2, cache.getAllFavor().size());
		favor.findViewById(R.id.favor_edit_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(R.drawable.favor_delete_icon, shadowOf(heart.getDrawable()).getCreatedFromResId());
		heart.performClick();
		// The local cache loses the favour at once, before the server's list comes back.
		assertEquals(Arrays.asList(favoured[0].dealsId), cache.getAllFavor());
		// the list comes back from the server without the deleted favour
		waitUntil(() -> list.getChildCount() == 4);
		assertEquals(favoured[0].subTitle, text(list.getChildAt(0), R.id.deals_name));
		// The reloaded list is still in edit mode.
		assertEquals(R.drawable.favor_delete_icon, shadowOf(((ImageView) list.getChildAt(1)).getDrawable()).getCreatedFromResId());
		favor.findViewById(R.id.favor_edit_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(list.isEditing());
		assertEquals(R.drawable.favor_heart_icon, shadowOf(((ImageView) list.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// deleting the last one in edit mode leaves the empty layout
		favor.findViewById(R.id.favor_edit_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Child 1 is the delete icon of the only favour left.
		list.getChildAt(1).performClick();
		waitUntil(() -> favor.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(cache.getAllFavor().isEmpty());
	}
}
