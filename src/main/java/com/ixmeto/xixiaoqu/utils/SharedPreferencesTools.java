/*
 * Wraps one private SharedPreferences file named "shared" behind a lazily created singleton. It
 * stores and reads string values by key and can clear the whole file.
 */
package com.ixmeto.xixiaoqu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesTools {
	private static SharedPreferencesTools ixmetoSharedTool = null;
	private SharedPreferences ixmetoShared = null;

	private SharedPreferencesTools(){
	}

	private SharedPreferencesTools(Context context) {
		if (null == ixmetoShared) {
			ixmetoShared = context.getSharedPreferences("shared",
					Context.MODE_PRIVATE);
		}
	}

	/**
	 * The first call's Context opens the file; later calls return the same instance and ignore
	 * their Context argument.
	 */
	public static SharedPreferencesTools getInstance(Context context) {
		if (null == ixmetoSharedTool) {
			ixmetoSharedTool = new SharedPreferencesTools(context);
		}
		return ixmetoSharedTool;
	}

	public void storeSingleSharedInfo(String key, String value) {
		SharedPreferences.Editor edit = ixmetoShared.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public String getValue(String param) {
		// A missing key yields "" rather than null.
		return ixmetoShared.getString(param, "");
	}

	public void storeSharedInfo(Map<String, String> params) {
		SharedPreferences.Editor edit = ixmetoShared.edit();
		// All entries go into one editor and are written by a single commit.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			edit.putString(entry.getKey(), entry.getValue());
		}
		edit.commit();
	}

	public void clear() {
		SharedPreferences.Editor edit = ixmetoShared.edit();
		edit.clear();
		edit.commit();
	}
}
