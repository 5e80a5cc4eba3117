/*
 * Shows the service tab: a pull-to-refresh list of shop categories, a second pull-to-refresh list
 * for keyword goods search, and the distance to the chosen branch. Each request builds a parameter
 * map, posts it on a new worker thread, and hands the body and endpoint path to mHandler as
 * NORMAL. end() then decodes the JSON, updates paging state and posts 2, 3 or 4, and the handler
 * uses that to fill the lists or the distance label. Paging state (current pages, pull-from-start
 * flags, total pages) is shared between the listeners that start requests and the handler that
 * consumes replies. The selected branch and the refresh flag live in the shared ChuiziApp.czapp
 * state, which onResume reads and onActivityResult writes.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

/**
 * 服务
 */
public class FragmentPage2 extends Fragment implements View.OnClickListener {

	private LinearLayout search_linear;
	private ImageView cancel,search_iv;
	private View maintitle,searchview;
	private ImageView list_iv;
	private TextView juli_tv,tv_title;
	private RelativeLayout daohang_relative;
	
	// 请求返回
	private final int NORMAL = 10;
	// 网络未连接
	private final int EXCEPTION = 20;

	/**
	 * Root of the inflated layout, kept across view recreation so that onCreateView inflates it
	 * and loads data only once.
	 */
	private View linearLayout;
	private PullToRefreshListView pullToRefreshView;
	private Handler mHandler;
	private NeedsAdapter needsAdapter;
	/**
	 * Rows of the shop category list; the handler replaces it on a first-page reply, appends to it
	 * on later pages, and then passes it to needsAdapter.
	 */
	public List<Map> dataList = new ArrayList<Map>();
	/**
	 * Page number sent as page_index; end() increments it after each reply with code "100", so it
	 * holds the next page to ask for.
	 */
	private int currentPage=1;
	/**
	 * True for the first load or a pull-down, so the next list reply replaces dataList instead of
	 * being appended to it.
	 */
	boolean isPullFromStart=true;
	
	/**
	 * Search results, kept the same way as dataList but with currentSearchPage,
	 * isSearchPullFromStart and searchTotalPage.
	 */
	public List<Map> searchList = new ArrayList<Map>();
	private PullToRefreshListView search_listview;
	private NeedsAdapter searchAdapter;
	private int currentSearchPage=1;
	boolean isSearchPullFromStart=true;
	/**
	 * TotalPage from the last successful search reply, stored as a string and parsed with
	 * Integer.parseInt in end().
	 */
	String searchTotalPage = "0";

