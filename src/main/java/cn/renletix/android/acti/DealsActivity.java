/*
 * Shows a paged, filterable list of deals for the cached city, and lets the user praise or favor
 * each deal. The three filter fields and the paging state feed loadData, which sends one request
 * at a time through AsyncNetTaskRunner; GetDealsByType then either replaces or extends mDealsList
 * and refreshes DealsListAdapter. Changing a filter, or receiving SWITCH_CITY in handleMsg, sets
 * clear before reloading from offset 0, so the old rows stay on screen until the new reply
 * arrives. Praise and favor buttons find their row through the view tag and report back through
 * their own handler tasks, which update counts, the favor cache and short animations.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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
import cn.renletix.android.model.City;
import cn.renletix.android.model.Deals;
import cn.renletix.android.model.DealsType;
import cn.renletix.android.model.DistanceType;
import cn.renletix.android.model.MyLocation;
import cn.renletix.android.model.PopularityType;
import cn.renletix.android.net.AddFavorParams;
import cn.renletix.android.net.GetDealsByTypeParams;
import cn.renletix.android.net.PraiseParams;
import cn.renletix.android.ui.DistanceBar;
import cn.renletix.android.ui.LoadingDialog;
import cn.renletix.android.ui.RoundedImageView;
import cn.renletix.android.util.AsyncImageLoader;
import cn.renletix.android.util.JSONArrayMock;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;
import com.drarotro.android.net.RequestParams;
import com.drarotro.android.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsActivity extends CommonActivity {

	/**
	 * Current sort, distance and category filters; every loadData call sends all three, and the
	 * popup windows change them before reloading.
	 */
	private int popularityType = PopularityType.MOST_DEFAULT;
	private int distanceType = DistanceType.RANGE_ALL;
	private int dealsType = DealsType.ALL;

	private ListView dealsListView;
	private BaseAdapter dealsListAdapter;
	private List<Deals> mDealsList = new ArrayList<Deals>();
	/**
	 * loadingData is true from preRequest until handleResult, and makes loadData ignore calls in
	 * between; clear asks the next handled reply to empty the list before adding its page.
	 */
	private boolean loadingData = false;
	private boolean clear = false;
	private TextView listFootView;
	/**
	 * Both the number of rows asked for per request and the threshold that tells the last page: a
	 * reply with fewer rows hides the footer.
	 */
	private static final int PAGE_SIZE = 10;

	private ViewGroup outLayout;
	private TextView popularityIcon;
	private TextView typeIcon;
	private TextView distanceIcon;
	
	/**
	 * Message code handled by handleMsg to reload the list for a newly chosen city.
	 */
	public static final int SWITCH_CITY = 0xa0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_deals);
		
		// Container that the flying favor icon is added to and removed from.
		outLayout = (ViewGroup) findViewById(R.id.out_layout);
		
		popularityIcon = (TextView) findViewById(R.id.popularity);
		typeIcon = (TextView) findViewById(R.id.type);
		distanceIcon = (TextView) findViewById(R.id.distance);
		
		popularityIcon.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				PopupWindow pw = new PopularityPopupWindow(DealsActivity.this);
				pw.showAsDropDown(v);
			}
		});
		
		typeIcon.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				PopupWindow pw = new TypePopupWindow(DealsActivity.this);
				pw.showAsDropDown(v);
			}
		});
		
		distanceIcon.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				PopupWindow pw = new DistancePopupWindow(DealsActivity.this, distanceType);
				pw.showAsDropDown(v);
			}
		});

		dealsListView = (ListView) findViewById(R.id.deals_list);
		listFootView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_foot_view, null);
		dealsListView.addFooterView(listFootView);
		// The footer asks for the next page starting right after the rows already held, e.g. with
		// 20 rows it requests begin 20 and end 30.
		listFootView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int begin = mDealsList.size();
				int end = begin + PAGE_SIZE;
				loadData(begin, end);
			}
		});
		dealsListAdapter = new DealsListAdapter(this);
		dealsListView.setAdapter(dealsListAdapter);
		// Position indexes mDealsList directly, since the footer handles its own clicks.
		dealsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DealsActivity.this, DealsDetailActivity.class);
				intent.putExtra(BundleKey.DEALS_ID, mDealsList.get(position).dealsId);
				intent.putExtra(BundleKey.SELLER_ID, mDealsList.get(position).sellerId);
				startActivity(intent);
			}
		});

		// First page at start-up; nothing is sent if the cached location has no city.
		loadData(0, PAGE_SIZE);
	}

	/**
	 * Binds each row of mDealsList to a list item, including the praise and favor buttons, whose
	 * tags carry the row position for the click listeners.
	 */
	private class DealsListAdapter extends BaseAdapter {

		/**
		 * Divider colors cycle by position, e.g. row 5 gets index 5 % 4 = 1, the light blue one.
		 */
		private final int[] diviverLineColors = new int[] {
				Color.rgb(230, 172, 88), Color.rgb(139, 216, 255), Color.rgb(237, 186, 185), Color.rgb(153, 212, 192) };
		/**
		 * Keeps one inflated view per position and reuses it instead of the convertView passed in,
		 * so each position always gets the same view object.
		 */
		private SparseArray<View> viewMap = new SparseArray<View>();
		private LayoutInflater inflater;
		private MyFavorCache cache ;
		private LocationCache locCache = new LocationCache();

		DealsListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			cache = new MyFavorCache(context);
		}

		public int getCount() {
			return mDealsList.size();
		}

		public Object getItem(int position) {
			return mDealsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Read on every call so the distance label follows the latest cached location.
			MyLocation loc = locCache.getCacheData(sp);
			convertView = viewMap.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_deals, null);
				viewMap.append(position, convertView);
			}

			RoundedImageView imageView = (RoundedImageView) convertView.findViewById(R.id.deals_img);
			AsyncImageLoader.load(imageView, mDealsList.get(position).pic);

			TextView sellerName = (TextView) convertView.findViewById(R.id.deals_seller);
			sellerName.setText(mDealsList.get(position).title);

			TextView dealsName = (TextView) convertView.findViewById(R.id.deals_name);
			dealsName.setText(mDealsList.get(position).subTitle);

			TextView distance = (TextView) convertView.findViewById(R.id.deals_distance);
			// For a city other than the user's own the distance is hidden.
			if(loc.isOtherCity()){
				distance.setVisibility(View.GONE);
			}else{
				distance.setText(distanceFormat(mDealsList.get(position).distance));
				distance.setVisibility(View.VISIBLE);
			}

			View line = convertView.findViewById(R.id.line);
			line.setBackgroundColor(diviverLineColors[position % diviverLineColors.length]);

			TextView praiseBtn = (TextView) convertView.findViewById(R.id.praise_button);
			praiseBtn.setText(String.valueOf(mDealsList.get(position).praiseCount));
			// The tag lets the shared listener look up the deal for this row.
			praiseBtn.setTag(position);
			praiseBtn.setOnClickListener(onPraiseClick);

			TextView favorBtn = (TextView) convertView.findViewById(R.id.favor_button);
			favorBtn.setTag(position);
			// Rows already in the favor cache show a disabled, greyed button; others show the
			// favor count and react to clicks.
			if(!cache.isFavor(mDealsList.get(position).dealsId)){
				favorBtn.setOnClickListener(onFavorClick);
				favorBtn.setClickable(true);
				favorBtn.setTextColor(Color.WHITE);
				favorBtn.setText(String.valueOf(mDealsList.get(position).favourCount));
				favorBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favor_btn_d, 0, 0);
				favorBtn.setBackgroundResource(R.drawable.favor_btn_bg_1);
			} else {
				favorBtn.setClickable(false);
				favorBtn.setTextColor(Color.rgb(0x8b, 0xc1, 0x6e));
				favorBtn.setText("已收藏");
				favorBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favor_btn_f, 0, 0);
				favorBtn.setBackgroundResource(R.drawable.favor_btn_bg_2);
			}

			return convertView;
		}
	};

	/**
	 * Sends a praise request for the tapped row; the count changes only in PraiseHandler after the
	 * server replies.
	 */
	private View.OnClickListener onPraiseClick = new View.OnClickListener() {
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Deals deals = mDealsList.get(position);
			ClientIdCache cache = new ClientIdCache();
			String clientId = cache.getCacheData(sp);
			AsyncNetTaskRunner.excuteTask(
					new PraiseParams(clientId, deals.dealsId), 
					new PraiseHandler((TextView)v, deals));
		}
	};

	/**
	 * Sends the add-favor request and, without waiting for the reply, marks the deal in the local
	 * favor cache so the adapter redraws the row as favored.
	 */
	private View.OnClickListener onFavorClick = new View.OnClickListener() {
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Deals deals = mDealsList.get(position);
			ClientIdCache cache = new ClientIdCache();
			String clientId = cache.getCacheData(sp);
			AsyncNetTaskRunner.excuteTask(
					new AddFavorParams(clientId, deals.dealsId, deals.sellerId),
					new AddFaovrHandler((TextView)v));
			
			MyFavorCache mfCache = new MyFavorCache(DealsActivity.this);
			// The animation runs only when the deal was not yet cached as a favor, so a repeated
			// tap does not start a second one.
			if(!mfCache.isFavor( deals.dealsId)){
				mfCache.addFavor(deals.dealsId);
				dealsListAdapter.notifyDataSetChanged();
				// fly a favor icon from the button towards the bottom of the screen
				v.post(new Runnable(){
					public void run() {
						ImageView view = new ImageView(v.getContext());
						view.setImageResource(R.drawable.favor_btn_f);
						view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						outLayout.addView(view);
						
						WindowManager manager = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
						Display display = manager.getDefaultDisplay();
						DisplayMetrics metrics = new DisplayMetrics();
						display.getMetrics(metrics);
						int [] location = new int[2];
						v.getLocationInWindow(location);
						int x = location[0];
						int y = location[1];
						// Offsets are measured from the icon's laid-out spot: it starts at the
						// button's window position and ends at 70% of the width and 50 dp above
						// the bottom, e.g. on a 1080x1920 screen with density 3 it ends at 756,
						// 1770.
						TranslateAnimation anim = new TranslateAnimation(x, metrics.widthPixels * 7/10, y, metrics.heightPixels - 50 * metrics.density);
						anim.setDuration(1000);
						anim.setAnimationListener(new Animation.AnimationListener(){
							public void onAnimationStart(Animation animation) {}
							public void onAnimationEnd(Animation animation) {
								// The temporary icon is removed once it lands, so each favor adds
								// and removes exactly one view.
								outLayout.removeView(view);
							}
							public void onAnimationRepeat(Animation animation) {
							}
						});
						view.startAnimation(anim);
					}
				});
			}
		}
	};

	/**
	 * Handles the add-favor reply; the tapped button is disabled before sending.
	 */
	private class AddFaovrHandler extends BasicNetHandlerTask<Integer>{

		private final int SUCCESS = 0;
		private final int FAIL = 1;

		private TextView view;

		private AddFaovrHandler(TextView v) {
			view = v;
		}

		public void preRequest() {
			view.setClickable(false);
		}

		/**
		 * Success only when the reply is JSON whose "result" is "success"; empty, null or
		 * unparsable replies count as FAIL.
		 */
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);
			if(responseText == null || responseText.equals("")){
				return result;
			}
			try {
				JSONObject jObj = new JSONObject(responseText);	
				String res = jObj.optString("result");
				if(res.equals("success")){
					result = SUCCESS;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		public void handleResult(Integer result) {
			switch (result) {
			case SUCCESS:
				// The favor screen is told to refresh only if it has registered a handler with the
				// holder.
				Handler handler = getHolder().getHandler(FavorActivity.class.getSimpleName());
				if( handler != null){
					Message.obtain(handler, FavorActivity.UPDATE_FAVOR_LIST).sendToTarget();
				}
				break;
			case FAIL:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles the praise reply; deals is the deal of the row whose button was clicked.
	 */
	private class PraiseHandler extends BasicNetHandlerTask<Integer>{

		private final int SUCCESS = 0;
		private final int FAIL = 1;
		private TextView view;
		private Deals deals;

		private PraiseHandler(TextView v, Deals deals) {
			view = v;
			this.deals = deals;
		}

		public void preRequest() {
		}

		/**
		 * Same reply rule as the favor handler: only a "result" of "success" counts.
		 */
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);
			if(responseText == null || responseText.equals("")){
				return result;
			}
			try {
				JSONObject jObj = new JSONObject(responseText);	
				String res = jObj.optString("result");
				if(res.equals("success")){
					result = SUCCESS;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		public void handleResult(Integer result) {
			switch (result) {
			case SUCCESS:
				// The count is raised locally only after the server reports success, on the deal
				// praised: a filter change may have replaced the list meanwhile.
				deals.praiseCount++;
				dealsListAdapter.notifyDataSetChanged();
				// A "+" popup rises above the tapped button as visible feedback.
				PraisePlusView ppv = new PraisePlusView(view.getContext());
				ppv.showAtLocation(view);
				break;
			case FAIL:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads one page of deals; the rows are parsed off the main flow into page and only merged
	 * into mDealsList in handleResult.
	 */
	private class GetDealsByType extends BasicNetHandlerTask<Integer>{
		private static final int UPDATE_LIST_VIEW = 1;
		private static final int UPDATE_LIST_VIEW_AND_NO_MORE_DATA = 2;
		private static final int EMPTY_DATA = 3;

		private Dialog loadingDialog;
		private List<Deals> page = new ArrayList<Deals>();

		/**
		 * Shows a loading dialog and blocks further loadData calls until the reply is handled.
		 */
		public void preRequest() {
			loadingDialog = new LoadingDialog(DealsActivity.this);
			loadingDialog.show();
			loadingData = true;
			listFootView.setText("数据加载中...");
		}

		public Integer parseData(HttpResponse response) {
			Integer result;
			String responseText = responseToString(response);
			// An empty body or the literal "null" means no rows, which hides the footer.
			if(responseText.equals("") || responseText.equals("null")){
				result = EMPTY_DATA;
			}else {
				try {
					JSONObject jObj = new JSONObject(responseText);
					// JSONArrayMock.mock supplies the array under "dealsMessage" that is read row
					// by row into Deals objects.
					JSONArray jArr = JSONArrayMock.mock(jObj, "dealsMessage");
					for(int i = 0; i < jArr.length(); i++){
						JSONObject obj = jArr.optJSONObject(i);
						Deals deals = new Deals(obj);
						page.add(deals);
					}
					// Fewer rows than PAGE_SIZE marks the last page, e.g. 7 rows means no footer.
					if(jArr.length() < PAGE_SIZE){
						result = UPDATE_LIST_VIEW_AND_NO_MORE_DATA;
					} else {
						result = UPDATE_LIST_VIEW;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = UPDATE_LIST_VIEW;
				}
			}
			return result;
		}

		public void handleResult(Integer result) {
			// Filter and city changes set clear, so the old rows are dropped only now, just before
			// the new page is added.
			if(clear){
				mDealsList.clear();
				clear = false;
			}
			mDealsList.addAll(page);
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			loadingData = false;
			listFootView.setText("更多...");
			listFootView.setVisibility(View.VISIBLE);
			switch (result) {
			case UPDATE_LIST_VIEW_AND_NO_MORE_DATA:
			case EMPTY_DATA:
				// no more pages: hide the footer, then refresh the list as well
				listFootView.setVisibility(View.GONE);
			case UPDATE_LIST_VIEW:
				// The empty layout is shown whenever the merged list ends up with no rows.
				if(mDealsList.size()==0){
					findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.empty_layout).setVisibility(View.GONE);
				}
				dealsListAdapter.notifyDataSetChanged();
				break;
			default:
				Log.d(TAG, "some inconceivable happened");
				break;
			}
		}
	};

	/**
	 * Starts a request for rows begin to end under the current filters, using the client id and
	 * the cached city's id and coordinates; it returns at once while another load is running or
	 * when no city is cached, and in that case clear stays set until a later reply is handled.
	 */
	private void loadData(int begin, int end){
		if(loadingData){
			return;
		}
		LocationCache locCache = new LocationCache();
		MyLocation loc = locCache.getCacheData(sp);
		ClientIdCache cache = new ClientIdCache();
		String clientId = cache.getCacheData(sp);
		City c = loc.getCity();
		if( c != null){				
			RequestParams params = new GetDealsByTypeParams(clientId, c.cityId, dealsType, popularityType, distanceType, 
					c.lon, c.lat, begin, end);
			BasicNetHandlerTask<Integer> handler = new GetDealsByType();
			AsyncNetTaskRunner.excuteTask(params, handler);
		}
	}
	
	/**
	 * SWITCH_CITY reloads from the first page and replaces the current rows once the reply
	 * arrives.
	 */
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case SWITCH_CITY:
			clear = true;
			loadData(0, DealsActivity.PAGE_SIZE);
			break;

		default:
			break;
		}
	}

	/**
	 * Drop-down with four sort options; the empty ColorDrawable background together with
	 * outside-touchable lets a tap outside close it.
	 */
	private class PopularityPopupWindow extends PopupWindow {

		public PopularityPopupWindow(Context context){
			super(context);
			View view = LayoutInflater.from(context).inflate(R.layout.popup_popularity, null);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(view);
			setOutsideTouchable(true);
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable());
			View v0 = view.findViewById(R.id.po_0);
			View v1 = view.findViewById(R.id.po_1);
			View v2 = view.findViewById(R.id.po_2);
			View v3 = view.findViewById(R.id.po_3);
			v0.setOnClickListener(onPopularityTypeClick);
			v1.setOnClickListener(onPopularityTypeClick);
			v2.setOnClickListener(onPopularityTypeClick);
			v3.setOnClickListener(onPopularityTypeClick);
		}

		private View.OnClickListener onPopularityTypeClick = new View.OnClickListener() {
			public void onClick(View v) {
				// Each option's tag holds its numeric PopularityType as a string; the label text
				// is then chosen from that value.
				popularityType = Integer.parseInt((String) v.getTag());
				popularityIcon.setCompoundDrawablesWithIntrinsicBounds(0, PopularityType.getDrawableId(popularityType), 0, 0);
				switch (popularityType) {
				case PopularityType.MOST_DEFAULT:
					popularityIcon.setText("默认");
					break;
				case PopularityType.MOST_FAOVR:
					popularityIcon.setText("人气");
					break;
				case PopularityType.MOST_PRAISE:
					popularityIcon.setText("口碑");
					break;
				case PopularityType.MOST_USE:
					popularityIcon.setText("最热");
					break;
				default:
					break;
				}
				// Any choice, even the current one, reloads the first page and replaces the list.
				clear = true;
				loadData(0, DealsActivity.PAGE_SIZE);
				dismiss();
			}
		};
	}


	/**
	 * Drop-down holding a DistanceBar preset to the current distance; a change updates the filter
	 * and its label, then reloads.
	 */
	private class DistancePopupWindow extends PopupWindow {
		public DistancePopupWindow(Context context, int distance){
			super(context);
			View view = LayoutInflater.from(context).inflate(R.layout.popup_distance, null);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(view);
			setOutsideTouchable(true);
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable());
			DistanceBar distanceBar = (DistanceBar)view.findViewById(R.id.distance_bar);
			distanceBar.select(distance);
			distanceBar.setOnDistanceChangedListener(new DistanceBar.OnDistanceChangedListener(){
				public void onChanged(int distance) {
					// The new range is stored before reloading so loadData sends it.
					distanceType = distance;
					switch (distance) {
					case DistanceType.RANGE_ALL:
						distanceIcon.setText("全部");
						break;
					case DistanceType.RANGE_500:
						distanceIcon.setText("500M");
						break;
					case DistanceType.RANGE_1000:
						distanceIcon.setText("1KM");
						break;
					case DistanceType.RANGE_2000:
						distanceIcon.setText("2KM");
						break;
					case DistanceType.RANGE_5000:
						distanceIcon.setText("5KM");
						break;
					default:
						break;
					}
					clear = true;
					loadData(0, DealsActivity.PAGE_SIZE);
					dismiss();
				}
			});
		}
	}

	/**
	 * Drop-down with thirteen category options that share one listener.
	 */
	private class TypePopupWindow extends PopupWindow{

		public TypePopupWindow(Context context){
			super(context);
			View view = LayoutInflater.from(context).inflate(R.layout.popup_type, null);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(view);
			setOutsideTouchable(true);
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable());
			View v0 = view.findViewById(R.id.type_0);
			View v1 = view.findViewById(R.id.type_1);
			View v2 = view.findViewById(R.id.type_2);
			View v3 = view.findViewById(R.id.type_3);
			View v4 = view.findViewById(R.id.type_4);
			View v5 = view.findViewById(R.id.type_5);
			View v6 = view.findViewById(R.id.type_6);
			View v7 = view.findViewById(R.id.type_7);
			View v8 = view.findViewById(R.id.type_8);
			View v9 = view.findViewById(R.id.type_9);
			View v10 = view.findViewById(R.id.type_10);
			View v11 = view.findViewById(R.id.type_11);
			View v12 = view.findViewById(R.id.type_12);
			v0.setOnClickListener(onDealsTypeClick);
			v1.setOnClickListener(onDealsTypeClick);
			v2.setOnClickListener(onDealsTypeClick);
			v3.setOnClickListener(onDealsTypeClick);
			v4.setOnClickListener(onDealsTypeClick);
			v5.setOnClickListener(onDealsTypeClick);
			v6.setOnClickListener(onDealsTypeClick);
			v7.setOnClickListener(onDealsTypeClick);
			v8.setOnClickListener(onDealsTypeClick);
			v9.setOnClickListener(onDealsTypeClick);
			v10.setOnClickListener(onDealsTypeClick);
			v11.setOnClickListener(onDealsTypeClick);
			v12.setOnClickListener(onDealsTypeClick);
		}
		
		private View.OnClickListener onDealsTypeClick = new View.OnClickListener() {
			public void onClick(View v) {
				// The tag gives the DealsType number, and the tapped option's own text becomes the
				// label.
				dealsType = Integer.parseInt( (String)v.getTag() );
				typeIcon.setCompoundDrawablesWithIntrinsicBounds(0, DealsType.getDrawableId(dealsType), 0, 0);
				typeIcon.setText(((TextView)v).getText());
				clear = true;
				loadData(0, DealsActivity.PAGE_SIZE);
				dismiss();
			}
		};
	}

	/**
	 * Non-focusable popup that shows a "+" image above a view, plays the standard out animation
	 * and closes itself when that ends.
	 */
	private class PraisePlusView extends PopupWindow implements Animation.AnimationListener{
		private ImageView view;
		private Animation anim;
		private DisplayMetrics metrics = new DisplayMetrics();

		public PraisePlusView(Context context){
			super(context);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			view = new ImageView(context);
			view.setImageResource(R.drawable.plus);
			setContentView(view);
			setFocusable(false);
			setBackgroundDrawable(new ColorDrawable());
			anim = AnimationUtils.makeOutAnimation(context, false);
			anim.setAnimationListener(this);
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			// Screen metrics are read once here for the dp offset used when showing.
			display.getMetrics(metrics);
		}

		public void showAtLocation(View parent){
			int [] location = new int[2];
			parent.getLocationOnScreen(location);
			// Lifts the popup 25 dp above the anchor's top, e.g. 50 pixels at density 2.
			int yOffset = Math.round(metrics.density * 25);
			super.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - yOffset);
			view.startAnimation(anim);
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Dismissal is posted so it runs after the animation callback has returned.
			view.post(new Runnable(){
				public void run() {
					dismiss();
				}
			});
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Formats meters for the row label: under 1000 as meters, e.g. 800 gives "800米"; from 1000 up
	 * to 49999 as kilometers rounded by FormatUtil.formatDouble; 50000 or more as ">50千米".
	 */
	private String distanceFormat(int distance){
		String s = null;
		if(distance < 1000){
			s = distance + "米";
		}
		else if(distance >= 1000 && distance < 50000){
			double k = (double)distance/1000;
			k = FormatUtil.formatDouble(k);
			s = k + "千米";
		}
		else {
			s = ">50千米";
		}
		return s;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
