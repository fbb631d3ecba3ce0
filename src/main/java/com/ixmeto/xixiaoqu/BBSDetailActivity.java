/*
 * Shows one post with its comments and replies and accepts new comments. onCreate gets the pid
 * through readPid and takes over the list row left in BBSFinderHolder.selectedHolder. It builds a
 * one-row post list with the comment list as its footer, then starts requestPost (message 1) and
 * requestComments (message 2) in parallel. Comment, like, vote and delete go through
 * requestUpdate. Success messages 3, 4 and 5 reload the comments, copy like and vote state into
 * the list row, or finish with result 99. The static members serve post lists elsewhere:
 * bindPostList wires their adapter, listIntent opens this screen and records the row and position,
 * removeDeleted drops the row after result 99, and requestSubjects and parseSubject load posts for
 * both halves.
 */
package com.ixmeto.xixiaoqu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.BBSAdapter;
import com.ixmeto.xixiaoqu.adapter.BBSCommentAdapter;
import com.ixmeto.xixiaoqu.adapter.CommentModel;
import com.ixmeto.xixiaoqu.bean.BBSModel;
import com.ixmeto.xixiaoqu.bean.Poll;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.dialog.CommonConfirmDialog;
import com.ixmeto.xixiaoqu.dialog.ShareDialog;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.entity.Member;
import com.ixmeto.xixiaoqu.listener.XixiaoquItemContentClickListener;
import com.ixmeto.xixiaoqu.search.holder.BBSFinderHolder;
import com.ixmeto.xixiaoqu.utils.DateUtils;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.ServiceURL;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;
import com.ixmeto.xixiaoqu.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 帖子详情: the post (as a BBSAdapter row) with its comments and replies below, and the comment
 * input. The post is loaded by pid, taken from the "selectedBBSModel" extra (readPid).
 * Deleting the post returns result 99.
 */
