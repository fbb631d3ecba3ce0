package com.ixmeto.xixiaoqu.bean;

/**
 * 订单条目
 */
public class OrderItemModel extends BaseModel {
}
