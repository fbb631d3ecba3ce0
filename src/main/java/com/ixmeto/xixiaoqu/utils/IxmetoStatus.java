/*
 * Integer status codes 100 through 103 for request outcomes: ok, exception, fail, none.
 */
package com.ixmeto.xixiaoqu.utils;

public class IxmetoStatus {

	public static final int REQUEST_OK = 100;
	public static final int REQUEST_EXCEPTION = 101;
	public static final int REQUEST_FAIL = 102;
	public static final int REQUEST_NONE =103;
}
