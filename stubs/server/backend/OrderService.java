/*
 * Stand-in for the app's backend server, Order.asmx (see Backend): orders made from the cart (one
 * per cart line), paid from the stored balance, by Alipay/WeChat (prepay fields only) or in person;
 * their states and counts.
 */
package backend;

import static backend.Backend.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class OrderService {

	/** The states an order may be moved to, and the states it may come from. */
	private static final Map<String, List<String>> MOVES = Map.of("1", List.of("0"), "3", List.of("4"), "4", List.of("1", "2"), "5",
			List.of("1", "2"), "7", List.of("0"), "8", List.of("3", "6", "7"));

	static Object call(String method, Map<String, String> p) throws Exception {
		String user = str(p.get("usercode"));
		switch (method) {
		case "OrderAdd": {
			List<Map<String, Object>> made = fromCart(p, "1", false);
			if (made == null) {
				return err("101");
			}
			orders.addAll(made);
			return ok("body", "ordercode:" + s(made.get(0), "Code") + ",count:" + made.size());
		}
		case "WechatOrderAddForIOS": {
			BigDecimal total = BigDecimal.ZERO;
			if ("true".equals(p.get("notpay"))) {
				Map<String, Object> o = find(orders, "Code", p.get("ordercode"));
				if (o == null || !user.equalsIgnoreCase(s(o, "UserCode")) || !"0".equals(s(o, "OrderState"))) {
					return err("101");
				}
				total = new BigDecimal(s(o, "ToltalPrice"));
			} else {
				List<Map<String, Object>> made = fromCart(p, "2", true);
				if (made == null) {
					return err("101");
				}
				orders.addAll(made);
				for (Map<String, Object> o : made) {
					total = total.add(new BigDecimal(s(o, "ToltalPrice")));
				}
			}
			return prepay(total);
		}
		case "BalanceApilyNew": {
			if ("1".equals(p.get("type"))) {
				return payFromBalance(user, p.get("ordercode"));
			}
			String how = str(p.get("paymethod"));
			List<Map<String, Object>> made = fromCart(p, how, false);
			if (made == null || !("0".equals(how) || "3".equals(how))) {
				return err("101");
			}
			if ("0".equals(how)) {
				BigDecimal total = BigDecimal.ZERO;
				for (Map<String, Object> o : made) {
					total = total.add(new BigDecimal(s(o, "ToltalPrice")));
				}
				Map<String, Object> u = user(user);
				BigDecimal balance = new BigDecimal(s(u, "UserAccount"));
				if (balance.compareTo(total) < 0) {
					return err("101");
				}
				u.put("UserAccount", plain(balance.subtract(total)));
				for (Map<String, Object> o : made) {
					o.put("OrderState", "1");
				}
			}
			// "3": paid in person at the shop; the orders wait unpaid until then.
			orders.addAll(made);
			return ok();
		}
		case "BalanceApily":
			return payFromBalance(user, p.get("ordercode"));
		case "UpdateOrderState": {
			String state = str(p.get("state"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String code : str(p.get("orderCode")).split(",")) {
				Map<String, Object> o = find(orders, "Code", code.trim());
				if (o == null || !MOVES.getOrDefault(state, List.of()).contains(s(o, "OrderState"))) {
					return err("101");
				}
				list.add(o);
			}
			for (Map<String, Object> o : list) {
				o.put("OrderState", state);
			}
			return ok();
		}
		case "GetOrderList": {
			String filter = str(p.get("state"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : newest(all(orders, "UserCode", user), "CreatTime")) {
				String st = s(o, "OrderState");
				if ("1".equals(filter) ? st.equals("0") : "2".equals(filter) ? st.equals("1") || st.equals("2")
						: "3".equals(filter) ? st.equals("4") : !st.equals("7") && !st.equals("8")) {
					rows.add(o);
				}
			}
			return ok("result", page(rows, p.get("pageIndex")));
		}
		case "GetOrderDetail": {
			Map<String, Object> o = find(orders, "Code", p.get("ordercode"));
			return o == null ? err("101") : ok("result", o);
		}
		case "GetStateCount": {
			if (user(user) == null) {
				return err("101");
			}
			int dfk = 0, dfh = 0, dpj = 0;
			for (Map<String, Object> o : all(orders, "UserCode", user)) {
				String st = s(o, "OrderState");
				dfk += st.equals("0") ? 1 : 0;
				dfh += st.equals("1") || st.equals("2") ? 1 : 0;
				dpj += st.equals("4") ? 1 : 0;
			}
			return ok("result", m("DFK", String.valueOf(dfk), "DFH", String.valueOf(dfh), "DPJ", String.valueOf(dpj)));
		}
		default:
			return null;
		}
	}

	/** One order per cart line of the Goods parameter; null when the user, address or lines are wrong. */
	private static List<Map<String, Object>> fromCart(Map<String, String> p, String payMethod, boolean givenCodes) {
		String user = str(p.get("usercode")), address = str(p.get("addressCode"));
		Map<String, Object> a = find(addresses, "Code", address);
		if (user(user) == null || (!address.isEmpty() && (a == null || !s(a, "UserCode").equalsIgnoreCase(user)))) {
			return null;
		}
		JSONArray lines;
		try {
			lines = JSON.parseObject(p.get("Goods")).getJSONArray("goods");
		} catch (Exception e) {
			return null;
		}
		if (lines == null || lines.isEmpty()) {
			return null;
		}
		List<Map<String, Object>> made = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < lines.size(); i++) {
			Map<String, Object> l = lines.getJSONObject(i);
			String code = givenCodes && !s(l, "ordercode").isEmpty() ? s(l, "ordercode") : "";
			Map<String, Object> o = makeOrder(user, s(l, "goodsid"), s(l, "goodsnum"), s(l, "goodsprice"), s(l, "goodsname"), s(l, "subcode"),
					s(l, "orderid"), address, code);
			if (o == null) {
				return null;
			}
			o.put("PayMethod", payMethod);
			o.put("Bak", str(p.get("bak")));
			made.add(o);
		}
		return made;
	}

	/** An unpaid order of one goods; the stored goods' name and price win over the line's own. */
	static Map<String, Object> makeOrder(String user, String goodsCode, String num, String price, String name, String subCode,
			String orderId, String addressCode, String code) {
		Map<String, Object> g = find(goods, "Code", goodsCode), a = find(addresses, "Code", addressCode);
		Map<String, Object> b = g != null ? GoodsService.branchOf(g) : find(branches, "Code", subCode);
		BigDecimal unit = money(g != null ? s(g, "GoodsPrice") : price);
		int n = num(num, 0);
		if (unit == null || n < 1) {
			return null;
		}
		return m("Code", code.isEmpty() ? guid() : code, "OrderID", !orderId.isEmpty() ? orderId
				: new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (int) (Math.random() * 9000 + 1000), "UserCode", user,
				"GoodsCode", g != null ? s(g, "Code") : goodsCode, "GoodsName", g != null ? s(g, "GoodsName") : name, "GoodsNum",
				String.valueOf(n), "GoodsPrice", plain(unit), "ToltalPrice", plain(unit.multiply(new BigDecimal(n))), "Slogan", s(g, "Slogan"),
				"GoodsImage", s(g, "GoodsImage"), "SubbranchCode", s(b, "Code"), "SubbranchName", s(b, "Name"), "SubbranchPhone",
				s(b, "Phone"), "UserAddressCode", s(a, "Code"), "UserName", s(a, "UserName"), "Telphone", s(a, "Telphone"), "ProvienceName",
				s(a, "ProvienceName"), "UserAddress", s(a, "Address"), "CreatTime", now(), "OrderState", "0", "PayMethod", "", "Bak", "");
	}

	private static Map<String, Object> payFromBalance(String user, String orderCode) {
		Map<String, Object> u = user(user), o = find(orders, "Code", orderCode);
		if (u == null || o == null || !s(o, "UserCode").equals(s(u, "Code")) || !"0".equals(s(o, "OrderState"))) {
			return err("101");
		}
		BigDecimal balance = new BigDecimal(s(u, "UserAccount")), total = new BigDecimal(s(o, "ToltalPrice"));
		if (balance.compareTo(total) < 0) {
			return err("101");
		}
		u.put("UserAccount", plain(balance.subtract(total)));
		o.put("OrderState", "1");
		o.put("PayMethod", "0");
		return ok();
	}

	/** The fields the app hands to WeChat's PayReq (WeChat itself is not reached). */
	static Map<String, Object> prepay(BigDecimal total) {
		String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
		String prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nonce.toLowerCase();
		String stamp = String.valueOf(new Date().getTime() / 1000);
		String partner = seed.getString("wxPartnerId");
		String signed = "noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner + "&prepayid=" + prepayId + "&timestamp=" + stamp
				+ "&total_fee=" + plain(total);
		String sign;
		try {
			sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return ok("noncestr", nonce, "package", "Sign=WXPay", "partnerid", partner, "prepayid", prepayId, "timestamp", stamp, "sign", sign);
	}
}
