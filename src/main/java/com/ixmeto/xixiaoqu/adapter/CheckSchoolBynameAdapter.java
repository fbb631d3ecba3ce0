package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;

import com.ixmeto.xixiaoqu.entity.School;

import java.util.ArrayList;

/**
 * Schools found by name: the same rows as CheckSchoolAdapter without a distance.
 */
public class CheckSchoolBynameAdapter extends CheckSchoolAdapter {

	public CheckSchoolBynameAdapter(Context context, ArrayList<School> schools) {
		super(context, schools);
		showDistance = false;
	}
}
