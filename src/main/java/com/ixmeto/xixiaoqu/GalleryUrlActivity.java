package com.ixmeto.xixiaoqu;

/**
 * The name the post and vote lists open the image viewer by; the viewer is GalleryUrlManageActivity
 * (without "fromFlag" it offers no delete).
 */
public class GalleryUrlActivity extends GalleryUrlManageActivity {
}
