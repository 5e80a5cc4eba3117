/*
 * Creates a new account through the service calls, makes it ChuiziApp.czapp.user, and offers calls
 * that set up and read that account's data for the order tests. The constructor must run first,
 * because every instance method sends code, the user code it stores. api turns the checked
 * failures of Call.post into RuntimeException, so callers need no throws clause. cart and order
 * both take their goods from the first page of the goods list queried with -10 in every filter.
 */
package com.zy.jq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zy.jq.model.User;
import com.zy.jq.utils.ChuiziApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** A new user signed in to the app, made and fed through the backend stand-in's own calls (the order tests' data). */
public class Shopper {

	/**
	 * The signed-in user's code, set once in the constructor.
	 */
	public final String code;

	/** Registers and signs in a user with a phone of its own, with the given number of addresses (the first is the default). */
	public Shopper(int addresses) {
		// 139 followed by 10000000 plus a value below 89999999, so the suffix always has 8 digits
		// (10000000 to 99999998).
		String phone = "139" + (10000000 + new Random().nextInt(89999999));
		api("User.asmx/UserRegister", "loginName", phone, "loginPwd", "123456");
		// Login's result is a JSON string, which is parsed into User and set as the app's user, so
		// screens built afterwards see this account.
		ChuiziApp.czapp.user = JSON.parseObject(api("User.asmx/Login", "loginName", phone, "loginPwd", "123456").getString("result"), User.class);
		code = ChuiziApp.czapp.user.getCode();
		// Addresses are numbered from 1 in the receiver's name and the street; with 0, none are
		// added.
		for (int i = 1; i <= addresses; i++) {
			api("User.asmx/AddUserAddress", "userid", code, "userName", "收貨人" + i, "telphone", phone, "postCode", "310000",
					"provinceAddress", "浙江省杭州市", "address", "路" + i + "號");
		}
	}

	/** A call of the backend stand-in made with the app's own HttpUtil, its reply as the screens read it. */
	public static JSONObject api(String path, String... kv) {
		try {
			return Call.post(path, kv);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public List<Map> addresses() {
		// Reads only the first page of addresses.
		return api("User.asmx/GetUserAddressList", "userID", code, "pageIndex", "1").getJSONArray("result").toJavaList(Map.class);
	}

	/** The test's own top-up (what only a paid top-up would send). */
	public void credit(String money) {
		api("User.asmx/BalanceAdd", "user_id", code, "money", money);
	}

	public String balance() {
		return api("User.asmx/GetBalance", "user_id", code).getString("balance");
	}

	/** The shop's first n goods put in the cart as ServiceListActivity adds a row (count 1, single = price). */
	public ArrayList<Map> cart(int n) {
		// n must not exceed the rows on this first page, or getJSONObject fails.
		JSONArray rows = api("Goods.asmx/GetGoodsList", "goodsClassCode", "-10", "topTypeCode", "-10", "keyword", "-10", "subcode", "-10",
				"page_index", "1").getJSONArray("result");
		ArrayList<Map> cart = new ArrayList<Map>();
		for (int i = 0; i < n; i++) {
			// Each row is copied into a HashMap before count and single are added, so the reply's
			// objects are left as they were.
			Map row = new HashMap(rows.getJSONObject(i));
			row.put("count", "1");
			row.put("single", row.get("GoodsPrice"));
			cart.add(row);
		}
		// Replaces any cart this user already had in shoppingMap.
		ChuiziApp.czapp.shoppingMap.put(code, cart);
		return cart;
	}

	/** n orders to pay in person, one goods each, placed by the call ConfirmActivity's 立即 makes; their codes in list order. */
	public List<String> order(int n) {
		JSONArray rows = api("Goods.asmx/GetGoodsList", "goodsClassCode", "-10", "topTypeCode", "-10", "keyword", "-10", "subcode", "-10",
				"page_index", "1").getJSONArray("result");
		JSONArray goods = new JSONArray();
		for (int i = 0; i < n; i++) {
			// The index wraps, so goods are reused when n exceeds the page, e.g. n = 5 over 3 rows
			// takes rows 0, 1, 2, 0, 1.
			JSONObject g = rows.getJSONObject(i % rows.size());
			// Map.of rejects null values, so every row must carry Code, GoodsPrice, GoodsName and
			// SubbranchCode.
			goods.add(Map.of("goodsid", g.get("Code"), "goodsnum", "1", "goodsprice", g.get("GoodsPrice"), "goodsname", g.get("GoodsName"),
					"subcode", g.get("SubbranchCode"), "orderid", "2015" + i));
		}
		// The first address, the default, is used when there is one; otherwise an empty
		// addressCode is sent.
		List<Map> mine = addresses();
		api("Order.asmx/BalanceApilyNew", "usercode", code, "Goods", "{\"goods\":" + goods + "}", "bak", "", "totalPrice", "0",
				"addressCode", mine.isEmpty() ? "" : (String) mine.get(0).get("Code"), "type", "0", "ordercode", "-10", "paymethod", "3");
		List<String> codes = new ArrayList<String>();
		// Reads whole pages of state-1 orders from page 1 upward and stops only once at least n
		// codes are gathered, so more than n can return when the user already had orders to pay.
		for (int page = 1; codes.size() < n; page++) {
			for (Object o : api("Order.asmx/GetOrderList", "usercode", code, "pageIndex", "" + page, "state", "1").getJSONArray("result")) {
				codes.add(((JSONObject) o).getString("Code"));
			}
		}
		return codes;
	}

	/** The user's orders under a tab filter (0 all, 1 to pay, 2 to receive, 3 to review), first page. */
	public List<Map> orders(String filter) {
		return api("Order.asmx/GetOrderList", "usercode", code, "pageIndex", "1", "state", filter).getJSONArray("result").toJavaList(Map.class);
	}

	public JSONObject order(String orderCode) {
		return api("Order.asmx/GetOrderDetail", "ordercode", orderCode).getJSONObject("result");
	}

	/** Pays an unpaid order from the balance, as the pay sheet's balance option sends it. */
	public void pay(String orderCode) {
		api("Order.asmx/BalanceApily", "usercode", code, "ordercode", orderCode, "type", "1");
	}

	public void state(String orderCode, String state) {
		api("Order.asmx/UpdateOrderState", "orderCode", orderCode, "state", state);
	}
}
