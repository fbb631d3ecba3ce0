package com.ixmeto.xixiaoqu.entity;

/**
 * Holds one signup's name, gender, mobile and QQ as plain strings; nothing here checks their
 * format or rejects null.
 */
public class BaomingXinxi {
	private String baoming_name;
	private String baoming_gender;
	private String baoming_mobile;
	private String baoming_qq;

	public BaomingXinxi() {
		super();
	}

	/**
	 * The order is name, gender, mobile, QQ. All four are String, so swapped arguments still
	 * compile.
	 */
	public BaomingXinxi(String baoming_name, String baoming_gender,
			String baoming_mobile, String baoming_qq) {
		super();
		this.baoming_name = baoming_name;
		this.baoming_gender = baoming_gender;
		this.baoming_mobile = baoming_mobile;
		this.baoming_qq = baoming_qq;
	}
	/**
	 * @return the baoming_name
	 */
	public String getBaoming_name() {
		return baoming_name;
	}
	/**
	 * @param baoming_name the baoming_name to set
	 */
	public void setBaoming_name(String baoming_name) {
		this.baoming_name = baoming_name;
	}
	/**
	 * @return the baoming_gender
	 */
	public String getBaoming_gender() {
		return baoming_gender;
	}
	/**
	 * @param baoming_gender the baoming_gender to set
	 */
	public void setBaoming_gender(String baoming_gender) {
		this.baoming_gender = baoming_gender;
	}
	/**
	 * @return the baoming_mobile
	 */
	public String getBaoming_mobile() {
		return baoming_mobile;
	}
	/**
	 * @param baoming_mobile the baoming_mobile to set
	 */
	public void setBaoming_mobile(String baoming_mobile) {
		this.baoming_mobile = baoming_mobile;
	}
	/**
	 * @return the baoming_qq
	 */
	public String getBaoming_qq() {
		return baoming_qq;
	}
	/**
	 * @param baoming_qq the baoming_qq to set
	 */
	public void setBaoming_qq(String baoming_qq) {
		this.baoming_qq = baoming_qq;
	}
}
