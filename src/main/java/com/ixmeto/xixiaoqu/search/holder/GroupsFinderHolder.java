/*
 * Static filter state for searching groups, including the selected Shetuan, shared by every reader
 * until some code reassigns it.
 */
package com.ixmeto.xixiaoqu.search.holder;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Shetuan;

public class GroupsFinderHolder
{

	// 截取筛选范围用
	public static int typeViewId = R.id.all;
	public static int preciousDrawableNormalId = R.drawable.findgroup_every_btn_normal;

	public static Shetuan selectedShetuan;
	// 截取筛选范围用
	public static int typeResourceId = R.drawable.findgroup_every_btn_selected;

	// 筛选条件的开关
	public static boolean isAll = true;
	public static boolean isCampus = true;

	// 标签ID，用于筛选标签
	public static int tagId = 0;
	public static int instituteId = 0;
	// 社团的所属学校ID
	public static String instituteStrId = "0";
	public static String fup = "0";

}
