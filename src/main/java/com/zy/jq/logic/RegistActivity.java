/*
 * Registers a new account in two stages: the phone number is checked and confirmed in a dialog
 * built from the SMS SDK's resources, then SMSSDK sends a verification code while a one-second
 * countdown locks the request button. Submitting the typed code to SMSSDK leads to afterSubmit
 * through the registered EventHandler. Only after the SDK reports the code as correct are the two
 * password fields validated and the registration request posted. end() then reads the server's
 * code and shows the matching message, closing the screen on success. mHandler must exist before
 * the countdown is posted.
 */
package com.zy.jq.logic;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener ,MyTitleView.LeftBtnListener,OnHttpBack{
	
	/**
	 * SDK callback created in initView; kept as a field so onDestroy can unregister the same
	 * instance.
	 */
	private EventHandler handler;
	/**
	 * Seconds left in the countdown; the value 60 also means no countdown is running, which the
	 * dialog's OK button checks before posting the runnable.
	 */
	private int timeNum = 60;
	private Handler mHandler;
	/**
	 * Set only by the runnable's ticks, so it stays false during the first second after a code is
	 * requested.
	 */
	private boolean isWait=false;
	private MyTitleView mMyTitleView;
	private EditText edit_loginNum,yanzhengma,new_password,new_again;
	private Button submit_btn,yzm_btn;
	
	 // Counts down once per second on the verification-code button
	 Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself before updating the button; at zero the removeCallbacks below
			// cancels this pending post and ends the loop. Trace: the first tick shows 60 and the
			// sixty-first shows 0 and immediately resets the label, so the button stays locked for
			// about a minute.
			mHandler.postDelayed(this, 1000);
			yzm_btn.setText(new StringBuilder().append(timeNum).append("秒").toString());
			if (timeNum == 0) {
				mHandler.removeCallbacks(runnable);
				yzm_btn.setText("索要驗證碼");
				yzm_btn.setClickable(true);
				timeNum = 60;
				isWait=false;
				}else{
					yzm_btn.setClickable(false);
					isWait=true;
					timeNum--;
				}
			}
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		// Has no message handling of its own; it only posts the countdown runnable on the thread
		// that runs onCreate.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
	};
		initView();
	}
	
	private void initView(){
		handler = new EventHandler() {
			@Override
			public void afterEvent(final int event, final int result, final Object data) {
				// Only the code-submission result is handled; other SMSSDK events are ignored
				// here.
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					afterSubmit(result, data);
				}
			}
		};
		SMSSDK.registerEventHandler(handler);
		mMyTitleView=(MyTitleView) findViewById(R.id.top_title);
		mMyTitleView.setTitle("注册");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);
		yzm_btn=(Button) findViewById(R.id.yzm_btn);
		yzm_btn.setOnClickListener(this);
		submit_btn=(Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		edit_loginNum=(EditText) findViewById(R.id.edit_loginNum);
		yanzhengma=(EditText) findViewById(R.id.yanzhengma);
		new_password=(EditText) findViewById(R.id.new_password);
		new_again=(EditText) findViewById(R.id.new_again);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yzm_btn:
			
			if(!isWait){
				// The country code is fixed to "86"; validation and the confirmation dialog follow
				// in checkPhoneNum.
				checkPhoneNum(edit_loginNum.getText().toString(),"86");
			}else{
				ChuiziApp.toast("請等待，短信正在發送中...");
			}
			break;
		case R.id.submit_btn:
			String code = yanzhengma.getText().toString().trim();
			// Only submits the code; the password checks and the server call wait for the SDK's
			// answer in afterSubmit, so empty password fields are reported only after a correct
			// code.
			SMSSDK.submitVerificationCode("86", edit_loginNum.getText().toString(), code);
			
			break;
		}
	}
	 private void checkPhoneNum(String phone, String code) {
		  // A leading plus is stripped, so "+86" and "86" reach the SDK the same way.
		  if(code.startsWith("+")) {
		     code = code.substring(1);
		  }
		       
		  if (TextUtils.isEmpty(phone)) {
		    Toast.makeText(this, 
		    		"請填寫手機號碼",
		      Toast.LENGTH_SHORT).show();
		    return;
		}
		   
		  // Requires exactly 11 digits: 1, then 3, 4, 5, 7 or 8, then nine more. matches() tests
		  // the whole string, so "13812345678" passes while "12812345678" or a 12-digit number
		  // fails.
		  Pattern p = Pattern.compile("^1(3|5|7|8|4)\\d{9}");
		  Matcher m = p.matcher(phone);
		   
		  if(!m.matches()){
			  Toast.makeText(this, 
			    		"請填寫正確的手機號碼", 
			      Toast.LENGTH_SHORT).show();
			    return;
		  }
		
		
		  showDialog(phone, code); 
		 }
		  public void showDialog(String phone, String code) {
			  final String phoneNum = splitPhoneNum(phone);
			  final Dialog dialog = new Dialog(this, R.style.CommonDialog);
			  final String phone3=phone;
			  // The layout is looked up by name in the SMS SDK's resources; if it is not found (id
			  // 0 or less), no dialog is shown and no code is requested.
			  int resId = cn.smssdk.framework.utils.R.getLayoutRes(this, "smssdk_send_msg_dialog");
			  if (resId > 0) {
			      dialog.setContentView(resId);

			  // 初始化控件
			  resId = cn.smssdk.framework.utils.R.getIdRes(this, "tv_phone");
			  TextView tv = (TextView) dialog.findViewById(resId);
			  tv.setText(phoneNum);

			  resId = cn.smssdk.framework.utils.R.getIdRes(this, "tv_dialog_hint");
			  tv = (TextView) dialog.findViewById(resId);
			  resId = cn.smssdk.framework.utils.R.getStringRes(this, "smssdk_make_sure_mobile_detail");
			  if (resId > 0) {
			      String text = getString(resId);
			      tv.setText(Html.fromHtml(text));
			  }

				  resId = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_ok");
			  if (resId > 0) {
			      Button btn = (Button) dialog.findViewById(resId);
			      btn.setOnClickListener(new View.OnClickListener() {
			          public void onClick(View arg0){
			              dialog.dismiss();
			              Log.e("verification phone ==>>", phone3);
			              // Requests the SMS, then starts the countdown only if none is running
			              // (timeNum still 60), so repeated confirms never post two runnables.
			              SMSSDK.getVerificationCode(code, phone3.trim());
			              if(timeNum==60){
								mHandler.postDelayed(runnable, 1000);

							}
			          }
			      });
			  }

				  resId = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_cancel");
			  if (resId > 0) {
			      Button btn = (Button) dialog.findViewById(resId);
			      btn.setOnClickListener(new View.OnClickListener() {
			          public void onClick(View v) {
			              dialog.dismiss();
			              
			          }
			      });
			  }
			  dialog.setCanceledOnTouchOutside(true);
			  // 显示dialog
			  dialog.show();
			  }
			 }

			 /**
			  * Touches views and toasts, so the work is posted through runOnUiThread. On success
			  * the passwords must be non-empty, 3 to 10 characters long inclusive, and equal
			  * before the request is sent. On failure, data is treated as a Throwable and the
			  * SDK's wrong-code string is shown when it exists.
			  */
			 private void afterSubmit(final int result, final Object data) {
			  runOnUiThread(new Runnable() {
			   public void run() {
			    if (result == SMSSDK.RESULT_COMPLETE) {
			    	String passOne=new_password.getText().toString();
			    	String passTwo=new_again.getText().toString();
			    	if(passOne==null||passOne.equals("")||passTwo==null||passTwo.equals("")){
			    		Toast.makeText(getApplicationContext(), "請輸入新密碼和確認密碼", Toast.LENGTH_SHORT).show();
			    		return;
			    	}
			    	if(passTwo.length()<3||passTwo.length()>10||passOne.length()<3||passOne.length()>10){
			    		Toast.makeText(getApplicationContext(), "請輸入長度為3——10位的密碼", Toast.LENGTH_SHORT).show();
			    		return;
			    	}
			    	if(!passOne.equals(passTwo)){
			    		ChuiziApp.toast("兩次密碼不一致，請確認");
						
					}else{ 
				      Map<String,String> map=new HashMap<String, String>();
					    // The "url" entry names the endpoint; end() compares against the same
					    // string, so the two must stay identical.
					    map.put("url", "User.asmx/UserRegister");
					    map.put("loginName",edit_loginNum.getText().toString());//登录名
					    map.put("loginPwd", passOne);//密码
					    new HttpUtil(RegistActivity.this, map, true,"正在注册").HttpPost();
					}
			     
			    } else {
			     ((Throwable) data).printStackTrace();
			     int resId = cn.smssdk.framework.utils.R.getStringRes(RegistActivity.this,
			       "smssdk_virificaition_code_wrong");
			     if (resId > 0) {
			      Toast.makeText(RegistActivity.this, resId, Toast.LENGTH_SHORT).show();
			     }
			    }
			   }
			  });
			 }

			 // Groups the number in blocks of four digits counted from the end
			 private String splitPhoneNum(String phone) {
			     // Reversing lets the spaces be counted from the last digit; len is read once, so
			     // spaces go at positions 4, 9, 14 and so on of the reversed text. Example:
			     // "13812345678" reverses to "87654321831", gets spaces at 4 and 9, and reverses
			     // back to "138 1234 5678".
			     StringBuilder builder = new StringBuilder(phone);
			     builder.reverse();
			     for (int i = 4, len = builder.length(); i < len; i += 5) {
			         builder.insert(i, ' ');
			    }
			     builder.reverse();
			     return builder.toString();
			 }
			 
			@Override
			public void onLeftBtnClick() {
				finish();
			}

			@Override
			protected void onDestroy() {
				super.onDestroy();
				// Unregisters the same EventHandler so SMSSDK keeps no callback into this finished
				// activity.
				SMSSDK.unregisterEventHandler(handler);
			}


			@Override
			public void getData(String jsonStr, String url) throws Exception {
				
			}


			@Override
			public void end(String rtnStr,String url) throws Exception {
				if(rtnStr==null||"".equals(rtnStr)){
					 ChuiziApp.toast("服務異常");
				}else{
					// The reply is passed through ChuiziApp.filterString and URL-decoded as UTF-8.
					// The JSONObject constructor throws for text that is not a JSON object, and
					// that exception leaves end().
					String str=URLDecoder.decode(ChuiziApp.filterString(rtnStr),"utf-8");
					JSONObject object = new JSONObject(str);	
					 if (url != null) {
						 if("User.asmx/UserRegister".equals(url)){
							 Map<String, Object> map= JSON.parseObject(str,Map.class);
							 String s=map.get("code").toString();
							 // Codes 100, 101 and 103 each get their own message, and only 100
							 // closes the screen; any other code shows nothing.
							 if("100".equals(s)){
								 ChuiziApp.toast("註冊成功！");
									finish();
							 }else if("101".equals(s)){
								 ChuiziApp.toast("註冊失敗！");
							 }else if("103".equals(s)){
								 ChuiziApp.toast("該手機號已經被註冊");
							 }
						 }
					 }
				}
				
			}

			
}
