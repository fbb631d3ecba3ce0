/*
 * Shows a school's student groups in a list, loaded over HTTP on background threads, and lets the
 * user filter them from a header bar by category (paged, with the code sent as fup), by institute
 * (sdid) or by a sort order. Each worker thread parses a JSON reply into a list and posts a
 * message to the main-thread Handler, which copies the results into shetuanlist and notifies the
 * adapter. currentSelected chooses what pull-to-refresh and reaching the list bottom will load,
 * while proPosition records which header tab is highlighted so clicks and popup dismiss listeners
 * can restore it. The institute popup exists only after the institute list arrives (message 2), so
 * its tab stays unclickable until then.
 */
package com.ixmeto.xixiaoqu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.ixmeto.xixiaoqu.adapter.CardsAnimationAdapter;
import com.ixmeto.xixiaoqu.adapter.SheTuanAdapter;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.Shetuan;
import com.ixmeto.xixiaoqu.entity.Xueyuan;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.search.holder.GroupsFinderHolder;
import com.ixmeto.xixiaoqu.shetuan.popupwindow.PopupWindow_Shetuan_AllStyle;
import com.ixmeto.xixiaoqu.shetuan.popupwindow.PopupWindow_Shetuan_AllXueyuan;
import com.ixmeto.xixiaoqu.shetuan.popupwindow.PopupWindow_Shetuan_Sort;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header tabs and the back icon, and as the refresh listener
 * for the swipe layout.
 */
