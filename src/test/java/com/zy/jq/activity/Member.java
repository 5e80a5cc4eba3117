/*
 * Shared helpers for the activity tests: unique phone numbers, seed activity codes, direct backend
 * calls through Call.post, and members created either quietly through the backend (register) or
 * through the real LoginActivity (login). login builds on register and loginClick. publish posts
 * an activity and then reads its code back from the member's own list. phone keeps one static
 * counter across calls, so it is synchronized.
 */
package com.zy.jq.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zy.jq.Call;
import com.zy.jq.R;
import com.zy.jq.Wait;
import com.zy.jq.logic.LoginActivity;
import com.zy.jq.model.User;
import com.zy.jq.utils.ChuiziApp;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A member of the activity tests' own: registered with the backend stand-in under a new phone. */
public class Member {
	/**
	 * Short names of seeded activities; code turns each one into its full code.
	 */
	public static final String RUN = "A01", FULL = "A04", CLOSED = "A05", BADMINTON = "A13";
	public static final String K_SPORT = "K1000000-0000-4000-8000-000000000001";

	/**
	 * The last number phone handed out; it only ever rises.
	 */
	private static long last;

	/** A seed activity's code from its short name. */
	public static String code(String a) {
		// For example, A01 gives substring 01 and the code A1000000-0000-4000-8000-000000000001;
		// A13 gives a code ending in 000013.
		return "A1000000-0000-4000-8000-0000000000" + a.substring(1);
	}

	public static synchronized String phone() {
		// Takes the clock's last nine decimal digits, unless that is not above the previous
		// number, in which case it takes last + 1. For example, millis ending in 123456789 give
		// 15123456789, and a second call in the same millisecond gives 15123456790.
		last = Math.max(last + 1, System.currentTimeMillis() % 1000000000L);
		return "15" + String.format("%09d", last);
	}

	/** One call to the backend stand-in, as the app sends it; the reply's JSON. */
	public static JSONObject post(String path, String... kv) throws Exception {
		return Call.post(path, kv);
	}

	/** A new member with this nickname ("" for none), not logged in; returns its Code. */
	public static String register(String phone, String nick) throws Exception {
		post("User.asmx/UserRegister", "loginName", phone, "loginPwd", "123456");
		// The member's Code comes from the Login reply's result object, because the registration
		// reply is not read.
		String code = post("User.asmx/Login", "loginName", phone, "loginPwd", "123456").getJSONObject("result").getString("Code");
		// An empty nick leaves the member without a nickname, which the sign-up test relies on to
		// reach the real-name check.
		if (!nick.isEmpty()) {
			post("User.asmx/EditUserInfo", "userID", code, "NickName", nick);
		}
		return code;
	}

	/** A new member, logged in through LoginActivity as a user does it. */
	public static User login(String nick) throws Exception {
		String phone = phone();
		register(phone, nick);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("fromto", "ActivityDetailActivity");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.edit_loginNum)).setText(phone);
		((EditText) a.findViewById(R.id.edit_loginPossword)).setText("123456");
		loginClick(a.findViewById(R.id.login_btn));
		// Waits on the app-wide user, so this assumes no one was logged in before the click.
		Wait.until(() -> ChuiziApp.czapp.user != null);
		return ChuiziApp.czapp.user;
	}

	/**
	 * Clicks the login button once the app's double-click guard (ChuiziApp.isFastDoubleClick, a static
	 * that outlives each test while Robolectric's clock starts again) lets it through.
	 */
	public static void loginClick(View button) {
		// Idling runs pending main-looper work and moves the clock on. The priming call then
		// records the current time in the guard, and the second idle puts the real click a full
		// second after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ChuiziApp.isFastDoubleClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		button.performClick();
	}

	/** An activity published by this member at the first branch; returns its Code. */
	public static String publish(String user, String theme) throws Exception {
		// Uses a fixed seed branch and the K_SPORT category; eventTime is set one day after
		// endTime.
		post("Branch.asmx/PublishHotListNew", "user_id", user, "theme", theme, "subCode", "B1000000-0000-4000-8000-000000000001",
				"slogan", "s", "content", "內容：" + theme, "eventTime", "2030-07-01 10:00:00", "endTime", "2030-06-30 10:00:00", "useNum", "0",
				"hostclasscode", K_SPORT);
		// Only page 1 of the member's list is searched. The theme must therefore be unique
		// (callers add a phone) and land on that page, otherwise an AssertionError is thrown.
		for (Object o : post("User.asmx/GetMyHotList", "user_id", user, "page_index", "1", "keyWord", "").getJSONArray("result")) {
			if (theme.equals(((JSONObject) o).getString("Theme"))) {
				return ((JSONObject) o).getString("HotListCode");
			}
		}
		throw new AssertionError("not published: " + theme);
	}
}
