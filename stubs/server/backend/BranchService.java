/*
 * Stand-in for the app's backend server, Branch.asmx (see Backend): branches and their shop
 * categories, activity categories, activities with their sign-ups, invitations and publishing.
 */
package backend;

import static backend.Backend.*;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class BranchService {

	static Object call(String method, Map<String, String> p) {
		switch (method) {
		case "GetFirst": {
			double[] at = position(p.get("longitude"), p.get("latitude"));
			Map<String, Object> best = null;
			for (Map<String, Object> b : shops()) {
				if (best == null || distance(at, b) < distance(at, best)) {
					best = b;
				}
			}
			return ok("result", pick(best, "Code", "Name", "Longitude", "Latitude"));
		}
		case "GetDistince": {
			position(p.get("longitude"), p.get("latitude"));
			Map<String, Object> b = find(branches, "Code", p.get("subbranchCode"));
			return b == null ? err("101") : ok("result", pick(b, "Longitude", "Latitude"));
		}
		case "GetBranchListNew": {
			// keyword, and (the branch picker) a city by name or code.
			final double[] at = position(p.get("lo"), p.get("la"));
			String keyword = p.get("keyword"), city = str(p.get("city")).replaceAll("市$", ""), cityCode = p.get("cityCode");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> b : shops()) {
				if ((!given(keyword) || contains(keyword, b, "Name", "Description", "Address"))
						&& (!given(city) || city.equals(s(b, "CityName"))) && (!given(cityCode) || cityCode.equals(s(b, "CityCode")))) {
					Map<String, Object> row = pick(b, "Code", "Name", "Description", "ThemeImage");
					row.put("HotListCount", String.valueOf(all(activities, "SubbranchCode", s(b, "Code")).size()));
					row.put("Distince", String.valueOf(Math.round(distance(at, b))));
					row.putAll(pick(b, "Longitude", "Latitude", "Address", "Phone", "CityCode", "CityName"));
					rows.add(row);
				}
			}
			// order "1": nearest to me; "0": the branches with the most activities first.
			Comparator<Map<String, Object>> byDistance = Comparator.comparingLong(r -> Long.parseLong(s(r, "Distince")));
			Collections.sort(rows, "1".equals(p.get("order")) ? byDistance
					: Comparator.<Map<String, Object>>comparingInt(r -> -Integer.parseInt(s(r, "HotListCount"))).thenComparing(byDistance));
			return ok("TotalPage", totalPage(rows), "result", page(rows, p.get("page_index")));
		}
		case "GetShopClassList": {
			Map<String, Object> b = find(branches, "Code", p.get("subbranchCode"));
			if (b == null) {
				return err("101");
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : all(shopClasses, "SubbranchCode", s(b, "Code"))) {
				if (s(c, "TopTypeCode").equals(p.get("topTypeCode")) && (!given(p.get("keyword")) || contains(p.get("keyword"), c, "CategoryName"))) {
					rows.add(c);
				}
			}
			return ok("TotalPage", totalPage(rows), "vipDiscount", s(b, "vipDiscount"), "result", page(rows, p.get("page_index")));
		}
		case "GetHotCategoryList":
			return ok("result", hotCategories);
		case "GetHotListNew2": {
			String keyword = p.get("keyword"), cls = p.get("hotlistclasscode");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : activities) {
				if ((!given(keyword) || contains(keyword, a, "Theme", "Slogan", "Stree")) && (!given(cls) || cls.equalsIgnoreCase(s(a, "HotListClassCode")))) {
					list.add(a);
				}
			}
			// order "0": the most viewed first; "1": nearest to the position the app reported last.
			final double[] at = {lastLo, lastLa};
			Collections.sort(list, "0".equals(p.get("order")) ? Comparator.comparingInt(a -> -num(s(a, "LookNum"), 0))
					: Comparator.comparingDouble(a -> distance(at, a)));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : page(list, p.get("page_index"))) {
				rows.add(pick(a, "Code", "Theme", "ThemeImage", "EventTime", "Stree", "Slogan", "LookNum"));
			}
			return ok("TotalPage", totalPage(list), "result", rows);
		}
		case "GetHotListDetailNew2":
			return detail(p);
		case "JoinHotList": {
			Map<String, Object> u = user(p.get("user_id")), a = find(activities, "Code", p.get("hotListCode"));
			if (u == null || a == null) {
				return err("101");
			}
			for (Map<String, Object> l : all(applicants, "HotListCode", s(a, "Code"))) {
				if (s(l, "UserCode").equals(s(u, "Code"))) {
					return err("102");
				}
			}
			Date end = time(s(a, "ApplyEndTime"));
			if (end != null && end.before(new Date())) {
				return err("103");
			}
			if (all(applicants, "HotListCode", s(a, "Code")).size() >= num(s(a, "UserNum"), 0)) {
				return err("101");
			}
			applicants.add(m("HotListCode", s(a, "Code"), "UserCode", s(u, "Code"), "ApplyTime", now()));
			return ok();
		}
		case "GetHotUserList": {
			Map<String, Object> a = find(activities, "Code", p.get("hotlistcode"));
			if (a == null) {
				return err("101");
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> l : all(applicants, "HotListCode", s(a, "Code"))) {
				rows.add(pick(user(s(l, "UserCode")), "Code", "ISVIP", "HeadImage", "NickName", "PhoneNumber"));
			}
			return ok("result", rows);
		}
		case "InviteJoinHotList": {
			Map<String, Object> from = user(p.get("logUserCode")), a = find(activities, "Code", p.get("hotListCode"));
			if (from == null || a == null || str(p.get("user_id")).trim().isEmpty()) {
				return err("101");
			}
			for (String code : p.get("user_id").split(",")) {
				Map<String, Object> to = user(code.trim());
				if (to == null || to == from) {
					continue;
				}
				boolean known = false;
				for (Map<String, Object> l : all(invites, "HotListCode", s(a, "Code"))) {
					known |= s(l, "UserCode").equals(s(to, "Code"));
				}
				if (!known) {
					invites.add(m("HotListCode", s(a, "Code"), "UserCode", s(to, "Code"), "InviterCode", s(from, "Code"), "ApplyTime", now()));
				}
			}
			return ok();
		}
		case "PublishHotListNew":
			return publish(p);
		default:
			return null;
		}
	}

	/** The branches a customer visits (the delivery centre is not one of them). */
	private static List<Map<String, Object>> shops() {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : branches) {
			if (!"True".equals(s(b, "Delivery"))) {
				r.add(b);
			}
		}
		return r;
	}

	/** "0" not started, "1" on its day, "2" over. */
	static String hotListState(Map<String, Object> a) {
		Date t = time(s(a, "EventTime"));
		if (t == null || t.after(new Date())) {
			return "0";
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		return day.format(t).equals(day.format(new Date())) ? "1" : "2";
	}

	/**
	 * The detail, in the order ActivityDetailActivity cuts it apart: EventContent (raw HTML, cut out
	 * by position before parsing) right before Distince, both last.
	 */
	private static Object detail(Map<String, String> p) {
		double[] at = position(p.get("longitude"), p.get("latitude"));
		Map<String, Object> a = find(activities, "Code", p.get("hotListCode"));
		if (a == null) {
			return err("101");
		}
		a.put("LookNum", String.valueOf(num(s(a, "LookNum"), 0) + 1));
		List<Map<String, Object>> said = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : newest(all(appraises, "LogoId", s(a, "Code")), "CreatTime")) {
			said.add(m("appraise_time", s(r, "CreatTime"), "appraise_user", s(user(s(r, "UserCode")), "NickName"), "appraise_content",
					s(r, "Content")));
		}
		List<Map<String, Object>> joined = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : all(applicants, "HotListCode", s(a, "Code"))) {
			Map<String, Object> u = user(s(l, "UserCode"));
			joined.add(m("hotlistuser_nickname", s(u, "NickName"), "hotlistuser_headimage", s(u, "HeadImage")));
		}
		Map<String, Object> row = pick(a, "Code", "Theme", "Slogan", "EventTime", "ApplyEndTime", "Stree");
		row.put("ApplyNum", String.valueOf(joined.size()));
		row.putAll(pick(a, "UserNum", "UserCode", "Phone", "ThemeImage", "Latitude", "Longitude", "LinkUrl"));
		row.put("appraise", m("appraise_code", said.isEmpty() ? "101" : "100", "appraise_result", said));
		row.put("hotlistuser", m("hotlistuser_code", joined.isEmpty() ? "101" : "100", "hotlistuser_result", joined));
		row.put("EventContent", "@EVENTCONTENT@");
		row.put("Distince", String.valueOf(Math.round(distance(at, a))));
		return JSON.toJSONString(ok("result", List.of(row))).replace("\"@EVENTCONTENT@\"", "\"" + s(a, "EventContent") + "\"");
	}

	private static Object publish(Map<String, String> p) {
		Map<String, Object> u = user(p.get("user_id"));
		String theme = str(p.get("theme")).trim();
		if (u == null || theme.isEmpty() || time(str(p.get("eventTime"))) == null || time(str(p.get("endTime"))) == null) {
			return err("101");
		}
		Map<String, Object> b = find(branches, "Code", p.get("subCode"));
		Map<String, Object> at = b != null ? b : seed.getJSONObject("center");
		int capacity = num(str(p.get("useNum")), 0);
		String code = guid();
		activities.add(m("Code", code, "HotListClassCode", given(p.get("hostclasscode")) ? p.get("hostclasscode") : "", "SubbranchCode",
				s(b, "Code"), "UserCode", s(u, "Code"), "Theme", theme, "Slogan", str(p.get("slogan")), "ThemeImage", "", "EventTime",
				p.get("eventTime"), "ApplyEndTime", p.get("endTime"), "Stree", given(p.get("stree")) ? p.get("stree") : s(b, "Address"),
				"UserNum", String.valueOf(capacity > 0 ? capacity : seed.getIntValue("defaultUserNum")), "Phone",
				given(p.get("phone")) ? p.get("phone") : s(u, "PhoneNumber"), "LookNum", "0", "CreatTime", now(), "EventContent",
				str(p.get("content")), "Longitude", s(at, "Longitude"), "Latitude", s(at, "Latitude"), "CityCode",
				given(p.get("cityid")) ? p.get("cityid") : s(b, "CityCode"), "CityName", given(p.get("cityName")) ? p.get("cityName") : s(b, "CityName"),
				"LinkUrl", "http://img-host.example/HotList.aspx?code=" + code));
		return ok();
	}
}
