package com.ixmeto.xixiaoqu.bean;

/**
 * 优惠券
 */
public class CouponModel extends BaseModel {
}
