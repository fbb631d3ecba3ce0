/*
 * Stand-in for the app's server, for runs and tests: appbbsservice.php (posts with images, polls and votes, likes,
 * comments and comment notices).
 */
package backend;

import backend.Store.Comment;
import backend.Store.Option;
import backend.Store.Post;
import backend.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class BbsService implements Backend.Service {

	private final Store st;

	BbsService(Store st) {
		this.st = st;
	}

	public Object handle(String action, Backend.Req r) throws Exception {
		User u = st.user(r.s("uid"));
		if (action.equals("get_creationinfo")) {
			JSONArray a = new JSONArray();
			for (JSONObject t : st.ref("postTags"))
				a.put(Store.obj("ptid", t.optInt("ptid"), "name", t.optString("name"), "color", t.optString("color")));
			return a;
		}
		if (action.equals("create_subject") || action.equals("create_vote"))
			return create(action.equals("create_vote"), r, u);
		if (action.equals("get_subjects") || action.equals("get_personal_subjects")) {
			boolean personal = action.equals("get_personal_subjects");
			String viewer = personal ? r.s("ouid") : r.s("uid");
			int fid = Store.id(r.s("fid")), aid = Store.id(r.s("aid"));
			String scid = r.filter("scid"), ptid = r.filter("ptid"), q = r.s("pname").trim();
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Post p : newestFirst()) {
				boolean where = personal ? p.uid == Store.id(r.s("uid"))
						: fid > 0 ? p.fid == fid : aid > 0 ? p.aid == aid
								: p.fid == 0 && p.aid == 0 && (scid.isEmpty() || p.scid.equals(scid));
				if (where && (ptid.isEmpty() || String.valueOf(p.ptid).equals(ptid))
						&& (p.content.contains(q) || p.title.contains(q)))
					l.add(subject(p, viewer));
			}
			return r.pageArray(l);
		}
		if (action.equals("get_personal_comments")) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Post p : newestFirst()) {
				JSONArray mine = new JSONArray();
				for (Comment c : st.comments)
					if (c.pid == p.pid && c.uid == Store.id(r.s("uid")))
						mine.put(Store.obj("pcid", c.pcid, "content", c.content, "addtime", c.addtime));
				if (mine.length() > 0) {
					JSONObject o = subject(p, r.s("uid"));
					Store.put(o, "comments", mine);
					l.add(o);
				}
			}
			return r.pageArray(l);
		}
		if (action.equals("get_unread_messages")) {
			JSONArray a = new JSONArray();
			for (int i = st.comments.size() - 1; i >= 0; i--) {
				Comment c = st.comments.get(i);
				Post p = st.posts.get(c.pid);
				if (u != null && noticeFor(c, p, u.uid) && !c.readBy.contains(u.uid)) {
					User w = st.users.get(c.uid);
					a.put(Store.obj("pcmid", c.pcid, "pid", p.pid, "uid", c.uid, "nickname", Store.name(w), "uicon",
							Store.icon(w), "comments", c.content, "content", p.content.isEmpty() ? p.title : p.content,
							"picon", p.images.isEmpty() ? "" : p.images.get(0), "owneruid", p.uid, "addtime",
							c.addtime, "status", "0"));
				}
			}
			return a;
		}
		if (action.equals("update_message_status")) {
			if (u == null)
				return Store.fail("请先登录");
			for (Comment c : st.comments)
				if (noticeFor(c, st.posts.get(c.pid), u.uid))
					c.readBy.add(u.uid);
			return Store.ok();
		}

		Post p = st.posts.get(Store.id(r.s("pid")));
		if (p == null)
			return action.matches("get_subject_comments|add_comment|get_subject_detail_for_push|submit_op"
					+ "|delete_post|post_voteoption") ? Store.fail("帖子不存在") : null;
		if (action.equals("get_subject_detail_for_push"))
			return subject(p, r.s("uid"));
		if (action.equals("get_subject_comments")) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Comment c : st.comments)
				if (c.pid == p.pid) {
					User w = st.users.get(c.uid), to = st.users.get(c.referuid);
					l.add(Store.obj("pcid", c.pcid, "pid", c.pid, "uid", c.uid, "nickname", Store.name(w),
							"iconpath", Store.icon(w), "gender", w.gender, "scid", w.scid, "scname", w.sname,
							"content", c.content, "referuid", to == null ? "0" : to.uid, "refername",
							Store.name(to), "branch", c.branch, "addtime", c.addtime));
				}
			return r.pageArray(l);
		}
		if (action.equals("add_comment")) {
			if (u == null)
				return Store.fail("请先登录");
			if (!r.has("content"))
				return Store.fail("评论不能为空");
			Comment c = new Comment();
			c.pcid = st.newId();
			c.pid = p.pid;
			c.uid = u.uid;
			c.content = r.s("content");
			c.referuid = Math.max(0, Store.id(r.s("referuid")));
			c.branch = Math.max(0, Store.id(r.s("branch")));
			c.addtime = Store.now();
			st.comments.add(c);
			return Store.ok("pcid", c.pcid, "commentsnum", comments(p));
		}
		if (action.equals("submit_op")) {
			if (!r.s("op").trim().equals("1")) {
				p.sharenum++;
				return Store.ok("sharenum", p.sharenum);
			}
			if (u == null)
				return Store.fail("请先登录");
			if (!p.supporters.add(u.uid))
				return Store.fail("您已经赞过了");
			return Store.ok("supportnum", p.supporters.size());
		}
		if (action.equals("delete_post")) {
			if (u != null && u.uid != p.uid)
				return Store.fail("只能删除自己的帖子");
			st.posts.remove(p.pid);
			for (String path : p.images)
				st.images.remove(Store.BBS_GALLERY_DIR + path);
			for (Iterator<Option> it = st.options.iterator(); it.hasNext();) {
				Option o = it.next();
				if (o.pid == p.pid) {
					st.images.remove(Store.BBS_VOTE_DIR + o.path);
					it.remove();
				}
			}
			for (Iterator<Comment> it = st.comments.iterator(); it.hasNext();)
				if (it.next().pid == p.pid)
					it.remove();
			return Store.ok("message", "删除成功");
		}
		if (action.equals("post_voteoption")) {
			if (u == null)
				return Store.fail("请先登录");
			if (p.endtime > 0 && p.endtime < Store.now())
				return Store.fail("投票已结束");
			List<Option> chosen = new ArrayList<Option>();
			for (String id : r.s("ppids").split("[,\\s]+"))
				for (Option o : options(p))
					if (o.ppid == Store.id(id) && !chosen.contains(o))
						chosen.add(o);
			if (chosen.isEmpty())
				return Store.fail("请选择选项");
			for (Option o : options(p))
				if (o.voters.contains(u.uid))
					return Store.fail("您已经投过票了");
			for (Option o : chosen.subList(0, p.votetype == 0 ? 1 : chosen.size()))
				o.voters.add(u.uid);
			return Store.ok("message", "投票成功");
		}
		return null;
	}

	private JSONObject create(boolean vote, Backend.Req r, User u) throws Exception {
		if (u == null)
			return Store.fail("请先登录");
		JSONArray opts = vote ? new JSONArray(r.has("options") ? r.s("options") : "[]") : null;
		if (vote && (!r.has("title") || opts.length() < 2))
			return Store.fail("投票需要标题和至少两个选项");
		List<String> imgs = Store.decodeDataList(r.s("imagedata"));
		if (!vote && !r.has("content") && imgs.isEmpty())
			return Store.fail("内容不能为空");
		Post p = new Post();
		p.pid = st.newId();
		p.uid = u.uid;
		p.scid = r.has("scid") ? r.s("scid").trim() : u.scid;
		p.ptid = vote ? 7 : Math.max(0, Store.id(r.s("ptid")));
		p.content = r.s("content");
		p.title = r.s("title");
		if (r.s("isforum").equals("1"))
			p.fid = Math.max(0, Store.id(r.s("fid")));
		if (r.s("isactivity").equals("1"))
			p.aid = Math.max(0, Store.id(r.s("aid")));
		p.updatetime = Store.now();
		for (int i = 0; i < imgs.size(); i++)
			p.images.add(st.saveImage(Store.BBS_GALLERY_DIR, p.pid + "/" + (i + 1) + ".jpg", imgs.get(i)));
		if (vote) {
			p.votetype = r.s("votetype").trim().equals("0") ? 0 : 1;
			p.optiontype = r.s("optiontype").trim().equals("1") ? 1 : 0;
			p.endtime = Math.max(0, r.i("endtime", 0));
			for (int i = 0; i < opts.length(); i++) {
				JSONObject j = opts.getJSONObject(i);
				Option o = new Option();
				o.ppid = st.newId();
				o.pid = p.pid;
				o.description = j.optString("description", "");
				o.addtime = p.updatetime;
				if (!j.optString("decodeData", "").isEmpty())
					o.path = st.saveImage(Store.BBS_VOTE_DIR, p.pid + "/" + o.ppid + ".jpg", j.getString("decodeData"));
				st.options.add(o);
			}
		}
		st.posts.put(p.pid, p);
		return Store.ok("pid", p.pid, "message", "发布成功");
	}

	/** The post as the lists parse it, seen by the viewer (supportuid, ppids). */
	private JSONObject subject(Post p, String viewer) {
		User a = st.users.get(p.uid);
		JSONObject tag = null;
		for (JSONObject t : st.ref("postTags"))
			if (t.optInt("ptid") == p.ptid)
				tag = t;
		int v = Store.id(viewer), total = 0;
		JSONArray galleries = new JSONArray(), supporters = new JSONArray(), votes = new JSONArray(),
				ppids = new JSONArray();
		for (String path : p.images)
			galleries.put(Store.obj("path", path, "addtime", p.updatetime));
		for (int uid : p.supporters) {
			User s = st.users.get(uid);
			supporters.put(Store.obj("uid", uid, "iconpath", Store.icon(s), "nickname", Store.name(s)));
		}
		for (Option o : options(p))
			total += o.voters.size();
		for (Option o : options(p)) {
			BigDecimal pct = total == 0 ? BigDecimal.ZERO
					: new BigDecimal(o.voters.size()).divide(new BigDecimal(total), 2, RoundingMode.DOWN);
			votes.put(Store.obj("ppid", o.ppid, "pid", o.pid, "description", o.description, "vnum",
					o.voters.size(), "addtime", o.addtime, "path", o.path, "vpercent", pct.toPlainString()));
			if (o.voters.contains(v))
				ppids.put(Store.obj("ppid", o.ppid));
		}
		return Store.obj("pid", p.pid, "uid", p.uid, "nickname", Store.name(a), "iconpath", Store.icon(a), "gender",
				a == null ? "0" : a.gender, "scid", p.scid, "scname", schoolName(p.scid), "ptid", p.ptid, "tagname",
				tag == null ? "" : tag.optString("name"), "tagcolor", tag == null ? "#999999" : tag.optString("color"),
				"title", p.title, "content", p.content, "updatetime", p.updatetime, "commentsnum", comments(p),
				"supportnum", p.supporters.size(), "sharenum", p.sharenum, "supportuid",
				p.supporters.contains(v) ? viewer : "", "votetype", p.votetype, "optiontype", p.optiontype,
				"endtime", p.endtime, "votenum", total, "istop", p.istop, "fid", p.fid, "aid", p.aid, "galleries",
				galleries, "supportUsers", supporters, "votes", votes, "ppids", ppids);
	}

	/** A comment is a notice for the post's author and for the user it replies to, never for its writer. */
	private static boolean noticeFor(Comment c, Post p, int uid) {
		return c.uid != uid && (p.uid == uid || c.referuid == uid);
	}

	private String schoolName(String scid) {
		JSONObject s = st.school(scid);
		return s == null ? "" : s.optString("sname");
	}

	private List<Post> newestFirst() {
		List<Post> l = new ArrayList<Post>();
		for (Post p : st.posts.values())
			l.add(0, p);
		return l;
	}

	private List<Option> options(Post p) {
		List<Option> l = new ArrayList<Option>();
		for (Option o : st.options)
			if (o.pid == p.pid)
				l.add(o);
		return l;
	}

	private int comments(Post p) {
		int n = 0;
		for (Comment c : st.comments)
			if (c.pid == p.pid)
				n++;
		return n;
	}
}
