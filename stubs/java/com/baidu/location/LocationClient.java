// Stand-in for the Baidu location SDK (a device: the phone's position): start() reports one fix
// to every registered listener on the main thread, from a point in 杭州市 unless the system
// properties stub.location.lat, stub.location.lng and stub.location.city say otherwise.
package com.baidu.location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option;
	private volatile boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		final BDLocation location = new BDLocation();
		location.latitude = Double.parseDouble(System.getProperty("stub.location.lat", "30.2741"));
		location.longitude = Double.parseDouble(System.getProperty("stub.location.lng", "120.1551"));
		location.city = System.getProperty("stub.location.city", "杭州市");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	// Called from the main thread and from a Timer thread.
	public void stop() {
		started = false;
	}
}
