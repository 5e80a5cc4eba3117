/*
 * Stand-in for the app's backend server, User.asmx (see Backend): accounts, balances, favourites,
 * reviews, contacts and messages, the user's activities, addresses.
 */
package backend;

import static backend.Backend.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class UserService {

	static Object call(String method, Map<String, String> p) {
		Map<String, Object> u;
		switch (method) {
		case "Login": {
			String name = str(p.get("loginName")), pwd = str(p.get("loginPwd"));
			for (Map<String, Object> x : users) {
				if (!name.isEmpty() && (name.equals(s(x, "LoginName")) || name.equals(s(x, "PhoneNumber")))
						&& !pwd.isEmpty() && pwd.equals(s(x, "LoginPwd"))) {
					return ok("result", pick(x, USER_FIELDS));
				}
			}
			return err("101");
		}
		case "FeedFlareLogin": {
			String key = str(p.get("feedFlareKey")), type = str(p.get("type"));
			if (key.isEmpty()) {
				return err("101");
			}
			for (Map<String, Object> x : users) {
				if (key.equals(s(x, "FeedKey")) && type.equals(s(x, "FeedType"))) {
					return ok("result", pick(x, USER_FIELDS));
				}
			}
			u = newUser("", "", str(p.get("name")));
			u.put("FeedKey", key);
			u.put("FeedType", type);
			if ("0".equals(type)) {
				u.put("MicroBlogID", key);
			}
			return ok("result", pick(u, USER_FIELDS));
		}
		case "UserRegister": {
			String phone = str(p.get("loginName")).trim(), pwd = str(p.get("loginPwd"));
			if (phone.isEmpty() || pwd.isEmpty()) {
				return err("101");
			}
			if (byPhone(phone) != null) {
				return err("103");
			}
			newUser(phone, pwd, "");
			return ok();
		}
		case "FindLoginPwd":
			u = byPhone(str(p.get("telphone")).trim());
			if (u == null || str(p.get("loginPwd")).isEmpty()) {
				return err("101");
			}
			u.put("LoginPwd", p.get("loginPwd"));
			return ok();
		case "EditUserInfo": {
			u = user(p.get("userID"));
			if (u == null) {
				return err("101");
			}
			String phone = str(p.get("PhoneNumber")).trim();
			if (given(phone)) {
				Map<String, Object> other = byPhone(phone);
				if (other != null && other != u) {
					return err("103");
				}
				if (s(u, "LoginName").equals(s(u, "PhoneNumber"))) {
					u.put("LoginName", phone);
				}
			}
			for (String k : new String[] {"loginPwd", "HeadImage", "WeChatCode", "MicroBlogCode", "NickName", "Signature", "PhoneNumber"}) {
				String v = p.get(k);
				if (v != null && !"-10".equals(v)) {
					u.put("loginPwd".equals(k) ? "LoginPwd" : k, "PhoneNumber".equals(k) ? phone : v);
				}
			}
			return ok();
		}
		case "GetBalance":
			u = user(p.get("user_id"));
			return u == null ? err("101") : ok("balance", s(u, "UserAccount"));
		case "BalanceAdd": {
			u = user(p.get("user_id"));
			BigDecimal money = money(str(p.get("money")));
			if (u == null || money == null || money.signum() <= 0) {
				return err("101");
			}
			u.put("UserAccount", plain(new BigDecimal(s(u, "UserAccount")).add(money)));
			return ok();
		}
		case "WeChatBalanceAdd": {
			// Only the prepay; the money is credited by BalanceAdd once WeChat reports it paid.
			BigDecimal money = money(str(p.get("money")));
			if (user(p.get("user_id")) == null || money == null || money.signum() <= 0) {
				return err("101");
			}
			return OrderService.prepay(money);
		}
		case "CollectAdd": {
			u = user(p.get("user_id"));
			String type = str(p.get("type")), id = str(p.get("logo_id"));
			Object target = "3".equals(type) ? find(activities, "Code", id)
					: "1".equals(type) || "2".equals(type) ? find(goods, "Code", id) : null;
			if (u == null || target == null) {
				return err("101");
			}
			for (Map<String, Object> c : all(collects, "UserCode", s(u, "Code"))) {
				if (type.equals(s(c, "Type")) && id.equalsIgnoreCase(s(c, "LogoId"))) {
					return err("102");
				}
			}
			collects.add(m("Code", guid(), "UserCode", s(u, "Code"), "Type", type, "LogoId", id.toUpperCase(), "CreatTime", now()));
			return ok();
		}
		case "GetCollectList": {
			String type = str(p.get("type"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : newest(all(collects, "UserCode", p.get("user_id")), "CreatTime")) {
				if (!type.equals(s(c, "Type"))) {
					continue;
				}
				if ("3".equals(type)) {
					Map<String, Object> a = find(activities, "Code", s(c, "LogoId"));
					if (a != null) {
						Map<String, Object> row = m("CollCode", s(c, "Code"), "HotListCode", s(a, "Code"));
						row.putAll(pick(a, "Theme", "EventTime", "Stree", "Slogan", "ThemeImage"));
						rows.add(row);
					}
				} else {
					Map<String, Object> g = find(goods, "Code", s(c, "LogoId"));
					if (g != null) {
						Map<String, Object> row = GoodsService.goodsRow(g);
						row.put("GoodsCode", row.get("Code"));
						row.put("Code", s(c, "Code"));
						row.put("Discount", row.get("vipDiscount"));
						rows.add(row);
					}
				}
			}
			return ok("result", page(rows, p.get("page_index")));
		}
		case "CollectDelete":
			return remove(collects, p.get("code"));
		case "AppraiseAdd": {
			u = user(p.get("user_id"));
			String id = str(p.get("logo_id")), content = str(p.get("content")).trim();
			if (u == null || content.isEmpty() || (find(activities, "Code", id) == null && find(goods, "Code", id) == null)) {
				return err("101");
			}
			appraises.add(m("Code", guid(), "UserCode", s(u, "Code"), "LogoId", id.toUpperCase(), "Star", str(p.get("star")), "Content",
					content, "CreatTime", now()));
			return ok();
		}
		case "AppraiseList": {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : newest(all(appraises, "UserCode", p.get("user_id")), "CreatTime")) {
				Map<String, Object> g = find(goods, "Code", s(a, "LogoId")), h = find(activities, "Code", s(a, "LogoId"));
				rows.add(m("Code", s(a, "Code"), "Img", g != null ? s(g, "GoodsImage") : s(h, "ThemeImage"), "Name",
						g != null ? s(g, "GoodsName") : s(h, "Theme"), "Content", s(a, "Content"), "Slogan",
						g != null ? s(g, "Slogan") : s(h, "Slogan"), "CreatTime", s(a, "CreatTime")));
			}
			return ok("result", page(rows, p.get("page_index")));
		}
		case "AppraiseDelete":
			return remove(appraises, p.get("code"));
		case "GetContacts": {
			String keyword = p.get("keyword");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : users) {
				if (!s(x, "Code").equalsIgnoreCase(str(p.get("user_id")))
						&& (!given(keyword) || contains(keyword, x, "NickName", "PhoneNumber"))) {
					rows.add(pick(x, "Code", "ISVIP", "HeadImage", "NickName", "WeChatCode", "MicroBlogCode", "PhoneNumber", "Signature"));
				}
			}
			return ok("result", page(rows, p.get("page_index")));
		}
		case "MessageAdd": {
			u = user(p.get("user_id"));
			Map<String, Object> to = user(p.get("receiveUserCode"));
			String content = str(p.get("content")).trim();
			if (u == null || to == null || content.isEmpty()) {
				return err("101");
			}
			messages.add(m("Code", guid(), "SendUserCode", s(u, "Code"), "ReceiveUserCode", s(to, "Code"), "GuestContent", content,
					"CreatTime", now()));
			return ok();
		}
		case "GetMyMessList": {
			// adminCode "-10": messages from members; the empty GUID: from the administrators.
			boolean fromAdmin = given(p.get("adminCode"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> msg : newest(all(messages, "ReceiveUserCode", p.get("user_id")), "CreatTime")) {
				Map<String, Object> from = user(s(msg, "SendUserCode"));
				if (fromAdmin == "True".equals(s(from, "IsAdmin"))) {
					Map<String, Object> row = pick(msg, "Code", "SendUserCode");
					row.putAll(pick(from, "NickName", "HeadImage", "ISVIP"));
					row.putAll(pick(msg, "CreatTime", "GuestContent"));
					rows.add(row);
				}
			}
			return ok("result", page(rows, p.get("page_index")));
		}
		case "MessageDelete":
			return remove(messages, p.get("code"));
		case "GetMyHotList":
			return ok("result", page(myHotList(str(p.get("user_id")), str(p.get("keyWord"))), p.get("page_index")));
		case "QuitHotList": {
			String code = str(p.get("user_id")), hot = str(p.get("hotListCode"));
			Map<String, Object> a = find(activities, "Code", hot);
			boolean left = a != null && code.equalsIgnoreCase(s(a, "UserCode"));
			if (left) {
				// The publisher withdraws the activity: it goes with its sign-ups and invitations.
				activities.remove(a);
				applicants.removeAll(all(applicants, "HotListCode", hot));
				invites.removeAll(all(invites, "HotListCode", hot));
			}
			for (List<Map<String, Object>> links : List.of(applicants, invites)) {
				for (Iterator<Map<String, Object>> it = links.iterator(); it.hasNext();) {
					Map<String, Object> l = it.next();
					if (code.equalsIgnoreCase(s(l, "UserCode")) && hot.equalsIgnoreCase(s(l, "HotListCode"))) {
						it.remove();
						left = true;
					}
				}
			}
			return left ? ok() : err("101");
		}
		case "GetUserAddressList":
			return ok("result", all(addresses, "UserCode", p.get("userID")));
		case "AddUserAddress": {
			u = user(p.get("userid"));
			if (u == null || !addressValid(p)) {
				return err("101");
			}
			Map<String, Object> a = m("Code", guid(), "UserCode", s(u, "Code"));
			setAddress(a, p);
			a.put("IsDefault", all(addresses, "UserCode", s(u, "Code")).isEmpty() ? "True" : "False");
			addresses.add(a);
			return ok();
		}
		case "UpdateUserAddress": {
			Map<String, Object> a = find(addresses, "Code", p.get("code"));
			if (a == null || !addressValid(p)) {
				return err("101");
			}
			setAddress(a, p);
			return ok();
		}
		case "UpdateDefault": {
			Map<String, Object> a = find(addresses, "Code", p.get("addressCode"));
			if (a == null || !s(a, "UserCode").equalsIgnoreCase(str(p.get("userCode")))) {
				return err("101");
			}
			for (Map<String, Object> x : all(addresses, "UserCode", s(a, "UserCode"))) {
				x.put("IsDefault", x == a ? "True" : "False");
			}
			return ok();
		}
		case "DeleteUserAddress": {
			Map<String, Object> a = find(addresses, "Code", p.get("addressid"));
			if (a == null) {
				return err("101");
			}
			addresses.remove(a);
			List<Map<String, Object>> rest = all(addresses, "UserCode", s(a, "UserCode"));
			if ("True".equals(s(a, "IsDefault")) && !rest.isEmpty()) {
				rest.get(0).put("IsDefault", "True");
			}
			return ok();
		}
		default:
			return null;
		}
	}

	private static Map<String, Object> newUser(String phone, String pwd, String nick) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		for (String k : USER_FIELDS) {
			u.put(k, "");
		}
		u.putAll(m("Code", guid(), "LoginName", phone, "LoginPwd", pwd, "NickName", nick, "PhoneNumber", phone, "ISVIP", "False",
				"UserAccount", "0", "IsAdmin", "False"));
		users.add(u);
		return u;
	}

	private static Map<String, Object> byPhone(String phone) {
		Map<String, Object> u = find(users, "PhoneNumber", phone);
		return u != null ? u : find(users, "LoginName", phone);
	}

	private static Map<String, Object> remove(List<Map<String, Object>> list, String code) {
		return list.remove(find(list, "Code", code)) ? ok() : err("101");
	}

	private static boolean addressValid(Map<String, String> p) {
		for (String k : new String[] {"userName", "telphone", "provinceAddress", "address"}) {
			if (str(p.get(k)).trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private static void setAddress(Map<String, Object> a, Map<String, String> p) {
		a.putAll(m("UserName", p.get("userName").trim(), "Telphone", p.get("telphone").trim(), "PostCode", str(p.get("postCode")).trim(),
				"ProvienceName", p.get("provinceAddress").trim(), "Address", p.get("address").trim()));
	}

	/** The user's activities: published (State 1), signed up (2), invited (3); one row each. */
	private static List<Map<String, Object>> myHotList(String code, String keyword) {
		Map<String, Map<String, Object>> rows = new LinkedHashMap<String, Map<String, Object>>();
		List<Map<String, Object>> links = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : all(activities, "UserCode", code)) {
			links.add(m("HotListCode", s(a, "Code"), "State", "1", "ApplyTime", s(a, "CreatTime")));
		}
		for (Map<String, Object> l : all(applicants, "UserCode", code)) {
			links.add(m("HotListCode", s(l, "HotListCode"), "State", "2", "ApplyTime", s(l, "ApplyTime")));
		}
		for (Map<String, Object> l : all(invites, "UserCode", code)) {
			links.add(m("HotListCode", s(l, "HotListCode"), "State", "3", "ApplyTime", s(l, "ApplyTime"), "InviteUserName",
					s(user(s(l, "InviterCode")), "NickName")));
		}
		for (Map<String, Object> l : links) {
			Map<String, Object> a = find(activities, "Code", s(l, "HotListCode"));
			if (a == null || rows.containsKey(s(a, "Code")) || (!keyword.isEmpty() && !contains(keyword, a, "Theme", "Slogan"))) {
				continue;
			}
			Map<String, Object> row = m("HotListCode", s(a, "Code"));
			row.putAll(pick(a, "ThemeImage", "Theme", "Slogan", "EventTime", "Stree", "Phone"));
			row.put("HotListState", BranchService.hotListState(a));
			row.putAll(pick(l, "State", "ApplyTime", "InviteUserName"));
			rows.put(s(a, "Code"), row);
		}
		return newest(new ArrayList<Map<String, Object>>(rows.values()), "ApplyTime");
	}
}
