/*
 * Lists the logged-in user's delivery addresses. When started with the extra "change" set to
 * "change", it also lets the user pick one and returns it as the activity result. The list is
 * requested again on every onResume, so it also refreshes after returning from AddAddressActivity.
 * end() rebuilds the adapter and preselects the default address. The selection is one list index
 * kept in set, which the adapter shares. The confirm action returns that entry of dataList with
 * RESULT_OK.
 */
package com.zy.jq.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseAddressActivity extends BaseActivity implements
		View.OnClickListener, MyTitleView.LeftBtnListener, OnHttpBack {
	private ImageView iv_left;
	private TextView tv_title, font_tv;
	private PullToRefreshListView pullToRefreshView;
	private LinearLayout bottom_linear;
	private NeedsAdapter needsAdapter;
	/**
	 * Replaced on a fresh load and appended to otherwise. Indices in set refer to this list.
	 */
	public List<Map> dataList = new ArrayList<Map>();
	private int currentPage = 1;
	private int pageSize = 15;
	boolean isPullFromStart = true;
	private Button add_address;
	/**
	 * Holds at most one index, the selected address. The same object is handed to the adapter, so
	 * changes here show after notifyDataSetChanged.
	 */
	private Set<Integer> set;
	String change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaddress);
		change=getIntent().getStringExtra("change");
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		currentPage = 1;
		getDatas(true);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的收货地址");
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		font_tv=(TextView) findViewById(R.id.font_tv);
		if(change!=null && "change".equals(change)){
			tv_title.setText("选择收货地址");
			font_tv.setText("确定更换");
			font_tv.setOnClickListener(this);
		}else{
			font_tv.setVisibility(View.GONE);
		}
		set = new HashSet<Integer>();
		bottom_linear = (LinearLayout) findViewById(R.id.bottom_linear);
		add_address = (Button) findViewById(R.id.add_address);
		add_address.setOnClickListener(this);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		// Pulling is disabled, so loads come from onResume and isPullFromStart keeps its initial
		// true.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPullFromStart = true;
						currentPage = 1;
						getDatas(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPullFromStart = false;
						getDatas(true);
					}
				});
		pullToRefreshView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// the list has a header row, so positions are shifted by one
						onclickitem(arg2-1,arg1.findViewById(R.id.check_iv));
					}

				});

	}

	/**
	 * Requests the address list for the current user's Code. The reply reaches end() under the
	 * same url.
	 */
	private void getDatas(boolean isShowProgress) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "User.asmx/GetUserAddressList");
		map.put("userID", ChuiziApp.czapp.user.getCode());
		map.put("pageIndex", "1");
		new HttpUtil(this, map, true, "").HttpPost();
		currentPage++;
	}

	@Override
	public void getData(String rtnStr, String url) throws Exception {
		
	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		if (rtnStr != null && !"".equals(rtnStr)) {
			String newStr = ChuiziApp.filterString(rtnStr);
			String newStr2 = URLDecoder.decode(newStr, "utf-8");
			if (url != null && "User.asmx/GetUserAddressList".equals(url)) {
				Map map = JSON.parseObject(newStr2, Map.class);
				String code = map.get("code").toString();
				if ("100".equals(code)) {
					// A fresh load replaces the list and creates a new adapter.
					if (isPullFromStart) {
						dataList = JSON.parseArray(map.get("result").toString(), Map.class);
						if(dataList.size()!=0){
							bottom_linear.setVisibility(View.GONE);
							needsAdapter = new NeedsAdapter(this,dataList,R.layout.needs_adapter_item_chooseaddress,"chooseaddress");
							// The last entry whose IsDefault is "True" wins, and index 0 is used
							// if none is. For example, with flags False, True, False, defultOn
							// becomes 1.
							int defultOn=0;
							for (int i = 0; i < dataList.size(); i++) {
								Map map4=dataList.get(i);
								if(map4.get("IsDefault")!=null && "True".equals(map4.get("IsDefault").toString())){
									defultOn=i;
								}
							}
							set.clear();
							set.add(defultOn);
							needsAdapter.setAddressSet(set);
							pullToRefreshView.setAdapter(needsAdapter);
							pullToRefreshView.onRefreshComplete();
						}else{
							bottom_linear.setVisibility(View.VISIBLE);
							ChuiziApp.toast("請添加收貨地址");
						}
					} else {
						dataList.addAll(JSON.parseArray(map.get("result").toString(), Map.class));
					}
					if (needsAdapter != null) {
						needsAdapter.setList(dataList);
						needsAdapter.notifyDataSetChanged();
					}
				} else {
					// Any code other than "100" is handled like an empty list.
					bottom_linear.setVisibility(View.VISIBLE);
					ChuiziApp.toast("請添加收貨地址");
				}

			}
			pullToRefreshView.onRefreshComplete();
		} else {
			ChuiziApp.toast("服務異常");
		}
	}
	/**
	 * position is the list index after the header shift. Tapping the selected row does nothing.
	 * Otherwise the tapped row's icon is checked at once, the selection is replaced, and the
	 * refresh lets the adapter redraw the other rows.
	 */
	private void onclickitem(int position,View v) {
		if(!set.contains(position)){
			v.setBackgroundResource(R.drawable.checked);
		set.clear();
		set.add(position);
		needsAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.font_tv:
			if (dataList.size() == 0) {
				ChuiziApp.toast("請添加收貨地址");
				return;
			}
			int position=0;
			// set holds at most one entry, so the loop leaves position at the selected index, or
			// at 0 if nothing is selected.
			for (Integer posi : set) {
				 position=posi;
			}
			Map map=dataList.get(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The chosen address map is returned to the caller under the key "map".
			bundle.putSerializable("map", (Serializable) map);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.add_address:
			// No result is awaited here; onResume reloads the list when the user comes back.
			Intent intent2 = new Intent(this, AddAddressActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

}
