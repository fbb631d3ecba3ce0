/*
 * Stand-in for ShareSDK's WeChat platform: the WeChat sign-in stand-in (profile from the system
 * property sharesdk.Wechat.profile, see Platform).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	@Override
	public String getName() {
		return NAME;
	}
}
