/*
 * Shows a row of image pages and turns them on a timer. setResImageIds builds one ImageView per
 * bitmap into the shared imageViews list and puts an adapter over that list. startRoll schedules
 * rollTask on the handler, and rollTask advances one page every ROLL_DELAY ms. Every page change,
 * whether from the timer or a swipe, repaints the dot views through the page listener. Detaching
 * from the window stops the timer.
 */
package com.ixmeto.xixiaoqu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Image pager that moves to the next page every few seconds once startRoll() is called. The dot
 * views show the current page (focus drawable) and the others (normal drawable); a tap on a page
 * is reported with its position. Built in code only.
 */
public class RollViewPager extends ViewPager {

	public interface OnPagerClickCallback {
		void onPagerClick(int position);
	}

	/**
	 * Milliseconds between automatic page turns; rollTask reposts itself with this delay on every
	 * run.
	 */
	private static final long ROLL_DELAY = 4000;

	private ArrayList<View> dots;
	private int focusDrawable;
	private int normalDrawable;
	private OnPagerClickCallback callback;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private Handler handler = new Handler();

	private Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			// With one page or none there is nothing to advance, but the task still reposts, so
			// rolling goes on once more pages are set.
			if (imageViews.size() > 1) {
				// Wraps to the first page after the last: with 3 pages, from item 2 the next is (2
				// + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % imageViews.size());
			}
			handler.postDelayed(this, ROLL_DELAY);
		}
	};

	public RollViewPager(Context context, ArrayList<View> dots, int focusDrawable,
			int normalDrawable, OnPagerClickCallback callback) {
		super(context);
		this.dots = dots;
		this.focusDrawable = focusDrawable;
		this.normalDrawable = normalDrawable;
		this.callback = callback;
		// Fires for swipes and for rollTask's setCurrentItem alike, so the dots follow whichever
		// page is shown.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/** Sets the pages, one per bitmap. */
	public void setResImageIds(Bitmap[] bitmaps) {
		// Replaces rather than appends, so a second call leaves only the new pages.
		imageViews.clear();
		for (int i = 0; i < bitmaps.length; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageBitmap(bitmaps[i]);
			// Copied into a final local so each listener reports its own index rather than the
			// loop variable.
			final int position = i;
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onPagerClick(position);
					}
				}
			});
			imageViews.add(imageView);
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The adapter hands out the same ImageView for a position each time; destroyItem
				// removes it from the container so it can be added again later.
				container.addView(imageViews.get(position));
				return imageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Marks the dot for the starting page here.
		showDot(getCurrentItem());
	}

	public void startRoll() {
		// Removing first keeps a repeat call from queuing a second rollTask, which would turn
		// pages twice per delay.
		handler.removeCallbacks(rollTask);
		handler.postDelayed(rollTask, ROLL_DELAY);
	}

	public ImageView getCurrentImageView() {
		// Needs setResImageIds to have supplied at least one page.
		return imageViews.get(getCurrentItem());
	}

	private void showDot(int position) {
		// Dot i stands for page i; only the dot equal to position gets the focus drawable.
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setBackgroundResource(i == position ? focusDrawable : normalDrawable);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting rollTask so it does not keep running after the view leaves the
		// window.
		handler.removeCallbacks(rollTask);
		super.onDetachedFromWindow();
	}
}
