/*
 * Integer codes used as Handler message identifiers, with ERROR set to 111.
 */
package com.ixmeto.xixiaoqu.constants;

/**
 * Handler 号
 */
public class HandlerConstants {
    public static final int ERROR= 111;

    /**
     * 请求该比赛所有用户
     */
    public static final int REQUEST_ACTIVITY_JOIN_USERS = 200;

    /**
     * 更新比赛的信息
     */
    public static final int REQUEST_UPDATE_MATCH = 200;

}
