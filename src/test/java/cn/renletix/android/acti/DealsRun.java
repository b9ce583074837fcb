package cn.renletix.android.acti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.renletix.android.AppRun;
import cn.renletix.android.R;
import cn.renletix.android.cache.MyFavorCache;

/** The app's deal lists as a user reads and taps them. */
public abstract class DealsRun extends AppRun {

	/**
	 * The adapter builds a fresh row on each call (no view to reuse), so callers must call again
	 * after a change rather than keep an old row.
	 */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The text of one view of every deal row, the footer left out. */
	static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// A ListView with footers counts them in its adapter, so they are subtracted: 11 positions
		// with one footer give 10 deal rows.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	static TextView footer(ListView list) {
		// The footer is the last adapter position and is assumed to be a TextView.
		return (TextView) row(list, list.getAdapter().getCount() - 1);
	}

	/** Waits for the screen to take in a page: it sets the footer back to "更多..." then. */
	static void waitPaged(ListView list) {
		waitUntil(() -> footer(list).getText().equals("更多..."));
	}

	/** Waits for the screen to take in a reply: it dismisses its loading dialog then. */
	static void waitLoaded() {
		// Takes the latest dialog when called, so call it after the load has started. If no dialog
		// was shown yet, it waits on nothing or an older one.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
	}

	/** The first view under root showing exactly this text. */
	static View byText(View root, String text) {
		// Searches depth first with the root before its children, and gives null when no view
		// matches.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = byText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The latest popup shows the "+" of a praise. */
	static void assertPlusShown() {
		PopupWindow plus = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(R.drawable.plus, shadowOf(((ImageView) plus.getContentView()).getDrawable()).getCreatedFromResId());
	}

	/** Praises, favours and opens row i of a screen's list, which shows the deal dealsId. */
	static void useRow(Activity screen, ListView list, int i, int dealsId) {
		// The praise button shows the bare count. A non-numeric text throws here.
		int praises = Integer.parseInt(text(row(list, i), R.id.praise_button));
		row(list, i).findViewById(R.id.praise_button).performClick();
		// The count rises only once the server answers, so this waits for praises + 1 rather than
		// reading it at once.
		waitUntil(() -> text(row(list, i), R.id.praise_button).equals(String.valueOf(praises + 1)));
		assertPlusShown();

		row(list, i).findViewById(R.id.favor_button).performClick();
		assertEquals("已收藏", text(row(list, i), R.id.favor_button));
		assertFalse(row(list, i).findViewById(R.id.favor_button).isClickable());
		assertTrue(new MyFavorCache(screen).isFavor(dealsId));

		// Passes i as both position and id.
		list.performItemClick(row(list, i), i, i);
		Intent detail = nextStarted(screen);
		assertEquals(DealsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A missing extra reads as 0, so dealsId must not be 0.
		assertEquals(dealsId, detail.getIntExtra("cn.renletix.android.DEALS_ID", 0));
	}
}
