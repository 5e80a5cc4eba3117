/*
 * Test data for the logic tests, created straight against the backend with Call.post instead of
 * through screens. newPhone gives numbers unique within the JVM, login returns the reply's code
 * field, and loggedIn registers, logs in and stores the parsed user in ChuiziApp.czapp.user.
 */
package com.zy.jq.logic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zy.jq.Call;
import com.zy.jq.model.User;
import com.zy.jq.utils.ChuiziApp;



/** Test data for the account tests: new users on the backend stand-in, made with the app's own HTTP client. */
class Account {

	/**
	 * Added to the clock value so two calls in one millisecond still differ.
	 */
	private static int n;

	/** A phone number no other test of this JVM uses. */
	static String newPhone() {
		// The sum is cut to nine digits and zero-padded, so every number has 11 characters and
		// starts with 13.
		return "13" + String.format("%09d", (System.currentTimeMillis() * 10 + n++) % 1000000000L);
	}

	/** One backend call, its reply decoded as the app decodes it. */
	static JSONObject post(String path, String... kv) throws Exception {
		return Call.post(path, kv);
	}

	static String login(String phone, String pwd) throws Exception {
		return post("User.asmx/Login", "loginName", phone, "loginPwd", pwd).getString("code");
	}

	/** Registers a new user and makes him the app's logged-in user, as the Login reply gives him. */
	static User loggedIn(String phone, String pwd) throws Exception {
		post("User.asmx/UserRegister", "loginName", phone, "loginPwd", pwd);
		User user = JSON.parseObject(post("User.asmx/Login", "loginName", phone, "loginPwd", pwd).getString("result"), User.class);
		// Sets the app-wide user directly, skipping LoginActivity and its double-click guard.
		ChuiziApp.czapp.user = user;
		return user;
	}
}
