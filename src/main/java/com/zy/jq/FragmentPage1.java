/*
 * Shows a pageable list of branches, a keyword search over the same branch service, and the
 * distance to the current branch, all in one fragment that keeps its inflated view when its view
 * is recreated. Each load (getDatas, getSearchDatas, getDistince) posts form fields on a new
 * thread and sends the raw reply to mHandler as NORMAL with [reply, url], or sends EXCEPTION when
 * there is no network or no reply. On the main thread the handler passes the reply to end(), which
 * checks the reply code, advances page counters and posts a second message. That message's what
 * value decides how the parsed rows update a list or the distance label. Location, the chosen
 * branch and the refresh flag live on the shared ChuiziApp.czapp object, which onResume and
 * onActivityResult read and write.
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
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.DaoHang;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.PopMenu;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves as the click listener for its title views and is handed to PopMenu when the menu is
 * created.
 */
public class FragmentPage1 extends Fragment implements View.OnClickListener{
	/**
	 * Root view, inflated once and kept after onDestroyView, so onCreateView returns it again
	 * without reloading.
	 */
	View linearLayout;
	private PullToRefreshListView pullToRefreshView;
	/**
	 * Rows of the main list; a first page replaces this object, so the adapter must be given the
	 * new list each time.
	 */
	public List<Map> dataList;
	/**
	 * Total page count from the last successful main-list reply, kept as the server's string; null
	 * until one arrives.
	 */
	String TotalPage;
	private Handler mHandler;
	private NeedsAdapter needsAdapter;
	private final int NORMAL = 10;
	private final int EXCEPTION = 20;
	/**
	 * Page number the next main-list request sends; starts at 1, and end() increments it after
	 * each successful page.
	 */
	private int currentPage = 1;
	private PopMenu popMenu;
	private ImageView list_iv;
	View maintitle;
	/**
	 * True when the next main-list reply replaces the rows, false when it is appended after a
	 * pull-up.
	 */
	boolean isPullFromStart = true;
	private EditText search_et;//搜索文本框
	private ImageView search_iv;//搜索图片
	private LinearLayout search_linear;//搜索线性布局
	View searchview;//搜索view
	private PullToRefreshListView search_listview;//搜索结果列表
	/**
	 * Unlike dataList, this is created at declaration; search replies replace or extend it by the
	 * same rules.
	 */
	public List<Map> searchList = new ArrayList<Map>();//搜索数据集合
	private NeedsAdapter searchAdapter;//搜索适配器
	String goodsTotalPage;
	String SearchTotalPage;//搜索总页数
	private int currentSearchPage = 1;//搜索当前页
	boolean isSearchPullFromStart  = true;//是否是重新搜索
	private TextView tv_title;//标题
	private ImageView cancel;//取消
	private boolean isThisPage;//是否此界面
	String vipDiscount;//打折数
	private TextView juli_tv;//距离
	private RelativeLayout daohang_relative;//导航
	String order = "0";//排序方式--0离门店距离最近1离我距离最近
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and starts loading only on the first call; later calls reuse the kept view and
		// its rows. initView must run before getDatas because the request threads post to
		// mHandler, which initView creates.
		if(linearLayout == null){
			linearLayout = inflater.inflate(R.layout.fragment_1, null);
			initView();
			getDatas(true);
			// The distance is fetched without its own progress dialog, since getDatas already
			// shows one.
			getDistince(false);
		}
		return linearLayout;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reads the distance from the shared app object on every return, so a value computed while
		// another screen was shown appears here.
		juli_tv.setText("距离:" + ChuiziApp.czapp.Distanse + "Km");
		// isThisPage is true when this fragment itself opened SubbranchActivity or handled a
		// branch result, which loaded the list already. In that case the list is not loaded again,
		// the shared isRefresh flag is left set, and only the local marker is cleared.
		if(ChuiziApp.czapp.isRefresh){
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
	//初始化
	private void initView() {
		popMenu = new PopMenu(getActivity(),this);
		//导航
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
		// Pull-down restarts at page 1 and replaces the rows; pull-up keeps currentPage, which
		// end() already advanced, and appends.
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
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
		pullToRefreshView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(getActivity(), SubbranchActivity.class);
				// position counts one row ahead of dataList (position 1 is index 0), so each field
				// is read at position - 1 and passed on as a string.
				intent.putExtra("Name", dataList.get(position - 1).get("Name").toString());
				intent.putExtra("Code",  dataList.get(position - 1).get("Code").toString());
				intent.putExtra("longitude",  dataList.get(position - 1).get("Longitude").toString());
				intent.putExtra("Distince",  dataList.get(position - 1).get("Distince").toString());
				intent.putExtra("latitude",  dataList.get(position - 1).get("Latitude").toString());
				startActivity(intent);
				isThisPage = true;
			}
		});
		search_et = (EditText) linearLayout.findViewById(R.id.search_et);
		//搜索框搜索事件
		search_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires for the keyboard's search action or an Enter key event; a new search
				// always starts at page 1 with a progress dialog.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					isSearchPullFromStart = true;
					currentSearchPage = 1;
					getSearchDatas(true);
					return true;
				}
				return false;
			}
		});
		search_listview = (PullToRefreshListView) linearLayout.findViewById(R.id.search_listview);
		// Same paging rules as the main list, but without a progress dialog; getSearchDatas
		// releases the indicator itself when the keyword is blank.
		search_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isSearchPullFromStart = true;
				currentSearchPage = 1;
				getSearchDatas(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isSearchPullFromStart = false;
				getSearchDatas(false);
			}

		});
		search_listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(getActivity(), SubbranchActivity.class);
				// Same position - 1 mapping as the main list, read from searchList instead.
				intent.putExtra("Name", searchList.get(position - 1).get("Name").toString());
				intent.putExtra("Code",  searchList.get(position - 1).get("Code").toString());
				intent.putExtra("Distince",  searchList.get(position - 1).get("Distince").toString());
				intent.putExtra("longitude",  searchList.get(position - 1).get("Longitude").toString());
				intent.putExtra("latitude",  searchList.get(position - 1).get("Latitude").toString());
				startActivity(intent);
				isThisPage = true;
			}
		});
		// Both lists use the same item layout and adapter type, each over its own list object.
		searchAdapter = new NeedsAdapter(getActivity(), searchList,R.layout.needs_adapter_item_frag2,"frag2");
		search_listview.setAdapter(searchAdapter);
		dataList = new ArrayList<Map>();
		needsAdapter = new NeedsAdapter(getActivity(), dataList,R.layout.needs_adapter_item_frag2,"frag2");
		pullToRefreshView.setAdapter(needsAdapter);
		pullToRefreshView.onRefreshComplete();
		// Runs on the main thread. "what" values: NORMAL carries [reply, url] for end(); 2 is a
		// branch list page (arg1 is 1 for the search list); 3 is the branch distance; 4 is a goods
		// page; EXCEPTION means no network or no reply.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 3){
					pullToRefreshView.onRefreshComplete();
					JSONObject obj = (JSONObject) msg.obj;
					try{
						String rtnStr = URLDecoder.decode(obj.getString("result"),"utf-8");
						Map map = JSON.parseObject(rtnStr, Map.class);
						// Distance from the device location to the branch coordinates in the
						// reply. String.valueOf then parseDouble accepts any JSON type for these
						// fields; a missing field becomes "null", throws, and is only logged.
						double dis = DaoHang.GetShortDistance(ChuiziApp.czapp.lontitude, ChuiziApp.czapp.latitude, Double.parseDouble(String.valueOf(map.get("Longitude"))), Double.parseDouble(String.valueOf(map.get("Latitude"))));
						// Divides by 1000 and keeps one decimal: 2345 becomes 2.345 and formats as
						// "2.3", while 500 formats as ".5" because the pattern has no leading
						// zero.
						ChuiziApp.czapp.Distanse = new DecimalFormat("#.0").format(dis/1000);
						juli_tv.setText("距离:" + ChuiziApp.czapp.Distanse + "Km");
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(msg.what == 2){

					// Both refresh indicators are stopped, whichever list asked.
					pullToRefreshView.onRefreshComplete();
					search_listview.onRefreshComplete();
					JSONObject obj = (JSONObject) msg.obj;
					try{
						String rtnStr = URLDecoder.decode(obj.getString("result"),"utf-8");
						// The same reply type feeds both lists. It goes to the list that asked for
						// it: the main list (arg1 0) or the search list (arg1 1).
						if(msg.arg1 == 0){
							if(isPullFromStart){
								// A first page replaces the list object, and a later page is added
								// to its end. The choice reads isPullFromStart when the reply is
								// handled, not when the request was sent.
								dataList = JSON.parseArray(rtnStr,Map.class);
							}else{
								dataList.addAll(JSON.parseArray(rtnStr,Map.class));
							}
							// Drops every row whose Code equals one fixed value. Removing through
							// the iterator avoids the ConcurrentModificationException that
							// removing from the list inside the loop would raise.
							Iterator<Map> e = dataList.iterator();
							while (e.hasNext()) {
								Map map = e.next();
								String code = map.get("Code").toString();
								if("604438e6-33c6-42fa-951c-6a4f5a9ed680".equals(code)){
									e.remove();
								}
							}
							// dataList may be a new object after a first page, so it is handed to
							// the adapter before the change is announced.
							needsAdapter.setList(dataList);
							needsAdapter.notifyDataSetChanged();
						}else{
							// Same replace-or-append and filtering as the main list, driven by the
							// search flags.
							if(isSearchPullFromStart){
								searchList = JSON.parseArray(rtnStr,Map.class);
							}else{
								searchList.addAll(JSON.parseArray(rtnStr,Map.class));
							}
							Iterator<Map> e = searchList.iterator();
							while (e.hasNext()) {
								Map map = e.next();
								String code = map.get("Code").toString();
								if("604438e6-33c6-42fa-951c-6a4f5a9ed680".equals(code)){
									e.remove();
								}
							}
							searchAdapter.setList(searchList);
							searchAdapter.notifyDataSetChanged();
						}


					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(msg.what == 4){
					search_listview.onRefreshComplete();
					JSONObject obj = (JSONObject) msg.obj;
					try{
						String rtnStr = URLDecoder.decode(obj.getString("result"),"utf-8");
						// Goods pages share searchList, isSearchPullFromStart and the search
						// adapter with the branch search.
						if(isSearchPullFromStart){
							searchList = JSON.parseArray(rtnStr,Map.class);
						}else{
							searchList.addAll(JSON.parseArray(rtnStr,Map.class));
						}
						// Each goods page sets a fresh empty id set and the "isShow" mode, and
						// attaches the adapter again instead of notifying it.
						Set<String> idSet = new HashSet<String>();
						searchAdapter.setIsShow("isShow");
						searchAdapter.setIdSet(idSet);
						searchAdapter.setList(searchList);
						search_listview.setAdapter(searchAdapter);
					}catch(Exception e){
						e.printStackTrace();
					}

				}else if(msg.what == NORMAL){
					// end() runs under the fragment's monitor; the finally stops the progress
					// dialog even when end() throws.
					synchronized(FragmentPage1.this) {
						try {
							ArrayList<String> list = (ArrayList<String>) msg.obj;
							// arg1 is 1 only for replies requested by getSearchDatas.
							end(list.get(0),list.get(1),msg.arg1 == 1);
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							ChuiziApp.czapp.stopProgressDialog();
						}
					}

				}else if(msg.what == EXCEPTION){
					// Every failed request ends here, so the dialog and both refresh indicators
					// are released.
					ChuiziApp.toast("网络未连接，请检查");
					ChuiziApp.czapp.stopProgressDialog();
					pullToRefreshView.onRefreshComplete();
					search_listview.onRefreshComplete();
				}
				super.handleMessage(msg);
			}
		};

	}

	// 分店距离
	private void getDistince(Boolean isShowProgress) {
		final String url = "Branch.asmx/GetDistince";
		final Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("longitude", ChuiziApp.czapp.lontitude + "");
		map.put("latitude", ChuiziApp.czapp.latitude+ "");
		// Reads the branch code stored app-wide, so after a new branch is chosen this must run
		// only after Code has been updated.
		map.put("subbranchCode", ChuiziApp.czapp.Code);
		if(isShowProgress){
			ChuiziApp.czapp.startProgressDialog(getActivity(), "");
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (url != null && !"".equals(url)) {
					if (ChuiziApp.isNetworkConnected()) {
						try {
							// A non-empty reply goes to end(); an empty reply or an exception from
							// the post goes to the handler as EXCEPTION.
							String content = HttpUtil.HttpPost("http://api.example/API/" + url, map);
							if (content != null && !"".equals(content)) {
								Message msg = new Message();
								ArrayList<String> list = new ArrayList<String>();
								list.add(content);
								list.add(url);
								msg.what = NORMAL;
								msg.obj = list;
								mHandler.sendMessage(msg);
							}else{
								mHandler.sendEmptyMessage(EXCEPTION);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(EXCEPTION);
						}
					} else {
						mHandler.sendEmptyMessage(EXCEPTION);
					}
				}
			}
		};
		// Each call starts its own thread and nothing cancels earlier ones, so replies can arrive
		// in any order.
		new Thread(runnable).start();
	}

	// 获取列表内容
	private void getSearchDatas(Boolean isShowProgress) {
		String keyString = search_et.getText().toString();
		// A blank keyword sends nothing: the user sees a prompt and the pull indicator is released
		// so it does not keep spinning.
		if(keyString.trim().equals("")){
			ChuiziApp.toast("请输入搜索关键字");
			search_listview.onRefreshComplete();
			return;
		}
		final String url = "Branch.asmx/GetBranchListNew";
		final Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		// Search pages use their own counter, so paging the main list is unaffected.
		map.put("page_index", currentSearchPage + "");
		map.put("keyword", keyString);
		map.put("lo", ChuiziApp.czapp.lontitude + "");
		map.put("la", ChuiziApp.czapp.latitude+ "");
		// The chosen sort order applies to search as well.
		map.put("order",order);
		if(isShowProgress){
			ChuiziApp.czapp.startProgressDialog(getActivity(), "");
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (url != null && !"".equals(url)) {
					if (ChuiziApp.isNetworkConnected()) {
						try {
							String content = HttpUtil.HttpPost("http://api.example/API/" + url, map);
							if (content != null && !"".equals(content)) {
								Message msg = new Message();
								ArrayList<String> list = new ArrayList<String>();
								list.add(content);
								list.add(url);
								msg.what = NORMAL;
								// Marks the reply as the search list's, so end() routes it there.
								msg.arg1 = 1;
								msg.obj = list;
								mHandler.sendMessage(msg);
							}else{
								mHandler.sendEmptyMessage(EXCEPTION);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(EXCEPTION);
						}
					} else {
						mHandler.sendEmptyMessage(EXCEPTION);
					}
				}
			}
		};
		new Thread(runnable).start();
	}
	// 获取列表内容
	private void getDatas(Boolean isShowProgress) {
		final String url = "Branch.asmx/GetBranchListNew";
		final Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("page_index", currentPage + "");
		// The main list sends this fixed keyword in place of user text.
		map.put("keyword", "-10");
		map.put("lo", ChuiziApp.czapp.lontitude + "");
		map.put("la", ChuiziApp.czapp.latitude+ "");
		map.put("order",order);
		if(isShowProgress){
			ChuiziApp.czapp.startProgressDialog(getActivity(), "");
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (url != null && !"".equals(url)) {
					if (ChuiziApp.isNetworkConnected()) {
						try {
							String content = HttpUtil.HttpPost("http://api.example/API/" + url, map);
							if (content != null && !"".equals(content)) {
								Message msg = new Message();
								ArrayList<String> list = new ArrayList<String>();
								list.add(content);
								list.add(url);
								msg.what = NORMAL;
								msg.obj = list;
								mHandler.sendMessage(msg);
							}else{
								mHandler.sendEmptyMessage(EXCEPTION);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(EXCEPTION);
						}
					} else {
						mHandler.sendEmptyMessage(EXCEPTION);
					}
				}
			}
		};
		new Thread(runnable).start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the kept view from its old container so the next onCreateView can return it; a
		// view that still has a parent cannot be added to a new one.
		ViewGroup parent = (ViewGroup) linearLayout.getParent();
		if (parent != null) {
			parent.removeView(linearLayout);
		}
	}

	/**
	 * Unwraps a raw reply (filter, URL-decode, parse) and routes it by the request url; a branch
	 * list reply goes to the search list when isSearch (the search asked for it), else to the main
	 * list. On success it advances the matching page counter before the list is updated. So after
	 * page 1 loads, currentPage is 2 and the next pull-up requests page 2.
	 */
	public void end(String rtnStr,String url,boolean isSearch) throws Exception{
		if(rtnStr != null && !"".equals(rtnStr)){
			// The raw reply is filtered and URL-decoded before JSON parsing; the handler later
			// decodes its "result" field once more.
			rtnStr = ChuiziApp.filterString(rtnStr);
			rtnStr = URLDecoder.decode(rtnStr,"utf-8");
			JSONObject jsonObject = new JSONObject(rtnStr);
			if(url != null && "Branch.asmx/GetBranchListNew".equals(url)){
				// Only code "100" counts as success, and only then does a page counter move.
				if("100".equals(jsonObject.getString("code"))){
					// The main and search lists keep separate totals and page counters;
					// goodsTotalPage is the goods list's own.
					if(!isSearch){
						TotalPage = jsonObject.getString("TotalPage");
						currentPage++;
					}else{
						SearchTotalPage = jsonObject.getString("TotalPage");
						currentSearchPage++;
					}

					Message msg = new Message();
					msg.obj = jsonObject;
					msg.what = 2;
					msg.arg1 = isSearch ? 1 : 0;
					mHandler.sendMessage(msg);
				}else{
					// On a non-"100" code, the list that asked is emptied when its stored total page
					// count is at least its current page.
					if(!isSearch && TotalPage != null && Integer.parseInt(TotalPage) >= currentPage){
						if(dataList != null){
							dataList.clear();
						}else{
							dataList = new ArrayList<Map>();
						}
						needsAdapter.setList(dataList);
					}
					// The main list's notify and refresh-complete run even for a search reply, and
					// the search list's below run even for a main-list reply.
					needsAdapter.notifyDataSetChanged();
					pullToRefreshView.onRefreshComplete();

					if(isSearch && SearchTotalPage != null && Integer.parseInt(SearchTotalPage) >= currentSearchPage){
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
			}else if(url != null && "Goods.asmx/GetGoodsList".equals(url)){
				if("100".equals(jsonObject.getString("code"))){
					goodsTotalPage = jsonObject.getString("TotalPage");
					// Goods paging advances the search counter, the same one the branch search
					// uses.
					currentSearchPage++;
					Message msg = new Message();
					msg.obj = jsonObject;
					msg.what = 4;
					mHandler.sendMessage(msg);
				}else{
					// goodsTotalPage stays null until a goods page succeeds; before that, parseInt
					// throws here and the handler's catch logs it.
					if(Integer.parseInt(goodsTotalPage) >= currentSearchPage){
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
				if("100".equals(jsonObject.getString("code"))){
					Message msg = new Message();
					msg.obj = jsonObject;
					msg.what = 3;
					mHandler.sendMessage(msg);
				}else{
					// A failed distance reply only releases the main list's pull indicator, and
					// the label keeps its last value.
					pullToRefreshView.onRefreshComplete();
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.daohang_relative://跳转到导航
				// Navigates to the stored branch coordinates (the capitalised string fields set in
				// onActivityResult), not to the device location.
				DaoHang.startWebNavi(getActivity(), ChuiziApp.czapp.Latitude, ChuiziApp.czapp.Longitude);
				break;
			case R.id.list_iv://弹出列表点击
				popMenu.showAsDropDown(list_iv);
				break;
			case R.id.search_iv://搜索点击
				search_linear.setVisibility(View.VISIBLE);
				break;
			case R.id.cancel://取消搜索
				search_linear.setVisibility(View.GONE);
				break;
			case R.id.hot_tv://离门店距离最近
				// A new sort order dismisses the menu and reloads the main list from page 1; later
				// searches send the same order.
				popMenu.dismiss();order = "0";
				isPullFromStart = true;
				currentPage = 1;
				getDatas(true);
				break;
			case R.id.dis_tv://离我距离最近
				popMenu.dismiss();order = "1";
				isPullFromStart = true;
				currentPage = 1;
				getDatas(true);
				break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			// A chosen branch is stored app-wide and the list is reloaded here. isRefresh and
			// isThisPage are set so the following onResume leaves the shared flag set without
			// loading the list again. Distance is fetched again for the new branch coordinates.
			case 1://门店
				// Without a result Intent nothing changes, neither the branch nor the list.
				if(data != null){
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
					getDatas(true);
					getDistince(true);
				}
				break;
			default:
				break;
		}
	}
}