	private EditText search_et;
	/**是否来自本页面,如来自本页面不刷新数据*/
	private boolean isThisPage;
	String TotalPage = "0";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The null check makes later calls, after onDestroyView, reuse the same view tree and skip
		// the initial requests.
		if (linearLayout == null) {
			linearLayout =inflater.inflate(R.layout.fragment_2, null);
			initView();
			// Both requests run on their own threads and may reply in either order; end() routes
			// each reply by its endpoint path.
			getDatas(true);
			getDistince(false);
		}
		return linearLayout;
	}
	
	@Override public void onResume() {
		super.onResume();
	        // Refreshes the label from the shared distance string, which case 3 of the handler
	        // writes.
	        juli_tv.setText("距离:" + ChuiziApp.czapp.Distanse + "Km");
	   // Reloads page 1 only when some other screen has set isRefresh and this resume is not a
	   // return from an activity this fragment opened; only in that case is the flag cleared.
	   if(ChuiziApp.czapp.isRefresh){
		   //在其它页面，刷新
		   if(!isThisPage)
		   {
		   isPullFromStart = true;
		   currentPage = 1;
		   getDatas(true);
			//...刷新数据...，刷新完成后。刷新状态置为false。
		   ChuiziApp.czapp.isRefresh = false;
		   }
		   // Reset only inside the isRefresh branch, so isThisPage stays true until a resume that
		   // finds the flag set.
		   isThisPage = false;
	   }
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	}
	
	private void initView() {
		daohang_relative=(RelativeLayout) linearLayout.findViewById(R.id.daohang_relative);
		daohang_relative.setOnClickListener(this);
		juli_tv=(TextView) linearLayout.findViewById(R.id.juli_tv);
		tv_title=(TextView) linearLayout.findViewById(R.id.tv_title);
		searchview=linearLayout.findViewById(R.id.searchview);
		maintitle=linearLayout.findViewById(R.id.maintitle);
		search_iv=(ImageView) linearLayout.findViewById(R.id.search_iv);
		search_iv.setOnClickListener(this);
		list_iv=(ImageView) linearLayout.findViewById(R.id.list_iv);
		list_iv.setOnClickListener(this);
		search_linear=(LinearLayout) linearLayout.findViewById(R.id.search_linear);
		cancel=(ImageView) linearLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		// Runs on the main thread. Worker threads post NORMAL with [body, endpoint path], or
		// EXCEPTION when offline or, for the lists, without a reply. end() then posts 2, 3 or 4
		// carrying the parsed JSONObject.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3) {// 距离
					pullToRefreshView.onRefreshComplete();
					JSONObject obj = (JSONObject) msg.obj;
					try {
						String rtnStr = URLDecoder.decode(
								obj.getString("result"), "utf-8");
						Map map=JSON.parseObject(rtnStr,Map.class);
						// Uses the device coordinates from shared state and the Longitude and
						// Latitude fields of the decoded result; a missing field fails the parse
						// and is only printed.
						double dis=DaoHang.GetShortDistance(ChuiziApp.czapp.lontitude, ChuiziApp.czapp.latitude, Double.parseDouble(String.valueOf(map.get("Longitude"))), Double.parseDouble(String.valueOf(map.get("Latitude"))));
						DecimalFormat df = new DecimalFormat("#.0");//作为ChuiziApp.czapp.Distanse初始赋值
						// Divides by 1000 and keeps one decimal: 2345 gives "2.3", and 500 gives
						// ".5" because the pattern has no required integer digit.
						ChuiziApp.czapp.Distanse = df.format(dis / 1000);
						juli_tv.setText("距离:" + ChuiziApp.czapp.Distanse + "Km");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (msg.what == 2) {// 列表商家
					pullToRefreshView.onRefreshComplete();
					JSONObject obj = (JSONObject) msg.obj;
					try {
						String rtnStr = URLDecoder.decode(
								obj.getString("result"), "utf-8");
						// Whether the rows are replaced or appended depends on the flag's value
						// when this message is handled.
						if (isPullFromStart) {
							dataList = JSON.parseArray(rtnStr,
									Map.class);
						} else {
							dataList.addAll(JSON.parseArray(rtnStr,
									Map.class));
						}

						needsAdapter.setList(dataList);
						needsAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (msg.what == 4) {// 商品搜索
					search_listview.onRefreshComplete();
					JSONObject obj = (JSONObject) msg.obj;
					try {
						String rtnStr = URLDecoder.decode(obj
								.getString("result"), "utf-8");
						if (isSearchPullFromStart) {
							searchList = JSON.parseArray(rtnStr,
									Map.class);
						} else {
							searchList.addAll(JSON.parseArray(
									rtnStr, Map.class));
						}
						// Every search reply gets a fresh empty id set and the "isShow" setting,
						// and the adapter is attached again instead of being notified.
						Set<String> idSet=new HashSet<String>();
				        searchAdapter.setIsShow("isShow");
						searchAdapter.setIdSet(idSet);
						
						searchAdapter.setList(searchList);
						
						search_listview.setAdapter(searchAdapter);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msg.what == NORMAL) {
					// end() reads and writes the paging fields, and this lock on the fragment
					// wraps that work.
					synchronized (FragmentPage2.this) {
						try {
							ArrayList<String> list=(ArrayList<String>) msg.obj;
								end(list.get(0),list.get(1));
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
								// Runs even when end() throws, so the progress dialog also closes
								// on a reply that cannot be parsed.
								ChuiziApp.czapp.stopProgressDialog();
						}
					}
				} else if (msg.what == EXCEPTION) {
					ChuiziApp.toast("网络未连接，请检查");
					ChuiziApp.czapp.stopProgressDialog();
					// EXCEPTION carries no endpoint, so both lists end their refresh animation.
					pullToRefreshView.onRefreshComplete();
					search_listview.onRefreshComplete();
				}
				super.handleMessage(msg);
			}
		};

		pullToRefreshView = (PullToRefreshListView) linearLayout
				.findViewById(R.id.pull_to_refresh_listview);
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts at page 1; a pull-up keeps currentPage, which
						// already points to the next page.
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
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Subtracts one because the refreshable list view puts a header row before
						// the data; every key read below must be present in the row, or toString()
						// throws.
						Map map = dataList.get(position - 1);
						Intent intent = new Intent(getActivity(),ServiceListActivity.class);
						intent.putExtra("goodsClassCode",map.get("Code").toString());
						intent.putExtra("topTypeCode","2");
						intent.putExtra("CategoryName",map.get("CategoryName").toString());
						intent.putExtra("subcode",map.get("SubbranchCode").toString());
						intent.putExtra("IsPreferential", map.get("IsPreferential").toString());
						startActivity(intent);
						// Marks the next onResume as a return from an activity this fragment
						// opened, so it does not reload the list.
						isThisPage = true;
					}
				});
		
		search_et = (EditText) linearLayout.findViewById(R.id.search_et);
	    // 按键点击事件  
		search_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search_et  
         .setOnEditorActionListener(new TextView.OnEditorActionListener()  
         {  
             public boolean onEditorAction(TextView v, int actionId,  
                     KeyEvent event)  
             {  
                 // The IME search action and a hardware Enter key both start a new search at page
                 // 1; getSearchDatas only shows a toast when the keyword is blank.
                 if (actionId == EditorInfo.IME_ACTION_SEARCH  
                         || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))  
                 {  
				isSearchPullFromStart = true;
				currentSearchPage = 1;
				getSearchDatas(true);
				return true;
                 }  
				return false;
             }  
         });
		
		search_listview = (PullToRefreshListView) linearLayout.findViewById(R.id.search_listview);
		search_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isSearchPullFromStart = true;
						currentSearchPage = 1;
						// Search pulls pass false, so no progress dialog covers the list's own
						// refresh indicator.
						getSearchDatas(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isSearchPullFromStart = false;
						getSearchDatas(false);
					}

				});
		search_listview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),GoodsDetailActivity.class);
						Map map = searchList.get(position - 1);
						intent.putExtra("goodsCode",map.get("Code").toString());
						intent.putExtra("topTypeCode","2");
						intent.putExtra("GoodsName",map.get("GoodsName").toString());
						intent.putExtra("vipDiscount",map.get("vipDiscount").toString());
						intent.putExtra("GoodsPrice",map.get("GoodsPrice").toString());
						intent.putExtra("GoodsImage",map.get("GoodsImage").toString());
						intent.putExtra("Slogan",map.get("Slogan").toString());
						Bundle bundle = new Bundle();
						// The whole row map is also sent as the serializable extra "data",
						// alongside the single string extras.
						bundle.putSerializable("data", (Serializable) map);
						intent.putExtras(bundle);
						startActivity(intent);
						isThisPage = true;
					}
				});
		

		// searchAdapter is created here but attached to search_listview only when the first search
		// reply reaches case 4.
		searchAdapter = new NeedsAdapter(getActivity(), searchList,
				R.layout.needs_adapter_item_servicelist, "servicelist");
		
		
		// needsAdapter gets this new list; later replacements of dataList reach it through
		// setList.
		dataList = new ArrayList<Map>();
		needsAdapter = new NeedsAdapter(getActivity(), dataList,
				R.layout.needs_adapter_item_main, "main");
		pullToRefreshView.setAdapter(needsAdapter);
		pullToRefreshView.onRefreshComplete();
	}
	
	/**
	 * 获取商家
	 */
	private void getDatas(Boolean isShowProgress) {
		// Form parameters for the post; the "url" entry chooses the endpoint path, and end() also
		// uses it to route the reply.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Branch.asmx/GetShopClassList");
		map.put("subbranchCode", "604438E6-33C6-42FA-951C-6A4F5A9ED680");
		map.put("topTypeCode", "2");
		// page_index is read here on the calling thread, before the worker starts.
		map.put("page_index", currentPage + "");
		map.put("keyword", "-10");
		if(isShowProgress){
			ChuiziApp.czapp.startProgressDialog(getActivity(), "");
		}
		// The post blocks, so it runs on a new thread, and its result comes back only through
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlPath = null;
				if ((urlPath = map.get("url")) != null
						&& !"".equals(urlPath)) {
					if(ChuiziApp.isNetworkConnected()){
						try {
							String content = HttpUtil.HttpPost("http://shop.example/API/"
									+ urlPath, map);
							// An empty or null body (no reply in time, or an error) is handled as EXCEPTION.
							if (content != null && !"".equals(content)) {
								Message msg = new Message();
								ArrayList<String> list= new ArrayList<String>();
								list.add(content);
								list.add(urlPath);
								msg.what = NORMAL;
								msg.obj = list;
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(EXCEPTION);
							}
						} catch (Exception e) {
							// An exception from the post is printed and sends no message.
							e.printStackTrace();
						}
					}else{
						mHandler.sendEmptyMessage(EXCEPTION);
					}
				}
			}

		}).start();
	}
	
	
	/**
	 * 获取距离
	 */
	private void getDistince(Boolean isShowProgress) {
		// Sends the device coordinates from shared state together with the selected branch Code.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Branch.asmx/GetDistince");
		map.put("longitude", ChuiziApp.czapp.lontitude+"");
		map.put("latitude", ChuiziApp.czapp.latitude+"");
		map.put("subbranchCode",ChuiziApp.czapp.Code);
		if(isShowProgress){
			ChuiziApp.czapp.startProgressDialog(getActivity(), "");
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlPath = null;
				if ((urlPath = map.get("url")) != null
						&& !"".equals(urlPath)) {
					if(ChuiziApp.isNetworkConnected()){
						try {
							String content = HttpUtil.HttpPost("http://shop.example/API/"
									+ urlPath, map);
							// Only a non-empty body is posted; the handler computes the distance
							// from its result.
							if (content != null && !"".equals(content)) {
								Message msg = new Message();
								ArrayList<String> list= new ArrayList<String>();
								list.add(content);
								list.add(urlPath);
								msg.what = NORMAL;
								msg.obj = list;
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						mHandler.sendEmptyMessage(EXCEPTION);
					}
				}
			}

		}).start();
	}
	
	/**
	 * 获取搜索商品数据
	 */
	private void getSearchDatas(Boolean isShowProgress) {
		String keyString = search_et.getText().toString();
		// A blank or whitespace-only keyword sends no request.
		if (keyString.trim().equals("")) {
			ChuiziApp.toast("请输入搜索关键字");
		} else {
			final Map<String, String> map = new HashMap<String, String>();
			map.put("url", "Goods.asmx/GetGoodsList");
			map.put("goodsClassCode", "-10");
			map.put("topTypeCode", "2");
			// page_index uses currentSearchPage, which a new search or a pull-down resets to 1.
			map.put("page_index", currentSearchPage + "");
			map.put("keyword", keyString);
			map.put("subcode", "604438E6-33C6-42FA-951C-6A4F5A9ED680");
			if(isShowProgress){
				ChuiziApp.czapp.startProgressDialog(getActivity(), "");
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					String urlPath = null;
					if ((urlPath = map.get("url")) != null
							&& !"".equals(urlPath)) {
						if(ChuiziApp.isNetworkConnected()){
							try {
								String content = HttpUtil.HttpPost("http://shop.example/API/"
										+ urlPath, map);
								if (content != null && !"".equals(content)) {
									Message msg = new Message();
									ArrayList<String> list= new ArrayList<String>();
									list.add(content);
									list.add(urlPath);
									msg.what = NORMAL;
									msg.obj = list;
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(EXCEPTION);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							mHandler.sendEmptyMessage(EXCEPTION);
						}
					}
				}

			}).start();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daohang_relative:// 导航
			// Starts navigation to the Latitude and Longitude strings in shared state, which
			// onActivityResult sets from the chosen entry.
			DaoHang.startWebNavi(getActivity(), ChuiziApp.czapp.Latitude, ChuiziApp.czapp.Longitude);
			break;
		case R.id.list_iv:
			Intent intent = new Intent(getActivity(),ChooseCityActivity.class);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(intent, 1);
			isThisPage = true;
			break;
		case R.id.search_iv:
			search_linear.setVisibility(View.VISIBLE);
			break;
		case R.id.cancel:
			search_linear.setVisibility(View.GONE);
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// When the activity returns no Intent, the branch and the list stay as they were.
			if(data!=null){
			Bundle bundle = data.getExtras();
			ChuiziApp.czapp.Name=bundle.getString("Name");
			tv_title.setText(ChuiziApp.czapp.Name);
			ChuiziApp.czapp.Code=bundle.getString("Code");
			ChuiziApp.czapp.Latitude=bundle.getString("Latitude");
			ChuiziApp.czapp.Longitude=bundle.getString("Longitude");
			// Sets the refresh flag and marks the return as coming from this page, so the next
			// onResume does not load the list again and leaves the flag set.
			ChuiziApp.czapp.isRefresh = true;
			isThisPage = true;
			isPullFromStart = true;
			currentPage = 1;
			// Reloads page 1 of the list and recomputes the distance for the new branch, both with
			// a progress dialog.
			getDatas(true);
			getDistince(true);
			}
			break;
		}
	}
	/**
	 * Runs on the main thread from the NORMAL case: it filters and URL-decodes the body, parses it
	 * as JSON and routes it by endpoint path. Code "100" means data, and the parsed object goes
	 * back to mHandler as 2, 3 or 4 for display.
	 */
	public void end(String rtnStr,String url) throws Exception {
		if (rtnStr!=null&&!"".equals(rtnStr)) {
			String s = URLDecoder.decode(ChuiziApp.filterString(rtnStr), "utf-8");
			JSONObject jsonObject = new JSONObject(s);
			if (url != null && "Branch.asmx/GetShopClassList".equals(url)) {
				
				// Stores TotalPage and advances currentPage before the rows are shown, so the next
				// pull-up asks for the following page.
				if ("100".equals(jsonObject.getString("code"))) {
					TotalPage = jsonObject.getString("TotalPage");
					currentPage = currentPage + 1;
					Message msg = new Message();
					msg.obj=jsonObject;
					msg.what=2;
					mHandler.sendMessage(msg);
				} else {// 没有数据的处理
					// With the initial TotalPage "0" and currentPage 1, 0 >= 1 fails and the rows
					// stay; after page 1 of a 3-page list (currentPage 2), another reply gives 3
					// >= 2 and clears the rows.
					if(Integer.parseInt(TotalPage)>=currentPage){
						// 没有数据的处理
						if (dataList != null) {
							dataList.clear();
						} else {
							dataList = new ArrayList<Map>();
						}
						needsAdapter.setList(dataList);
					}
					needsAdapter.notifyDataSetChanged();
					pullToRefreshView.onRefreshComplete();
				}
			}else if (url != null && "Goods.asmx/GetGoodsList".equals(url)) {
				if ("100".equals(jsonObject.getString("code"))) {
					searchTotalPage = jsonObject.getString("TotalPage");
					currentSearchPage = currentSearchPage + 1;
					Message msg = new Message();
					msg.obj=jsonObject;
					msg.what=4;
					mHandler.sendMessage(msg);
				} else {// 没有数据的处理
					// Same rule for search: with TotalPage 2, currentSearchPage 3 keeps the rows,
					// while currentSearchPage 2 clears them.
					if(Integer.parseInt(searchTotalPage)>=currentSearchPage){
						// 没有数据的处理
						if (searchList != null) {
							searchList.clear();
						} else {
							searchList = new ArrayList<Map>();
						}
						searchAdapter.setList(searchList);
					}
					searchAdapter.notifyDataSetChanged();
					search_listview.onRefreshComplete();
				}
			}else if (url != null && "Branch.asmx/GetDistince".equals(url)) {
				if ("100".equals(jsonObject.getString("code"))) {
					Message msg = new Message();
					msg.obj=jsonObject;
					msg.what=3;
					mHandler.sendMessage(msg);
				} else {// 没有数据的处理
					// The distance label keeps its previous value; only the list refresh is ended.
					pullToRefreshView.onRefreshComplete();
				}
			} 
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the cached root from its old container so onCreateView can return it again,
		// since Android does not let a view that still has a parent be added to another.
		ViewGroup parent = (ViewGroup) linearLayout.getParent();
		if (parent != null) {
			parent.removeView(linearLayout);
		}
	}
}
