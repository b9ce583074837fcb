/*
 * Map overlay that draws a marker for each MapPoint in a list and shows a popup view, supplied by
 * subclasses through getPopupView, anchored above the tapped item. It tracks whether a popup is
 * open and for which index: tapping the open item closes it, tapping another moves it. The
 * constructor populates the items and opens the popup for the first item, so the list must not be
 * empty.
 */
package com.drarotro.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.List;

public abstract class OverItemT extends ItemizedOverlay<OverlayItem> {
	private boolean isPopup = false;
	private int currentPopupPoint = 0;
	private View popupView;
	private Drawable marker;
	private MapView mapView;
	private List<MapPoint> mGeoList;

	
	public OverItemT(Context context, MapView mapView, Drawable marker,
			List<MapPoint> list) {
		// Sets the marker's bounds so its bottom center sits on each item's point.
		super(boundCenterBottom(marker));
		this.marker = marker;
		this.mapView = mapView;
		this.mGeoList = list;
		// The list and view must be set before this, since populate calls size and createItem and
		// onTap uses the map view.
		populate();
		onTap(0);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		boundCenterBottom(marker);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return new OverlayItem(mGeoList.get(i).point, "", "");
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	@Override
	protected boolean onTap(int i) {



		setFocus(new OverlayItem(mGeoList.get(i).point, "", ""));

		if (isPopup) {
			mapView.removeView(popupView);
			isPopup = false;
			// For example, with a popup open on item 2, tapping 2 closes it, while tapping 3
			// closes it and opens one on 3.
			if (currentPopupPoint != i) {
				showPopupView(i);
			}
		} else {
			showPopupView(i);
		}
		// Returns false, so the tap is not reported as handled.
		return false;
	}
	
	private void showPopupView(int i) {
		popupView = getPopupView(i);
		Point p = new Point();
		// The point goes to pixels and back, and the result anchors the popup by its bottom
		// center.
		mapView.getProjection().toPixels(mGeoList.get(i).point, p);
		GeoPoint point1 = mapView.getProjection().fromPixels(p.x, p.y);
		mapView.addView(popupView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, point1,
				MapView.LayoutParams.BOTTOM_CENTER));
		isPopup = true;
		currentPopupPoint = i;
	}

	protected abstract View getPopupView(int position);
}
