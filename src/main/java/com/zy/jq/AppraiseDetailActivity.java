/*
 * Shows a list of review entries handed in through the launching intent's "data" extra, drawn by
 * NeedsAdapter with the appraiselist row layout. Nothing in this class sends a request; the list
 * is bound once in initView, and the refresh handlers, if they fire, only rebuild the adapter over
 * the same list. The title bar's left button finishes the screen, and end() shows a service-error
 * toast when a reply is null or empty.
 */
package com.zy.jq;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppraiseDetailActivity extends BaseActivity implements
		View.OnClickListener, MyTitleView.LeftBtnListener,OnHttpBack {

	private MyTitleView mMyTitleView;
	public List<Map> dataList = new ArrayList<Map>();
	private PullToRefreshListView pullToRefreshView;
	private NeedsAdapter needsAdapter;
	private int currentPage = 1;
	private int pageSize = 15;
	boolean isPullFromStart = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appraisedetail);
		// Replaces the empty list from the field initializer; if the extra is absent,
		// getSerializableExtra returns null and dataList becomes null.
		dataList = (List<Map>) getIntent().getSerializableExtra("data");
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		mMyTitleView = (MyTitleView) this.findViewById(R.id.top_title);
		mMyTitleView.setTitle("评论详情");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);
		
		
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		// With Mode.DISABLED the library does not start refreshes from gestures, so the listener
		// below is not reached by pulling.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Both handlers bind a new adapter to the unchanged dataList, so a refresh
						// redraws the same entries and then stops the refresh indicator.
						isPullFromStart = true;
						needsAdapter = new NeedsAdapter(AppraiseDetailActivity.this, dataList,
								R.layout.needs_adapter_item_appraiselist,"appraiselist");
						needsAdapter.setList(dataList);
						pullToRefreshView.setAdapter(needsAdapter);
						pullToRefreshView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPullFromStart = false;
						needsAdapter = new NeedsAdapter(AppraiseDetailActivity.this, dataList,
								R.layout.needs_adapter_item_appraiselist,"appraiselist");
						needsAdapter.setList(dataList);
						pullToRefreshView.setAdapter(needsAdapter);
						pullToRefreshView.onRefreshComplete();
					}
				});
		pullToRefreshView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});
		// Initial binding; the list is given both to the constructor and to setList, which is the
		// pattern the refresh handlers repeat.
		needsAdapter = new NeedsAdapter(AppraiseDetailActivity.this, dataList,
				R.layout.needs_adapter_item_appraiselist,"appraiselist");
		needsAdapter.setList(dataList);
		pullToRefreshView.setAdapter(needsAdapter);
		pullToRefreshView.onRefreshComplete();
		
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}

	}
	/**
	 * 标题栏左按钮点击方法
	 */
	public void onLeftBtnClick() {
		// Closes only this screen; the exit broadcast in BaseActivity.close() is not sent.
		finish();
	}

	

	@Override
	public void getData(String rtnStr,String url)throws Exception {
	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		if(null!=rtnStr&&!"".equals(rtnStr)){
			// A malformed reply makes the JSONObject constructor throw JSONException, which leaves
			// end() through its throws clause; the login url branch takes no action.
			JSONObject jsonObject = new JSONObject(rtnStr);if(null!=url){
			if("user/user_appLogin.action".equals(url)){
				
			}
		}
	}else{
		
		ChuiziApp.toast("服务异常");
	}
}

}
