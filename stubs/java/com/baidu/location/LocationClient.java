/*
 * Stand-in for the Baidu location SDK's LocationClient, a device stand-in: after start() it
 * reports once, from a background thread, the position given by the Java system property
 * "baidu.location" ("lat,lon", e.g. "39.9,116.4") to the registered listeners. When the property
 * is unset or unreadable it reports nothing. stop() ends it (a fix not yet reported is dropped).
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public synchronized void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		new Thread(new Runnable() {
			public void run() {
				String value = System.getProperty("baidu.location");
				if (value == null) {
					return;
				}
				BDLocation location;
				try {
					String[] parts = value.split(",");
					location = new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
				} catch (RuntimeException e) {
					return;
				}
				List<BDLocationListener> targets;
				synchronized (LocationClient.this) {
					if (!started) {
						return;
					}
					targets = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(location);
				}
			}
		}).start();
	}

	public synchronized void stop() {
		started = false;
	}
}
