/*
 * Shows a Baidu map of group-buy deals near the map centre and lets the user search deals by
 * keyword or by voice. Whenever the map stops moving, and on resume if the centre has changed,
 * GetDealsOnMap is run for the current centre and cached city. Search runs a keyword query. Both
 * tasks replace the shared dealsList, and OverItems then rebuilds one small bubble per deal.
 * Tapping a small bubble swaps in a detailed bubble, and tapping that opens the deal's detail
 * screen. A handler registered with the application lets other screens recentre this map on a new
 * city.
 */
package cn.renletix.android.acti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.cache.LocationCache;
import cn.renletix.android.model.BundleKey;
import cn.renletix.android.model.City;
import cn.renletix.android.model.Deals;
import cn.renletix.android.model.DealsOnMap;
import cn.renletix.android.net.GetDealsOnMapParams;
import cn.renletix.android.net.SearchParams;
import cn.renletix.android.ui.LoadingDialog;
import cn.renletix.android.util.AsyncImageLoader;
import cn.renletix.android.util.JSONArrayMock;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKMapViewListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.map.MapViewUtil;
import com.drarotro.android.model.CommonApplication;
import com.drarotro.android.model.IHandleHolder;
import com.drarotro.android.model.IHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图
 */
public class MapViewActivity extends MapActivity implements IHandler {
	// 切换城市的消息
	public static final int SWITCH_CITY = 160;
	/**
	 * Request code for the speech recogniser; onActivityResult only reacts to results carrying
	 * this code and RESULT_OK.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1;
	
	private MapController controller;
	private MapView mapView;
	// 搜索按钮
	private View showSearchBtn;
	// baidu地图 API
	private BMapManager mapManager;
	private OverItems overItems;
	/**
	 * Single list instance shared by OverItems and both network tasks; it is cleared and refilled
	 * in place, never reassigned, so every holder sees the same contents.
	 */
	private List<DealsOnMap> dealsList = new ArrayList<DealsOnMap>();
	// 应用
	protected CommonApplication app;
	private SharedPreferences sp;
	private ClientIdCache cidCache = new ClientIdCache();
	private LocationCache locCache = new LocationCache();
	// 缓存地图中心
	private GeoPoint cacheMapCenter;
	/**
	 * Created anew on each search-icon tap, so it stays null until the first tap; voice results
	 * write into whichever popup was created last.
	 */
	private SearchPopupWindow searchPopup;
	
	/**
	 * A FINISH message closes the activity; every other message goes to handleMsg.
	 */
	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			// FINISH：结束当前activity
			if (msg.what == FINISH) {
				finish();
			} else {
				handleMsg(msg);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_map);
		
		String SP_NAME = getApplicationInfo().packageName;
		sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		
		// 取出百度的MapManager进行初始化
		mapManager = MapViewUtil.mapManager;
		// The shared map manager is handed to initMapActivity before the MapView is looked up and
		// configured below.
		initMapActivity(MapViewUtil.mapManager);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setDrawOverlayWhenZooming(true);
		controller = mapView.getController();
		controller.setZoom(14);
		
		// 地图以缓存的城市作为中心
		City c = locCache.getCacheData(sp).getCity();
		// With a cached city the map is centred on it, and that centre is remembered so onResume
		// can tell whether the view has moved.
		if (c != null) {
			cacheMapCenter = new GeoPoint(c.lat, c.lon);
			controller.setCenter(cacheMapCenter);
		} else { // 没有缓存的城市，沿用地图当前的中心
			cacheMapCenter = mapView.getMapCenter();
		}
		
		// The overlay gets the same list object the tasks fill, so it needs no new list after each
		// response.
		overItems = new OverItems(getResources().getDrawable(R.drawable.map_marker_64), dealsList);

		mapView.regMapViewListener(mapManager, new MapMoveFinishListener());
		
