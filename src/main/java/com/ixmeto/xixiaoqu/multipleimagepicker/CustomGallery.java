/*
 * Pairs an image path string with a selection flag that starts false.
 */
package com.ixmeto.xixiaoqu.multipleimagepicker;

public class CustomGallery {
	
	public String sdcardPath;

	public boolean isSeleted = false;
}
