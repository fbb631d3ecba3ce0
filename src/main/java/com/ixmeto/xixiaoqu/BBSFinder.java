/*
 * Lets the user enter a search query and pick one post-type tag, then returns the trimmed query
 * with result code BRESULT_FINDER_TYPE. The chosen type, its view id and its selected and normal
 * drawables live in static BBSFinderHolder fields, so the highlighted tag carries over from one
 * opening to the next. typeSearch updates those fields and onCreate repaints the saved tag.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixmeto.xixiaoqu.search.holder.BBSFinderHolder;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;

public class BBSFinder extends BaseActivity implements View.OnClickListener {

	private String queryText;
	private EditText queryView;
	/**
	 * Normal drawable of the tag being chosen; typeSearch copies it into
	 * BBSFinderHolder.preciousTagNormalId once the new tag is highlighted.
	 */
	private int preciousSelectTagNormalDrawableId;
	Intent filterIntent = new Intent();
	private View preciousSelectedTagView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_finder);
		ImageView backView = (ImageView)findViewById(R.id.finderback);
		backView.setOnClickListener(this);
		
		queryView = (EditText) findViewById(R.id.query); 
		ImageButton searchBar = (ImageButton) findViewById(R.id.search_bar);
		searchBar.setOnClickListener(this);
		
		// typeViewId 0 means no tag is saved, as on a fresh start or after a highlighted tag was
		// tapped again.
		if(BBSFinderHolder.typeViewId!=0){
			View view = findViewById(BBSFinderHolder.typeViewId);
			preciousSelectedTagView = view;
			preciousSelectTagNormalDrawableId = BBSFinderHolder.preciousTagNormalId;
			view.setBackground(getResources().getDrawable(BBSFinderHolder.typeResourceId));
		}
		Button bingoView = (Button)findViewById(R.id.bingo);
		bingoView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_bar:
			queryText=queryView.getText().toString().trim();
			// Only the query goes into the result intent; the post type travels through
			// BBSFinderHolder.typeId instead.
			filterIntent.putExtra("queryStr", queryText);
			setResult(XixiaoquContants.BRESULT_FINDER_TYPE, filterIntent);
			finish();
			break;
		case R.id.finderback:
			finish();
			break;
		// Does the same as the search button.
		case R.id.bingo:
			queryText=queryView.getText().toString().trim();
			filterIntent.putExtra("queryStr", queryText);
			setResult(XixiaoquContants.BRESULT_FINDER_TYPE, filterIntent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each case records the tapped tag's type id, view id and selected drawable in the holder, and
	 * its normal drawable in the field. Example: tapping the vote tag sets typeId "7".
	 */
	public void typeSearch(View view){
		switch(view.getId()){
		case R.id.all:
			BBSFinderHolder.typeId="0";
			BBSFinderHolder.typeViewId = R.id.all;
			BBSFinderHolder.typeResourceId = R.drawable.findpost_all_btn_selected;
			preciousSelectTagNormalDrawableId = R.drawable.findpost_all_btn_normal;
			break;
		case R.id.toupiao:
			BBSFinderHolder.typeId="7";
			BBSFinderHolder.typeViewId = R.id.toupiao; 
			BBSFinderHolder.typeResourceId = R.drawable.findpost_vote_btn_selected;
			preciousSelectTagNormalDrawableId = R.drawable.findpost_vote_btn_normal;
			break;
		case R.id.xinqing:
			BBSFinderHolder.typeId="1";
			BBSFinderHolder.typeViewId = R.id.xinqing;
			BBSFinderHolder.typeResourceId = R.drawable.findpost_mood_btn_selected;
			preciousSelectTagNormalDrawableId = R.drawable.findpost_mood_btn_normal;
			break;
		case R.id.baozhao:
			BBSFinderHolder.typeId="2";
			BBSFinderHolder.typeViewId = R.id.baozhao;
			BBSFinderHolder.typeResourceId = R.drawable.findpost_photo_btn_selected;
			preciousSelectTagNormalDrawableId = R.drawable.findpost_photo_btn_normal;
			break;
		case R.id.tucao:
			BBSFinderHolder.typeId="4";
			BBSFinderHolder.typeViewId = R.id.tucao;
			BBSFinderHolder.typeResourceId = R.drawable.findpost_tucao_btn_selected;
			preciousSelectTagNormalDrawableId = R.drawable.findpost_tucao_btn_normal;
			break;
		case R.id.biaobai:
			BBSFinderHolder.typeId="3";
			BBSFinderHolder.typeViewId = R.id.biaobai;
			BBSFinderHolder.typeResourceId = R.drawable.findpost_clarify_btn_selected;
			preciousSelectTagNormalDrawableId = R.drawable.findpost_clarify_btn_normal;
			break;
		case R.id.chedan:
			BBSFinderHolder.typeId="5";
			BBSFinderHolder.typeViewId = R.id.chedan;
			BBSFinderHolder.typeResourceId = R.drawable.findpost_chat_btn_selected;
			preciousSelectTagNormalDrawableId = R.drawable.findpost_chat_btn_normal;
			break;
		case R.id.shudong:
			BBSFinderHolder.typeId="6";
			BBSFinderHolder.typeViewId = R.id.shudong;
			BBSFinderHolder.typeResourceId = R.drawable.findpost_treehole_btn_selected;
			preciousSelectTagNormalDrawableId = R.drawable.findpost_treehole_btn_normal;
			break;
		}
		
		// Tapping the tag that is already highlighted clears the filter. typeId goes back to "0",
		// the tag gets its stored normal background back and "all" is highlighted. typeViewId 0
		// means no tag is repainted on the next opening.
		if(preciousSelectedTagView!=null&&preciousSelectedTagView.getId()==view.getId()){
			BBSFinderHolder.typeId="0";
			preciousSelectedTagView.setBackgroundResource(BBSFinderHolder.preciousTagNormalId);
			BBSFinderHolder.typeViewId = 0;
			BBSFinderHolder.typeResourceId = R.drawable.findpost_all_btn_selected;
			BBSFinderHolder.preciousTagNormalId = R.drawable.findpost_all_btn_normal;
			preciousSelectedTagView=findViewById(R.id.all);
			preciousSelectedTagView.setBackground(getResources().getDrawable(BBSFinderHolder.typeResourceId));
		}else{
			if(preciousSelectedTagView!=null){
				// The previous tag is restored with the holder's stored normal drawable. It is
				// read here before being replaced with the new tag's drawable below, so swapping
				// these steps would paint the old tag with the wrong image.
				preciousSelectedTagView.setBackgroundResource(BBSFinderHolder.preciousTagNormalId);
			}
			preciousSelectedTagView = view;
			view.setBackgroundResource(BBSFinderHolder.typeResourceId);
			BBSFinderHolder.preciousTagNormalId = preciousSelectTagNormalDrawableId;
		}
		
	}
}
