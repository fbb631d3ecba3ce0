/*
 * Stand-in for the app's server, for runs and tests: appuserservice.php (accounts, login, profiles, avatars,
 * remark names, user look-ups).
 */
package backend;

import backend.Store.Activity;
import backend.Store.Group;
import backend.Store.Member;
import backend.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class UserService implements Backend.Service {

	private final Store st;

	UserService(Store st) {
		this.st = st;
	}

	public Object handle(String action, Backend.Req r) throws Exception {
		User u = st.user(r.s("uid"));
		if (action.equals("login")) {
			User l = st.userByName(r.s("username").trim());
			if (l == null || !l.password.equals(r.s("password").trim()))
				return Store.fail("用户名或密码不正确");
			return status(Store.profile(l), "1");
		}
		if (action.equals("register")) {
			String name = r.s("username").trim();
			if (name.isEmpty() || r.s("password").isEmpty())
				return Store.fail("用户名和密码不能为空");
			if (st.userByName(name) != null)
				return Store.fail("该用户已注册");
			User n = st.newUser(name, r.s("password").trim());
			setFields(n, r);
			return Store.ok("uid", n.uid);
		}
		if (action.equals("fetch_qq_wechat_userinfo")) {
			// A QQ/WeChat account is created on first sight; status 1 only once it has a profile.
			String name = r.s("username").trim();
			if (name.isEmpty())
				return Store.fail("username missing");
			User q = st.userByName(name);
			if (q != null && !q.nickname.isEmpty() && !q.scid.isEmpty())
				return status(Store.profile(q), "1");
			if (q == null)
				q = st.newUser(name, "");
			return Store.obj("status", "0", "uid", q.uid);
		}
		if (action.equals("check_mobile_phone")) {
			String m = r.has("mobile") ? r.s("mobile") : r.s("username");
			boolean known = st.userByName(m.trim()) != null;
			return Store.obj("status", known ? "1" : "0", "message", known ? "该手机号已注册" : "该手机号未注册");
		}
		if (action.equals("get_huanxin_user_info")) {
			JSONArray a = new JSONArray();
			for (String id : (r.has("uids") ? r.s("uids") : r.s("uid")).split("[,\\s]+")) {
				User x = st.user(id);
				if (x != null)
					a.put(Store.brief(x));
			}
			return a;
		}
		if (action.equals("get_huanxin_user_info_by_nickname")) {
			JSONArray a = new JSONArray();
			String q = r.s("nickname").trim();
			for (User x : st.users.values())
				if (!q.isEmpty() && x.nickname.contains(q))
					a.put(Store.brief(x));
			return a;
		}
		if (action.equals("change_password")) {
			User c = u != null ? u : st.userByName(r.has("mobile") ? r.s("mobile") : r.s("username"));
			if (c == null)
				return Store.fail("用户不存在");
			String old = r.has("oldpassword") ? r.s("oldpassword") : r.s("old_password");
			if (!old.isEmpty() && !old.equals(c.password))
				return Store.fail("原密码不正确");
			String nw = r.has("newpassword") ? r.s("newpassword") : r.has("new_password") ? r.s("new_password")
					: r.s("password");
			if (nw.trim().isEmpty())
				return Store.fail("新密码不能为空");
			c.password = nw.trim();
			return Store.ok("message", "密码修改成功");
		}
		if (action.equals("get_user_marklist")) {
			JSONArray a = new JSONArray();
			for (Map.Entry<String, String> e : st.marks.entrySet())
				if (e.getKey().startsWith(r.s("uid").trim() + "/"))
					a.put(Store.obj("ouid", e.getKey().substring(e.getKey().indexOf('/') + 1), "markname",
							e.getValue()));
			return a;
		}
		if (u == null)
			return action.matches("update_icon|get_icon|update_profile|get_personal_info_activity_group|"
					+ "get_person_info|get_post_activity_numbers|get_full_profile|update_full_profile|"
					+ "update_mark_user") ? Store.fail("用户不存在") : null;
		if (action.equals("update_icon")) {
			if (!r.has("image_file_data"))
				return Store.fail("image_file_data missing");
			u.iconpath = st.saveImage(Store.AVATAR_DIR, u.uid + "_avatar_middle.png", r.s("image_file_data"));
			// Plain text: the avatar's full URL on the host the app called.
			return "http://" + r.host + "/" + Store.AVATAR_DIR + u.iconpath;
		}
		if (action.equals("get_icon"))
			return Store.ok("uid", u.uid, "iconpath", u.iconpath);
		if (action.equals("update_profile") || action.equals("update_full_profile")) {
			setFields(u, r);
			return Store.ok("message", "修改成功");
		}
		if (action.equals("get_full_profile") || action.equals("get_person_info"))
			return status(Store.profile(u), "1");
		if (action.equals("get_personal_info_activity_group")) {
			JSONArray acts = new JSONArray();
			for (Activity a : st.activitiesOf(u.uid))
				acts.put(Store.obj("aid", a.aid, "title", a.title, "uid", a.uid, "thumb", a.thumb, "dtemplate",
						a.dtemplate, "cid", a.cid, "place", a.place, "starttime", a.starttime));
			JSONArray groups = new JSONArray();
			for (Member m : st.members)
				if (m.uid == u.uid) {
					Group g = st.groups.get(m.fid);
					groups.put(st.groupRow(g, r.s("uid"), "level"));
				}
			JSONObject o = status(Store.profile(u), "1");
			Store.put(o, "activities", acts);
			Store.put(o, "groups", groups);
			return o;
		}
		if (action.equals("get_post_activity_numbers"))
			return Store.obj("activitynum", st.activitiesOf(u.uid).size(), "postnum", st.postsOf(u.uid));
		if (action.equals("update_mark_user")) {
			if (st.user(r.s("ouid")) == null)
				return Store.fail("用户不存在");
			String key = u.uid + "/" + Store.id(r.s("ouid"));
			if (r.has("markname"))
				st.marks.put(key, r.s("markname").trim());
			else
				st.marks.remove(key);
			return Store.ok("markname", r.s("markname").trim());
		}
		return null;
	}

	private static JSONObject status(JSONObject o, String status) {
		Store.put(o, "status", status);
		return o;
	}

	/** Copies the profile fields the request carries onto the user. */
	private void setFields(User u, Backend.Req r) {
		if (r.p.containsKey("nickname"))
			u.nickname = r.s("nickname").trim();
		if (r.p.containsKey("realname"))
			u.realname = r.s("realname").trim();
		if (r.has("gender"))
			u.gender = r.s("gender").trim();
		if (r.has("scid")) {
			u.scid = r.s("scid").trim();
			JSONObject s = st.school(u.scid);
			u.sname = r.has("sname") ? r.s("sname") : s != null ? s.optString("sname") : "";
		}
		if (r.has("sdid")) {
			u.sdid = r.s("sdid").trim();
			u.sdname = r.has("sdname") ? r.s("sdname") : st.institute(u.sdid);
		} else if (r.p.containsKey("sdname")) {
			u.sdname = r.s("sdname");
		}
		if (r.has("entrance"))
			u.entrance = r.s("entrance").trim();
		if (r.has("birthyear"))
			u.birthyear = r.s("birthyear").trim();
		if (r.has("birthmonth"))
			u.birthmonth = r.s("birthmonth").trim();
		if (r.has("birthday"))
			u.birthday = r.s("birthday").trim();
		if (r.p.containsKey("mobile"))
			u.mobile = r.s("mobile").trim();
		if (r.p.containsKey("qq"))
			u.qq = r.s("qq").trim();
		if (r.p.containsKey("wechat"))
			u.wechat = r.s("wechat").trim();
		if (r.p.containsKey("email"))
			u.email = r.s("email").trim();
		if (r.p.containsKey("residecity"))
			u.residecity = r.s("residecity").trim();
		if (r.p.containsKey("birthcity"))
			u.birthcity = r.s("birthcity").trim();
		if (r.p.containsKey("bloodtype"))
			u.bloodtype = r.s("bloodtype").trim();
	}
}
