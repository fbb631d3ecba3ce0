/*
 * Stand-in for the EaseMob chat SDK's EMGroupManager: the app joins no chat groups, so fetching
 * the signed-in user's groups only checks that someone is signed in.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {

	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void getGroupsFromServer() throws EaseMobException {
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			throw new EaseMobException(EMChatManager.ERROR_NOT_LOGGED_IN, "not logged in");
		}
	}
}
