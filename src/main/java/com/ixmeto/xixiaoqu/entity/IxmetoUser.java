/*
 * A plain holder filled from a login result. gender is an int here but a String in Member, so
 * copying between the two needs a conversion.
 */
package com.ixmeto.xixiaoqu.entity;

/**
 * A profile read from a QQ or WeChat login; username is the platform user id.
 */
public class IxmetoUser {

	private String username;
	private String icon;
	private String nickname;
	private String city;
	/**
	 * Defaults to 0 until set. This class does not define what each number means.
	 */
	private int gender;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
