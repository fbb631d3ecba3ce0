package com.ixmeto.xixiaoqu.constants;

/**
 * 帖子等级
 */
public class ForumLevel {

    /**
     * 申请者
     */
    public static final String APPLYER = "0";

    /**
     * 会员
     */
    public static final String MEMBER = "4";

    /**
     * 管理员
     */
    public static final String MANAGER = "7";

    /**
     * 最高权限（创建者）
     */
    public static final String ADMINISTRATOR = "9";


}
