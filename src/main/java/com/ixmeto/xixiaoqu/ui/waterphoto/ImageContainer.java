package com.ixmeto.xixiaoqu.ui.waterphoto;

import java.util.ArrayList;
import java.util.List;

import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;

/**
 * Holds the photo wall being shown: each instance has the image URLs of its own wall, and
 * publicGalleryImages holds the photos of the wall loaded last, for the photo viewer.
 */
public class ImageContainer {

	public static List<GalleryImageEntity> publicGalleryImages = new ArrayList<GalleryImageEntity>();

	private List<String> galleryImages = new ArrayList<String>();

	/** The album's total photo count as the server gave it. */
	private int galleryCount;

	public ImageContainer() {
	}

	public List<String> getGalleryImages() {
		return galleryImages;
	}

	public void addImage(String url) {
		galleryImages.add(url);
	}

	public int getGalleryCount() {
		return galleryCount;
	}

	public void setGalleryCount(int galleryCount) {
		this.galleryCount = galleryCount;
	}
}
