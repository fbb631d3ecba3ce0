/*
 * Shows four swipeable pages under a row of four tab headers, with a bottom line image that slides
 * to mark the current tab. onCreate wires the back button, then InitTextView binds the tab views
 * and their click listeners, InitWidth computes the line's offsets from the screen width, and
 * InitViewPager fills the pager. Tapping a header only moves the pager; highlighting and the slide
 * both happen in MyOnPageChangeListener.onPageSelected. That method compares the new page with
 * currIndex to choose the start offset and which tab to grey out.
 */
package com.ixmeto.xixiaoqu;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.adapter.XixiaoquViewPagerAdapter;
import com.ixmeto.xixiaoqu.fragment.zixun.RuxueZhinanFragment;

import java.util.ArrayList;

public class ZixunMainActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "ZixunMainActivity";
	
	private ImageView zixun_back;
	private FrameLayout zixun_more_right;

	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;// Tab页面列表
	private Resources resources;

	private ImageView ivBottomLine;

	private TextView tvZixunRuxue, tvZixunShetuan, tvZixunYule, tvZixunHuwai;
	private ImageView iv_zixun_ruxue, iv_zixun_shetuan, iv_zixun_yule,
			iv_zixun_huwai;
	private LinearLayout Zixun_layout_ruxue, Zixun_layout_shetuan,
			Zixun_layout_yule, Zixun_layout_huawai;

	private int bottomLineWidth;
	/**
	 * Index of the page last selected; onPageSelected reads it as the previous tab before
	 * overwriting it, and its start value of 0 agrees with setCurrentItem(0).
	 */
	private int currIndex = 0;
	/**
	 * Horizontal pixel offsets of tabs 1, 2 and 3 from tab 0, set by InitWidth.
	 */
	private int position_one, position_two, position_three;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun_main);

		// 绑定布局文件
		zixun_back = (ImageView)findViewById(R.id.zixun_back);
		zixun_more_right = (FrameLayout) findViewById(R.id.zixun_more_right);

		// 为每个控件绑定监听事件
		zixun_back.setOnClickListener(this);
		zixun_more_right.setOnClickListener(this);

		resources = getResources();

		InitTextView();
		InitWidth();
		InitViewPager();
	}

	@Override
	public void onClick(View arg0) {
		// Only the back button has a case; clicks on zixun_more_right also reach this method but
		// match no case, so they do nothing.
		switch (arg0.getId()) {
		case R.id.zixun_back: // 资讯中心返回上级目录
			finish();
			break;
		}
	}

	private void InitTextView() {
		// 绑定选项卡相应的布局文件
		tvZixunRuxue = (TextView) findViewById(R.id.tv_zixun_ruxue);
		tvZixunShetuan = (TextView) findViewById(R.id.tv_zixun_shetuan);
		tvZixunYule = (TextView) findViewById(R.id.tv_zixun_yule);
		tvZixunHuwai = (TextView) findViewById(R.id.tv_zixun_huwai);

		iv_zixun_ruxue = (ImageView) findViewById(R.id.iv_zixun_ruxue);
		iv_zixun_shetuan = (ImageView) findViewById(R.id.iv_zixun_shetuan);
		iv_zixun_yule = (ImageView) findViewById(R.id.iv_zixun_yule);
		iv_zixun_huwai = (ImageView) findViewById(R.id.iv_zixun_huwai);

		Zixun_layout_ruxue = (LinearLayout) findViewById(R.id.zixun_layout_ruxue);
		Zixun_layout_shetuan = (LinearLayout) findViewById(R.id.zixun_layout_shetuan);
		Zixun_layout_yule = (LinearLayout) findViewById(R.id.zixun_layout_yule);
		Zixun_layout_huawai = (LinearLayout) findViewById(R.id.zixun_layout_huwai);

		// 为选项卡绑定单击监听函数
		Zixun_layout_ruxue.setOnClickListener(new MyOnClickListener(0));
		Zixun_layout_shetuan.setOnClickListener(new MyOnClickListener(1));
		Zixun_layout_yule.setOnClickListener(new MyOnClickListener(2));
		Zixun_layout_huawai.setOnClickListener(new MyOnClickListener(3));
	}

	private void InitViewPager() {
		// 绑定ViewPager
		mPager = (ViewPager) findViewById(R.id.zixun_vPager);
		fragmentsList = new ArrayList<Fragment>();

		// All four pages are separate instances of the same fragment; list order fixes page order,
		// which must match the header indices 0 to 3 used by MyOnClickListener and onPageSelected.
		Fragment ruxuefragment = RuxueZhinanFragment.newInstance();
		Fragment photofragment = RuxueZhinanFragment.newInstance();
		Fragment discussionfragment = RuxueZhinanFragment.newInstance();
		Fragment calendarfragment = RuxueZhinanFragment.newInstance();

		fragmentsList.add(ruxuefragment);
		fragmentsList.add(photofragment);
		fragmentsList.add(discussionfragment);
		fragmentsList.add(calendarfragment);

		// 给ViewPager设置适配器
		mPager.setAdapter(new XixiaoquViewPagerAdapter(getSupportFragmentManager(),
				fragmentsList));
		mPager.setCurrentItem(0);// 设置当前显示标签页为第一页
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
	}

	/*
	 * 初始化图片的位移像素
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.zixun_bottom_line);

		// Takes the width declared in the layout params; here it is only logged.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		Log.d(TAG, "cursor imageview width=" + bottomLineWidth);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		// Each tab spans a quarter of the screen, so tab n sits n quarters from tab 0. Example: a
		// 1080-pixel-wide screen gives 270, 540 and 810; the cast truncates, so 1081 still gives
		// 270.
		position_one = (int) (screenW / 4.0);
		position_two = position_one * 2;
		position_three = position_one * 3;
	}

	/**
	 * Bound to each header with its page index; moving the pager fires onPageSelected, so taps and
	 * swipes share one highlight path.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int arg0) {

			Animation animation = null;
			// Each case greys only the previously selected tab, found through currIndex, then
			// greens the new one; offsets are measured from the line's laid-out spot under tab 0.
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					// Sliding back to tab 0 ends at offset 0, the line's laid-out position.
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					iv_zixun_shetuan.setImageResource(R.drawable.zixun_grey);
					tvZixunShetuan.setTextColor(resources
							.getColor(R.color.light_black));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
					iv_zixun_yule.setImageResource(R.drawable.zixun_grey);
					tvZixunYule.setTextColor(resources
							.getColor(R.color.light_black));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, 0, 0, 0);
					iv_zixun_huwai.setImageResource(R.drawable.zixun_grey);
					tvZixunHuwai.setTextColor(resources
							.getColor(R.color.light_black));
				}
				iv_zixun_ruxue.setImageResource(R.drawable.zixun_green);
				tvZixunRuxue.setTextColor(resources.getColor(R.color.green));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					iv_zixun_ruxue.setImageResource(R.drawable.zixun_grey);
					tvZixunRuxue.setTextColor(resources
							.getColor(R.color.light_black));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_one, 0, 0);
					iv_zixun_yule.setImageResource(R.drawable.zixun_grey);
					tvZixunYule.setTextColor(resources
							.getColor(R.color.light_black));
				} else if (currIndex == 3) {
					// Example: going from page 3 to page 1 on a 1080-pixel screen slides the line
					// from 810 back to 270.
					animation = new TranslateAnimation(position_three,
							position_one, 0, 0);
					iv_zixun_huwai.setImageResource(R.drawable.zixun_grey);
					tvZixunHuwai.setTextColor(resources
							.getColor(R.color.light_black));
				}
				iv_zixun_shetuan.setImageResource(R.drawable.zixun_green);
				tvZixunShetuan.setTextColor(resources.getColor(R.color.green));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_two, 0, 0);
					iv_zixun_ruxue.setImageResource(R.drawable.zixun_grey);
					tvZixunRuxue.setTextColor(resources
							.getColor(R.color.light_black));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_two, 0, 0);
					iv_zixun_shetuan.setImageResource(R.drawable.zixun_grey);
					tvZixunShetuan.setTextColor(resources
							.getColor(R.color.light_black));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three,
							position_two, 0, 0);
					iv_zixun_huwai.setImageResource(R.drawable.zixun_grey);
					tvZixunHuwai.setTextColor(resources
							.getColor(R.color.light_black));
				}
				iv_zixun_yule.setImageResource(R.drawable.zixun_green);
				tvZixunYule.setTextColor(resources.getColor(R.color.green));
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_three, 0, 0);
					iv_zixun_ruxue.setImageResource(R.drawable.zixun_grey);
					tvZixunRuxue.setTextColor(resources
							.getColor(R.color.light_black));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_three, 0, 0);
					iv_zixun_shetuan.setImageResource(R.drawable.zixun_grey);
					tvZixunShetuan.setTextColor(resources
							.getColor(R.color.light_black));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_three, 0, 0);
					iv_zixun_yule.setImageResource(R.drawable.zixun_grey);
					tvZixunYule.setTextColor(resources
							.getColor(R.color.light_black));
				}
				iv_zixun_huwai.setImageResource(R.drawable.zixun_green);
				tvZixunHuwai.setTextColor(resources.getColor(R.color.green));
				break;
			}
			// Updated after the switch so the next selection treats this page as the previous one.
			currIndex = arg0;
			ivBottomLine.startAnimation(animation);
			// Fill-after keeps the line at the end offset once the 300 ms slide ends, so the next
			// slide's start offset matches where the line sits.
			animation.setFillAfter(true);
			animation.setDuration(300);
		}
	}

}
