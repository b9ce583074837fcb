package com.baidu.location;

// Stand-in for the BDLocation of Baidu's location SDK: one fix of the LocationClient stand-in, in degrees.
public class BDLocation {
	private String city;
	private double longitude;
	private double latitude;

	BDLocation(String city, double longitude, double latitude) {
		this.city = city;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getCity() {
		return city;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
