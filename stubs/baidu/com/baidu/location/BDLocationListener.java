package com.baidu.location;

// Stand-in for the BDLocationListener of Baidu's location SDK: hears the fixes of a LocationClient.
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
