/*
 * Shows a paged, pull-to-refresh list of activities for the chosen school and opens a detail
 * screen for a tapped row. initActivities builds query parameters from the static filters in
 * ActivityFinderHolder plus this fragment's search fields, fetches JSON on a background thread and
 * posts the parsed page to handler. The handler appends the page on the main thread and moves the
 * paging window (index, count) forward. Refresh, finder results, a school change and a refresh
 * broadcast each reset the window and clear the list before loading again. loadGeneration ties
 * each reply to the latest load, so replies from replaced loads are dropped.
 */
package com.ixmeto.xixiaoqu.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.ixmeto.xixiaoqu.ActivityDetailActivity;
import com.ixmeto.xixiaoqu.ActivityFinder;
import com.ixmeto.xixiaoqu.CheckSchoolActivity;
import com.ixmeto.xixiaoqu.HuoDongBasicActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.SponsorActivity;
import com.ixmeto.xixiaoqu.adapter.ActivityAdapter;
import com.ixmeto.xixiaoqu.adapter.ActivityNormalAdapter;
import com.ixmeto.xixiaoqu.adapter.CardsAnimationAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.Activities;
import com.ixmeto.xixiaoqu.fragment.huodong.XixiaoquFragment;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.search.holder.ActivityFinderHolder;
import com.ixmeto.xixiaoqu.shetuan.popupwindow.ExchangePopWindow;
import com.ixmeto.xixiaoqu.utils.DataTools;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所有活动
 */
