/*
 * Stand-in for ShareSDK's QQ platform: the QQ sign-in stand-in (profile from the system property
 * sharesdk.QQ.profile, see Platform).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	@Override
	public String getName() {
		return NAME;
	}
}
