package com.ixmeto.xixiaoqu.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ixmeto.xixiaoqu.http.HttpUtil;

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
		return HttpUtil.isNetworkAvailable(context);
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
