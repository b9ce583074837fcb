package com.baidu.mapapi;

// Stand-in for the MapController of Baidu's map SDK: moves its MapView.
public class MapController {
	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	public int setZoom(int level) {
		return mapView.setZoom(level);
	}
}
