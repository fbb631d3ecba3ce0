package com.ixmeto.qq.tpl;

/**
 * The profile handed to OnLoginListener.onSignUp; nothing reads any of it yet.
 */
public class UserInfo {
}
