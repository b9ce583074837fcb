package com.drarotro.android.map;

import com.baidu.mapapi.GeoPoint;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPoint {
	private static final String LONGITUDE = "longitude";
	private static final String LATITUDE = "latitude";
	public GeoPoint point;
	
	public MapPoint() {
		// Both coordinates are 0 in microdegrees.
		this.point = new GeoPoint(0, 0);
	}
	
	/**
	 * Invalid JSON leaves point null, so callers reading point must allow for that.
	 */
	public MapPoint(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			init(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public MapPoint(JSONObject json) {
		init(json);
	}
	
	
	private void init(JSONObject json) {
		// Values are read as integer microdegrees (E6); missing keys give 0. This matches the E6
		// getters used in toString. GeoPoint takes the latitude first.
		this.point = new GeoPoint(json.optInt(LATITUDE), json.optInt(LONGITUDE));
	}
	
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put(LONGITUDE, point.getLongitudeE6());
			json.put(LATITUDE, point.getLatitudeE6());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
}
