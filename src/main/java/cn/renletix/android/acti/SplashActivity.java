/*
 * Runs the app's start-up sequence behind the splash layout, then hands off to the main screen or
 * to city selection. Control passes through a chain of callbacks: a network check, a download of
 * the city list, which is cached, a single location fix matched against that list, an optional
 * client-ID download, and finally a message that opens MainActivity while a log and a version
 * check are started. Each step writes a cache that a later step reads, so the steps cannot be
 * reordered. Any network failure ends in ON_APP_START_FAILED, which is held back until three
 * seconds after the start.
 */
package cn.renletix.android.acti;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.renletix.android.R;
import cn.renletix.android.cache.CityListCache;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.cache.LocationCache;
import cn.renletix.android.model.BundleKey;
import cn.renletix.android.model.City;
import cn.renletix.android.model.MyLocation;
import cn.renletix.android.net.GetCityListParams;
import cn.renletix.android.net.GetClientIdParams;
import cn.renletix.android.net.GetVersionInfoParams;
import cn.renletix.android.net.LogParams;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;
import com.drarotro.android.util.EnvironmentUtil;
import com.drarotro.android.version.VersionUtil;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用启动界面
 */
public class SplashActivity extends CommonActivity {

	/**
	 * Message codes handled by handleMsg; both lead to MainActivity, and the failure code shows an
	 * error toast first.
	 */
	private static final int START_MAIN_ACTIVITY = 1;
	private static final int ON_APP_START_FAILED = 2;

	public LocationClient mLocationClient = null;// 百度定位
	
	/**
	 * Set by start() and compared in onAppStartFailed to hold the splash for its minimum time.
	 */
	private long start = 0;// 启动流程开始的时间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_splash);

		// 百度定位初始化
		mLocationClient = new LocationClient(this);
		// Set up for one network-based fix with address data, because the listener needs the city
		// name from the address to match against the cached list.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 不打开GPS
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		option.setAddrType("all");// 返回地址信息
		option.setScanSpan(0);// 一次定位
		mLocationClient.setLocOption(option);
		// The listener is registered here, before any fix is requested; getLocation only starts
		// the client once the city list has been cached.
		mLocationClient.registerLocationListener(mLocationListener);

