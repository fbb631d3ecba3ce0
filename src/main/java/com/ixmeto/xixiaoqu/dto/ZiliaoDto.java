/*
 * A plain holder with no checks. Unset strings stay null, and the drawable id stays 0 until it is
 * set.
 */
package com.ixmeto.xixiaoqu.dto;

/**
 * One profile row: label, value and the icon's drawable id.
 */
public class ZiliaoDto {

	private String label;
	private String name;
	private int imageDrawableId;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImageDrawableId() {
		return imageDrawableId;
	}

	public void setImageDrawableId(int imageDrawableId) {
		this.imageDrawableId = imageDrawableId;
	}
}
