package com.ixmeto.xixiaoqu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Answers whether a data network or Wi-Fi is available.
 */
public class NetManager {

	private Context context;

	public NetManager(Context context) {
		this.context = context;
	}

	/**
	 * True when some network connection is up.
	 */
	public boolean isOpenNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when Wi-Fi is switched on.
	 */
	public boolean isOpenWifi() {
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wm != null && wm.isWifiEnabled();
	}
}
