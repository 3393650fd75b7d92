// Stand-in for the Baidu location SDK's LocationClient: each start() reports, on the main thread, the
// location that the System properties location.city/.address/.latitude/.longitude give (see BDLocation).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** stop() counts up, so that a report posted before it is dropped */
	private int stops;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		final int stopsAtStart = stops;
		handler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = new BDLocation();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (stops != stopsAtStart) {
						return;
					}
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		stops++;
	}
}
