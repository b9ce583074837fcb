/*
 * Lists recommended deals for the current client and city, and lets the user praise or favourite
 * each one. onCreate sends a GuessYouLike request; its parsed page is appended to mDealsList,
 * which the adapter reads to draw rows and which each click handler indexes by the row position
 * stored in the clicked button's tag. Praise and favourite clicks each start their own network
 * task. A successful praise bumps the local count and floats a "+" popup. A successful favourite
 * notifies the handler registered under FavorActivity's simple name.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import cn.renletix.android.model.Deals;
import cn.renletix.android.net.AddFavorParams;
import cn.renletix.android.net.GuessYouLikeParams;
import cn.renletix.android.net.PraiseParams;
import cn.renletix.android.ui.LoadingDialog;
import cn.renletix.android.ui.RoundedImageView;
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

public class GuessYouLikeActivity extends CommonActivity {
	
	private View returnBtn;
	private ListView dealsListView;
	/**
	 * Shared by the adapter, the item click and all handlers, so a position always refers to an
	 * index in this list; it only grows, through handleResult.
	 */
	private List<Deals> mDealsList = new ArrayList<Deals>();
	
	private BaseAdapter adapter;
	
	/**
	 * The praise count is not changed here; PraiseHandler increments it only after the server
	 * answers with success, using the position captured now.
	 */
	private OnClickListener onPraiseClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Deals deals = mDealsList.get(position);
			ClientIdCache cache = new ClientIdCache();
			String clientId = cache.getCacheData(sp);
			AsyncNetTaskRunner.excuteTask(new PraiseParams(clientId, deals.dealsId), new PraiseHandler((TextView)v, position));
		}
	};
	
	/**
	 * The deal is recorded as a favourite locally before the request is sent, and the refresh
	 * redraws the button in its favourited state. A second click on an already favourited deal
	 * does nothing.
	 */
	private OnClickListener onFavorClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Deals deals = mDealsList.get(position);
			MyFavorCache mfCache = new MyFavorCache(GuessYouLikeActivity.this);
			if (!mfCache.isFavor(deals.dealsId)) {
				mfCache.addFavor(deals.dealsId);
				adapter.notifyDataSetChanged();
				ClientIdCache cache = new ClientIdCache();
				String clientId = cache.getCacheData(sp);
				AsyncNetTaskRunner.excuteTask(new AddFavorParams(clientId, deals.dealsId, deals.sellerId), new AddFaovrHandler((TextView)v));
			}
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_guess_you_like);
		
		returnBtn = findViewById(R.id.return_button);
		initReturnClick();
		
		dealsListView = (ListView) findViewById(R.id.guess_you_like_list);
		adapter = new GuessYouLikeListAdapter(this);
		dealsListView.setAdapter(adapter);
		dealsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GuessYouLikeActivity.this, DealsDetailActivity.class);
				intent.putExtra(BundleKey.DEALS_ID,mDealsList.get(position).dealsId);
				intent.putExtra(BundleKey.SELLER_ID, mDealsList.get(position).sellerId);
				startActivity(intent);
			}
		});
		// The request carries the cached client id and the id of the cached location's city, so
		// both caches must already hold data when this screen opens.
		ClientIdCache cidCache = new ClientIdCache();
		LocationCache locCache = new LocationCache();
		AsyncNetTaskRunner.excuteTask(new GuessYouLikeParams(cidCache.getCacheData(sp), locCache.getCacheData(sp).city.cityId), new GuessYouLike());
	}

	private void initReturnClick(){
		returnBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void handleMsg(Message msg) {
	}
	
	/**
	 * Loads one page of deals: it shows a loading dialog in preRequest, parses into its own page
	 * list, and merges that list into mDealsList in handleResult.
	 */
	private class GuessYouLike extends BasicNetHandlerTask<Integer> {
		
		private static final int UPDATE_LIST_VIEW = 1;
		private static final int EMPTY_DATA = 2;
		
		private Dialog loadingDialog;
		private List<Deals> page = new ArrayList<Deals>();
		
		@Override
		public void preRequest() {
			loadingDialog = new LoadingDialog(GuessYouLikeActivity.this);
			loadingDialog.show();
		}

		@Override
		public Integer parseData(HttpResponse response) {
			String responseText = responseToString(response);
			// A blank body or the literal text "null" counts as no data; neither is passed to the
			// JSON parser.
			if (responseText.equals("") || responseText.equals("null")) {
				return EMPTY_DATA;
			} else {
				try {
					JSONObject 	root = new JSONObject(responseText);
					// Deals are read from the array that JSONArrayMock builds from the root object
					// under the key "dealsMessage".
					JSONArray	dataArray = JSONArrayMock.mock(root, "dealsMessage");
					JSONObject	temp;
					Deals		tmpDeals;
					for (int i = 0; i < dataArray.length(); i++) {
						temp = dataArray.optJSONObject(i);
						tmpDeals = new Deals(temp);
						// Deals are appended to this page, which handleResult adds to the list that
						// getView reads; a JSON error keeps whatever was added before it.
						page.add(tmpDeals);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// UPDATE_LIST_VIEW is returned even after a JSONException, so the list is
				// refreshed with whatever deals were parsed.
				return UPDATE_LIST_VIEW;
			}
		}

		@Override
		public void handleResult(Integer result) {
			// The page is appended rather than replacing the list, so rows already shown stay in
			// place.
			mDealsList.addAll(page);
			
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			switch(result) {
			case UPDATE_LIST_VIEW:
			// Both outcomes are handled alike: the empty layout shows only when the merged list
			// has no deals. For example, an EMPTY_DATA result on a list that already holds 3 deals
			// still hides it.
			case EMPTY_DATA:
				if (mDealsList.size() == 0) {
					findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.empty_layout).setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				Log.d(TAG, "some inconceivable happened");
			}
		}
	}
	
	private class GuessYouLikeListAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private MyFavorCache  cache;
		/**
		 * A row's divider colour cycles through these four by position. Position 5 gives 5 % 4 =
		 * 1, the second colour.
		 */
		private final int[] diviverLineColors = {
				Color.rgb(230, 172, 88),
				Color.rgb(139, 216, 255),
				Color.rgb(237, 186, 185),
				Color.rgb(153, 212, 192) };
		
		/**
		 * Keeps one inflated row per position, so getView reuses the view stored for that position
		 * and never the recycled convertView it is passed.
		 */
		private SparseArray<View> viewMap = new SparseArray<View>();

		GuessYouLikeListAdapter (Context context) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// The passed convertView is replaced by the stored view; a row is inflated only the
			// first time its position is drawn.
			convertView = viewMap.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_deals, null);
				viewMap.append(position, convertView);
			}
			
			RoundedImageView imageView = (RoundedImageView) convertView
					.findViewById(R.id.deals_img);
			AsyncImageLoader.load(imageView, mDealsList.get(position).pic);
			
			TextView sellerName = (TextView) convertView
					.findViewById(R.id.deals_seller);
			sellerName.setText(mDealsList.get(position).title);

			TextView dealsName = (TextView) convertView
					.findViewById(R.id.deals_name);
			dealsName.setText(mDealsList.get(position).subTitle);
			
			TextView distance = (TextView) convertView.findViewById(R.id.deals_distance);
			distance.setVisibility(View.GONE);
			
			TextView praiseBtn = (TextView) convertView.findViewById(R.id.praise_button);
			// The tag carries the row index that onPraiseClick and onFavorClick read back with an
			// Integer cast.
			praiseBtn.setTag(position);
			praiseBtn.setText(String.valueOf(mDealsList.get(position).praiseCount));
			praiseBtn.setOnClickListener(onPraiseClick);
			
			TextView favorBtn = (TextView) convertView.findViewById(R.id.favor_button);
			favorBtn.setTag(position);
			// Favourited deals get an unclickable button with a fixed label in place of the count.
			// Others get the click listener and show favourCount.
			if (!cache.isFavor(mDealsList.get(position).dealsId)) {
				favorBtn.setOnClickListener(onFavorClick);
				favorBtn.setClickable(true);
				favorBtn.setTextColor(Color.WHITE);
				favorBtn.setText(String.valueOf(mDealsList.get(position).favourCount));
				favorBtn.setCompoundDrawablesWithIntrinsicBounds(0,  R.drawable.favor_btn_d, 0, 0);
				favorBtn.setBackgroundResource(R.drawable.favor_btn_bg_1);
			} else {
				favorBtn.setClickable(false);
				favorBtn.setTextColor(Color.rgb(139,193,110));
				favorBtn.setText("已收藏");
				favorBtn.setCompoundDrawablesWithIntrinsicBounds(0,  R.drawable.favor_btn_f, 0, 0);
				favorBtn.setBackgroundResource(R.drawable.favor_btn_bg_2);
			}
			
			View line = convertView.findViewById(R.id.line);
			line.setBackgroundColor(diviverLineColors[position % diviverLineColors.length]);

			return convertView;
		}
	}
	
	/**
	 * Sends a praise for one deal and, on success, updates the count at the stored position and
	 * shows the "+" popup over the pressed button.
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
			String responseText = responseToString(response);
			// Only a JSON body whose "result" field equals "success" counts as SUCCESS; a blank
			// body, a parse error or any other value gives FAIL.
			if (responseText == null || responseText.equals("")) {
				return FAIL;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(responseText);
					if (jsonObject.optString("result").equals("success")) {
						return SUCCESS;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return FAIL;
			}
		}

		@Override
		public void handleResult(Integer result) {
			if (result == SUCCESS) {
				// The count is changed in the shared list, and the refresh redraws the button text
				// from it.
				mDealsList.get(position).praiseCount ++;
				adapter.notifyDataSetChanged();
				PraisePlusView ppv = new PraisePlusView(view.getContext());
				ppv.showAtLocation(view);
			}
		}
	}
	
	/**
	 * A popup holding a "+" image that plays a slide-out animation from just above a given view
	 * and closes itself when the animation ends.
	 */
	private class PraisePlusView extends PopupWindow implements AnimationListener {

		private ImageView view;
		private Animation anim;
		
		private DisplayMetrics metrics = new DisplayMetrics(); 
		
		public PraisePlusView(Context context) {
			super(context);
			setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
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
			// Raises the popup by 25 density-independent pixels. At density 2.0 that is 50 px
			// above the view's top edge on screen.
			int yOffset = Math.round(25 * metrics.density);
			super.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - yOffset);
			view.startAnimation(anim);
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Dismissal is posted so that it runs after the animation callback has returned, not
			// inside it.
			view.post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {}
	}

	/**
	 * Sends an add-favourite request; the favourite was already stored locally before this task
	 * was started.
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
			// The button stays unclickable while the request runs; the next adapter refresh sets
			// its state from the favourite cache.
			view.setClickable(false);
		}

		@Override
		public Integer parseData(HttpResponse response) {
			String responseText = responseToString(response);
			if (responseText == null || responseText.equals("")) {
				return FAIL;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(responseText);
					if (jsonObject.optString("result").equals("success")) {
						return SUCCESS;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return FAIL;
			}
		}

		@Override
		public void handleResult(Integer result) {
			if (result == SUCCESS) {
				// The holder returns null when no handler is registered under that name, so the
				// message is sent only when one is.
				Handler h  = getHolder().getHandler(FavorActivity.class.getSimpleName());
				if (h != null) {
					Message.obtain(h, FavorActivity.UPDATE_FAVOR_LIST).sendToTarget();
				}
			}
		}
	}
}
