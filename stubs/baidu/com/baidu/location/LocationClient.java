package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the LocationClient of Baidu's location SDK: the device that finds where the phone is.
// Where it is comes from system properties, so each run says it: "location.city", "location.longitude"
// and "location.latitude" (degrees, in the coordinate type asked for). Each start() gives one fix to the
// registered listeners on the main thread. The fix names a city only when the option asks for the
// address ("all") and location.city is set.
public class LocationClient {
	private Handler handler;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private Runnable fix = new Runnable() {
		public void run() {
			String city = "all".equals(option.addrType) ? System.getProperty("location.city") : null;
			BDLocation location = new BDLocation(city,
					Double.parseDouble(System.getProperty("location.longitude", "0")),
					Double.parseDouble(System.getProperty("location.latitude", "0")));
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.post(fix);
	}

	public void stop() {
		handler.removeCallbacks(fix);
	}
}
