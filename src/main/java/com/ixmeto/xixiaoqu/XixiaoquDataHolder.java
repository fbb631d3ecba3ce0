/*
 * Static string-to-string map shared across the whole process.
 */
package com.ixmeto.xixiaoqu;

import java.util.HashMap;
import java.util.Map;

public class XixiaoquDataHolder {
	public static Map<String, String> markUserList = new HashMap<String, String>();
}
