/*
 * Lists every institute of the user's school in a grid and returns the sdid of the one tapped.
 * initInstitudes reads scid from the "school_shared" preferences, fetches and parses the institute
 * list on a worker thread, and adds each entry to institudes. Only after parsing finishes does it
 * post message 1, and the handler then builds the grid adapter on the main thread from that same
 * list. A parse failure posts ERROR instead, and the grid is left without an adapter.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.InstitudeTagAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.MyGridView;
import com.ixmeto.xixiaoqu.entity.Xueyuan;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.ServiceURL;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All institutes of the user's school ("更多学院" of ActivityFinder); a tap returns its sdid as
 * "selectedSDID" under result 13011.
 */
public class InstituteFinder extends BaseActivity {
	/**
	 * Grid of institute tags; its adapter is set only after the list has loaded.
	 */
	MyGridView instituteGridView;
	/**
	 * Filled on the worker thread and read by the adapter and the click listener; item positions
	 * in the grid match indexes in this list because the adapter is built from it.
	 */
	List<Xueyuan> institudes = new ArrayList<Xueyuan>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.institute_finder);
		instituteGridView = (MyGridView) findViewById(R.id.institutes_view);
		instituteGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The int sdid is sent back as a string under "selectedSDID".
				intent.putExtra("selectedSDID", String.valueOf(institudes.get(position).getSdid()));
				// The result code is this constant rather than RESULT_OK, so the caller has to
				// compare against the same constant.
				setResult(XixiaoquContants.AREQUEST_FINDER_SDID_FILTER_SUB, intent);
				finish();
			}
		});
		initInstitudes();
	}

	private void initInstitudes() {
		// Falls back to "3" when no scid is stored.
		final String scid = getSharedPreferences("school_shared", MODE_PRIVATE).getString("scid", "3");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("scid", scid);
				// Blocking network call, so it runs on this background thread.
				String result = HttpTools.getData(params,
						ServiceURL.get_school_institute);
				try {
					// A response that is not a JSON array throws JSONException here and leads to
					// the ERROR toast.
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Xueyuan institude = new Xueyuan();
						institude.setSdid(jsonObject.getInt("sdid"));
						institude.setSdname(jsonObject.getString("sdname"));
						// Entries parsed before a failure stay in the list even though the ERROR
						// path never shows them.
						institudes.add(institude);
					}
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The adapter is created only here, after the worker thread has finished adding to
				// the list.
				instituteGridView.setAdapter(new InstitudeTagAdapter(InstituteFinder.this, institudes));
			} else if (msg.what == HandlerConstants.ERROR) {
				Toast.makeText(InstituteFinder.this, "初始化数据出错，请检查网络！", Toast.LENGTH_LONG).show();
			}
		}
	};
}
