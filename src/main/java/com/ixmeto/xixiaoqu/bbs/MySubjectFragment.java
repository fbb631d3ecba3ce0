/*
 * Loads the posts for one user id from a web service and shows them in a list; tapping a post
 * opens its detail screen. onCreateView inflates the layout, takes the user id from preferences
 * unless setUid supplied one first, and starts a worker thread that calls the HTTP helper and
 * parses the JSON array into BBSModel objects. The worker reports back through the handler, which
 * either binds the parsed list to a new adapter or hides the spinner and shows an error toast.
 * tieziTempList is shared between the worker thread and the click listener.
 */
package com.ixmeto.xixiaoqu.bbs;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.BBSDetailActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.adapter.TieziAdapter;
import com.ixmeto.xixiaoqu.bean.BBSModel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySubjectFragment extends Fragment{
	Bundle savedInstanceState;
	ViewGroup container;
	LayoutInflater inflater;
	View view;
	protected ProgressBar mProgressBar;
    /**
     * Written by the worker thread and null until a response parses; the adapter is built from it
     * only after parsing finishes.
     */
    private List<BBSModel> tieziTempList;
    private MyListView myinfo_tiezi_listview;
    private TieziAdapter tieziAdapter;
    private SharedPreferences setuerid;
    private String uid;
    private String pTid;
    private String pName;
    
	private Handler handler = new Handler(){
		 public void handleMessage(Message msg){
			 // Returns early once the fragment is detached, because the adapter and the toast both
			 // need a non-null activity.
			 if(getActivity() == null){
				 return;
			 }
			 // A value of 1 means success; any other value, including HandlerConstants.ERROR,
			 // takes the error branch.
			 if(msg.what ==1){
				 mProgressBar.setVisibility(View.GONE);
				 tieziAdapter = new TieziAdapter(getActivity(),tieziTempList);
				 myinfo_tiezi_listview.setAdapter(tieziAdapter);
			 }else{
				 mProgressBar.setVisibility(View.GONE);
				 Toast.makeText(getActivity(), "请求出错，检查网络或联系管理员！", Toast.LENGTH_LONG).show();
			 }
			 super.handleMessage(msg);
		 };
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		this.savedInstanceState = savedInstanceState;
		
		view = inflater.inflate(R.layout.tiezi_fragment, null);
		setuerid = getActivity().getSharedPreferences("userid", 0);
		// A uid given through setUid before this point wins; otherwise the stored "userid" is
		// used, defaulting to an empty string, which the request then leaves out.
		if (uid == null) {
			uid = setuerid.getString("userid", "");
		}

		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		myinfo_tiezi_listview = (MyListView) view.findViewById(R.id.tiezi_list_view);
		myinfo_tiezi_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes tieziTempList directly, since the adapter was built from
				// that same list in the same order.
				BBSModel tieziBbsModel = tieziTempList.get(position);
				Intent intent = new Intent(getActivity(),BBSDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedBBSModel", tieziBbsModel);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		requyestBBSValues();
		
		return view;
	}
	
	private void requyestBBSValues() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String requestValues = "";
				Map<String, String> params = new HashMap<String, String>();
				// Each parameter is added only when it is non-null and non-empty.
				if (uid != null && !uid.isEmpty()) {
					params.put("uid", uid);
				}
				if (pTid != null && !pTid.isEmpty()) {
					params.put("ptid", pTid);
				}
				if (pName != null && !pName.isEmpty()) {
					params.put("pname", pName);
				}
				requestValues = HttpTools.getData(params, 
						"http://campus.example/service/v22/appbbsservice.php?action=get_personal_subjects");

				// Null, empty and the literal "error" reply from the helper all go to the error
				// message.
				if (requestValues != null && !requestValues.isEmpty() && !requestValues.equals("error")) {
					try {
						JSONArray tieziArray = new JSONArray(requestValues);
						// A new list is built rather than an existing one cleared, so the adapter
						// never sees a half-filled list.
						tieziTempList = new ArrayList<BBSModel>();
						for (int i = 0; i < tieziArray.length(); i++) {
							JSONObject tieziObjecttemp = tieziArray.getJSONObject(i);
							BBSModel model = new BBSModel();
							model.setPid(tieziObjecttemp.getString("pid"));
							// The author is the requested uid, not a value read from the JSON.
							model.setAuthor(uid);
							System.out.println("json里面的uid-----------"+uid);
							model.setAuthorName(tieziObjecttemp.getString("nickname"));
							model.setAuthorScid(tieziObjecttemp.getString("scid"));
							model.setAuthorSname(tieziObjecttemp.getString("scname"));
							model.setDate(tieziObjecttemp.getString("updatetime"));
							model.setContent(tieziObjecttemp.getString("content"));
							model.setAuthorIcon(tieziObjecttemp.getString("iconpath"));
							// getJSONArray and getString throw when a key is missing, so a single
							// incomplete post fails the whole response.
							JSONArray galleries = tieziObjecttemp.getJSONArray("galleries");
							List<GalleryImageEntity> galleryTempList = new ArrayList<GalleryImageEntity>();
							for (int j = 0; j < galleries.length(); j++) {
								JSONObject object = galleries.getJSONObject(j);
								GalleryImageEntity entity = new GalleryImageEntity();
								entity.setPath(object.getString("path"));
								galleryTempList.add(entity);
								// A post with an empty galleries array never gets setGalleries
								// called, so it keeps the model's default.
								model.setGalleries(galleryTempList);
							}
							tieziTempList.add(model);
						}
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						// Any parse failure discards all posts parsed so far and shows the error.
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				} else {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}

	/**
	 * Takes effect only if called before onCreateView, which reads preferences only while uid is
	 * null and starts the single request.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
}
