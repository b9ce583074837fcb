package com.baidu.mapapi;

// Stand-in for the MKGeneralListener of Baidu's map SDK: hears the network and key checks of BMapManager.
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
