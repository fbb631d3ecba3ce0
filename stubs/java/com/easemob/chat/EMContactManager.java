/*
 * Stand-in for the EaseMob chat SDK's EMContactManager: the contacts, the blacklist and the
 * contact requests of each user are kept in memory in this process; the calls act for the user
 * signed in through EMChatManager and throw EaseMobException when nobody is. The requests waiting
 * for a user go to the contact listener, once each, when that user signs in.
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
	private EMContactListener contactListener;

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

	public synchronized void setContactListener(EMContactListener listener) {
		contactListener = listener;
	}

	/** Makes the signed-in user and username contacts of each other. */
	public synchronized void acceptInvitation(String username) throws EaseMobException {
		String me = signedInUser();
		addTo(me, username);
		addTo(username, me);
	}

	void deliverRequests(String username) {
		Map<String, String> asked;
		EMContactListener listener;
		synchronized (this) {
			listener = contactListener;
			asked = listener == null ? null : requests.remove(username);
		}
		if (asked != null) {
			for (Map.Entry<String, String> request : asked.entrySet()) {
				listener.onContactInvited(request.getKey(), request.getValue());
			}
		}
	}

	private void addTo(String owner, String username) {
		List<String> list = contacts.get(owner);
		if (list == null) {
			list = new ArrayList<String>();
			contacts.put(owner, list);
		}
		if (!list.contains(username)) {
			list.add(username);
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
