/*
 * Static holder of the post-search filter state and the currently selected list row, shared across
 * the app for the life of the process.
 */
package com.ixmeto.xixiaoqu.search.holder;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.adapter.BBSAdapter;

public class BBSFinderHolder
{
	public static int typeViewId = R.id.all;
	public static int typeResourceId = R.drawable.findpost_all_btn_selected;

	public static boolean isAll = true;
	public static boolean isCampus = true;

	public static int preciousTagNormalId = R.drawable.findpost_all_btn_normal;
	public static String typeId = "0";

	/**
	 * Static reference to an adapter ViewHolder, paired with selectedPosistion; it keeps that
	 * holder reachable until reassigned.
	 */
	public static BBSAdapter.ViewHolder selectedHolder;
	public static int selectedPosistion;

}
