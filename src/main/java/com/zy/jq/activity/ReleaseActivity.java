/*
 * Presents a form for publishing an activity. When the user taps the publish button, it checks the
 * title, slogan, event time, deadline and content in that order; the first empty one is reported
 * with a toast and nothing is sent. Once all five are filled, the form posts to
 * Branch.asmx/PublishHotListNew with the branch and city picked in ChooseCityActivity and the
 * hostclasscode from the intent. One date-time picker fills either time field, and flag records
 * which one. end() reports the outcome and closes the form on code "100".
 */
package com.zy.jq.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.logic.ChooseCityActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.widget.DateTimePickerDialog;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布
 */
public class ReleaseActivity extends BaseActivity implements View.OnClickListener,
		OnHttpBack {

	/**
	 * Passed into the request unchanged; it is null when the starting intent carries no such
	 * extra.
	 */
	private String hostclasscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release);
		hostclasscode = getIntent().getStringExtra("hostclasscode");
		initView();
	}

	private TextView tv_title, font_tv;
	private ImageView iv_left;

	private EditText title, kouhao, time, jiezhitime, fendian, dizhi, content;

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("发布活动");
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		font_tv = (TextView) findViewById(R.id.font_tv);
		font_tv.setText("发布");
		font_tv.setOnClickListener(this);
		title = (EditText) findViewById(R.id.title);
		kouhao = (EditText) findViewById(R.id.kouhao);
		time = (EditText) findViewById(R.id.time);
		jiezhitime = (EditText) findViewById(R.id.jiezhitime);
		fendian = (EditText) findViewById(R.id.fendian);
		dizhi = (EditText) findViewById(R.id.dizhi);
		content = (EditText) findViewById(R.id.content);
		choose1 = (Button) findViewById(R.id.choose1);
		choose1.setOnClickListener(this);
		choose2 = (Button) findViewById(R.id.choose2);
		choose2.setOnClickListener(this);
		choose3 = (Button) findViewById(R.id.choose3);
		choose3.setOnClickListener(this);
	}

	private Button choose1, choose2, choose3;

	/**
	 * "-10" is sent for the branch and city until onActivityResult replaces these values. They
	 * become null if the returned bundle lacks a key.
	 */
	private String Code = "-10", cityCode = "-10", cityName = "-10";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.font_tv:
			Map<String, String> map;
			// The address and branch fields are not checked, so either may be sent empty.
			if (title.getText().toString().trim().equals("")) {
				ChuiziApp.toast("請輸入標題");
			} else if (kouhao.getText().toString().trim().equals("")) {
				ChuiziApp.toast("請輸入活動口號");
			} else if (time.getText().toString().trim().equals("")) {
				ChuiziApp.toast("請選擇活動時間");
			} else if (jiezhitime.getText().toString().trim().equals("")) {
				ChuiziApp.toast("請選擇截止時間");
			} else if (content.getText().toString().trim().equals("")) {
				ChuiziApp.toast("請輸入活動內容");
			} else {
				map = new HashMap<String, String>();
				map.put("url", "Branch.asmx/PublishHotListNew");
				map.put("user_id", ChuiziApp.czapp.user.getCode());
				// Only the title is trimmed; every other text field is sent exactly as typed.
				map.put("theme", title.getText().toString().trim());
				map.put("subCode", Code);

				// 口号
				map.put("slogan", kouhao.getText().toString());
				// 活动内容
				map.put("content", content.getText().toString());

				map.put("eventTime", time.getText().toString());

				// 人数
				map.put("useNum", "0");

				map.put("cityName", cityName);
				map.put("cityid", cityCode);
				// 报名截止时间
				map.put("endTime", jiezhitime.getText().toString());
				map.put("phone", ChuiziApp.czapp.user.getPhoneNumber());
				map.put("stree", dizhi.getText().toString());
				map.put("hostclasscode", hostclasscode);
				new HttpUtil(this, map, true, "").HttpPost();
			}
			break;
		case R.id.choose1:
			// true routes the picked date to the event time field; false, set by choose2, routes
			// it to the deadline field.
			flag = true;
			showDialog();
			break;
		case R.id.choose2:
			flag = false;
			showDialog();
			break;
		case R.id.choose3:
			Intent intent = new Intent(this, ChooseCityActivity.class);
			// Request code 1 is the case onActivityResult handles; the result fills the branch,
			// address, city code and city name.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Set just before showDialog and read only when the user confirms a date, so it always points
	 * at the field whose button opened the picker.
	 */
	private boolean flag;

	public void showDialog() {
		// The picker opens at the current time.
		DateTimePickerDialog dialog = new DateTimePickerDialog(this,
				System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				if (flag) {
					time.setText(getStringDate(date));
				} else {
					jiezhitime.setText(getStringDate(date));
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// data is null when the chooser closes without returning anything, and then all fields
		// keep their earlier values. resultCode is not checked.
		case 1:
			// 判断是否有数据携带
			if (data != null) {
				// 通过getExtras()方法获取Bundle对象，其中包含了从下一界面通过Intent传递过来的数据
				Bundle bundle = data.getExtras();
				// 从Bundle对象中获取相应key的数据
				String Name = bundle.getString("Name");
				fendian.setText(Name);
				Code = bundle.getString("Code");
				String Address = bundle.getString("Address");
				dizhi.setText(Address);
				bundle.getString("Latitude");
				bundle.getString("Longitude");
				cityCode = bundle.getString("cityCode");
				cityName = bundle.getString("cityName");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * format receives the boxed Long as milliseconds since the epoch and renders it in 24-hour
	 * form with seconds, using the default locale and time zone. A new formatter is built on every
	 * call.
	 */
	public String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(date);
		return dateString;
	}

	@Override
	public void getData(String rtnStr, String url) throws Exception {

	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		// No reply only shows a toast; the form stays filled, so the user can press publish again.
		if (rtnStr == null || "".equals(rtnStr)) {
			ChuiziApp.toast("服務異常");
		} else {
			String str = ChuiziApp.filterString(rtnStr);
			str = URLDecoder.decode(str, "utf-8");
			// Only the publish reply is handled; it is filtered and URL-decoded first, and its
			// "code" field decides the outcome.
			if (url != null && "Branch.asmx/PublishHotListNew".equals(url)) {
				Map map = JSON.parseObject(str, Map.class);
				String code = map.get("code").toString();
				if ("100".equals(code)) {
					// Success closes the form, and the toast tells the user the activity awaits
					// review.
					ChuiziApp.toast("發佈成功！請等待審核");
					finish();
				} else {
					ChuiziApp.toast("發佈失敗！");
				}
			}
		}
	}
}
