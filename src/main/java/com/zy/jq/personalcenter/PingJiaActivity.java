/*
 * Lets the user write a review for the goods passed in as "GoodsCode", then marks the order passed
 * in as "Code" with state "3". Pressing "发表" posts the text to AppraiseAdd. When that reply
 * carries code "100", updateState posts UpdateOrderState. Both replies come back through end(),
 * which tells them apart by url. The added flag links the two steps: once the review is stored, a
 * later press skips AppraiseAdd and repeats only the order update.
 */
package com.zy.jq.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PingJiaActivity extends BaseActivity implements View.OnClickListener,OnHttpBack{
	private TextView tv_title;
	private ImageView iv_left;
	private TextView font_tv;
	private EditText edit_et;

	String GoodsCode;
	String Code;
	boolean added;//评价已添加，重试时只改订单状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingjia);

		Intent intent = getIntent();
		GoodsCode = intent.getStringExtra("GoodsCode");
		Code = intent.getStringExtra("Code");
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("评价");
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		
		font_tv = (TextView) findViewById(R.id.font_tv);
		font_tv.setText("发表");
		font_tv.setOnClickListener(this);
		
		edit_et = (EditText) findViewById(R.id.edit_et);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.font_tv:
			// Whitespace alone counts as empty, so no request is made and the flag and order stay
			// as they are.
			if("".equals(edit_et.getText().toString().trim())){
				ChuiziApp.toast("請填寫評論內容");
			}else if(added){
				updateState("3");
			}else{
				Map<String, String> map = new HashMap<String, String>();
				map.put("url", "User.asmx/AppraiseAdd");
				map.put("user_id", ChuiziApp.czapp.user.getCode());
				// The star rating is fixed at "5"; the goods code travels as logo_id and the
				// trimmed text as content.
				map.put("star", "5");
				map.put("logo_id", GoodsCode);
				map.put("content", edit_et.getText().toString().trim());
				new HttpUtil(this, map, true, "").HttpPost();
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * Sends the order code taken from the intent. Every call here passes "3", and the reply is
	 * handled in end() under the UpdateOrderState url.
	 */
	private void updateState(String state){
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Order.asmx/UpdateOrderState");
		map.put("orderCode", Code);
		map.put("state", state);
		new HttpUtil(this, map, true, "").HttpPost();
	}

	@Override
	public void getData(String rtnStr, String url) throws Exception {
		
	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		if(rtnStr != null && !"".equals(rtnStr)){
			// Both replies are filtered and URL-decoded as UTF-8 before fastjson parses them as a
			// map.
			String result = URLDecoder.decode(ChuiziApp.filterString(rtnStr),"utf-8");
			if(url != null && "User.asmx/AppraiseAdd".equals(url)){
				Map map = JSON.parseObject(result, Map.class); 
				String code = map.get("code").toString();
				if("100".equals(code)){
					// The flag is set before the order request goes out. If that request then
					// fails, the next press goes straight to updateState instead of posting the
					// review again.
					added = true;
					updateState("3");
				}else {
					ChuiziApp.toast("評價失敗！");
				}
			}else if(url != null && "Order.asmx/UpdateOrderState".equals(url)){
				Map map = JSON.parseObject(result, Map.class); 
				String code = map.get("code").toString();
				if("100".equals(code)){
					// The caller gets RESULT_OK only after both requests return "100". Any other
					// code leaves the screen open for another try, which only updates the order.
					Intent intent = new Intent();
					intent.putExtra("Name", "Name");
					setResult(RESULT_OK, intent);
					finish();
					
					ChuiziApp.toast("評價成功！");
				}else {
					ChuiziApp.toast("評價失敗！");
				}
			}
		}else{
			// A null or empty reply to either request only shows a toast; added keeps its value,
			// so a retry resumes at the same step.
			ChuiziApp.toast("服務異常");
		}
	}

}
