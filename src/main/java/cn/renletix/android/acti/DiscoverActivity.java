/*
 * Shows a discovery screen whose top is a full-width pager of topic images that turns by itself
 * every five seconds, with a dot strip tracking the current page. Its rows open deal lists
 * filtered by feature, type or popularity. onCreate fills the pager with one loading placeholder,
 * then asks the server for the topics of the cached city. GetTopics parses the reply into new
 * Topic objects and image views and swaps them into the two parallel lists that TopicPagerAdapter
 * reads. A Timer posts SWITCH messages that handleMsg turns into page changes, and a SWITCH_CITY
 * message makes it fetch the topics again.
 */
package cn.renletix.android.acti;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.cache.LocationCache;
import cn.renletix.android.model.BundleKey;
import cn.renletix.android.model.DealsType;
import cn.renletix.android.model.MyLocation;
import cn.renletix.android.model.PopularityType;
import cn.renletix.android.model.Topic;
import cn.renletix.android.net.GetEveryoneUsingParams;
import cn.renletix.android.ui.PagerDotStrip;
import cn.renletix.android.util.AsyncImageLoader;
import cn.renletix.android.util.JSONArrayMock;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverActivity extends CommonActivity {
	/**
	 * Public message code that makes handleMsg fetch the topics again; SWITCH, which is private,
	 * is the code the timer sends to advance the pager.
	 */
	public static final int SWITCH_CITY = 160;
	private static final int SWITCH = 161;
	/**
	 * Interval in milliseconds between automatic page turns: 5 * 1000 = 5000.
	 */
	private static final int AUTO_SWITCH_PERIOD = 5 * 1000;
	/**
	 * Height-to-width ratio of the topic pager, written as 9f / 16 so the division is done in
	 * float; 9 / 16 in int would give 0.
	 */
	private static final float TOPIC_IMAGE_SCALE = 9f / 16;

	/**
	 * Kept parallel to topicPagerList: the topic at index i belongs to the page view at index i,
	 * and both instantiateItem and onTopicClick rely on this.
	 */
	private List<Topic> topicList = new ArrayList<Topic>();
	private List<ImageView> topicPagerList = new ArrayList<ImageView>();

	private PagerAdapter topicPagerAdapter;
	private ViewPager topicViewPager;
	private PagerDotStrip pagerDotStrip;
	private View searchBtn;
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_discover);

		searchBtn = findViewById(R.id.search_button);
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DiscoverActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});

		topicViewPager = (ViewPager) findViewById(R.id.topic_imgs);
		topicViewPager.setOffscreenPageLimit(0);

		pagerDotStrip = (PagerDotStrip) findViewById(R.id.page_dot);

		WindowManager manager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = manager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		// The pager spans the screen width and gets a height of that width times 9/16, rounded: a
		// 720-pixel-wide screen gives 405, and a 1080-pixel one gives 607.5, which rounds to 608.
		int height = Math.round(screenWidth * TOPIC_IMAGE_SCALE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, height);
		topicViewPager.setLayoutParams(lp);

		// One placeholder page showing the loading image, paired with an empty Topic so that both
		// lists have the same length. The pager and its single dot then have content before the
		// server answers, or when no city is cached.
		ImageView img = new ImageView(this);
		img.setScaleType(ScaleType.FIT_CENTER);
		img.setAdjustViewBounds(true);
		img.setImageResource(R.drawable.loading_img_l);
		topicPagerList.add(img);
		topicList.add(new Topic(new JSONObject()));
		pagerDotStrip.setSize(topicPagerList.size());
		pagerDotStrip.select(0);
		// The adapter is set only after the lists hold the placeholder, because getCount and
		// instantiateItem read them directly.
		topicPagerAdapter = new TopicPagerAdapter();
		topicViewPager.setAdapter(topicPagerAdapter);
		topicViewPager.setOnPageChangeListener(new TopicPageChangeListener());

		// The topic request and the timer start last, since their callbacks use the adapter, the
		// pager and the dot strip set up above.
		getTopics();
		autoSwitch();
	}

	private void getTopics() {
		// A request is sent only when the cached location has a city; otherwise the current pages
		// stay. The reply is parsed and applied by a new GetTopics.
		ClientIdCache clientIdCache = new ClientIdCache();
		String clientId = clientIdCache.getCacheData(sp);

		LocationCache locCache = new LocationCache();
		MyLocation loc = locCache.getCacheData(sp);
		if (loc.city != null) {
			AsyncNetTaskRunner.excuteTask(new GetEveryoneUsingParams(clientId,
					loc.city.cityId), new GetTopics());
		}
	}

	/**
	 * A message is posted to the handler every 5 s, first after 5 s, until onDestroy cancels the
	 * Timer.
	 */
	private void autoSwitch() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, so the page is not turned here; the SWITCH
				// message carries the work over to handleMsg.
				Message.obtain(h, SWITCH).sendToTarget();
			}
		};
		timer.schedule(task, AUTO_SWITCH_PERIOD, AUTO_SWITCH_PERIOD);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so that no SWITCH message is sent after the activity is destroyed;
		// without this the Timer thread would keep running.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled and never runs the superclass's key handling, so this
		// activity itself reacts to no key press.
		return false;
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case SWITCH_CITY:
			// Fetches again with whatever location is cached now.
			getTopics();
			break;
		case SWITCH:
			// Advances one page and wraps from the last page to the first. With 3 pages, 0 goes to
			// 1, 1 goes to 2, and 2 goes back to 0; with only the placeholder, 0 stays at 0.
			int current = topicViewPager.getCurrentItem();
			if (current == topicPagerList.size() - 1) {
				current = 0;
			} else {
				current++;
			}
			// Scrolls smoothly; onPageSelected then moves the selected dot.
			topicViewPager.setCurrentItem(current, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves pages straight from topicPagerList and topicList, which GetTopics replaces in place.
	 */
	private class TopicPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return topicPagerList.size();
		}

		/**
		 * Removes the page view that instantiateItem attached, which the lists may no longer hold.
		 */
		@Override
		public void destroyItem(View v, int position, Object object) {
			((ViewPager) v).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View v, int position) {
			// Reads both lists at the same position, so they must be the same length; the image
			// found at the topic's themePic address is loaded into the page view.
			ImageView img = topicPagerList.get(position);
			String url = topicList.get(position).themePic;
			AsyncImageLoader.load(img, url);

			// The position is stored as the tag so that onTopicClick can find the matching topic.
			img.setTag(position);
			img.setOnClickListener(onTopicClick);
			((ViewPager) v).addView(img);
			// Returns the view itself as the page key, which isViewFromObject compares by
			// identity.
			return topicPagerList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// Every page counts as changed, so that a new city's topics replace the pages shown.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	private class TopicPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the dot strip in step with the page, whether it was turned by a swipe or by
			// the timer.
			pagerDotStrip.select(position);
		}

	}

	private OnClickListener onTopicClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag set in instantiateItem gives the index into topicList; the topic's id and
			// name are passed on to PromotionsActivity.
			int position = (Integer) v.getTag();
			Topic t = topicList.get(position);
			if (t != null) {
				Intent intent = new Intent(DiscoverActivity.this,
						PromotionsActivity.class);
				intent.putExtra(BundleKey.THEME_ID, t.themeId);
				intent.putExtra(BundleKey.TOP_TITLE, t.themeName);
				startActivity(intent);
			}
		}
	};

	/**
	 * A new instance is created for each request, so its lists always start empty.
	 */
	private class GetTopics extends BasicNetHandlerTask<Integer> {
		private final static int SUCCESS = 0;
		private final static int FAIL = 1;
		/**
		 * Built up by parseData and copied into the activity's lists by handleResult.
		 */
		private List<Topic> topics = new ArrayList<Topic>();
		private List<ImageView> pages = new ArrayList<ImageView>();

		@Override
		public void preRequest() {

		}

		/**
		 * Runs off the UI thread. It fills this handler's own lists; handleResult puts them in
		 * place of the two lists that the adapter reads.
		 */
		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);
			try {
				JSONObject jo = new JSONObject(responseText);
				// Each element of the dealsThemes array becomes one Topic and one new page view
				// showing the loading image, so the two lists grow together.
				JSONArray topicArray = JSONArrayMock.mock(jo, "dealsThemes");
				Topic t;
				for (int i = 0; i < topicArray.length(); i++) {
					t = new Topic(topicArray.optJSONObject(i));
					topics.add(t);
					ImageView img = new ImageView(DiscoverActivity.this);
					img.setScaleType(ScaleType.FIT_CENTER);
					img.setAdjustViewBounds(true);
					img.setImageResource(R.drawable.loading_img_l);
					pages.add(img);
				}
				// Reached only if no JSONException was thrown while parsing.
				result = SUCCESS;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void handleResult(Integer result) {
			// Both lists are replaced whatever the result, so a malformed response leaves them
			// empty rather than holding the old topics.
			topicList.clear();
			topicList.addAll(topics);
			topicPagerList.clear();
			topicPagerList.addAll(pages);
			switch (result) {
			case SUCCESS:
				// Because getItemPosition returns POSITION_NONE, this drops the old page views and
				// builds new ones; the dots are then reset to the new count with the first dot
				// selected.
				topicPagerAdapter.notifyDataSetChanged();
				pagerDotStrip.setSize(topicPagerList.size());
				pagerDotStrip.select(0);
				break;
			case FAIL:
				topicPagerAdapter.notifyDataSetChanged();
				pagerDotStrip.setSize(topicPagerList.size());
				pagerDotStrip.select(0);
				break;
			default:
				break;
			}
		}

	}

	public void onFeatureClick(View v) {
		// The tag must be a String that holds an integer, and the view must be a TextView whose
		// text becomes the list title; any other view fails on the cast or the parse. For example,
		// a tag of "3" opens the list for feature 3 with all types, default popularity and REVERSE
		// set.
		int featureId = Integer.parseInt((String) v.getTag());

		Intent intent = new Intent(this, DealsListActivity.class);
		intent.putExtra(BundleKey.REVERSE, true);
		intent.putExtra(BundleKey.TOP_TITLE, ((TextView) v)
				.getText().toString());
		intent.putExtra(BundleKey.FEATURE_ID, featureId);
		intent.putExtra(BundleKey.TYPE_ID, DealsType.ALL);
		intent.putExtra(BundleKey.POPULARITY_ID, PopularityType.MOST_DEFAULT);
		startActivity(intent);
	}

	public void onTypeClick(View v) {
		// Works the same way as onFeatureClick, but the tag gives the deals type; the feature is 0
		// and REVERSE is not set.
		int typeId = Integer.parseInt((String) v.getTag());

		Intent intent = new Intent(this, DealsListActivity.class);
		intent.putExtra(BundleKey.TOP_TITLE, ((TextView) v)
				.getText().toString());
		intent.putExtra(BundleKey.FEATURE_ID, 0);
		intent.putExtra(BundleKey.TYPE_ID, typeId);
		intent.putExtra(BundleKey.POPULARITY_ID, PopularityType.MOST_DEFAULT);
		startActivity(intent);
	}

	public void onPopularityClick(View v) {
		// Works the same way again; the tag gives the popularity order, with feature 0 and all
		// types.
		int popularityId = Integer.parseInt((String) v.getTag());

		Intent intent = new Intent(this, DealsListActivity.class);
		intent.putExtra(BundleKey.TOP_TITLE, ((TextView) v)
				.getText().toString());
		intent.putExtra(BundleKey.FEATURE_ID, 0);
		intent.putExtra(BundleKey.TYPE_ID, DealsType.ALL);
		intent.putExtra(BundleKey.POPULARITY_ID, popularityId);
		startActivity(intent);
	}
}
