/*
 * Shows one goods category as a paged pull-to-refresh list, with a second list for keyword search
 * inside a panel that can be shown or hidden. Both lists use GetGoodsList; end() puts each reply
 * into whichever list matches the panel's visibility when the reply arrives. The per-item add
 * button changes the cart. The cart is a list kept in ChuiziApp.czapp.shoppingMap and picked in
 * onResume, together with idSet, the codes of goods in the cart that the adapter uses to mark
 * rows. Android runs onResume before any click, so shoppingList is set before onClick or
 * onRightBtnClick read it. The exchange button posts ExchageApply and can show the returned code
 * in a dialog.
 */
package com.zy.jq.service;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.BaseActivity;
import com.zy.jq.GoodsDetailActivity;
import com.zy.jq.MainActivity;
import com.zy.jq.R;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.logic.LoginActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceListActivity extends BaseActivity implements View.OnClickListener,MyTitleView.RightBtnListener, MyTitleView.RightSecondListener,MyTitleView.LeftBtnListener,OnHttpBack{
	private NeedsAdapter needsAdapter;
	private String goodsClassCode;
	private String topTypeCode;
	private String CategoryName;
	private String IsPreferential;
	private String subcode;
	private PullToRefreshListView pullToRefreshView;
	public List<Map> dataList = new ArrayList<Map>();
	/**
	 * Holds the next page to request: getDatas sends it and then adds one. For example, the first
	 * load sends 1 and leaves 2.
	 */
	private int currentPage = 1;
	private int pageSize = 15;
	/**
	 * True when the next main-list reply should replace dataList; false when it should be
	 * appended.
	 */
	boolean isPullFromStart = true;

	private MyTitleView mMyTitleView;
	private View top_title;
	
	private LinearLayout search_linear;
	private EditText search_et;
	private ImageView cancel;
	private View searchview;
	private PullToRefreshListView search_listview;
	private NeedsAdapter searchAdapter;
	public List<Map> searchList = new ArrayList<Map>();
	private int currentSearchPage = 1;
	boolean isSearchPullFromStart = true;
	String searchTotalPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicelist);

		Intent intent = getIntent();
		goodsClassCode = intent.getStringExtra("goodsClassCode");
		topTypeCode = intent.getStringExtra("topTypeCode");
		CategoryName = intent.getStringExtra("CategoryName");
		IsPreferential = intent.getStringExtra("IsPreferential");
		subcode = intent.getStringExtra("subcode");
		initView();
		// The first load runs with page 1 in replace mode.
		getDatas();
	}

	private void initView() {
		mMyTitleView = (MyTitleView) findViewById(R.id.top_title);
		mMyTitleView.setTitle(CategoryName);	
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightBtnListener(this);
		mMyTitleView.setRightBackGround(R.drawable.shoppingcart_btn);
		mMyTitleView.setRightSecondVisibility(View.VISIBLE);
		mMyTitleView.setRightSecondListener(this);
		mMyTitleView.setRightSecondBackGround(R.drawable.search_btn);
		// Gives the main adapter a set in initView; onResume later replaces it with one built from
		// the cart.
		idSet = new HashSet<String>();
		searchview = findViewById(R.id.searchview);
		top_title = findViewById(R.id.top_title);
		cancel = (ImageView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉触发的事件
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						isPullFromStart = true;
						// A pull-down starts over at page 1 and replaces the list.
						currentPage = 1;
						getDatas();
					}

					// 上拉触发的事件
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull-up leaves currentPage alone, because it already points past the
						// last page loaded.
						isPullFromStart = false;

						getDatas();
					}

				});
		pullToRefreshView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {
						Intent intent = new Intent(ServiceListActivity.this,GoodsDetailActivity.class);
						// The position is shifted by one to skip the header row that the
						// pull-to-refresh list places first. Each field below is read with
						// toString, so every row map must hold these keys.
						Map map = dataList.get(position-1);
						intent.putExtra("goodsCode", map.get("Code").toString());
						intent.putExtra("topTypeCode", topTypeCode);
						intent.putExtra("GoodsName", map.get("GoodsName").toString());
						intent.putExtra("vipDiscount", map.get("vipDiscount").toString());
						intent.putExtra("GoodsPrice", map.get("GoodsPrice").toString());
						intent.putExtra("GoodsImage", map.get("GoodsImage").toString());
						intent.putExtra("Slogan", map.get("Slogan").toString());
						Bundle bundle = new Bundle();
						// The whole row map also goes to the detail screen under "data", beside
						// the single fields.
						bundle.putSerializable("data", (Serializable) map);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				});
		
		search_linear = (LinearLayout) findViewById(R.id.search_linear);
		search_et = (EditText) findViewById(R.id.search_et);
		search_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the keyboard's search action or an Enter key event starts a search; the
				// event is null for plain IME actions, hence the check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					isSearchPullFromStart = true;
					currentSearchPage = 1;
					// A new search always asks for page 1 and replaces searchList.
					getSearchDatas(true);
					return true;
				}
				return false;
			}
		});
		search_listview = (PullToRefreshListView) findViewById(R.id.search_listview);
		search_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉触发的事件
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						isSearchPullFromStart = true;
						currentSearchPage = 1;
						getSearchDatas(true);
					}

					// 上拉触发的事件
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						isSearchPullFromStart = false;
						// A pull-up on the search list continues from currentSearchPage, which
						// already points at the next page.
						getSearchDatas(true);
					}

				});
		search_listview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {
						Intent intent = new Intent(ServiceListActivity.this,GoodsDetailActivity.class);
						Map map = searchList.get(position-1);
						intent.putExtra("goodsCode", map.get("Code").toString());
						intent.putExtra("topTypeCode", topTypeCode);
						intent.putExtra("GoodsName", map.get("GoodsName").toString());
						intent.putExtra("vipDiscount", map.get("vipDiscount").toString());
						intent.putExtra("GoodsPrice", map.get("GoodsPrice").toString());
						intent.putExtra("GoodsImage", map.get("GoodsImage").toString());
						intent.putExtra("Slogan", map.get("Slogan").toString());
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", (Serializable) map);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				});
		// The search adapter gets its own set, which this class never fills from the cart, and is
		// told "noShow".
		searchAdapter = new NeedsAdapter(this, searchList,R.layout.needs_adapter_item_servicelist,"servicelist",this);
		idSearchSet = new HashSet<String>();
		searchAdapter.setIdSet(idSearchSet);
		searchAdapter.setIsShow("noShow");
		search_listview.setAdapter(searchAdapter);
		search_listview.onRefreshComplete();
		
		
		needsAdapter = new NeedsAdapter(this, dataList,R.layout.needs_adapter_item_servicelist,"servicelist",this);
		needsAdapter.setIdSet(idSet);
		
		// The preferential flag reaches the adapter only when the extra is exactly "True".
		if(IsPreferential != null && "True".equals(IsPreferential)) {
			needsAdapter.setIsPreferential(IsPreferential);
		}
		pullToRefreshView.setAdapter(needsAdapter);
		pullToRefreshView.onRefreshComplete();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// A logged-in user's cart is stored under their code, otherwise under "100". A missing
		// entry is created and stored, so later screens share the same list object.
		if (ChuiziApp.czapp.user != null) {
			shoppingList = ChuiziApp.czapp.shoppingMap
					.get(ChuiziApp.czapp.user.getCode());
			if (shoppingList == null) {
				shoppingList = new ArrayList<Map>();
				ChuiziApp.czapp.shoppingMap.put(
						ChuiziApp.czapp.user.getCode(), shoppingList);
			}
	
		} else {
			shoppingList = ChuiziApp.czapp.shoppingMap.get("100");
			if (shoppingList == null) {
				shoppingList = new ArrayList<Map>();
				ChuiziApp.czapp.shoppingMap.put("100", shoppingList);
			}
		}
		// idSet is rebuilt on each resume, so row marks follow cart changes made on other screens.
		// The badge total adds each entry's count, or 1 when count is missing. For example,
		// entries with count "2" and with no count give 3.
		idSet = new HashSet<String>();
		if (shoppingList.size() > 0) {
			mMyTitleView.setCountVisibility(View.VISIBLE);
			int count = 0;
			for (Map m : shoppingList) {
				if(m.get("count") != null) {
					count+=Integer.parseInt(m.get("count").toString());		
				}else {
					count +=1;
				}
				
				idSet.add(m.get("Code").toString());
			}
			
			mMyTitleView.setCount(count+"");
			
			needsAdapter.setList(dataList);

			// idSet is now a new object, so the adapter must be handed it again in both branches.
			needsAdapter.setIdSet(idSet);
			needsAdapter.notifyDataSetChanged();
		} else {
			mMyTitleView.setCountVisibility(View.GONE);
			needsAdapter.setIdSet(idSet);
			needsAdapter.notifyDataSetChanged();
		}
	}
	
	private void getDatas() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Goods.asmx/GetGoodsList");
		map.put("goodsClassCode", goodsClassCode);
		map.put("topTypeCode", topTypeCode);
		map.put("page_index", currentPage+"");
		// The main list always sends the fixed keyword "-10"; the search list sends the typed text
		// instead.
		map.put("keyword", "-10");
		map.put("subcode", subcode);
		new HttpUtil(this, map, true, "").HttpPost();

		// The page moves on as soon as the request is queued. end() moves it back if a pull-up
		// gets no reply.
		currentPage++;
	}
	
	private void getSearchDatas(boolean isShowProgress) {
		String keyString = search_et.getText().toString();
		// A blank keyword is rejected here, before any request is made and before the page counter
		// moves. A pull on the search list is ended here, as no reply will end it.
		if (keyString.trim().equals("")){
			ChuiziApp.toast("请输入搜索关键字");
			search_listview.onRefreshComplete();
			return;
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("url", "Goods.asmx/GetGoodsList");
		map.put("goodsClassCode", goodsClassCode);
		map.put("topTypeCode", topTypeCode);
		map.put("page_index", currentSearchPage+"");
		map.put("keyword", keyString);
		map.put("subcode", subcode);
		new HttpUtil(this, map, true, "").HttpPost();

		// Same counting as getDatas. A blank keyword returns earlier, so it never moves this
		// counter.
		currentSearchPage++;
	}
	
	/**
	 * Sends the user's phone and nickname with the goods code. onClick calls this only once a user
	 * is logged in and has a phone number.
	 */
	private void duihuan(String code) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Goods.asmx/ExchageApply");
		map.put("user_phone", ChuiziApp.czapp.user.getPhoneNumber());
		map.put("goodscode", code);
		map.put("name", ChuiziApp.czapp.user.getNickName());
		new HttpUtil(this, map, true, "").HttpPost();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_iv:
			if (ChuiziApp.czapp.user == null) {
				Intent intent = new Intent(ServiceListActivity.this,LoginActivity.class);
				intent.putExtra("fromto", "ServiceListActivity");
				startActivity(intent);
			} else {

				// The clicked button's tag holds the row's goods map.
				String Code = ((Map) view.getTag()).get("Code").toString();
				boolean isIn = false;
				int positin = 0;
				// Finds the cart entry with the same Code; positin is its index and is used only
				// when isIn is true.
				for (int i = 0; i < shoppingList.size(); i++) {
					if (Code.equals(shoppingList.get(i).get("Code").toString())) {
						isIn = true;
						positin = i;
						break;
					}
				}
				int count = 0;
				// A code already in idSet means this click takes one unit away; otherwise it adds
				// one.
				if (idSet.contains(Code)) {
					view.setBackgroundResource(R.drawable.add_btn);
					idSet.remove(Code);
					if (isIn) {
						Map tempmap = shoppingList.get(positin);

						count = Integer.parseInt(tempmap.get("count").toString());

						// Count goes down by one. For example, count "1" becomes "0", and the
						// entry is then removed from the cart.
						tempmap.put("count", (count - 1) + "");
						if ((count - 1) == 0) {
							shoppingList.remove(positin);
							if (shoppingList.size() == 0) {
								// 购物车已清空，角标隐藏
								mMyTitleView.setCountVisibility(View.GONE);
								// Both branches leave the switch here, so the badge update and
								// adapter refresh further down do not run for this click.
								break;
							} else {
								// 购物车还有商品，角标显示，刷新角标数量
								int total = 0;
								for (Map m : shoppingList) {
									if(m.get("count") != null) {
										total+=Integer.parseInt(m.get("count").toString());
									}else {
										total +=1;
									}
								}
								mMyTitleView.setCount(total+"");
								break;
							}

						} else {
							// 购物车有同样的商品，数量改变，重新设置价格
							BigDecimal sin=new  BigDecimal(String.valueOf(tempmap.get("single")));
							// Price becomes unit price times the new count. For example, single
							// "12.5" with count going from 3 to 2 gives "25.0".
							tempmap.put("GoodsPrice", sin.multiply(new BigDecimal(count - 1)).toString());
						}
					} else {
						// 购物车没有同样的商品，删除该商品
						shoppingList.remove((Map) view.getTag());
					}
				} else {
					view.setBackgroundResource(R.drawable.minus);
					idSet.add(Code);
					if (isIn) {
						Map tempmap = shoppingList.get(positin);
						count = Integer.parseInt(tempmap.get("count")
								.toString());
						tempmap.put("count", (count + 1) + "");
						// For example, single "10" with count going from 1 to 2 stores "20". The
						// entry is then moved to the end of the cart.
						tempmap.put("GoodsPrice", new BigDecimal(String.valueOf(tempmap.get("single"))).multiply(new BigDecimal(count + 1)).toString());

						shoppingList.remove(tempmap);

						shoppingList.add(tempmap);
					} else {
						Map tempmap = (Map) view.getTag();
						// A new entry starts at count "1", and single saves the unit price before
						// later changes overwrite GoodsPrice with totals.
						tempmap.put("count", "1");
						tempmap.put("single", tempmap.get("GoodsPrice").toString());
						shoppingList.add(tempmap);
					}
				}

				// Recounts the badge the same way as onResume and pushes idSet to the adapter so
				// the row marks change.
				if (shoppingList.size() > 0) {
					// 购物车有东西，并且不是清零
					mMyTitleView.setCountVisibility(View.VISIBLE);
					int total = 0;
					for (Map m : shoppingList) {
						if(m.get("count") != null) {
							total+=Integer.parseInt(m.get("count").toString());
						}else {
							total +=1;
						}
					}
					mMyTitleView.setCount(total + "");
					needsAdapter.setIdSet(idSet);
					needsAdapter.notifyDataSetChanged();
				} else {
					mMyTitleView.setCountVisibility(View.GONE);
				}
			}
			
			break;
		case R.id.duihuan_btn:
			if (ChuiziApp.czapp.user == null) {
				Intent sintent = new Intent(ServiceListActivity.this,LoginActivity.class);
				sintent.putExtra("fromto", "ServiceListActivity");
				startActivity(sintent);
			}else {
				// Without a phone number no exchange is sent, and MainActivity is opened with
				// fromto "w".
				if(ChuiziApp.czapp.user.getPhoneNumber() == null || "".equals(ChuiziApp.czapp.user.getPhoneNumber()) ){
					ChuiziApp.toast("請添加手機號");
					Intent intent = new Intent(ServiceListActivity.this,MainActivity.class);
					intent.putExtra("fromto", "w");
					startActivity(intent);
				}else {
					duihuan(((Map) view.getTag()).get("Code").toString());	
				}			
			}
			break;
		case R.id.cancel:
			// Hiding the panel also sends any later GetGoodsList reply to the main list.
			search_linear.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onLeftBtnClick() {
		this.finish();
	}

	@Override
	public void getData(String rtnStr, String url) throws Exception {

	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		if(rtnStr != null && !"".equals(rtnStr)){
			String result = URLDecoder.decode(ChuiziApp.filterString(rtnStr),"utf-8");
			if(url != null && "Goods.asmx/GetGoodsList".equals(url)){
				Map retmap = JSON.parseObject(result, Map.class); 
				String code = retmap.get("code").toString();
				if("100".equals(code)){
					
					// The reply goes by the panel's current visibility, not by the request that
					// caused it. A reply that arrives after the panel was toggled goes into the
					// list now on screen.
					if(search_linear.getVisibility()==View.GONE){
						if (isPullFromStart) {
							// Replace mode puts a new list object in the field, so it must be
							// passed to the adapter again with setList.
							dataList = JSON.parseArray(retmap.get("result").toString(), Map.class);
						} else {
							dataList.addAll(JSON.parseArray(retmap.get("result").toString(), Map.class));
						}
		
						needsAdapter.setList(dataList);
						needsAdapter.notifyDataSetChanged();
					}else{
						if (isSearchPullFromStart) {
							searchList = JSON.parseArray(retmap.get("result").toString(), Map.class);
						} else {
							searchList.addAll(JSON.parseArray(retmap.get("result").toString(), Map.class));
						}
						
						searchAdapter.setList(searchList);
						searchAdapter.notifyDataSetChanged();
					}
									
				}else {
					ChuiziApp.toast("暫無數據");
				}
			}else if(url != null && "Goods.asmx/ExchageApply".equals(url)){
				Map retmap = JSON.parseObject(result, Map.class); 
				String code = retmap.get("code").toString();
				if("100".equals(code)){
					// The dialog appears only when the reply includes expcode; other codes show
					// one of the toasts below.
					if (retmap.get("expcode") != null) {
						String expcode = retmap.get("expcode").toString();
						alert(expcode);
					}
				}else if ("101".equals(code)) {
					ChuiziApp.toast("已提交申請，正在審核中");
				}else if ("102".equals(code)) {
					ChuiziApp.toast("申請失敗");
				}else if ("103".equals(code)) {
					ChuiziApp.toast("申請審核中");
				} else if ("104".equals(code)) {
					ChuiziApp.toast("已消費");
				}
			}

			// Both indicators are stopped whichever list asked, because end() cannot tell which
			// one did.
			pullToRefreshView.onRefreshComplete();
			search_listview.onRefreshComplete();
		}else{
			// No reply: a page asked by a pull-up is asked again by the next one, and both
			// refresh indicators are stopped.
			if("Goods.asmx/GetGoodsList".equals(url)){
				if(search_linear.getVisibility()==View.GONE){
					if(!isPullFromStart){
						currentPage--;
					}
				}else if(!isSearchPullFromStart){
					currentSearchPage--;
				}
			}
			pullToRefreshView.onRefreshComplete();
			search_listview.onRefreshComplete();
			ChuiziApp.toast("服務異常");
		}
	}

	/**
	 * Loads the dialog layout and its views by name through the smssdk resource helper. If the
	 * layout is not found, nothing is shown. The title and message views are set without checks;
	 * the OK button dismisses the dialog and Cancel is hidden.
	 */
	private void alert(String expcode) {
		final Dialog dialog = new Dialog(this, R.style.CommonDialog);
		int resId = cn.smssdk.framework.utils.R.getLayoutRes(this, "smssdk_send_msg_dialog");
		if (resId > 0) {
			dialog.setContentView(resId);

			int idTitle = cn.smssdk.framework.utils.R.getIdRes(ServiceListActivity.this, "title");
			TextView titleTv = (TextView) dialog.findViewById(idTitle);
			titleTv.setText("提示");

			int idMsg = cn.smssdk.framework.utils.R.getIdRes(ServiceListActivity.this, "tv_dialog_hint");
			TextView msgTv = (TextView) dialog.findViewById(idMsg);
			msgTv.setText("審核成功！您的兌換碼為："+expcode);

			int idOk = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_ok");
			if (idOk > 0) {
				Button btnOk = (Button) dialog.findViewById(idOk);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}

			int idCancel = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_cancel");
			if (idCancel > 0) {
				Button btnCancel = (Button) dialog.findViewById(idCancel);
				btnCancel.setVisibility(View.GONE);
			}
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	
	@Override
	public void onRightSecondClick() {
		// Only shows the panel; the search list keeps whatever it last loaded.
		search_linear.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRightBtnClick() {

		// shoppingList was set in onResume; an empty cart shows a toast instead of opening the
		// cart screen.
		if (shoppingList.size() > 0) {
			Intent intent = new Intent(ServiceListActivity.this,
					ShoppingCartActivity.class);
			startActivity(intent);
		} else {
			ChuiziApp.toast("購物車暫無商品");
		}
	}

	/**
	 * Holds the same list object that is stored in shoppingMap, so edits made here show wherever
	 * that map entry is read.
	 */
	private ArrayList<Map> shoppingList;
	/**
	 * Codes of the goods now in the cart; the main adapter uses it to choose each row's button
	 * image.
	 */
	private Set<String> idSet;
	private Set<String> idSearchSet;
}
