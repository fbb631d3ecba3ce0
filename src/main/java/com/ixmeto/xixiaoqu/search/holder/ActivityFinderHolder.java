/*
 * Process-wide static state for the activity search filters, shared by every screen that reads or
 * writes it. Values persist until some code reassigns them; nothing here resets them.
 */
package com.ixmeto.xixiaoqu.search.holder;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.main.fragment.ActivitiesFragment;

public class ActivityFinderHolder
{
	public static ActivitiesFragment fragment;

	// 截取筛选范围用
	public static int typeViewId = R.id.all;
	/**
	 * Normal-state drawable id, kept beside typeResourceId, which holds the selected-state
	 * drawable.
	 */
	public static int preciousTypeNormalViewId = R.drawable.findact_every_btn_normal;

	// 筛选范围ID
	public static String typeId = "0";
	// 截取筛选范围用
	public static int typeResourceId = R.drawable.findact_every_btn_selected;

	// 筛选条件的开关
	public static boolean isAll = true;
	public static boolean isCampus = true;
	public static boolean isBig = false;

	// 标签ID，用于筛选标签
	public static String tagId = "0";

	public static String scid;
	public static int instituteId;

	public static String selectActivityFounderId;

}
