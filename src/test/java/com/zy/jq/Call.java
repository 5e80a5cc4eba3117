/*
 * Test helpers that create their own backend data by posting form fields through the app's
 * HttpUtil and reading the reply the way the app does: filtered by ChuiziApp.filterString,
 * URL-decoded as UTF-8, then parsed as JSON. newPhone registers a fresh user, and login signs that
 * user in with the same fixed password.
 */
package com.zy.jq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zy.jq.model.User;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** A test's own data, made on the backend stand-in as the app would post it. */
public class Call {

	public static JSONObject post(String path, String... keyValues) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// The arguments are key and value pairs; an odd count fails at keyValues[i + 1].
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		String body = HttpUtil.HttpPost("http://api.example/API/" + path, map);
		return JSON.parseObject(URLDecoder.decode(ChuiziApp.filterString(body), "utf-8"));
	}

	/** Registers a new user with its own phone number and password "pw1234"; returns the phone. */
	static String newPhone() throws Exception {
		// Eight digits of the nanosecond clock after the three-digit prefix give an 11-digit
		// number that changes with the clock, so each run registers a new user.
		String phone = "139" + String.valueOf(System.nanoTime()).substring(3, 11);
		post("User.asmx/UserRegister", "loginName", phone, "loginPwd", "pw1234");
		return phone;
	}

	static User login(String phone) throws Exception {
		return JSON.parseObject(post("User.asmx/Login", "loginName", phone, "loginPwd", "pw1234").getString("result"), User.class);
	}
}
