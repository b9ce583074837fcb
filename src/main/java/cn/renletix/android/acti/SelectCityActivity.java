/*
 * Lists the cached cities and stores the one the user taps as the current city in the location
 * cache. On a tap, the next step depends on whether a client id is already cached: without one, a
 * GetClientId request runs and, on success, continues like a tap on first launch. On first launch
 * (IS_ON_APP_START set), finishing opens MainActivity, sends a usage log and checks for a new
 * version. Otherwise, the Discover, Deals and MapView screens that have a registered handler get a
 * SWITCH_CITY message, and this screen closes.
 */
package cn.renletix.android.acti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.renletix.android.R;
import cn.renletix.android.cache.CityListCache;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.cache.LocationCache;
import cn.renletix.android.model.BundleKey;
import cn.renletix.android.model.City;
import cn.renletix.android.model.MyLocation;
import cn.renletix.android.net.GetClientIdParams;
import cn.renletix.android.net.GetVersionInfoParams;
import cn.renletix.android.net.LogParams;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;
import com.drarotro.android.version.VersionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends CommonActivity {
	private static final int START_MAIN_ACTIVITY = 1;
	/**
	 * Filled once from CityListCache in onCreate; the adapter and the click listener both index
	 * into this list directly, so positions match list order.
	 */
	private List<City> mCityList = new ArrayList<City>();
	private ListView cityListView;
	private View returnBtn;
	private BaseAdapter adapter;
	/**
	 * Read only when a city is tapped, which happens after onCreate has set it from the intent
	 * extra; a missing extra leaves it false.
	 */
	private boolean isOnAppStart = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.acti_select_city);
		CityListCache cache = new CityListCache();
		mCityList.addAll(cache.getCacheData(sp));
		
		returnBtn = findViewById(R.id.return_button);
		cityListView = (ListView) findViewById(R.id.city_list);
		adapter = new CityListAdapter(this);
		cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				City city = mCityList.get(position);
				LocationCache locCache = new LocationCache();
				// Keeps the cached realCity and pairs it with the tapped city, so only the chosen
				// city changes.
				MyLocation loc = new MyLocation(locCache.getCacheData(sp).realCity, city);
				locCache.setCacheData(sp, loc);

				if (isClientIdExist()) {
					if (isOnAppStart) {
						onAppStartFinish();
					} else {
						// tell the city-dependent screens that the city changed
						Handler discoverHandler = getHolder().getHandler(DiscoverActivity.class.getSimpleName());
						Handler dealsHandler = getHolder().getHandler(DealsActivity.class.getSimpleName());
						Handler mapViewHandler = getHolder().getHandler(MapViewActivity.class.getSimpleName());
						if (discoverHandler != null) {
							Message.obtain(discoverHandler, DiscoverActivity.SWITCH_CITY).sendToTarget();
						}
						if (dealsHandler != null) {
							Message.obtain(dealsHandler, DealsActivity.SWITCH_CITY).sendToTarget();
						}
						if (mapViewHandler != null) {
							Message.obtain(mapViewHandler, MapViewActivity.SWITCH_CITY).sendToTarget();
						}
						
						finish();
					}
				} else {
					// getClientId reads the location cache back, so the request carries the city
					// just written above.
					getClientId();
				}

			}
		});
		
		initReturnClick();
		isOnAppStart = getIntent().getBooleanExtra(BundleKey.IS_ON_APP_START, false);
	}
	
	private void initReturnClick() {
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void handleMsg(Message msg) {
		// Any other message code is ignored.
		if (msg.what == START_MAIN_ACTIVITY) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	
	private boolean isClientIdExist() {
		ClientIdCache cache = new ClientIdCache();
		// An empty cached value counts as no client id.
		return !cache.getCacheData(sp).equals("");
	}
	
	private void getClientId() {
		LocationCache cache = new LocationCache();
		MyLocation loc = cache.getCacheData(sp);

		String src = this.getResources().getString(R.string.market_id);
		AsyncNetTaskRunner.excuteTask(new GetClientIdParams(this, src, loc.city.cityId), new GetClientId());
	}
	
	private void onAppStartFailed() {
		// Skips the dialog if the activity is already closing, since a dialog cannot be shown on a
		// finishing window.
		if (!this.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SelectCityActivity.this);
			builder.setTitle("提示");
			builder.setMessage("网络错误，请退出程序重试");
			builder.setNeutralButton("退出程序", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			
			// Not cancelable, so the only way out is the button, which closes this screen.
			builder.setCancelable(false);
			builder.show();
		}
	}
	
	private void onAppStartFinish() {
		// Opening MainActivity is queued as a message and happens later through handleMsg; the log
		// and the version check start right away.
		Message.obtain(h, START_MAIN_ACTIVITY).sendToTarget();
		sendLog();
		checkVersionUpdate();
	}
	
	private void checkVersionUpdate() {
		ClientIdCache clientIdCache = new ClientIdCache();
		VersionUtil.checkVersionUpdate(SelectCityActivity.this, getHolder(), new GetVersionInfoParams(clientIdCache.getCacheData(sp)));
	}
	
	private void sendLog() {
		// Milliseconds since the epoch, sent with the client id and the selected city's longitude,
		// latitude and id.
		long time = new Date().getTime();
		LocationCache cache = new LocationCache();
		MyLocation loc = cache.getCacheData(sp);
		City c = loc.getCity();
		
		ClientIdCache clientIdCache = new ClientIdCache();
		AsyncNetTaskRunner.excuteTask(
				new LogParams(clientIdCache.getCacheData(sp), time, c.lon, c.lat, c.cityId), new SendLog());
	}

	private class GetClientId extends BasicNetHandlerTask<Integer> {
		private static final int SUCCESS = 0;
		private static final int FAIL = 1;

		@Override
		public void preRequest() {
		}

		@Override
		public Integer parseData(HttpResponse response) {
			// Stays FAIL when the response is empty or the JSON cannot be parsed; SUCCESS is set
			// only after the id is cached.
			int result = FAIL;

			String responseText = responseToString(response);
			if (!responseText.equals("")) {
				try {
					JSONObject jobject = new JSONObject(responseText);

					String clientId = jobject.optString("clientid");
					ClientIdCache cache = new ClientIdCache();
					cache.setCacheData(sp, clientId);

					result = SUCCESS;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		public void handleResult(Integer result) {
			switch (result) {
			case SUCCESS:
				Log.d("GetClientId", "get client id success");
				onAppStartFinish();
				break;

			case FAIL:
				Log.d("GetClientId", "get client id fail");
				onAppStartFailed();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Sends the log and ignores the reply: parseData returns null and handleResult does nothing.
	 */
	private class SendLog extends BasicNetHandlerTask<String> {
		@Override
		public void preRequest() {
		}

		@Override
		public String parseData(HttpResponse response) {
			return null;
		}

		@Override
		public void handleResult(String result) {
		}
	}
	

	private class CityListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		CityListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mCityList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because cities have no separate numeric key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = (TextView)inflater.inflate(R.layout.list_item_city, null);
			v.setText(mCityList.get(position).cityName);
			
			return v;
		}
		
	}
}
