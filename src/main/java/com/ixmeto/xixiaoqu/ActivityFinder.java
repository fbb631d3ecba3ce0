/*
 * Lets the user choose filters for an activity search: nationwide or campus scope, list template,
 * activity type, a tag and a query string. Most choices are written into static fields of
 * ActivityFinderHolder, so they outlive this screen, and onCreate reads them back to redraw the
 * buttons in their previous state. Only the query text and a tag picked in TagsFinder travel back
 * in filterIntent through setResult. Tags load on a worker thread that fills tagList and posts
 * message 1 to the main-thread handler, which then builds the grid adapter; failures post ERROR
 * for a toast. The "more" links open InstituteFinder and TagsFinder, whose results come back
 * through onActivityResult.
 */
package com.ixmeto.xixiaoqu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.FinderTagAdapter;
import com.ixmeto.xixiaoqu.adapter.InstitudeTagAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.MyGridView;
import com.ixmeto.xixiaoqu.entity.Tags;
import com.ixmeto.xixiaoqu.entity.Xueyuan;
import com.ixmeto.xixiaoqu.search.holder.ActivityFinderHolder;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动查询页面
 */
public class ActivityFinder extends BaseActivity implements View.OnClickListener {
    private EditText queryView;
    private String queryText;
    private TextView moreTags;
    MyGridView tagGridView;                        // 标签
    FinderTagAdapter tagAdapter;                //活动标签适配器 ；