		start();
	}

	@Override
	public void handleMsg(Message msg) {
		// Both branches call finish, so the splash screen is not left on the back stack; a failed
		// start still enters MainActivity, only with a toast first.
		if(msg.what == START_MAIN_ACTIVITY) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else if(msg.what == ON_APP_START_FAILED) {
			Toast.makeText(this, "你的网络出错啦", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	// 流程开始
	private void start() {
		start = System.currentTimeMillis();
		
		// Both checks must pass; with no connection the download is never attempted and the
		// failure path starts at once, which still waits out the three seconds.
		if(EnvironmentUtil.isNetWorkAvailable(this) && EnvironmentUtil.isNetConnent(this)) {
			getCityList();// 先获取最新版城市列表数据
		} else {
			onAppStartFailed();
		}
	}
	
	// 获取城市列表（最新数据）
	private void getCityList() {
		AsyncNetTaskRunner.excuteTask(
				new GetCityListParams(null), 
				new GetCityList());
	}
	
	// 客户端ID本地是否存在
	private boolean isClientIdExist() {
		ClientIdCache cache = new ClientIdCache();
		// An empty cached string counts as no ID, so the listener goes on to request one.
		return !cache.getCacheData(sp).equals("");
	}
	
	// 获取客户端ID
	private void getClientId() {
		LocationCache cache = new LocationCache();
		// The listener caches this location just before calling here, and the city's ID is sent
		// with the request.
		MyLocation loc = cache.getCacheData(sp);

		String src = getResources().getString(R.string.market_id);

		AsyncNetTaskRunner.excuteTask(
				new GetClientIdParams(this, src, loc.city.cityId), 
				new GetClientId());
	}
	
	// 获取当前位置信息
	private void getLocation() {
		mLocationClient.start();	// 开始定位
	}
	
	// 选择城市界面
	private void selectCity() {
		Intent intent = new Intent(this, SelectCityActivity.class);
		intent.putExtra(BundleKey.IS_ON_APP_START, true);
		startActivity(intent);
		
		Toast.makeText(this, "定位失败，请选择城市", Toast.LENGTH_SHORT).show();
		// Once finishing, any later onAppStartFailed returns early through its isFinishing check.
		finish();
	}
	
	// 发送日志
	private void sendLog() {
		long time = new Date().getTime();

		LocationCache cache = new LocationCache();
		MyLocation loc = cache.getCacheData(sp);
		City c = loc.getCity();

		ClientIdCache clientIdCache = new ClientIdCache();
		
		// Sends the cached client ID, the current time in milliseconds, and the cached city's
		// coordinates and ID; SendLog ignores the reply.
		AsyncNetTaskRunner.excuteTask(
				new LogParams(clientIdCache.getCacheData(sp), time, c.lon, c.lat, c.cityId), 
				new SendLog());
	}
	
	// 检查版本更新
	private void checkVersionUpdate() {
		ClientIdCache clientIdCache = new ClientIdCache();
		
		VersionUtil.checkVersionUpdate(
				this, getHolder(), 
				new GetVersionInfoParams(clientIdCache.getCacheData(sp)));
	}
	
	// 启动完成，进入MainActivity，并发送日志、检查版本更新
	private void onAppStartFinish() {
		// The main screen is requested first; the log and the version check are started only
		// afterwards.
		Message.obtain(h, START_MAIN_ACTIVITY).sendToTarget();
		sendLog();
		checkVersionUpdate();
	}
	
	// 启动过程出错，若超过3秒则直接进入MainActivity，若不到3秒则等到3秒之后再进入MainActivity
	private void onAppStartFailed() {
		// Stops a second exit: if selectCity or a finish has already run, no failure message is
		// queued.
		if(isFinishing()) {// 已经进行别的逻辑
			return;
		}
		
		long end = System.currentTimeMillis();
		// The failure screen is held until 3000 ms after start. For example, a failure at 1200 ms
		// fires its message 1800 ms later; the timer's thread ends once it has.
		if(end - start < 3000) {// 不到3秒
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message.obtain(h, ON_APP_START_FAILED).sendToTarget();
					timer.cancel();
				}
			};
			// 延迟到3秒时发送消息
			timer.schedule(task, 3000 - (end - start));
		} else {// 超过3秒
			Message.obtain(h, ON_APP_START_FAILED).sendToTarget();
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mLocationClient != null) {
			// Stops the location client started by getLocation when the activity is torn down.
			mLocationClient.stop();
		}
		super.onDestroy();
	}
	
	// 获取城市列表（最新数据）
	private class GetCityList extends BasicNetHandlerTask<Integer> {
		/**
		 * Result codes returned by parseData and switched on in handleResult.
		 */
		private static final int SUCCESS = 0;
		private static final int FAIL = 1;

		@Override
		public void preRequest() {
		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);
			// Any non-empty body is stored as raw text, so its content is not checked here.
			if(!responseText.equals("")) {
				CityListCache cache = new CityListCache();
				cache.setCacheData(sp, responseText);

				result = SUCCESS;
			}

			return result;
		}

		@Override
		public void handleResult(Integer result) {
			switch(result) {
			case SUCCESS:
				Log.d("GetCityList", "get city list success");
				// Location starts only after the list is cached, because the listener matches the
				// fix against it.
				getLocation();
				break;
			case FAIL:
				Log.d("GetCityList", "get city list fail");
				onAppStartFailed();
				break;
			default:
				break;
			}
		}
	}
	
	// 获取客户端ID
	private class GetClientId extends BasicNetHandlerTask<Integer> {
		private static final int SUCCESS = 0;
		private static final int FAIL = 1;

		@Override
		public void preRequest() {
		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);
			if(!responseText.equals("")) {
				try {
					JSONObject json = new JSONObject(responseText);
					// optString yields an empty string when the key is missing, and that value is
					// still cached and reported as success.
					String clientId = json.optString("clientid");
					ClientIdCache cache = new ClientIdCache();
					cache.setCacheData(sp, clientId);
					result = SUCCESS;
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		public void handleResult(Integer result) {
			switch(result) {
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

	// 百度定位监听
	private BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			String cityName = location.getCity();
			if(cityName != null && !cityName.equals("")) {
				CityListCache cache = new CityListCache();
				List<City> cityList = cache.getCacheData(sp);
				for(City c : cityList) {
					// 有时可能不会出现完全一样的情况，如："许昌市"，这是为了增强容错性
					if(cityName.contains(c.cityName) || c.cityName.contains(cityName)) {
						// Degrees are stored as truncated integer millionths; for example,
						// 113.852345 becomes 113852345.
						c.lon = (int) (location.getLongitude() * 1e6);
						c.lat = (int) (location.getLatitude() * 1e6);
						// The matched city fills both slots of MyLocation, with coordinates taken
						// from the fix rather than from the list.
						MyLocation loc = new MyLocation(c, c);
						LocationCache locCache = new LocationCache();
						locCache.setCacheData(sp, loc);

						Log.d("getLocation", "get location success");
						// 定位成功获取到信息即可算作启动完成
						if(isClientIdExist()) {
							onAppStartFinish();
						} else {
							getClientId();
						}

						// Returns so that the first matching city wins and the no-match path below
						// is skipped.
						return;
					}
				}

				// The name was found but not in the list, so a city holding only that name is
				// cached before the user chooses one.
				MyLocation loc = new MyLocation(new City(cityName), new City(cityName));
				LocationCache locCache = new LocationCache();
				locCache.setCacheData(sp, loc);

				Log.d("getLocation", "get location success but no such city record");
				selectCity();
			} else {
				Log.d("getLocation", "get city fail after get address");
				// No city known: an empty one is cached, so that the city picked by hand can be stored beside it.
				new LocationCache().setCacheData(sp, new MyLocation(new City(""), new City("")));
				selectCity();
			}
		}
	};
	
	// 发送日志（不处理返回数据）
	private class SendLog extends BasicNetHandlerTask<String> {

		@Override
		public void preRequest() {
		}

		@Override
		public String parseData(HttpResponse response) {
			// Returns null because the reply is not used.
			return null;
		}

		@Override
		public void handleResult(String result) {
		}
	}
}
