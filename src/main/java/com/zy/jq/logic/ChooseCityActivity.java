/*
 * Shows a city picker: it fetches the city list from the server, sorts it by pinyin with a
 * "current city" row, and lets the user jump by letter or filter by keyword. end() receives the
 * server reply and builds cityList and dataMap. loadViewSucceed then reorders the rows and fills
 * lvShow. Picking a row, either from the list or from the search results, looks up the city's Code
 * in dataMap and opens ChooseBranchActivity with request code 1. A returned branch is relayed as
 * this activity's own result before it closes.
 */
package com.zy.jq.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syravel.youtubuy.widget.separatelistView.MySideBar;
import com.syravel.youtubuy.widget.separatelistView.PinyinComparator;
import com.syravel.youtubuy.widget.separatelistView.PinyinUtils;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.adapters.CityAdapter;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChooseCityActivity extends BaseActivity implements MySideBar.OnTouchingLetterChangedListener,MyTitleView.LeftBtnListener,OnHttpBack,View.OnClickListener,MyTitleView.RightBtnListener{
	
	/**侧边栏*/
	private MySideBar myView;
	/**大写拼音字母显示布局*/
	private TextView  overlay;
	/**城市列表*/
	private ListView lvShow;
	/**自定义标题栏*/
	private MyTitleView mMyTitleView;
	/**城市对象的列表*/
	private List<Map> dataMap  = new ArrayList<Map>();
	/**百度定位获得的城市*/
	private String locationCity = ChuiziApp.czapp.locationCity;	
	/**百度定位对象*/
	private LocationClient mLocationClient;	
	/**城市名称的列表*/
	private List<String>  cityList = new ArrayList<String>();	
	/**适配器*/
	private CityAdapter adapter;
	
	private LinearLayout search_linear;
	private EditText search_et;
	private PullToRefreshListView search_listview;
	private NeedsAdapter searchAdapter;
	/**
	 * Created on the main thread and used only to post and cancel overlayThread.
	 */
	private Handler handler = new Handler() {};
	/**搜索后的数据*/
	public List<Map> searchList = new ArrayList<Map>();
	/**搜索后listview第几页*/
	private int currentSearchPage = 1;
	String searchTotalPage;
	/** 搜索后的listview是否是从第一页开始的 */
	boolean isSearchPullFromStart = true;
	private OverlayThread overlayThread = new OverlayThread();
	/**
	 * Stays null until the city request succeeds, which makes alphaIndexer return -1 before then.
	 */
	private List<String> mList;
	private View  maintitle;
	private View searchview;
	private ImageView cancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosecity);
		
		initView();
		initDatas();
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		// Hides the search panel every time the screen returns to the foreground, for example
		// after ChooseBranchActivity closes without a result.
		search_linear.setVisibility(View.GONE);
	}
	
    private void initDatas() {
		Map<String,String> map = new HashMap<String, String>();
    	map.put("url", "Region.asmx/GetCitys");
    	// The reply reaches end() with this same url string, which is how end() recognises it.
    	new HttpUtil(this,map, true,"").HttpPost();
	}
    
    private void initView() {
    	
    	searchview = findViewById(R.id.searchview);
    	maintitle = findViewById(R.id.top_title);
    	
    	cancel = (ImageView)findViewById(R.id.cancel);
    	cancel.setOnClickListener(this);
    	
	    mMyTitleView = (MyTitleView)findViewById(R.id.top_title);
	    mMyTitleView.setTitle("选择城市");
	    mMyTitleView.setLeftBtnListener(this);
	    mMyTitleView.setLeftBackGround(R.drawable.back_btn);
	    mMyTitleView.setRightBtnListener(this);
	    mMyTitleView.setRightBackGround(R.drawable.search_btn);
	    

		overlay = (TextView) findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);
		myView = (MySideBar) findViewById(R.id.myView);
		myView.setOnTouchingLetterChangedListener(this);
		
		lvShow = (ListView) findViewById(R.id.lvShow); 
		lvShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Example: the located-city row "#當前城市&杭州" becomes "杭州"; names without "&" pass
				// unchanged.
				String cityString = cityList.get(position);
				if(cityString.contains("&") ){
					cityString = cityString.substring(cityString.indexOf("&") + 1, cityString.length());
				}
				
				if (cityString == null) {
					ChuiziApp.toast("不能选择空城市");
					return;
				}else if(!"".equals(cityString)){
					
					// "-10" stays as the code when no dataMap entry has exactly this name, such as
					// a located city missing from the server list; if several entries match, the
					// last one wins.
					String Code = "-10";
					for (Map map : dataMap) {
						if (cityString.equals(String.valueOf(map.get("Name")))) {
							 Code = String.valueOf(map.get("Code"));
						}
					}
					
					Intent intent = new Intent(ChooseCityActivity.this,ChooseBranchActivity.class);
					intent.putExtra("city", cityString);
					intent.putExtra("code", Code); //城市的Code
					// Request code 1 is the one onActivityResult waits for to pass the chosen
					// branch back up.
					startActivityForResult(intent, 1);
					
				}else{
					ChuiziApp.toast("不能选择空城市");
					return;
				}				
			}
		});
		
		search_linear = (LinearLayout) findViewById(R.id.search_linear);
		search_et = (EditText) findViewById(R.id.search_et);
		search_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// IME search actions arrive with a null event, while a hardware Enter arrives as a
				// key event, so both are accepted.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						currentSearchPage = 1;
						getSearchDatas(true);
						return true;
				}
				return false;
			}

		});
		
		search_listview = (PullToRefreshListView) findViewById(R.id.search_listview);
		// Pulling is switched off here, so the refresh callbacks below are reached only if the
		// mode is changed.
		search_listview.setMode(PullToRefreshBase.Mode.DISABLED);
		search_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isSearchPullFromStart = true;
				currentSearchPage = 1;
				getSearchDatas(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isSearchPullFromStart = false;
				getSearchDatas(true);
			}
		});
		search_listview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
						String Code = "-10";
						// The refreshable ListView counts the pull-to-refresh header as a row, so
						// the click position is one ahead of the searchList index.
						final Map cityMap = searchList.get(--arg2);
						String cityString = cityMap.get("Name").toString();
						// indexOf gives -1 when there is no "&", so the cut starts at 0 and keeps
						// the whole name.
						cityString = cityString.substring(cityString.indexOf("&") + 1);
						for (Map map : dataMap) {
							if (cityString
									.equals(String.valueOf(map.get("Name")))) {
								Code = String.valueOf(map.get("Code"));
							}
						}

						Intent intent = new Intent(ChooseCityActivity.this,ChooseBranchActivity.class);
						intent.putExtra("city", cityString);
						intent.putExtra("code", Code); //城市的Code
						startActivityForResult(intent, 1);
					}
				});

		searchAdapter = new NeedsAdapter(this, searchList,R.layout.needs_adapter_item_choosebranch,"choosebranch");
		search_listview.setAdapter(searchAdapter);
		search_listview.onRefreshComplete();
	
	}
    
    /**
     * Filters locally over cityList by plain substring match and sends no request. Example:
     * keyword "州" matches "杭州" and also the located-city row, because that row's whole text is
     * searched. The keyword is trimmed only for the blank check.
     */
    private void getSearchDatas(boolean isShowProgress) {
		final String keyString = search_et.getText().toString();
		if (!keyString.trim().equals("")) {
			searchList.clear();
			for (String string : cityList) {
				if (string.contains(keyString)) {
					Map map = new HashMap();
					map.put("Name", string);
					searchList.add(map);
				}
			}
		
			searchAdapter.setList(searchList);
			searchAdapter.notifyDataSetChanged();
			if(searchList.size()==0){
				ChuiziApp.toast("暫無該城市");
			}
			
		} else {
			ChuiziApp.toast("请输入搜索关键字");
		}
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
    	case 1:
    		// data is null when ChooseBranchActivity ends without setting a result, for example
    		// after back, and this screen then stays open.
    		if(data !=null){
    			Bundle bundle = data.getExtras();
        		String Name = bundle.getString("Name");
        		String Code = bundle.getString("Code");
        		String Latitude = bundle.getString("Latitude");
        		String Longitude = bundle.getString("Longitude");
        		String Address = bundle.getString("Address");
        		// Relays the branch fields plus cityCode and cityName to whichever activity
        		// started this one, then closes.
        		Intent intent = new Intent();
        		intent.putExtra("Name",Name);
        		intent.putExtra("Code",Code);
        		intent.putExtra("Latitude",Latitude);
        		intent.putExtra("Longitude",Longitude);
        		intent.putExtra("Address",Address);
        		intent.putExtra("cityCode",bundle.getString("cityCode"));
        		intent.putExtra("cityName", bundle.getString("cityName"));
        		setResult(Activity.RESULT_OK, intent);
        		finish();
    		}
    		break;
		}
	}
    
	/**
	 * Runs on the UI thread after end() has sorted cityList. It always dismisses the progress
	 * dialog that end() started, whether or not the list is empty.
	 */
	private void loadViewSucceed() {
		if (cityList != null && cityList.size() > 0) {
			// The copy is needed because cityList arrives from Arrays.asList, a fixed-size view
			// that throws on remove and add.
			List<String> cityList2 = new ArrayList<String>();
			for (String citylist : cityList) {
				cityList2.add(citylist);
			}
			//将城市顺序调整
			int indexC = -1;
			// Each city whose first character is 重 or 长 is moved to indexC, the first row whose
			// spelled initial is C. This puts those cities at the start of the C block that
			// alphaIndexer jumps to.
			for (int i = 0; i < cityList2.size(); i++) {
				
				String catalog = PinyinUtils.converterToFirstSpell(cityList2.get(i)).substring(0, 1);
				if ("C".equals(catalog) && indexC < 0) {
					indexC = i;
				}
				String city = cityList2.get(i);
				if (city.substring(0, 1).contains("重") || (city.substring(0,1).contains("长"))) {
					cityList2.remove(city);
					cityList2.add(indexC,city);
				}
			}
			// cityList is replaced so that item clicks and search read the same reordered rows the
			// adapter shows.
			cityList = cityList2;
			adapter = new CityAdapter(this, cityList2, lvShow,locationCity,this);
			lvShow.setAdapter(adapter);
		} else {
			ChuiziApp.toast("加载失败，请重试");
		}

		ChuiziApp.czapp.stopProgressDialog(); // 取消进度条
	}
	
	@Override
	public void onLeftBtnClick() {
		finish();
	}
	
	// 城市名查找字母对应的数组位置
	public int alphaIndexer(String s) {
		// Returns the first row whose letter starts with s, or -1 when no row matches or the data
		// has not arrived.
		int position = -1;
		if (mList != null) {
			for (int j = 0; j < mList.size(); j++) {
				// 重 and 长 cities are listed under C (see loadViewSucceed)
				String city = cityList.get(j);
				if ((city.startsWith("重") || city.startsWith("长") ? "C" : PinyinUtils.getAlpha(city)).startsWith(s)) {
					position = j;
					break;
				}
			}
		}
		return position;
	}

	
	@Override
	public void onTouchingLetterChanged(String s) {
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Removing the pending hide before reposting it restarts the one-second delay, so the
		// letter disappears one second after the last touch, not the first.
		handler.removeCallbacks(overlayThread);
		// 延迟一秒后执行，让overlay为不可见
		handler.postDelayed(overlayThread, 1000);
		// "#" always scrolls to the first row; for other letters, a -1 index leaves the list where
		// it is.
		if ("#".equals(s)) {
			lvShow.setSelection(0);
		} else {
			if (alphaIndexer(s) >= 0) {
				int position = alphaIndexer(s);
				Log.i("coder", "position:" + position);
				lvShow.setSelection(position);
			}
		}
	}
	
	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void getData(String rtnStr, String url) throws Exception {}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		// A null or empty body only shows a toast, and a body whose code is not "100" changes
		// nothing.
		if(rtnStr!=null && !"".equals(rtnStr)){
		 	rtnStr = ChuiziApp.filterString(rtnStr);
	        // The body is filtered first and then URL-decoded as UTF-8 before being parsed as
	        // JSON.
	        String dataStr=URLDecoder.decode(rtnStr,"utf-8");
	    	if(url!=null && "Region.asmx/GetCitys".equals(url)){
	    		
	    		Map map = JSON.parseObject(dataStr,Map.class);
	    		String code = map.get("code").toString();
				if("100".equals(code)){
					dataMap = JSON.parseArray(map.get("result").toString(), Map.class);
					 mList = new ArrayList<String>();
					for (Map map1 : dataMap) {
						mList.add(	map1.get("Name").toString());
					}
					// 去掉城市名末尾的“市”
					if(locationCity == null){
						// Example: "杭州市" becomes "杭州" on the next line, because the last character
						// is always dropped.
						locationCity = "杭州市";
					}
					locationCity = locationCity.substring(0, locationCity.length()-1);
					// "&" separates the label from the city name; item clicks and search cut at it
					// to recover the name.
					mList.add("#當前城市&"+locationCity);
					
					String[] myarray = new String[mList.size()]; 
					for (int i = 0; i < mList.size(); i++) { 
						myarray[i] = mList.get(i); 
					}	
					// Shown before sorting and dismissed at the end of loadViewSucceed.
					ChuiziApp.czapp.startProgressDialog(this,"");
					Arrays.sort(myarray, new PinyinComparator());
					cityList = Arrays.asList(myarray);
					
					// Adapter and ListView work is posted through runOnUiThread so it runs on the
					// main thread.
					runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadViewSucceed();
							}
					});
				}
	    	}
		}else{
			ChuiziApp.toast("网络服务异常");
		}
	}
	
	

	@Override
	public void onRightBtnClick() {
		// The panel is hidden again by the cancel button or by onResume.
		search_linear.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Reuses the application's LocationClient, asks for a GCJ-02 fix with address every 1000 ms,
	 * and starts it; this class reads no location result from it.
	 */
	private void InitLocation() {
		mLocationClient = ((ChuiziApp) getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式 
		option.setCoorType("gcj02");// 返回gcj02国测局加密经纬度坐标 
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
@Override
protected void onStop() {
	// 退出时停止定位
	if (mLocationClient != null) {
		mLocationClient.stop();
	}
	super.onStop();
}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_btn:
			ChuiziApp.czapp.startProgressDialog(this,"");
			InitLocation();
			// Fires once after 2000 ms on the timer's own thread, dismissing the dialog and
			// stopping location. Cancelling the timer then ends that thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					ChuiziApp.czapp.stopProgressDialog();
					mLocationClient.stop();
					timer.cancel();
				}
			}, 2000);
			break;
		case R.id.cancel:
			// Hides the search panel again.
			search_linear.setVisibility(View.GONE);
			break;
		}
		
	}
}
