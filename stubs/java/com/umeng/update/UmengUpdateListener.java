/*
 * Stand-in for the Umeng update SDK's UmengUpdateListener: told the result of an update check
 * (0 = update found, 1 = no update).
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
