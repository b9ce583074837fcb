package com.baidu.location;

// Stand-in for the LocationClientOption of Baidu's location SDK: the settings a LocationClient asks with.
public class LocationClientOption {
	boolean openGps;
	String coorType = "gcj02";
	String addrType = "";
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
