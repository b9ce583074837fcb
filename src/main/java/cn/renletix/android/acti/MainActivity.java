/*
 * Hosts the app's five top-level screens as tabs and starts on the third one. While it exists it
 * registers its handler in the application's holder under its class's simple name. Any component
 * can therefore send it a FINISH message to close it; other messages go to handleMsg, which
 * ignores them. Pressing back twice within 1.5 seconds exits.
 */
package cn.renletix.android.acti;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TabHost;
import android.widget.Toast;

import cn.renletix.android.R;

import com.drarotro.android.model.IHandleHolder;
import com.drarotro.android.model.IHandler;
import com.drarotro.android.ui.tab.AnimationTabHost;

public class MainActivity extends TabActivity implements IHandler {
	private AnimationTabHost tabHost;
	private long back = 0L;
	/**
	 * Routes messages sent through the holder: FINISH closes the activity, any other message is
	 * passed to handleMsg.
	 */
	protected Handler h = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == FINISH) {
				finish();
			} else {
				MainActivity.this.handleMsg(msg);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_main);
		// Registered before the tabs are built and removed in onDestroy, so lookups by this name
		// fail once the activity is gone.
		getHolder().putHandler(getClass().getSimpleName(), h);
		createUI();
	}

	private void createUI() {
		LayoutInflater inflater = LayoutInflater.from(this);
		TabHost.TabSpec spec;
		tabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		// deals
		spec = tabHost.newTabSpec("tab1");
		spec.setIndicator(inflater.inflate(R.layout.tab_btn_1, null))
				.setContent(new Intent(this, DealsActivity.class));
		tabHost.addTab(spec);
		// map view
		spec = tabHost.newTabSpec("tab2");
		spec.setIndicator(inflater.inflate(R.layout.tab_btn_2, null))
				.setContent(new Intent(this, MapViewActivity.class));
		tabHost.addTab(spec);
		// discover
		spec = tabHost.newTabSpec("tab3");
		spec.setIndicator(inflater.inflate(R.layout.tab_btn_3, null))
				.setContent(new Intent(this, DiscoverActivity.class));
		tabHost.addTab(spec);
		// favor
		spec = tabHost.newTabSpec("tab4");
		spec.setIndicator(inflater.inflate(R.layout.tab_btn_4, null))
				.setContent(new Intent(this, FavorActivity.class));
		tabHost.addTab(spec);
		// setting
		spec = tabHost.newTabSpec("tab5");
		spec.setIndicator(inflater.inflate(R.layout.tab_btn_5, null))
				.setContent(new Intent(this, SettingActivity.class));
		tabHost.addTab(spec);

		// Index 2 is the third tab added, the one hosting DiscoverActivity.
		tabHost.setCurrentTab(2);
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	public IHandleHolder getHolder() {
		// The application object must implement IHandleHolder, or this cast throws
		// ClassCastException.
		return (IHandleHolder) getApplication();
	}

	@Override
	protected void onDestroy() {
		getHolder().removeHandler(getClass().getSimpleName());
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long current = System.currentTimeMillis();
			// back starts at 0, so the first press only shows the toast and records its time. A
			// second press 1000 ms later exits; one 2000 ms later shows the toast again and
			// restarts the window.
			if (current - back < 1500l) {
				finish();
			} else {
				back = current;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}
}
