package com.zy.jq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.activity.ReleaseActivity;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.logic.LoginActivity;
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
 * Lets the user pick a category from the server's hot category list before publishing. Every
 * onResume resets paging and posts GetHotCategoryList through HttpUtil, and the reply reaches
 * end(), which decodes it, replaces or extends dataList according to isPullFromStart and refreshes
 * the NeedsAdapter. Tapping a row sends that row's Code as "hostclasscode" to ReleaseActivity, or
 * to LoginActivity first when no user is signed in.
 */
public class ChooseClassifyActivity extends BaseActivity implements
View.OnClickListener, MyTitleView.LeftBtnListener,OnHttpBack {
	
	private ImageView iv_left;
	String change;
	public List<Map> dataList = new ArrayList<Map>();
	private PullToRefreshListView pullToRefreshView;
	private NeedsAdapter needsAdapter;
	private int currentPage = 1;
	private TextView tv_title; 
	private TextView font_tv;
	private int pageSize = 15;
	boolean isPullFromStart = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooseclassify);
		initView();
	}
	 
	@Override
	public void onResume() {	
		super.onResume();
		currentPage = 1;
		// Runs on every return to this screen, so the list is reloaded after coming back from
		// login or publishing.
		getDatas(true);
	}
	
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择活动分类");
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		font_tv = (TextView) findViewById(R.id.font_tv);
		font_tv.setVisibility(View.GONE);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		// Gestures are disabled here, so loading happens only from onResume.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					isPullFromStart=true;
					currentPage = 1;
					getDatas(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					isPullFromStart=false;
					getDatas(true);
			}
		});
		pullToRefreshView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The pull-to-refresh list places its header at position 0, so tapped
						// position 1 maps to dataList index 0.
						onclickitem(position-1,view.findViewById(R.id.check_iv));
				}
			});
		// An empty list gives the adapter something to bind before the first reply arrives.
		dataList = new ArrayList<Map>();
		needsAdapter=new NeedsAdapter(ChooseClassifyActivity.this, dataList,R.layout.needs_adapter_item_chooseclassify,"chooseclassify");
		pullToRefreshView.setAdapter(needsAdapter);
		pullToRefreshView.onRefreshComplete();
		
	}
	
	private void getDatas(boolean isShowProgress) {
		Map<String, String> map = new HashMap<String, String>();
		// The request carries only the url key, so no page number is sent.
		map.put("url", "Branch.asmx/GetHotCategoryList");
		HttpUtil httpUtil = new HttpUtil(ChooseClassifyActivity.this, map, true, "");
		httpUtil.HttpPost();
		 currentPage +=1;
	}
	private void onclickitem(int position,View view) {
		Map map = dataList.get(position);
		Intent intent;
		// The same extra name "hostclasscode" is used on both paths, so the chosen category
		// reaches whichever screen opens.
		if(ChuiziApp.czapp.user == null) {
			intent = new Intent(ChooseClassifyActivity.this, LoginActivity.class);
			intent.putExtra("fromto", "ReleaseActivity");
		} else {
			intent = new Intent(ChooseClassifyActivity.this, ReleaseActivity.class);	
		}
		// A row without a "Code" entry makes toString() throw NullPointerException.
		intent.putExtra("hostclasscode", map.get("Code").toString());
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_left:
			
			ChooseClassifyActivity.this.finish();
			
			break;
		}

	}
	@Override
	public void onLeftBtnClick() {
		ChooseClassifyActivity.this.finish();
		
	}
	@Override
	public void getData(String rtnStr,String url)throws Exception {
	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		if(null!=rtnStr&&!"".equals(rtnStr)){
			// The text is filtered by ChuiziApp.filterString and then URL-decoded as UTF-8 before
			// parsing; a malformed escape makes URLDecoder throw IllegalArgumentException.
			rtnStr=ChuiziApp.filterString(rtnStr);
			rtnStr=  URLDecoder.decode(rtnStr, "utf-8");
			if(null!=url){
				if("Branch.asmx/GetHotCategoryList".equals(url)){
					Map map = JSON.parseObject(rtnStr, Map.class);
					String code = map.get("code").toString();
					// Only code "100" changes the list; any other code leaves the current rows in
					// place.
					if("100".equals(code)){
							if(isPullFromStart){
								// A fresh load swaps in a new list object, so setList below is
								// what points the adapter at it before notifyDataSetChanged.
								dataList = JSON.parseArray(map.get("result").toString(), Map.class);
							}else{
								dataList.addAll(JSON.parseArray(map.get("result").toString(), Map.class));
							}
							needsAdapter.setList(dataList);
							needsAdapter.notifyDataSetChanged();
					}				
			}
		}
			 // Stops the refresh indicator for any non-empty reply, whatever its url or code.
			 pullToRefreshView.onRefreshComplete();
	}else{
		
		// Shows a service-error toast for a null or empty reply; this branch does not call
		// onRefreshComplete.
		ChuiziApp.toast("服務異常");
	}
	}

}
