/*
 * Shows a map centered on the first location passed in the intent as a list of JSON strings, each
 * parsed into a MapPoint; with none it centers on a fixed default point. It reuses the manager
 * created by MapViewUtil.init, which must have been called before this activity starts, and starts
 * and stops that manager as the activity resumes and pauses.
 */
package com.drarotro.android.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import java.util.ArrayList;
import java.util.List;

public class MapViewActivity extends MapActivity {
	public static final String LOCATIONS_ON_MAP = "com.drarotro.android.map.LOCATIONS_ON_MAP";
	private MapController controller;
	private MapView mapView;
	private Overlay locationOverlay = null;
	private Drawable marker;
	private BMapManager mapManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_mapview);
		
		Intent intent = getIntent();
		List<String> list = null;
		if (intent != null) {
			// Null when the extra is absent, which leaves the point list empty.
			list = intent.getStringArrayListExtra(LOCATIONS_ON_MAP);
		}
		
		mapManager = MapViewUtil.mapManager;
		initMapActivity(MapViewUtil.mapManager);
		
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapView.setDrawOverlayWhenZooming(true);
		
		
		
		controller = mapView.getController();
		controller.setZoom(17);
		// Coordinates are integer microdegrees, latitude first, as GeoPoint takes them.
		GeoPoint defPoint = new GeoPoint(22539807, 113949796);
		List<MapPoint> mList = new ArrayList<MapPoint>();
		if (list != null) {
			for (String str : list) {
				mList.add(new MapPoint(str));
			}
		}

		// Only the first parsed point is used here, to set the center.
		if (mList.size() > 0) {
			controller.setCenter(mList.get(0).point);
		} else {
			controller.setCenter(defPoint);
		}
		
	}
	
	@Override
	protected void onPause() {
		mapManager.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapManager.start();
		super.onResume();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
