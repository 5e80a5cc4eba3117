package com.zy.jq;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.activity.ActivityDetailActivity;
import com.zy.jq.activity.ReleaseActivity;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.logic.LoginActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the activities in one category, named by the "Name" and "hotlistclasscode" intent extras,
 * with pull-down to reload and pull-up to load the next page. getDatas posts GetHotListNew2 with
 * the current page and then advances the counter, and end() either replaces dataList or appends to
 * it according to isPullFromStart. Opening a row's detail sets refresh, so the following onResume
 * reloads from page 1. font_tv starts publishing in this category, via LoginActivity when nobody
 * is signed in, and end() also shows a toast with the result of a MessageAdd reply.
 */
public class ClassifyListActivity extends BaseActivity implements	View.OnClickListener,OnHttpBack {
	
	private ImageView iv_left;
	public List<Map> dataList = new ArrayList<Map>();
	private PullToRefreshListView pullToRefreshView;
	private NeedsAdapter needsAdapter;
	private int currentPage = 1;
	private TextView tv_title; 
	private TextView font_tv;
	private int pageSize = 15;
	String hotlistclasscode;
	String Name;
	boolean isPullFromStart = true;
	private PopupWindow popupWindow;
	private View top_title;
	private ImageView cancel;
	private EditText edit_et;
	private View searchview;
	private String receiveUserCode;
	private boolean refresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classifylist);
		
		hotlistclasscode = getIntent().getStringExtra("hotlistclasscode");
		Name = getIntent().getStringExtra("Name");
		initView();
		// The first load happens here rather than in onResume, which reloads only when refresh is
		// set, so startup sends a single request.
		getDatas();
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		// refresh is set only by a row tap, so returning from the detail screen reloads page 1
		// while returning from login or publishing does not.
		if(refresh) {
			isPullFromStart = true;
			currentPage = 1;
			getDatas();
			// Cleared so that later resumes do not reload again.
			refresh = false;
		}
	}
	
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(Name);
		font_tv = (TextView) findViewById(R.id.font_tv);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		font_tv.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		iv_left.setImageResource(R.drawable.back_btn);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-down resets to page 1, and the reply replaces the list.
					isPullFromStart=true;
					currentPage = 1;
					getDatas();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					isPullFromStart=false;
					// currentPage already points at the next page because getDatas advanced it
					// after the last request.
					getDatas();
			}
		});
		pullToRefreshView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					refresh = true;
					Intent intent = new Intent(ClassifyListActivity.this, ActivityDetailActivity.class);
					// Subtracts one for the header row at position 0; "Code" must be present or
					// toString() throws.
					intent.putExtra("Code", dataList.get(position-1).get("Code").toString());
					startActivity(intent);
				}
			});
		dataList = new ArrayList<Map>();
		needsAdapter=new NeedsAdapter(ClassifyListActivity.this, dataList,R.layout.needs_adapter_item_frag33,"frag3");
		pullToRefreshView.setAdapter(needsAdapter);
		pullToRefreshView.onRefreshComplete();
		
	}
	
	private void getDatas() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", "Branch.asmx/GetHotListNew2");
			map.put("keyword", "-10");
			// The page is sent before the counter moves: onCreate asks for page 1 and leaves
			// currentPage at 2, so the first pull-up asks for page 2.
			map.put("page_index", currentPage+"");
			map.put("hotlistclasscode", hotlistclasscode);
			map.put("order", "1");
			HttpUtil httpUtil = new HttpUtil(ClassifyListActivity.this, map, true, "");
			httpUtil.HttpPost();
			// The counter advances when the request is sent, not when it succeeds, so a failed
			// request still moves paging forward.
			currentPage +=1;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		
		// A default placed first does not stop matching against the cases below it.
		case R.id.iv_left:
			ClassifyListActivity.this.finish();
			break;

		case R.id.font_tv:
			// 未登录先去登录，否则发布活动
			Intent intent;
			// Both branches pass hostclasscode, so the category reaches either LoginActivity or
			// ReleaseActivity.
			if(ChuiziApp.czapp.user == null) {
				intent = new Intent(ClassifyListActivity.this, LoginActivity.class);
				intent.putExtra("fromto", "ReleaseActivity");
				intent.putExtra("hostclasscode", hotlistclasscode);
				startActivity(intent);
			} else {
				intent = new Intent(ClassifyListActivity.this, ReleaseActivity.class);
				intent.putExtra("hostclasscode", hotlistclasscode);
				startActivity(intent);
			}
						
			break;
		}

	}
	
	/**
	 * Builds a full-screen popup from tankuang_popupwindow over a semi-transparent black
	 * background; its two buttons send clicks to this activity's onClick, and edit_et keeps the
	 * text field.
	 */
	private void initPopupWindow() {
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = layoutInflater.inflate(R.layout.tankuang_popupwindow, null);
		Button quxiao_btn = (Button)view.findViewById(R.id.quxiao_btn);
		Button fabiao_btn = (Button)view.findViewById(R.id.fabiao_btn);
		edit_et = (EditText)view.findViewById(R.id.edit_et);
		quxiao_btn.setOnClickListener(this);
		fabiao_btn.setOnClickListener(this);
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);	
		// Consumes every touch on the popup's root view and dismisses the popup when a finger
		// lifts outside the bounds of the "relative" view.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
	            View centerview = view.findViewById(R.id.relative);
	            int top =  centerview.getTop();
	            int bottom = centerview.getBottom();
	            int left = centerview.getLeft();
	            int right = centerview.getRight();
	            int y=(int) event.getY();
	            int x=(int) event.getX();
	            if(event.getAction()==MotionEvent.ACTION_UP){
	                // Example: if the view spans top 200 to bottom 600, a lift at y=700 dismisses;
	                // a lift inside both ranges keeps the popup open.
	                if(y<top||y>bottom){
	                	popupWindow.dismiss();
	                }
	                if(x>right||x<left){
	                	popupWindow.dismiss();
	                }
	            }		
				return true;
			}
		});
	}
	@Override
	public void getData(String rtnStr,String url)throws Exception {
	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		if(null!=rtnStr&&!"".equals(rtnStr)){
			rtnStr=ChuiziApp.filterString(rtnStr);
			rtnStr=  URLDecoder.decode(rtnStr, "utf-8");
			// Parsing happens before the url check, so a reply that is not a JSON object throws
			// out of end() before either branch runs.
			JSONObject jsonObject = new JSONObject(rtnStr);
			if(null!=url){
			if("Branch.asmx/GetHotListNew2".equals(url)){
				Map map = JSON.parseObject(rtnStr, Map.class);
				String zt = map.get("code").toString();
				if("100".equals(zt)){
					// A failure reading or parsing "result" is caught here, so onRefreshComplete
					// below still runs.
					try {
						if(isPullFromStart){
							dataList = JSON.parseArray(jsonObject.getString("result"), Map.class);
						}else{
							// Pull-up appends the next page to the rows already shown.
							dataList.addAll(JSON.parseArray(jsonObject.getString("result"), Map.class));
						}
						needsAdapter.setList(dataList);
						needsAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
			} else if("User.asmx/MessageAdd".equals(url)) {
				Map map = JSON.parseObject(rtnStr, Map.class);
				String zt = map.get("code").toString();
				// Code "100" shows a success toast and closes the popup; any other code shows a
				// failure toast.
				if("100".equals(zt)) {	
					ChuiziApp.toast("留言成功");
					popupWindow.dismiss();
				} else {
					ChuiziApp.toast("留言失敗");
				}
			}
		}
			 // Stops the pull indicator for every non-empty reply.
			 pullToRefreshView.onRefreshComplete();
	}else{
		
		// Shows a service-error toast for a null or empty reply; this branch leaves the refresh
		// indicator running.
		ChuiziApp.toast("服務異常");
	}
	}

}
