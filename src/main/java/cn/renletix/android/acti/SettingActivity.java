/*
 * Settings tab with rows that open the city picker, About Us, Feedback and App Recommend screens,
 * clear cached files and check for a new version. The city row shows the currently selected city,
 * refreshed in onResume, so a city chosen in SelectCityActivity appears when this tab returns to
 * the front. SelectCityActivity is opened without IS_ON_APP_START, so a pick there notifies the
 * open screens and closes instead of launching MainActivity.
 */
package cn.renletix.android.acti;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.cache.LocationCache;
import cn.renletix.android.model.City;
import cn.renletix.android.net.GetVersionInfoParams;
import cn.renletix.android.util.CacheClearUtil;

import com.drarotro.android.model.CommonActivity;
import com.drarotro.android.util.EnvironmentUtil;
import com.drarotro.android.version.VersionUtil;

import java.io.File;

public class SettingActivity extends CommonActivity {
    private View switchCity;
    private TextView cityName;
    private View clearCache;
    private View feedback;
    private View checkUpdate;
    private View aboutUs;
    private View appRecommend;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.acti_setting);

        switchCity = findViewById(R.id.switch_city);
        cityName = (TextView) findViewById(R.id.city_name);
        clearCache = findViewById(R.id.cache_clear);
		feedback = findViewById(R.id.feedback);
		checkUpdate = findViewById(R.id.version_check);
		aboutUs = findViewById(R.id.about_us);
		appRecommend = findViewById(R.id.app_recommend);
		
		init();
    }

	@Override
	public void handleMsg(Message msg) {
	}

	/**
	 * Returning false for every key passes all keys, including Back, on to MainActivity, which
	 * holds the tabs and exits on a second Back, as the other tabs do.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	public void init() {
		switchCity.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// No IS_ON_APP_START extra, so the picker treats the choice as a city change, not
				// a first launch.
				Intent intent = new Intent(SettingActivity.this, SelectCityActivity.class);
				startActivity(intent);
			}});
		
		aboutUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
				startActivity(intent);
			}
		});
		
		clearCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the folder path under the SD card root and deletes it through
				// CacheClearUtil; the toast reports whether clearing succeeded.
				String p = EnvironmentUtil.getSdCardPath() + File.separator + "yqh20";
				boolean result = CacheClearUtil.clear(p);
				Toast.makeText(SettingActivity.this, result ? "清理成功" : "清理失败", Toast.LENGTH_SHORT).show();
			}
		});
		
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
		});
		
		checkUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClientIdCache clientIdCache = new ClientIdCache();
				// true: say so in a toast when this version is already the newest.
				VersionUtil.checkVersionUpdate(SettingActivity.this, getHolder(), new GetVersionInfoParams(clientIdCache.getCacheData(sp)), true);
			}
		});
		
		appRecommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AppRecommendActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reads the location cache on every resume, not just in onCreate, so a city change made
		// while this tab was in the background is shown.
		LocationCache cache = new LocationCache();
		City c = cache.getCacheData(sp).city;
		// A cache with no selected city leaves the label as it was.
		if (c != null) {
			cityName.setText(c.cityName);
		}
	}
}
