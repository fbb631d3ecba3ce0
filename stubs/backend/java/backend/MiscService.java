/*
 * Stand-in for the app's server, for runs and tests: the small service files appschoolservice.php (schools near a
 * position, by name, their institutes), apptagservice.php, appsponsorservice.php, appfeedbackservice.php and
 * apppushservice.php (push requests are recorded per account instead of being delivered).
 */
package backend;

import backend.Store.Member;
import backend.Store.Tag;
import backend.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MiscService implements Backend.Service {

	private final Store st;
	private final String service;

	MiscService(Store st, String service) {
		this.st = st;
		this.service = service;
	}

	public Object handle(String action, Backend.Req r) throws Exception {
		if (service.equals("appschoolservice"))
			return school(action, r);
		if (service.equals("apptagservice") && action.equals("get_tags")) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Tag t : st.tags)
				l.add(ActivityService.tagRow(t));
			return r.pageArray(l);
		}
		if (service.equals("appsponsorservice"))
			return sponsor(action, r);
		if (service.equals("appfeedbackservice"))
			return feedback(action, r);
		if (service.equals("apppushservice") && action.startsWith("send_message_to_"))
			return push(action, r);
		return null;
	}

	private Object school(String action, Backend.Req r) {
		if (action.equals("get_schools_bylbs")) {
			final double lat = parse(r.s("latitude")), lon = parse(r.s("longitude"));
			List<JSONObject> l = st.ref("schools");
			Collections.sort(l, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(km(lat, lon, a), km(lat, lon, b));
				}
			});
			JSONArray a = new JSONArray();
			for (JSONObject s : l) {
				JSONArray pos = new JSONArray();
				pos.put(String.valueOf(s.optDouble("lat")));
				pos.put(String.valueOf(s.optDouble("lon")));
				a.put(Store.obj("scid", s.optInt("scid"), "sname", s.optString("sname"), "geohashvalue", pos,
						"distance", String.format("%.2f", km(lat, lon, s))));
			}
			return a;
		}
		if (action.equals("search_by_name")) {
			JSONArray a = new JSONArray();
			String q = r.s("scname").trim();
			for (JSONObject s : st.ref("schools"))
				if (!q.isEmpty() && s.optString("sname").contains(q))
					a.put(Store.obj("scid", s.optInt("scid"), "scname", s.optString("sname")));
			return a;
		}
		if (action.equals("get_shool_institute")) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			JSONObject s = st.school(r.s("scid").trim());
			for (JSONObject d : Store.list(s == null ? null : s.optJSONArray("institutes")))
				l.add(Store.obj("sdid", d.optInt("sdid"), "sdname", d.optString("sdname")));
			return r.pageArray(l);
		}
		return null;
	}

	/** Great-circle distance in km from (lat, lon) to a school. */
	private static double km(double lat, double lon, JSONObject s) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(s.optDouble("lat"));
		double dp = p2 - p1, dl = Math.toRadians(s.optDouble("lon") - lon);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Object sponsor(String action, Backend.Req r) {
		if (action.equals("get_prepareinfo")) {
			JSONArray cities = new JSONArray(), types = new JSONArray();
			for (JSONObject c : st.ref("sponsorCities"))
				cities.put(Store.obj("name", c.optString("name"), "ucid", c.optInt("ucid")));
			for (JSONObject t : st.ref("sponsorTypes"))
				types.put(Store.obj("name", t.optString("name"), "tid", t.optInt("tid")));
			return Store.obj("sponsorCities", cities, "sponsorType", types);
		}
		if (action.equals("get_sponsors")) {
			String city = r.filter("city"), tid = r.filter("tid");
			final String order = r.s("ordertype").equals("addtime") ? "addtime" : "rank";
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject s : st.ref("sponsors")) {
				String ucid = "";
				for (JSONObject c : st.ref("sponsorCities"))
					if (c.optString("name").equals(s.optString("city")))
						ucid = String.valueOf(c.optInt("ucid"));
				if ((city.isEmpty() || city.equals(s.optString("city")) || city.equals(ucid))
						&& (tid.isEmpty() || tid.equals(String.valueOf(s.optInt("tid")))))
					l.add(Store.obj("sid", s.optInt("sid"), "name", s.optString("name"), "tid", s.optInt("tid"),
							"city", s.optString("city"), "ucid", ucid, "rank", s.optInt("rank"), "interest",
							s.optString("interest"), "models", s.optString("models"), "contactor",
							s.optString("contactor"), "phone", s.optString("phone"), "qq", s.optString("qq"),
							"wechat", s.optString("wechat"), "iconpath", s.optString("iconpath"), "addtime",
							s.optLong("addtime")));
			}
			Collections.sort(l, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.optLong(order), a.optLong(order));
				}
			});
			return r.pageArray(l);
		}
		return null;
	}

	private Object feedback(String action, Backend.Req r) {
		if (action.equals("addfeedback")) {
			if (!r.has("content"))
				return Store.fail("反馈内容不能为空");
			JSONObject f = Store.obj("fbid", st.newId(), "uid", r.s("uid"), "content", r.s("content"), "contact",
					r.s("contact"), "addtime", Store.now());
			st.feedback.add(f);
			return Store.ok("fbid", f.optString("fbid"), "message", "感谢您的反馈");
		}
		if (action.equals("getfeedback")) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject f : st.feedback)
				if (f.optString("uid").equals(r.s("uid")))
					l.add(0, f);
			return r.pageArray(l);
		}
		return null;
	}

	/**
	 * The push actions answer {ret_code: 0} and record the message for each account it is addressed to: one account,
	 * the members of the group named in the content (account lists), or the group whose id is the tag (devices).
	 */
	private Object push(String action, Backend.Req r) {
		String platform = action.contains("ios") ? "ios" : "android";
		List<String> to = new ArrayList<String>();
		if (action.endsWith("account") || action.endsWith("Account")) {
			if (r.has("account"))
				to.add(r.s("account").trim());
		} else if (action.endsWith("accountlist") || action.endsWith("Accountlist")) {
			JSONObject c = null;
			try {
				c = new JSONObject(r.s("content"));
			} catch (Exception e) {
				// not JSON: no group to address
			}
			if (r.has("account_list"))
				for (String a : r.s("account_list").split("[,\\s]+"))
					to.add(a);
			else if (c != null && st.groups.containsKey(Store.id(c.optString("fid"))))
				for (Member m : st.members(Store.id(c.optString("fid")), 4))
					to.add(String.valueOf(m.uid));
		} else if (action.endsWith("alldevices")) {
			if (r.has("tag")) {
				for (Member m : st.members(Store.id(r.s("tag")), 0))
					to.add(String.valueOf(m.uid));
			} else {
				for (User u : st.users.values())
					to.add(String.valueOf(u.uid));
			}
		} else {
			return null;
		}
		if (to.isEmpty())
			return Store.obj("ret_code", "-1", "err_msg", "no receiver");
		for (String account : to) {
			List<JSONObject> l = st.pushes.get(account);
			if (l == null)
				st.pushes.put(account, l = new ArrayList<JSONObject>());
			l.add(Store.obj("platform", platform, "action", action, "account", account, "title", r.s("title"),
					"mtype", r.s("mtype"), "tag", r.s("tag"), "content", r.s("content"), "addtime", Store.now()));
		}
		return Store.obj("ret_code", "0", "sent", to.size());
	}
}
