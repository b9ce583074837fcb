/*
 * Adds integer map coordinates, read from "longitude" and "latitude", to a deal parsed by Deals.
 */
package cn.renletix.android.model;

import org.json.JSONObject;

public class DealsOnMap extends Deals {

	/** 经度 */
	public int lon;

	/** 纬度 */
	public int lat;

	public DealsOnMap(JSONObject json) {
		super(json);

		this.lon = 0;
		this.lat = 0;

		this.lon = json.optInt("longitude");
		this.lat = json.optInt("latitude");
	}
}
