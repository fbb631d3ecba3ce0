/*
 * Holds fixed string settings for each share channel: app ids, keys and secrets, plus enable and
 * bypass-approval flags. Every flag is stored as a String such as "true", not as a boolean, so any
 * reader must compare or parse text.
 */
package com.ixmeto.xixiaoqu.share;

public class ShareConfig {
	
	public static final String APPID_WXFRIEND = "YOUR_WECHAT_APP_ID";//微信
	
	public static final String APPSECRET_WXFRIEND = "YOUR_WECHAT_APP_SECRET";//微信
	public static final String APPID_QQFRIEND = "YOUR_QQ_APP_ID";//QQ
	public static final String APPKEY_QQFRIEND = "YOUR_QQ_APP_KEY";//QQ
	public static final String ENABLE_QQFRIEND = "true";//QQfriend
	public static final String BYPASSAPPROVAL_QQFRIEND = "true";
	/**
	 * The Qzone id and key hold the same strings as the QQ friend entries, so changing one pair
	 * does not change the other.
	 */
	public static final String APPID_QZONE = "YOUR_QQ_APP_ID";
	public static final String APPKEY_QZONE = "YOUR_QQ_APP_KEY";
	/**
	 * The circle-friend id and secret repeat the WeChat friend values and must be kept in step by
	 * hand.
	 */
	public static final String APPID_CIRCLE_FRIEND = "YOUR_WECHAT_APP_ID";
	public static final String APPSECRET_CIRCLE_FRIEND = "YOUR_WECHAT_APP_SECRET";
	public static final String ENABLE_QZONE = "true";//QQzone
	public static final String BYPASSAPPROVAL_QZONE = "true";
	public static final String SHAREBYAPPCLIENT_QZONE = "true";//QQ空间分享是（true）否（false)通过客户端进行分享
	public static final String ENABLE_CIRCLE_FRIEND = "true";//Wechat moment
	public static final String APPKEY = "YOUR_SHARESDK_APP_KEY";
	public static final String BYPASSAPPROVAL_CIRCLE_FRIEND = "fasle";
	public static final String ENABLE_WXFRIEND = "true";
	public static final String BYPASSAPPROVAL_WXFRIEND = "false";
	
}
