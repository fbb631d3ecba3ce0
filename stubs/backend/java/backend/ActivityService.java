/*
 * Stand-in for the app's server, for runs and tests: appactivityservice.php (activities, sign-ups, activity tags,
 * likes, activity albums).
 */
package backend;

import backend.Store.Activity;
import backend.Store.Group;
import backend.Store.SignUp;
import backend.Store.Tag;
import backend.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ActivityService implements Backend.Service {

	private final Store st;

	ActivityService(Store st) {
		this.st = st;
	}

	public Object handle(String action, Backend.Req r) throws Exception {
		String viewer = r.s("uid");
		User u = st.user(viewer);
		if (action.equals("fetch_activities") || action.equals("search_activity"))
			return r.pageArray(find(r));
		if (action.equals("get_creation_info")) {
			JSONArray a = new JSONArray();
			for (Tag t : st.tags)
				if (t.uid == 0 || (u != null && t.uid == u.uid))
					a.put(tagRow(t));
			return Store.obj("tags", a);
		}
		if (action.equals("get_user_activities")) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			boolean started = r.s("level").trim().equals("4");
			for (Activity a : st.activities.values())
				if (started ? a.uid == Store.id(viewer) : st.signup(a.aid, Store.id(viewer)) != null)
					l.add(0, row(a, viewer));
			return r.pageArray(l);
		}
		if (action.equals("fetch_activities_by_fid")) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Activity a : st.activities.values())
				if (a.fid == Store.id(r.s("fid")))
					l.add(0, row(a, viewer));
			return r.pageArray(l);
		}
		if (action.equals("create_activity"))
			return create(r, u);
		if (action.equals("add_new_tag")) {
			if (u == null)
				return Store.fail("请先登录");
			if (!r.has("tagname"))
				return Store.fail("标签名不能为空");
			return Store.ok("tagid", tag(r.s("tagname").trim(), u.uid).tagid, "tagname", r.s("tagname").trim());
		}
		if (action.equals("delete_my_added_tag")) {
			for (Tag t : st.tags)
				if (t.tagid == Store.id(r.s("tagid")) && u != null && t.uid == u.uid) {
					st.tags.remove(t);
					for (Activity a : st.activities.values())
						a.tagids.remove(Integer.valueOf(t.tagid));
					return Store.ok("message", "删除成功");
				}
			return Store.fail("只能删除自己添加的标签");
		}

		if (action.equals("delete_gallery_images") && !r.has("aid")) // the image viewer knows only the image ids
			return Store.ok("count", st.deletePhotos(true, 0, r.s("iids")));
		Activity a = st.activities.get(Store.id(r.s("aid")));
		if (a == null)
			return action.matches("fetch_activity_byaid|get_uaid_by_uid_and_aid|fetch_all_activity_users_by_level"
					+ "|update_activity|apply_activity|support_activity|get_activity_users|upload_gallery_image"
					+ "|get_galleries|delete_gallery_images|update_matchflag") ? Store.fail("活动不存在") : null;
		if (action.equals("fetch_activity_byaid")) {
			JSONObject o = row(a, viewer);
			Group g = st.groups.get(a.fid);
			JSONArray users = new JSONArray(), tags = new JSONArray();
			for (SignUp s : st.signups(a.aid))
				users.put(Store.brief(st.users.get(s.uid)));
			for (Tag t : st.tags)
				if (a.tagids.contains(t.tagid))
					tags.put(tagRow(t));
			Store.put(o, "status", "1");
			Store.put(o, "content", a.content);
			Store.put(o, "name", g != null ? g.name : Store.name(st.users.get(a.uid)));
			Store.put(o, "supportnum", String.valueOf(a.supporters.size()));
			Store.put(o, "users", users);
			Store.put(o, "tags", tags);
			return o;
		}
		if (action.equals("get_uaid_by_uid_and_aid")) {
			SignUp s = st.signup(a.aid, Store.id(viewer));
			return s == null ? Store.obj("uaid", "", "uname", "") : Store.obj("uaid", s.uaid, "uname", s.realname);
		}
		if (action.equals("fetch_all_activity_users_by_level") || action.equals("get_activity_users")) {
			JSONArray arr = new JSONArray();
			for (SignUp s : st.signups(a.aid)) {
				JSONObject o = Store.brief(st.users.get(s.uid));
				for (Object[] kv : new Object[][] { { "uaid", s.uaid }, { "realname", s.realname },
						{ "mobile", s.mobile }, { "gender", s.gender }, { "qq", s.qq }, { "level", "0" },
						{ "addtime", s.addtime } })
					Store.put(o, (String) kv[0], String.valueOf(kv[1]));
				arr.put(o);
			}
			return arr;
		}
		if (action.equals("apply_activity")) {
			if (u == null)
				return Store.fail("请先登录");
			if (st.signup(a.aid, u.uid) != null)
				return Store.fail("您已申请过活动");
			if (a.joinnum > 0 && st.signups(a.aid).size() >= a.joinnum)
				return Store.fail("活动人数已满");
			SignUp s = new SignUp();
			s.uaid = st.newId();
			s.aid = a.aid;
			s.uid = u.uid;
			s.realname = r.has("realname") ? r.s("realname") : !u.realname.isEmpty() ? u.realname : Store.name(u);
			s.mobile = r.has("mobile") ? r.s("mobile") : u.mobile;
			s.gender = r.has("gender") ? r.s("gender") : u.gender;
			s.qq = r.has("qq") ? r.s("qq") : u.qq;
			s.addtime = Store.now();
			st.signups.add(s);
			return Store.ok("uaid", s.uaid, "attendnum", st.signups(a.aid).size(), "message", "报名成功");
		}
		if (action.equals("support_activity")) {
			if (u == null)
				return Store.fail("请先登录");
			if (!a.supporters.add(u.uid))
				return Store.fail("您已经赞过了");
			return Store.ok("supportnum", a.supporters.size());
		}
		if (action.equals("update_activity")) {
			if (u != null && u.uid != a.uid)
				return Store.fail("只有发起人可以修改活动");
			set(a, r);
			st.addPhotos(true, a.aid, a.uid, "活动照片", r.s("image_data"));
			return Store.ok("aid", a.aid, "message", "修改成功");
		}
		if (action.equals("upload_gallery_image")) {
			int before = st.photos.size();
			st.addPhotos(true, a.aid, Store.id(viewer), r.has("title") ? r.s("title") : "活动照片",
					r.s("image_data"));
			return Store.ok("count", st.photos.size() - before);
		}
		if (action.equals("get_galleries"))
			return st.album(true, a.aid, r);
		if (action.equals("delete_gallery_images"))
			return Store.ok("count", st.deletePhotos(true, a.aid, r.s("iids")));
		if (action.equals("update_matchflag")) {
			a.matchflag = r.s("matchflag").trim().equals("1") ? "1" : "0";
			return Store.ok("matchflag", a.matchflag);
		}
		return null;
	}

	private JSONObject create(Backend.Req r, User u) throws Exception {
		if (u == null)
			return Store.fail("请先登录");
		if (!r.has("title"))
			return Store.fail("活动名称不能为空");
		Activity a = new Activity();
		a.aid = st.newId();
		a.uid = u.uid;
		a.scid = r.has("scid") ? r.s("scid").trim() : u.scid;
		a.addtime = Store.now();
		set(a, r);
		st.activities.put(a.aid, a);
		st.addPhotos(true, a.aid, u.uid, "活动照片", r.s("image_data"));
		return Store.ok("aid", a.aid, "message", "创建成功");
	}

	/** The form fields of create_activity / update_activity that the request carries. */
	private void set(Activity a, Backend.Req r) throws Exception {
		if (r.p.containsKey("fid")) {
			Group g = st.groups.get(Store.id(r.s("fid")));
			a.fid = g == null ? 0 : g.fid;
		}
		Group g = st.groups.get(a.fid);
		User founder = st.users.get(a.uid);
		a.sdid = g != null ? g.sdid : founder.sdid;
		if (r.has("cid")) {
			a.cid = r.s("cid").trim();
			a.dtemplate = "t" + a.cid;
			for (JSONObject t : st.ref("activityTypes"))
				if (String.valueOf(t.optInt("cid")).equals(a.cid))
					a.dtemplate = t.optString("dtemplate");
		}
		if (r.p.containsKey("title"))
			a.title = r.s("title");
		if (r.p.containsKey("place"))
			a.place = r.s("place");
		if (r.p.containsKey("starttime"))
			a.starttime = r.s("starttime");
		if (r.p.containsKey("content"))
			a.content = r.s("content");
		if (r.p.containsKey("joinnum"))
			a.joinnum = Math.max(0, r.i("joinnum", 0)); // "不限" = no limit = 0
		if (r.has("icondata"))
			a.thumb = st.saveImage(Store.ACTIVITY_DIR, a.aid + ".jpg", r.s("icondata"));
		if (r.p.containsKey("tagids") || r.p.containsKey("addedTagNames")) {
			a.tagids.clear();
			for (String id : r.s("tagids").split("[,\\s]+"))
				for (Tag t : st.tags)
					if (t.tagid == Store.id(id) && !a.tagids.contains(t.tagid))
						a.tagids.add(t.tagid);
			for (String name : r.s("addedTagNames").split(",")) {
				Tag t = name.trim().isEmpty() ? null : tag(name.trim(), a.uid);
				if (t != null && !a.tagids.contains(t.tagid))
					a.tagids.add(t.tagid);
			}
		}
	}

	/** The system tag or the user's own tag of that name, created for the user if there is none. */
	private Tag tag(String name, int uid) {
		for (Tag t : st.tags)
			if (t.tagname.equals(name) && (t.uid == 0 || t.uid == uid))
				return t;
		Tag t = new Tag();
		t.tagid = st.newId();
		t.uid = uid;
		t.tagname = name;
		st.tags.add(t);
		return t;
	}

	static JSONObject tagRow(Tag t) {
		return Store.obj("uid", t.uid, "tagid", t.tagid, "tagname", t.tagname);
	}

	/** An activity row: the list fields plus the founder and, for the viewer, "joined" (JSON null if not). */
	private JSONObject row(Activity a, String viewer) {
		User f = st.users.get(a.uid);
		SignUp s = st.signup(a.aid, Store.id(viewer));
		JSONObject o = Store.obj("aid", a.aid, "uid", a.uid, "title", a.title, "place", a.place, "thumb", a.thumb,
				"cid", a.cid, "fid", a.fid, "scid", a.scid, "sdid", a.sdid, "dtemplate", a.dtemplate, "starttime",
				a.starttime, "attendnum", st.signups(a.aid).size(), "joinnum", a.joinnum, "isall", a.isall,
				"istop", a.istop, "matchflag", a.matchflag, "nickname", Store.name(f), "iconpath", Store.icon(f),
				"addtime", a.addtime);
		Store.put(o, "joined", s == null ? JSONObject.NULL : String.valueOf(s.uaid));
		return o;
	}

	/**
	 * fetch_activities: the activities of school scid, plus the nationwide ones when isall=1 (every school when no
	 * scid is sent), filtered by type, tag, institute and title; pinned first, then newest first.
	 */
	private List<JSONObject> find(Backend.Req r) {
		String scid = r.filter("scid"), cid = r.filter("cid"), tagid = r.filter("tagid"), sdid = r.filter("sdid");
		String name = r.has("aname") ? r.s("aname").trim() : r.s("title").trim();
		boolean all = r.s("isall").trim().equals("1");
		List<Activity> l = new ArrayList<Activity>();
		for (Activity a : st.activities.values()) {
			boolean where = scid.isEmpty() ? all || !r.has("isall") : a.scid.equals(scid) || (all && a.isall.equals("1"));
			if (where && (cid.isEmpty() || a.cid.equals(cid)) && (sdid.isEmpty() || a.sdid.equals(sdid))
					&& (tagid.isEmpty() || a.tagids.contains(Store.id(tagid))) && a.title.contains(name))
				l.add(0, a);
		}
		Collections.sort(l, new Comparator<Activity>() {
			public int compare(Activity x, Activity y) {
				return y.istop.compareTo(x.istop);
			}
		});
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Activity a : l)
			out.add(row(a, r.s("uid")));
		return out;
	}
}