public class BBSDetailActivity extends BaseActivity {
	private String pid;
	private String uid;
	/**
	 * Holds at most the one loaded post, because message 1 clears it before adding. The share
	 * callbacks read posts.get(0).
	 */
	private List<BBSModel> posts = new ArrayList<BBSModel>();
	/**
	 * Top-level comments only; each keeps its replies in getSubModels.
	 */
	private List<CommentModel> comments = new ArrayList<CommentModel>();
	private BBSAdapter postAdapter;
	private BBSCommentAdapter commentAdapter;
	private EditText commentInput;
	private ProgressBar progressBar;
	private CommonConfirmDialog deleteDialog;
	private ShareDialog shareDialog;
	/** The list row this screen was opened from (set by the list before starting it), or null. */
	private BBSAdapter.ViewHolder listHolder;
	/** Whom the next comment answers: null for a comment on the post itself. */
	private String referUid;
	/**
	 * Sent together with referUid; it is null whenever referUid is null.
	 */
	private String branch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_detail);
		uid = SharedPreferencesTools.getInstance(this).getValue("uid");
		pid = readPid();
		// The static field is cleared as soon as it is taken, so it stops holding the row.
		listHolder = BBSFinderHolder.selectedHolder;
		BBSFinderHolder.selectedHolder = null;
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		commentInput = (EditText) findViewById(R.id.comment_input);
		Button sendView = (Button) findViewById(R.id.comment_send);
		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends only when logged in and the trimmed text is non-blank.
				if (checkLogin() && !commentInput.getText().toString().trim().isEmpty()) {
					requestAddComment(commentInput.getText().toString().trim());
				}
			}
		});

		postAdapter = new BBSAdapter(this, posts, new BBSAdapter.AddVoteListener() {
			@Override
			public void addVote(String ppids, String votePid) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("ppids", ppids);
				params.put("uid", uid);
				params.put("pid", votePid);
				requestUpdate(params, ServiceURL.POST_VOTE_OPTION, 4);
			}
		});
		postAdapter.setCommentClickListener(new XixiaoquItemContentClickListener() {
			@Override
			public void contentClick(View view, int position) {
				// The comment icon on the post points the next comment back at the post itself.
				setReply(null, null, null);
			}
		});
		// A like always sends op "1" for this pid and, on success, gives message 4.
		postAdapter.setSupportClcikListener(new XixiaoquItemContentClickListener() {
			@Override
			public void contentClick(View view, int position) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("pid", pid);
				params.put("op", "1");
				requestUpdate(params, ServiceURL.BBS_SUBMIT_OP, 4);
			}
		});
		postAdapter.setDeleteClickListener(new XixiaoquItemContentClickListener() {
			@Override
			public void contentClick(View view, int position) {
				showDeleteDialog();
			}
		});
		shareDialog = new ShareDialog(this, R.style.MyDialogStyle, new ShareDialog.SharedListener() {
			@Override
			public void shared(View v) {
				shareDialog.dismiss();
				BBSModel post = posts.get(0);
				ShareSDK.initSDK(BBSDetailActivity.this);
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(getString(R.string.share));
				// The shared text is the content, or the title when the content is empty.
				oks.setText(post.getContent().isEmpty() ? post.getTitle() : post.getContent());
				oks.setSite(getString(R.string.app_name));
				oks.show(BBSDetailActivity.this);
			}
		}, new ShareDialog.DeleteListener() {
			@Override
			public void delete(View v) {
				shareDialog.dismiss();
				showDeleteDialog();
			}
		});
		postAdapter.setShareListener(new BBSAdapter.ShareListener() {
			@Override
			public void showShare() {
				// The delete option appears only when the post's author equals the current uid.
				shareDialog.setShowDeleteView(posts.get(0).getAuthor().equals(uid));
				displayDialog(shareDialog);
			}
		});

		commentAdapter = new BBSCommentAdapter(this, comments);
		commentAdapter.setCommentListener(new BBSCommentAdapter.CommentSubListener() {
			@Override
			public void commentSub(String userId, String replyTo, String username) {
				setReply(userId, replyTo, username);
			}
		});
		MyListView commentListView = new MyListView(this);
		commentListView.setAdapter(commentAdapter);
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommentModel comment = comments.get(position);
				// Positions index the top-level comments, so the clicked comment's own id is its
				// thread's first comment and serves as branch. Replies inside a thread come
				// through commentSub instead.
				setReply(comment.getAuthorId(), comment.getId(), comment.getAuthorName());
			}
		});
		ListView listView = (ListView) findViewById(R.id.bbs_detail_list);
		// The comment list is added as a non-selectable footer below the single post row.
		listView.addFooterView(commentListView, null, false);
		listView.setAdapter(postAdapter);

		// When opened from a comment icon, the input gets focus and the keyboard is shown.
		if (getIntent().getBooleanExtra("fromComment", false)) {
			commentInput.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		// The two requests run in parallel, so messages 1 and 2 can arrive in either order.
		requestPost();
		requestComments();
	}

	/** The post to show; BBSDetailForPushActivity takes it from the push instead. */
	protected String readPid() {
		BBSModel model = (BBSModel) getIntent().getSerializableExtra("selectedBBSModel");
		// protected so that a subclass can take the pid from elsewhere. Here only the pid of the
		// serialized model is used.
		return model.getPid();
	}

	/** Points the input at a comment (branch = the thread's first comment) or, with nulls, at the post. */
	private void setReply(String replyUid, String replyBranch, String replyName) {
		referUid = replyUid;
		branch = replyBranch;
		// With a null name the hint returns to the plain prompt; requestAddComment then sends no
		// reply fields because referUid is null.
		commentInput.setHint(replyName == null ? "说点什么吧" : "回复" + replyName + ":");
		commentInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(commentInput, 0);
	}

	private void showDeleteDialog() {
		// A new dialog is made on each call; the field lets confirm dismiss it. Success gives
		// message 5.
		deleteDialog = new CommonConfirmDialog(this, R.style.MyDialogStyle,
				new CommonConfirmDialog.ConfirmListener() {
					@Override
					public void confirm() {
						deleteDialog.dismiss();
						Map<String, String> params = new HashMap<String, String>();
						params.put("pid", pid);
						requestUpdate(params, ServiceURL.DELETE_POST, 5);
					}
				});
		displayDialog(deleteDialog);
	}

	private void requestPost() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pid", pid);
				// The uid is added only when logged in.
				if (uid != null && !uid.isEmpty()) {
					params.put("uid", uid);
				}
				String result = HttpTools.getData(params, ServiceURL.BBS_FOR_PUSH);
				try {
					handler.obtainMessage(1, parseSubject(new JSONObject(result))).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}

	private void requestComments() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pid", pid);
				String result = HttpTools.getData(params, ServiceURL.BBS_GET_SUBJECT_COMMENTS);
				try {
					JSONArray array = new JSONArray(result);
					// Replies carry the id of their thread's first comment in "branch".
					List<CommentModel> threads = new ArrayList<CommentModel>();
					Map<String, CommentModel> threadById = new HashMap<String, CommentModel>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						CommentModel comment = new CommentModel();
						comment.setId(object.getString("pcid"));
						comment.setAuthorId(object.getString("uid"));
						comment.setAuthorName(object.getString("nickname"));
						comment.setAuthorIcon(object.getString("iconpath"));
						comment.setAuthorScid(object.getString("scid"));
						comment.setAuthorSname(object.getString("scname"));
						comment.setGender(object.optInt("gender"));
						comment.setContent(object.getString("content"));
						comment.setReferUid(object.getString("referuid"));
						comment.setReferUname(object.getString("refername"));
						comment.setBranch(object.getString("branch"));
						comment.setAddTime(object.getString("addtime"));
						// Threads are built in one pass. A comment whose branch matches a thread
						// already seen becomes that thread's reply; otherwise it starts a new
						// thread keyed by its own pcid. For example, pcid 5 whose branch matches
						// no earlier comment starts a thread, and a later pcid 7 with branch 5
						// goes under it. A reply listed before its thread's first comment ends up
						// top-level.
						CommentModel thread = threadById.get(comment.getBranch());
						if (thread == null) {
							threadById.put(comment.getId(), comment);
							threads.add(comment);
						} else {
							comment.setIsSub(1);
							thread.getSubModels().add(comment);
						}
					}
					// Message 2 replaces the whole comment list.
					handler.obtainMessage(2, threads).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}

	private void requestAddComment(String content) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("pid", pid);
		params.put("content", content);
		// The reply target and thread are sent only when answering a comment.
		if (referUid != null) {
			params.put("referuid", referUid);
			params.put("branch", branch);
		}
		requestUpdate(params, ServiceURL.BBS_ADD_COMMENTS, 3);
	}

	/** Sends a write action; status 1 sends message what, anything else 111. */
	private void requestUpdate(final Map<String, String> params, final String url, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = new JSONObject(HttpTools.getData(params, url));
					// Success sends an empty message, so the handler gets no server data. Any
					// status other than 1, or bad JSON, sends ERROR.
					handler.sendEmptyMessage(object.getInt("status") == 1 ? what : HandlerConstants.ERROR);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}

	/** Carries a like or vote made here into the model and icons of the list row opened from. */
	private void updateListRow() {
		// Returns when the screen wasn't opened from a list row or the post hasn't loaded.
		if (listHolder == null || posts.isEmpty()) {
			return;
		}
		BBSModel post = posts.get(0);
		// The row's model is the supportIcon tag. Checking its pid keeps a recycled row now
		// showing another post from being changed.
		BBSModel row = (BBSModel) listHolder.supportIcon.getTag();
		if (row == null || !pid.equals(row.getPid())) {
			return;
		}
		// Copies like and vote state into the row's model, so the list shows it without reloading.
		row.setSupportUid(post.getSupportUid());
		row.setSupportNum(post.getSupportNum());
		row.setSupporters(post.getSupporters());
		row.setPolls(post.getPolls());
		row.setPpids(post.getPpids());
		// The icon is switched to liked only when supportUid is non-empty; nothing here switches
		// it back.
		if (post.getSupportUid() != null && !post.getSupportUid().isEmpty()) {
			listHolder.supportIcon.setImageResource(R.drawable.yue_blackthumbsup_btn_selected);
		}
		listHolder.supportNumView.setText(String.valueOf(post.getSupportNum()));
		// A non-empty ppids means the user has voted.
		if (!post.getPpids().isEmpty()) {
			listHolder.pollButton.setText("已投票");
			listHolder.pollButton.setBackgroundResource(R.drawable.poll_button_style_selected);
		}
	}

	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);
				// The single post is replaced, and the progress bar hides on the first load.
				posts.clear();
				posts.add((BBSModel) msg.obj);
				postAdapter.notifyDataSetChanged();
				break;
			case 2:
				comments.clear();
				comments.addAll((List<CommentModel>) msg.obj);
				commentAdapter.notifyDataSetChanged();
				break;
			case 3:
				// Clears the input, points replies back at the post and reloads every comment.
				commentInput.setText("");
				setReply(null, null, null);
				requestComments();
				break;
			case 4:
				updateListRow();
				break;
			case 5:
				// The list reads 99 and calls removeDeleted.
				setResult(99);
				finish();
				break;
			case HandlerConstants.ERROR:
				// The progress bar also hides on failure, so it doesn't keep spinning.
				progressBar.setVisibility(View.GONE);
				Toast.makeText(BBSDetailActivity.this, "请求出错，检查网络或联系管理员！",
						Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** How a list of posts starts this screen: with the intent, for request 1001 (result 99 = deleted). */
	public interface PostOpener {
		/**
		 * Implementations start the activity for request 1001 so that result 99 comes back.
		 */
		void open(Intent intent);
	}

	/**
	 * The adapter of a list of posts (the 广场 tab, a group's home, an activity's board), set on listView and wired
	 * as every such list does: a row or its comment icon opens the post here through opener; vote, like and delete
	 * (after confirming) go to the server as the signed-in user, a failure reaching handler as message 111.
	 */
	public static BBSAdapter bindPostList(final Context context, ListView listView, final List<BBSModel> list,
			final Handler handler, final PostOpener opener) {
		// Each action reads the uid from preferences when it happens, not when the list is bound.
		final BBSAdapter adapter = new BBSAdapter(context, list, new BBSAdapter.AddVoteListener() {
			@Override
			public void addVote(String ppids, String pid) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("ppids", ppids);
				params.put("uid", SharedPreferencesTools.getInstance(context).getValue("uid"));
				params.put("pid", pid);
				requestListUpdate(params, ServiceURL.POST_VOTE_OPTION, handler);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row click passes the row's ViewHolder, so updateListRow can refresh it later;
				// the comment icon passes null and fromComment true.
				opener.open(listIntent(context, list, (BBSAdapter.ViewHolder) view.getTag(), position, false));
			}
		});
		adapter.setCommentClickListener(new XixiaoquItemContentClickListener() {
			@Override
			public void contentClick(View view, int position) {
				opener.open(listIntent(context, list, null, position, true));
			}
		});
		adapter.setSupportClcikListener(new XixiaoquItemContentClickListener() {
			@Override
			public void contentClick(View view, int position) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", SharedPreferencesTools.getInstance(context).getValue("uid"));
				// The pid comes from the model tagged on the clicked view.
				params.put("pid", ((BBSModel) view.getTag()).getPid());
				params.put("op", "1");
				requestListUpdate(params, ServiceURL.BBS_SUBMIT_OP, handler);
			}
		});
		adapter.setDeleteClickListener(new XixiaoquItemContentClickListener() {
			// One dialog field per list, so the confirm callback can dismiss the dialog it belongs
			// to.
			private CommonConfirmDialog dialog;

			@Override
			public void contentClick(final View view, int position) {
				dialog = new CommonConfirmDialog(context, R.style.MyDialogStyle,
						new CommonConfirmDialog.ConfirmListener() {
							@Override
							public void confirm() {
								dialog.dismiss();
								BBSModel model = (BBSModel) view.getTag();
								// The row leaves the list before the request is sent; a failed
								// delete is only reported as message 111.
								list.remove(model);
								adapter.notifyDataSetChanged();
								Map<String, String> params = new HashMap<String, String>();
								params.put("pid", model.getPid());
								requestListUpdate(params, ServiceURL.DELETE_POST, handler);
							}
						});
				XixiaoquUtils.displayDialog(dialog);
			}
		});
		return adapter;
	}

	/** The intent that opens the list's post at position here, noting the row for the way back. */
	private static Intent listIntent(Context context, List<BBSModel> list, BBSAdapter.ViewHolder holder,
			int position, boolean fromComment) {
		// Shared static state read by onCreate and removeDeleted; the most recent opening
		// overwrites it.
		BBSFinderHolder.selectedHolder = holder;
		BBSFinderHolder.selectedPosistion = position;
		Intent intent = new Intent(context, BBSDetailActivity.class);
		Bundle bundle = new Bundle();
		// The whole model goes into the extras, though readPid uses only its pid.
		bundle.putSerializable("selectedBBSModel", list.get(position));
		intent.putExtras(bundle);
		intent.putExtra("fromComment", fromComment);
		return intent;
	}

	/** After result 99 (the post opened from the list was deleted here): drops its row. */
	public static void removeDeleted(List<BBSModel> list, BBSAdapter adapter) {
		// The guard skips removal when the list is too short. For example, position 3 in a 3-item
		// list removes nothing, but the adapter is still notified.
		if (list.size() > BBSFinderHolder.selectedPosistion) {
			list.remove(BBSFinderHolder.selectedPosistion);
		}
		adapter.notifyDataSetChanged();
	}

	/** bbs:get_subjects with params on a worker thread: the page of posts to handler as message 1, or 111. */
	public static void requestSubjects(final Map<String, String> params, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpTools.getData(params, ServiceURL.BBS_GET_SUBJECTS);
				try {
					JSONArray array = new JSONArray(result);
					List<BBSModel> page = new ArrayList<BBSModel>();
					for (int i = 0; i < array.length(); i++) {
						// One malformed post makes the whole page fail with ERROR.
						page.add(parseSubject(array.getJSONObject(i)));
					}
					handler.obtainMessage(1, page).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}

	/** A vote, like or delete from a list; only a failure is told, as message 111. */
	private static void requestListUpdate(final Map<String, String> params, final String url,
			final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Success returns silently. A non-1 status or bad JSON falls through to ERROR.
					if (new JSONObject(HttpTools.getData(params, url)).getInt("status") == 1) {
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(HandlerConstants.ERROR);
			}
		}).start();
	}

	/**
	 * One post object of the bbs service (get_subjects, get_subject_detail_for_push), read as
	 * UserCenter reads those of get_personal_subjects, plus "istop".
	 */
	public static BBSModel parseSubject(JSONObject object) throws JSONException {
		// getString and getInt throw on a missing key, so any absent required field fails the
		// whole post. istop is optional and defaults to 0.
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
		model.setTagName(object.getString("tagname"));
		model.setTagColor(object.getString("tagcolor"));
		model.setTitle(object.getString("title"));
		model.setVoteType(object.getInt("votetype"));
		model.setOptionType(object.getInt("optiontype"));
		model.setIsTop(object.optInt("istop"));
		// isNull is true for an absent key as well as a JSON null, so each optional array is
		// skipped in both cases.
		if (!object.isNull("galleries")) {
			JSONArray galleryArray = object.getJSONArray("galleries");
			for (int j = 0; j < galleryArray.length(); j++) {
				JSONObject imageObject = galleryArray.getJSONObject(j);
				GalleryImageEntity gallery = new GalleryImageEntity();
				gallery.setPath(imageObject.getString("path"));
				// Each image gets a formatted date, a fixed album title, and the author's name and
				// icon copied from the post.
				gallery.setAddTime(DateUtils.getDateStringFromTime(imageObject.getString("addtime")));
				gallery.setTitle("约约相册");
				gallery.setNickName(model.getAuthorName());
				gallery.setUserIcon(model.getAuthorIcon());
				model.getGalleries().add(gallery);
			}
		}
		if (!object.isNull("supportUsers")) {
			JSONArray supportArray = object.getJSONArray("supportUsers");
			for (int f = 0; f < supportArray.length(); f++) {
				JSONObject supportObject = supportArray.getJSONObject(f);
				Member member = new Member();
				member.setUid(supportObject.getString("uid"));
				member.setIconPath(supportObject.getString("iconpath"));
				member.setNickName(supportObject.getString("nickname"));
				model.getSupporters().add(member);
			}
		}
		if (!object.isNull("votes")) {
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
				model.getPolls().add(poll);
			}
		}
		if (!object.isNull("ppids")) {
			JSONArray ppidArray = object.getJSONArray("ppids");
			for (int k = 0; k < ppidArray.length(); k++) {
				// Each entry is an object whose "ppid" is an option the user voted for.
				model.getPpids().add(ppidArray.getJSONObject(k).getString("ppid"));
			}
		}
		return model;
	}
}
