/*
 * Form for adding a delivery address, or for editing one when the activity is started with the
 * extra "update" and a serialized "datamap". In edit mode the fields are filled from the map, and
 * the bottom area offers set-default and delete. Each action posts a request through HttpUtil with
 * this activity as the callback. end() then branches on the url, toasts the outcome and closes the
 * screen when the server code is "100". The map's "Code" identifies the address for update,
 * default and delete, so those paths need dataMap.
 */
package com.zy.jq.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * 添加收货地址
 */
public class AddAddressActivity extends BaseActivity implements
		View.OnClickListener, MyTitleView.LeftBtnListener, OnHttpBack {
	private ImageView iv_left;
	private TextView tv_title, font_tv;
	private EditText name_et,phone_et,bianma_et,city_et,address_et;
	private ChooseCityPopupWindow popupWindow;
	private Button moren_btn;
	/**
	 * Only the exact value "update" switches the form to edit mode.
	 */
	private String update;
	/**
	 * The address being edited, with the keys UserName, Telphone, PostCode, ProvienceName,
	 * Address, Code and UserCode. It stays null in add mode.
	 */
	private Map dataMap;
	private RelativeLayout bottom_msg;
	private ImageView shanchu_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addaddress);
		Intent intent=getIntent();
		update=intent.getStringExtra("update");
		// Any non-null "update" extra loads the map, even a value that initView does not treat as
		// edit mode.
		if(update!=null){
			dataMap = (Map)intent.getExtras().getSerializable("datamap");
		}
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		font_tv=(TextView) findViewById(R.id.font_tv);
		font_tv.setOnClickListener(this);
		bottom_msg=(RelativeLayout) findViewById(R.id.bottom_msg);
		if(update!=null && "update".equals(update)){
			bottom_msg.setVisibility(View.VISIBLE);
			tv_title.setText("我的收货地址");
			font_tv.setText("修改");
		}else{
			tv_title.setText("添加收获地址");
			font_tv.setText("添加");
		}
		name_et=(EditText) findViewById(R.id.name_et);
		phone_et=(EditText) findViewById(R.id.phone_et);
		bianma_et=(EditText) findViewById(R.id.bianma_et);
		city_et=(EditText) findViewById(R.id.city_et);
		address_et=(EditText) findViewById(R.id.address_et);
		// Each key read here must be present, because toString is called on the value directly.
		if(dataMap!=null){
			name_et.setText(dataMap.get("UserName").toString());
			phone_et.setText(dataMap.get("Telphone").toString());
			bianma_et.setText(dataMap.get("PostCode").toString());
			// The stored province name goes into the region field and is sent back as
			// provinceAddress.
			city_et.setText(dataMap.get("ProvienceName").toString());
			address_et.setText(dataMap.get("Address").toString());
		}
		moren_btn=(Button) findViewById(R.id.moren_btn);
		moren_btn.setOnClickListener(this);
		shanchu_iv=(ImageView) findViewById(R.id.shanchu_iv);
		shanchu_iv.setOnClickListener(this);
	}

	@Override
	public void getData(String rtnStr, String url) throws Exception {
	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		// A null or empty reply gets the generic service-error toast, whatever the url.
		if (rtnStr != null && !"".equals(rtnStr)) {
			// The reply is cleaned by ChuiziApp.filterString and then URL-decoded as UTF-8 before
			// it is parsed as JSON.
			String newStr = ChuiziApp.filterString(rtnStr);
			String newStr2 = URLDecoder.decode(newStr, "utf-8");


			// Each branch matches the "url" value of one request map built in onClick, moren or
			// shanchu.
			if (url != null && "User.asmx/AddUserAddress".equals(url)) {
				Map map = JSON.parseObject(newStr2, Map.class);
				String code=map.get("code").toString();
				// "100" means success. Finishing returns to the address list, whose onResume
				// reloads it.
				if("100".equals(code)){
					ChuiziApp.toast("添加成功！");
					finish();
				}else{
					ChuiziApp.toast("添加失敗！");
				}
			}else if (url != null && "User.asmx/UpdateUserAddress".equals(url)) {
				Map map = JSON.parseObject(newStr2, Map.class);
				String code=map.get("code").toString();
				if("100".equals(code)){
					ChuiziApp.toast("修改成功！");
					finish();
				}else{
					ChuiziApp.toast("修改失敗！");
				}
			}else if (url != null && "User.asmx/UpdateDefault".equals(url)) {
				Map map = JSON.parseObject(newStr2, Map.class);
				String code=map.get("code").toString();
				if("100".equals(code)){
					ChuiziApp.toast("設置默認成功！");
					finish();
				}else{
					ChuiziApp.toast("設置默認失敗！");
				}
			}else if (url != null && "User.asmx/DeleteUserAddress".equals(url)) {
				Map map = JSON.parseObject(newStr2, Map.class);
				String code=map.get("code").toString();
				if("100".equals(code)){
					ChuiziApp.toast("刪除成功！");
					finish();
				}else{
					ChuiziApp.toast("刪除失敗！");
				}
			}
		}else{
			ChuiziApp.toast("服務異常");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moren_btn:
			moren();
			break;
		case R.id.shanchu_iv:
			shanchu();
			break;
		case R.id.confirm:
			//当点击了确定按钮
			ChuiziApp.toast(popupWindow.getmCurrentProviceName()+","+popupWindow.getmCurrentCityName()+","+popupWindow.getmCurrentAreaName());
			break;
		case R.id.iv_left:
			finish();
			break;
		case R.id.font_tv:
			// Fields are checked in the order name, phone, region, detail. The first empty one
			// stops the submit with its toast. The postcode may be empty.
			if(name_et.getText().toString().trim().equals("")){
				ChuiziApp.toast("請輸入收貨人姓名");
				return;
			}else if(phone_et.getText().toString().trim().equals("")){
				ChuiziApp.toast("請輸入手機號");
				return;
			}else if(city_et.getText().toString().trim().equals("")){
				ChuiziApp.toast("請選擇省市區/縣");
				return;
			}else if(address_et.getText().toString().trim().equals("")){
				ChuiziApp.toast("請輸入詳細地址");
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			// An edit identifies the address by its own Code and sends no user id. An add sends
			// the logged-in user's Code as userid instead.
			if(update!=null && "update".equals(update)){
				map.put("url", "User.asmx/UpdateUserAddress");
				map.put("userName", name_et.getText().toString().trim());
				map.put("address", address_et.getText().toString().trim());
				map.put("provinceAddress", city_et.getText().toString().trim());
				map.put("telphone", phone_et.getText().toString().trim());
				map.put("code", dataMap.get("Code").toString());
				map.put("postCode", bianma_et.getText().toString().trim());
			}else{
				map.put("url", "User.asmx/AddUserAddress");
				map.put("userid", ChuiziApp.czapp.user.getCode());
				map.put("userName", name_et.getText().toString().trim());
				map.put("address", address_et.getText().toString().trim());
				map.put("telphone", phone_et.getText().toString().trim());
				map.put("postCode", bianma_et.getText().toString().trim());
				map.put("provinceAddress", city_et.getText().toString().trim());
			}
			// The server's reply is handled in end() under the same url value.
			new HttpUtil(this, map, true, "").HttpPost();
			break;

		default:
			break;
		}
	}

	/**
	 * Marks the edited address as the user's default. Needs dataMap, so it only works when the
	 * screen was opened for editing.
	 */
	private void moren() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "User.asmx/UpdateDefault");
		map.put("addressCode",dataMap.get("Code").toString());
		map.put("userCode",dataMap.get("UserCode").toString());
		new HttpUtil(this, map, true, "").HttpPost();
	}
	
	/**
	 * Deletes the edited address by its Code, sent as "addressid". It also needs dataMap.
	 */
	private void shanchu() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "User.asmx/DeleteUserAddress");
		map.put("addressid",dataMap.get("Code").toString());
		new HttpUtil(this, map, true, "").HttpPost();
	}

	/**
	 * 打开PopupWindow
	 */
	private void initPopupWindow() {
		popupWindow = new ChooseCityPopupWindow(this, this);
		popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
	}


	@Override
	public void onLeftBtnClick() {
		finish();
	}


}
