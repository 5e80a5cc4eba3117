/*
 * Shows the cart stored in ChuiziApp.czapp.shoppingMap and lets the user delete rows, change
 * quantities and go to checkout. The cart is keyed by the logged-in user's code, or by "100" when
 * no user is set. initView loads that list once into dataList, fills in any missing unit price and
 * count, computes the total, and stores dataList back under the same key. From then on the
 * app-wide cart and this screen share one list and the same row maps. onClick serves this screen's
 * buttons and the row buttons that carry the tags it reads; NeedsAdapter is handed this activity.
 * Each delete or quantity change recomputes the total by summing every row's GoodsPrice.
 */
package com.zy.jq.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.BaseActivity;
import com.zy.jq.MainActivity;
import com.zy.jq.R;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.logic.LoginActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener,MyTitleView.LeftBtnListener,OnHttpBack{
	private MyTitleView mMyTitleView;
	private PullToRefreshListView pullToRefreshView;
	/**
	 * Cart rows as maps holding GoodsPrice (the row total, which the plus and minus buttons move
	 * by one unit), single (unit price) and count; after initView this is the same list object
	 * stored in shoppingMap.
	 */
	public List<Map> dataList = new ArrayList<Map>();
	private int currentPage = 1;
	private int pageSize = 15;
	boolean isPullFromStart = true;
	private TextView totalprice_tv;
	/**
	 * Cart total kept as a BigDecimal string so decimal prices add without binary rounding; it is
	 * shown in totalprice_tv and passed to ConfirmActivity.
	 */
	String totalprice  ="0";
	private ImageView jiesuan_iv;
	private LinearLayout bottom_msg,bottom_linear;
	private Button guangguang;
	private NeedsAdapter needsAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoppingcart);
		initView();
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	private void initView() {
		mMyTitleView = (MyTitleView)findViewById(R.id.top_title);
		mMyTitleView.setTitle("购物车");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);
		totalprice_tv = (TextView)findViewById(R.id.totalprice_tv);
		jiesuan_iv = (ImageView)findViewById(R.id.jiesuan_iv); jiesuan_iv.setOnClickListener(this);
		bottom_msg = (LinearLayout)findViewById(R.id.bottom_msg);
		bottom_linear = (LinearLayout)findViewById(R.id.bottom_linear);
		guangguang = (Button)findViewById(R.id.guangguang); guangguang.setOnClickListener(this);
		/* init mPullToRefreshView*/
		pullToRefreshView = (PullToRefreshListView)findViewById(R.id.pull_to_refresh_listview);
		// With the mode DISABLED the list cannot be pulled, so the two refresh callbacks below are
		// not triggered by the user.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						isPullFromStart = true;
						currentPage = 1;
						/*前面设置不能下拉刷新，后面可以设置成下拉刷新后的动作*/
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						isPullFromStart = false;
					}

				});
		pullToRefreshView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					}
				});
		List<Map> temlist = new ArrayList<Map>();
		// Picks the cart for the logged-in user's code, or for the key "100" when no user is set;
		// a missing entry becomes an empty list below.
		if(ChuiziApp.czapp.user!=null){
			temlist = ChuiziApp.czapp.shoppingMap.get(ChuiziApp.czapp.user.getCode());
		}else{
			temlist = ChuiziApp.czapp.shoppingMap.get("100");
		}
		if(temlist==null){
			temlist = new ArrayList<Map>();
		}
		if(temlist.size()!=0){
			BigDecimal total = new BigDecimal("0");
			for (Map map : temlist) {
				BigDecimal tempBigDecimal;
				// A row that already has a unit price contributes single times count, e.g. single
				// "12.5" and count "3" add 37.5; such a row must carry count, because count is
				// read here before the default below is applied.
				if(map.get("single")!=null){
					BigDecimal single = new BigDecimal(String.valueOf(map.get("single")));
					tempBigDecimal = single.multiply(new BigDecimal(map.get("count").toString()));
					 total = total.add(tempBigDecimal);
				} else {
					// A row without single takes its GoodsPrice as both its unit price and its
					// contribution, which matches a quantity of one.
					BigDecimal single = new BigDecimal(String.valueOf(map.get("GoodsPrice")));
					map.put("single",map.get("GoodsPrice").toString());
					tempBigDecimal = single;
					total = total.add(tempBigDecimal);
				}
				if(map.get("count")==null){
					map.put("count", "1");
				}
				dataList.add(map);
			}
			totalprice = total.toString();
			// Storing dataList under the same key makes later removals and count edits on this
			// screen change the app-wide cart directly.
			if(ChuiziApp.czapp.user!=null){
				ChuiziApp.czapp.shoppingMap.put(ChuiziApp.czapp.user.getCode(), (ArrayList<Map>) dataList);
			}else{
				ChuiziApp.czapp.shoppingMap.put("100", (ArrayList<Map>) dataList);
			}
			
			totalprice_tv.setText("合计:"+totalprice);
			needsAdapter = new NeedsAdapter(this,dataList, R.layout.needs_adapter_item_shoppingcart,"shoppingcart",this);
			needsAdapter.setList(dataList);
			pullToRefreshView.setAdapter(needsAdapter);
			pullToRefreshView.onRefreshComplete();
		}else{
			// An empty cart hides the bottom_msg bar and shows bottom_linear, which holds the
			// guangguang button; no adapter is created in this case.
			bottom_msg.setVisibility(View.GONE);
			bottom_linear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_btn:
			// The delete button's tag is the row map itself, so remove works by equality on that
			// map.
			Map mapm  =(Map)v.getTag();
			dataList.remove(mapm);
			needsAdapter.setList(dataList);
			needsAdapter.notifyDataSetChanged();
			totalprice = "0";
			BigDecimal total = new BigDecimal("0");
			// Each row's GoodsPrice is already its row total, so summing them gives the cart
			// total.
			for (Map map1 : dataList) {
				BigDecimal single = new BigDecimal(String.valueOf(map1.get("GoodsPrice")));
				total = total.add(single);
			}
			
			totalprice = total.toString();
			totalprice_tv.setText("合计:"+totalprice);
			// An empty list shows the empty view and stores a fresh empty list for the cart key.
			if(dataList.size() == 0){
				bottom_msg.setVisibility(View.GONE);
				bottom_linear.setVisibility(View.VISIBLE);
				List<Map> temList = new ArrayList<Map>();
				if(ChuiziApp.czapp.user!=null){
					ChuiziApp.czapp.shoppingMap.put(ChuiziApp.czapp.user.getCode(), (ArrayList<Map>) temList);
				}else{
					ChuiziApp.czapp.shoppingMap.put("100", (ArrayList<Map>) temList);
				}
			}
			break;
		case R.id.jian_btn:
			TextView count_tv1 = (TextView)v.getTag();
			// The tag chain is: minus button to its count TextView, whose tag is a TextView, whose
			// tag is the Integer row position.
			int position1 = (Integer)((TextView)count_tv1.getTag()).getTag();
			Map map1 = dataList.get(position1);
			int countt = Integer.parseInt(count_tv1.getText().toString());
			// Quantities never go below one; for example count 3 with single 12.5 and GoodsPrice
			// 37.5 becomes count 2 and GoodsPrice 25.0.
			if(countt>1){
				map1.put("count", countt-1);
				map1.put("GoodsPrice",new BigDecimal(map1.get("GoodsPrice").toString()).subtract(new BigDecimal(map1.get("single").toString())).toString());
				dataList.remove(position1);
				dataList.add(position1, map1);
				needsAdapter.setList(dataList);
				needsAdapter.notifyDataSetChanged();
				totalprice = "0";
				BigDecimal total1 = new BigDecimal("0");
				for (Map map11 : dataList) {
					BigDecimal single = new BigDecimal(String.valueOf(map11.get("GoodsPrice")));
					total1 = total1.add(single);
				}
				totalprice = total1.toString();
				totalprice_tv.setText("合计:"+totalprice);
			}
			break;
		case R.id.jia_btn:
			TextView count_tv = (TextView)v.getTag();
			int position = (Integer)((TextView)count_tv.getTag()).getTag();
			Map map = dataList.get(position);
			// The new count comes from the displayed text, not the map; for example count 2 with
			// single 12.5 and GoodsPrice 25.0 becomes count 3 and GoodsPrice 37.5.
			map.put("count", Integer.parseInt(count_tv.getText().toString())+1);
			map.put("GoodsPrice",new BigDecimal(map.get("GoodsPrice").toString()).add(new BigDecimal(map.get("single").toString())).toString());
			dataList.remove(position);
			dataList.add(position, map);
			totalprice_tv.setText("合计:"+totalprice);
			needsAdapter.setList(dataList);
			needsAdapter.notifyDataSetChanged();
			totalprice = "0";
			BigDecimal total2 = new BigDecimal("0");
			for (Map map11 : dataList) {
				BigDecimal single = new BigDecimal(String.valueOf(map11.get("GoodsPrice")));
				total2 = total2.add(single);
			}
			totalprice = total2.toString();
			totalprice_tv.setText("合计:"+totalprice);
			break;
		case R.id.jiesuan_iv:
			Intent intent;
			// Without a user, checkout first goes to LoginActivity with fromto set to
			// "ConfirmActivity"; the cart itself is not passed on that route.
			if(ChuiziApp.czapp.user==null){
				intent =new Intent(ShoppingCartActivity.this,LoginActivity.class);
				intent.putExtra("fromto", "ConfirmActivity");
				
			}else{
				intent =new Intent(ShoppingCartActivity.this,ConfirmActivity.class);
				Bundle bundle = new Bundle();
				// The list goes into the bundle as Serializable, so every row map and every value
				// in it must be serializable too.
				bundle.putSerializable("datalist", (Serializable)dataList);
				intent.putExtras(bundle);
				intent.putExtra("totalprice", totalprice);
			}
			startActivity(intent);
			break;
		case R.id.guangguang:
			// Starts MainActivity and finishes this screen, so back navigation does not return to
			// the empty cart.
			intent =new Intent(ShoppingCartActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void getData(String rtnStr, String url) throws Exception {
		
	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		
	}
	
	
}
