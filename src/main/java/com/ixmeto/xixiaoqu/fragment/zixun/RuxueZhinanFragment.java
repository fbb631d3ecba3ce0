/*
 * Builds four hard-coded admission-guide entries and binds them to a ListView through an adapter,
 * all inside onCreateView. The list view is looked up before initzixun_ruxue runs because that
 * method sets the adapter on it.
 */
package com.ixmeto.xixiaoqu.fragment.zixun;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.adapter.ZixunRuxueAdapter;
import com.ixmeto.xixiaoqu.entity.ZixunRuxue;

import java.util.ArrayList;
import java.util.List;

public class RuxueZhinanFragment extends Fragment {

	private View view;
	private List<ZixunRuxue> zx_rx_list;
	private ListView zixun_ruxue_listview;
	private ZixunRuxueAdapter zixunadapter;

	public static RuxueZhinanFragment newInstance() {
		RuxueZhinanFragment newFragment = new RuxueZhinanFragment();
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zixun_ruxunzhinan_fragment, container,
				false);
		zixun_ruxue_listview = (ListView) view
				.findViewById(R.id.zixun_ruxue_listview);
		initzixun_ruxue();

		return view;
	}

	/**
	 * Fills the entries and attaches the adapter. It needs zixun_ruxue_listview to be set already,
	 * and it uses getActivity() as the adapter's context, which is available because onCreateView
	 * runs while the fragment is attached.
	 */
	private void initzixun_ruxue() {
		zx_rx_list = new ArrayList<ZixunRuxue>();
		// All four entries share id 1 and use the same title and body text.
		zx_rx_list
				.add(new ZixunRuxue(
						1,
						"非凡启程：金鸡湖.云彩飞",
						"非凡启程：金鸡湖.云彩飞非凡启程：金鸡湖.云彩飞非凡启程：金鸡湖.云彩飞非凡启程：金鸡湖.云彩飞"));
		zx_rx_list
				.add(new ZixunRuxue(
						1,
						"非凡启程：金鸡湖.云彩飞",
						"非凡启程：金鸡湖.云彩飞非凡启程：金鸡湖.云彩飞非凡启程：金鸡湖.云彩飞非凡启程：金鸡湖.云彩飞"));
		zx_rx_list
				.add(new ZixunRuxue(
						1,
						"非凡启程：金鸡湖.云彩飞",
						"非凡启程：金鸡湖.云彩飞非凡启程：金鸡湖.云彩飞非凡启程：金鸡湖.云彩飞非凡启程：金鸡湖.云彩飞"));
		zx_rx_list
				.add(new ZixunRuxue(
						1,
						"非凡启程：金鸡湖.云彩飞",
						"非凡启程：金鸡湖.云彩飞非凡启程：金鸡湖.云彩飞非凡启程：金鸡湖.云彩飞非凡启程：金鸡湖.云彩飞"));
		zixunadapter = new ZixunRuxueAdapter(getActivity(), zx_rx_list);
		zixun_ruxue_listview.setAdapter(zixunadapter);
	}
}
