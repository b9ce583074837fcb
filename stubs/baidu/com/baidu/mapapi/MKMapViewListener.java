package com.baidu.mapapi;

// Stand-in for the MKMapViewListener of Baidu's map SDK: told when the map has finished a move.
public interface MKMapViewListener {
	void onMapMoveFinish();
}
