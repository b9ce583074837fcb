/*
 * Shows a paged list of deals filtered by the feature, type and popularity ids passed in the
 * launching intent, and lets the user open, praise or favor each deal. onCreate reads the intent,
 * builds the views and requests the first page; clicking the list footer requests the next page.
 * Each request runs as a GetDealsByMultiType task that appends its page to mDealsList, the single
 * list that the adapter, the item click handler and the praise and favor listeners all index by
 * position. The loadingData flag keeps a second page request from starting while one is in flight.
 * Praise and favor clicks send their own requests, whose handlers update counts or notify the
 * favorites screen.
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
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import cn.renletix.android.model.Deals;
import cn.renletix.android.model.DealsType;
import cn.renletix.android.model.MyLocation;
import cn.renletix.android.model.PopularityType;
import cn.renletix.android.net.AddFavorParams;
import cn.renletix.android.net.GetDealsByMultiTypeParams;
import cn.renletix.android.net.PraiseParams;
import cn.renletix.android.ui.LoadingDialog;
import cn.renletix.android.ui.RoundedImageView;
import cn.renletix.android.util.AsyncImageLoader;
import cn.renletix.android.util.JSONArrayMock;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;
import com.drarotro.android.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsListActivity extends CommonActivity {

	/**
	 * Number of deals requested per page. A reply with fewer rows than this is taken to mean the
	 * server has nothing more.
	 */
	private static final int PAGE_SIZE = 10;

	private View returnBtn;
	private TextView topTitle;
	private ListView dealsListView;
	/**
	 * Holds every deal loaded so far, in display order. Pages are only ever appended, so a list
	 * position stays valid for the life of the activity.
	 */
	private List<Deals> mDealsList = new ArrayList<Deals>();
	private BaseAdapter adapter;
	private TextView listFootView;
	/**
	 * Set true in the task's preRequest and false in handleResult. While it is true, loadData
	 * returns without sending anything.
	 */
	private boolean loadingData = false;
	private int featureId = 0;
	private int typeId = 0;
	private int popularityId = 0;
	/**
	 * When true, the adapter swaps which deal fields go into the seller and name text views.
	 */
	private boolean isReverse = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_deals_list);
		// initElems runs before init, so the footer is added to the ListView before setAdapter is
		// called, an order that older platform versions require.
		initElems();
		Intent intent = getIntent();
		isReverse = intent.getBooleanExtra(BundleKey.REVERSE, false);
		String title = intent.getStringExtra(BundleKey.TOP_TITLE);
		featureId = intent.getIntExtra(BundleKey.FEATURE_ID, 0);
		typeId = intent.getIntExtra(BundleKey.TYPE_ID, DealsType.ALL);
		popularityId = intent.getIntExtra(BundleKey.POPULARITY_ID, PopularityType.MOST_DEFAULT);
		topTitle.setText(title);
		init();
		// The first page covers rows 0 to PAGE_SIZE.
		loadData(featureId, typeId, popularityId, 0, PAGE_SIZE);
	}

	/**
	 * Builds the request from the cached location's city id, the cached client id and the given
	 * filters and row range, then starts it asynchronously. Nothing is returned; the results reach
	 * the list through GetDealsByMultiType.handleResult.
	 */
	private void loadData(int featureId, int typeId, int popularityId,
			int begin, int end) {
		if (!loadingData) {
			LocationCache locCache = new LocationCache();
			// Both cached values are read from the activity's sp preferences.
			final MyLocation loc = locCache.getCacheData(sp);
			ClientIdCache cache = new ClientIdCache();
			String clientId = cache.getCacheData(sp);

			RequestParams params = new GetDealsByMultiTypeParams(clientId, loc
					.getCity().cityId, featureId, typeId, popularityId, begin,
					end);
			BasicNetHandlerTask<Integer> handler = new GetDealsByMultiType();
			AsyncNetTaskRunner.excuteTask(params, handler);
		}
	}

	@Override
	public void handleMsg(Message msg) {
	}

	private void initElems() {
		returnBtn = findViewById(R.id.return_button);
		topTitle = (TextView) findViewById(R.id.top_title);
		dealsListView = (ListView) findViewById(R.id.deals_list);
		// The footer doubles as the "load more" button and as a loading indicator whose text the
		// task changes.
		listFootView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_foot_view, null);
		dealsListView.addFooterView(listFootView);
		listFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next page starts at the count already loaded. For example, with 10 deals
				// shown the request covers 10 to 20.
				int begin = mDealsList.size();
				int end = begin + PAGE_SIZE;
				loadData(featureId, typeId, popularityId, begin, end);
			}
		});
	}

	private void init() {
		initReturnClick();
		adapter = new DealsListAdapter(this);
		dealsListView.setAdapter(adapter);
		dealsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DealsListActivity.this,
						DealsDetailActivity.class);
				// The position indexes mDealsList directly, which matches the adapter because the
				// adapter serves that same list.
				intent.putExtra(BundleKey.DEALS_ID,
						mDealsList.get(position).dealsId);
				intent.putExtra(BundleKey.SELLER_ID,
						mDealsList.get(position).sellerId);
				startActivity(intent);
			}
		});
	}

	private void initReturnClick() {
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Fetches one page of deals. preRequest marks loading and shows a dialog, parseData fills this
	 * instance's page list, and handleResult appends the page and decides whether the footer stays
	 * visible. Each loadData call creates a new instance, so page starts empty every time.
	 */
	private class GetDealsByMultiType extends BasicNetHandlerTask<Integer> {

		private static final int UPDATE_LIST_VIEW = 1;
		private static final int UPDATE_LIST_VIEW_AND_NO_MORE_DATA = 2;
		private static final int EMPTY_DATA = 3;
		private Dialog loadingDialog;
		private List<Deals> page = new ArrayList<Deals>();

		@Override
		public void preRequest() {
			loadingData = true;
			listFootView.setText("数据加载中...");
			loadingDialog = new LoadingDialog(DealsListActivity.this);
			loadingDialog.show();
		}

		@Override
		public Integer parseData(HttpResponse response) {
			// If a JSONException is thrown, ret stays UPDATE_LIST_VIEW and page keeps any deals
			// parsed before the error.
			Integer ret = UPDATE_LIST_VIEW;
			String respText = responseToString(response);
			// An empty body or the literal text "null" both count as no data.
			if (!respText.equals("") && !respText.equals("null")) {
				try {
					JSONObject json = new JSONObject(respText);
					// The deals array is taken from the "dealsMessage" key through JSONArrayMock.
					JSONArray array = JSONArrayMock.mock(json, "dealsMessage");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						Deals deals = new Deals(obj);
						page.add(deals);
					}
					// A short page ends paging. For example, 7 rows with PAGE_SIZE 10 gives
					// UPDATE_LIST_VIEW_AND_NO_MORE_DATA, and the footer is then hidden.
					if (array.length() < PAGE_SIZE) {
						ret = UPDATE_LIST_VIEW_AND_NO_MORE_DATA;
					} else {
						ret = UPDATE_LIST_VIEW;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ret = EMPTY_DATA;
			}
			return ret;
		}

		@Override
		public void handleResult(Integer result) {
			// The page is appended before any branch, so deals parsed before an error still
			// appear.
			mDealsList.addAll(page);
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingData = false;
			listFootView.setText("更多...");
			// The footer is shown again by default; only the two end-of-data cases below hide it.
			listFootView.setVisibility(View.VISIBLE);
			switch (result) {
			case UPDATE_LIST_VIEW_AND_NO_MORE_DATA:
			case EMPTY_DATA:
				listFootView.setVisibility(View.GONE);
				// falls through to refresh the list
			case UPDATE_LIST_VIEW:
				// The empty layout is shown only when nothing at all has been loaded, not just
				// when the latest page was empty.
				if (mDealsList.size() == 0) {
					findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.empty_layout).setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				Log.d(TAG, "some inconceivable happened");
				break;
			}
		}

	}

	/**
	 * Adapter over mDealsList. It keeps one inflated row per position in viewMap instead of using
	 * the recycled view, so each position rebinds its own view on every getView call.
	 */
	private class DealsListAdapter extends BaseAdapter {

		/**
		 * Divider colors cycle by position. For example, position 5 gives 5 % 4 = 1, the second
		 * color.
		 */
		private final int[] diviverLineColors = { Color.rgb(230, 172, 88),
				Color.rgb(139, 216, 255), Color.rgb(237, 186, 185),
				Color.rgb(153, 212, 192) };
		private SparseArray<View> viewMap = new SparseArray<View>();
		private LayoutInflater inflater;
		private MyFavorCache cache;

		DealsListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			cache = new MyFavorCache(context);
		}

		@Override
		public int getCount() {
			return mDealsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDealsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			View itemView = viewMap.get(pos);
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.list_item_deals, null);
				viewMap.append(pos, itemView);
			}
			RoundedImageView imageView = (RoundedImageView) itemView
					.findViewById(R.id.deals_img);
			AsyncImageLoader.load(imageView, mDealsList.get(pos).pic);

			TextView sellerName = (TextView) itemView
					.findViewById(R.id.deals_seller);
			TextView dealsName = (TextView) itemView
					.findViewById(R.id.deals_name);
			if (isReverse) {
				sellerName.setText(mDealsList.get(pos).subTitle);
				dealsName.setText(mDealsList.get(pos).title);
			} else {
				sellerName.setText(mDealsList.get(pos).title);
				dealsName.setText(mDealsList.get(pos).subTitle);
			}

			TextView disText = (TextView) itemView
					.findViewById(R.id.deals_distance);
			disText.setVisibility(View.GONE);

			TextView praiseBtn = (TextView) itemView
					.findViewById(R.id.praise_button);
			// The tag carries the row position, because the shared onPraiseClick and onFavorClick
			// listeners have no other way to find their deal.
			praiseBtn.setTag(pos);
			praiseBtn.setText(String.valueOf(mDealsList.get(pos).praiseCount));
			praiseBtn.setOnClickListener(onPraiseClick);

			TextView favorBtn = (TextView) itemView
					.findViewById(R.id.favor_button);
			favorBtn.setTag(pos);

			// The favored state comes from the local MyFavorCache, not the server. A favored deal
			// gets a fixed label, a different color and drawable, and a button that cannot be
			// clicked.
			if (!cache.isFavor(mDealsList.get(pos).dealsId)) {
				favorBtn.setOnClickListener(onFavorClick);
				favorBtn.setClickable(true);
				favorBtn.setTextColor(Color.WHITE);
				favorBtn.setText(String.valueOf(mDealsList.get(pos).favourCount));
				favorBtn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.favor_btn_d, 0, 0);
				favorBtn.setBackgroundResource(R.drawable.favor_btn_bg_1);
			} else {
				favorBtn.setClickable(false);
				favorBtn.setTextColor(Color.rgb(139, 193, 110));
				favorBtn.setText("已收藏");
				favorBtn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.favor_btn_f, 0, 0);
				favorBtn.setBackgroundResource(R.drawable.favor_btn_bg_2);
			}

			View line = itemView.findViewById(R.id.line);
			line.setBackgroundColor(diviverLineColors[pos
					% diviverLineColors.length]);
			return itemView;
		}

	};

	private View.OnClickListener onPraiseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			Deals deals = mDealsList.get(pos);
			ClientIdCache cache = new ClientIdCache();
			String clientId = cache.getCacheData(sp);

			AsyncNetTaskRunner.excuteTask(new PraiseParams(clientId,
					deals.dealsId), new PraiseHandler((TextView) v, pos));
		}
	};

	/**
	 * Marks the deal as favored in the local cache and refreshes the list before sending the
	 * request, so the button switches to its favored look at once. The isFavor check ignores
	 * repeated clicks on a deal that is already marked.
	 */
	private View.OnClickListener onFavorClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			Deals deals = mDealsList.get(pos);
			MyFavorCache mfCache = new MyFavorCache(DealsListActivity.this);
			if (!mfCache.isFavor(deals.dealsId)) {
				mfCache.addFavor(deals.dealsId);
				adapter.notifyDataSetChanged();

				ClientIdCache cache = new ClientIdCache();
				String clientId = cache.getCacheData(sp);

				AsyncNetTaskRunner.excuteTask(new AddFavorParams(clientId,
						deals.dealsId, deals.sellerId), new AddFaovrHandler(
						(TextView) v));
			}
		}
	};

	/**
	 * Disables the clicked button while the request runs. It does not touch the local cache, so
	 * the mark set in onFavorClick stays whatever the server replies.
	 */
	private class AddFaovrHandler extends BasicNetHandlerTask<Integer> {

		private final int SUCCESS = 0;
		private final int FAIL = 1;
		private TextView view;

		private AddFaovrHandler(TextView view) {
			this.view = view;
		}

		@Override
		public void preRequest() {
			view.setClickable(false);
		}

		@Override
		public Integer parseData(HttpResponse response) {
			String respText = responseToString(response);
			int ret = FAIL;
			if (respText != null && !respText.equals("")) {
				try {
					JSONObject json = new JSONObject(respText);
					String result = json.optString("result");
					// Only a "result" field equal to "success" counts as success. An empty body,
					// invalid JSON or any other value gives FAIL.
					if (result.equals("success")) {
						ret = SUCCESS;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return ret;
		}

		@Override
		public void handleResult(Integer result) {
			switch (result) {
			case SUCCESS:
				// The favorites screen gets a refresh message only if a handler is registered
				// under its class name in the holder.
				Handler handler = getHolder().getHandler(
						FavorActivity.class.getSimpleName());
				if (handler != null) {
					Message.obtain(handler, FavorActivity.UPDATE_FAVOR_LIST).sendToTarget();
				}
				return;
			default:
				return;
			}
		}
	}

	/**
	 * Sends one praise for the deal at the stored position. The count is raised locally, and the
	 * "+" popup is shown above the button, only when the server reports success.
	 */
	private class PraiseHandler extends BasicNetHandlerTask<Integer> {

		private final int SUCCESS = 0;
		private final int FAIL = 1;
		private TextView view;
		private int position = 0;

		private PraiseHandler(TextView view, int position) {
			this.view = view;
			this.position = position;
		}

		@Override
		public void preRequest() {
		}

		@Override
		public Integer parseData(HttpResponse response) {
			String respText = responseToString(response);
			int ret = FAIL;
			if (respText != null && !respText.equals("")) {
				try {
					JSONObject json = new JSONObject(respText);
					String result = json.optString("result");
					if (result.equals("success")) {
						ret = SUCCESS;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return ret;
		}

		@Override
		public void handleResult(Integer result) {
			switch (result) {
			case SUCCESS:
				// The count is changed in the list model and the list is then refreshed, so the
				// new number is drawn by getView.
				mDealsList.get(position).praiseCount++;
				adapter.notifyDataSetChanged();
				PraisePlusView ppv = new PraisePlusView(view.getContext());
				ppv.showAtLocation(view);
				return;
			default:
				return;
			}
		}
	}

	/**
	 * Small popup that shows a plus image, plays the platform's slide-out animation once, and
	 * dismisses itself when the animation ends.
	 */
	private class PraisePlusView extends PopupWindow implements
			Animation.AnimationListener {

		private ImageView view;
		private Animation anim;
		private DisplayMetrics metrics = new DisplayMetrics();

		public PraisePlusView(Context context) {
			super(context);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			view = new ImageView(context);
			view.setImageResource(R.drawable.plus);
			setContentView(view);
			setFocusable(false);
			// An empty ColorDrawable gives the popup a transparent background.
			setBackgroundDrawable(new ColorDrawable());
			anim = AnimationUtils.makeOutAnimation(context, false);
			anim.setAnimationListener(this);
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			// The display metrics are read once here so showAtLocation can convert dp to pixels.
			display.getMetrics(metrics);
		}

		public void showAtLocation(View parent) {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			// The popup sits 25 dp above the anchor's top-left corner. For example, at density 2.0
			// it is 50 pixels higher.
			int yOffset = Math.round(25 * metrics.density);
			super.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
					location[1] - yOffset);

			view.startAnimation(anim);
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Dismissing is posted, so it runs after the animation callback has returned.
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
