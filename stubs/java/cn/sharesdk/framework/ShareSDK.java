/*
 * Stand-in for ShareSDK's ShareSDK entry class: initSDK has nothing to set up; getPlatform returns
 * this process's single QQ or Wechat sign-in stand-in (null for any other name).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static Platform qq;
	private static Platform wechat;

	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		if (QQ.NAME.equals(name)) {
			if (qq == null) {
				qq = new QQ();
			}
			return qq;
		}
		if (Wechat.NAME.equals(name)) {
			if (wechat == null) {
				wechat = new Wechat();
			}
			return wechat;
		}
		return null;
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}
}
