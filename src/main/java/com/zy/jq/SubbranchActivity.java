/*
 * Lists one branch's service categories in a pull-to-refresh list that is loaded page by page from
 * the server. onCreate reads the branch code, coordinates, name and distance from the intent,
 * builds the header and list, and then requests the first page. Each getDatas call posts
 * currentPage and then advances it, and end() handles the GetShopClassList reply by replacing the
 * rows on a pull-down or appending them on a pull-up. Tapping a row opens ServiceListActivity for
 * that category, and the navigation row starts route guidance to the branch coordinates.
 */
package com.zy.jq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.service.ServiceListActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.DaoHang;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubbranchActivity extends BaseActivity implements View.OnClickListener,OnHttpBack {
	/**
	 * TotalPage and vipDiscount stay null until the first reply with code 100 fills them.
	 */
	private String Code,latitude,longitude,Distince,Name,vipDiscount,TotalPage;
	private ImageView back_iv;
	private RelativeLayout daohang_relative;
	private TextView distince_tv,tv_title;
	private PullToRefreshListView pullToRefreshView;
	private NeedsAdapter needsAdapter;
	public List<Map> dataList =new ArrayList<Map>();
	/**
	 * The next page to request. getDatas increments it right after posting, so after the first
	 * request it is 2.
	 */
	private int currentPage = 1;
	/**
	 * True replaces the list with the next reply; false appends that reply to the current rows.
	 */
	boolean isPullFromStart = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subbranch);
		Intent intent=getIntent();
		Code=intent.getStringExtra("Code");
		latitude=intent.getStringExtra("latitude");
		longitude=intent.getStringExtra("longitude");
		Name=intent.getStringExtra("Name");
		Distince=intent.getStringExtra("Distince");
		initView();
		getDatas(true);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	private void initView() {
		back_iv=(ImageView)findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		distince_tv=(TextView)findViewById(R.id.distince_tv);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(Name);
		// Distince must be a numeric string in metres, or parsing throws. For example, 1500
		// becomes "1.5Km", and 800 becomes ".8Km" because the "#.0" pattern drops a zero integer
		// digit.
		double dis=Double.parseDouble(Distince);
		String distince = new DecimalFormat("#.0").format(dis/1000);
		distince_tv.setText(distince+"Km");
		daohang_relative=(RelativeLayout)findViewById(R.id.daohang_relative);
		daohang_relative.setOnClickListener(this);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isPullFromStart = true;
				// A pull-down starts over from page 1, and the reply then replaces the rows.
				currentPage = 1;
				getDatas(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isPullFromStart = false;
				// A pull-up requests currentPage, which already points one past the last page
				// requested.
				getDatas(true);
			}
		});
		
		pullToRefreshView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(SubbranchActivity.this,ServiceListActivity.class);
				// The list view counts its header row, so position-1 is the index into dataList.
				// Each row map must contain Code, SubbranchCode, CategoryName and IsPreferential,
				// or toString throws.
				intent.putExtra("goodsClassCode", dataList.get(position-1).get("Code").toString());
				intent.putExtra("topTypeCode", "1");
				intent.putExtra("subcode", dataList.get(position-1).get("SubbranchCode").toString());
				intent.putExtra("vipDiscount", vipDiscount);
				intent.putExtra("CategoryName", dataList.get(position-1).get("CategoryName").toString());
				intent.putExtra("IsPreferential", dataList.get(position-1).get("IsPreferential").toString());
				startActivity(intent);
			}
		});
		// The adapter gets this list now, and end() passes it any replacement through setList.
		dataList = new ArrayList();
		needsAdapter = new NeedsAdapter(SubbranchActivity.this, dataList, R.layout.needs_adapter_item_main, "main");
		pullToRefreshView.setAdapter(needsAdapter);
		pullToRefreshView.onRefreshComplete();
	}
	private void getDatas(Boolean isShowProgress){
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Branch.asmx/GetShopClassList");
		map.put("subbranchCode", Code);
		map.put("topTypeCode", "1");
		map.put("page_index", currentPage+"");
		map.put("keyword", "-10");
		new HttpUtil(SubbranchActivity.this, map, true, "").HttpPost();
		// Example: the first call posts page_index 1 and leaves currentPage at 2.
		currentPage++;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.daohang_relative:
			DaoHang.startWebNavi(this, latitude, longitude);
			break;
		case R.id.back_iv:
			finish();
		}
	}
	@Override
	public void getData(String rtnStr, String url) throws Exception {

	}
	@Override
	public void end(String rtnStr, String url) throws Exception {
		// A null or empty reply shows a service-error toast and only stops the refresh spinner.
		if (rtnStr != null && !"".equals(rtnStr)) {
			String s = URLDecoder.decode(ChuiziApp.filterString(rtnStr),
					"utf-8");
			JSONObject jsonObject = new JSONObject(s);
			if(url!=null&&"Branch.asmx/GetShopClassList".equals(url)){
				if("100".equals(jsonObject.getString("code"))){
					TotalPage = jsonObject.getString("TotalPage");
					vipDiscount=jsonObject.getString("vipDiscount");
					String result=jsonObject.getString("result");
					if(isPullFromStart==true){
						// A pull-down swaps in a newly parsed list, so the previous rows are
						// dropped rather than merged.
						dataList=JSON.parseArray(result, Map.class);
					}else{
						dataList.addAll(JSON.parseArray(result, Map.class));
					}
					// The discount is scaled by ten before it reaches the adapter; "0.85", for
					// example, becomes "8.5". A missing or non-numeric value throws here.
					needsAdapter.setVipDiscount(Float.parseFloat(vipDiscount)*10+"");
					needsAdapter.setList(dataList);
	    			needsAdapter.notifyDataSetChanged();
	    			pullToRefreshView.onRefreshComplete();
				}else{
					// On a non-100 code, the list is cleared only while TotalPage is at least
					// currentPage; TotalPage comes from an earlier successful reply, if any.
					if(TotalPage!=null&&Integer.parseInt(TotalPage)>=currentPage){
						if(dataList!=null){
							dataList.clear();
						}else{
							dataList = new ArrayList();
						}
						needsAdapter.setList(dataList);
	        		}
	    			// The adapter is redrawn and the spinner stopped in both branches, even when
	    			// the list was left unchanged.
	    			needsAdapter.notifyDataSetChanged();
	    			pullToRefreshView.onRefreshComplete();
				}
			}
		}else{
			ChuiziApp.toast("服務異常");
			pullToRefreshView.onRefreshComplete();
		}
		
	}
}
