/*
 * String keys shared by the chat code: a marker for an account logged in elsewhere, keys for the
 * new-friends and group list items, and message attribute names flagging voice or video calls.
 */
package com.ixmeto.xixiaoqu.huanxin.chatuidemo;

public class Constant {
    // 账号在别处登录
    public static final String ACCOUNT_REMOVED = "account_removed";
    //好友申请
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    //群聊
    public static final String GROUP_USERNAME = "item_groups";


    /* 音视频通话demo自定义常量 */
    // 扩展音视频通话扩展消息常量
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
