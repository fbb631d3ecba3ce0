/*
 * Declares two boolean callbacks: sign-in with a username and map, sign-up with a UserInfo.
 */
package com.ixmeto.qq.tpl;

import java.util.HashMap;

/**
 * 登陆接口函数，其中包含了登录和注册逻辑
 */
public interface OnLoginListener {
	abstract boolean onSignin(String username, HashMap<String, Object> uis);
	abstract boolean onSignUp(UserInfo user);
}
