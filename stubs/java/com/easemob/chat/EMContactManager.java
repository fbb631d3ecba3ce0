/*
 * Stand-in for the EaseMob chat SDK's EMContactManager: the contacts, the blacklist and the
 * contact requests of each user are kept in memory in this process; the calls act for the user
 * signed in through EMChatManager and throw EaseMobException when nobody is.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {

	private static EMContactManager instance = new EMContactManager();

	private final Map<String, List<String>> contacts = new HashMap<String, List<String>>();
	private final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();
	// user asked -> (user asking -> reason)
	private final Map<String, Map<String, String>> requests = new HashMap<String, Map<String, String>>();

	public static EMContactManager getInstance() {
		return instance;
	}

	public synchronized void addContact(String username, String reason) throws EaseMobException {
		String me = signedInUser();
		Map<String, String> asked = requests.get(username);
		if (asked == null) {
			asked = new HashMap<String, String>();
			requests.put(username, asked);
		}
		asked.put(me, reason);
	}

	public synchronized List<String> getContactUserNames() throws EaseMobException {
		List<String> list = contacts.get(signedInUser());
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		List<String> list = blackLists.get(signedInUser());
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public synchronized void saveBlackList(List<String> blackList) {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me != null) {
			blackLists.put(me, new ArrayList<String>(blackList));
		}
	}

	private String signedInUser() throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null) {
			throw new EaseMobException(EMChatManager.ERROR_NOT_LOGGED_IN, "not logged in");
		}
		return me;
	}
}
