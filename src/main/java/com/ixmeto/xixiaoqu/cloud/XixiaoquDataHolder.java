/*
 * Empty class with no fields or methods.
 */
package com.ixmeto.xixiaoqu.cloud;

public class XixiaoquDataHolder { 
}
