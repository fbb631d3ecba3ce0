/*
 * Stand-in for the EaseMob chat SDK's EMContactListener: hears the contact requests made to the
 * signed-in user (EMContactManager hands each waiting request over once, when its user signs in).
 */
package com.easemob.chat;

public interface EMContactListener {

	void onContactInvited(String username, String reason);
}
