/*
 * Loads pages of forum rows from a web service on a background thread, parses the JSON into
 * BBSModel objects and shows them in a SwipeListView with pull-to-refresh and load-more at the
 * bottom. Each request posts its parsed page or an error to a Handler, which appends the page to
 * the shared list and settles the progress bar, refresh spinner and bottom indicator. The worker
 * thread and the UI thread share the paging state and a generation counter under a lock on the
 * fragment. onRefresh raises the generation so late results of older requests are ignored. Tapping
 * a row opens a detail screen, and a result code of 99 removes that row.
 */
package com.ixmeto.xixiaoqu.bbs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.BBSDetailActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.adapter.CommentModel;
import com.ixmeto.xixiaoqu.adapter.PersonalCommentsAdapter;
import com.ixmeto.xixiaoqu.bean.BBSModel;
import com.ixmeto.xixiaoqu.bean.Poll;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.entity.Member;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.search.holder.BBSFinderHolder;
import com.ixmeto.xixiaoqu.utils.DateUtils;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentsFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    View view;
    private SwipeListView listView;
    PersonalCommentsAdapter adapter;
    /**
     * The loaded rows of this fragment instance, kept across view recreation. onCreateView hands
     * this same list to the adapter.
     */
    private List<BBSModel> list = new ArrayList<BBSModel>();
    /**
     * Holds the last page the handler received. requestComments declares a local of the same name,
     * so worker threads never touch this field.
     */
    private List<BBSModel> tempList = new ArrayList<BBSModel>();
    /**
     * Static, so every instance shares it. onItemClick sets it to the tapped row before opening
     * the detail screen.
     */
    public static BBSModel selectedBBSModel = null;
    /**
     * Offset sent to the server. It stays 0 until the first full page arrives, and onRefresh
     * resets it to 0.
     */
    private int index = 0;
    /**
     * Page size sent to the server: 6 for the first page, then increasedNum for every page after
     * it.
     */
    private int count = 6;
    /**
     * Size of each page after the first. It is also the threshold: a result with fewer rows than
     * this means there are no more pages.
     */
    private int increasedNum = 3;
    /**
     * Guards the bottom listener. It is true while a bottom load is running, after a short page
     * and after a parse error. It is cleared only by a full page or by an ERROR message whose arg2
     * is 1.
     */
    private boolean isRequested = false;
    // Raised by onRefresh so that results of requests started before it are dropped.
    private int generation = 0;
    protected ProgressBar mProgressBar;
    /**
     * Sent as the "fromFlag" extra so the detail screen gets this value.
     */
    public static final String FROM_WHERE = "fromMyComments";
    private SwipeRefreshLayout swipeLayout;
    /**
     * Read from shared preferences when the view is built, and sent only when it is non-empty.
     */
    private String uid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.subjects_fragment, null);
        uid = SharedPreferencesTools.getInstance(getActivity()).getValue("uid");
        listView = (SwipeListView) view.findViewById(R.id.comments_list_view);
        listView.setOnItemClickListener(this);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // The adapter gets the same list object, so every addAll, clear and remove on list needs
        // only notifyDataSetChanged to show up.
        adapter = new PersonalCommentsAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(this);
        InitView.instance().initSwipeRefreshLayout(swipeLayout);
        InitView.instance().initListView(listView, getActivity());
        // A bottom pull starts a request only when none is marked as running. Otherwise it just
        // closes the bottom indicator, so repeated pulls cannot stack requests.
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRequested) {
                    isRequested = true;
                    requestComments();
                } else {
                    listView.onBottomComplete();
                }
            }
        });
        // list and index live on the instance, so if the view is built again this call loads from
        // the current index and appends to the rows already held.
        requestComments();
        return view;
    }

    private void requestComments() {
        // Each request fills its own list, which the handler then appends to list unless a
        // refresh started since.
        final List<BBSModel> tempList = new ArrayList<BBSModel>();
        // Records the generation at the start, so both the paging update and the handler can tell
        // whether a refresh happened since.
        final int requestGeneration = generation;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("index", String.valueOf(index));
                params.put("count", String.valueOf(count));
                if (uid != null && !uid.isEmpty()) {
                    params.put("uid", uid);
                }
                String requestValues = HttpTools.getData(params,
                        "http://test.example/service/v22/appbbsservice.php?action=get_personal_comments");
                // A null or empty body, or the literal "error", is a network-level failure. It
                // goes to the else branch with arg2 1.
                if (requestValues != null && !requestValues.isEmpty() && !requestValues.equals("error")) {
                    try {
                        JSONArray bbsArray = new JSONArray(requestValues);
                        // A result of at least increasedNum rows counts as a full page and
                        // advances paging. For example, the first call asks index 0, count 6; on
                        // success the next asks index 6, count 3, then 9, then 12.
                        synchronized (MyCommentsFragment.this) {
                            // A request from an older generation leaves index, count and
                            // isRequested alone, so it cannot move the paging of a refresh that
                            // came after it.
                            if (requestGeneration == generation) {
                                if (bbsArray.length() >= increasedNum) {
                                    if (index == 0) {
                                        index = count;
                                    } else {
                                        index = index + increasedNum;
                                    }
                                    count = increasedNum;
                                } else {
                                    // Short page, for example 2 rows when 3 were asked for. index
                                    // does not move, and further bottom pulls only close the
                                    // indicator.
                                    isRequested = true;
                                }
                            }
                        }
                        // getString, getInt and getJSONArray throw JSONException when a key is
                        // missing, so one bad row drops the whole page into the catch. The paging
                        // update above has already been applied by then.
                        for (int i = 0; i < bbsArray.length(); i++) {
                            JSONObject object = bbsArray.getJSONObject(i);

                            BBSModel model = new BBSModel();
                            model.setPid(object.getString("pid"));
                            model.setAuthor(object.getString("uid"));
                            model.setAuthorName(object.getString("nickname"));
                            model.setAuthorScid(object.getString("scid"));
                            model.setAuthorSname(object.getString("scname"));
                            model.setCommentNum(object.getInt("commentsnum"));
                            model.setDate(object.getString("updatetime"));
                            model.setSupportNum(object.getInt("supportnum"));
                            model.setContent(object.getString("content"));
                            model.setSupportUid(object.getString("supportuid"));
                            model.setAuthorIcon(object.getString("iconpath"));
                            model.setTagColor(object.getString("tagcolor"));
                            model.setTitle(object.getString("title"));
                            model.setTagName(object.getString("tagname"));
                            model.setVoteType(object.getInt("votetype"));
                            model.setOptionType(object.getInt("optiontype"));

                            //评论
                            JSONArray commentsArray = object.getJSONArray("comments");
                            List<CommentModel> comments = new ArrayList<>();
                            for (int j = 0; j < commentsArray.length(); j++) {
                                JSONObject imageObject = commentsArray.getJSONObject(j);
                                CommentModel comment = new CommentModel();
                                comment.setContent(imageObject.getString("content"));
                                comments.add(comment);
                                // setComments gets the same list on each pass. A row with an empty
                                // comments array never has setComments called.
                                model.setComments(comments);
                            }

                            //相册
                            if (!object.isNull("galleries")) {
                                JSONArray galleryArray = object.getJSONArray("galleries");
                                List<GalleryImageEntity> galleries = new ArrayList<>();
                                for (int j = 0; j < galleryArray.length(); j++) {
                                    JSONObject imageObject = galleryArray.getJSONObject(j);
                                    GalleryImageEntity gallery = new GalleryImageEntity();
                                    gallery.setPath(imageObject.getString("path"));
                                    gallery.setAddTime(DateUtils.getDateStringFromTime(imageObject.getString("addtime")));
                                    gallery.setTitle("约约相册");
                                    gallery.setNickName(model.getAuthorName());
                                    gallery.setUserIcon(model.getAuthorIcon());
                                    galleries.add(gallery);
                                    model.setGalleries(galleries);
                                }
                            }

                            //supportUsers
                            if (!object.isNull("supportUsers")) {
                                List<Member> members = new ArrayList<Member>();
                                JSONArray supportArray = object.getJSONArray("supportUsers");
                                for (int f = 0; f < supportArray.length(); f++) {
                                    JSONObject supportObject = supportArray.getJSONObject(f);
                                    Member member = new Member();
                                    member.setUid(supportObject.getString("uid"));
                                    member.setIconPath(supportObject.getString("iconpath"));
                                    member.setNickName(supportObject.getString("nickname"));
                                    members.add(member);
                                }
                                model.setSupporters(members);
                            }

                            //votes
                            if (!object.isNull("votes")) {
                                List<Poll> polls = new ArrayList<Poll>();
                                JSONArray pollArray = object.getJSONArray("votes");
                                for (int j = 0; j < pollArray.length(); j++) {
                                    JSONObject pollObject = pollArray.getJSONObject(j);
                                    Poll poll = new Poll();
                                    poll.setPpid(pollObject.getString("ppid"));
                                    poll.setPid(pollObject.getString("pid"));
                                    poll.setDescription(pollObject.getString("description"));
                                    poll.setVnum(pollObject.getInt("vnum"));
                                    poll.setAddtime(pollObject.getString("addtime"));
                                    poll.setPath(pollObject.getString("path"));
                                    poll.setVpercent(pollObject.getDouble("vpercent"));
                                    polls.add(poll);
                                }
                                model.setPolls(polls);
                            }

                            //ppids
                            if (!object.isNull("ppids")) {
                                List<String> ppidValues = new ArrayList<String>();
                                JSONArray ppidArray = object.getJSONArray("ppids");
                                for (int k = 0; k < ppidArray.length(); k++) {
                                    JSONObject ppidObject = ppidArray.getJSONObject(k);
                                    ppidValues.add(ppidObject.getString("ppid"));
                                }
                                model.setPpids(ppidValues);
                            }

                            tempList.add(model);
                        }
                        // what 1 marks success. arg1 carries the request's generation, and obj
                        // carries this request's own list.
                        handler.sendMessage(handler.obtainMessage(1, requestGeneration, 0, tempList));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Leaves the flag set after a parse error. arg2 is 0, so the handler keeps
                        // it set, and bottom pulls only close the indicator until a later full
                        // page clears it.
                        isRequested = true;
                        handler.sendMessage(handler.obtainMessage(HandlerConstants.ERROR, requestGeneration, 0));
                    }
                } else {
                    // The handler resets isRequested for this case, so the bottom listener can
                    // try again after a failed bottom load.
                    handler.sendMessage(handler.obtainMessage(HandlerConstants.ERROR, requestGeneration, 1));
                }
            }
        });
        thread.start();
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the fragment.
     * handleMessage therefore runs there and may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Drops pages from requests made before the last onRefresh, so an old page is
                    // not appended to a freshly cleared list.
                    if (msg.arg1 != generation) {
                        break;
                    }
                    tempList = (List<BBSModel>) msg.obj;
                    // Puts back the click listener that onRefresh removed while the list was
                    // empty.
                    listView.setOnItemClickListener(MyCommentsFragment.this);
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    mProgressBar.setVisibility(View.GONE);
                    listView.onBottomComplete();
                    swipeLayout.setRefreshing(false);
                    // A full page opens the bottom for the next load. A short page removes the
                    // bottom listener, so nothing more loads until onRefresh installs a new one.
                    if (tempList.size() >= increasedNum) {
                        isRequested = false;
                    } else {
                        listView.setOnBottomListener(null);
                    }
                    break;
                case HandlerConstants.ERROR:
                    // Stale errors are ignored just as stale pages are, so a failed old request
                    // cannot stop the spinner of a newer one.
                    if (msg.arg1 != generation) {
                        break;
                    }
                    // arg2 1 comes only from the empty or "error" response branch. That failure
                    // may be temporary, so a bottom pull may retry.
                    if (msg.arg2 == 1) {
                        isRequested = false;
                    }
                    listView.setOnItemClickListener(MyCommentsFragment.this);
                    mProgressBar.setVisibility(View.GONE);
                    listView.onBottomComplete();
                    swipeLayout.setRefreshing(false);
                    // The message can arrive after the fragment has left its activity. The Toast
                    // needs a non-null context.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "请求出错，检查网络或联系管理员！", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes straight into list. This relies on the adapter showing list in order
        // with no header rows.
        selectedBBSModel = list.get(position);
        // The position is kept in a static field on BBSFinderHolder so onActivityResult can find
        // the row after the detail screen returns.
        BBSFinderHolder.selectedPosistion = position;
        Intent intent = new Intent(getActivity(), BBSDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedBBSModel", selectedBBSModel);
        intent.putExtras(bundle);
        intent.putExtra("fromFlag", FROM_WHERE);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, so any started activity returning 99
        // removes the stored position.
        switch (resultCode) {
            case 99:
                // The bounds check avoids an IndexOutOfBoundsException when the list has shrunk
                // since the tap, for example after a refresh.
                if (list.size() > BBSFinderHolder.selectedPosistion) {
                    list.remove(BBSFinderHolder.selectedPosistion);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Holds the same lock the worker uses for its paging update, so generation, index and
        // count reset together. A running request then sees the new generation and skips its
        // update.
        synchronized (this) {
            generation++;
            index = 0;
            count = 6;
        }
        // Clicks are off while the list is empty. The handler turns them back on when this
        // refresh's result or error arrives.
        listView.setOnItemClickListener(null);
        list.clear();
        adapter.notifyDataSetChanged();
        requestComments();
        // A new bottom listener is installed because a short page may have set it to null.
        // isRequested is not reset here, so bottom loads resume only after this refresh returns a
        // full page.
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRequested) {
                    isRequested = true;
                    requestComments();
                } else {
                    listView.onBottomComplete();
                }
            }
        });
    }
}
