/*
 * Loads every page of branches for one city before the user picks one. getDatas posts a request
 * for currentPage with the device position from ChuiziApp. end appends each page to dataList and
 * calls getDatas again until currentPage reaches TotalPage. needsAdapter renders dataList
 * directly, so every append is followed by notifyDataSetChanged. A tap returns the branch's fields
 * as strings with RESULT_OK and finishes.
 */
package com.zy.jq.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the branches of the city in the extras "city" and "code" (every page), and returns the
 * tapped one to ChooseCityActivity: Name, Code, Latitude, Longitude, Address, and the city as
 * cityCode and cityName.
 */
public class ChooseBranchActivity extends BaseActivity implements MyTitleView.LeftBtnListener,OnHttpBack{

	private MyTitleView mMyTitleView;
	private ListView listview;
	private NeedsAdapter needsAdapter;
	/**
	 * Shared with needsAdapter and the click handler. The list is only ever appended to, so tapped
	 * positions stay valid.
	 */
	private List<Map> dataList = new ArrayList<Map>();
	private String city;
	private String cityCode;
	/**
	 * 1-based page number sent as page_index; end raises it before each follow-up request.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosebranch);
		city = getIntent().getStringExtra("city");
		cityCode = getIntent().getStringExtra("code");

		mMyTitleView = (MyTitleView) findViewById(R.id.top_title);
		mMyTitleView.setTitle("選擇分店");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);

		listview = (ListView) findViewById(R.id.listview);
		needsAdapter = new NeedsAdapter(this, dataList, R.layout.needs_adapter_item_choosebranch, "choosebranch");
		listview.setAdapter(needsAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map map = dataList.get(position);
				Intent intent = new Intent();
				// String.valueOf turns a missing key into the text "null" rather than a null
				// extra.
				intent.putExtra("Name", String.valueOf(map.get("Name")));
				intent.putExtra("Code", String.valueOf(map.get("Code")));
				intent.putExtra("Latitude", String.valueOf(map.get("Latitude")));
				intent.putExtra("Longitude", String.valueOf(map.get("Longitude")));
				intent.putExtra("Address", String.valueOf(map.get("Address")));
				// The city fields are copied from the incoming intent, not taken from the branch.
				intent.putExtra("cityCode", cityCode);
				intent.putExtra("cityName", city);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		getDatas();
	}

	private void getDatas() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Branch.asmx/GetBranchListNew");
		map.put("page_index", currentPage + "");
		map.put("keyword", "-10");
		// lo and la come from ChuiziApp's last location fix and are 0.0 until one has arrived.
		map.put("lo", ChuiziApp.czapp.lontitude + "");
		map.put("la", ChuiziApp.czapp.latitude + "");
		map.put("order", "1");
		map.put("city", city);
		map.put("cityCode", cityCode);
		new HttpUtil(this, map, true, "").HttpPost();
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void getData(String rtnStr, String url) throws Exception {}

	/** Adds each page to the list and asks for the next one until TotalPage. */
	@Override
	public void end(String rtnStr, String url) throws Exception {
		if (rtnStr != null && !"".equals(rtnStr)) {
			// The reply may arrive wrapped in <string> XML and URL-encoded, so it is unwrapped and
			// decoded before JSON parsing.
			rtnStr = ChuiziApp.filterString(rtnStr);
			rtnStr = URLDecoder.decode(rtnStr, "utf-8");
			Map map = JSON.parseObject(rtnStr, Map.class);
			// code is compared as text, so it matches whether it is a number or a string. Any
			// other code leaves the list unchanged and shows no message.
			if ("100".equals(String.valueOf(map.get("code")))) {
				dataList.addAll(JSON.parseArray(map.get("result").toString(), Map.class));
				needsAdapter.notifyDataSetChanged();
				// For example, with TotalPage 3, pages 1, 2 and 3 are fetched in turn, and then
				// currentPage stays at 3.
				if (currentPage < Integer.parseInt(map.get("TotalPage").toString())) {
					currentPage++;
					getDatas();
					return;
				}
			}
		} else {
			// The toast is shown only for an empty or null reply.
			ChuiziApp.toast("网络服务异常");
		}
	}
}
