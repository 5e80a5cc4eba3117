/*
 * Sets a new login password for the phone number passed in the "phone" extra. submit validates the
 * two fields and posts them to the FindLoginPwd service through HttpUtil, whose reply comes back
 * in end(), which closes the screen on success.
 */
package com.zy.jq.logic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class NewPwdActivity extends BaseActivity implements View.OnClickListener,MyTitleView.LeftBtnListener,OnHttpBack {
	private MyTitleView mMyTitleView;
	private Button submit_btn;
	private EditText new_password;
	private EditText new_again;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpwd);
		Intent intent=getIntent();
		// phone is sent as "telphone" with the request; it is null if the launcher did not add the
		// extra.
		phone=intent.getStringExtra("phone");
		initView();
	}
	private void initView(){
		mMyTitleView=(MyTitleView)findViewById(R.id.top_title);
		mMyTitleView.setTitle("找回密码");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);
		submit_btn=(Button)findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		new_password=(EditText)findViewById(R.id.new_password);
		new_again=(EditText)findViewById(R.id.new_again);

	}


	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submit_btn:submit();
		break;
		}
	}
	private void submit(){
		String passOne = new_password.getText().toString();
		String passTwo = new_again.getText().toString();
		// Checks run in order: both filled, each 3 to 10 characters, then equal. Example: "ab" and
		// "ab" fail the length check before the match check; "abc" and "abd" pass length but fail
		// the match.
		if(passOne == null || passOne.equals("")
				|| passTwo == null || passTwo.equals("") ){

			Toast.makeText(getApplicationContext(), "請輸入新密碼和確認密碼",
					Toast.LENGTH_SHORT).show();

			return ;

		} else if (passTwo.length() < 3 || passTwo.length() > 10
				|| passOne.length() < 3 || passOne.length() > 10) {
			Toast.makeText(getApplicationContext(), "請輸入長度為3——10位的密碼",
					Toast.LENGTH_SHORT).show();
			return ;
		} else if (!passOne.equals(passTwo)) {
			ChuiziApp.toast("兩次密碼不一致，請確認");
			return ;
		}else{
			//进行请求

			Map<String, String> userMap = new HashMap<String, String>();
			userMap.put("url", "User.asmx/FindLoginPwd");
			userMap.put("telphone", phone);
			// Only passOne is sent, since by this point it equals passTwo.
			userMap.put("loginPwd", passOne);

			new HttpUtil(this, userMap, true, "正在注册").HttpPost();
		}
	}
	@Override
	public void onLeftBtnClick() {
		finish();
	}
	@Override
	public void getData(String rtnStr, String url) throws Exception {
		
	}
	@Override
	public void end(String rtnStr, String url) throws Exception {
		if (rtnStr != null && !"".equals(rtnStr)) {
			// The reply is filtered by ChuiziApp.filterString and URL-decoded before fastjson
			// reads "code"; "100" means success and closes the screen, any other code shows a
			// failure toast and keeps it open.
			rtnStr = URLDecoder.decode(ChuiziApp.filterString(rtnStr), "utf-8");
			if (url != null && "User.asmx/FindLoginPwd".equals(url)) {
				Map map = JSON.parseObject(rtnStr, Map.class);
				String code = map.get("code").toString();
				if ("100".equals(code)) {
					ChuiziApp.toast("密碼已找回！");
					finish();
				}else{
					ChuiziApp.toast("失敗！");
				}
			}
		}else{
			ChuiziApp.toast("服务异常");
		}
	}
}
