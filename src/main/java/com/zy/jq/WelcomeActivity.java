/*
 * Shows a splash screen for three seconds and then moves on to MainActivity, first trying an
 * automatic login when ConfigDao holds a username and the network is up. The login reply is
 * handled in getData, which stores the parsed User in ChuiziApp on code 100 and opens MainActivity
 * either way. end() opens MainActivity for any request if the activity is not already finishing,
 * and goString marks that the timer has already navigated. getfirst posts the shared coordinates
 * to GetFirst, and getData stores the returned branch Code and Name in ChuiziApp.
 */
package com.zy.jq;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.zy.jq.dao.ConfigDao;
import com.zy.jq.model.User;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements OnHttpBack {
	private ImageView logo;
	private ConfigDao configDao;
	private String goString,userName;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET");
		initView();
		configDao = new ConfigDao(this);
		// A non-empty stored username is the only thing that triggers the automatic login when the
		// timer fires.
		userName=configDao.get("db_username");
		timer();
	}

	private void initView() {
		logo = (ImageView) findViewById(R.id.logo);

	}

	private void autoLogin(String username, String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "User.asmx/Login");
		map.put("loginName", username);
		map.put("loginPwd", password);
		new HttpUtil(WelcomeActivity.this, map, false, "正在登录").HttpPost();
	}
	private void getfirst(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Branch.asmx/GetFirst");
		map.put("longitude", ChuiziApp.czapp.lontitude+"");
		map.put("latitude", ChuiziApp.czapp.latitude+"");
		new HttpUtil(WelcomeActivity.this, map, false, "").HttpPost();
	}
	private void timer() {
		timer = new Timer();
		// The TimerTask runs on the timer's own thread, so navigation and requests are moved onto
		// the UI thread.
		timer.schedule(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (userName!=null&&!"".equals(userName)) {
							String password=configDao.get("db_password");
							if(ChuiziApp.isNetworkConnected()){
								autoLogin(userName, password);
							}else{
								// When no login is attempted, JPush is stopped if it is running
								// before MainActivity opens.
								if (!JPushInterface.isPushStopped(WelcomeActivity.this)) {
									JPushInterface.stopPush(WelcomeActivity.this);
								}
								Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
								startActivity(intent);
								// Records that the timer already opened MainActivity, so getData's
								// empty-reply branch does not open it a second time.
								goString="goString";
								finish();
							}
						} else {
							if (!JPushInterface
									.isPushStopped(WelcomeActivity.this)) {
								JPushInterface.stopPush(WelcomeActivity.this);
							}
							Intent intent = new Intent(WelcomeActivity.this,
									MainActivity.class);
							startActivity(intent);
							goString="goString";
							finish();
						}
					}
				});
			}
		}, 3000);
	}

	@Override
	public void onResume() {
		// Reports the activity's resume and pause to JPush, which it uses for its own lifecycle
		// tracking.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash before the 3 seconds cancels the timer, so MainActivity is not opened.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void getData(String rtnStr, String url) throws Exception {
		if (rtnStr != null && !"".equals(rtnStr)) {
			String s = URLDecoder.decode(ChuiziApp.filterString(rtnStr),
					"utf-8");
			JSONObject jsonObject = new JSONObject(s);
			if (url != null && "User.asmx/Login".equals(url)) {
				// Only code 100 sets the logged-in user; any other code still continues to
				// MainActivity, without a user.
				if ("100".equals(jsonObject.getString("code"))) {
					User user = JSON.parseObject(jsonObject.getString("result"), User.class);
					ChuiziApp.czapp.user = user;
					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}else if(url!=null&&"Branch.asmx/GetFirst".equals(url)){
				// The reply is parsed again as a Map, and its result is a nested JSON string that
				// is parsed a second time for Code and Name.
				Map first=JSON.parseObject(s, Map.class);
				String code=first.get("code").toString();
				if ("100".equals(code)) {
					Map result=JSON.parseObject(first.get("result").toString(), Map.class);
					ChuiziApp.czapp.Code=result.get("Code").toString();
					ChuiziApp.czapp.Name=result.get("Name").toString().trim();
					}
			}
		}else{
			// An empty reply opens MainActivity unless the timer's offline path has already done
			// so.
			if(goString==null){
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		// Runs after every request, also when getData threw or never ran (no network): the splash
		// moves on unless getData or the timer already did.
		if (!isFinishing()) {
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			finish();
		}
	}

}