public class ActivitiesFragment extends XixiaoquFragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    Context context;
    View view, headView;
    LayoutInflater inflater;
    ViewGroup container;
    Bundle savedInstanceState;
    XixiaoquNewMessageBroadcastReceiver xixiaoquNewReceiver;
    /**
     * Backing rows handed to whichever adapter is built; rows are added to it only in handler.
     */
    private List<Activities> list = new ArrayList<Activities>();
    private List<Activities> tempActivityList = new ArrayList<Activities>();
    private ActivityAdapter adapter;
    /**
     * Guards the bottom-of-list listener; true while a load runs or once a short page shows there
     * is nothing more.
     */
    private boolean isRequested = false;
    private ImageView found_huodong_top_right;
    ImageView schoolTitleView;
    ExchangePopWindow exchangePop;
    RelativeLayout linearlayout;
    SharedPreferences school_shared;
    RelativeLayout inform_layout;
    AnimationAdapter animationAdapter;
    private TextView popSchoolNameView;
    TextView huodong_style_text;
    protected ProgressBar mProgressBar;
    private SwipeListView listView;
    private SwipeRefreshLayout swipeLayout;
    private String queryName;
    private LinearLayout searchTipLayout;
    private String querySDID;
    /**
     * Assigned only here and passed to the finder screen as its "isAll" extra.
     */
    private boolean isAll = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
        uid = SharedPreferencesTools.getInstance(getActivity()).getValue("uid");
        // The inflated view is kept across calls, so the whole setup runs only the first time or
        // when isSameSCID reports that the stored school changed since the last build.
        if (view == null || !isSameSCID()) {
            view = inflater.inflate(R.layout.activity_activities, null);
            // The static holder is shared with the finder screen, and initActivities reads its
            // filters on every request.
            ActivityFinderHolder.fragment = this;
            school_shared = getActivity().getSharedPreferences("school_shared", Context.MODE_PRIVATE);
            searchTipLayout = (LinearLayout) view.findViewById(R.id.searchTipLayout);
            linearlayout = (RelativeLayout) view.findViewById(R.id.title_bar);
            headView = inflater.inflate(R.layout.activity_top, null);
            ImageView bannerView = (ImageView) headView.findViewById(R.id.activitybanner);
            bannerView.setOnClickListener(this);
            // The saved school id, with a fixed default when none is stored yet.
            scid = school_shared.getString("scid", "3");
            TextView initBBSView = (TextView) view.findViewById(R.id.initBBS);
            initBBSView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeRefresh();
                }
            });
            ActivityFinderHolder.scid = scid;
            // tempScid records the school the list was loaded for and is set only once here, so
            // later comparisons in isSameSCID and onActivityResult can detect a change.
            if (tempScid == null) {
                tempScid = scid;
            }
            sname = school_shared.getString("sname", "苏州大学");
            inform_layout = (RelativeLayout) view.findViewById(R.id.inform_layout);
            listView = (SwipeListView) view.findViewById(R.id.allactivitylist);
            listView.addHeaderView(headView);
            schoolTitleView = ((ImageView) view.findViewById(R.id.changeschool));
            schoolTitleView.setOnClickListener(this);
            // Choosing the popup's entry opens the school picker; the tapped TextView is kept so
            // the picker's result can rename it.
            exchangePop = new ExchangePopWindow(getActivity(),
                    new ExchangePopWindow.ViewClickListener() {
                        @Override
                        public void click(TextView view) {
                            popSchoolNameView = view;
                            exchangePop.dismiss();
                            Intent intent = new Intent(getActivity(), CheckSchoolActivity.class);
                            startActivityForResult(intent, XixiaoquContants.REQUEST_SELECTE_SCHOOL_CODE);
                        }
                    }, sname);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            swipeLayout.setOnRefreshListener(this);
            InitView.instance().initSwipeRefreshLayout(swipeLayout);
            InitView.instance().initListView(listView, getActivity());
            listView.setOnBottomListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isRequested stops a second load while one is running or after the last page.
                    // It is reset in the handler after a full page or a failed load.
                    if (!isRequested) {
                        isRequested = true;
                        initActivities();
                    } else {
                        listView.onBottomComplete();
                        swipeLayout.setRefreshing(false);
                    }
                }
            });

            found_huodong_top_right = (ImageView) view.findViewById(R.id.found_huodong_top_right);
            found_huodong_top_right.setOnClickListener(this);
            // A missing or empty template picks the normal adapter with a half-dip divider, and
            // any other value picks the card adapter with no divider; both are wrapped in the card
            // animation adapter.
            String selectedTemplate = SharedPreferencesTools.getInstance(getActivity()).getValue("actTemplate");
            if (selectedTemplate == null || selectedTemplate.isEmpty()) {
                adapter = new ActivityNormalAdapter(view.getContext(), list);
                listView.setDividerHeight(DataTools.dip2px(getActivity(), (float) 0.5));
            } else {
                adapter = new ActivityAdapter(view.getContext(), list);
                listView.setDividerHeight(0);
            }
            animationAdapter = new CardsAnimationAdapter(adapter);
            animationAdapter.setAbsListView(listView);
            listView.setAdapter(animationAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View itemView, int position, long id) {
                    // position 0 is the header view
                    Activities activityBean = adapter.getList().get(position - 1);
                    Intent intent;
                    // Rows with a non-empty joined value open the basic screen; all other rows
                    // open the detail screen.
                    if (activityBean.getJoined() != null && (!activityBean.getJoined().isEmpty())) {
                        intent = new Intent(itemView.getContext(), HuoDongBasicActivity.class);
                    } else {
                        intent = new Intent(itemView.getContext(), ActivityDetailActivity.class);
                    }
                    intent.putExtra("title", activityBean.getTitle());
                    intent.putExtra("aid", Integer.toString(activityBean.getAid()));
                    intent.putExtra("userid", activityBean.getUid());
                    intent.putExtra("imageURl", activityBean.getThumb());
                    intent.putExtra("starttime", activityBean.getStarttime());
                    intent.putExtra("dtemplate", activityBean.getDtemplate());
                    intent.putExtra("founderId", activityBean.getFounderid());
                    intent.putExtra("fid", activityBean.getFid());
                    startActivity(intent);
                }

            });
            // Loads the first page with index 0 and count 6.
            initActivities();

        }
        // The cached view may still be attached to the container from an earlier call, and Android
        // refuses to add a view that already has a parent.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        // Both receivers are registered on every call and unregistered in onDestroyView, so the
        // two calls must stay paired.
        xixiaoquNewReceiver = new XixiaoquNewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(5);
        getActivity().registerReceiver(xixiaoquNewReceiver, intentFilter);
        IntentFilter intentRefreshFilter = new IntentFilter();
        intentRefreshFilter.addAction("huodongaction.refreshFriend");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentRefreshFilter);
        return view;
    }

    /**
     * Returns false when there is no view yet or when the stored scid differs from tempScid. In
     * the second case it also resets paging and clears the list before the rebuild. For example,
     * with tempScid A and a stored value B, it sets index to 0, count to 6, tempScid to B and
     * returns false. The adapter always exists when view is non-null, because both are built
     * together in onCreateView.
     */
    private boolean isSameSCID() {
        boolean isSame = false;
        if (view != null) {
            String selectedScid = getActivity().getSharedPreferences("school_shared", Context.MODE_PRIVATE).getString("scid", "");
            if (selectedScid != null && tempScid != null && !selectedScid.equals(tempScid)) {
                index = 0;
                count = 6;
                tempScid = selectedScid;
                adapter.getList().clear();
            } else {
                isSame = true;
            }
        }
        return isSame;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeschool:
                // The same button both opens and closes the school popup.
                if (!exchangePop.isShowing()) {
                    exchangePop.showAsDropDown(schoolTitleView);
                } else {
                    exchangePop.dismiss();
                }
                break;
            case R.id.found_huodong_top_right:
                Intent finderIntent = new Intent(getActivity(), ActivityFinder.class);
                finderIntent.putExtra("isAll", isAll);
                // The finder's answer comes back through onActivityResult, which is matched on the
                // result code.
                startActivityForResult(finderIntent, 1000);
                break;
            case R.id.activitybanner:
                Intent sponorIntent = new Intent(getActivity(), SponsorActivity.class);
                startActivity(sponorIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads the template setting and swaps the adapter over the same list. executeRefresh then
     * clears every filter and reloads from the first page.
     */
    public void exchangeUIDisplay() {
        String currentTemplate = SharedPreferencesTools.getInstance(getActivity()).getValue("actTemplate");
        if (currentTemplate == null || currentTemplate.isEmpty()) {
            adapter = new ActivityNormalAdapter(view.getContext(), list);
            listView.setDividerHeight(DataTools.dip2px(getActivity(), (float) 0.5));
        } else {
            adapter = new ActivityAdapter(view.getContext(), list);
            listView.setDividerHeight(0);
        }
        animationAdapter = new CardsAnimationAdapter(adapter);
        animationAdapter.setAbsListView(listView);
        listView.setAdapter(animationAdapter);
        executeRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
        getActivity().unregisterReceiver(xixiaoquNewReceiver);
        super.onDestroyView();
    }

    private void initActivities() {
        // Rows are gathered on the worker thread into a page list of its own and merged into list
        // only on the main thread in the handler, so the adapter's list is never changed off the
        // UI thread.
        final int requestIndex = index;
        final int requestCount = count;
        final int generation = ++loadGeneration;
        new Thread(new Runnable() {
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                // cid and tagid are sent only when non-empty. After executeRefresh both holders
                // are "0", so the request carries cid=0 and tagid=0.
                if (ActivityFinderHolder.typeId != null && !ActivityFinderHolder.typeId.isEmpty()) {
                    params.put("cid", ActivityFinderHolder.typeId);
                }
                // The school id is sent only when the holder's isCampus flag is set.
                if (ActivityFinderHolder.isCampus) {
                    params.put("scid", ActivityFinderHolder.scid);
                }
                params.put("index", String.valueOf(requestIndex));
                params.put("count", String.valueOf(requestCount));
                if (ActivityFinderHolder.isAll) {
                    params.put("isall", "1");
                }
                if (!uid.isEmpty()) {
                    params.put("uid", uid);
                }
                if (queryName != null && !queryName.isEmpty()) {
                    params.put("aname", queryName);
                }
                if (ActivityFinderHolder.tagId != null && !ActivityFinderHolder.tagId.isEmpty()) {
                    params.put("tagid", ActivityFinderHolder.tagId);
                }
                if (querySDID != null && !querySDID.isEmpty()) {
                    params.put("sdid", querySDID);
                }
                String url = "http://test.api.example/service/v22/appactivityservice.php?action=fetch_activities";

                // A null reply or the literal "error" becomes an ERROR message, which shows the
                // network toast.
                String data = HttpTools.getData(params, url);
                if (data != null && !data.equals("error")) {
                    try {
                        // getString and getInt throw when a key is missing, so one bad row
                        // discards the whole page and sends message 999.
                        JSONArray arr = new JSONArray(data);
                        List<Activities> pageList = new ArrayList<Activities>();
                        for (int i = 0; i < arr.length(); i++) {
                            Activities activityBean = new Activities();
                            JSONObject object = arr.getJSONObject(i);
                            activityBean.setUid(object.getString("uid"));
                            activityBean.setAid(object.getInt("aid"));
                            activityBean.setTitle(object.getString("title"));
                            activityBean.setUid(object.getString("uid"));
                            activityBean.setPlace(object.getString("place"));
                            thumb = object.getString("thumb");
                            activityBean.setCid(object.getString("cid"));
                            activityBean.setFid(object.getString("fid"));
                            activityBean.setFounderid(object.getString("uid"));
                            activityBean.setThumb(thumb);
                            activityBean.setDtemplate(object
                                    .getString("dtemplate"));
                            activityBean.setStarttime(object
                                    .getString("starttime"));
                            activityBean.setAttendnum(object
                                    .getString("attendnum"));
                            activityBean.setIsall(object.getString("isall"));
                            activityBean.setIstop(object.getString("istop"));
                            activityBean.setFoundername(object.getString("nickname"));
                            activityBean.setFoundericon(object.getString("iconpath"));
                            // joined is optional; when it is absent or JSON null it stays unset,
                            // and a tap on the row then opens the detail screen.
                            if (!object.isNull("joined"))
                                activityBean.setJoined(object.getString("joined"));
                            pageList.add(activityBean);
                        }
                        // The generation travels in arg1 and the parsed page in obj, which is what
                        // handleMessage checks and casts.
                        handler.obtainMessage(1, generation, 0, pageList).sendToTarget();
                    } catch (Exception e) {
                        handler.obtainMessage(999, generation, 0).sendToTarget();
                        e.printStackTrace();
                    }
                } else {
                    handler.obtainMessage(HandlerConstants.ERROR, generation, 0).sendToTarget();
                }
            }
        }).start();
    }

    private int index = 0;
    private int count = 6;
    private int increasedNum = 6;
    private int loadGeneration = 0;
    private String thumb;
    private String scid;
    private String uid;
    private String tempScid;
    private String sname;

    /**
     * A Handler built with no arguments uses the looper of the thread that creates it, so each
     * list and view update below runs there and not on the worker thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Results of a load that a newer load has replaced are dropped.
            if (msg.arg1 != loadGeneration) {
                return;
            }
            switch (msg.what) {
                case 1:
                    tempActivityList = (List<Activities>) msg.obj;
                    list.addAll(tempActivityList);
                    adapter.notifyDataSetChanged();
                    // Paging rule: a full page (at least increasedNum rows) moves the window
                    // forward. For example, the first call uses index 0 and count 6, and 6
                    // rows set index to 6. The next full page sets index to 12, and so on.
                    // A short page means nothing more is available, so the bottom listener is
                    // removed. executeInit installs it again on the next refresh or search.
                    if (tempActivityList.size() >= increasedNum) {
                        if (index == 0) {
                            index = count;
                        } else {
                            index += increasedNum;
                        }
                        count = increasedNum;
                        isRequested = false;
                    } else {
                        isRequested = true;
                        listView.setOnBottomListener(null);
                    }
                    mProgressBar.setVisibility(View.GONE);
                    listView.onBottomComplete();
                    // With no rows, the tip is placed 50 pixels below the header's current height
                    // so it is not hidden behind the header.
                    if (list.isEmpty()) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchTipLayout.getLayoutParams();
                        lp.topMargin = headView.getHeight() + 50;
                        searchTipLayout.setLayoutParams(lp);
                        searchTipLayout.setVisibility(View.VISIBLE);
                    } else {
                        searchTipLayout.setVisibility(View.GONE);
                    }
                    swipeLayout.setRefreshing(false);
                    break;
                // Resetting isRequested lets the next scroll to the bottom retry the same window,
                // because index was not advanced.
                case HandlerConstants.ERROR:
                    mProgressBar.setVisibility(View.GONE);
                    isRequested = false;
                    listView.onBottomComplete();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "您的网络出现异常，请检查！", Toast.LENGTH_LONG).show();
                    }
                    break;
                // A parse failure recovers like a network failure, but without a toast.
                case 999:
                    isRequested = false;
                    mProgressBar.setVisibility(View.GONE);
                    listView.onBottomComplete();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Restarts from the first page and keeps the current search filters. Unlike executeInit, it
     * does not install the bottom listener again.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("huodongaction.refreshFriend")) {
                index = 0;
                count = 6;
                adapter.getList().clear();
                adapter.notifyDataSetChanged();
                initActivities();
            }
        }
    };

    @Override
    public void onRefresh() {
        executeRefresh();
        swipeLayout.setRefreshing(false);
    }

    /**
     * Resets the type to all, the tag and type ids to "0", and clears the name and sdid searches,
     * so the reload is unfiltered.
     */
    private void executeRefresh() {
        ActivityFinderHolder.typeViewId = R.id.all;
        queryName = null;
        ActivityFinderHolder.tagId = "0";
        ActivityFinderHolder.typeId = "0";
        querySDID = null;
        executeInit();
    }

    /**
     * Also installs a fresh bottom listener, because handler removes it after a short page and
     * paging would otherwise stay off after the reset.
     */
    private void executeInit() {
        index = 0;
        count = 6;
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        initActivities();
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRequested) {
                    isRequested = true;
                    initActivities();
                } else {
                    listView.onBottomComplete();
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switches on resultCode, not requestCode. 100 comes back from the school picker and
        // 1201 comes back from the finder with a search string, 1301 with an institute (sdid).
        switch (resultCode) {
            case XixiaoquContants.ARESULT_SELECTE_SCHOOL_CODE:
                String selectedSCID = data.getStringExtra("scid");
                String selectedSNAME = data.getStringExtra("sname");
                ActivityFinderHolder.scid = selectedSCID;
                popSchoolNameView.setText(selectedSNAME);
                if (selectedSCID != null && (!selectedSCID.equals(tempScid))) {
                    scid = selectedSCID;
                    tempScid = scid;
                    popSchoolNameView.setText(selectedSNAME);
                    index = 0;
                    count = 6;
                    adapter.getList().clear();
                    adapter.notifyDataSetChanged();
                    initActivities();
                }
                break;
            // A name search keeps the sdid filter and the holder filters and restarts from the
            // first page.
            case XixiaoquContants.AREQUEST_FINDER_TYPE_FILTER:
                queryName = data.getStringExtra("queryStr");
                executeInit();
                break;
            // An institute filter likewise keeps the name search and restarts paging.
            case XixiaoquContants.AREQUEST_FINDER_SDID_FILTER:
                querySDID = data.getStringExtra("selectedSDID");
                executeInit();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the school popup so it is not left showing while the fragment is paused.
        if (exchangePop.isShowing()) {
            exchangePop.dismiss();
        }
    }

    /**
     * Registered for the chat library's new-message broadcast with priority 5, but its onReceive
     * is empty, so those broadcasts cause no change here.
     */
    private class XixiaoquNewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
