/*
 * Runs the password-recovery phone check using the SMSSDK verification-code service. The code
 * button checks the number and shows a confirmation dialog; confirming it requests an SMS and
 * starts a 60-second countdown that blocks further requests. Submitting sends the typed code. The
 * registered EventHandler then passes the outcome to afterSubmit, which opens NewPwdActivity with
 * the phone number on success.
 */
package com.zy.jq.logic;

import android.app.Dialog;
import android.content.Intent;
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

import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPwdActivity  extends BaseActivity implements View.OnClickListener,MyTitleView.LeftBtnListener,OnHttpBack{

	private Button yzm_btn,submit_btn;
	private EditText edit_loginNum;
	private EventHandler handler ;
	/**
	 * Countdown seconds; 60 means no countdown is running, which showDialog checks before starting
	 * one.
	 */
	private int timeNum = 60;
	/**
	 * Main-thread handler on which runnable reposts itself once per second.
	 */
	private Handler mHandler;
	private MyTitleView mMyTitleView ;
	private EditText yanzhengma;
	/**提交验证码时使用的手机号*/
	private volatile String submittedPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd);
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		initView();
	}

	private void initView() {
		// Only verification-code submission results are acted on; other SDK events are ignored
		// here.
		handler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					afterSubmit(result, data);
				}
			}
		};
		// Paired with the unregister in onDestroy so the SDK stops calling into a destroyed
		// activity.
		SMSSDK.registerEventHandler(handler);
		mMyTitleView = (MyTitleView)findViewById(R.id.top_title);
		mMyTitleView.setTitle("找回密码");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);
		yzm_btn = (Button)findViewById(R.id.yzm_btn);
		yzm_btn.setOnClickListener(this);
		submit_btn = (Button)findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		edit_loginNum = (EditText)findViewById(R.id.edit_loginNum);
		yanzhengma = (EditText)findViewById(R.id.yanzhengma);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yzm_btn:
			if(!isWait){
				checkPhoneNum(edit_loginNum.getText().toString(),"86");
			}else{
				ChuiziApp.toast("請等待，短信正在發送中...");
			}
			break;
		case R.id.submit_btn:
			String CODE = yanzhengma.getText().toString().trim();
			String phone = edit_loginNum.getText().toString();
			submittedPhone = phone;
			// Country code 86 is fixed, and the outcome arrives through the event handler in
			// afterSubmit.
			SMSSDK.submitVerificationCode("86", phone, CODE);
			break;
		default:
			break;
		}
		
	}
	/**是否正在倒计时等待*/
	private boolean isWait = false; 
	/**
	 * Reposts itself before updating. Starting from 60 it shows 60秒 down to 0秒; at 0,
	 * removeCallbacks cancels the repost just queued and restores the button, so one run lasts
	 * about 61 seconds.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			mHandler.postDelayed(this, 1000);
			yzm_btn.setText(timeNum+"秒");
			if(timeNum == 0){
				mHandler.removeCallbacks(runnable);
				yzm_btn.setText("索要驗證碼");
				yzm_btn.setClickable(true);
				timeNum = 60;
				isWait = false;
			}else{
				yzm_btn.setClickable(false);
				isWait = true;
				timeNum = timeNum - 1;
			}
		}
	};
	
	private void checkPhoneNum(String phone, String code) {
		// Example: "+86" becomes "86".
		if(code.startsWith("+")) {
			code = code.substring(1);
		}
		
		if(TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "請填寫手機號碼", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// matches() must cover the whole input, so only 11 digits starting with 13, 14, 15, 17 or
		// 18 pass.
		Pattern p = Pattern.compile("^1(3|5|7|8|4)\\d{9}");
		Matcher m = p.matcher(phone);
		if(!m.matches()){
			Toast.makeText(this, "請填寫正確的手機號碼", Toast.LENGTH_SHORT).show();
		}else{
			showDialog(phone, code);
		}
		
		
	}
	
public void showDialog(final String phone, final String code) {
		
		String phoneNum = splitPhoneNum(phone);
		
		final Dialog dialog = new Dialog(this, R.style.CommonDialog);
		// The dialog layout and its view ids are looked up by name in the SMS SDK resources; if
		// the layout is absent, nothing is shown.
		int resId = cn.smssdk.framework.utils.R.getLayoutRes(this, "smssdk_send_msg_dialog");
		if(resId > 0) {
			dialog.setContentView(resId);
			resId = cn.smssdk.framework.utils.R.getIdRes(this, "tv_phone");
			((TextView)dialog.findViewById(resId)).setText(phoneNum);
			
			resId = cn.smssdk.framework.utils.R.getIdRes(this, "tv_dialog_hint");
			TextView tv = (TextView)dialog.findViewById(resId);
			resId = cn.smssdk.framework.utils.R.getStringRes(this, "smssdk_make_sure_mobile_detail");
			if(resId > 0) {
				String text = getString(resId);
				tv.setText(Html.fromHtml(text));
			}
			
			resId = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_ok");
			if(resId > 0) {
				((Button)dialog.findViewById(resId)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Log.e("verification phone ==>>", phone);
						SMSSDK.getVerificationCode(code, phone.trim());
						// timeNum is 60 only when no countdown is running, so a repeated
						// confirmation does not start a second ticking runnable.
						if(timeNum == 60){
							mHandler.postDelayed(runnable, 1000);
						}
					}
				});
			}
			resId = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_cancel");
			if(resId > 0) {
				((Button)dialog.findViewById(resId)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
			}
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	
	private void afterSubmit(final int result, final Object data) {
		// Posting to the UI thread lets the result start activities and show toasts whichever
		// thread the SDK calls from.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(result == SMSSDK.RESULT_COMPLETE) {
					Intent intent = new Intent(FindPwdActivity.this,NewPwdActivity.class);
					intent.putExtra("phone", submittedPhone);
					startActivity(intent);
					finish();
				} else {
					((Throwable)data).printStackTrace();
					// On failure the SDK's data is treated as a Throwable and printed before the
					// wrong-code toast.
					int resId = cn.smssdk.framework.utils.R.getStringRes(FindPwdActivity.this, "smssdk_virificaition_code_wrong");
					if(resId > 0) {
						Toast.makeText(FindPwdActivity.this, resId, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	/**
	 * Groups digits in fours from the right by reversing, inserting spaces at 4, 9 and so on, then
	 * reversing back. Example: "13812345678" becomes "138 1234 5678"; len is captured before the
	 * inserts.
	 */
	private String splitPhoneNum(String phone) {
		StringBuilder builder = new StringBuilder(phone);
		builder.reverse();
		for(int i = 4, len = builder.length(); i < len; i += 5) {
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
		// Stops the SDK from delivering events to this finished screen.
		SMSSDK.unregisterEventHandler(handler);
	}
	@Override
	public void getData(String rtnStr, String url) throws Exception {
	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		// Only an empty reply is reported; a non-empty one is ignored.
		if(rtnStr==null || "".equals(rtnStr)){
			ChuiziApp.toast("服务异常");
		}
	}
}
