/*
 * Runs a deal search screen: the user types or dictates a keyword, and the search button sends it
 * with the cached client id and city location. The Search task replaces the shared mDealsList, and
 * DealsListAdapter reads that list for every row. The praise and favourite buttons on each row
 * read their position back from the view tag, look the deal up in that same list and start their
 * own network tasks. A favourite is written to the local favourites cache before its request goes
 * out, so the row redraws as favoured straight away. Recognised speech comes back through
 * onActivityResult and is offered in a pick list that fills the text field.
 */
package cn.renletix.android.acti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.cache.LocationCache;
import cn.renletix.android.cache.MyFavorCache;
import cn.renletix.android.model.BundleKey;
import cn.renletix.android.model.Deals;
import cn.renletix.android.net.AddFavorParams;
import cn.renletix.android.net.PraiseParams;
import cn.renletix.android.net.SearchParams;
import cn.renletix.android.ui.LoadingDialog;
import cn.renletix.android.ui.RoundedImageView;
import cn.renletix.android.util.AsyncImageLoader;
import cn.renletix.android.util.JSONArrayMock;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;
import com.drarotro.android.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends CommonActivity {
	/**
	 * onActivityResult compares the result's request code to this value to pick out the
	 * speech-recognition result.
	 */
	private final static int VOICE_RECOGNITION_REQUEST_CODE = 1;
	/**
	 * Shared by Search, the adapter and the click listeners; row positions index into it. Only
	 * Search.handleResult replaces its contents.
	 */
	private List<Deals> mDealsList = new ArrayList<Deals>();
	private View returnBtn;
	private View soundBtn;
	private View searchBtn;
	private EditText searchText;
	private ListView dealsListView;
	private BaseAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_search);
		this.returnBtn = findViewById(R.id.return_button);
		this.initReturnClick();
		this.soundBtn = findViewById(R.id.sound_btn);
		this.searchBtn = findViewById(R.id.search_btn);
		this.searchText = (EditText)findViewById(R.id.search_text);
		// Asks for a free-form speech result. When no installed activity handles the intent, the
		// catch shows a toast and nothing is started.
		this.soundBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "语音输入");
					SearchActivity.this.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(SearchActivity.this,
							"未检测到语音类应用，请安装后再使用",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		this.searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed, so a keyword made only of spaces counts as empty and shows a prompt
				// toast instead of sending a request.
				String key=searchText.getText().toString().trim();
				if(key.equals("")){
					Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
				}
				else{
					InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					ClientIdCache cidCache=new ClientIdCache();
					LocationCache locCache=new LocationCache();
					// The city id, longitude and latitude all come from the cached location. Each
					// tap creates a new Search task, so each request starts with an empty page.
					AsyncNetTaskRunner.excuteTask(
							new SearchParams(cidCache.getCacheData(sp),SearchParams.LIST_SEARCH,key,locCache.getCacheData(sp).getCity().cityId,locCache.getCacheData(sp).getCity().lon,locCache.getCacheData(sp).getCity().lat),
							new Search());
				}
			}
		});
		this.dealsListView = (ListView)this.findViewById(R.id.search_list);
		this.adapter = new DealsListAdapter(this);
		dealsListView.setAdapter(this.adapter);
		this.dealsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(SearchActivity.this,DealsDetailActivity.class);
				// The position indexes mDealsList directly, the same list the adapter reports its
				// count and items from.
				intent.putExtra(BundleKey.DEALS_ID, mDealsList.get(position).dealsId);
				intent.putExtra(BundleKey.SELLER_ID, mDealsList.get(position).sellerId);
				SearchActivity.this.startActivity(intent);
			}
		});
	}
	
	private void initReturnClick() {
		this.returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		// Only a successful result for this request code is handled; every result still goes on to
		// super.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The dialog only fills the text field with the chosen phrase, so the user still has
			// to tap search to run it.
			final String[] items = new String[matches.size()];
			for (int i=0;i<items.length;i++) {
				items[i] = matches.get(i);
			}
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					searchText.setText(items[which]);
				}
			});
			builder.show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handleMsg(Message msg) {}
	
	/**
	 * Builds the distance label. For example, 850 gives "850米", and 12345 gives 12.345 passed
	 * through FormatUtil.formatDouble, followed by "千米". Any value of 50000 or more gives one
	 * fixed label, and a negative value falls into the first branch.
	 */
	private String distanceFormat(int distance) {
		String s = "";
		if (distance < 1000) {
			s = distance+"米";
		} else if (distance >= 1000 && distance < 50000) {
			double doubleDis = distance / 1000.0;
			doubleDis = FormatUtil.formatDouble(doubleDis);
			s = doubleDis + "千米";
		} else {
			s = ">50千米";
		}
		return s;
	}
	
	/**
	 * Shows a loading dialog in preRequest, collects the parsed deals into page in parseData, and
	 * in handleResult swaps page into mDealsList and refreshes the list.
	 */
	private class Search extends BasicNetHandlerTask<Integer> {
		private static final int UPDATE_LIST_VIEW = 1;
		private static final int EMPTY_DATA = 2;
		private Dialog loadingDialog;
		private List<Deals> page = new ArrayList<Deals>();
		@Override
		public void preRequest() {
			this.loadingDialog = new LoadingDialog(SearchActivity.this);
			this.loadingDialog.show();
		}

		@Override
		public Integer parseData(HttpResponse response) {
			String responseText = this.responseToString(response);
			// handleResult replaces the list with this page whatever the body, so an empty or
			// "null" response and a JSON error both leave the list empty. It then shows the empty
			// layout.
			int successData = UPDATE_LIST_VIEW;
			if (responseText.equals("") || responseText.equals("null")) {
				successData = EMPTY_DATA;
			} else {
				try {
					JSONObject json = new JSONObject(responseText);
					JSONArray dealsMessageArray = JSONArrayMock.mock(json, "dealsMessage");
					for (int i=0;i<dealsMessageArray.length();i++) {
						JSONObject jsonObj = dealsMessageArray.optJSONObject(i);
						Deals deals = new Deals(jsonObj);
						page.add(deals);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return successData;
		}

		@Override
		public void handleResult(Integer result) {
			// The list that the adapter reads changes here, on the main thread.
			mDealsList.clear();
			mDealsList.addAll(page);
			// The dialog is dismissed on every path, whatever result came back.
			if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
				this.loadingDialog.dismiss();
			}
			switch (result) {
				case UPDATE_LIST_VIEW :
				case EMPTY_DATA :
					// Both result codes lead here, so whether the empty layout shows depends only
					// on the list size, not on the result code.
					if (mDealsList.size()==0) {
						SearchActivity.this.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
					} else {
						SearchActivity.this.findViewById(R.id.empty_layout).setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
					break;
				// parseData returns only UPDATE_LIST_VIEW or EMPTY_DATA, so this branch only logs.
				default :
					Log.d(TAG, "some inconceivable happened");
					break; 
			}
		}
	}
	
	private class DealsListAdapter extends BaseAdapter {
		/**
		 * Divider colours cycle by position: row 5 gets index 5 % 4 = 1, the second colour.
		 */
		private final int[] diviverLineColors={
				Color.rgb(230, 172, 88),Color.rgb(139, 216, 255),Color.rgb(237, 186, 185),Color.rgb(153, 212, 192)
		};
		/**
		 * Holds one inflated view per position for the adapter's lifetime. convertView is not
		 * used, so a row view is only ever rebound for its own position, including after a new
		 * search.
		 */
		private SparseArray<View> viewMap = new SparseArray<View>();
		private LayoutInflater inflater;
		/**
		 * Decides for each row whether the favourite button shows as already favoured.
		 */
		private MyFavorCache cache;
		DealsListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.cache = new MyFavorCache(context);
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
			 View itemView = viewMap.get(position);
			 if (itemView == null) {
				 itemView = inflater.inflate(R.layout.list_item_deals, null);
				 viewMap.append(position, itemView);
			 }
			 RoundedImageView imageView = (RoundedImageView)itemView.findViewById(R.id.deals_img);
	         AsyncImageLoader.load(imageView, mDealsList.get(position).pic);
	         TextView sellerName = (TextView)itemView.findViewById(R.id.deals_seller);
	         sellerName.setText(mDealsList.get(position).title);
	         TextView dealsName = (TextView)itemView.findViewById(R.id.deals_name);
	         dealsName.setText(mDealsList.get(position).subTitle);
	         TextView distance = (TextView)itemView.findViewById(R.id.deals_distance);
			 distance.setText(distanceFormat(mDealsList.get(position).distance));
			 //赞
			 TextView praiseBtn = (TextView)itemView.findViewById(R.id.praise_button);
			 // The tag holds the list position. The click listeners read it back as an Integer to
			 // find the deal and to pass it to PraiseHandler.
			 praiseBtn.setTag(position);
			 praiseBtn.setText(String.valueOf(mDealsList.get(position).praiseCount));
			 praiseBtn.setOnClickListener(onPraiseClick);
			 TextView favorBtn = (TextView)itemView.findViewById(R.id.favor_button);
			 favorBtn.setTag(position);
			 // Not yet favoured: the button gets the shared listener and shows the count.
			 // Favoured: it shows a fixed label instead. A cached view may still hold the listener
			 // from an earlier bind, so setClickable(false) is what turns clicks off in that
			 // branch.
			 if (!this.cache.isFavor(mDealsList.get(position).dealsId)) {
				 favorBtn.setOnClickListener(onFavorClick);
				 favorBtn.setClickable(true);
				 favorBtn.setTextColor(Color.WHITE);
				 favorBtn.setText(String.valueOf(mDealsList.get(position).favourCount));
				 favorBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favor_btn_d, 0, 0);
				 favorBtn.setBackgroundResource(R.drawable.favor_btn_bg_1);
			 } else {
				 favorBtn.setClickable(false);
				 favorBtn.setTextColor(Color.rgb(139, 193, 110));
				 favorBtn.setText("已收藏");
				 favorBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favor_btn_f, 0, 0);
				 favorBtn.setBackgroundResource(R.drawable.favor_btn_bg_2);
			 }
			
			 View line = itemView.findViewById(R.id.line);
			 // Same colour cycle as diviverLineColors, keyed on the row position.
			 line.setBackgroundColor(this.diviverLineColors[position%this.diviverLineColors.length]);
			 return itemView;
		}
	}
	
	/**
	 * One listener serves every row. Each tap sends a new request, and PraiseHandler receives the
	 * Deals object itself rather than the position.
	 */
	private View.OnClickListener onPraiseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// getView stores the position as an autoboxed Integer, which this cast unboxes.
			int position = (Integer)v.getTag();
			Deals deals = mDealsList.get(position);
			ClientIdCache cache = new ClientIdCache();
			String clientId = cache.getCacheData(sp);
			AsyncNetTaskRunner.excuteTask(
					new PraiseParams(clientId, deals.dealsId),
					new PraiseHandler((TextView)v, deals));
			
		}
	};
	
	private View.OnClickListener onFavorClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			Deals deals = mDealsList.get(position);
			MyFavorCache mfCache = new MyFavorCache(SearchActivity.this);
			// Checked again here because a reused view can still carry this listener. The favour
			// is cached and the list redrawn before the request, and a failed response does not
			// undo it.
			if (!mfCache.isFavor(deals.dealsId)) {
				mfCache.addFavor(deals.dealsId);
				adapter.notifyDataSetChanged();
				ClientIdCache cache = new ClientIdCache();
				String clientId = cache.getCacheData(sp);
				AsyncNetTaskRunner.excuteTask(
						new AddFavorParams(clientId, deals.dealsId, deals.sellerId),
						new AddFaovrHandler((TextView)v));
			}
		}
	};
	
	/**
	 * Disables the tapped button while the request runs, treats only a "result" of "success" as
	 * SUCCESS, and on success notifies the favourites screen.
	 */
	private class AddFaovrHandler extends BasicNetHandlerTask<Integer> {
		private final int SUCCESS = 0;
		private final int FAIL = 1;
		private TextView view;
		private AddFaovrHandler(TextView v) {
			this.view = v;
		}
		@Override
		public void preRequest() {
			// Stops repeated taps from sending duplicate favourite requests for the same button.
			this.view.setClickable(false);
		}
		@Override
		public Integer parseData(HttpResponse response) {
			// FAIL is the default, so an empty body, an unparseable body or any other "result"
			// value counts as failure.
			int result = FAIL;
			String responseText = this.responseToString(response);
			if (responseText != null && !responseText.equals("")) {
				try {
					JSONObject responseJson = new JSONObject(responseText);
					if (responseJson.optString("result").equals("success")) result = SUCCESS;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		public void handleResult(Integer result) {
			// FAIL has no case, so a failed request changes nothing on screen.
			switch(result) {
				case SUCCESS:
					// tell an open favourites screen to refresh
					Handler h = SearchActivity.this.getHolder().getHandler(FavorActivity.class.getSimpleName());
					if (h != null) {
						Message.obtain(h, FavorActivity.UPDATE_FAVOR_LIST).sendToTarget();
					}
					break;
			}
		}
	}
	
	/**
	 * Sends a praise request. On success it increments the local count of the deal praised and plays
	 * the "+" popup above the button.
	 */
	private class PraiseHandler extends BasicNetHandlerTask<Integer> {
		private final int SUCCESS = 0;
		private final int FAIL = 1;
		private TextView view;
		private Deals deals;
		private PraiseHandler(TextView v, Deals deals) {
			this.view = v;
			this.deals = deals;
		}
		@Override
		public void preRequest() {
		}
		@Override
		public Integer parseData(HttpResponse response) {
			// Same parsing rule as AddFaovrHandler: only a "result" of "success" gives SUCCESS.
			int result = FAIL;
			String responseText = this.responseToString(response);
			if (responseText != null && !responseText.equals("")) {
				try {
					JSONObject responseJson = new JSONObject(responseText);
					if (responseJson.optString("result").equals("success")) result = SUCCESS;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		public void handleResult(Integer result) {
			switch(result) {
				case SUCCESS:
					// The deal praised, not a position: a new search may have replaced mDealsList
					// before this response arrives.
					deals.praiseCount++;
					adapter.notifyDataSetChanged();
					// The popup is anchored on the TextView that was tapped, which was captured
					// when the task was created.
					PraisePlusView ppv = new PraisePlusView(view.getContext());
					ppv.showAtLocation(view);
					break;
			}
		}
	}
	
	/**
	 * A non-focusable popup holding the plus image. It plays an out animation once and dismisses
	 * itself when the animation ends.
	 */
	private class PraisePlusView extends PopupWindow implements Animation.AnimationListener {
		private ImageView view;
		private Animation anim;
		private DisplayMetrics metrics = new DisplayMetrics();
		
		public PraisePlusView(Context context) {
			super(context);
			setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			this.view = new ImageView(context);
			this.view.setImageResource(R.drawable.plus);
			setContentView(this.view);
			setFocusable(false);
			setBackgroundDrawable(new ColorDrawable());
			// With toRight set to false, the image slides out to the left as it disappears.
			anim = AnimationUtils.makeOutAnimation(context, false);
			anim.setAnimationListener(this);
			WindowManager manager = (WindowManager)context.getSystemService(WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			// The screen density is read once here, so showAtLocation can turn its offset from dp
			// into pixels.
			display.getMetrics(this.metrics);
		}
		
		public void showAtLocation(View parent) {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			// The offset is 25 dp turned into pixels: at density 2.0 it is 50, so the popup's
			// top-left sits 50 px above the button's on-screen position.
			int yOffset = Math.round(25*this.metrics.density);
			super.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]-yOffset);
			this.view.startAnimation(this.anim);
		}

		@Override
		public void onAnimationStart(Animation animation) {			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// dismiss is posted to the view's message queue rather than called directly inside the
			// animation callback.
			this.view.post(new Runnable() {
				@Override
				public void run() {
					PraisePlusView.this.dismiss();
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
