/*
 * Image loads for a page finish asynchronously, and each finished bitmap goes into the column with
 * the smaller estimated height, so placement follows completion order rather than list order. The
 * page counter, column heights and image lists are per-instance state shared by the handler, the
 * scroll callback and the load callbacks. setRootURL and setFromFlag belong before initGalleries,
 * since the loader and the tap handler read them. restoreGallery resets all of this state before
 * reloading.
 */
package com.ixmeto.xixiaoqu.ui.waterphoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.GalleryUrlManageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Two-column photo wall of an album. A subclass loads the album in initGalleries (filling
 * galleryImageData and ImageContainer.publicGalleryImages) and then sends message 2 to handler;
 * the wall then shows the images a page at a time, each in the shorter column, and adds the next
 * page when scrolled to the bottom. A tap opens the image in GalleryUrlManageActivity.
 */
public abstract class GalleryWaterScrollView extends ScrollView {

	private static final int PAGE_SIZE = 10;

	public List<ImageView> imageViewList = new ArrayList<ImageView>();
	protected ImageContainer galleryImageData = new ImageContainer();
	/** Number of pages of images already put on the wall. */
	protected int page;
	protected String galleryInfos;
	protected String rootURL;

	private LinearLayout firstColumn;
	private LinearLayout secondColumn;
	private int firstColumnHeight;
	private int secondColumnHeight;
	private boolean fromFlag;
	private TextView tipsView;

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the view and
	 * handleMessage runs there; this lets a loader thread hand control back with message 2. Other
	 * codes are ignored.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				if (tipsView != null) {
					// The tips text shows only when the loaded album has no images.
					tipsView.setVisibility(galleryImageData.getGalleryImages().size() > 0
							? View.INVISIBLE : View.VISIBLE);
				}
				loadMoreImages();
			}
		}
	};

	public GalleryWaterScrollView(Context context) {
		super(context);
		init(context);
	}

	public GalleryWaterScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GalleryWaterScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * A ScrollView takes a single direct child, so both columns sit in one horizontal layout, and
	 * onScrollChanged measures it through getChildAt(0). Width 0 with weight 1 each gives the
	 * columns equal halves.
	 */
	private void init(Context context) {
		LinearLayout columns = new LinearLayout(context);
		columns.setOrientation(LinearLayout.HORIZONTAL);
		firstColumn = new LinearLayout(context);
		firstColumn.setOrientation(LinearLayout.VERTICAL);
		secondColumn = new LinearLayout(context);
		secondColumn.setOrientation(LinearLayout.VERTICAL);
		columns.addView(firstColumn, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		columns.addView(secondColumn, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		addView(columns, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Loads the album of businessID and sends message 2 to handler when done. */
	public abstract void initGalleries(String businessID);

	/** Empties the wall and loads the album again. */
	public void restoreGallery(String businessID) {
		// Clearing must come before initGalleries because the loader only appends. Page 0 and zero
		// heights make the next load start at the first image, placed in the first column.
		galleryImageData.getGalleryImages().clear();
		imageViewList.clear();
		page = 0;
		firstColumn.removeAllViews();
		secondColumn.removeAllViews();
		setFirstColumnHeight(0);
		setSecondColumnHeight(0);
		initGalleries(businessID);
	}

	public ViewGroup getFirstColumn() {
		return firstColumn;
	}

	public ViewGroup getSecondColumn() {
		return secondColumn;
	}

	public void setFirstColumnHeight(int firstColumnHeight) {
		this.firstColumnHeight = firstColumnHeight;
	}

	public void setSecondColumnHeight(int secondColumnHeight) {
		this.secondColumnHeight = secondColumnHeight;
	}

	public void setRootURL(String rootURL) {
		this.rootURL = rootURL;
	}

	/** true: activity album, false: group album (passed on to the image viewer). */
	public void setFromFlag(boolean fromFlag) {
		this.fromFlag = fromFlag;
	}

	public void setTipsView(TextView tipsView) {
		this.tipsView = tipsView;
	}

	private void loadMoreImages() {
		List<String> images = galleryImageData.getGalleryImages();
		// Example with 25 images: page 1 covers indices 10 to 19, page 2 covers 20 to 24, and page
		// 3 starts at 30, past the end, so nothing more loads.
		int start = page * PAGE_SIZE;
		if (start >= images.size()) {
			return;
		}
		int end = Math.min(images.size(), start + PAGE_SIZE);
		// Advanced before the loads finish, so repeated scroll events at the bottom do not request
		// the same page twice.
		page++;
		for (int i = start; i < end; i++) {
			final int position = i;
			// Only onLoadingComplete is handled, so an image that fails to load adds no view.
			ImageLoader.getInstance().loadImage(images.get(i), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					// position is the index in galleryImages. The viewer looks it up in the static
					// list, so the two lists must be filled in the same order.
					addImageView(bitmap, position);
				}
			});
		}
	}

	private void addImageView(Bitmap bitmap, final int position) {
		ImageView imageView = new ImageView(getContext());
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int padding = (int) (2 * getResources().getDisplayMetrics().density);
		imageView.setPadding(padding, padding, padding, padding);
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), GalleryUrlManageActivity.class);
				intent.putExtra("selectedItem", position);
				intent.putExtra("fromFlag", fromFlag);
				Bundle bundle = new Bundle();
				// The static list is shared, so the viewer gets the album loaded last.
				bundle.putSerializable("galleries",
						(Serializable) ImageContainer.publicGalleryImages);
				intent.putExtras(bundle);
				getContext().startActivity(intent);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Height the image takes in a column of half the wall's width.
		int height = bitmap.getWidth() == 0 ? 0
				: getWidth() / 2 * bitmap.getHeight() / bitmap.getWidth();
		// Ties go to the first column. Example: a wall 720 wide and a 400 x 600 bitmap add 360 *
		// 600 / 400 = 540 to the chosen column.
		if (firstColumnHeight <= secondColumnHeight) {
			firstColumn.addView(imageView, params);
			firstColumnHeight += height;
		} else {
			secondColumn.addView(imageView, params);
			secondColumnHeight += height;
		}
		imageViewList.add(imageView);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// True once the offset plus the visible height reaches the content height, e.g. 1200 + 800
		// >= 2000. It fires on every such event, and loadMoreImages returns early when no page is
		// left.
		if (t + getHeight() >= getChildAt(0).getHeight()) {
			loadMoreImages();
		}
	}
}
