/*
 * Exercises the search screen reached from the discover tab. A keyword in the box lists the
 * matching deals nearest first with their distances, and blank input is refused with a toast.
 * Voice input offers the recognised phrases in a dialog. A slow praise answer that arrives after a
 * new search must not change the new list. The helpers share the screen, box and list through
 * fields that openSearch sets, so openSearch must run before searchFor.
 */
package cn.renletix.android.acti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.renletix.android.R;

public class SearchTest extends DealsRun {

	private SearchActivity search;
	private EditText box;
	private ListView list;

	private void openSearch() {
		DiscoverActivity discover = tab(startApp(), 2);
		discover.findViewById(R.id.search_button).performClick();
		search = follow(discover, SearchActivity.class);
		box = (EditText) search.findViewById(R.id.search_text);
		list = (ListView) search.findViewById(R.id.search_list);
	}

	/** Types into the box (the host keeps no focus of its own: the box the user typed in is given it) and taps search. */
	private void searchFor(String keyword) {
		box.requestFocus();
		shadowOf(search).setCurrentFocus(box);
		box.setText(keyword);
		search.findViewById(R.id.search_btn).performClick();
	}

	@Test
	public void keywordFindsDealsNearestFirstWithDistances() {
		openSearch();
		searchFor("火锅");
		waitLoaded();
		assertEquals(Arrays.asList("晚市火锅100元抵120元", "四人牛肉火锅套餐立减50元"), column(list, R.id.deals_name));
		// Short distances are shown in metres and longer ones in kilometres, as these two rows
		// show.
		assertEquals(Arrays.asList("119米", "12.98千米"), column(list, R.id.deals_distance));
		useRow(search, list, 1, 20);
	}

	@Test
	public void praiseAnsweredAfterAShorterSearchRaisesNoOtherDeal() {
		openSearch();
		searchFor("火锅");
		waitLoaded();
		// The praise answer is held back one second so that it arrives after the second search has
		// already replaced the list.
		server.delay("/deals/praise", 1000);
		row(list, 1).findViewById(R.id.praise_button).performClick();
		searchFor("咖啡");
		waitLoaded();
		// The single coffee deal's count is checked both before and after the delayed answer. The
		// popup that appears marks when that answer has come in.
		assertEquals(Arrays.asList("44"), column(list, R.id.praise_button));
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		assertEquals(Arrays.asList("44"), column(list, R.id.praise_button));
	}

	@Test
	public void emptyKeywordAsksForOneAndSearchesNothing() {
		openSearch();
		searchFor("  ");
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		// No dialog opens and the adapter stays empty, so a blank keyword never reaches the list.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void voiceOffersTheRecognisedPhrasesAndPutsTheChosenOneInTheBox() {
		openSearch();
		search.findViewById(R.id.sound_btn).performClick();
		// The recogniser is started for a result, so its intent is taken from the queue of
		// activities started for results.
		Intent voice = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("咖啡", "电影票")));
		shadowOf(search).receiveResult(voice, Activity.RESULT_OK, answer);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter phrases = dialog.getListView().getAdapter();
		assertEquals(2, phrases.getCount());
		assertEquals("咖啡", phrases.getItem(0));
		shadowOf(dialog).clickOnItem(1);
		assertEquals("电影票", box.getText().toString());
		// Choosing a phrase only fills the box; the list stays empty until search is tapped.
		assertTrue(list.getAdapter().isEmpty());
	}
}
