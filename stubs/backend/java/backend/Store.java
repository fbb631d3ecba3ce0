/*
 * Stand-in for the app's server, for runs and tests: the server's in-memory state (users, groups, activities, posts
 * and everything hanging off them, uploaded images, push messages) and the reference data from data.json, with the
 * JSON shapes several services share.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

	static class User {
		int uid;
		String username, password = "", nickname = "", realname = "", gender = "0", iconpath = "";
		String scid = "", sname = "", sdid = "0", sdname = "", entrance = "0";
		String birthyear = "0", birthmonth = "0", birthday = "0";
		String mobile = "", qq = "", wechat = "", email = "", residecity = "", birthcity = "", bloodtype = "";
	}

	static class Group {
		int fid, founder;
		String name, fup, sid, sname, sdid = "0", sdname = "", kouhao = "", description = "", icon, foundername;
		String matchflag = "0";
		long addtime;
		final Set<Integer> supporters = new LinkedHashSet<Integer>();
	}

	static class Member {
		int fid, uid, level;
		String name = "", reason = "", isallowed = "", fsid = "0", fsname = "", fpid = "0", fpname = "";
		long addtime;
	}

	/** A department (fsid, fsname) or, with position true, a position (fpid, fpname) of a group. */
	static class Unit {
		int id, fid;
		boolean position;
		String name;
	}

	/** A photo of a group album (owner = fid) or an activity album (owner = aid). */
	static class Photo {
		int iid, owner, uid;
		boolean activity;
		String title, path;
		long addtime;
	}

	static class Activity {
		int aid, uid, fid, joinnum;
		String scid = "", sdid = "0", cid = "", title = "", place = "", starttime = "", content = "", thumb = "";
		String dtemplate = "", isall = "0", istop = "0", matchflag = "0";
		long addtime;
		final List<Integer> tagids = new ArrayList<Integer>();
		final Set<Integer> supporters = new LinkedHashSet<Integer>();
	}

	static class SignUp {
		int uaid, aid, uid;
		String realname, mobile, gender, qq;
		long addtime;
	}

	static class Tag {
		int tagid, uid;
		String tagname;
	}

	static class Post {
		int pid, uid, ptid, fid, aid, votetype, optiontype, sharenum;
		String scid = "", content = "", title = "", istop = "0";
		long updatetime, endtime;
		final List<String> images = new ArrayList<String>();
		final Set<Integer> supporters = new LinkedHashSet<Integer>();
	}

	static class Option {
		int ppid, pid;
		String description, path = "";
		long addtime;
		final Set<Integer> voters = new LinkedHashSet<Integer>();
	}

	static class Comment {
		int pcid, pid, uid, referuid, branch;
		String content;
		long addtime;
		/** Users who have marked the notice of this comment read. */
		final Set<Integer> readBy = new LinkedHashSet<Integer>();
	}

	static final String AVATAR_DIR = "uc_server/data/avatar/000/00/00/";
	static final String GROUP_DIR = "data/attachment/group/";
	static final String GROUP_GALLERY_DIR = "data/attachment/group/gallery/";
	static final String ACTIVITY_DIR = "data/attachment/activity/";
	static final String ACTIVITY_GALLERY_DIR = "data/attachment/activity/gallery/";
	static final String BBS_GALLERY_DIR = "data/attachment/bbs/gallery/";
	static final String BBS_VOTE_DIR = "data/attachment/bbs/vote/";

	final JSONObject data;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	final List<Member> members = new ArrayList<Member>();
	final List<Unit> units = new ArrayList<Unit>();
	final List<Photo> photos = new ArrayList<Photo>();
	final Map<Integer, Activity> activities = new LinkedHashMap<Integer, Activity>();
	final List<SignUp> signups = new ArrayList<SignUp>();
	final List<Tag> tags = new ArrayList<Tag>();
	final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	final List<Option> options = new ArrayList<Option>();
	final List<Comment> comments = new ArrayList<Comment>();
	/** Remark names: "uid/ouid" → name uid gave ouid. */
	final Map<String, String> marks = new LinkedHashMap<String, String>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	final Map<String, List<JSONObject>> pushes = new HashMap<String, List<JSONObject>>();
	/** Uploaded images by URL path (no leading slash). */
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int lastId;

	Store(JSONObject data) {
		this.data = data;
		JSONArray t = data.optJSONArray("tags");
		for (int i = 0; t != null && i < t.length(); i++) {
			Tag tag = new Tag();
			tag.tagid = t.optJSONObject(i).optInt("tagid");
			tag.tagname = t.optJSONObject(i).optString("tagname");
			tags.add(tag);
			lastId = Math.max(lastId, tag.tagid);
		}
	}

	/** Ids come from one counter, so a fid, aid, pid ... is never another entity's id too. */
	int newId() {
		return ++lastId;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static int id(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	// ---- JSON helpers: every scalar goes out as a string ----

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i + 1 < kv.length; i += 2) {
				Object v = kv[i + 1];
				if (v == null)
					v = "";
				else if (!(v instanceof JSONObject || v instanceof JSONArray || v == JSONObject.NULL))
					v = String.valueOf(v);
				o.put((String) kv[i], v);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	static JSONObject ok(Object... kv) {
		JSONObject o = obj(kv);
		put(o, "status", "1");
		return o;
	}

	static JSONObject fail(String message) {
		return obj("status", "0", "message", message);
	}

	static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	List<JSONObject> ref(String key) {
		return list(data.optJSONArray(key));
	}

	// ---- images ----

	/** Decodes a base64 upload (line breaks allowed) and serves it at dir + name; returns name. */
	String saveImage(String dir, String name, String base64) {
		images.put(dir + name, Base64.getMimeDecoder().decode(base64.replace(' ', '+')));
		return name;
	}

	/** The base64 strings of a JSON array string [{"decodeData": ...}, ...]. */
	static List<String> decodeDataList(String json) throws JSONException {
		List<String> l = new ArrayList<String>();
		if (json == null || json.trim().isEmpty())
			return l;
		JSONArray a = new JSONArray(json);
		for (int i = 0; i < a.length(); i++) {
			String d = a.getJSONObject(i).optString("decodeData", "");
			if (!d.isEmpty())
				l.add(d);
		}
		return l;
	}

	static boolean isPng(byte[] b) {
		return b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
	}

	// ---- users ----

	User user(String uid) {
		return users.get(id(uid));
	}

	User userByName(String username) {
		for (User u : users.values())
			if (u.username.equals(username))
				return u;
		return null;
	}

	User newUser(String username, String password) {
		User u = new User();
		u.uid = newId();
		u.username = username;
		u.password = password;
		if (username.matches("1\\d{10}"))
			u.mobile = username;
		users.put(u.uid, u);
		return u;
	}

	static String name(User u) {
		return u == null ? "" : !u.nickname.isEmpty() ? u.nickname : u.username;
	}

	static String icon(User u) {
		return u == null ? "" : u.iconpath;
	}

	/** The login field set. */
	static JSONObject profile(User u) {
		return obj("uid", u.uid, "username", u.username, "nickname", u.nickname, "realname", u.realname,
				"gender", u.gender, "iconpath", u.iconpath, "scid", u.scid, "sname", u.sname, "sdid", u.sdid,
				"sdname", u.sdname, "entrance", u.entrance, "birthyear", u.birthyear, "birthmonth",
				u.birthmonth, "birthday", u.birthday, "mobile", u.mobile, "qq", u.qq, "wechat", u.wechat,
				"email", u.email, "residecity", u.residecity, "birthcity", u.birthcity, "bloodtype",
				u.bloodtype);
	}

	/** {uid, iconpath, gender, nickname, sname}: a user in the pairing and chat lists. */
	static JSONObject brief(User u) {
		return obj("uid", u.uid, "iconpath", u.iconpath, "gender", u.gender, "nickname", name(u), "sname",
				u.sname);
	}

	// ---- schools ----

	JSONObject school(String scid) {
		for (JSONObject s : ref("schools"))
			if (String.valueOf(s.optInt("scid")).equals(scid))
				return s;
		return null;
	}

	String institute(String sdid) {
		for (JSONObject s : ref("schools"))
			for (JSONObject d : list(s.optJSONArray("institutes")))
				if (String.valueOf(d.optInt("sdid")).equals(sdid))
					return d.optString("sdname");
		return "";
	}

	// ---- groups ----

	Member member(int fid, int uid) {
		for (Member m : members)
			if (m.fid == fid && m.uid == uid)
				return m;
		return null;
	}

	/** Members of a group with at least that level, in joining order. */
	List<Member> members(int fid, int minLevel) {
		List<Member> l = new ArrayList<Member>();
		for (Member m : members)
			if (m.fid == fid && m.level >= minLevel)
				l.add(m);
		return l;
	}

	int membernum(Group g) {
		return members(g.fid, 4).size();
	}

	int uanum(Group g) {
		int n = 0;
		for (Activity a : activities.values())
			if (a.fid == g.fid)
				n++;
		return n;
	}

	/** The star level: grows with members, activities and likes, 1..5. */
	int unshurank(Group g) {
		return Math.min(5, 1 + (membernum(g) + 2 * uanum(g) + g.supporters.size()) / 10);
	}

	/** The viewer's level in the group as the lists send it: "0"/"4"/"7"/"9", or "null" when not a member. */
	String level(Group g, String viewer) {
		Member m = member(g.fid, id(viewer));
		return m == null ? "null" : String.valueOf(m.level);
	}

	/** A row of the group lists; the viewer's level goes under levelKey ("level" or "userlevel"). */
	JSONObject groupRow(Group g, String viewer, String levelKey) {
		return obj("fid", g.fid, "name", g.name, "sid", g.sid, "sname", g.sname, "sdid", g.sdid, "sdname",
				g.sdname, "fup", g.fup, "kouhao", g.kouhao, "description", g.description, "membernum",
				membernum(g), "uanum", uanum(g), "unshurank", unshurank(g), "icon", g.icon, levelKey,
				level(g, viewer));
	}

	List<Unit> units(int fid, boolean position) {
		List<Unit> l = new ArrayList<Unit>();
		for (Unit u : units)
			if (u.fid == fid && u.position == position)
				l.add(u);
		return l;
	}

	Unit addUnit(int fid, boolean position, String name) {
		Unit u = new Unit();
		u.id = newId();
		u.fid = fid;
		u.position = position;
		u.name = name;
		units.add(u);
		return u;
	}

	Unit unit(int id) {
		for (Unit u : units)
			if (u.id == id)
				return u;
		return null;
	}

	// ---- photo albums ----

	void addPhotos(boolean activity, int owner, int uid, String title, String imageData) throws JSONException {
		for (String b64 : decodeDataList(imageData)) {
			Photo p = new Photo();
			p.iid = newId();
			p.activity = activity;
			p.owner = owner;
			p.uid = uid;
			p.title = title;
			p.path = owner + "/" + p.iid + ".jpg";
			p.addtime = now();
			saveImage(activity ? ACTIVITY_GALLERY_DIR : GROUP_GALLERY_DIR, p.path, b64);
			photos.add(p);
		}
	}

	JSONObject album(boolean activity, int owner, Backend.Req r) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = photos.size() - 1; i >= 0; i--) {
			Photo p = photos.get(i);
			if (p.activity == activity && p.owner == owner) {
				User u = users.get(p.uid);
				l.add(obj("iid", p.iid, "path", p.path, "title", p.title, "uid", p.uid, "iconpath", icon(u),
						"nickname", name(u), "addtime", p.addtime));
			}
		}
		return ok("gallery_count", l.size(), "images", r.pageArray(l));
	}

	/** Removes the photos of that album (owner 0 = any album of that kind) whose iids are listed (comma separated); returns how many. */
	int deletePhotos(boolean activity, int owner, String iids) {
		int n = 0;
		for (String s : iids.split("[,\\s]+")) {
			for (int i = photos.size() - 1; i >= 0; i--) {
				Photo p = photos.get(i);
				if (p.activity == activity && (owner == 0 || p.owner == owner) && p.iid == id(s)) {
					images.remove((activity ? ACTIVITY_GALLERY_DIR : GROUP_GALLERY_DIR) + p.path);
					photos.remove(i);
					n++;
				}
			}
		}
		return n;
	}

	// ---- activities ----

	List<SignUp> signups(int aid) {
		List<SignUp> l = new ArrayList<SignUp>();
		for (SignUp s : signups)
			if (s.aid == aid)
				l.add(s);
		return l;
	}

	SignUp signup(int aid, int uid) {
		for (SignUp s : signups)
			if (s.aid == aid && s.uid == uid)
				return s;
		return null;
	}

	/** Activities the user started or signed up for, newest first. */
	List<Activity> activitiesOf(int uid) {
		List<Activity> l = new ArrayList<Activity>();
		for (Activity a : activities.values())
			if (a.uid == uid || signup(a.aid, uid) != null)
				l.add(0, a);
		return l;
	}

	int postsOf(int uid) {
		int n = 0;
		for (Post p : posts.values())
			if (p.uid == uid)
				n++;
		return n;
	}
}
