/*
 * Covers the rows of the settings tab against the local deals server. Switching city must reach
 * the deals list, map centre, topic pager and city label of the other tabs, which stay open
 * throughout. Clearing the cache empties the picture folder. Feedback is validated, sent and
 * recorded by the server. The about page and the recommended apps list load their content from the
 * server, and a chosen app opens its download link and is logged.
 */
package cn.renletix.android.acti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import cn.renletix.android.AppRun;
import cn.renletix.android.R;

/** The settings tab's rows; the version check row is in com.drarotro.android.version.VersionTest. */
public class SettingTest extends AppRun {

	@Test
	public void switchingCityTwiceIsSeenByTheOpenTabs() {
		MainActivity main = startApp();
		ListView deals = (ListView) ((DealsActivity) tab(main, 0)).findViewById(R.id.deals_list);
		MapView map = (MapView) ((MapViewActivity) tab(main, 1)).findViewById(R.id.mapview);
		ViewPager topics = (ViewPager) ((DiscoverActivity) tab(main, 2)).findViewById(R.id.topic_imgs);
		SettingActivity settings = tab(main, 4);
		// The deals count of 11 includes the footer row, just as three 广州 deals give four rows
		// below.
		waitUntil(() -> deals.getAdapter().getCount() == 11 && topics.getAdapter().getCount() == 3);
		assertEquals("深圳", text(settings, R.id.city_name));
		switchCity(settings, 1);
		// 广州: three deals (and the hidden footer), one topic
		waitUntil(() -> deals.getAdapter().getCount() == 4 && topics.getAdapter().getCount() == 1
				&& topics.getChildCount() == 1);
		// The map centre, in millionths of a degree, has moved to the new city.
		GeoPoint centre = map.getMapCenter();
		assertEquals(113264385, centre.getLongitudeE6());
		assertEquals(23129112, centre.getLatitudeE6());
		assertEquals("广州", text(settings, R.id.city_name));
		switchCity(settings, 2);
		// 北京: two deals, no topic
		waitUntil(() -> deals.getAdapter().getCount() == 3 && topics.getChildCount() == 0);
		assertEquals(39904030, map.getMapCenter().getLatitudeE6());
		assertEquals("北京", text(settings, R.id.city_name));
	}

	@Test
	public void clearCacheEmptiesTheImageFolder() throws Exception {
		SettingActivity settings = tab(startApp(), 4);
		settings.findViewById(R.id.cache_clear).performClick();
		// The first clear reports failure. After a file in a subfolder and one at the top are
		// created, the second clear succeeds and leaves the folder present but empty.
		assertEquals("清理失败", ShadowToast.getTextOfLatestToast());
		File folder = new File(Environment.getExternalStorageDirectory(), "yqh20");
		new File(folder, "pictures").mkdirs();
		new File(folder, "pictures/a").createNewFile();
		new File(folder, "b").createNewFile();
		settings.findViewById(R.id.cache_clear).performClick();
		assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, folder.list().length);
	}

	@Test
	public void feedbackIsSentAndCloses() throws Exception {
		SettingActivity settings = tab(startApp(), 4);
		settings.findViewById(R.id.feedback).performClick();
		FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.username)).setText("me@mail.example");
		((EditText) feedback.findViewById(R.id.content)).setText("很好用");
		// The limit is 140 characters, and the counter shows 140 − 3 = 137 left after the three
		// typed.
		assertEquals("您还可以输入137字", text(feedback, R.id.words_alert));
		feedback.findViewById(R.id.submit_button).performClick();
		waitUntil(() -> feedback.isFinishing());
		assertEquals("感谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
		// The first recorded feedback request carries the typed content and the address under
		// useremail.
		JSONObject sent = server.records("feedback").get(0);
		assertEquals("很好用", sent.getString("content"));
		assertEquals("me@mail.example", sent.getString("useremail"));
	}

	@Test
	public void feedbackEmptyLongOrFailing() {
		SettingActivity settings = tab(startApp(), 4);
		settings.findViewById(R.id.feedback).performClick();
		FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
		EditText content = (EditText) feedback.findViewById(R.id.content);
		// Whitespace alone counts as empty and is refused with a toast.
		content.setText("   ");
		feedback.findViewById(R.id.submit_button).performClick();
		assertEquals("请告诉我们您的想法...", ShadowToast.getTextOfLatestToast());
		// Exactly 140 characters reaches the limit, and the counter switches to the maximum
		// message.
		content.setText("好".repeat(140));
		assertEquals("已达到最大输入字数!", text(feedback, R.id.words_alert));
		// With the server stopped, the send fails with a toast and the screen stays open for a
		// retry.
		server.stop();
		feedback.findViewById(R.id.submit_button).performClick();
		waitUntil(() -> "发送失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void aboutUsShowsTheIntroduction() {
		SettingActivity settings = tab(startApp(), 4);
		settings.findViewById(R.id.about_us).performClick();
		AboutUsActivity about = follow(settings, AboutUsActivity.class);
		// The introduction arrives after the screen opens, so the test waits for some text before
		// checking its sections.
		waitUntil(() -> text(about, R.id.content).length() > 0);
		String content = text(about, R.id.content);
		assertTrue(content, content.startsWith("服务介绍\n本应用汇集所在城市商家的优惠信息"));
		assertTrue(content, content.contains("\n\n联系我们\n客服电话：400-000-0000\n\n服务条款\n"));
		assertTrue(content, content.contains("\n\n免责声明\n优惠内容由商家提供"));
	}

	@Test
	public void recommendedAppOpensItsDownloadAndIsLogged() throws Exception {
		SettingActivity settings = tab(startApp(), 4);
		// The app list is delayed one second so the loop below can watch the adapter while the
		// request is still pending.
		server.delay("/app/list", 1000);
		settings.findViewById(R.id.app_recommend).performClick();
		AppRecommendActivity apps = follow(settings, AppRecommendActivity.class);
		ListView list = (ListView) apps.findViewById(R.id.app_list);
		// the list the adapter reads changes only while the main thread runs, never between its runs
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
			// Each pass sleeps on the test thread and checks the count is still zero before
			// letting the main looper run, for at most 100 passes.
			Thread.sleep(50);
			assertEquals(0, list.getAdapter().getCount());
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitUntil(() -> list.getChildCount() == 3);
		View row = list.getChildAt(1);
		assertEquals("今日天气", text(row, R.id.name));
		assertEquals("查看本地天气和未来一周预报。", text(row, R.id.description));
		waitUntil(() -> ((ImageView) row.findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable);
		// Tapping the row opens its apk address with a view intent, and the server logs the tap
		// under the app's name.
		list.performItemClick(row, 1, 1);
		Intent browser = nextStarted(apps);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.deals.example:8080/download/weather.apk", browser.getDataString());
		waitUntil(() -> server.records("applog").size() == 1);
		assertEquals("今日天气", server.records("applog").get(0).getString("appname"));
	}
}
