/*
 * Checks the deal detail screen end to end, starting from the deals tab of a started app and
 * talking to the server that AppRun starts. The helpers open a row of the tab and wait for its
 * detail, read texts and visibility, build one- and two-finger touches and read image matrices.
 * Each test drives clicks and checks texts, started intents, toasts and the requests the server
 * recorded. Every wait goes through waitUntil, so a condition that never holds fails the test
 * after about ten seconds instead of hanging.
 */
package cn.renletix.android.acti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.renletix.android.AppRun;
import cn.renletix.android.R;
import cn.renletix.android.cache.MyFavorCache;

/** A deal reached from the deals tab: its detail, its use, the seller's map and stores, call, share, comments. */
public class DealsDetailTest extends AppRun {

	/** Rows of the deals tab's first page (newest first): 0 deal 20 (SMS), 1 deal 14 (no check, four branches), 3 deal 12 (picture). */
	private static final int SMS = 0, PLAIN = 1, PICTURE = 3;

	/**
	 * More than PICTURE + 1 rows, that is at least five, makes sure every row index the tests tap
	 * is loaded.
	 */
	private static DealsActivity dealsTab() {
		DealsActivity deals = tab(startApp(), 0);
		ListView list = (ListView) deals.findViewById(R.id.deals_list);
		waitUntil(() -> list.getAdapter().getCount() > PICTURE + 1);
		return deals;
	}

	/** Taps a row of the deals tab and waits for its detail. */
	private static DealsDetailActivity open(DealsActivity deals, int position) {
		ListView list = (ListView) deals.findViewById(R.id.deals_list);
		// getChildAt takes a visible child index, which equals the adapter position only while the
		// list is not scrolled.
		list.performItemClick(list.getChildAt(position), position, position);
		// follow asserts that the started activity is the detail screen and builds it from the
		// same intent; shown then waits for its data.
		return shown(follow(deals, DealsDetailActivity.class));
	}

