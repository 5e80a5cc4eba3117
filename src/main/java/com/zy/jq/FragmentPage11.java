/*
 * Shows one branch's shop categories in a pull-to-refresh list, a keyword goods search in a second
 * list, and the distance from the user to the branch. Each fetch runs on a new thread that posts
 * the raw reply and its endpoint path to mHandler as NORMAL, or posts EXCEPTION on failure. On the
 * main thread, end() picks the branch by endpoint path and posts the parsed JSON back as message
 * 2, 3 or 4, where the decoded "result" field fills the list or the distance label. Branch code,
 * coordinates, distance and the isRefresh flag are shared through ChuiziApp.czapp, and choosing a
 * city there reloads both the list and the distance.
 */
package com.zy.jq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.logic.ChooseCityActivity;
import com.zy.jq.service.ServiceListActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.DaoHang;
import com.zy.jq.utils.HttpUtil;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FragmentPage11 extends Fragment implements OnClickListener{
	/**
	 * Root view inflated once and reused across view recreations, so list state and listeners
	 * survive.
	 */
	View linearLayout;
	/**
	 * Codes that fetch threads post to mHandler: NORMAL carries [reply, endpoint path] and
	 * EXCEPTION carries nothing.
	 */
	private final int NORMAL = 10;
	private final int EXCEPTION = 20;
	private Handler mHandler;
	private RelativeLayout daohang_relative;
	View searchview;
	View maintitle;
	private PullToRefreshListView pullToRefreshView;
	private TextView tv_title;
	private ImageView list_iv,search_iv,cancel;
	private EditText search_et;
	private LinearLayout search_linear;
	/**
	 * Rows backing needsAdapter; a first-page load replaces it and a next-page load appends to it.
	 */
	public List<Map> dataList = new ArrayList<Map>();
	String TotalPage;//总页数
	String vipDiscount;
	/**
	 * Page number sent with the next category request; it only advances after a reply whose code
	 * is "100".
	 */
	private int currentPage = 1;
	/**
	 * True when the next category reply should replace the rows rather than append them.
	 */
	boolean isPullFromStart = true;	
	
	/**
	 * Search-side counterparts of the category list state, driven by getSearchDatas and message 4.
	 */
	public List<Map> searchList = new ArrayList<Map>();
	String searchTotalPage;
	private int currentSearchPage = 1;
	boolean isSearchPullFromStart = true;	
	private PullToRefreshListView search_listview;
	private NeedsAdapter searchAdapter;
	
	/**
	 * Set when this fragment itself opens another screen, so the next onResume skips one isRefresh
	 * reload.
	 */
	private boolean isThisPage;
	private TextView juli_tv;
	private NeedsAdapter needsAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
 
	/**
	 * On the first call, inflates the layout, wires it, and starts the category and distance
	 * fetches; later calls return the cached view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(linearLayout == null){
			linearLayout = inflater.inflate(R.layout.fragment_1, null);
			initView();
			getDatas(true);//初始化数据
			getDistince(false);
		}
		return linearLayout;
	}
	/**
	 * Refreshes the distance label, which may have changed while the fragment was hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		juli_tv.setText("距离:"+ChuiziApp.czapp.Distanse+"Km");
		
		if(ChuiziApp.czapp.isRefresh){
			// When isThisPage is set, the reload already happened in onActivityResult, so only the
			// page flag is cleared and isRefresh stays set.
			if(!isThisPage){
				isPullFromStart = true;
				currentPage = 1;
				getDatas(true);
				ChuiziApp.czapp.isRefresh = false;
			}
			isThisPage = false;
		}
		
	}
	
	@Override	
	public void onPause() {		
		super.onPause();		
	}
	/**
	 * Binds views and listeners, attaches needsAdapter, and creates mHandler; the fetch methods
	 * post to mHandler, so this must run before any of them.
	 */
	private void initView() {
		daohang_relative = (RelativeLayout) linearLayout.findViewById(R.id.daohang_relative);
		daohang_relative.setOnClickListener(this);
		
		searchview = linearLayout.findViewById(R.id.searchview);
		maintitle = linearLayout.findViewById(R.id.maintitle);
		search_linear = (LinearLayout) linearLayout.findViewById(R.id.search_linear);
		search_iv = (ImageView) linearLayout.findViewById(R.id.search_iv);
		search_iv.setOnClickListener(this);
		list_iv = (ImageView) linearLayout.findViewById(R.id.list_iv);
		list_iv.setOnClickListener(this);
		cancel = (ImageView) linearLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		juli_tv = (TextView) linearLayout.findViewById(R.id.juli_tv);
		tv_title = (TextView) linearLayout.findViewById(R.id.tv_title);
		
		pullToRefreshView = (PullToRefreshListView) linearLayout.findViewById(R.id.pull_to_refresh_listview);
		pullToRefreshView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isPullFromStart = true;
				currentPage = 1;
				getDatas(true);//下拉刷新
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// currentPage is left as is, because it already points at the page after the last
				// one loaded.
				isPullFromStart = false;
				getDatas(true);//上拉加载更多
			}
		});
		pullToRefreshView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent(getActivity(), ServiceListActivity.class);
					intent.putExtra("goodsClassCode", dataList.get(position-1).get("Code").toString());
					intent.putExtra("topTypeCode", "1");
					intent.putExtra("subcode", dataList.get(position-1).get("SubbranchCode").toString());
					intent.putExtra("vipDiscount", vipDiscount);
					intent.putExtra("CategoryName", dataList.get(position-1).get("CategoryName").toString());
					startActivity(intent);	
					isThisPage = true;
			}
		});
		
		search_et = (EditText) linearLayout.findViewById(R.id.search_et);
		search_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//输入法上的搜索按钮
		search_et.setOnEditorActionListener(new OnEditorActionListener() {       
			@Override       
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {            
				// Hardware Enter also starts a search, since some keyboards send a key event
				// instead of the search action.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){                
					//在这里响应搜索操作
					isSearchPullFromStart = true;
					currentSearchPage = 1;
					getSearchDatas(true);
					return true;            
				}            
				return false;        
			}    
		});
		search_listview = (PullToRefreshListView) linearLayout.findViewById(R.id.search_listview);
		// Unlike a keyboard search, pulls here pass false, so no progress dialog is shown.
		search_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isSearchPullFromStart = true;
				currentSearchPage = 1;
				getSearchDatas(false);//下拉刷新
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isSearchPullFromStart = false;
				getSearchDatas(false);//上拉加载更多
			}
		});
		search_listview.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				// Sends the whole row map both as single extras and as a serialized bundle entry;
				// every listed key must be non-null or toString throws.
				Map map = searchList.get(position-1);
				intent.putExtra("goodsCode", map.get("Code").toString());
				intent.putExtra("topTypeCode", "1");
				intent.putExtra("GoodsName", map.get("GoodsName").toString());
				intent.putExtra("vipDiscount", map.get("vipDiscount").toString());
				intent.putExtra("GoodsPrice", map.get("GoodsPrice").toString());
				intent.putExtra("GoodsImage", map.get("GoodsImage").toString());
				intent.putExtra("Slogan", map.get("Slogan").toString());
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", (Serializable) map);
				intent.putExtras(bundle);
				
			    startActivity(intent);
			    isThisPage = true;
			}
		});
		
		// The search adapter is attached to search_listview only when the first search reply
		// arrives.
		searchAdapter = new NeedsAdapter(getActivity(), searchList, R.layout.needs_adapter_item_servicelist,"servicelist");
		dataList = new ArrayList<Map>();
		needsAdapter = new NeedsAdapter(getActivity(), dataList, R.layout.needs_adapter_item_main,"main");
		pullToRefreshView.setAdapter(needsAdapter);
		pullToRefreshView.onRefreshComplete();
		
		// Runs on the main thread. NORMAL and EXCEPTION come from fetch threads, while 2, 3 and 4
		// are posted by end() after it has routed a reply.
		mHandler = new Handler()
	    {
	        public void handleMessage(Message msg)
	        {
	        	// Distance reply: the straight-line distance in metres between the user's stored
	        	// position and the branch coordinates, shown in km with one decimal; for example
	        	// 2345 m becomes "2.3".
	        	if(msg.what == 3){
	        		pullToRefreshView.onRefreshComplete();
					JSONObject obj = (JSONObject) msg.obj;
					try {
						String rtnStr = URLDecoder.decode(obj.getString("result"),"utf-8");
						Map map = JSON.parseObject(rtnStr, Map.class);
						
						double dis = DaoHang.GetShortDistance(ChuiziApp.czapp.lontitude, ChuiziApp.czapp.latitude, Double.parseDouble(String.valueOf(map.get("Longitude"))), Double.parseDouble(String.valueOf(map.get("Latitude"))));
						ChuiziApp.czapp.Distanse = new DecimalFormat("#.0").format(dis/1000.0);
						juli_tv.setText("距离:"+ChuiziApp.czapp.Distanse+"Km");
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
	            else if(msg.what == 2){
	            	pullToRefreshView.onRefreshComplete();
					JSONObject obj = (JSONObject) msg.obj;
					try {
						String rtnStr = URLDecoder.decode(obj.getString("result"),"utf-8");
						// Replaces or appends rows and then hands the list back to the adapter,
						// because a replacement creates a new list object.
						if(isPullFromStart)
							dataList = JSON.parseArray(rtnStr, Map.class);
						else
							dataList.addAll(JSON.parseArray(rtnStr, Map.class));
						
						// The stored discount is multiplied by ten before the adapter gets it; for
						// example "0.85" becomes "8.5".
						needsAdapter.setVipDiscount(String.valueOf(Float
								.parseFloat(vipDiscount) * 10));
						needsAdapter.setList(dataList);
	       				needsAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }else if(msg.what == 4){
	            	search_listview.onRefreshComplete();
					JSONObject obj = (JSONObject) msg.obj;
					try {
						String rtnStr = URLDecoder.decode(obj.getString("result"),"utf-8");
						if(isSearchPullFromStart)
							searchList = JSON.parseArray(rtnStr, Map.class);
						else
							searchList.addAll(JSON.parseArray(rtnStr, Map.class));
						// Each search reply resets the adapter's id set to empty and re-attaches
						// the adapter.
						Set<String>  idSet=new HashSet<String>();
						searchAdapter.setIsShow("isShow");
						searchAdapter.setIdSet(idSet);
						searchAdapter.setList(searchList);
						search_listview.setAdapter(searchAdapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	              else if(msg.what == NORMAL){//服务器正常返回数据
					// end() may clear lists and post more messages; the progress dialog is stopped
					// whether or not it throws.
					synchronized (FragmentPage11.this) {
						try {
							ArrayList<String> list = (ArrayList<String>) msg.obj;
							String rtn = list.get(0);
							String url = list.get(1);
							end(rtn,url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						finally {
							ChuiziApp.czapp.stopProgressDialog();
						}
					}
				}else if(msg.what == EXCEPTION){//网络未连接或无返回
					// The failed request is not known here, so both lists stop their refresh
					// indicators.
					ChuiziApp.toast("网络未连接，请检查");
					ChuiziApp.czapp.stopProgressDialog();
					pullToRefreshView.onRefreshComplete();
					search_listview.onRefreshComplete();
				}
	            super.handleMessage(msg);
	        }
	    };//end new Handler()
	}
	
	/**
	 * Rejects blank keywords before any request is made; the trim check means "   " is rejected
	 * too.
	 */
	private void getSearchDatas(Boolean isShowProgress) {
		final String keyString = search_et.getText().toString();
		if(keyString.trim().equals("")){
			ChuiziApp.toast("请输入搜索关键字");
			search_listview.onRefreshComplete();
			return;
		}
		final Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Goods.asmx/GetGoodsList");
		map.put("goodsClassCode", "-10");
		map.put("topTypeCode", "1");
		map.put("page_index", ""+currentSearchPage);
		map.put("keyword", keyString);
		map.put("subcode", ChuiziApp.czapp.Code);
		
		if(isShowProgress)
			ChuiziApp.czapp.startProgressDialog(getActivity(), "");
		//这个线程没有写在线程池里面！
		new Thread(new Runnable(){
			public void run() {
				String url = "Goods.asmx/GetGoodsList";
				if(url == null || "".equals(url))
					return;
				// With no connection, EXCEPTION is posted so the spinners and progress dialog
				// still stop.
				if(!ChuiziApp.isNetworkConnected()){
					mHandler.sendEmptyMessage(EXCEPTION);
					return;
				}
				try {
					String content = HttpUtil.HttpPost("http://service.example/API/" + url, map);//发请求
					if(content == null || "".equals(content)){
						mHandler.sendEmptyMessage(EXCEPTION);
						return;
					}
					// The endpoint path travels with the reply so end() can tell which request it
					// answers.
					Message msg = new Message();
					ArrayList<String> list = new ArrayList<String>();
					list.add(content);
					list.add(url);
					msg.what = NORMAL;
					msg.obj = list;
	                mHandler.sendMessage(msg);
				} catch (Exception e1) {
					e1.printStackTrace();
					mHandler.sendEmptyMessage(EXCEPTION);
				}
			}
		}).start();
	}
	
	/**
	 * Asks the server for the branch coordinates; the distance itself is computed locally in
	 * message 3.
	 */
	private void getDistince(Boolean isShowProgress) { 
		final Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Branch.asmx/GetDistince");
		map.put("longitude", ""+ChuiziApp.czapp.lontitude); //经度
		map.put("latitude", ""+ChuiziApp.czapp.latitude);//纬度
		map.put("subbranchCode", ChuiziApp.czapp.Code);
		
		if(isShowProgress)
			ChuiziApp.czapp.startProgressDialog(getActivity(), "");
		
		new Thread(new Runnable(){
			public void run() {
				String url = "Branch.asmx/GetDistince";
				if(url == null || "".equals(url))
					return;
				if(!ChuiziApp.isNetworkConnected()){
					mHandler.sendEmptyMessage(EXCEPTION);
					return;
				}
				try {
					String content = HttpUtil.HttpPost("http://service.example/API/" + url, map);//发请求
					if(content == null || "".equals(content)){
						mHandler.sendEmptyMessage(EXCEPTION);
						return;
					}
					Message msg = new Message();
					ArrayList<String> list = new ArrayList<String>();
					list.add(content);
					list.add(url);
					msg.what = NORMAL;
					msg.obj = list;
	                mHandler.sendMessage(msg);
				} catch (Exception e1) {
					e1.printStackTrace();
					mHandler.sendEmptyMessage(EXCEPTION);
				}
			}
		}).start();
	}
	
	
	/**
	 * Fetches one page of categories for the current branch; page and replace-or-append mode must
	 * be set before calling.
	 */
	private void getDatas(Boolean isShowProgress) {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Branch.asmx/GetShopClassList");
		map.put("subbranchCode", ChuiziApp.czapp.Code);
		map.put("topTypeCode", "1");
		map.put("page_index", ""+currentPage);
		map.put("keyword", "-10");
		
		if(isShowProgress)
			ChuiziApp.czapp.startProgressDialog(getActivity(), "");
		
		new Thread(new Runnable(){
			public void run() {
				String url = "Branch.asmx/GetShopClassList";
				if(url == null || "".equals(url))
					return;
				if(!ChuiziApp.isNetworkConnected()){
					mHandler.sendEmptyMessage(EXCEPTION);
					return;
				}
				try {
					String content = HttpUtil.HttpPost("http://service.example/API/" + url, map);//发请求
					if(content == null || "".equals(content)){
						mHandler.sendEmptyMessage(EXCEPTION);
						return;
					}
					Message msg = new Message();
					ArrayList<String> list = new ArrayList<String>();
					list.add(content);
					list.add(url);
					msg.what = NORMAL;
					msg.obj = list;
	                mHandler.sendMessage(msg);
				} catch (Exception e1) {
					e1.printStackTrace();
					mHandler.sendEmptyMessage(EXCEPTION);
				}
			}
		}).start();
	}
	
	/**
	 * Detaches the cached root from its old parent so onCreateView can return it again without it
	 * already having a parent.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup parent = (ViewGroup) linearLayout.getParent();
		if (parent != null) {
			parent.removeView(linearLayout);
		}
	}
	
	/**
	 * Filters and URL-decodes the reply, parses it as JSON, and routes it by endpoint path.
	 * Replies whose code is "100" are forwarded for display; other replies only settle the list
	 * state.
	 */
	public void end(String rtnStr,String url) throws Exception{
		if(rtnStr == null || "".equals(rtnStr)){
			return;
		}
		rtnStr = ChuiziApp.filterString(rtnStr);
		rtnStr = URLDecoder.decode(rtnStr,"utf-8");
		JSONObject jsonObject = new JSONObject(rtnStr);
		
		if(url != null && "Branch.asmx/GetShopClassList".equals(url)){
			if("100".equals(jsonObject.getString("code"))){
				TotalPage = jsonObject.getString("TotalPage");
				vipDiscount = jsonObject.getString("vipDiscount");
				// Incremented before message 2 is handled, so a later pull-up asks for the page
				// after this one.
				currentPage++;
				Message msg = new Message();
				msg.obj = jsonObject;
				msg.what = 2;
				mHandler.sendMessage(msg);
			}else{
				// On another code, the list is cleared only while the counter has not passed
				// TotalPage. For example, TotalPage "3" with currentPage 2 clears the list, but
				// currentPage 4 keeps it; a null TotalPage (no "100" reply yet) leaves it
				// untouched.
				if(TotalPage != null && Integer.parseInt(TotalPage) >= currentPage){
					if(dataList != null){
						dataList.clear();
					}else{
						dataList = new ArrayList<Map>();
					}
					needsAdapter.setList(dataList);
				}
				needsAdapter.notifyDataSetChanged();
				pullToRefreshView.onRefreshComplete();
			}
		}else if(url != null && "Goods.asmx/GetGoodsList".equals(url)){
			if("100".equals(jsonObject.getString("code"))){
				searchTotalPage = jsonObject.getString("TotalPage");
				currentSearchPage++;
				Message msg = new Message();
				msg.obj = jsonObject;
				msg.what = 4;
				mHandler.sendMessage(msg);
			}else{
				if(searchTotalPage != null && Integer.parseInt(searchTotalPage) >= currentSearchPage){
					if(searchList != null){
						searchList.clear();
					}else{
						searchList = new ArrayList<Map>();
					}
					searchAdapter.setList(searchList);
				}
				searchAdapter.notifyDataSetChanged();
				search_listview.onRefreshComplete();
			}
		}else if(url != null && "Branch.asmx/GetDistince".equals(url)){
			// Any other code simply stops the category list's refresh indicator.
			if("100".equals(jsonObject.getString("code"))){
				Message msg = new Message();
				msg.obj = jsonObject;
				msg.what = 3;
				mHandler.sendMessage(msg);
			}else{
				pullToRefreshView.onRefreshComplete();
			}
		}
	}

	/**
	 * The navigation header uses the coordinates that onActivityResult stores; the search icon and
	 * cancel only show or hide the search panel.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.daohang_relative:
			DaoHang.startWebNavi(getActivity(), ChuiziApp.czapp.Latitude,
					ChuiziApp.czapp.Longitude);
			break;
		case R.id.search_iv:
			search_linear.setVisibility(View.VISIBLE);
			break;
		case R.id.cancel:
			search_linear.setVisibility(View.GONE);
			break;
		case R.id.list_iv:
			// Request code 1 is what onActivityResult matches on.
			Intent intent = new Intent(getActivity(),ChooseCityActivity.class);
			startActivityForResult(intent, 1);
			isThisPage = true;
			break;
		}
	}
	
	/**
	 * After a city is picked, stores its name, code and coordinates in the shared app state, then
	 * reloads page 1 and the distance with progress dialogs. Setting isThisPage stops onResume
	 * from reloading a second time.
	 */
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 1:
			// A null intent, for example after backing out, leaves everything unchanged.
			if (data != null) {
				Bundle bundle = data.getExtras();
				ChuiziApp.czapp.Name = bundle.getString("Name");
				tv_title.setText(ChuiziApp.czapp.Name);
				ChuiziApp.czapp.Code = bundle.getString("Code");
				ChuiziApp.czapp.Latitude = bundle.getString("Latitude");
				ChuiziApp.czapp.Longitude = bundle.getString("Longitude");
				ChuiziApp.czapp.isRefresh = true;
				isThisPage = true;
				isPullFromStart = true;
				currentPage = 1;
				getDatas(true);//选择城市后，刷新数据
				getDistince(true);//选择城市后，刷新距离
				
			}
			break;
		default:
			break;
		}
	}

	
}
