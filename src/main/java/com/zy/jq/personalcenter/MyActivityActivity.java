/*
 * Shows the signed-in user's activities in a pull-to-refresh list and lets the user open, cancel
 * or phone about an entry. onResume and pull-down reset to page 1 and post GetMyHotList through
 * HttpUtil, and pull-up posts the next page. Replies come back through end(), which replaces
 * dataList on a fresh load or appends to it on pull-up, then hands it to NeedsAdapter. Cancelling
 * a row stores it in cancleMap, asks for confirmation in a dialog and posts QuitHotList, and end()
 * then drops that row from the list.
 */
package com.zy.jq.personalcenter;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import com.zy.jq.ChooseClassifyActivity;
import com.zy.jq.R;
import com.zy.jq.activity.ActivityDetailActivity;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * As the OnHttpBack, this activity gets every HttpUtil reply in end(), which tells list loads from
 * cancel replies by the url string.
 */
public class MyActivityActivity   extends BaseActivity  implements View.OnClickListener,
MyTitleView.LeftBtnListener,OnHttpBack,MyTitleView.RightBtnListener{
	private NeedsAdapter needsAdapter;
	//顶部
	private MyTitleView mMyTitleView;
	//搜索标题布局
	private View top_title,searchview;
	private ImageView cancel;//返回按钮
	private Button release;
	//活动列表listview
	private PullToRefreshListView pullToRefreshView;
	/**
	 * True means the next successful list reply replaces dataList and false means it is appended.
	 * It is set before every getDatas call.
	 */
	boolean isPullFromStart=true;
	
	 /**
	  * Shared by the adapter, the item click and the cancel flow. end() may swap in a new list
	  * object, so the adapter is pointed at it again with setList.
	  */
	 public List<Map>  dataList=new  ArrayList<Map>();
	 
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myactivity);
		//初始化控件
		initView();
	}
	
	 @Override
	public void onResume() {
	       super.onResume();
	       // Each return to this screen reloads from page 1, for example after
	       // ChooseClassifyActivity or the detail screen closes.
	       currentPage=1;
	       isPullFromStart=true;
	       getDatas(true);
	    }

	//初始化views 
	private void initView(){
		//顶部自定义
		mMyTitleView=(MyTitleView)findViewById(R.id.top_title);
		//标题
		mMyTitleView.setTitle("我的活动");
		//返回按钮
	    mMyTitleView.setLeftBtnListener(MyActivityActivity.this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		// The right button is hidden, so onRightBtnClick's search view is not reachable from the
		// title bar.
		mMyTitleView.setRightButtonVisibility(View.GONE);
          searchview=findViewById(R.id.searchview);
          top_title=findViewById(R.id.top_title);
          
          cancel=(ImageView)findViewById(R.id.cancel);
          // cancel undoes onRightBtnClick by showing the title bar again and hiding the search
          // view.
          cancel.setOnClickListener(this);
          
          release=(Button)findViewById(R.id.release);
          release.setOnClickListener(this);
	
		//listview
		pullToRefreshView=(PullToRefreshListView)findViewById(R.id.pull_to_refresh_listview);
		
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
				// currentPage is not reset here, because end() has already moved it past the last
				// page received.
				getDatas(true);
			}
		});
		
		/**
		 * item 点击
		 */
		pullToRefreshView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(MyActivityActivity.this,ActivityDetailActivity.class);
				// Rows start one place after dataList, so position 1 reads dataList[0]. That row's
				// HotListCode is sent as "Code".
				intent.putExtra("Code", dataList.get(position-1).get("HotListCode").toString());
				startActivity(intent);
			}
			
		});
			dataList=new ArrayList<Map>();
		    needsAdapter=new NeedsAdapter(this, dataList, R.layout.needs_adapter_item_myactivity,"myactivity",this);
		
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
		// end() dispatches on this same url string, so both must match exactly.
		map.put("url", "User.asmx/GetMyHotList");
		map.put("user_id",ChuiziApp.czapp.user.getCode());
		map.put("page_index",currentPage+"");
		map.put("keyWord","");
		new HttpUtil(MyActivityActivity.this, map, true,"").HttpPost();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			top_title.setVisibility(View.VISIBLE);
			searchview.setVisibility(View.GONE);
			
			break;
		case R.id.release://发起活动

			Intent intent = new Intent(MyActivityActivity.this,
					ChooseClassifyActivity.class);
			startActivity(intent);
			break;
		// The tag here is the row's map. It is kept in cancleMap so end() can remove that same
		// entry once QuitHotList succeeds.
		case R.id.quxiao_iv:
			//取消活动
			 cancleMap= (Map) v.getTag();
			 cancleActivity(cancleMap.get("HotListCode").toString());
			break;
		case R.id.lianxi_iv://拔打电话 v.getTag()  为电话
			
			// The tag here holds the phone text, which callPhone reduces to digits and dots.
			callPhone(v.getTag().toString());
			break;

		default:
			break;
		}
		
		
	}
	   /**
	    * Must still hold the cancelled row when the QuitHotList reply arrives, since end() removes
	    * whatever it holds then.
	    */
	   Map cancleMap;
	@Override
	public void getData(String str, String url)throws Exception {
		
	}
	@Override
	public void end(String rtnStr, String url)throws Exception {
		// An empty reply still completes the refresh, so the pull indicator stops.
		if(rtnStr==null||"".equals(rtnStr)){
			ChuiziApp.toast("服務異常");
			pullToRefreshView.onRefreshComplete();
			return;
		}
		String ret = URLDecoder.decode(ChuiziApp.filterString(rtnStr), "utf-8");
		// Constructing it throws on text that is not a JSON object, which leaves end() before
		// either branch runs.
		JSONObject  jsonObj = new JSONObject(ret);
		
		//列表
		if(url!=null&&"User.asmx/GetMyHotList".equals(url)){
			  Map map=JSON.parseObject(ret, Map.class);
			  String code=map.get("code").toString();
			  if("100".equals(code)){
				  // The page arrived, so the next pull up asks for the one after it. After a load
				  // of page 1, the next pull up asks for page 2.
				  currentPage++;
				  if(isPullFromStart){
					  // A fresh load replaces the list object, while an append keeps the same one.
					  // setList below covers both cases.
					  dataList=JSON.parseArray(map.get("result").toString(), Map.class) ;
				  }else {
					  dataList.addAll(JSON.parseArray(map.get("result").toString(), Map.class));
				   }
				  needsAdapter.setList(dataList);
				  needsAdapter.notifyDataSetChanged();
			  }
		}else if(url!=null&&"User.asmx/QuitHotList".equals(url)){//取消成功
			//取消成功再进行刷新
			  Map map=JSON.parseObject(ret, Map.class);
			  String code=map.get("code").toString();
			  if("100".equals(code)){
				  ChuiziApp.toast("取消成功");
				  // Removal is by map equality, so the first row equal to cancleMap is removed.
				  dataList.remove(cancleMap);
				  needsAdapter.setList(dataList);
				  needsAdapter.notifyDataSetChanged();
			  }else{
				  ChuiziApp.toast("取消失敗");
			  }
			
		}
		// Also runs after a non-100 code or an unmatched url, so the pull indicator stops.
		pullToRefreshView.onRefreshComplete();	
	}
	
	/**
	 * 电话联系供应商
	 * 
	 * @param number
	 */
	private void callPhone(String number) {
		if(number==null||"".equals(number)){
			ChuiziApp.toast("暫無電話信息");
			return ;
		}
		// Only runs of digits and dots are kept and joined. For example, "(010) 123-45.6" becomes
		// "01012345.6".
		String pattern = "[0-9\\.]+";		
		Pattern p=Pattern.compile(pattern);
		Matcher m=p.matcher(number);
		StringBuffer sb = new StringBuffer();
		while( m.find()){
			sb.append(m.group());
		}
		String phone_number = sb.toString();
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri
				.parse("tel:" + phone_number));
		startActivity(intent);
	}
	
	@Override
	public void onLeftBtnClick() {
		this.finish();
	}
	  @Override
	    public void onRightBtnClick() {
		  top_title.setVisibility(View.GONE);
		  searchview.setVisibility(View.VISIBLE);
	  }    
	  
	  
		/**
		 * 取消
		 */
		private void cancleActivity(final String HotListCode) {
			final Dialog dialog = new Dialog(MyActivityActivity.this, R.style.CommonDialog);
			// 获取Layout资源文件smssdk_send_msg_dialog
			int resId = cn.smssdk.framework.utils.R.getLayoutRes(
					MyActivityActivity.this, "smssdk_send_msg_dialog");
			// If the layout is not found, the method returns before show(), so the tap has no
			// visible effect.
			if (resId > 0) {
				dialog.setContentView(resId);
			} else {
				return;
			}
			// 获取提示标题id信息
			resId = cn.smssdk.framework.utils.R.getIdRes(MyActivityActivity.this,
					"title");
			TextView title = (TextView) dialog.findViewById(resId);
			title.setText("提示");
			// 获取提示文本tv_dialog_hint
			resId = cn.smssdk.framework.utils.R.getIdRes(MyActivityActivity.this,
					"tv_dialog_hint");
			TextView tv_dialog_hint = (TextView) dialog.findViewById(resId);
			tv_dialog_hint.setText("確定要刪除活動嗎？");

			resId = cn.smssdk.framework.utils.R.getIdRes(MyActivityActivity.this,
					"btn_dialog_ok");
			if (resId > 0) {
				((Button) dialog.findViewById(resId))
						.setOnClickListener(new View.OnClickListener() {
							// Dismisses first, then posts QuitHotList. The reply is handled in
							// end(), which removes cancleMap from the list.
							public void onClick(View v) {
								
								//取消操作...
								dialog.dismiss();
								Map<String, String> map = new HashMap<String, String>();
								map.put("url", "User.asmx/QuitHotList");
								map.put("user_id", ChuiziApp.czapp.user.getCode());
								map.put("hotListCode",HotListCode);
								new HttpUtil(MyActivityActivity.this, map, true,"").HttpPost();			
							}
						});
			}

			resId = cn.smssdk.framework.utils.R.getIdRes(MyActivityActivity.this,
					"btn_dialog_cancel");
			if (resId > 0) {
				((Button) dialog.findViewById(resId))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}

			// Tapping outside the dialog closes it, just as the cancel button does, and sends
			// nothing.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}


	
}
