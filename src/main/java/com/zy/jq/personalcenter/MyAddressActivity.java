/*
 * Lists the user's delivery addresses and, when opened with the "change" extra, lets the caller
 * pick one. onResume posts GetUserAddressList through HttpUtil, and end() loads the reply into
 * dataList and NeedsAdapter. Tapping a row opens AddAddressActivity with that row's map for
 * editing, and the add button opens it with no data. In pick mode, font_tv returns the row whose
 * IsDefault reads "True".
 */
package com.zy.jq.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import java.util.List;
import java.util.Map;

public class MyAddressActivity   extends BaseActivity  implements View.OnClickListener,
MyTitleView.LeftBtnListener,OnHttpBack{
	//地址列表listview
	private PullToRefreshListView pullToRefreshView;
	private Button add_address;
	/**
	 * Only onPullUpToRefresh sets it false. With pulling disabled, each reply replaces dataList.
	 */
	boolean isPullFromStart=true;
	private NeedsAdapter needsAdapter;
	private TextView tv_title;
	private ImageView iv_left;
	/**
	 * Holds "change" when the caller expects an address back, which switches the title, shows
	 * font_tv and enables its confirm action.
	 */
	String change;//更换地址标记
	private TextView font_tv;//顶部更换字体布局

	
	 public List<Map>  dataList=new  ArrayList<Map>();
	 
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaddress);
		//接收更换地址标记
				change=getIntent().getStringExtra("change");
				
		//初始化控件
		initView();
	}
	
	 @Override
	public void onResume() {
		super.onResume();
		currentPage=1;
		getDatas(true);
	}

	//初始化views 
	private void initView()
	{
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("我的收货地址");
	
		iv_left=(ImageView)findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		
		font_tv=(TextView)findViewById(R.id.font_tv);
		//更换字体
		if(change!=null&&"change".equals(change)){
			tv_title.setText("选择收货地址");
			font_tv.setText("确定更换");
				font_tv.setOnClickListener(this);
			
		}else{
			font_tv.setVisibility(View.GONE);
		}
		add_address=(Button)findViewById(R.id.add_address);
		add_address.setOnClickListener(this);
		//listview
		pullToRefreshView=(PullToRefreshListView)findViewById(R.id.pull_to_refresh_listview);
		// Pulling is disabled, so the listener below does not run from gestures, and loads come
		// from onResume.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void  onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isPullFromStart=true;
				currentPage=1;
				getDatas(true);
			}

			@Override
			public void  onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isPullFromStart=false;
				getDatas(true);
			}
		});
		
		/**
		 * item 点击
		 */
		pullToRefreshView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击进入修改界面
				onclickitem(position-1,view.findViewById(R.id.check_iv));
			}
		
		});
			dataList=new ArrayList<Map>();
		    needsAdapter=new NeedsAdapter(this, dataList, R.layout.needs_adapter_item_myaddress,"myaddress");
			pullToRefreshView.setAdapter(needsAdapter);
			pullToRefreshView.onRefreshComplete();	

	}
	
	  private int currentPage=1;
	  private int pageSize=15;
	/**
	 * 从服务器取得数据
	 * 
	 */
	private void getDatas(boolean isShowProgress){
		//http请求
		Map<String, String> map=new HashMap<String, String>();
		map.put("url", "User.asmx/GetUserAddressList");
		map.put("userID",ChuiziApp.czapp.user.getCode());
		// Sends pageIndex "1" whatever currentPage holds, and currentPage is counted up after the
		// post but never sent.
		map.put("pageIndex","1");
	
		new HttpUtil(MyAddressActivity.this, map, true,"").HttpPost();

		currentPage++;
	}
	
	//item点击按钮 进入修改界面
	private  void onclickitem(int position,View v){
		Intent intent=new Intent(MyAddressActivity.this,AddAddressActivity.class);
		// The "update" extra and the row map under "datamap" mark this open as an edit. onResume
		// reloads the list when it returns.
		intent.putExtra("update", "update");
		//修改后返回  刷新界面
		Bundle bundleNeed = new Bundle();
		bundleNeed.putSerializable("datamap",(Serializable) dataList.get(position));
		intent.putExtras(bundleNeed);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:	
			finish();
			break;
		case R.id.add_address://添加地址

			Intent intent = new Intent(MyAddressActivity.this,AddAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.font_tv://确定更换
			// The ticked (default) address goes back under "map" with RESULT_OK, as
			// ChooseAddressActivity returns its choice.
			for (Map map : dataList) {
				// The first row whose IsDefault reads "True" is returned. If no row is marked, a
				// toast asks the user to add an address and the screen stays open.
				if (map.get("IsDefault") != null && "True".equals(map.get("IsDefault").toString())) {
					Intent back = new Intent();
					back.putExtra("map", (Serializable) map);
					setResult(RESULT_OK, back);
					finish();
					return;
				}
			}
			ChuiziApp.toast("請添加收貨地址");
			break;
		default:
			break;
		}
		
		
	}
	@Override
	public void getData(String str, String url)throws Exception {
		
	}
	@Override
	public void end(String rtnStr, String url)throws Exception {
		// This empty-reply path returns before onRefreshComplete.
		if(rtnStr==null||"".equals(rtnStr)){
			ChuiziApp.toast("服務異常");
			return;
		}
		// The reply is filtered, then URL-decoded as UTF-8, before fastjson parses it.
		String ret = URLDecoder.decode(ChuiziApp.filterString(rtnStr), "utf-8");
		
		//地址
		if(url!=null&&"User.asmx/GetUserAddressList".equals(url)){
			  Map map=JSON.parseObject(ret, Map.class);
			  String code=map.get("code").toString();
			  // Only code "100" updates the list. Any other code leaves the current rows shown.
			  if("100".equals(code)){
				  if(isPullFromStart){
					  dataList=JSON.parseArray(map.get("result").toString(), Map.class) ;
				  }else {
					  dataList.addAll(JSON.parseArray(map.get("result").toString(), Map.class));
				   }
				  needsAdapter.setList(dataList);
				  needsAdapter.notifyDataSetChanged();
			  }
		}
	
		// Runs after every non-empty reply, whichever url it answers.
		pullToRefreshView.onRefreshComplete();	
	}
	
	@Override
	public void onLeftBtnClick() {
		this.finish();
	}
 
}
