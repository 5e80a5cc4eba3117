/*
 * Signs a user in either with an account and password or through a Sina Weibo or WeChat
 * authorization from ShareSDK; both paths post to a web service through HttpUtil, whose reply
 * arrives in end(). ShareSDK callbacks are relayed through a Handler to handleMessage, which reads
 * the platform's stored user id and nickname and starts the third-party login request. The launch
 * extras "exit", "fromto" and "hostclasscode" are read in onCreate and later decide where the
 * activity goes when it closes. On success the user is placed on ChuiziApp.czapp, and for password
 * logins the credentials are also saved through ConfigDao.
 */
package com.zy.jq.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tpl.OnLoginListener;
import cn.sharesdk.tpl.UserInfo;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.zy.jq.BaseActivity;
import com.zy.jq.MainActivity;
import com.zy.jq.R;
import com.zy.jq.activity.ReleaseActivity;
import com.zy.jq.dao.ConfigDao;
import com.zy.jq.model.User;
import com.zy.jq.service.ConfirmActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登陆
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,MyTitleView.LeftBtnListener ,OnHttpBack,
		PlatformActionListener, Handler.Callback{
	private MyTitleView mMyTitleView;
	private EditText edit_loginNum;
	private EditText edit_loginPossword;
	private Button login_btn;
	private Button regist_btn;
	private ImageView findpwd;
	private String userName;
	private String passWord;
	private User user;
	/**
	 * Caller tag from the launching intent; end() compares it with fixed names to choose between
	 * returning to the caller, opening ReleaseActivity or ConfirmActivity, or opening
	 * MainActivity.
	 */
	private String fromto;
	private String hostclasscode;
	/**
	 * When this holds "exit", closing this screen also starts MainActivity, as done in
	 * onLeftBtnClick and onKeyDown.
	 */
	private String exit; 
	private ConfigDao configDao;

	private OnLoginListener signupListener;
	private Handler handler;

	public void setOnLoginListener(OnLoginListener l) {
		signupListener = l;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		//初始化ShareSdk基本信息
		initSDK(this);
		// The Handler is built on the thread running onCreate, the main thread, so ShareSDK
		// callbacks posted through it are handled there, where toasts are shown and the HTTP login
		// is started.
		handler = new Handler(this);

		Intent intent = getIntent();
		exit = intent.getStringExtra("exit");
		fromto = intent.getStringExtra("fromto");
		hostclasscode = intent.getStringExtra("hostclasscode");
		initView();
	}

	private void initView(){
		mMyTitleView=(MyTitleView)findViewById(R.id.top_title);
		mMyTitleView.setTitle("用户登录");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);
		edit_loginNum = (EditText) findViewById(R.id.edit_loginNum);
		edit_loginPossword = (EditText) findViewById(R.id.edit_loginPossword);
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);

		regist_btn = (Button) findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(this);

		findpwd = (ImageView) findViewById(R.id.findpwd);
		findpwd.setOnClickListener(this);

		weibo_linear = (LinearLayout) findViewById(R.id.weibo_linear);
		weibo_linear.setOnClickListener(this);

		weixin_linear = (LinearLayout) findViewById(R.id.weixin_linear);
		weixin_linear.setOnClickListener(this);

	}

	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.login_btn:
			// When ChuiziApp.isFastDoubleClick reports a repeated tap, nothing happens, so one
			// press does not send two login requests.
			if (!ChuiziApp.isFastDoubleClick()) {
				userName = edit_loginNum.getText().toString();
				passWord = edit_loginPossword.getText().toString();
				if (userName == null || userName.equals("") || passWord == null
						|| passWord.equals("")) {
					Toast.makeText(LoginActivity.this, "請將賬號和密碼填寫完整", Toast.LENGTH_SHORT)
					.show();
				} else {
					// 请求
					login(userName,passWord);
				}
			}
			break;
		case R.id.findpwd:
			//找回密码
			intent = new Intent(LoginActivity.this, FindPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.weixin_linear:
			//微信登陆
			type = "1";
			weixinLogin();
			break;
		case R.id.weibo_linear:
			//微博
			type = "0";
			weiboLogin();
			break;
		case R.id.regist_btn:
			//注册
			intent = new Intent(LoginActivity.this, RegistActivity.class);
			startActivity(intent);
			break;
		}
	}

	//微博登陆
	private void weiboLogin() {
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		authorize(sina);
	}

	//微信登陆
	private void weixinLogin() {
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		authorize(wechat);
	}

	//授权登陆

	private void authorize(Platform plat) {
		plat.setPlatformActionListener(this);
		//true-SSO授权，false-网页授权
		plat.SSOSetting(true);
		plat.showUser(null);
	}
	// 返回用户资料
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only the user-info action is forwarded; the platform name and response map are packed
		// into one Object array that handleMessage unpacks by position.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] {platform.getName(), res};
			handler.sendMessage(msg);
		}
	}
	// 授权失败
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	// 授权取消
	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}
	private String userIcon;
	private String NickName;
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
		}
		break;
		case MSG_AUTH_ERROR:{
			Toast.makeText(this, "授权操作遇到错误", Toast.LENGTH_SHORT).show();
		}
		break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, "授权成功，正在跳转登录操作…", Toast.LENGTH_SHORT).show();
			Object[] objs = (Object[]) msg.obj;
			String platform = (String) objs[0];
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
			// The listener installed by initSDK always returns true, so this passes whenever that
			// listener is set; the id and nickname come from the platform's getDb() store, not
			// from res.
			if (signupListener != null && signupListener.onSignin(platform, res)) {
				// 操作成功
				Platform pp = ShareSDK.getPlatform(platform);
				if (pp != null) {
					// userIcon and NickName are kept in fields so end() can fill in a head image
					// or nickname that the server returns empty.
					userIcon = pp.getDb().getUserIcon();
					String userId = pp.getDb().getUserId();
					NickName = pp.getDb().getUserName();

					thirdPartyLogin(userId, NickName);
				}
			}
		}
		break;

		}
		return false;
	}

	/**
	 * Message codes passed from the ShareSDK callbacks to handleMessage; the values only need to
	 * differ from each other.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR= 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private LinearLayout weibo_linear;
	private LinearLayout weixin_linear;
	private String type;

	/**
	 * Installs an OnLoginListener that accepts every sign-in and sign-up, then initializes
	 * ShareSDK; onCreate calls this before any platform is used.
	 */
	private void initSDK(Context context) {
		setOnLoginListener(new OnLoginListener() {
			public boolean onSignin(String platform, HashMap<String,Object> res) {
				return true;
			}

			public boolean onSignUp(UserInfo info) {
				return true;
			}
		});
		//初始化ShareSdk基本信息
		ShareSDK.initSDK(context);
	}

	//http登陆
	private void login(String username,String password) {
		Map<String, String> map=new HashMap<String, String>();
		// This "url" value is the same string end() compares against to tell the login reply from
		// the third-party login reply.
		map.put("url", "User.asmx/Login");
		map.put("loginName", username);
		map.put("loginPwd", password);
		new HttpUtil(this,map,true,"正在登录").HttpPost();
	}

	private void thirdPartyLogin(String feedFlareKey,String name){
		Map<String, String> map=new HashMap<String, String>();
		map.put("url", "User.asmx/FeedFlareLogin");
		map.put("feedFlareKey", feedFlareKey);
		map.put("name", name);
		map.put("type", type);

		new HttpUtil(this,map,true,"正在登录").HttpPost();
	}

	@Override
	public void onLeftBtnClick() {
		if (exit != null && "exit".equals(exit)) {
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void getData(String rtnStr, String tag) throws Exception {
	}
	@Override
	public void end(String rtnStr,String url) throws Exception {
		// An empty or null reply shows a service error toast; otherwise the text goes through
		// ChuiziApp.filterString and URL decoding before being parsed as JSON with "code" and
		// "result".
		if (rtnStr != null && !"".equals(rtnStr)) {
			String rtnstring = URLDecoder.decode(ChuiziApp.filterString(rtnStr), "utf-8");
			JSONObject jsonObject = new JSONObject(rtnstring);
			if (url != null && "User.asmx/Login".equals(url)) {
				// Code "100" counts as success; "result" is mapped onto User with fastjson and
				// becomes the app-wide user.
				if ("100".equals(jsonObject.getString("code"))) {
					user = JSON.parseObject(jsonObject.getString("result"),User.class);
					ChuiziApp.czapp.user = user;
					configDao = new ConfigDao(LoginActivity.this);
					// A null for db_username means no saved entry yet, so the three values are
					// added; otherwise they are updated in place.
					if (configDao.get("db_username") == null) {
						configDao.add("db_username", userName);
						configDao.add("db_password", passWord);
						configDao.add("db_userId", String.valueOf(ChuiziApp.czapp.user.getCode()));
					} else {
						configDao.update("db_username", userName);
						configDao.update("db_password", passWord);
						configDao.update("db_userId", String.valueOf(ChuiziApp.czapp.user.getCode()));
					}

					// A list found under key "100" in shoppingMap is also put under the user's
					// code as the same list object; without one, the user gets a new empty list.
					// The "100" entry is left in place.
					ArrayList<Map> shoppingList = ChuiziApp.czapp.shoppingMap.get("100");
					if (shoppingList != null) {
						ChuiziApp.czapp.shoppingMap.put(ChuiziApp.czapp.user.getCode(), shoppingList);
					} else {
						ArrayList<Map> shoppingList1 = new ArrayList<Map>();
						ChuiziApp.czapp.shoppingMap.put(ChuiziApp.czapp.user.getCode(), shoppingList1);
					}
					
					//登陆成功
					Intent intent= new Intent(LoginActivity.this, MainActivity.class);
					// Example: fromto "GoodsDetailActivity" only finishes, returning to the screen
					// that opened login; "ReleaseActivity" opens ReleaseActivity with
					// hostclasscode; "w" is passed on to MainActivity; null or any other value
					// opens MainActivity with no extra.
					if (fromto != null && ("w").equals(fromto)) {
						intent.putExtra("fromto", fromto);
					} else if (fromto != null && "ActivityDetailActivity".equals(fromto)) {
						finish();
						return;
					} else if (fromto != null && "GoodsDetailActivity".equals(fromto)) {
						finish();
						return;
					} else if (fromto != null && "ServiceListActivity".equals(fromto)) {
						finish();
						return;
					} else if (fromto != null && "ReleaseActivity".equals(fromto)) {
						intent = new Intent(LoginActivity.this, ReleaseActivity.class);
						intent.putExtra("hostclasscode", hostclasscode);
					}else if(fromto != null && "ConfirmActivity".equals(fromto)){
						intent = new Intent(LoginActivity.this, ConfirmActivity.class);
					}
					startActivity(intent);
					finish();
				} 
				else {
					ChuiziApp.toast("用戶名或密碼錯誤！");
				}
			}
			else if(url != null && "User.asmx/FeedFlareLogin".equals(url)){
				if ("100".equals(jsonObject.getString("code"))) {
					user = JSON.parseObject(jsonObject.getString("result"),User.class);
					// Only an empty string is replaced, since "".equals(null) is false; a null
					// head image or nickname is left as is.
					if ("".equals(user.getHeadImage())) {
						user.setHeadImage(userIcon);
					}
					if ("".equals(user.getNickName())) {
						user.setNickName(NickName);
					}
					ChuiziApp.czapp.user = user;
					//登陆成功
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					// Same destination rules as for the password login above.
					if (fromto != null && ("w").equals(fromto)) {
						intent.putExtra("fromto", fromto);
					} else if (fromto != null && "ActivityDetailActivity".equals(fromto)) {
						finish();
						return;
					} else if (fromto != null && "GoodsDetailActivity".equals(fromto)) {
						finish();
						return;
					} else if (fromto != null && "ServiceListActivity".equals(fromto)) {
						finish();
						return;
					} else if (fromto != null && "ReleaseActivity".equals(fromto)) {
						intent = new Intent(LoginActivity.this, ReleaseActivity.class);
						intent.putExtra("hostclasscode", hostclasscode);
					}else if(fromto != null && "ConfirmActivity".equals(fromto)){
						intent = new Intent(LoginActivity.this, ConfirmActivity.class);
					}
					startActivity(intent);
					finish();
				} else {
					ChuiziApp.toast("登錄失敗！");
				}
			}
		}
		else {
			ChuiziApp.toast("服務異常！");
		} 
	}

	@Override
	//处理手机键盘keyCode
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back press behaves like the title's back button: MainActivity is started first when exit
		// is "exit", then this activity finishes and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (exit != null && "exit".equals(exit)) {
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
