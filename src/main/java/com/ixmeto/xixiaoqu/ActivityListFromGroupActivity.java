/*
 * Shows the activities of one group, whose fid, icon and title come from the starting Intent.
 * onCreate starts a worker thread that fetches and parses the list, then posts message 1 to the
 * main-thread handler, which sets the adapter and shows an empty-list tip when nothing came back;
 * a failed request or a parse error posts ERROR for a toast instead. Tapping a row opens
 * ActivityDetailActivity with that row's fields.
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.ShetuanHuodongAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.entity.Activities;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListFromGroupActivity extends Activity {
    ListView listview;
    /**
     * Stays null until the worker thread assigns a new list; each load replaces the list instead
     * of clearing it.
     */
    List <Activities> act_list;
    ShetuanHuodongAdapter actadapter;
    ImageView button_back;
    TextView shetuan_detail_name;
    CircularImage shetuan_icon;
    /**
     * thumb is overwritten for each parsed row, so after a load it holds the last row's value.
     */
    private String icon, title, fid, thumb;
    TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shetuan_detail_huodong);
        Intent intent = getIntent();
        fid = intent.getStringExtra("fid");
        icon = intent.getStringExtra("icon");
        title = intent.getStringExtra("title");
        // Started before the views are looked up; the handler touches tipView and listview only on
        // the main thread, which is busy with this onCreate until it returns, so the views are
        // found first.
        inithuodonglist();
        tipView = (TextView) findViewById(R.id.tipView);
        shetuan_detail_name = (TextView) findViewById(R.id.shetuan_detail_name);
        shetuan_detail_name.setText(title);
        shetuan_icon = (CircularImage) findViewById(R.id.shetuan_icon);
        // The icon extra is appended to the group attachment path to form the image address.
        XixiaoquUtils.displayGroupImage("http://test.campus.example/data/attachment/group/" + icon, shetuan_icon);
        button_back = (ImageView) findViewById(R.id.shetuan_detail_huodong_back);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listview = (ListView) findViewById(R.id.shetuan_detail_huodong_listview);
        // The clicked position indexes act_list directly, since the adapter was built from that
        // same list.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ActivityListFromGroupActivity.this, ActivityDetailActivity.class);
                intent.putExtra("title", act_list.get(i).getTitle());
                // aid is held as an int and sent as its decimal string.
                intent.putExtra("aid", Integer.toString(act_list.get(i).getAid()));
                intent.putExtra("userid", act_list.get(i).getUid());
                intent.putExtra("imageURl", act_list.get(i).getThumb());
                intent.putExtra("starttime", act_list.get(i).getStarttime());
                intent.putExtra("dtemplate", act_list.get(i).getDtemplate());
                startActivity(intent);
            }
        });
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // An empty response array shows the tip view in place of rows; a non-empty one
                // hides it.
                if (act_list.isEmpty()) {
                    tipView.setVisibility(View.VISIBLE);
                } else {
                    tipView.setVisibility(View.GONE);
                }
                actadapter = new ShetuanHuodongAdapter(act_list, ActivityListFromGroupActivity.this);
                listview.setAdapter(actadapter);
            } else if (msg.what == HandlerConstants.ERROR) {
                Toast.makeText(getApplicationContext(), "您的网络连接出现异常，请检查!", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    };

    private void inithuodonglist() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map <String, String> huodonglist = new HashMap <String, String>();
                huodonglist.put("fid", fid);
                String huodongResult = HttpTools.getData(huodonglist, "http://test.campus.example/service/v22/appactivityservice.php?action=fetch_activities_by_fid");
                // Only the literal "error" response is treated as a network failure and posts ERROR.
                if (huodongResult.equals("error")) {
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                } else {
                    // A fresh list per load, so a list already held by an earlier adapter is never
                    // changed by this thread.
                    act_list = new ArrayList <Activities>();
                    try {
                        JSONArray jsonArray = new JSONArray(huodongResult);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Activities hdm = new Activities();
                            // aid arrives as a JSON string and is parsed into an int.
                            hdm.setAid(Integer.parseInt(json.getString("aid")));
                            hdm.setTitle(json.getString("title"));
                            hdm.setUid(json.getString("uid"));
                            hdm.setPlace(json.getString("place"));
                            thumb = json.getString("thumb");
                            hdm.setCid(json.getString("cid"));
                            hdm.setThumb(thumb);
                            hdm.setDtemplate(json.getString("dtemplate"));
                            hdm.setStarttime(json.getString("starttime"));
                            hdm.setAttendnum(json.getString("attendnum"));
                            act_list.add(hdm);
                        }
                        handler.sendEmptyMessage(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(HandlerConstants.ERROR);
                    }
                }
            }
        }).start();
    }
}
