/*
 * Lets the user pick one tag from a grid and sends its id back to the calling activity. onCreate
 * wires the back button and the grid click, then starts initTags. initTags fetches tags on a
 * background thread, parses the JSON array into tagList and posts a message. The handler then
 * builds the adapter on the main thread, or shows a network error toast. The grid click reads
 * tagList by position, so it relies on the adapter having been built from that same list.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.FinderTagAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.MyGridView;
import com.ixmeto.xixiaoqu.entity.Tags;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsFinder extends BaseActivity implements
		android.view.View.OnClickListener {
	MyGridView tagGridView;
	FinderTagAdapter tagAdapter;
	/**
	 * Shared by the loader thread, which fills it, and by the adapter and grid click, which read
	 * it by position.
	 */
	List<Tags> tagList = new ArrayList<Tags>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tags_finder);
		FrameLayout finderBack = (FrameLayout) this
				.findViewById(R.id.find_top_back);
		finderBack.setOnClickListener(this);

		tagGridView = (MyGridView) this.findViewById(R.id.tags_view);
		tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// A grid position maps straight to a tagList index because the adapter is built
				// over this same list with no extra items.
				intent.putExtra("selectedTagId", tagList.get(position).getTagid());
				// The caller gets the tag id under "selectedTagId" together with this
				// request-specific result code, not RESULT_OK.
				TagsFinder.this.setResult(XixiaoquContants.AREQUEST_FINDER_TAGID_FILTER_SUB, intent);
				TagsFinder.this.finish();
			}

		});
		initTags();
	}

	public void initTags() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String URL_PATH = "http://test.service.example/service/v22/apptagservice.php?action=get_tags";
				Map<String, String> params = new HashMap<String, String>();
				String result = HttpTools.getData(params, URL_PATH);

				// A reply that is the literal "error" or is empty is rejected, and both cases post
				// HandlerConstants.ERROR.
				if (!result.equals("error") && !result.isEmpty()) {
					// Cleared only after a usable reply, so a failed reload leaves earlier tags in
					// place.
					tagList.clear();

					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(result);
						// Each element needs uid, tagid and tagname strings. A missing key throws
						// JSONException and the load reports an error, but tags parsed before it
						// stay in tagList.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							Tags tags = new Tags();
							tags.setTaguid(json.getString("uid"));
							tags.setTagid(json.getString("tagid"));
							tags.setTagname(json.getString("tagname"));
							tagList.add(tags);
						}
						// Message 1 means success; the adapter is created in the handler so view
						// work stays on the main thread.
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				} else {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}

			}
		}).start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the grid and show
	 * toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				tagAdapter = new FinderTagAdapter(TagsFinder.this, tagList);
				tagGridView.setAdapter(tagAdapter);
				break;

			case HandlerConstants.ERROR:
				Toast.makeText(TagsFinder.this, "初始化数据出错，请检查网络！",
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_top_back:
			this.finish();
			break;

		default:
			break;
		}

	}
}
