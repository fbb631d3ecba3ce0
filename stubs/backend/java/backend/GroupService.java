/*
 * Stand-in for the app's server, for runs and tests: appgroupservice.php (groups, membership and applications,
 * departments and positions, likes, group albums).
 */
package backend;

import backend.Store.Group;
import backend.Store.Member;
import backend.Store.Unit;
import backend.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GroupService implements Backend.Service {

	private final Store st;

	GroupService(Store st) {
		this.st = st;
	}

	public Object handle(String action, Backend.Req r) throws Exception {
		String viewer = r.s("uid");
		if (action.equals("getUserinfoAndGroups") || action.equals("getGroupList") || action.equals("search"))
			return Store.obj("groupinfo", r.pageArray(rows(find(r.filter("sid"), r.filter("fup"),
					r.filter("sdid"), r.has("groupname") ? r.s("groupname") : r.s("querystr"),
					r.s("orderType")), viewer, "level")));
		if (action.equals("get_groups_bysdid"))
			return r.pageArray(rows(find(r.filter("scid"), "", r.filter("sdid"), "", ""), viewer, "userlevel"));
		if (action.equals("get_hot_groups")) {
			User u = st.user(viewer);
			List<Group> l = find(u == null ? "" : u.scid, "", "", "", "membernum");
			return new JSONArray(rows(l.subList(0, Math.min(4, l.size())), viewer, "userlevel"));
		}
		if (action.equals("get_my_forums") || action.equals("get_fids_byuid")) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			JSONArray fids = new JSONArray();
			for (Member m : st.members)
				if (m.uid == Store.id(viewer)) {
					l.add(st.groupRow(st.groups.get(m.fid), viewer, "level"));
					fids.put(String.valueOf(m.fid));
				}
			return action.equals("get_fids_byuid") ? fids : r.pageArray(l);
		}
		if (action.equals("get_group_baseinfo")) {
			JSONArray sd = new JSONArray();
			JSONObject s = st.school(r.s("sid").trim());
			for (JSONObject d : Store.list(s == null ? null : s.optJSONArray("institutes")))
				sd.put(Store.obj("sdid", d.optInt("sdid"), "sdname", d.optString("sdname")));
			return Store.obj("fpus", fups(), "sdinfos", sd);
		}
		if (action.equals("getfups"))
			return fups();
		if (action.equals("checkgroupname")) {
			String name = r.s("groupname").trim();
			if (name.isEmpty())
				return Store.fail("社团名称不能为空");
			return byName(name) != null ? Store.fail("该社团名称已存在") : Store.ok("message", "名称可用");
		}
		if (action.equals("creategroup"))
			return create(r);

		Group g = st.groups.get(Store.id(r.s("fid")));
		if (action.equals("get_simple_attributes_by_fid")) {
			// Pushes about an activity send its aid as fid; ids never collide, so look for both.
			if (g != null)
				return Store.ok("name", g.name, "icon", g.icon);
			Store.Activity a = st.activities.get(Store.id(r.has("aid") ? r.s("aid") : r.s("fid")));
			return a == null ? Store.fail("社团不存在") : Store.ok("name", a.title, "icon", a.thumb);
		}
		if (action.equals("add_structure") || action.equals("add_position")) {
			if (g == null)
				return Store.fail("社团不存在");
			boolean pos = action.equals("add_position");
			String name = r.s(pos ? "fpname" : "fsname").trim();
			if (name.isEmpty())
				return Store.fail("名称不能为空");
			Unit u = st.addUnit(g.fid, pos, name);
			return Store.ok(pos ? "fpid" : "fsid", u.id, pos ? "fpname" : "fsname", name);
		}
		if (action.matches("update_structure|delete_structure|update_position|delete_position"))
			return editUnit(action, r);
		if (action.equals("delete_gallery_images") && !r.has("fid")) // the image viewer knows only the image ids
			return Store.ok("count", st.deletePhotos(false, 0, r.s("iids")));
		if (g == null)
			return action.matches("getgroupinfo|support_forum|check_applygroup|applygroup|get_all_unverfied_users"
					+ "|applyverify|remove_group_user|get_all_verfied_users|update_users|get_structure"
					+ "|get_positions|update_kouhao_and_des|uploadicon|get_forum_users_with_structures"
					+ "|get_forumusers_by_fid|update_matchflag|upload_gallery_image|get_galleries"
					+ "|delete_gallery_images|get_userinfo_in_group|transfer_creater|set_manager")
							? Store.fail("社团不存在") : null;

		User u = st.user(viewer);
		Member m = st.member(g.fid, Store.id(viewer));
		if (action.equals("getgroupinfo")) {
			JSONArray structures = new JSONArray();
			for (Unit s : st.units(g.fid, false))
				structures.put(Store.obj("fsid", s.id, "fsname", s.name));
			JSONObject o = st.groupRow(g, viewer, "level");
			Store.put(o, "status", "1");
			for (Object[] kv : new Object[][] { { "matchflag", g.matchflag }, { "founderuid", g.founder },
					{ "foundername", g.foundername }, { "supportnum", g.supporters.size() },
					{ "supportuid", g.supporters.contains(Store.id(viewer)) ? viewer : "" },
					{ "addtime", g.addtime } })
				Store.put(o, (String) kv[0], String.valueOf(kv[1]));
			Store.put(o, "structures", structures);
			return o;
		}
		if (action.equals("support_forum")) {
			if (u == null)
				return Store.fail("请先登录");
			if (!g.supporters.add(u.uid))
				return Store.fail("您已经赞过了");
			return Store.ok("message", "点赞成功", "supportnum", g.supporters.size());
		}
		if (action.equals("check_applygroup"))
			return m != null ? Store.obj("status", "0", "message", "已申请", "level", m.level)
					: Store.ok("message", "可以申请");
		if (action.equals("applygroup")) {
			if (u == null)
				return Store.fail("请先登录");
			if (m != null)
				return Store.fail(m.level == 0 ? "您已申请过该社团" : "您已是该社团成员");
			m = new Member();
			m.fid = g.fid;
			m.uid = u.uid;
			m.level = 0;
			m.name = r.has("name") ? r.s("name").trim() : Store.name(u);
			m.reason = r.s("reason");
			m.isallowed = r.s("isallowed");
			if (r.has("fsid")) {
				m.fsid = r.s("fsid").trim();
				m.fsname = r.s("fsname");
			}
			m.addtime = Store.now();
			st.members.add(m);
			return Store.ok("message", "申请成功");
		}
		if (action.equals("get_all_unverfied_users") || action.equals("get_all_verfied_users")) {
			boolean verified = action.equals("get_all_verfied_users");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Member x : st.members(g.fid, 0))
				if ((x.level >= 4) == verified)
					l.add(memberRow(x));
			return r.pageArray(l);
		}
		if (action.equals("get_forum_users_with_structures")) {
			Map<String, JSONArray> byDept = new LinkedHashMap<String, JSONArray>();
			for (Unit s : st.units(g.fid, false))
				byDept.put(s.name, new JSONArray());
			for (Member x : st.members(g.fid, 4)) {
				String key = x.fsname.isEmpty() ? "未分配" : x.fsname;
				if (!byDept.containsKey(key))
					byDept.put(key, new JSONArray());
				byDept.get(key).put(memberRow(x));
			}
			JSONObject o = new JSONObject();
			for (Map.Entry<String, JSONArray> e : byDept.entrySet())
				if (e.getValue().length() > 0)
					Store.put(o, e.getKey(), e.getValue());
			return o;
		}
		if (action.equals("get_forumusers_by_fid")) {
			JSONArray a = new JSONArray();
			for (Member x : st.members(g.fid, 4)) {
				// with the level, by which the applicant's app finds the managers to tell
				JSONObject o = Store.brief(st.users.get(x.uid));
				Store.put(o, "level", String.valueOf(x.level));
				a.put(o);
			}
			return a;
		}
		if (action.equals("get_userinfo_in_group"))
			return m == null ? Store.ok("level", "null", "fsid", "0", "fsname", "", "fpid", "0", "fpname", "")
					: Store.ok("level", m.level, "fsid", m.fsid, "fsname", m.fsname, "fpid", m.fpid, "fpname",
							m.fpname);
		if (action.equals("get_structure") || action.equals("get_positions")) {
			boolean pos = action.equals("get_positions");
			JSONArray a = new JSONArray();
			for (Unit s : st.units(g.fid, pos))
				a.put(Store.obj(pos ? "fpid" : "fsid", s.id, pos ? "fpname" : "fsname", s.name));
			return a;
		}
		if (action.equals("update_kouhao_and_des")) {
			if (r.p.containsKey("kouhao"))
				g.kouhao = r.s("kouhao");
			if (r.p.containsKey("description"))
				g.description = r.s("description");
			return Store.ok("message", "修改成功");
		}
		if (action.equals("uploadicon")) {
			if (!r.has("icondata"))
				return Store.fail("icondata missing");
			st.saveImage(Store.GROUP_DIR, g.icon, r.s("icondata"));
			return Store.ok("icon", g.icon);
		}
		if (action.equals("update_matchflag")) {
			g.matchflag = r.s("matchflag").trim().equals("1") ? "1" : "0";
			return Store.ok("matchflag", g.matchflag);
		}
		if (action.equals("upload_gallery_image")) {
			int before = st.photos.size();
			st.addPhotos(false, g.fid, Store.id(viewer), r.has("title") ? r.s("title") : "社团照片",
					r.s("image_data"));
			return Store.ok("count", st.photos.size() - before);
		}
		if (action.equals("get_galleries"))
			return st.album(false, g.fid, r);
		if (action.equals("delete_gallery_images"))
			return Store.ok("count", st.deletePhotos(false, g.fid, r.s("iids")));

		// The rest change one member's row.
		if (m == null)
			return Store.fail("该用户不是社团成员");
		if (action.equals("applyverify")) {
			if (m.level != 0)
				return Store.fail("该用户已审核");
			m.level = 4;
			if (r.has("fsid")) {
				m.fsid = r.s("fsid").trim();
				m.fsname = r.s("fsname");
			}
			return Store.ok("message", "审核通过");
		}
		if (action.equals("remove_group_user")) {
			if (m.level == 9)
				return Store.fail("创建者不能退出社团");
			st.members.remove(m);
			return Store.ok("message", "已移除");
		}
		if (action.equals("update_users")) {
			if (r.p.containsKey("fsid")) {
				m.fsid = r.has("fsid") ? r.s("fsid").trim() : "0";
				m.fsname = r.s("fsname");
			}
			if (r.p.containsKey("fpid")) {
				m.fpid = r.has("fpid") ? r.s("fpid").trim() : "0";
				m.fpname = r.s("fpname");
			}
			return Store.ok("message", "修改成功");
		}
		if (action.equals("set_manager")) {
			if (m.level < 4 || m.level == 9)
				return Store.fail("只能设置社员为管理员");
			m.level = 7;
			return Store.ok("message", "设置成功");
		}
		if (action.equals("transfer_creater")) {
			Member old = st.member(g.fid, r.has("ouid") ? Store.id(r.s("ouid")) : g.founder);
			if (m.level < 4 || old == null || old.level != 9 || old == m)
				return Store.fail("转让失败");
			old.level = 7;
			m.level = 9;
			g.founder = m.uid;
			g.foundername = Store.name(st.users.get(m.uid));
			return Store.ok("message", "转让成功");
		}
		return null;
	}

	private JSONObject create(Backend.Req r) throws Exception {
		User u = st.user(r.s("uid"));
		String name = r.s("groupname").trim();
		if (u == null)
			return Store.fail("请先登录");
		if (name.isEmpty())
			return Store.fail("社团名称不能为空");
		if (byName(name) != null)
			return Store.fail("该社团名称已存在");
		Group g = new Group();
		g.fid = st.newId();
		g.name = name;
		g.fup = r.s("category").trim();
		g.sid = r.has("sid") ? r.s("sid").trim() : u.scid;
		JSONObject school = st.school(g.sid);
		g.sname = r.has("sname") ? r.s("sname") : school != null ? school.optString("sname") : "";
		if (r.has("sdid") && !r.filter("sdid").isEmpty()) {
			g.sdid = r.s("sdid").trim();
			g.sdname = r.has("sdname") ? r.s("sdname") : st.institute(g.sdid);
		}
		g.kouhao = r.s("kouhao");
		g.description = r.s("description");
		g.icon = g.fid + ".png";
		g.founder = u.uid;
		g.foundername = r.has("uname") ? r.s("uname") : Store.name(u);
		g.addtime = Store.now();
		if (r.has("icondata"))
			st.saveImage(Store.GROUP_DIR, g.icon, r.s("icondata"));
		st.groups.put(g.fid, g);
		Member m = new Member();
		m.fid = g.fid;
		m.uid = u.uid;
		m.level = 9;
		m.name = g.foundername;
		m.addtime = g.addtime;
		st.members.add(m);
		for (JSONObject d : st.ref("groupUnits")) // the app's pickers need a department and a position
			st.addUnit(g.fid, d.has("fpname"), d.optString(d.has("fpname") ? "fpname" : "fsname"));
		st.addPhotos(false, g.fid, u.uid, "社团照片", r.s("image_data"));
		return Store.ok("fid", g.fid, "message", "创建成功");
	}

	private Object editUnit(String action, Backend.Req r) {
		boolean pos = action.endsWith("position");
		Unit s = st.unit(Store.id(r.s(pos ? "fpid" : "fsid")));
		if (s == null || s.position != pos)
			return Store.fail(pos ? "职务不存在" : "部门不存在");
		String id = String.valueOf(s.id);
		boolean delete = action.startsWith("delete");
		if (!delete) {
			String name = r.s(pos ? "fpname" : "fsname").trim();
			if (name.isEmpty())
				return Store.fail("名称不能为空");
			s.name = name;
		} else {
			st.units.remove(s);
		}
		// Members keep the unit's current name, or lose the unit with it.
		for (Member m : st.members(s.fid, 0)) {
			if (pos && m.fpid.equals(id)) {
				m.fpid = delete ? "0" : id;
				m.fpname = delete ? "" : s.name;
			} else if (!pos && m.fsid.equals(id)) {
				m.fsid = delete ? "0" : id;
				m.fsname = delete ? "" : s.name;
			}
		}
		return Store.ok("message", delete ? "删除成功" : "修改成功");
	}

	private JSONObject memberRow(Member x) {
		User u = st.users.get(x.uid);
		return Store.obj("uid", x.uid, "username", x.name.isEmpty() ? Store.name(u) : x.name, "nickname",
				Store.name(u), "iconpath", Store.icon(u), "gender", u.gender, "entrance", u.entrance, "sname",
				u.sname, "level", x.level, "fsid", x.fsid, "fsname", x.fsname, "fpid", x.fpid, "fpname",
				x.fpname, "reason", x.reason, "isallowed", x.isallowed, "addtime", x.addtime);
	}

	private Group byName(String name) {
		for (Group g : st.groups.values())
			if (g.name.equals(name))
				return g;
		return null;
	}

	private JSONArray fups() {
		JSONArray a = new JSONArray();
		for (JSONObject c : st.ref("categories"))
			a.put(Store.obj("fid", c.optInt("fid"), "name", c.optString("name")));
		return a;
	}

	/** Groups of a school / category / institute whose name contains query, newest first or by orderType. */
	private List<Group> find(String sid, String fup, String sdid, String query, final String orderType) {
		List<Group> l = new ArrayList<Group>();
		for (Group g : st.groups.values())
			if ((sid.isEmpty() || g.sid.equals(sid)) && (fup.isEmpty() || g.fup.equals(fup))
					&& (sdid.isEmpty() || g.sdid.equals(sdid)) && g.name.contains(query.trim()))
				l.add(0, g);
		if (orderType.matches("membernum|uanum|unshurank"))
			Collections.sort(l, new Comparator<Group>() {
				public int compare(Group a, Group b) {
					return score(b) - score(a);
				}

				private int score(Group g) {
					return orderType.equals("membernum") ? st.membernum(g)
							: orderType.equals("uanum") ? st.uanum(g) : st.unshurank(g);
				}
			});
		return l;
	}

	private List<JSONObject> rows(List<Group> l, String viewer, String levelKey) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Group g : l)
			out.add(st.groupRow(g, viewer, levelKey));
		return out;
	}
}
