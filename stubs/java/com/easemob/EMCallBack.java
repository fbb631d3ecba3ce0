/*
 * Stand-in for the EaseMob chat SDK's EMCallBack: the callback interface that the in-process chat
 * stand-in (EMChatManager) calls once when an asynchronous call such as login or logout ends.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
