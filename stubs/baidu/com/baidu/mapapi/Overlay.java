package com.baidu.mapapi;

import android.graphics.Canvas;

// Stand-in for the Overlay of Baidu's map SDK: a layer that MapView draws over the map and offers taps to.
public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