	private static DealsDetailActivity shown(DealsDetailActivity detail) {
		// A non-empty deal name is taken as the sign that the detail request has answered.
		waitUntil(() -> text(detail, R.id.deals_name).length() > 0);
		return detail;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The server's picture, not the placeholder: the server's deal pictures are 200 px wide, its coupons 300 px. */
	private static boolean loaded(ImageView image, int width) {
		// The bitmap width tells the server's picture from the placeholder: a 200 px bitmap passes
		// loaded(image, 200) for a deal picture, while a coupon needs 300.
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width;
	}

	private static PopupWindow popup() {
		// The latest popup the application shadow saw, which is the one the last click opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void tap(View v, float x, float y, long at) {
		// Up comes 10 ms after down, so the pair counts as a tap rather than a long press.
		v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A touch of one finger, or two, at these x on the view's middle line. */
	private static void touch(View v, int action, long at, float... xs) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] xy = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			xy[i] = new MotionEvent.PointerCoords();
			xy[i].x = xs[i];
			xy[i].y = v.getHeight() / 2f;
		}
		// Pointer ids count up from 0 and every pointer sits on the view's horizontal middle line,
		// so only x changes between moves. The remaining arguments give no meta or button state, a
		// precision of 1, and no device, edge, source or flags.
		v.dispatchTouchEvent(MotionEvent.obtain(at, at, action, xs.length, ids, xy, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static float[] matrix(ImageView image) {
		float[] values = new float[9];
		// The nine values follow Matrix order, so MSCALE_X and MTRANS_X index into them.
		image.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void detailShowsTheDealAndOpensARecommendation() {
		DealsDetailActivity detail = open(dealsTab(), PLAIN);
		// The recommendation sections and the picture arrive apart from the name, so all three are
		// waited for before anything is checked.
		waitUntil(() -> visible(detail, R.id.seller_recommend_layout) && visible(detail, R.id.deals_recommend_layout)
				&& loaded((ImageView) detail.findViewById(R.id.deals_img), 200));
		assertEquals("晚市火锅100元抵120元", text(detail, R.id.deals_name));
		assertEquals("29", text(detail, R.id.praise_button));
		assertEquals("10", text(detail, R.id.favor_button));
		detail.findViewById(R.id.praise_button).performClick();
		// The praise count rises only once the server answers, hence the wait; the favour button
		// below changes at once and stops taking clicks.
		waitUntil(() -> text(detail, R.id.praise_button).equals("30"));
		DealsRun.assertPlusShown();
		detail.findViewById(R.id.favor_button).performClick();
		assertEquals("已收藏", text(detail, R.id.favor_button));
		assertFalse(detail.findViewById(R.id.favor_button).isClickable());
		// The favour is kept on the device under this row's deal id, 14.
		assertTrue(new MyFavorCache(detail).isFavor(14));
		assertEquals("17:00以后可用，每桌限用两张。", text(detail, R.id.deals_detail_text));
		assertEquals("有效期： 截止至2027-06-30", text(detail, R.id.valid));
		// This deal needs no check, so its use button is hidden.
		assertFalse(visible(detail, R.id.deals_use_btn));
		assertFalse(visible(detail, R.id.seller_info_layout));
		// The seller button swaps the deal detail section for the seller section, hiding the
		// detail text with it.
		detail.findViewById(R.id.seller_info_btn).performClick();
		assertTrue(visible(detail, R.id.seller_info_layout) && visible(detail, R.id.seller_info_text));
		assertFalse(visible(detail, R.id.deals_detail_layout) || visible(detail, R.id.deals_detail_text));
		assertEquals("主打家常川菜，食材每日新鲜采购。", text(detail, R.id.seller_info_text));
		assertEquals("地址： 福田区中心路18号", text(detail, R.id.address));
		assertEquals("电话： 0755-83001001", text(detail, R.id.phone));
		LinearLayout stores = (LinearLayout) detail.findViewById(R.id.stores_list);
		// The stores list has eight children; the one at index 6 joins a store's name and address
		// with two spaces.
		assertEquals(8, stores.getChildCount());
		assertEquals("川味小馆天河店  天河区体育西路30号", text(stores.getChildAt(6)));
		assertTrue(visible(detail, R.id.more_stores));
		LinearLayout bySeller = (LinearLayout) detail.findViewById(R.id.seller_recommend_list);
		assertEquals(2, bySeller.getChildCount());
		LinearLayout byDeals = (LinearLayout) detail.findViewById(R.id.deals_recommend_list);
		assertEquals(1, byDeals.getChildCount());
		assertEquals("双人川菜套餐八八折", text(bySeller.getChildAt(1).findViewById(R.id.deals_title)));

		// A recommended deal opens another detail screen, which does not show deal recommendations
		// of its own.
		byDeals.getChildAt(0).performClick();
		DealsDetailActivity other = shown(follow(detail, DealsDetailActivity.class));
		waitUntil(() -> visible(other, R.id.seller_recommend_layout));
		assertEquals("四人牛肉火锅套餐立减50元", text(other, R.id.deals_name));
		assertFalse(visible(other, R.id.deals_recommend_layout));
	}

	@Test
	public void recommendationsKeepTheRowsTurnedOff() {
		DealsDetailActivity detail = open(dealsTab(), PLAIN);
		waitUntil(() -> visible(detail, R.id.seller_recommend_layout));
		((LinearLayout) detail.findViewById(R.id.seller_recommend_list)).getChildAt(1).performClick();
		// A deal opened from the seller recommendations hides seller recommendations but still
		// shows deal recommendations.
		DealsDetailActivity child = shown(follow(detail, DealsDetailActivity.class));
		waitUntil(() -> visible(child, R.id.deals_recommend_layout));
		assertEquals("双人川菜套餐八八折", text(child, R.id.deals_name));
		assertFalse(visible(child, R.id.seller_recommend_layout));
		((LinearLayout) child.findViewById(R.id.deals_recommend_list)).getChildAt(0).performClick();
		DealsDetailActivity grandchild = shown(follow(child, DealsDetailActivity.class));
		waitUntil(() -> loaded((ImageView) grandchild.findViewById(R.id.deals_img), 200));
		// The wait for the picture means the grandchild has loaded, so its two hidden sections are
		// switched off, not merely unfilled. Opened from a deal recommendation of a screen that
		// already hid seller recommendations, it hides both.
		assertFalse(visible(grandchild, R.id.deals_recommend_layout) || visible(grandchild, R.id.seller_recommend_layout));
	}

	@Test
	public void unknownDealToastsAndCloses() {
		startApp();
		// The test relies on the server having no deal 99, so the detail must toast its failure
		// and finish.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealsDetailActivity.class)
				.putExtra("cn.renletix.android.DEALS_ID", 99).putExtra("cn.renletix.android.SELLER_ID", 1);
		Activity detail = Robolectric.buildActivity(DealsDetailActivity.class, intent).setup().get();
		waitUntil(detail::isFinishing);
		assertEquals("获取优惠详情失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void useOpensThePictureOrTheSmsPopupAndReportsADownload() {
		DealsActivity deals = dealsTab();
		DealsDetailActivity picture = open(deals, PICTURE);
		assertTrue(visible(picture, R.id.deals_use_btn));
		picture.findViewById(R.id.deals_use_btn).performClick();
		DealsPhotoActivity photo = follow(picture, DealsPhotoActivity.class);
		ImageView image = (ImageView) photo.findViewById(R.id.deals_photo);
		// 300 px is the coupon's width, so this waits for the real picture.
		waitUntil(() -> loaded(image, 300));
		// The fitted matrix is the baseline that both the zoom check and the drag check compare
		// with.
		float[] fitted = matrix(image);
		// two fingers pinch apart about the middle, then one finger drags right
		float c = image.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(image, MotionEvent.ACTION_DOWN, t, c - 20);
		// The second finger's POINTER_DOWN carries pointer index 1 in the action's index bits, as
		// Android encodes it.
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, c - 20, c + 20);
		touch(image, MotionEvent.ACTION_MOVE, t + 20, c - 100, c + 100);
		// The fingers start 40 px apart and end 300 px apart, a spread well beyond the 1.4 the
		// check below asks for.
		touch(image, MotionEvent.ACTION_MOVE, t + 40, c - 150, c + 150);
		touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t + 60, c - 150, c + 150);
		touch(image, MotionEvent.ACTION_UP, t + 60, c - 150);
		float[] zoomed = matrix(image);
		assertTrue(zoomed[Matrix.MSCALE_X] > 1.4f * fitted[Matrix.MSCALE_X]);
		// The drag starts a second after the pinch so it is neither joined to the pinch nor read
		// as a double tap.
		touch(image, MotionEvent.ACTION_DOWN, t + 1000, c);
		touch(image, MotionEvent.ACTION_MOVE, t + 1020, c + 40);
		touch(image, MotionEvent.ACTION_UP, t + 1040, c + 40);
		// A 40 px drag to the right moves the x translation by 40, within half a pixel.
		assertEquals(zoomed[Matrix.MTRANS_X] + 40, matrix(image)[Matrix.MTRANS_X], 0.5f);
		photo.findViewById(R.id.return_btn).performClick();
		assertTrue(photo.isFinishing());

		DealsDetailActivity sms = open(deals, SMS);
		// This SMS deal's use button opens a popup asking for a phone number instead of a picture
		// screen.
		sms.findViewById(R.id.deals_use_btn).performClick();
		PopupWindow pw = popup();
		assertTrue(pw.isShowing());
		EditText phone = (EditText) pw.getContentView().findViewById(R.id.user_phone_text);
		// The field is empty on a first use, because no phone has been kept yet.
		assertEquals("", phone.getText().toString());
		phone.setText("13800138000");
		pw.getContentView().findViewById(R.id.sumit_btn).performClick();
		assertFalse(pw.isShowing());
		waitUntil(() -> "短信已送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// The server records each request body; the sms record carries the number typed.
		assertEquals("13800138000", server.records("sms").get(0).optString("mobile"));
		// Each use reports a download: the picture deal 12 first, then the SMS deal 20.
		waitUntil(() -> server.records("download").size() == 2);
		assertEquals(12, server.records("download").get(0).optInt("dealsid"));
		assertEquals(20, server.records("download").get(1).optInt("dealsid"));
	}

	@Test
	public void smsPopupKeepsTheLastGoodPhoneAndRefusesABadOne() {
		DealsDetailActivity detail = open(dealsTab(), SMS);
		View use = detail.findViewById(R.id.deals_use_btn);
		use.performClick();
		PopupWindow first = popup();
		((EditText) first.getContentView().findViewById(R.id.user_phone_text)).setText(" 13912345678 ");
		// The spaces around the number are trimmed before it is checked and kept, as the second
		// popup shows.
		first.getContentView().findViewById(R.id.sumit_btn).performClick();
		waitUntil(() -> server.records("sms").size() == 1);

		use.performClick();
		PopupWindow second = popup();
		EditText phone = (EditText) second.getContentView().findViewById(R.id.user_phone_text);
		assertEquals("13912345678", phone.getText().toString());
		// One number is a digit short and the other starts with 2, so both fail the 11-digit,
		// leading-1 rule. Each shows the prompt toast and leaves the popup open.
		for (String bad : new String[] {"1391234567", "23912345678"}) {
			phone.setText(bad);
			second.getContentView().findViewById(R.id.sumit_btn).performClick();
			assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
			assertTrue(second.isShowing());
		}
		second.getContentView().findViewById(R.id.sms_return).performClick();
		assertFalse(second.isShowing());
		// Closing with the return button sends no SMS, but each of the two uses so far reported a
		// download.
		waitUntil(() -> server.records("download").size() == 2);
		assertEquals(1, server.records("sms").size());

		use.performClick();
		PopupWindow third = popup();
		// With the server stopped, the third submit fails and must show the retry toast.
		server.stop();
		third.getContentView().findViewById(R.id.sumit_btn).performClick();
		waitUntil(() -> "获取短信优惠失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addressShowsTheSellerOnTheMapWithAToggledBubble() {
		DealsDetailActivity detail = open(dealsTab(), PLAIN);
		detail.findViewById(R.id.seller_info_btn).performClick();
		detail.findViewById(R.id.address).performClick();
		SellerAddressActivity map = follow(detail, SellerAddressActivity.class);
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// The map centres on the seller's point, given in millionths of a degree.
		assertEquals(22544000, mapView.getMapCenter().getLatitudeE6());
		assertEquals(114058500, mapView.getMapCenter().getLongitudeE6());
		// The bubble holding the name and address is added to the map view once the seller's
		// marker is placed.
		waitUntil(() -> mapView.findViewById(R.id.name) != null);
		assertEquals("川味小馆", text(mapView.findViewById(R.id.name)));
		assertEquals("福田区中心路18号", text(mapView.findViewById(R.id.address)));
		// the marker stands on the seller's point, the map's centre
		float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f - 10;
		// The tap lands 10 px above the centre, on the marker. The first tap hides the bubble; the
		// second, a second later so it is not a double tap, shows it again.
		tap(mapView, x, y, SystemClock.uptimeMillis());
		assertTrue(mapView.findViewById(R.id.name) == null);
		tap(mapView, x, y, SystemClock.uptimeMillis() + 1000);
		assertEquals("川味小馆", text(mapView.findViewById(R.id.name)));
	}

	@Test
	public void moreStoresListsTheCityStoresAndCallsOne() {
		DealsDetailActivity detail = open(dealsTab(), PLAIN);
		detail.findViewById(R.id.seller_info_btn).performClick();
		detail.findViewById(R.id.more_stores).performClick();
		StoresActivity stores = follow(detail, StoresActivity.class);
		ListView list = (ListView) stores.findViewById(R.id.store_list);
		// The seller has four stores in the city.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		// getView with no convertView builds a fresh row, so its views can be read and clicked
		// outside the list.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("川味小馆车公庙店", text(row.findViewById(R.id.store_name)));
		assertEquals("福田区香蜜大道6号", text(row.findViewById(R.id.address)));
		row.findViewById(R.id.phone).performClick();
		// A row's phone starts an ACTION_CALL for that store's own number.
		Intent call = nextStarted(stores);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-83001002", call.getDataString());
		View noPhone = list.getAdapter().getView(3, null, list);
		assertEquals("川味小馆罗湖店", text(noPhone.findViewById(R.id.store_name)));
		// A store without a phone hides its whole phone row, while one with a phone keeps it.
		assertEquals(View.GONE, noPhone.findViewById(R.id.phone_layout).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.phone_layout).getVisibility());
	}

	@Test
	public void storesFailureToastsAndCloses() {
		DealsDetailActivity detail = open(dealsTab(), PLAIN);
		// Stopping the server makes the store list's request fail, so that screen toasts and
		// finishes.
		server.stop();
		detail.findViewById(R.id.more_stores).performClick();
		StoresActivity stores = follow(detail, StoresActivity.class);
		waitUntil(stores::isFinishing);
		assertEquals("获取同城分店失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneCallsTheSellerAndShareOffersTheText() {
		DealsDetailActivity detail = open(dealsTab(), PLAIN);
		detail.findViewById(R.id.seller_info_btn).performClick();
		detail.findViewById(R.id.phone).performClick();
		Intent call = nextStarted(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-83001001", call.getDataString());
		// Share goes through a chooser that wraps an ACTION_SEND whose text names the seller and
		// the deal.
		detail.findViewById(R.id.share_button).performClick();
		Intent chooser = nextStarted(detail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("我正在使用川味小馆的【晚市火锅100元抵120元】，来自简单好用的一起惠。", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void commentsArePagedAlternateAndShowANewOneOnReturn() {
		DealsDetailActivity plain = open(dealsTab(), PLAIN);
		waitUntil(() -> visible(plain, R.id.seller_recommend_layout));
		((LinearLayout) plain.findViewById(R.id.seller_recommend_list)).getChildAt(1).performClick();
		// The comments belong to the deal reached through the second seller recommendation.
		DealsDetailActivity detail = shown(follow(plain, DealsDetailActivity.class));
		detail.findViewById(R.id.comment_button).performClick();
		// The list is built through a controller instead of follow so the test can pause and
		// resume it around writing a comment.
		ActivityController<CommentListActivity> controller = Robolectric.buildActivity(CommentListActivity.class, nextStarted(detail)).setup();
		CommentListActivity comments = controller.get();
		ListView list = (ListView) comments.findViewById(R.id.comment_list);
		// Eleven rows are ten comments plus the footer that loads more.
		waitUntil(() -> list.getAdapter().getCount() == 11);
		assertEquals("川味小馆", text(comments, R.id.seller_name));
		LinearLayout first = (LinearLayout) list.getAdapter().getView(0, null, list);
		LinearLayout second = (LinearLayout) list.getAdapter().getView(1, null, list);
		// Rows alternate sides: even positions are left-aligned and odd ones right-aligned.
		assertEquals(Gravity.LEFT, first.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(Gravity.RIGHT, second.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals("阿豪", text(first.findViewById(R.id.username)));
		assertEquals("优惠券用起来很顺利。", text(first.findViewById(R.id.content)));
		assertEquals("2025-06-01 12:40", text(first.findViewById(R.id.comment_time)));
		assertEquals("2025-05-19 19:10", text(second.findViewById(R.id.comment_time)));
		View footer = list.getAdapter().getView(10, null, list);
		footer.performClick();
		// Fourteen rows are thirteen comments plus the footer, which is then hidden because no
		// more pages are left.
		waitUntil(() -> list.getAdapter().getCount() == 14);
		assertEquals(View.GONE, footer.getVisibility());

		comments.findViewById(R.id.comment_button).performClick();
		// Pausing first lets the later resume run the list's resume path, which reloads it.
		controller.pause();
		CommentActivity write = follow(comments, CommentActivity.class);
		assertEquals("川味小馆", text(write, R.id.seller_name));
		((EditText) write.findViewById(R.id.username)).setText("小周");
		((EditText) write.findViewById(R.id.content)).setText("味道不错");
		write.findViewById(R.id.submit_button).performClick();
		waitUntil(write::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		controller.resume();
		// After the resume the list is back to its first page of eleven rows, with the new comment
		// on top.
		waitUntil(() -> list.getAdapter().getCount() == 11 && "小周".equals(text(list.getAdapter().getView(0, null, list).findViewById(R.id.username))));
		assertEquals("味道不错", text(list.getAdapter().getView(0, null, list).findViewById(R.id.content)));

		// The name typed last is kept and filled in the next time the comment screen opens.
		comments.findViewById(R.id.comment_button).performClick();
		assertEquals("小周", text(follow(comments, CommentActivity.class), R.id.username));
	}

	@Test
	public void commentCountsCharactersAndRefusesEmptyFields() {
		// Started directly with a deal id, without going through the app's start.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("cn.renletix.android.DEALS_ID", 2);
		CommentActivity write = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		EditText name = (EditText) write.findViewById(R.id.username);
		EditText content = (EditText) write.findViewById(R.id.content);
		assertEquals("", name.getText().toString());
		content.setText("好");
		// The counter counts characters against a 140 limit, spaces included: one character leaves
		// 139, 139 spaces leave 1, and 140 characters show the limit message.
		assertEquals("您还可以输入139字", text(write, R.id.words_alert));
		content.setText(" ".repeat(139));
		assertEquals("您还可以输入1字", text(write, R.id.words_alert));
		content.setText("好".repeat(140));
		assertEquals("已达到最大输入字数!", text(write, R.id.words_alert));

		// A name made only of spaces counts as empty, and so does content made only of spaces.
		// Each click shows its own toast, and neither finishes the screen.
		name.setText("  ");
		write.findViewById(R.id.submit_button).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		name.setText("小周");
		content.setText("   ");
		write.findViewById(R.id.submit_button).performClick();
		assertEquals("请说点什么吧...", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
	}
}