public class GroupSortActivity extends BaseActivity implements OnClickListener,
        OnRefreshListener {

    ImageView shetuan_style_back;
    /**
     * Header tabs by index: 0 category, 1 institute, 2 sort, 3 default. In each tab, child 0 is
     * the arrow icon and child 1 is the TextView label, and the highlight code below relies on
     * that order.
     */
    RelativeLayout[] shetuan_layout = new RelativeLayout[4];
    RelativeLayout shetuan_middle_view1;
    RelativeLayout shetuan_middle_view2;

    protected ProgressBar mProgressBar;

    private SwipeListView shetuanlistView;

    private TextView xueyuan_style_text;

    /**
     * uid and scid come from preferences with defaults "-1" and "3". sdid and sdname are set only
     * when an institute is picked in the institute popup.
     */
    private String uid, scid, sdid, sdname;

    private SwipeRefreshLayout swipeLayout;

    private TextView shetuan_style_text;

    private TextView shetuan_paixu_text;

    private SharedPreferences school_shared;

    SharedPreferences shared;

    SharedPreferences urlshared;

    /**
     * Category label passed in the intent under "style". It is shown as the first tab's text.
     */
    private String shetuanstyle;

    /**
     * Category code sent as the "fup" parameter by both the paged request and the sort request. It
     * starts as the intent's "fup" extra and is replaced when a category is picked in the popup.
     */
    private String fup;

    /**
     * Filled on a worker thread by initxueyuan. Its first entry is always sdid 0 with the label
     * 所有学院, followed by the server's institutes in order, and the institute click handler reads it
     * by list position.
     */
    public static ArrayList<Xueyuan> xueyuan = null;

    // shetuanXML控件显示默认位置
    private int proPosition = 3;
    // 当前选中的筛选：1-所有类别,2-全部学院,3-排序
    private int currentSelected = 1;

    /**
     * The three dropdown popups. allxueyuanView stays null until message 2 creates it, which is
     * why some dismiss calls check it first.
     */
    PopupWindow_Shetuan_AllStyle allstyleView;
    PopupWindow_Shetuan_AllXueyuan allxueyuanView;
    PopupWindow_Shetuan_Sort sortView;

    private SheTuanAdapter shetuanadapter;

    /**
     * Holds only the page being loaded in category mode. initshetuanlist clears it before each
     * request, and message 1 appends it to shetuanlist.
     */
    ArrayList<Shetuan> shetuan_stylelist = new ArrayList<Shetuan>();

    /**
     * Written by the institute worker thread and copied into the list by message 4.
     */
    ArrayList<Shetuan> shetuan_xueyuanlist = new ArrayList<Shetuan>();

    /**
     * Written by the sort worker thread and copied into the list by message 7, replacing what was
     * shown.
     */
    ArrayList<Shetuan> shetuan_sortlist = new ArrayList<Shetuan>();

    /**
     * Backing list passed to SheTuanAdapter. The handler appends to it or replaces its contents
     * and then calls notifyDataSetChanged.
     */
    ArrayList<Shetuan> shetuanlist = new ArrayList<Shetuan>();

    /**
     * Guards category mode against overlapping page loads. It is set before a bottom-triggered
     * request and cleared when a page of at least 3 groups arrives, on a network error, or when a
     * new category is chosen.
     */
    private boolean isRequested = false;

    /**
     * Numbers the category requests. Only the newest one may change the list or the paging index.
     */
    private int styleGeneration = 0;

    /**
     * Keeps the bottom listener built in onCreate, so updateshetuan_style can put it back after a
     * short page has removed it.
     */
    private OnClickListener bottomListener;

    /**
     * Paging window for category mode. index is the first row to ask for, count is how many rows,
     * and increasedNum is the step after the first page.
     */
    private int index = 0;
    private int count = 10;
    private int increasedNum = 3;
    /**
     * Sort key sent as "orderType". It stays null until a sort option is picked, and the default
     * option sets it to an empty string.
     */
    private String orderType;

    Resources resources;

    LinearLayout shetuan_shaixuan;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, because every lookup returns
        // views from it.
        setContentView(R.layout.activity_shetuan_choose);
        shetuan_shaixuan = (LinearLayout) findViewById(R.id.shetuan_shaixuan);
        resources = this.getResources();
        Intent intent = getIntent();
        shetuanstyle = intent.getStringExtra("style");
        fup = intent.getStringExtra("fup");
        school_shared = getSharedPreferences("school_shared",
                Context.MODE_PRIVATE);
        shared = getSharedPreferences("shared", Context.MODE_PRIVATE);
        uid = shared.getString("uid", "-1");
        scid = school_shared.getString("scid", "3");

        shetuan_style_text = (TextView) findViewById(R.id.shetuan_style_text);
        shetuan_style_text.setText(shetuanstyle);

        xueyuan_style_text = (TextView) findViewById(R.id.xueyuan_style_text);

        shetuan_paixu_text = (TextView) findViewById(R.id.shetuan_paixu_text);
        shetuan_style_back = (ImageView) findViewById(R.id.shetuan_style_back);

        shetuan_middle_view1 = (RelativeLayout) findViewById(R.id.shetuan_middle_view1);
        shetuan_middle_view2 = (RelativeLayout) findViewById(R.id.shetuan_middle_view2);

        shetuan_layout[0] = (RelativeLayout) this.findViewById(R.id.allstyle);
        shetuan_layout[1] = (RelativeLayout) this.findViewById(R.id.allxueyuan);
        shetuan_layout[2] = (RelativeLayout) this
                .findViewById(R.id.shetuan_moren_paixu);
        shetuan_layout[3] = (RelativeLayout) this.findViewById(R.id.shetuan_moren);

        shetuan_layout[0].setOnClickListener(this);
        shetuan_layout[1].setOnClickListener(this);
        // Kept unclickable until message 2 builds the institute popup, because the institute
        // branch of onClick uses allxueyuanView without a null check.
        shetuan_layout[1].setClickable(false);
        shetuan_layout[2].setOnClickListener(this);
        shetuan_layout[3].setOnClickListener(this);
        shetuan_style_back.setOnClickListener(this);

        shetuanlistView = (SwipeListView) findViewById(R.id.allchooselist);
        mProgressBar = (ProgressBar) findViewById(R.id.choose_progressBar);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.choose_container);
        swipeLayout.setOnRefreshListener(this);
        // InitView applies shared setup to the refresh layout and the list before the listeners
        // and the adapter are attached.
        InitView.instance().initSwipeRefreshLayout(swipeLayout);
        InitView.instance().initListView(shetuanlistView,this);
        // The listener is stored in bottomListener as it is installed. Only category mode loads
        // another page here. The other modes only end the bottom loading state, because their
        // requests return the whole list at once.
        shetuanlistView.setOnBottomListener(bottomListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentSelected == 1) {
                    // isRequested stops a second page request while one is still pending. If it is
                    // already set, the bottom state is ended at once so the list does not stay
                    // stuck in loading.
                    if ((!isRequested) ) {
                        isRequested = true;
                        mProgressBar.setVisibility(View.GONE);
                        initshetuanlist();
                    } else {
                        shetuanlistView.onBottomComplete();
                    }
                } else if (currentSelected == 3) {
                    mProgressBar.setVisibility(View.GONE);
                    shetuanlistView.onBottomComplete();
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    shetuanlistView.onBottomComplete();
                }

            }
        });
        // The click listener reads shetuanadapter when a row is clicked, so it can be attached
        // here even though the adapter is created a few lines later.
        shetuanlistView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items with level MEMBER, MANAGER or ADMINISTRATOR open GroupManageActivity with tag "1" and also
                // hand over the whole item through the static GroupsFinderHolder.selectedShetuan.
                // Any other level opens ShetuanDetailActivity with tag "0". Both paths pass fid as a
                // string.
                if (shetuanadapter.getList().get(position).getLevel().equals(ForumLevel.MEMBER) || shetuanadapter.getList().get(position).getLevel().equals(ForumLevel.MANAGER) || shetuanadapter.getList().get(position).getLevel().equals(ForumLevel.ADMINISTRATOR)) {

                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), GroupManageActivity.class);

                    GroupsFinderHolder.selectedShetuan = shetuanadapter.getList().get(position);

                    intent.putExtra("tag", "1");

                    intent.putExtra("fid", Integer.toString(shetuanadapter.getList().get(position).getFid()));//fid
                    intent.putExtra("level", shetuanadapter.getList().get(position).getLevel());//社团权限等级
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), ShetuanDetailActivity.class);
                    intent.putExtra("tag", "0");
                    intent.putExtra("level", shetuanadapter.getList().get(position).getLevel());//社团权限等级
                    intent.putExtra("fid", Integer.toString(shetuanadapter.getList().get(position).getFid()));//fid
                    startActivity(intent);
                }
            }
        });
        // Wrapped in CardsAnimationAdapter so the cards animate. The list view gets the wrapper,
        // while the code below keeps using shetuanadapter directly for its list and for
        // notifications.
        shetuanadapter = new SheTuanAdapter(this, shetuanlist);

        AnimationAdapter animationAdapter = new CardsAnimationAdapter(shetuanadapter);
        animationAdapter.setAbsListView(shetuanlistView);
        shetuanlistView.setAdapter(animationAdapter);
        // The first load uses index 0 and count 10 with the fup from the intent. Fetching the
        // institutes runs in parallel on its own thread.
        initshetuanlist();

        // 获得学院列表
        initxueyuan();

        allstyleView = new PopupWindow_Shetuan_AllStyle(this,
                allstyleViewOnclick);
        // Whatever tab proPosition names is returned to its idle icon, grey text and white
        // background, the first divider is shown again (0 is View.VISIBLE), and proPosition goes
        // back to 3. Closing the popup by any route therefore restores the header.
        allstyleView.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                shetuan_layout[proPosition].getChildAt(0).setBackgroundResource(
                        R.drawable.group_groupkind_circle_icon);

                ((TextView) shetuan_layout[proPosition].getChildAt(1))
                        .setTextColor(resources
                                .getColor(R.color.xixiaoqu_grey_text));

                shetuan_layout[proPosition]
                        .setBackgroundResource(android.R.color.white);

                shetuan_middle_view1.setVisibility(0);

                proPosition = 3;
            }
        });

        sortView = new PopupWindow_Shetuan_Sort(this, sortSelectListener);
        // Same restore as the category popup, except that it shows the second divider, which the
        // sort tab hides while it is open.
        sortView.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                shetuan_layout[proPosition].getChildAt(0).setBackgroundResource(
                        R.drawable.group_groupkind_circle_icon);

                ((TextView) shetuan_layout[proPosition].getChildAt(1))
                        .setTextColor(resources
                                .getColor(R.color.xixiaoqu_grey_text));

                shetuan_layout[proPosition]
                        .setBackgroundResource(android.R.color.white);

                proPosition = 3;

                shetuan_middle_view2.setVisibility(0);

            }
        });
    }

    @SuppressWarnings("deprecation")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Pages from an older request are dropped. For example, executeRefresh and
            // initshetuanlist both increase styleGeneration, so a page tagged 5 that arrives after
            // a refresh moved it to 7 is ignored. Its progress bar and footer are then left for
            // the newer reply to settle.
            if (msg.what == 1 && msg.arg1 == styleGeneration) {

                // Paging advances only when at least 3 groups come back. The first request asks
                // for index 0, count 10. After it the window becomes index 10, count 3. Each later
                // page adds 3 to the index: 13, 16, 19, and so on.
                if (msg.arg2 >= 3) {
                    if (index == 0) {
                        index = count;
                    } else {
                        index += increasedNum;
                    }
                    count = 3;
                } else {
                    // A page of fewer than 3 groups is taken as the last one, and setting
                    // isRequested keeps the bottom listener from asking again.
                    isRequested = true;
                }
                // shetuan_stylelist was cleared when this request began, so after this step it
                // holds exactly this page. That keeps the next line from appending earlier pages a
                // second time.
                shetuan_stylelist.addAll((ArrayList<Shetuan>) msg.obj);

                shetuanlist.addAll(shetuan_stylelist);
                shetuanadapter.notifyDataSetChanged();
                // This uses the same threshold of 3 as the paging step above. A full page re-arms
                // paging. A short page removes the bottom listener entirely, until executeRefresh
                // installs a new one.
                if (shetuan_stylelist.size() >= 3) {
                    isRequested = false;
                } else {
                    shetuanlistView.setOnBottomListener(null);
                }

                mProgressBar.setVisibility(View.GONE);
                shetuanlistView.onBottomComplete();
            } else if (msg.what == 4) {
                // Institute mode shows the full reply for the chosen institute at once, so the
                // list is emptied before the new groups are added, rather than appended to.
                shetuanadapter.getList().clear();
                shetuanlist.addAll(shetuan_xueyuanlist);

                shetuanadapter.notifyDataSetChanged();

                mProgressBar.setVisibility(View.GONE);
                shetuanlistView.onBottomComplete();
            } else if (msg.what == 999) {
                mProgressBar.setVisibility(View.GONE);
                shetuanlistView.onBottomComplete();
            } else if (msg.what == HandlerConstants.ERROR) {
                // Clearing isRequested lets the next bottom scroll try the same index again,
                // because paging only moves on a successful page of 3 or more.
                mProgressBar.setVisibility(View.GONE);
                isRequested = false;
                shetuanlistView.onBottomComplete();
                Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！",
                        Toast.LENGTH_LONG).show();
            } else if (msg.what == 2) {// 学院列表加载完成
                // Enables the institute tab and builds its popup only now, after initxueyuan has
                // filled the static xueyuan list.
                shetuan_layout[1].setClickable(true);
                allxueyuanView = new PopupWindow_Shetuan_AllXueyuan(
                        GroupSortActivity.this, allxueyuanViewOnclick);
                // Restores the tab named by proPosition and shows both dividers, since the
                // institute tab hides both while it is open.
                allxueyuanView.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        shetuan_layout[proPosition].getChildAt(0)
                                .setBackgroundResource(
                                        R.drawable.group_groupkind_circle_icon);

                        ((TextView) shetuan_layout[proPosition].getChildAt(1))
                                .setTextColor(resources
                                        .getColor(R.color.xixiaoqu_grey_text));

                        shetuan_layout[proPosition]
                                .setBackgroundResource(android.R.color.white);

                        proPosition = 3;

                        shetuan_middle_view1.setVisibility(0);
                        shetuan_middle_view2.setVisibility(0);

                    }
                });
            } else if (msg.what == 7) {// 排序
                // A sorted reply replaces the whole list, and nothing further is loaded at the
                // bottom while the sort tab is selected.
                shetuanlist.clear();
                shetuanlist.addAll(shetuan_sortlist);
                shetuanadapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }

        ;

    };

    /**
     * Picks an institute by its position in the static xueyuan list, so position 0 sends sdid "0"
     * for 所有学院. The category and sort labels are reset to their defaults because the institute
     * query sends neither fup nor orderType.
     */
    private OnItemClickListener allxueyuanViewOnclick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            allxueyuanView.dismiss();

            mProgressBar.setVisibility(View.VISIBLE);

            sdid = Integer.toString(xueyuan.get(position).getSdid());

            sdname = xueyuan.get(position).getSdname();

            xueyuan_style_text.setText(sdname);

            shetuan_style_text.setText("所有类别");

            shetuan_paixu_text.setText("默认排序");

            // currentSelected is already 2 from the tab click, so a later pull-to-refresh reloads
            // this same sdid.
            initxueyuan_shetuanlist();
        }
    };

    /**
     * Loads one page of groups for the current fup, using the paging window in place at call time.
     * index and count are copied into finals because the handler may change the fields while the
     * worker thread is running. The generation number is sent back as arg1 so message 1 can drop
     * replies that are out of date.
     */
    private void initshetuanlist() {
        // Cleared on the main thread before the worker starts. The worker collects a page of its
        // own, and message 1 copies it here and appends it to shetuanlist.
        shetuan_stylelist.clear();
        final int generation = ++styleGeneration;
        final int reqIndex = index;
        final int reqCount = count;

        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> shetuanl = new HashMap<String, String>();
                shetuanl.put("uid", uid);
                shetuanl.put("fup", fup);
                shetuanl.put("sid", scid);
                shetuanl.put("index", String.valueOf(reqIndex));
                shetuanl.put("count", String.valueOf(reqCount));
                String shetuanResult = null;
                ArrayList<Shetuan> page = new ArrayList<Shetuan>();
                int length = 0;

                // HttpTools.getData returns the reply body as a string, and the literal "error" is
                // treated as a failed request.
                shetuanResult = HttpTools.getData(shetuanl, "http://api.example/service/v22/appgroupservice.php?action=getUserinfoAndGroups");
                // A result of "error" is reported as ERROR. That message hides the progress
                // bar, shows a toast, ends the loading footer and re-arms paging, but does not
                // touch the list.
                if (shetuanResult.equals("error")) {
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                } else {

                    try {

                        JSONObject object = new JSONObject(shetuanResult);
                        JSONArray jsonArray = object.getJSONArray("groupinfo");
                        // length records the size of the groupinfo array and is sent as arg2. It
                        // stays 0 if parsing fails before the array is read.
                        length = jsonArray.length();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);

                            Shetuan shetuan = new Shetuan();
                            shetuan.setFid(json.getInt("fid"));
                            shetuan.setName(json.getString("name"));
                            shetuan.setSid(json.getString("sid"));
                            shetuan.setSdid(json.getString("sdid"));
                            shetuan.setDescription(json.getString("kouhao"));// 口号
                            shetuan.setMembernum(json.getInt("membernum"));// 社团人数
                            shetuan.setUnshurank(json.getString("unshurank"));// 星级
                            shetuan.setIcon(json.getString("icon"));

                            // In this reply the user's role in the group is read from the "level"
                            // key. The row click handler compares it with the ForumLevel
                            // constants.
                            shetuan.setLevel(json.getString("level"));


                            page.add(shetuan);
                        }
                    } catch (JSONException e) {

                        // A parse failure is reported with 999. Message 1 then ends paging unless
                        // at least 3 groups had been parsed.
                        e.printStackTrace();
                        handler.sendEmptyMessage(999);
                    } finally {
                        // Runs after both success and parse failure, so the handler always gets
                        // the parsed part of the page. If parsing fails partway through the array,
                        // arg2 still carries the full array length and not page.size().
                        handler.obtainMessage(1, generation, length, page).sendToTarget();
                    }
                }
            }
        }).start();
    }

    /**
     * Fetches the institutes of the school scid. The reply is expected to be a bare JSON array of
     * objects with sdid and sdname. Message 2 is sent only when the whole array parses; after a
     * parse failure no message is sent and the institute tab stays disabled.
     */
    public void initxueyuan() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> Xueyuan = new HashMap<String, String>();
                Xueyuan.put("scid", scid);

                String initxueyuaninfo = HttpTools.getData(Xueyuan, "http://api.example/service/v22/appschoolservice.php?action=get_shool_institute");

                if (initxueyuaninfo.equals("error")) {
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                } else {
                    try {
                        // A new list is assigned before parsing starts, so readers of the static
                        // field can see it while it is only partly filled.
                        xueyuan = new ArrayList<Xueyuan>();
                        JSONArray jsonArray = new JSONArray(initxueyuaninfo);
                        // Adds a synthetic first entry with sdid 0 that stands for all institutes.
                        // Popup positions therefore line up with the list, with the server's
                        // entries starting at 1.
                        Xueyuan xueyuanl = new Xueyuan();
                        xueyuanl.setSdid(0);
                        xueyuanl.setSdname("所有学院");
                        xueyuan.add(xueyuanl);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Xueyuan xyl = new Xueyuan();
                            xyl.setSdid(jsonObject.getInt("sdid"));
                            xyl.setSdname(jsonObject.getString("sdname"));
                            xueyuan.add(xyl);
                        }
                        handler.sendEmptyMessage(2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * setRefreshing(false) runs right after the reload starts. The swipe spinner stops at once
     * because the work runs on threads, and executeRefresh shows the centred progress bar instead.
     */
    @Override
    public void onRefresh() {
        mProgressBar.setVisibility(View.GONE);
        executeRefresh();
        swipeLayout.setRefreshing(false);
    }

    /**
     * Reloads whatever mode currentSelected names, starting again from index 0 and count 10 with
     * an empty list. The generation is increased here as well as inside initshetuanlist, so any
     * category page that is still pending is dropped in every mode.
     */
    private void executeRefresh() {
        mProgressBar.setVisibility(View.VISIBLE);

        index = 0;
        count = 10;
        shetuanadapter.getList().clear();
        shetuanadapter.notifyDataSetChanged();
        styleGeneration++;

        // Mode 2 reloads the current sdid. Mode 1 reloads the first page and installs a new bottom
        // listener with the same rules as the one from onCreate, which undoes a short page having
        // removed it. Mode 3 asks for the current sort again.
        if (currentSelected == 2) {
            initxueyuan_shetuanlist();
        } else if (currentSelected == 1) {
            initshetuanlist();
            shetuanlistView.setOnBottomListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentSelected == 1) {
                        if (!isRequested) {
                            isRequested = true;
                            mProgressBar.setVisibility(View.GONE);
                            initshetuanlist();
                        } else {
                            shetuanlistView.onBottomComplete();
                        }
                    } else if (currentSelected == 3) {
                        mProgressBar.setVisibility(View.GONE);
                        shetuanlistView.onBottomComplete();
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                        shetuanlistView.onBottomComplete();
                    }

                }
            });
        } else if (currentSelected == 3) {
            requestSort();
        }


    }

    /**
     * Loads every group of the institute sdid for school scid in a single request, with no paging.
     * The worker thread fills shetuan_xueyuanlist, which was cleared on the main thread just
     * before.
     */
    private void initxueyuan_shetuanlist() {
        shetuan_xueyuanlist.clear();

        new Thread(new Runnable() {

            @Override
            @SuppressWarnings("deprecation")
            public void run() {
                Map<String, String> xueyuan_shetuan = new HashMap<String, String>();
                xueyuan_shetuan.put("uid", uid);
                xueyuan_shetuan.put("scid", scid);
                xueyuan_shetuan.put("sdid", sdid);

                String xueyuan_shetuan_Result = HttpTools.getData(xueyuan_shetuan,
                        "http://api.example/service/v22/appgroupservice.php?action=get_groups_bysdid");

                if (xueyuan_shetuan_Result.equals("error")) {
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                } else {
                    try {
                        // This reply is a bare JSON array, unlike the category reply, which wraps
                        // the groups in "groupinfo".
                        JSONArray jsonArray = new JSONArray(xueyuan_shetuan_Result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Shetuan stuan = new Shetuan();
                            stuan.setFid(json.getInt("fid"));
                            stuan.setName(json.getString("name"));
                            stuan.setSid(json.getString("sid"));
                            stuan.setSdid(json.getString("sdid"));
                            stuan.setDescription(json.getString("kouhao"));// 口号
                            stuan.setMembernum(json.getInt("membernum"));// 社团人数
                            stuan.setUnshurank(json.getString("unshurank"));// 星级
                            stuan.setIcon(json.getString("icon"));

                            // Here the user's role comes from the "userlevel" key and is stored as
                            // the level that the row click handler checks.
                            String le = json.getString("userlevel");

                            stuan.setLevel(le);

                            shetuan_xueyuanlist.add(stuan);
                        }
                        handler.sendEmptyMessage(4);
                    } catch (JSONException e) {
                        // On a parse failure, message 4 is never sent and the list keeps what it
                        // showed before. Only 999 arrives, which ends the loading state.
                        isRequested = false;
                        e.printStackTrace();
                        handler.sendEmptyMessage(999);
                    }
                }

            }
        }).start();
    }

    /**
     * Closes the sort popup without changing anything. The sort popup is built with
     * sortSelectListener, not with this listener.
     */
    private OnClickListener sortViewOnclick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            sortView.dismiss();
            switch (v.getId()) {
                case R.id.default_sort:
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Each category item sets the tab label and the fup code sent to the server, shows the
     * progress bar and restarts paging through updateshetuan_style. An unknown view id only closes
     * the popup.
     */
    private OnClickListener allstyleViewOnclick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            allstyleView.dismiss();

            switch (v.getId()) {
                case R.id.shetuan_like: {

                    shetuan_style_text.setText("兴趣爱好");

                    fup = "3";
                    mProgressBar.setVisibility(View.VISIBLE);
                    updateshetuan_style();
                    break;
                }

                case R.id.shetuan_shijian:

                    shetuan_style_text.setText("社会实践");

                    fup = "4";
                    mProgressBar.setVisibility(View.VISIBLE);
                    updateshetuan_style();
                    break;

                case R.id.shetuan_aixin:

                    shetuan_style_text.setText("爱心公益");

                    fup = "8";
                    mProgressBar.setVisibility(View.VISIBLE);
                    updateshetuan_style();
                    break;

                case R.id.shetuan_xueshu:

                    shetuan_style_text.setText("学术创新");

                    fup = "7";
                    mProgressBar.setVisibility(View.VISIBLE);
                    updateshetuan_style();
                    break;

                case R.id.shetuan_yishu:

                    shetuan_style_text.setText("艺术文化");

                    fup = "6";
                    mProgressBar.setVisibility(View.VISIBLE);
                    updateshetuan_style();
                    break;
                case R.id.shetuan_xuexiaozuzhi:

                    shetuan_style_text.setText("学生组织");

                    fup = "5";
                    mProgressBar.setVisibility(View.VISIBLE);
                    updateshetuan_style();
                    break;
                case R.id.shetuan_guanfangzuzhi:

                    shetuan_style_text.setText("官方组织");

                    fup = "88";
                    mProgressBar.setVisibility(View.VISIBLE);
                    updateshetuan_style();
                    break;
                case R.id.shetuan_banjituanti:

                    shetuan_style_text.setText("班级团队");

                    fup = "87";
                    mProgressBar.setVisibility(View.VISIBLE);
                    updateshetuan_style();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Sets the label and the orderType key for the chosen option, with an empty string for the
     * default order. requestSort runs for every click, so an id that matches no case resends the
     * previous orderType.
     */
    private OnClickListener sortSelectListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.default_sort:
                    shetuan_paixu_text.setText("默认排序");
                    orderType = "";
                    break;
                case R.id.shetuan_join_renshu:
                    shetuan_paixu_text.setText("成员人数");
                    orderType = "membernum";
                    break;
                case R.id.shetuan_huoyue:
                    shetuan_paixu_text.setText("活跃指数");
                    orderType = "uanum";
                    break;
                case R.id.shetuan_xingji:
                    shetuan_paixu_text.setText("社团星级");
                    orderType = "unshurank";
                    break;
            }
            requestSort();
        }
    };

    /**
     * 按照某种规则排序
     */
    private void requestSort() {
        shetuan_sortlist.clear();
        sortView.dismiss();
        new Thread(new Runnable() {

            @Override
            @SuppressWarnings("deprecation")
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("fup", fup);
                params.put("sid", scid);
                // orderType may still be null here if no sort option has been picked yet, for
                // example when the sort tab was opened and then refresh was pulled.
                params.put("orderType", orderType);//排序类型：membernum 成员人数，uanum 活跃指数，unshurank 社团星级，默认为空

                String shetuanResult = HttpTools.getData(params,
                        "http://api.example/service/v22/appgroupservice.php?action=getUserinfoAndGroups");

                // On "error", only ERROR is sent and message 7 never follows, so the list keeps
                // its earlier contents.
                if (shetuanResult.equals("error")) {
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                } else {
                    try {

                        JSONObject object = new JSONObject(shetuanResult);
                        JSONArray jsonArray = object.getJSONArray("groupinfo");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);

                            Shetuan shetuan = new Shetuan();
                            shetuan.setFid(json.getInt("fid"));
                            shetuan.setName(json.getString("name"));
                            shetuan.setSid(json.getString("sid"));
                            shetuan.setSdid(json.getString("sdid"));
                            shetuan.setDescription(json.getString("kouhao"));// 口号
                            shetuan.setMembernum(json.getInt("membernum"));// 社团人数
                            shetuan.setUnshurank(json.getString("unshurank"));// 星级
                            shetuan.setIcon(json.getString("icon"));

                            String le = json.getString("level");

                            shetuan.setLevel(le);

                            shetuan_sortlist.add(shetuan);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(999);
                    } finally {
                        // Sent after a parse failure too, so whatever part of the list was parsed
                        // replaces the list shown.
                        handler.sendEmptyMessage(7);
                    }
                }
            }
        }).start();
    }

    /**
     * Starts category mode again for the newly chosen fup. Paging goes back to index 0, count 10
     * and step 3, all lists are emptied, and isRequested is cleared so the first bottom scroll can
     * load. The stored bottom listener is reinstalled in case a short page had removed it.
     */
    private void updateshetuan_style() {

        index = 0;
        count = 10;
        increasedNum = 3;
        shetuan_xueyuanlist.clear();
        shetuanlist.clear();
        shetuanadapter.getList().clear();
        shetuanadapter.notifyDataSetChanged();
        isRequested = false;
        shetuanlistView.setOnBottomListener(bottomListener);

        // The institute and sort labels go back to their defaults because the category request
        // does not send sdid or orderType.
        xueyuan_style_text.setText("所有学院");

        shetuan_paixu_text.setText("默认排序");

        initshetuanlist();
    }

    /**
     * Handles the back icon and the four header tabs. Clicking a tab that is not open highlights
     * it, returns the tab at proPosition to idle, closes the other popups, shows its own popup
     * under shetuan_shaixuan and stores its index in proPosition. Clicking the open tab again
     * makes it idle, closes its popup and sets proPosition to 3.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shetuan_style_back:
                finish();
                break;

            case R.id.allstyle:// 所有类别

                // currentSelected changes as soon as the tab is clicked, even if the popup is then
                // closed without a choice, and the next refresh or bottom scroll uses the new
                // mode.
                currentSelected = 1;

                if (proPosition != 0) {

                    // 学院列表加载完成前弹窗尚未创建
                    if (allxueyuanView != null) {
                        allxueyuanView.dismiss();
                    }

                    sortView.dismiss();

                    shetuan_layout[0].getChildAt(0).setBackgroundResource(
                            R.drawable.up);

                    shetuan_layout[0].setBackgroundResource(R.color.xixiaoqu_blue_bg);

                    ((TextView) shetuan_layout[0].getChildAt(1))
                            .setTextColor(Color.WHITE);

                    // Returns the previously open tab to idle. At start proPosition is 3, so this
                    // idles the default tab.
                    shetuan_layout[proPosition].getChildAt(0)
                            .setBackgroundResource(
                                    R.drawable.group_groupkind_circle_icon);

                    ((TextView) shetuan_layout[proPosition].getChildAt(1))
                            .setTextColor(resources
                                    .getColor(R.color.xixiaoqu_grey_text));

                    shetuan_layout[proPosition]
                            .setBackgroundResource(android.R.color.white);

                    // 4 is View.INVISIBLE. It hides the divider next to the open tab while keeping
                    // its space in the layout.
                    shetuan_middle_view1.setVisibility(4);

                    shetuan_middle_view2.setVisibility(0);

                    if (!allstyleView.isShowing()) {
                        allstyleView.showAsDropDown(shetuan_shaixuan);
                    }

                    proPosition = 0;

                } else {
                    shetuan_layout[proPosition].getChildAt(0)
                            .setBackgroundResource(
                                    R.drawable.group_groupkind_circle_icon);

                    ((TextView) shetuan_layout[proPosition].getChildAt(1))
                            .setTextColor(resources
                                    .getColor(R.color.xixiaoqu_grey_text));

                    shetuan_layout[proPosition]
                            .setBackgroundResource(android.R.color.white);

                    allstyleView.dismiss();

                    shetuan_middle_view1.setVisibility(0);

                    proPosition = 3;
                }
                break;

            case R.id.allxueyuan:// 所有学院

                // This branch is reachable only after message 2 has made the tab clickable, so
                // allxueyuanView is not null below.
                currentSelected = 2;

                if (proPosition != 1) {

                    allstyleView.dismiss();

                    sortView.dismiss();

                    shetuan_layout[1].getChildAt(0).setBackgroundResource(
                            R.drawable.up);

                    shetuan_layout[1].setBackgroundResource(R.color.xixiaoqu_blue_bg);

                    ((TextView) shetuan_layout[1].getChildAt(1))
                            .setTextColor(Color.WHITE);

                    ((TextView) shetuan_layout[proPosition].getChildAt(1))
                            .setTextColor(resources
                                    .getColor(R.color.xixiaoqu_grey_text));

                    shetuan_layout[proPosition]
                            .setBackgroundResource(android.R.color.white);

                    // The institute tab sits between both dividers, so both are hidden while its
                    // popup is open.
                    shetuan_middle_view1.setVisibility(4);

                    shetuan_middle_view2.setVisibility(4);

                    if (!allxueyuanView.isShowing()) {
                        allxueyuanView.showAsDropDown(shetuan_shaixuan);
                    }

                    proPosition = 1;

                } else {
                    shetuan_layout[proPosition].getChildAt(0)
                            .setBackgroundResource(R.color.xixiaoqu_blue_bg);

                    ((TextView) shetuan_layout[proPosition].getChildAt(1))
                            .setTextColor(resources
                                    .getColor(R.color.xixiaoqu_grey_text));

                    shetuan_layout[proPosition]
                            .setBackgroundResource(android.R.color.white);

                    allxueyuanView.dismiss();

                    shetuan_middle_view1.setVisibility(0);
                    shetuan_middle_view2.setVisibility(0);

                    proPosition = 3;
                }
                break;

            case R.id.shetuan_moren_paixu: // 默认排序

                // Selecting sort mode makes the bottom listener stop paging, because the sort
                // reply is treated as the whole list.
                currentSelected = 3;

                if (proPosition != 2) {

                    allstyleView.dismiss();

                    // 学院列表加载完成前弹窗尚未创建
                    if (allxueyuanView != null) {
                        allxueyuanView.dismiss();
                    }

                    shetuan_layout[2].getChildAt(0).setBackgroundResource(
                            R.drawable.up);

                    shetuan_layout[2].setBackgroundResource(R.color.xixiaoqu_blue_bg);

                    ((TextView) shetuan_layout[2].getChildAt(1))
                            .setTextColor(Color.WHITE);

                    shetuan_layout[proPosition].getChildAt(0)
                            .setBackgroundResource(
                                    R.drawable.group_groupkind_circle_icon);

                    ((TextView) shetuan_layout[proPosition].getChildAt(1))
                            .setTextColor(resources
                                    .getColor(R.color.xixiaoqu_grey_text));

                    shetuan_layout[proPosition]
                            .setBackgroundResource(android.R.color.white);

                    shetuan_middle_view1.setVisibility(0);

                    // Only the divider next to the sort tab is hidden. The first divider stays
                    // visible.
                    shetuan_middle_view2.setVisibility(4);

                    if (!sortView.isShowing()) {
                        sortView.showAsDropDown(shetuan_shaixuan);
                    }

                    proPosition = 2;

                } else {
                    shetuan_layout[proPosition].getChildAt(0)
                            .setBackgroundResource(
                                    R.drawable.group_groupkind_circle_icon);

                    ((TextView) shetuan_layout[proPosition].getChildAt(1))
                            .setTextColor(resources
                                    .getColor(R.color.xixiaoqu_grey_text));

                    shetuan_layout[proPosition]
                            .setBackgroundResource(android.R.color.white);

                    proPosition = 3;

                    sortView.dismiss();

                    shetuan_middle_view2.setVisibility(0);
                }
                break;

            // The default tab opens no popup and leaves currentSelected unchanged. It only moves
            // the highlight to itself and shows both dividers.
            case R.id.shetuan_moren:
                if (proPosition != 3) {

                    shetuan_layout[3].getChildAt(0).setBackgroundResource(
                            R.drawable.up);

                    shetuan_layout[3].setBackgroundResource(R.color.xixiaoqu_blue_bg);

                    ((TextView) shetuan_layout[3].getChildAt(1))
                            .setTextColor(Color.WHITE);

                    shetuan_layout[proPosition].getChildAt(0)
                            .setBackgroundResource(
                                    R.drawable.group_groupkind_circle_icon);

                    ((TextView) shetuan_layout[proPosition].getChildAt(1))
                            .setTextColor(resources
                                    .getColor(R.color.xixiaoqu_grey_text));

                    shetuan_layout[proPosition]
                            .setBackgroundResource(android.R.color.white);

                    proPosition = 3;
                }
                // Both dividers are shown even when the default tab was already highlighted, so
                // this click also restores them.
                shetuan_middle_view1.setVisibility(0);
                shetuan_middle_view2.setVisibility(0);
                break;
            default:
                break;
        }
    }
}
