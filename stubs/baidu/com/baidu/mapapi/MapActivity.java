package com.baidu.mapapi;

import android.app.Activity;

// Stand-in for the MapActivity of Baidu's map SDK: an Activity holding maps. The stand-in's maps need
// no engine bound to the activity, so initMapActivity only accepts the manager.
public abstract class MapActivity extends Activity {
	protected boolean initMapActivity(BMapManager manager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