		// 搜索图标
		showSearchBtn = findViewById(R.id.search_button);
		showSearchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchPopup = new SearchPopupWindow(MapViewActivity.this);
				// The negative offset equal to the top bar's height pulls the drop-down up so the
				// popup covers the bar instead of sitting under it.
				int offsetY = findViewById(R.id.top_bar).getHeight();
				searchPopup.showAsDropDown(findViewById(R.id.top_bar), 0, -offsetY);
			}
		});
		
		app = (CommonApplication) getApplication();
		// Registered under the class's simple name; onDestroy removes the same key, so the two
		// calls must keep using the same name.
		app.putHandler(getClass().getSimpleName(), h);
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * 地图改变完成
	 */
	private class MapMoveFinishListener implements MKMapViewListener {
		
		public MapMoveFinishListener() {
		}
		
		@Override
		public void onMapMoveFinish() {
			GeoPoint cp = mapView.getMapCenter();
			// Without a cached city no request is made and the bubbles stay as they are; with one,
			// deals are fetched around the new centre in E6 coordinates.
			City c = locCache.getCacheData(sp).city;
			if (c != null) {
				AsyncNetTaskRunner.excuteTask(new GetDealsOnMapParams(
						cidCache.getCacheData(sp), c.cityId, cp.getLongitudeE6(), cp.getLatitudeE6()),
						new GetDealsOnMap());
			}
		}
	}

	/**
	 * Builds deal bubbles as child views of the MapView at each deal's coordinates, and also
	 * implements ItemizedOverlay over the same list.
	 */
	private class OverItems extends ItemizedOverlay<OverlayItem> {
		// 气泡按钮
		private View theScaleView;
		private LayoutInflater inflater;
		// 坐标点
		private Drawable marker;
		private List<DealsOnMap> dealsList;
		// 地图上的小气泡
		private List<View> popupList = new ArrayList<View>();
		// 屏幕参数
		private DisplayMetrics metrics = new DisplayMetrics();

		public OverItems(Drawable marker, List<DealsOnMap> dealsList) {
			// The marker is anchored at its bottom centre, so the pin's tip rests on the point.
			super(boundCenterBottom(marker));
			WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			// 取得屏幕参数
			display.getMetrics(metrics);
			
			inflater = LayoutInflater.from(MapViewActivity.this);
			this.marker = marker;
			// 团购数据
			this.dealsList = dealsList;
			// populate reads size and createItem, so at this point it sees the list as it is
			// during onCreate.
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			GeoPoint point = new GeoPoint(dealsList.get(i).lat,
					dealsList.get(i).lon);
			return new OverlayItem(point, "", "");
		}

		@Override
		public int size() {
			return dealsList.size();
		}
		
		/**
		 * Rebuilds the bubbles from dealsList: all old small bubbles and any open large bubble are
		 * removed first, then one small bubble per deal is added at its coordinates. With an empty
		 * list the map is left with no bubbles.
		 */
		public void notifyDatasetChanged() {
			for (View v : popupList) {
				mapView.removeView(v);
			}
			popupList.clear();
			if (theScaleView != null) {
				mapView.removeView(theScaleView);
			}
			for (int i = 0; i < dealsList.size(); i++) {
				GeoPoint point = new GeoPoint(dealsList.get(i).lat,
						dealsList.get(i).lon);
				View popupView = inflater.inflate(
						R.layout.map_overlay_item_small, null);
				ImageView img = (ImageView) popupView
						.findViewById(R.id.deals_img);
				AsyncImageLoader.load(img, dealsList.get(i).pic);
				mapView.addView(popupView, new MapView.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, point,
						MapView.LayoutParams.BOTTOM_CENTER));
				popupList.add(popupView);
				// The tag is the index into both popupList and dealsList. It stays valid because
				// each rebuild follows the list change in the same handleResult call.
				popupView.setTag(Integer.valueOf(i));
				popupView.setOnClickListener(overItemClick);
			}
			mapView.requestLayout();
		}
		
		private OnClickListener overItemClick = new OnClickListener() {
			public void onClick(View v) {
				// 点击的小气泡隐藏，换成大气泡，其他小气泡显示
				int i = (Integer) v.getTag();
				for (View view : popupList) {
					view.setVisibility(View.VISIBLE);
				}
				popupList.get(i).setVisibility(View.GONE);
				// 移除上一个
				if (theScaleView != null) {
					mapView.removeView(theScaleView);
				}
				// 新建
				theScaleView = inflater.inflate(R.layout.map_overlay_item, null);
				ImageView img = (ImageView) theScaleView
						.findViewById(R.id.deals_img);
				AsyncImageLoader.load(img, dealsList.get(i).pic);
				TextView title = (TextView) theScaleView
						.findViewById(R.id.title);
				title.setText(dealsList.get(i).title);
				TextView subTitle = (TextView) theScaleView
						.findViewById(R.id.sub_title);
				subTitle.setText(dealsList.get(i).subTitle);
				// The large bubble carries the deal object itself rather than an index, so
				// scaleItemClick can read its ids directly.
				theScaleView.setTag(dealsList.get(i));
				theScaleView.setOnClickListener(scaleItemClick);
				GeoPoint point = new GeoPoint(dealsList.get(i).lat,
						dealsList.get(i).lon);
				mapView.addView(theScaleView, new MapView.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, point,
						MapView.LayoutParams.BOTTOM_CENTER));
				mapView.requestLayout();
			}
		};
		private OnClickListener scaleItemClick = new OnClickListener() {
			public void onClick(View v) {
				// 查看团购的详细资料
				Deals deals = (Deals) v.getTag();
				Intent intent = new Intent(MapViewActivity.this,
						DealsDetailActivity.class);
				intent.putExtra(BundleKey.DEALS_ID, deals.dealsId);
				intent.putExtra(BundleKey.SELLER_ID, deals.sellerId);
				startActivity(intent);
			}
		};
	}

	@Override
	protected void onPause() {
		// 结束地图
		mapManager.stop();
		// The centre is saved when the activity leaves the foreground so onResume can compare
		// against it.
		cacheMapCenter = mapView.getMapCenter();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 开始地图
		mapManager.start();
		GeoPoint currentMapCenter = mapView.getMapCenter();
		// The centres are compared as E6 integers, so any change in either coordinate triggers a
		// fetch. If the map did not move while paused, no request is made. Without a cached city
		// nothing is fetched.
		if (locCache.getCacheData(sp).city != null
				&& (currentMapCenter.getLongitudeE6() != cacheMapCenter.getLongitudeE6()
				|| currentMapCenter.getLatitudeE6() != cacheMapCenter
						.getLatitudeE6())) {
			AsyncNetTaskRunner.excuteTask(new GetDealsOnMapParams(
					cidCache.getCacheData(sp), locCache.getCacheData(sp).city.cityId, currentMapCenter
							.getLongitudeE6(), currentMapCenter.getLatitudeE6()), new GetDealsOnMap());
		}
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Reports every key as not handled by this activity and does not pass the event to the
		// superclass handler.
		return false;
	}

	@Override
	protected void onDestroy() {
		app.removeHandler(getClass().getSimpleName());
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			// The recogniser returns a list of candidate phrases. They are shown as a dialog list,
			// and the chosen phrase is put into the search box of the open popup. The voice button
			// only exists inside that popup, so searchPopup has already been set by the time
			// results arrive.
			final String[] items = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).toArray(new String[0]);
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					searchPopup.searchText.setText(items[which]);
				}
			}).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		// 切换城市
		case SWITCH_CITY:
			// Requires a cached city. The map is recentred on it; no fetch is started here
			// directly.
			City c = locCache.getCacheData(sp).getCity();
			controller.setCenter(new GeoPoint(c.lat, c.lon));
			break;
		}
	}

	@Override
	public IHandleHolder getHolder() {
		// The application object is what holds the registered handlers.
		return app;
	}

	private class SearchPopupWindow extends PopupWindow {
		private View returnBtn;
		private View soundBtn;
		private View searchBtn;
		private EditText searchText;
		
		public SearchPopupWindow(Context context) {
			super(context);
			
			View view = LayoutInflater.from(context)
					.inflate(R.layout.popup_map_search, null);
			// Fills the screen; the translucent grey background dims the map underneath. An alpha
			// of 120 out of 255 is about 47% opacity.
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.FILL_PARENT);
			this.setContentView(view);
			// Focusable lets the EditText receive keyboard input inside the popup. The background
			// drawable set below is what lets outside touches dismiss the popup.
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setBackgroundDrawable(new ColorDrawable(Color.argb(120, 120, 120, 120)));

			returnBtn = view.findViewById(R.id.search_return);
			returnBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SearchPopupWindow.this.dismiss();
				}
			});
			soundBtn = view.findViewById(R.id.sound_btn);
			searchBtn = view.findViewById(R.id.search_btn);
			searchText = (EditText) view.findViewById(R.id.search_text);
			
			this.soundBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, 
								RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
						intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "语音输入");
						startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						// Shown when no app can handle the speech recognition intent, instead of
						// letting the exception propagate.
						Toast.makeText(MapViewActivity.this, "未检测到语音类应用，请安装后再使用", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			this.searchBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String key = searchText.getText().toString().trim();
					// Input is trimmed first, so a query of only spaces counts as empty and
					// triggers the prompt.
					if (key.equals("")) {
						Toast.makeText(MapViewActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
					} else {
						// Dismisses the popup through the return button's own handler before the
						// search starts.
						returnBtn.performClick();
						ClientIdCache cidCache = new ClientIdCache();
						LocationCache locCache = new LocationCache();
						// Searches around the cached city's coordinates, not the current map
						// centre, and requires a cached city. The results replace the deals on the
						// map.
						AsyncNetTaskRunner.excuteTask(new SearchParams(
								cidCache.getCacheData(sp),
								SearchParams.MAP_SEARCH,
								key,
								locCache.getCacheData(sp).getCity().cityId,
								locCache.getCacheData(sp).getCity().lon,
								locCache.getCacheData(sp).getCity().lat),
							new Search());
					}
				}
			});
		}
	}

	/**
	 * Keyword search task. It has no loading dialog, and it parses the same "dealsMessage" array
	 * as GetDealsOnMap.
	 */
	private class Search extends BasicNetHandlerTask<Integer> {

		private static final int UPDATE_LIST_VIEW = 1;
		private static final int EMPTY_DATA = 2;
		/**
		 * Each task instance is new, so page starts empty and holds only this response's deals.
		 */
		private List<DealsOnMap> page = new ArrayList<DealsOnMap>();

		@Override
		public void preRequest() {
			
		}

		@Override
		public Integer parseData(HttpResponse response) {
			String responseText = responseToString(response);
			// parseData only ever returns EMPTY_DATA or UPDATE_LIST_VIEW; the initial 0 is always
			// overwritten.
			int result = 0;
			
			// An empty body or the literal text "null" means there are no deals. The page stays
			// empty, so the redraw removes all bubbles.
			if (responseText.equals("") || responseText.equals("null")) {
				result = EMPTY_DATA;
			} else {
				try {
					JSONObject dealsJsonObj = new JSONObject(responseText);
					JSONArray jsonArray = JSONArrayMock.mock(dealsJsonObj, "dealsMessage");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.optJSONObject(i);
						DealsOnMap deals = new DealsOnMap(obj);
						page.add(deals);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// This stays UPDATE_LIST_VIEW even when JSON parsing throws, so the map is redrawn
				// with whatever entries were added before the exception.
				result = UPDATE_LIST_VIEW;
			}
			
			return result;
		}
		
		@Override
		public void handleResult(Integer result) {
			// Both network tasks fill this one list, and overItems reads it as well, so each
			// response fully replaces the deals shown on the map, here on the main thread.
			dealsList.clear();
			dealsList.addAll(page);
			switch (result) {
			case UPDATE_LIST_VIEW:
			case EMPTY_DATA:
				overItems.notifyDatasetChanged();
				break;
			// Reached only if handleResult receives something other than the two codes parseData
			// produces.
			default:
				Log.d(TAG, "some inconceivable happened");
				break;
			}
		}
	}

	/**
	 * 按地图中心加载附近的团购信息
	 */
	private class GetDealsOnMap extends BasicNetHandlerTask<Integer> {

		private Dialog loadingDialog;

		private static final int UPDATE_VIEW = 1;
		private static final int EMPTY_DATA = 2;
		private List<DealsOnMap> page = new ArrayList<DealsOnMap>();

		@Override
		public void preRequest() {
			// Each task creates its own dialog, so overlapping requests each show one and each
			// dismisses only its own.
			loadingDialog = new LoadingDialog(MapViewActivity.this);

			loadingDialog.show();
		}

		@Override
		public Integer parseData(HttpResponse response) {
			String responseText = responseToString(response);
			int result = 0;

			// The empty and "null" bodies are handled the same way as in Search. A JSON error also
			// still yields UPDATE_VIEW, with whatever entries were parsed before the error.
			if (responseText.equals("") || responseText.equals("null")) {
				result = EMPTY_DATA;
			} else {
				try {
					JSONObject dealsJsonObj = new JSONObject(responseText);
					JSONArray jsonArray = JSONArrayMock.mock(dealsJsonObj,
							"dealsMessage");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.optJSONObject(i);
						DealsOnMap deals = new DealsOnMap(obj);
						page.add(deals);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				result = UPDATE_VIEW;
			}

			return result;
		}

		@Override
		public void handleResult(Integer result) {
			// This replaces the contents of the same list that overItems reads, so a new response
			// replaces the previous deals instead of adding to them.
			dealsList.clear();
			dealsList.addAll(page);
			// The dialog is dismissed before the bubbles are rebuilt, whichever result code
			// arrives.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			switch (result) {
			case UPDATE_VIEW:
			case EMPTY_DATA:
				overItems.notifyDatasetChanged();
				break;
			default:
				Log.d(TAG, "some inconceivable happened");
				break;
			}
		}
	}
}
