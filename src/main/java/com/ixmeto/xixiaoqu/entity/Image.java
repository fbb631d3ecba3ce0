/*
 * Holds one image entry: an integer id, a name, an Android Bitmap and a boolean flag, each read
 * and written through plain accessors with no checks.
 */
package com.ixmeto.xixiaoqu.entity;

import android.graphics.Bitmap;

public class Image {
	private int imaid;
	private String imagename;
	/**
	 * The setter keeps the passed Bitmap reference as is.
	 */
	private Bitmap imabitmap;
	private boolean hackTag;
	public int getImaid() {
		return imaid;
	}
	public void setImaid(int imaid) {
		this.imaid = imaid;
	}
	public String getImagename() {
		return imagename;
	}
	public void setImagename(String imagename) {
		this.imagename = imagename;
	}
	public Bitmap getImabitmap() {
		return imabitmap;
	}
	public void setImabitmap(Bitmap imabitmap) {
		this.imabitmap = imabitmap;
	}
	public boolean isHackTag() {
		return hackTag;
	}
	public void setHackTag(boolean hackTag) {
		this.hackTag = hackTag;
	}
	
}
