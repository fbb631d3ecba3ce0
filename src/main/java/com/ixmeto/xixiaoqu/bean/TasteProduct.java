/*
 * Empty serializable model extending BaseModel, with no fields of its own.
 */
package com.ixmeto.xixiaoqu.bean;

public class TasteProduct extends BaseModel {
}
