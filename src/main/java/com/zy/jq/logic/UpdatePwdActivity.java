/*
 * Changes the logged-in user's password. The submit click checks the old password against the
 * in-memory user, validates the new pair, and posts an EditUserInfo request. end() reads the
 * server's code and, on success, writes the new password both to the in-memory user and to
 * ConfigDao before closing the screen. The new password is kept in the passOne field between the
 * click and the reply.
 */
package com.zy.jq.logic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.dao.ConfigDao;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener ,MyTitleView.LeftBtnListener,OnHttpBack{
	
	private MyTitleView mMyTitleView;
	private EditText new_password,new_again,old_password;
	private Button submit_btn;
	ConfigDao configDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepwd);
		initView();
	}
	
	private void initView(){
		configDao=new ConfigDao(this);
		mMyTitleView=(MyTitleView) findViewById(R.id.top_title);
		mMyTitleView.setTitle("修改密码");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);
		submit_btn=(Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		new_password=(EditText) findViewById(R.id.new_password);
		new_again=(EditText) findViewById(R.id.new_again);
		old_password=(EditText) findViewById(R.id.old_password);
	}
	/**
	 * Set on each submit and read in end() to store the accepted password, so it must still hold
	 * the value that was sent.
	 */
	String passOne;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.submit_btn:
			passOne=new_password.getText().toString();
	    	String passTwo=new_again.getText().toString();
	    	
		  // Checks run in order and stop at the first failure: the old password must equal
		  // ChuiziApp.czapp.user's stored one, both new fields must be non-empty, both must be 3
		  // to 10 characters long, and then both must be equal.
		  if(!old_password.getText().toString().equals(ChuiziApp.czapp.user.getLoginPwd())){
			  ChuiziApp.toast("原密碼輸入錯誤");
			  return;
		  }else if(passOne==null||passOne.equals("")||passTwo==null||passTwo.equals("")){
	    		Toast.makeText(getApplicationContext(), "請輸入新密碼和確認密碼", Toast.LENGTH_SHORT).show();
	    		return;
	    	}else if(passTwo.length()<3||passTwo.length()>10||passOne.length()<3||passOne.length()>10){
	    		Toast.makeText(getApplicationContext(), "請輸入長度為3——10位的密碼", Toast.LENGTH_SHORT).show();
	    		return;
	    	}else if(!passOne.equals(passTwo)){
	    		ChuiziApp.toast("兩次密碼不一致，請確認");
	    		return;
			}else{ 
		      Map<String,String> map=new HashMap<String, String>();
			    map.put("url", "User.asmx/EditUserInfo");
			    map.put("userID",ChuiziApp.czapp.user.getCode());
			    // passTwo equals passOne at this point, so the value sent matches what end() later
			    // saves.
			    map.put("loginPwd",passTwo);//密码
			    // "-10" leaves the other profile fields unchanged
			    map.put("HeadImage","-10");
			    map.put("WeChatCode", "-10");
			    map.put("MicroBlogCode", "-10");
			    map.put("NickName", "-10");
			    map.put("Signature", "-10");
			    map.put("PhoneNumber", "-10");
			    new HttpUtil(UpdatePwdActivity.this, map, true,"").HttpPost();
			}
			break;
		  
	}
	}
			
		

	@Override
	public void onLeftBtnClick() {
		finish();
	}


	@Override
	public void getData(String jsonStr, String url) throws Exception {
		
	}


	@Override
	public void end(String rtnStr,String url) throws Exception {
		if(rtnStr==null||"".equals(rtnStr)){
			 ChuiziApp.toast("服务异常");
		}else{
			// The reply is filtered and URL-decoded as UTF-8, and it must parse as a JSON object
			// or the constructor throws out of end().
			String str=URLDecoder.decode(ChuiziApp.filterString(rtnStr),"utf-8");
			JSONObject object = new JSONObject(str);	
			 if (url != null) {
				 if("User.asmx/EditUserInfo".equals(url)){
					 Map<String, Object> map= JSON.parseObject(str,Map.class);
					 String s=map.get("code").toString();
					 // Only code 100 counts as success. Updating the stored "db_password" keeps
					 // the saved login in step with the new password, and any other code leaves
					 // both copies unchanged.
					 if("100".equals(s)){
						 ChuiziApp.toast("修改成功！");
						 ChuiziApp.czapp.user.setLoginPwd(passOne);
						 configDao.update("db_password", passOne);
						 finish();
					 }else{
						 ChuiziApp.toast("修改失敗！");
					 }
				 }
			 }
		}
		
	}

	

	
}
