/*
 * Shows a list of deals for one theme, loads it from the network with the client id and the cached
 * city and coordinates, and lets the user praise, favorite or open each deal. onCreate wires the
 * views and starts GetTopicsList, whose result fills the shared items list that PromotionsAdapter
 * renders. Row buttons carry their position as a tag, so the click listeners, PraiseHandler and
 * AddFaovrHandler all index back into items and expect the same entry to still sit at that
 * position. A successful praise raises the local count and floats a short plus animation over the
 * button.
 */
package cn.renletix.android.acti;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.cache.LocationCache;
import cn.renletix.android.cache.MyFavorCache;
import cn.renletix.android.model.BundleKey;
import cn.renletix.android.model.City;
import cn.renletix.android.model.Deals;
import cn.renletix.android.model.MyLocation;
import cn.renletix.android.net.AddFavorParams;
import cn.renletix.android.net.GetEveryoneUsingListParams;
import cn.renletix.android.net.PraiseParams;
import cn.renletix.android.ui.LoadingDialog;
import cn.renletix.android.ui.TriangleLabel;
import cn.renletix.android.util.AsyncImageLoader;
import cn.renletix.android.util.JSONArrayMock;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsActivity extends CommonActivity {
	
	private View returnBtn;
	private TextView topTitle;
	private ListView promotionsListView;
	private BaseAdapter adapter;
	/**
	 * Shared by the adapter, the click listeners and the network handlers; its contents are
	 * replaced only in GetTopicsList.handleResult.
	 */
	private List<Deals> items = new ArrayList<Deals>();
	
	private OnClickListener onPraiseClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row position set in getView, so the praise goes to the deal currently
			// at that index in items.
			int position = (Integer) v.getTag();
			Deals deals = items.get(position);
			ClientIdCache cache = new ClientIdCache();
			String clientId = cache.getCacheData(sp);
			// The button and position are handed to PraiseHandler so that on success it can raise
			// that entry's count and anchor the plus animation on this button.
			AsyncNetTaskRunner.excuteTask(new PraiseParams(clientId, deals.dealsId), new PraiseHandler((TextView) v, position));
		}
	};
	
	private OnClickListener onFavorClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Deals deals = items.get(position);
			MyFavorCache mfCache = new MyFavorCache(PromotionsActivity.this);
			// Already favorited deals do nothing here; getView also turns clicks off for them, so
			// this guard covers a tap that lands before the row is rebound.
			if (!mfCache.isFavor(deals.dealsId)) {
				// The favorite is recorded locally and the list redrawn before the request is
				// sent, so the row switches to its favorited look at once, whatever the server
				// answers.
				mfCache.addFavor(deals.dealsId);
				adapter.notifyDataSetChanged();
				ClientIdCache cache = new ClientIdCache();
				String clientId = cache.getCacheData(sp);
				AsyncNetTaskRunner.excuteTask(
						new AddFavorParams(clientId, deals.dealsId, deals.sellerId),
						new AddFaovrHandler((TextView) v)
				);
			}
		}
	};
	
	@Override
	public void handleMsg(Message msg) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_promotions);
		
		returnBtn = findViewById(R.id.return_button);
		topTitle = (TextView) findViewById(R.id.top_title);
		promotionsListView = (ListView) findViewById(R.id.promotions_list);
		adapter = new PromotionsAdapter(this);
		promotionsListView.setAdapter(adapter);
		promotionsListView.setOnItemClickListener(new OnDealsClick());
		// Must run after findViewById above, since it attaches the listener to returnBtn.
		init();
		
		Intent intent = getIntent();
		// Falls back to 0 when the launching intent carries no theme id.
		int themeId = intent.getIntExtra(BundleKey.THEME_ID, 0);
		String title = intent.getStringExtra(BundleKey.TOP_TITLE);
		topTitle.setText(title);
		ClientIdCache clientIdCache = new ClientIdCache();
		String clientId = clientIdCache.getCacheData(sp);
		
		LocationCache locCache = new LocationCache();
		// Expects a cached location with a city; the city's id and coordinates go into the
		// request.
		MyLocation loc = locCache.getCacheData(sp);
		City c = loc.getCity();
		
		AsyncNetTaskRunner.excuteTask(new GetEveryoneUsingListParams(clientId, c.cityId, themeId, c.lon, c.lat),
				new GetTopicsList());
	}
	
	private void init() {
		initReturnClick();
	}
	
	private void initReturnClick() {
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Renders each deal as a row with image, praise count, favorite state and a colored title
	 * label; rows are built once per position and kept in viewMap rather than recycled through
	 * convertView.
	 */
	private class PromotionsAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private MyFavorCache cache;
		/**
		 * Colors cycle by position: row 5 gets 5 % 4 = 1, the second entry, and a row's label and
		 * divider line share that color.
		 */
		private final int[] diviverLineColors = new int[] {
				Color.rgb(0xe6, 0xac, 0x58), // 黄咖色
				Color.rgb(0x8b, 0xd8, 0xff), // 天蓝色
				Color.rgb(0xed, 0xba, 0xb9), // 玫瑰粉
				Color.rgb(0x99, 0xd4, 0xc0) // 松石绿
		};
		// one view kept per position
		private SparseArray<View> viewMap = new SparseArray<View>();
		
		PromotionsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			cache = new MyFavorCache(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The passed convertView is replaced by the row cached for this position, so every
			// position keeps its own view and the map grows with the number of positions shown.
			convertView = viewMap.get(position);
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_promotions, null);
				viewMap.put(position, convertView);
			}
			
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			AsyncImageLoader.load(img, items.get(position).pic);
			
			TextView praiseBtn = (TextView) convertView.findViewById(R.id.praise_button);
			// Tags are rewritten on every bind so the shared listeners read the row's current
			// position.
			praiseBtn.setTag(position);
			praiseBtn.setText(String.valueOf(items.get(position).praiseCount));
			praiseBtn.setOnClickListener(onPraiseClick);
			TextView favorBtn = (TextView) convertView.findViewById(R.id.favor_button);
			favorBtn.setTag(position);
			// Each branch sets every favorite-button property, because a cached row may have been
			// drawn in the other state before.
			if (!cache.isFavor(items.get(position).dealsId)) {
				favorBtn.setOnClickListener(onFavorClick);
				favorBtn.setClickable(true);
				favorBtn.setTextColor(Color.WHITE);
				favorBtn.setText(String.valueOf(items.get(position).favourCount));
				favorBtn.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.favor_btn_d, 0, 0, 0
				);
				favorBtn.setBackgroundResource(R.drawable.favor_btn_bg_1);
			}
			else {
				// Clicks are turned off rather than the listener removed, since a cached row may
				// still carry onFavorClick from an earlier bind.
				favorBtn.setClickable(false);
				favorBtn.setTextColor(Color.rgb(0x8b, 0xc1, 0x6e));
				favorBtn.setText("已收藏");
				favorBtn.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.favor_btn_f, 0, 0, 0
				);
				favorBtn.setBackgroundResource(R.drawable.favor_btn_bg_2);
			}
			
			TriangleLabel tLabel = (TriangleLabel) convertView.findViewById(R.id.tLabel);
			tLabel.setText1("【" + items.get(position).title + "】");
			tLabel.setText2(items.get(position).subTitle);
			tLabel.setColor(diviverLineColors[position % diviverLineColors.length]);
			// postInvalidate queues a redraw of the label after its texts and color change,
			// instead of drawing at once.
			tLabel.postInvalidate();
			
			View line = convertView.findViewById(R.id.line);
			line.setBackgroundColor(diviverLineColors[position % diviverLineColors.length]);
			
			return convertView;
		}
		
	}

	/**
	 * Shows a LoadingDialog before the request, parses the dealsMessage array into page, then
	 * swaps it into items and toggles the empty view.
	 */
	private class GetTopicsList extends BasicNetHandlerTask<Integer> {
		
		private static final int SUCCESS = 0, FAIL = 1;
		private Dialog loadingDialog;
		private List<Deals> page = new ArrayList<Deals>();

		@Override
		public void preRequest() {
			loadingDialog = new LoadingDialog(PromotionsActivity.this);
			loadingDialog.show();
		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			// parseData fills its own page; handleResult puts it in items on the main thread, where
			// the adapter reads them.
			String responseText = responseToString(response);
			try {
				JSONObject json = new JSONObject(responseText);
				JSONArray array = JSONArrayMock.mock(json, "dealsMessage");
				for (int i = 0; i < array.length(); i++) {
					Deals d = new Deals(array.optJSONObject(i));
					page.add(d);
				}
				// SUCCESS is set only after every entry is parsed; a JSONException leaves FAIL,
				// and handleResult then only dismisses the dialog.
				result = SUCCESS;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void handleResult(Integer result) {
			// The dialog is dismissed for either result, so a failed load does not leave it on
			// screen.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			switch (result) {
			case SUCCESS:
				// items is only replaced when the new page has entries. An empty response keeps
				// the previous list, so the empty layout appears only if items was already empty.
				if (page.size() > 0) {
					items.clear();
					items.addAll(page);
				}
				// On SUCCESS, empty_layout is toggled by items.size(), which may still hold older
				// data.
				if (items.size() == 0) {
					findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
				}
				else {
					findViewById(R.id.empty_layout).setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Opens DealsDetailActivity for the tapped row, passing the deal id and seller id of the entry
	 * at that position.
	 */
	private class OnDealsClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(PromotionsActivity.this, DealsDetailActivity.class);
			intent.putExtra(BundleKey.DEALS_ID, items.get(position).dealsId);
			intent.putExtra(BundleKey.SELLER_ID, items.get(position).sellerId);
			startActivity(intent);
			
		}
		
	}
	
	/**
	 * Sends a praise; the reply counts as success only when its JSON has result equal to
	 * "success". No dialog is shown meanwhile.
	 */
	private class PraiseHandler extends BasicNetHandlerTask<Integer> {
		
		private final int SUCCESS = 0, FAIL = 1;
		private TextView view;
		private int position = 0;

		private PraiseHandler(TextView v, int position) {
			view = v;
			this.position = position;
		}

		@Override
		public void preRequest() {
			
		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);
			// A null or empty body is treated as FAIL without trying to parse it.
			if (responseText != null && !responseText.equals("")) {
				try {
					JSONObject json = new JSONObject(responseText);
					if (json.optString("result").equals("success")) {
						result = SUCCESS;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		public void handleResult(Integer result) {
			if (result.intValue() == SUCCESS) {
				// The count is raised locally rather than by reloading the list;
				// notifyDataSetChanged makes the button show the new number.
				items.get(position).praiseCount++;
				adapter.notifyDataSetChanged();
				// The popup is built from the button's context and placed relative to the button's
				// position on screen.
				PraisePlusView ppv = new PraisePlusView(view.getContext());
				ppv.showAtLocation(view);
			}
		}
	}
	
	/**
	 * Confirms a favorite with the server; on success it only notifies the favorites screen, since
	 * onFavorClick already updated the local cache.
	 */
	private class AddFaovrHandler extends BasicNetHandlerTask<Integer> {
		
		private final int SUCCESS = 0, FAIL = 1;
		private TextView view;

		private AddFaovrHandler(TextView v) {
			view = v;
		}

		@Override
		public void preRequest() {
			// Stops repeated taps on this button while the request runs.
			view.setClickable(false);
		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);
			if (responseText != null && !responseText.equals("")) {
				try {
					JSONObject json = new JSONObject(responseText);
					if (json.optString("result").equals("success")) {
						result = SUCCESS;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		public void handleResult(Integer result) {
			if (result.intValue() == SUCCESS) {
				// When no handler is returned for FavorActivity's simple name, the update message
				// is simply not sent.
				Handler h = getHolder().getHandler(FavorActivity.class.getSimpleName());
				if (h != null) {
					// ask the favorites screen to reload its data
					Message.obtain(h, FavorActivity.UPDATE_FAVOR_LIST).sendToTarget();
				}
			}
		}
	}
	
	/**
	 * A non-focusable popup holding a plus image that plays an out animation once and dismisses
	 * itself when it ends.
	 */
	private class PraisePlusView extends PopupWindow implements
			AnimationListener {
		
		private ImageView view;
		private Animation anim;
		/**
		 * Filled from the default display so showAtLocation can turn its offset from dp into
		 * pixels.
		 */
		private DisplayMetrics metrics = new DisplayMetrics();
		
		public PraisePlusView(Context context) {
			super(context);
			setWidth(LayoutParams.WRAP_CONTENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			view = new ImageView(context);
			view.setImageResource(R.drawable.plus);
			setContentView(view);
			setFocusable(false);
			setBackgroundDrawable(new ColorDrawable());
			anim = AnimationUtils.makeOutAnimation(context, false);
			anim.setAnimationListener(this);
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			display.getMetrics(metrics);
		}

		public void showAtLocation(View parent) {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			// 25 dp in pixels: at density 2.0 this is 50, so the popup's top-left corner sits 50
			// px above the button's top-left corner on screen.
			int yOffset = Math.round(25 * metrics.density);
			super.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
					location[1] - yOffset);
			// The animation starts only after the popup is shown, so its end callback fires for a
			// window that is on screen.
			view.startAnimation(anim);
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// dismiss is posted to the view's queue instead of being called inside the animation
			// callback, so the window is removed after the callback returns.
			view.post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
	}
}