    /**
     * Filled by the worker thread in initTags and handed to the adapter only after message 1;
     * index 0 is always the made-up "所有" tag with id "0".
     */
    List <Tags> tagList = new ArrayList <Tags>();
    InstitudeTagAdapter institudeAdapter;
    List <Xueyuan> institudes = new ArrayList <Xueyuan>();
    /**
     * One Intent reused for every result, so extras put earlier (such as selectedTagId from the
     * tag picker) are still present when the query string is added.
     */
    Intent filterIntent = new Intent();
    /**
     * Normal (unselected) drawable of the type button tapped last in typeSearch; it is copied into
     * the holder's preciousTypeNormalViewId once that button is drawn as selected.
     */
    private int preciousSelectTypeId;
    /**
     * Type button currently drawn as selected; null until onCreate restores a previous choice or
     * the first type button is tapped.
     */
    private View preciousSelectedTypeView;
    /**
     * School id from preferences; it is copied into ActivityFinderHolder.scid when campus scope is
     * switched on.
     */
    private String scid;
    SharedPreferences school_shared;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finder);

        school_shared = getSharedPreferences("school_shared", Context.MODE_PRIVATE);
        // Falls back to "3" when no school has been stored.
        scid = school_shared.getString("scid", "3");
        FrameLayout finderBack = (FrameLayout) findViewById(R.id.find_top_back);
        finderBack.setOnClickListener(this);

        ImageButton searchBar = (ImageButton) findViewById(R.id.search_bar);
        searchBar.setOnClickListener(this);

        //活动标签：
        tagGridView = (MyGridView) findViewById(R.id.tags_view);
        //点击的时候不变色
        tagGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Tapping the selected tag again clears it to "0", the same id as the made-up "所有" tag,
        // and tapping any other tag selects it. For example, with tagId "5", tapping tag 5 gives
        // "0" and tapping tag 7 gives "7". The adapter is then told to redraw so the highlight
        // follows the holder.
        tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                if (ActivityFinderHolder.tagId != null && ActivityFinderHolder.tagId.equals(tagList.get(position).getTagid())) {
                    ActivityFinderHolder.tagId = "0";
                } else {
                    ActivityFinderHolder.tagId = tagList.get(position).getTagid();
                }
                // tagAdapter is assigned only when message 1 is handled; before that the grid has
                // no adapter and no items, so no item click can reach this line.
                tagAdapter.notifyDataSetChanged();
            }
        });


        moreTags = (TextView) findViewById(R.id.moretags);
        moreTags.setOnClickListener(this);
        findViewById(R.id.moreinstitute).setOnClickListener(this);

        final TextView countryTextView = (TextView) findViewById(R.id.tv_quanguo_act);
        // The background reflects the scope left in the holder by the previous visit.
        if (ActivityFinderHolder.isAll) {
            countryTextView.setBackgroundResource(R.drawable.findgroup_selected_btn);
        } else {
            countryTextView.setBackgroundResource(R.drawable.findgroup_normal_btn);
        }
        // Together with the campus button, keeps at least one of isAll and isCampus true: a scope
        // can be switched off only while the other is on, otherwise a toast is shown and nothing
        // changes. For example, with both on, tapping here turns nationwide off; tapping again at
        // that point turns it back on.
        countryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityFinderHolder.isAll) {
                    if (ActivityFinderHolder.isCampus) {
                        ActivityFinderHolder.isAll = false;
                        view.setBackgroundResource(R.drawable.findgroup_normal_btn);
                    } else {
                        Toast.makeText(ActivityFinder.this, "全国和校园必须而选一！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ActivityFinderHolder.isAll = true;
                    view.setBackgroundResource(R.drawable.findgroup_selected_btn);
                }
            }
        });

        TextView exchangeView = (TextView) findViewById(R.id.exchange_icon_dialog);
        String selectedTemplate = SharedPreferencesTools.getInstance(this).getValue("actTemplate");
        // A missing or empty actTemplate means the default template; any other value draws the
        // button as selected.
        if (selectedTemplate == null || selectedTemplate.isEmpty()) {
            exchangeView.setBackgroundResource(R.drawable.findgroup_normal_btn);
        } else {
            exchangeView.setBackgroundResource(R.drawable.findgroup_selected_btn);
        }

        // Toggles actTemplate between "big" and "", then has the holder's fragment redraw at once,
        // so the list layout changes without waiting for this screen to return a result.
        exchangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedTemplate = SharedPreferencesTools.getInstance(ActivityFinder.this).getValue("actTemplate");

                if (selectedTemplate == null || selectedTemplate.isEmpty()) {
                    view.setBackgroundResource(R.drawable.findgroup_selected_btn);
                    SharedPreferencesTools.getInstance(ActivityFinder.this).storeSingleSharedInfo("actTemplate", "big");
                } else {
                    view.setBackgroundResource(R.drawable.findgroup_normal_btn);
                    SharedPreferencesTools.getInstance(ActivityFinder.this).storeSingleSharedInfo("actTemplate", "");
                }
                ActivityFinderHolder.fragment.exchangeUIDisplay();
            }
        });


        final TextView compusTextView = (TextView) findViewById(R.id.tv_xiaoyuan_act);
        if (ActivityFinderHolder.isCampus) {
            compusTextView.setBackgroundResource(R.drawable.findgroup_selected_btn);
        } else {
            compusTextView.setBackgroundResource(R.drawable.findgroup_normal_btn);
        }
        // Follows the same at-least-one rule as the nationwide button, and also sets the holder's
        // scid: "0" when campus scope is off and this school's id when it is on.
        compusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityFinderHolder.isCampus) {
                    if (ActivityFinderHolder.isAll) {
                        ActivityFinderHolder.isCampus = false;
                        view.setBackgroundResource(R.drawable.findgroup_normal_btn);
                        ActivityFinderHolder.scid = "0";
                    } else {
                        Toast.makeText(ActivityFinder.this, "全国和校园必须而选一！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ActivityFinderHolder.isCampus = true;
                    view.setBackgroundResource(R.drawable.findgroup_selected_btn);
                    ActivityFinderHolder.scid = scid;
                }
            }
        });

        //活动类型：
        if (ActivityFinderHolder.typeViewId != 0) {
            // A non-zero typeViewId means a type button was chosen on an earlier visit; it is
            // redrawn as selected and its normal drawable is kept so the next tap can restore it.
            View view = this.findViewById(ActivityFinderHolder.typeViewId);
            view.setBackground(this.getResources().getDrawable(ActivityFinderHolder.typeResourceId));
            preciousSelectedTypeView = view;
            preciousSelectTypeId = ActivityFinderHolder.preciousTypeNormalViewId;
        }

        //初始化项目标签：
        initTags();


        queryView = (EditText) findViewById(R.id.query);

        Button bingoBtn = (Button) findViewById(R.id.bingo);
        bingoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bingo:
                // The query is trimmed; any other filters travel through the holder's static
                // fields, not through this result.
                queryText = queryView.getText().toString().trim();
                filterIntent.putExtra("queryStr", queryText);
                this.setResult(XixiaoquContants.AREQUEST_FINDER_TYPE_FILTER, filterIntent);
                this.finish();
                break;
            case R.id.search_bar:
                // Same result as the bingo button, so either control ends the search.
                queryText = queryView.getText().toString().trim();
                filterIntent.putExtra("queryStr", queryText);
                this.setResult(XixiaoquContants.AREQUEST_FINDER_TYPE_FILTER, filterIntent);
                this.finish();
                break;
            case R.id.find_top_back:
                // Leaves without calling setResult, so no filter result is set.
                this.finish();
                break;
            case R.id.moreinstitute:
                Intent moreInstituteIntent = new Intent(this, InstituteFinder.class);
                // Request codes 100 and 101 are not checked on return; onActivityResult dispatches
                // only on the result code the child sets.
                this.startActivityForResult(moreInstituteIntent, 100);
                break;
            case R.id.moretags:
                Intent moreTagsIntent = new Intent(this, TagsFinder.class);
                this.startActivityForResult(moreTagsIntent, 101);
                break;
        }
    }


    //接收子activity返回的数据;
    @Override
    public void onActivityResult(int requestcode, int resultCode, Intent data) {
        super.onActivityResult(requestcode, resultCode, data);
        switch (resultCode) {
            case XixiaoquContants.AREQUEST_FINDER_TAGID_FILTER_SUB:    //标签查询;
                // The tag picked in TagsFinder goes into both the pending result and the holder,
                // and this screen stays open so the user can keep editing filters.
                filterIntent.putExtra("selectedTagId", data.getStringExtra("selectedTagId"));
                ActivityFinderHolder.tagId = data.getStringExtra("selectedTagId");
                break;
            case XixiaoquContants.AREQUEST_FINDER_SDID_FILTER_SUB:
                // An institute choice is forwarded right away in a fresh Intent and ends this
                // screen, so the query text and the stored tag extra are not part of that result.
                Intent intent = new Intent();
                intent.putExtra("selectedSDID", data.getStringExtra("selectedSDID"));
                setResult(XixiaoquContants.AREQUEST_FINDER_SDID_FILTER, intent);
                finish();
                break;
        }
    }

    /**
     * Maps each type button id to a type code in ActivityFinderHolder.typeId (all "0", group "1",
     * class "2", party "3", and so on up to sport "10"), its selected drawable, and its normal
     * drawable kept in preciousSelectTypeId.
     */
    public void typeSearch(View view) {
        switch (view.getId()) {
            case R.id.all:
                ActivityFinderHolder.typeId = "0";
                ActivityFinderHolder.typeViewId = R.id.all;
                ActivityFinderHolder.typeResourceId = R.drawable.findact_every_btn_selected;
                preciousSelectTypeId = R.drawable.findact_every_btn_normal;
                break;
            case R.id.party:
                ActivityFinderHolder.typeId = "3";
                ActivityFinderHolder.typeViewId = R.id.party;
                ActivityFinderHolder.typeResourceId = R.drawable.findact_party_btn_selected;
                preciousSelectTypeId = R.drawable.findact_party_btn_normal;
                break;
            case R.id.group:
                ActivityFinderHolder.typeId = "1";
                ActivityFinderHolder.typeViewId = R.id.group;
                ActivityFinderHolder.typeResourceId = R.drawable.findact_group_btn_selected;
                preciousSelectTypeId = R.drawable.findact_group_btn_normal;
                break;
            case R.id.class_button:
                ActivityFinderHolder.typeId = "2";
                ActivityFinderHolder.typeViewId = R.id.class_button;
                ActivityFinderHolder.typeResourceId = R.drawable.findact_class_btn_selected;
                preciousSelectTypeId = R.drawable.findact_class_btn_normal;
                break;

            case R.id.yule:
                ActivityFinderHolder.typeId = "4";
                ActivityFinderHolder.typeViewId = R.id.yule;
                ActivityFinderHolder.typeResourceId = R.drawable.findact_play_btn_selected;
                preciousSelectTypeId = R.drawable.findact_play_btn_normal;
                break;


            case R.id.relationship:
                ActivityFinderHolder.typeId = "5";
                ActivityFinderHolder.typeViewId = R.id.relationship;
                ActivityFinderHolder.typeResourceId = R.drawable.findact_relationship_btn_selected;
                preciousSelectTypeId = R.drawable.findact_relationship_btn_normal;
                break;

            case R.id.match:
                ActivityFinderHolder.typeId = "6";
                ActivityFinderHolder.typeViewId = R.id.match;
                ActivityFinderHolder.typeResourceId = R.drawable.findact_match_btn_selected;
                preciousSelectTypeId = R.drawable.findact_match_btn_normal;
                break;
            case R.id.charity:
                ActivityFinderHolder.typeId = "7";
                ActivityFinderHolder.typeViewId = R.id.charity;
                ActivityFinderHolder.typeResourceId = R.drawable.findact_charity_btn_selected;
                preciousSelectTypeId = R.drawable.findact_charity_btn_normal;
                break;

            case R.id.lecture:
                ActivityFinderHolder.typeId = "8";
                ActivityFinderHolder.typeViewId = R.id.lecture;
                ActivityFinderHolder.typeResourceId = R.drawable.findact_lecture_btn_selected;
                preciousSelectTypeId = R.drawable.findact_lecture_btn_normal;
                break;

            case R.id.exhibition:
                ActivityFinderHolder.typeId = "9";
                ActivityFinderHolder.typeViewId = R.id.exhibition;
                ActivityFinderHolder.typeResourceId = R.drawable.findact_exhibition_btn_selected;
                preciousSelectTypeId = R.drawable.findact_exhibition_btn_normal;
                break;

            case R.id.sport:
                ActivityFinderHolder.typeId = "10";
                ActivityFinderHolder.typeViewId = R.id.sport;
                ActivityFinderHolder.typeResourceId = R.drawable.findact_sport_btn_selected;
                preciousSelectTypeId = R.drawable.findact_sport_btn_normal;
                break;
        }

        // 先前点击过：
        if (preciousSelectedTypeView != null && preciousSelectedTypeView.getId() == view.getId()) {
            preciousSelectedTypeView.setBackground(this.getResources().getDrawable(ActivityFinderHolder.preciousTypeNormalViewId));
            ActivityFinderHolder.typeId = "0";
            ActivityFinderHolder.typeViewId = 0;
            preciousSelectedTypeView = findViewById(R.id.all);
            ActivityFinderHolder.preciousTypeNormalViewId = R.drawable.findact_every_btn_normal;
            preciousSelectTypeId = ActivityFinderHolder.preciousTypeNormalViewId;
            ActivityFinderHolder.typeResourceId = R.drawable.findact_every_btn_selected;
            preciousSelectedTypeView.setBackground(this.getResources().getDrawable(ActivityFinderHolder.typeResourceId));
        } else {
            // 先前点击过：
            if (preciousSelectedTypeView != null) {
                preciousSelectedTypeView.setBackground(this.getResources().getDrawable(ActivityFinderHolder.preciousTypeNormalViewId));
            }
            // 重新设置
            preciousSelectedTypeView = view;
            view.setBackground(this.getResources().getDrawable(ActivityFinderHolder.typeResourceId));
            // The new button's normal drawable is saved so the next change of type can switch this
            // button back.
            ActivityFinderHolder.preciousTypeNormalViewId = preciousSelectTypeId;
        }
    }

    /**
     * Loads up to eight institutes (index 0, count 8) for this school on a worker thread into
     * institudes, then posts message 2.
     */
    public void initInstitude() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map <String, String> params = new HashMap <String, String>();
                params.put("scid", scid);
                params.put("index", "0");
                params.put("count", "8");

                String requestResult = HttpTools.getData(params, "http://test.campus.example/service/v22/appschoolservice.php?action=get_shool_institute");
                // An "error" or empty response posts ERROR, which shows the network toast.
                if (requestResult.equals("error") || requestResult.isEmpty()) {
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                    return;
                }
                // The list is cleared on the worker thread only after a usable response, so a
                // failed request leaves earlier entries in place.
                institudes.clear();
                try {
                    JSONArray jsonArray = new JSONArray(requestResult);
                    JSONObject jsonObject = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        Xueyuan institude = new Xueyuan();
                        // Each item needs an integer sdid and a string sdname; a missing key
                        // throws JSONException and posts ERROR.
                        institude.setSdid(jsonObject.getInt("sdid"));
                        institude.setSdname(jsonObject.getString("sdname"));
                        institudes.add(institude);
                    }
                    handler.sendEmptyMessage(2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                }
            }
        });
        thread.start();
    }

    /**
     * 初始化活动标签
     */
    public void initTags() {
        // Fetches the first eight tags (index 0, count 8) off the main thread, because
        // HttpTools.getData is a blocking call whose result is returned directly.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map <String, String> params = new HashMap <String, String>();
                params.put("index", "0");
                params.put("count", "8");
                String requestResult = HttpTools.getData(params, "http://test.campus.example/service/v22/apptagservice.php?action=get_tags");
                if (requestResult.equals("error") || requestResult.isEmpty()) {
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                    return;
                }
                tagList.clear();
                // A made-up first tag with id "0" makes the first grid cell stand for all tags,
                // matching the "0" the item click writes when a tag is deselected.
                Tags hackTag = new Tags();
                hackTag.setTagid("0");
                hackTag.setTagname("所有");
                tagList.add(hackTag);
                try {
                    JSONArray jsonArray = new JSONArray(requestResult);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        Tags tags = new Tags();
                        tags.setTaguid(json.getString("uid"));
                        tags.setTagid(json.getString("tagid"));
                        tags.setTagname(json.getString("tagname"));
                        tagList.add(tags);
                    }
                    // Posted only after the whole list is built, so the adapter is created on the
                    // main thread from a complete tagList.
                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure partway leaves tagList partly filled, but no adapter is set
                    // because message 1 is never sent.
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                }
            }
        });
        thread.start();
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it, here
     * the main thread, so the adapter and toasts are set up on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //初始化标签适配器
                    tagAdapter = new FinderTagAdapter(ActivityFinder.this, tagList);
                    tagGridView.setAdapter(tagAdapter);
                    break;
                case HandlerConstants.ERROR: //初始化数据出错：
                    Toast.makeText(ActivityFinder.this, "初始化数据出错，请检查网络！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
