/*
 * Stand-in for the PinterestLikeAdapterView library's MultiColumnListView: a vertically scrolling
 * list of two columns that takes its item views from the ListAdapter (item i goes to column i % 2,
 * each column as tall as its own items) and rebuilds them when the adapter's data change. Tapping
 * an item reports its adapter position to the OnItemClickListener.
 */
package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.huewu.pla.lib.internal.PLA_AdapterView;

/**
 * Fixed at two columns, unlike the library, where the column count comes from the view's XML
 * attributes.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {

	private static final int COLUMN_COUNT = 2;

	private final LinearLayout[] columns = new LinearLayout[COLUMN_COUNT];
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			fillColumns();
		}
	};

	public MultiColumnListView(Context context) {
		super(context);
		init(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		ScrollView scroll = new ScrollView(context);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLUMN_COUNT; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			row.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		scroll.addView(row, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillColumns();
	}

	private void fillColumns() {
		for (LinearLayout column : columns) {
			column.removeAllViews();
		}
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// Item i always goes to column i % 2, so a tall item can leave one column much longer;
			// the library puts each new item in the column that currently ends highest.
			LinearLayout column = columns[i % COLUMN_COUNT];
			FrameLayout cell = new FrameLayout(getContext());
			// Every view is built anew with no convertView, and all of them stay attached, unlike
			// the library, which recycles item views as they scroll.
			final View item = adapter.getView(position, null, cell);
			cell.addView(item);
			cell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performItemClick(item, position, adapter.getItemId(position));
				}
			});
			column.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}
