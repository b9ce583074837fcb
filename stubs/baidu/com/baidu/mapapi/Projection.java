package com.baidu.mapapi;

import android.graphics.Point;

// Stand-in for the Projection of Baidu's map SDK: turns map points into view pixels and back.
public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
