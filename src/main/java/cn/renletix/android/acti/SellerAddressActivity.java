/*
 * Shows one seller on a map, centred at zoom 17 on the coordinates passed in the intent, with a
 * marker and a bubble giving the name and address. onCreate builds a one-item list and hands it to
 * SellerLocationOverlay. The overlay turns the list into map items and opens the bubble for item 0
 * once the map view runs its queued work. The shared map manager from MapViewUtil is started in
 * onResume and stopped in onPause, so it runs only while this screen is visible.
 */
package cn.renletix.android.acti;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.renletix.android.R;
import cn.renletix.android.model.BundleKey;
import cn.renletix.android.model.SellerInfo;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.drarotro.android.map.MapViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SellerAddressActivity extends MapActivity {
	private BMapManager mapManager;
	private MapView mapView;
	private MapController controller;
	private View returnBtn;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.acti_seller_address);
		returnBtn = findViewById(R.id.return_button);
		
		mapManager = MapViewUtil.mapManager;
		this.initMapActivity(MapViewUtil.mapManager);
		
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setDrawOverlayWhenZooming(true);
		controller = mapView.getController();
		controller.setZoom(17);
		
		Intent intent = getIntent();
		// Coordinates arrive as integers and default to 0 when missing; GeoPoint takes latitude
		// first, then longitude.
		int lon = intent.getIntExtra(BundleKey.LONGITUDE, 0);
		int lat = intent.getIntExtra(BundleKey.LATITUDE, 0);
		controller.setCenter(new GeoPoint(lat, lon));
		String sellerName = intent.getStringExtra(BundleKey.SELLER_NAME);
		String address = intent.getStringExtra(BundleKey.SELLER_ADDRESS);
		
		List<SellerInfo> list = new ArrayList<SellerInfo>();
		list.add(new SellerInfo(lon, lat, sellerName, address));
		Overlay sellerLocationOverlay = new SellerLocationOverlay(this, 
				getResources().getDrawable(R.drawable.map_marker_64), list);
		
		mapView.getOverlays().add(sellerLocationOverlay);
		initReturnClick();
	}
	
	private void initReturnClick() {
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}
	
	@Override
	protected void onPause() {
		// Stopped before super.onPause and started before super.onResume, so the shared manager
		// only runs while this screen is in the foreground.
		mapManager.stop();

		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mapManager.start();
		
		super.onResume();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	private class SellerLocationOverlay extends ItemizedOverlay<OverlayItem> {
		private List<SellerInfo> mList = new ArrayList<SellerInfo>();
		private Drawable marker;
		private View popupView;
		/**
		 * Tracks whether popupView is attached, so each tap on the marker switches the bubble on
		 * or off.
		 */
		private boolean isPopup = false;
		private LayoutInflater inflater;

		public SellerLocationOverlay(Context context, Drawable marker, List<SellerInfo> list) {
			super(boundCenterBottom(marker));

			this.marker = marker;
			mList.addAll(list);
			inflater = LayoutInflater.from(context);
			// Must follow mList.addAll, because populate builds items through size and createItem.
			populate();

			// show the seller's bubble once the map is laid out
			mapView.post(new Runnable() {
				@Override
				public void run() {
					// Index 0 exists because onCreate always passes exactly one seller.
					onTap(0);
				}
			});
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);

			// Re-applies the bottom-centre bounds to the marker drawable after each draw.
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return new OverlayItem(new GeoPoint(mList.get(i).lat,
					mList.get(i).lon), mList.get(i).name,
					mList.get(i).address);
		}

		@Override
		public int size() {
			return mList.size();
		}

		@Override
		public boolean onTap(int i) {
			// Focuses a new item built from the same seller data, not the one createItem returned.
			setFocus(new OverlayItem(new GeoPoint(mList.get(i).lat,
					mList.get(i).lon), mList.get(i).name,
					mList.get(i).address));

			if (isPopup) {
				mapView.removeView(popupView);
				isPopup = false;
			} else {
				showPopupView(i);
			}

			// Returning false lets the tap continue to other handlers.
			return false;
		}
		
		private void showPopupView(int i) {
			popupView = getPopupView(i);
			Point p = new Point();
			// Converts the seller position to screen pixels and back to a GeoPoint, which anchors
			// the bubble by its bottom centre at that map point.
			mapView.getProjection().toPixels(
					new GeoPoint(mList.get(i).lat, mList.get(i).lon), p);
			GeoPoint point = mapView.getProjection().fromPixels(p.x, p.y);
			mapView.addView(popupView,
					new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
							MapView.LayoutParams.WRAP_CONTENT, point,
							MapView.LayoutParams.BOTTOM_CENTER));
			isPopup = true;
		}

		private View getPopupView(int i) {
			// A fresh bubble is inflated on each open; the previous one was removed when it was
			// closed.
			View popupView = inflater.inflate(R.layout.map_popup_bubble, null);
			TextView sellerName = (TextView) popupView.findViewById(R.id.name);
			TextView address = (TextView) popupView.findViewById(R.id.address);

			sellerName.setText(mList.get(i).name);
			address.setText(mList.get(i).address);

			return popupView;
		}

	}
}
