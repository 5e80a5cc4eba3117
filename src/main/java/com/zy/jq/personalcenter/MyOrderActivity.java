/*
 * Shows the signed-in user's orders in a pull-to-refresh list filtered by four radio tabs. Each
 * row's buttons can change an order's state or pay for it from the balance, with Alipay or with
 * WeChat. Every server call goes through HttpUtil, and its reply comes back in end(), which
 * dispatches on the endpoint path. Several replies start the next request: opening the screen runs
 * GetBalance and then GetOrderList, and a successful state change or balance payment runs
 * GetStateCount and then reloads page 1. The fields currentPage, isPullFromStart, position,
 * prePosition, orderMap, Code and totalprice carry context from a request to its reply, so they
 * must be set before each request is sent.
 */
package com.zy.jq.personalcenter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zy.jq.BaseActivity;
import com.zy.jq.MainActivity;
import com.zy.jq.R;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.alipay.AlipayTool;
import com.zy.jq.utils.ChoosePayPopup;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.simcpux.Util;
import net.sourceforge.simcpux.WXConstants;

import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener,
		MyTitleView.LeftBtnListener, OnHttpBack, MyTitleView.RightBtnListener {
	private MyTitleView mMyTitleView;
	private PullToRefreshListView pullToRefreshView;
	private NeedsAdapter needsAdapter;
	private RadioGroup radiogroup;
	/**
	 * Tab key, one of "qb", "dfk", "dsh" or "dpj". getData maps it to the state parameter 0 to 3,
	 * and any other value falls into 3.
	 */
	private String ordertype;
	private RadioButton quanbu, daifukuan, daishouhuo, daipingjia;
	/**
	 * Row map of the order whose button was last pressed, taken from the button's tag. The payment
	 * paths read it later, after a choice is made in the pay popup.
	 */
	private Map orderMap;
	/**
	 * Both are kept as the server's strings. balance stays null until a GetBalance reply with code
	 * "100" arrives, and balance payment does nothing while it is null.
	 */
	private String totalprice,balance;
	ChoosePayPopup menuWindow;

	/**
	 * Rows of the current tab. A first-page load replaces the whole list, a later page is appended
	 * to it, and the adapter is handed the list after each change.
	 */
	public List<Map> dataList = new ArrayList<Map>();// 数据集合对象
	/**
	 * Next page to request. It is reset to 1 for a fresh load and raised after every successful
	 * GetOrderList reply, so once the first page has loaded a pull-up asks for page 2.
	 */
	private int currentPage = 1;
	private int pageSize = 15;
	/**
	 * Tells end() whether the next GetOrderList reply replaces the list (true) or is appended to
	 * it (false).
	 */
	boolean isPullFromStart = true;
	int position = 0;
	/**
	 * Copied from position just before a request. A tab switch then changes position, so end() can
	 * tell a failed load for a new tab, which clears the stale rows, from a failed pull on the
	 * same tab, which keeps them.
	 */
	int prePosition = 0;
	private ImageView cancel;
	/**
	 * Order code used by updateState and the WeChat request; either row button sets it before
	 * making those calls.
	 */
	private String Code;
	private String back;// 来源页面，为MainActivity时返回主页
	private View top_title, searchview;
	private AlipayTool alipayTool;
	private IWXAPI api;
	private boolean isPaySupported;// 判断微信支付是否支持
	/**
	 * msg.what value that mHandler handles as the Alipay result.
	 */
	private static final int RQF_PAY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		Intent intent = getIntent();
		ordertype = intent.getStringExtra("ordertype");
		back = intent.getStringExtra("back");
		// Without an "ordertype" extra the screen opens on the "qb" tab.
		if (ordertype == null) {
			ordertype = "qb";
		}
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(WXConstants.APP_ID);
		isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;// 是否支持微信支付
		initView();
		// This is the only initial load: its reply in end() resets currentPage and calls getData,
		// so the first order list arrives after the balance.
		getYue();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mMyTitleView = (MyTitleView) findViewById(R.id.top_title);
		mMyTitleView.setTitle("我的订单");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);
		searchview = findViewById(R.id.searchview);
		top_title = findViewById(R.id.top_title);
		cancel = (ImageView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		quanbu = (RadioButton) findViewById(R.id.quanbu);
		daifukuan = (RadioButton) findViewById(R.id.daifukuan);
		daishouhuo = (RadioButton) findViewById(R.id.daishouhuo);
		daipingjia = (RadioButton) findViewById(R.id.daipingjia);
		// Runs before the change listener is attached below, so selecting the starting tab here
		// sends no request.
		setchecked(ordertype);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down keeps the tab, so prePosition equals position and a failed
						// reply leaves the rows as they were.
						prePosition = position;
						isPullFromStart = true;
						currentPage = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						prePosition = position;
						isPullFromStart = false;
						// currentPage is left as the last successful load set it, so this fetches
						// the next page.
						getData();
					}
				});
		pullToRefreshView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent(MyOrderActivity.this,
								OrderDetailActivity.class);
						// The pull-to-refresh list puts a header row at index 0, so item positions
						// are one ahead of dataList indexes.
						Map map = dataList.get(arg2 - 1);
						intent.putExtra("ordertype", ordertype);
						intent.putExtra("ordercode", map.get("Code").toString());
						intent.putExtra("state", map.get("OrderState")
								.toString());
						// onActivityResult handles request code 2 and reloads the tab when the
						// detail screen returns a Name extra.
						startActivityForResult(intent, 2);
					}
				});
		// The adapter gets this activity as its click listener, so the row buttons arrive in
		// onClick below with their order map as the view tag.
		dataList = new ArrayList<Map>();
		needsAdapter = new NeedsAdapter(this, dataList,
				R.layout.needs_adapter_item_myorder, "myorder", this, ordertype);
		pullToRefreshView.setAdapter(needsAdapter);
		pullToRefreshView.onRefreshComplete();
		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						currentPage = 1;
						isPullFromStart = true;
						// prePosition keeps the old tab before position changes, so a failed load
						// for the new tab clears the old tab's rows in end().
						prePosition = position;
						switch (checkedId) {
						case R.id.quanbu:
							position = 0;
							ordertype = "qb";
							getData();
							break;
						case R.id.daifukuan:
							position = 1;
							ordertype = "dfk";
							getData();
							break;
						case R.id.daishouhuo:
							position = 2;
							ordertype = "dsh";
							getData();
							break;
						case R.id.daipingjia:
							position = 3;
							ordertype = "dpj";
							getData();
							break;
						}
					}
				});
	}

	/**
	 * Requests the user's balance. The reply stores balance and then starts the first order load.
	 */
	private void getYue() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "User.asmx/GetBalance");
		map.put("user_id",
				ChuiziApp.czapp.user.getCode());
		new HttpUtil(MyOrderActivity.this, map, true, "").HttpPost();
	}

	/**
	 * Maps the tab key to the state parameter and asks for page currentPage. end() handles the
	 * reply under Order.asmx/GetOrderList and uses isPullFromStart to decide between replacing and
	 * appending.
	 */
	private void getData() {
		String state = "";
		if ("qb".equals(ordertype)) {
			state = "0";
		} else if ("dfk".equals(ordertype)) {
			state = "1";
		} else if ("dsh".equals(ordertype)) {
			state = "2";
		} else {
			state = "3";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Order.asmx/GetOrderList");
		map.put("usercode", ChuiziApp.czapp.user.getCode());
		map.put("pageIndex", currentPage + "");
		map.put("state", state);
		new HttpUtil(MyOrderActivity.this, map, true, "").HttpPost();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.cancel:
			top_title.setVisibility(View.VISIBLE);
			searchview.setVisibility(View.GONE);
			break;
		case R.id.order_right1_btn:
			// The row's tag is its order map. Code is also copied into ChuiziApp.czapp.OrderCodes,
			// which is shared across the app.
			orderMap = (Map) v.getTag();
			totalprice = orderMap.get("ToltalPrice").toString();
			Code = orderMap.get("Code").toString();
			ChuiziApp.czapp.OrderCodes = Code;
			String orderState = orderMap.get("OrderState").toString();
			// The action depends on OrderState: "0" opens the pay popup, "4" opens PingJiaActivity
			// with request code 1, and the other listed states post a new state through
			// updateState. Any other state does nothing.
			if ("0".equals(orderState)) {
				menuWindow = new ChoosePayPopup(MyOrderActivity.this,
						MyOrderActivity.this,"");
				menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else if ("1".equals(orderState)) {
				updateState("4");
			} else if ("2".equals(orderState)) {
				updateState("4");
			} else if ("3".equals(orderState)) {
				updateState("8");
			} else if ("4".equals(orderState)) {
				Intent intent = new Intent(MyOrderActivity.this,
						PingJiaActivity.class);
				intent.putExtra("GoodsCode", orderMap.get("GoodsCode").toString());
				intent.putExtra("Code", Code);
				startActivityForResult(intent, 1);
			} else if ("6".equals(orderState)) {
				updateState("8");
			}
			break;
		case R.id.order_right2_btn:
			orderMap = (Map) v.getTag();
			totalprice = orderMap.get("ToltalPrice").toString();
			Code = orderMap.get("Code").toString();
			orderState = orderMap.get("OrderState").toString();
			// The second button acts only for states "0", "1" and "2".
			if ("0".equals(orderState)) {
				updateState("7");
			} else if ("1".equals(orderState)) {
				updateState("5");
			} else if ("2".equals(orderState)) {
				updateState("5");
			}
			break;
		case R.id.btn_take_photo1:
			menuWindow.dismiss();
			// The amounts are compared as floats. With balance "50" and totalprice "30.5", 30.5 <=
			// 50, so the order is paid from the balance; with totalprice "80" the alert offers
			// other methods instead.
			if (balance != null) {
			float balanceint = Float.parseFloat(balance);
			float totalpriceint = Float.parseFloat(totalprice);
			if(totalpriceint<=balanceint){ 
			List<Map> listMaps = new ArrayList<Map>();
			Map newMap = new HashMap();
			newMap.put("goodsid", orderMap.get("GoodsCode").toString());
			newMap.put("goodsnum", orderMap.get("GoodsNum").toString());
			newMap.put("goodsprice", orderMap.get("GoodsPrice").toString());
			newMap.put("goodsname", orderMap.get("GoodsName").toString());
			newMap.put("subcode", orderMap.get("SubbranchCode").toString());//分店
			newMap.put("orderid", orderMap.get("Code").toString());
			listMaps.add(newMap);
			String result = JSON.toJSONString(listMaps);
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", "Order.asmx/BalanceApily");
			map.put("usercode", ChuiziApp.czapp.user.getCode());
			// The one-item list is serialised by fastjson and wrapped as {"goods":[...]} for the
			// Goods field.
			map.put("Goods", "{\"goods\":" + result + "}");
			map.put("bak", "");
			map.put("totalPrice", totalprice);
			map.put("addressCode", orderMap.get("UserAddressCode").toString());
			map.put("type", "1");
			map.put("ordercode", orderMap.get("Code").toString());
			new HttpUtil(MyOrderActivity.this, map, true, "").HttpPost();
			}else{
				alert();//余额不足
			}
			}
			break;

		case R.id.btn_pick_photo1:
			// Both pay buttons close the popup first. menuWindow is set only when a popup was
			// shown, either from the first row button or from the alert.
			menuWindow.dismiss();

			pay();
			break;
		case R.id.btn_weixin_pay1:
			menuWindow.dismiss();
			WechatOrderAddForIOS();
			break;
		default:
			break;
		}
	}

	/**
	 * The Alipay result comes back as an RQF_PAY message on mHandler.
	 */
	private void pay() {
		alipayTool = new AlipayTool(mHandler, this);
		alipayTool.alipay("订单支付", "示例商城", totalprice);
	}

	/**
	 * 向后台提交微信支付订单
	 */
	private void WechatOrderAddForIOS() {
		// Sends the stored order Code and totalprice with an empty Goods field. The reply carries
		// the prepay fields, which end() stores before calling weixinPay.
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Order.asmx/WechatOrderAddForIOS");
		map.put("usercode", ChuiziApp.czapp.user.getCode());
		map.put("Goods", "");
		map.put("totalPrice", totalprice);
		map.put("paymentMethod", "2");
		map.put("addressCode", orderMap.get("UserAddressCode").toString());
		map.put("spbill_create_ip", ChuiziApp.getLocalIpAddress());
		map.put("notpay",
				"true");
		map.put("ordercode", Code);
		new HttpUtil(MyOrderActivity.this, map, true, "").HttpPost();
	}

	/**
	 * 修改订单状态
	 */
	private void updateState(String state) {
		// Code must be set before this call. A reply with code "100" triggers getCount and then a
		// reload of page 1.
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Order.asmx/UpdateOrderState");
		map.put("orderCode", Code);
		map.put("state", state);
		new HttpUtil(MyOrderActivity.this, map, true, "").HttpPost();
	}
	
	/**
	 * 获取订单状态统计
	 */
	private void getCount(){
		// The counts in the reply are not read. Only code "100" matters, and it shows a toast and
		// reloads the current tab from page 1.
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "Order.asmx/GetStateCount");
		map.put("usercode", ChuiziApp.czapp.user.getCode());
		new HttpUtil(MyOrderActivity.this, map, true, "").HttpPost();
	}

	/**
	 * Left empty; all replies are handled in end().
	 */
	@Override
	public void getData(String rtnStr, String Url) throws Exception {
	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		// An empty reply clears the shown list and stops the refresh spinner, whatever the
		// endpoint was.
		if (rtnStr == null || "".equals(rtnStr)) {
			if (dataList != null) {
				dataList.clear();
			}
			needsAdapter.setList(dataList);
			needsAdapter.notifyDataSetChanged();
			pullToRefreshView.onRefreshComplete();
			ChuiziApp.toast("服務異常");
			return;
		}
		// The reply passes through ChuiziApp.filterString and is URL-decoded as UTF-8 before JSON
		// parsing.
		String strJson = ChuiziApp.filterString(rtnStr);
		strJson = URLDecoder.decode(strJson, "utf-8");
		// 解析返回的json字符串成对象
		if (url != null && "Order.asmx/GetOrderList".equals(url)) {
			Map map = JSON.parseObject(strJson, Map.class);
			String code = map.get("code").toString();
			if ("100".equals(code)) {
				// The page counter moves on only after a successful load, so a failed pull-up
				// retries the same page.
				currentPage = currentPage + 1;
				List<Map> list = null;
				if (isPullFromStart) {
					// A first-page load builds a new adapter around the new list rather than
					// updating the old one.
					dataList = JSON.parseArray(map.get("result").toString(),
							Map.class);
					needsAdapter = new NeedsAdapter(this, dataList,
							R.layout.needs_adapter_item_myorder, "myorder",
							this, ordertype);
					pullToRefreshView.setAdapter(needsAdapter);
				} else {
					list = JSON.parseArray(map.get("result").toString(),
							Map.class);
					dataList.addAll(list);
				}
				needsAdapter.setList(dataList);
				needsAdapter.notifyDataSetChanged();
			} else {
				// After a failed load the rows are cleared only if the tab changed since the
				// request, so a failed pull on the same tab keeps what is shown.
				if (prePosition != position) {
					if (dataList != null) {
						dataList.clear();
					}
					needsAdapter.setList(dataList);
					needsAdapter.notifyDataSetChanged();
				}
			}
		}else if(url != null && "Order.asmx/UpdateOrderState".equals(url)){
			Map map = JSON.parseObject(strJson, Map.class);
			String code = map.get("code").toString();
			if ("100".equals(code)) {
				getCount();
			}
		}else if(url != null && "User.asmx/GetBalance".equals(url)){
			Map map = JSON.parseObject(strJson, Map.class);
			String code = map.get("code").toString();
			if("100".equals(code)){
				balance = map.get("balance").toString();
			}
			// Runs whether or not the balance call succeeded, so the order list always loads after
			// it.
			currentPage = 1;
			getData();
		}else if(url != null && "Order.asmx/WechatOrderAddForIOS".equals(url)){
			Map map = JSON.parseObject(strJson, Map.class);
			nonceStr = map.get("noncestr").toString();
			packageValue = map.get("package").toString();
			// PARTNER_ID is written into the static WXConstants field for sendPayReq to read; the
			// other prepay values go into instance fields.
			WXConstants.PARTNER_ID = map.get("partnerid").toString();
			prepayid = map.get("prepayid").toString();
			timeStamp = map.get("timestamp").toString();
			sign = map.get("sign").toString();
			weixinPay();
		}else if(url != null && "Order.asmx/BalanceApily".equals(url)){
			Map map = JSON.parseObject(strJson, Map.class);
			String code = map.get("code").toString();
			if("100".equals(code)){
				getCount();
			}
		}else if(url != null && "Order.asmx/GetStateCount".equals(url)){//获取统计
			Map map = JSON.parseObject(strJson, Map.class);
			String code = map.get("code").toString();
			if("100".equals(code)){
				ChuiziApp.toast("操作成功，正在刷新數據");
				currentPage = 1;
				isPullFromStart = true;
				getData();
			}
		}
		// Every non-empty reply ends here, which stops the refresh spinner even for calls that did
		// not start a pull.
		pullToRefreshView.onRefreshComplete();
	}

	@Override
	public void onLeftBtnClick() {
		// 退出当前activity
		if (back != null && "MainActivity".equals(back)) {
			// The main screen is started only when the caller passed back = "MainActivity";
			// otherwise the screen just finishes. onKeyDown repeats this rule for the back key.
			Intent intent = new Intent(MyOrderActivity.this,
					MainActivity.class);
			startActivity(intent);
		}
		this.finish();
	}

	/**
	 * Checks the radio button for a tab key; an unknown key leaves the selection unchanged.
	 */
	private void setchecked(String ordertype) {
		// 根据标志来设置选择按钮的状态
		if ("qb".equals(ordertype)) {
			radiogroup.check(quanbu.getId());
		} else if ("dfk".equals(ordertype)) {
			radiogroup.check(daifukuan.getId());
		} else if ("dsh".equals(ordertype)) {
			radiogroup.check(daishouhuo.getId());
		} else if ("dpj".equals(ordertype)) {
			radiogroup.check(daipingjia.getId());
		}
	}

	// 接收其他activity传递来的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both children, rating at 1 and detail at 2, ask for a reload by returning a Name extra.
		// The tab is then re-checked and page 1 is fetched again.
		switch (requestCode) {
		case 1:
			if (data != null) {
				String Name = data.getExtras().getString("Name");
				if (Name != null) {
					setchecked(ordertype);
					currentPage = 1;
					isPullFromStart = true;
					getData();
				}
			}
			break;
		case 2:
			if (data != null) {
				String Name = data.getExtras().getString("Name");
				if (Name != null) {
					setchecked(ordertype);
					currentPage = 1;
					isPullFromStart = true;
					getData();
				}
			}
			break;
		}
	}

	/**
	 * Created on the UI thread, so the Alipay result is handled there and can call updateState and
	 * show toasts.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String strRet = (String) msg.obj;
			String resultStr = alipayTool.checkResult(strRet);
			switch (msg.what) {
			case RQF_PAY: {
				if (resultStr == null || "".equals(resultStr)) {
					break;
				}
				// The status is read between the first "(" and the first ")". For "done(9000)",
				// start is 4, end is 9 and content is "9000", so state "1" is posted and the toast
				// shows "done".
				int start = resultStr.indexOf("("); //第一个左括号
				int end = resultStr.indexOf(")"); //第一个右括号
				String content = resultStr.substring(start + 1, end);//截取

				if (content != null && !content.equals("")
						&& content.equals("9000")) {//订单支付成功
					updateState("1");
				}
				ChuiziApp.toast(resultStr
						.substring(0, start));
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds the outcome of the token request. localRetCode starts as ERR_OTHER until parseFrom or
	 * the task sets it.
	 */
	private static class GetAccessTokenResult {
		private static final String TAG = "MicroMsg.SDKSample.PayActivity.GetAccessTokenResult";

		public String accessToken;
		public int expiresIn;
		public int errCode;
		public String errMsg;

		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

		/**
		 * A body with access_token gives ERR_OK. A body with errcode, an empty body or a parse
		 * error gives ERR_JSON.
		 */
		public void parseFrom(String content) {
			if (content == null || content.length() <= 0) {
				Log.e(TAG, "parseFrom fail, content is null");
				localRetCode = LocalRetCode.ERR_JSON;
				return;
			}
			try {
				JSONObject json = new JSONObject(content);
				if (json.has("access_token")) { // success case
					accessToken = json.getString("access_token");
					expiresIn = json.getInt("expires_in");
					localRetCode = LocalRetCode.ERR_OK;
				} else {
					errCode = json.getInt("errcode");
					errMsg = json.getString("errmsg");
					localRetCode = LocalRetCode.ERR_JSON;
				}

			} catch (Exception e) {
				localRetCode = LocalRetCode.ERR_JSON;
			}
		}
	}

	private enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	}

	/**
	 * Fetches a token off the UI thread while a progress dialog shows. Only an ERR_OK result goes
	 * on to sendPayReq, and the token itself is not put into the PayReq.
	 */
	private class GetAccessTokenTask extends
			AsyncTask<Void, Void, GetAccessTokenResult> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(MyOrderActivity.this, "提示", "请等待");
		}

		@Override
		protected void onPostExecute(GetAccessTokenResult result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			if (result.localRetCode == LocalRetCode.ERR_OK) {
				sendPayReq();
			} else {
				Toast.makeText(MyOrderActivity.this,
						"获取access token失败，原因" + result.localRetCode.name(),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected GetAccessTokenResult doInBackground(Void... params) {
			GetAccessTokenResult result = new GetAccessTokenResult();

			String url = String
					.format("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s",
							WXConstants.APP_ID, WXConstants.APP_SECRET);
			// A null or empty body ends as ERR_HTTP without parsing.
			byte[] buf = Util.httpGet(url);
			if (buf == null || buf.length == 0) {
				result.localRetCode = LocalRetCode.ERR_HTTP;
				return result;
			}

			// Decoded with the platform's default charset.
			String content = new String(buf);
			result.parseFrom(content);
			return result;
		}
	}

	/**
	 * Prepay fields filled from the WechatOrderAddForIOS reply in end(). sendPayReq reads them, so
	 * they must be set before weixinPay runs.
	 */
	private String sign;
	private String nonceStr;
	private String packageValue;
	private String prepayid;
	private String timeStamp;
	// 调用微信支付
	private void weixinPay() {
		// isPaySupported was set once in onCreate from the installed client's support level.
		if (isPaySupported) {// 是否支持微信支付
			new GetAccessTokenTask().execute();
		} else {
			ChuiziApp.toast("您的微信版本不支持支付，请更新微信版本");
		}
	}

	// 微信支付接口
	private void sendPayReq() {
		// 用后台返回的预支付参数构造PayReq
		PayReq req = new PayReq();
		// appId comes from WXConstants, and partnerId from the value end() wrote into WXConstants.
		req.appId = WXConstants.APP_ID;
		req.partnerId = WXConstants.PARTNER_ID;// 后台返回的商户号
		req.prepayId = prepayid;// 后台返回的预支付交易单号
		req.nonceStr = nonceStr;// 后台返回的随机串
		req.timeStamp = timeStamp;// 后台返回的时间戳
		req.packageValue = packageValue;
		req.sign = sign;// 后台返回的签名
		api.sendReq(req);// 调起微信支付界面
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of BACK is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {// 按下的是BACK键
			// 退出当前activity
			if (back != null && "MainActivity".equals(back)) {
				Intent intent = new Intent(MyOrderActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void alert() {
		 // The layout and view ids are looked up by name through cn.smssdk.framework.utils.R. The
		 // dialog is filled only when the layout id is found, and each button is wired only if its
		 // id resolves.
		 final Dialog dialog = new Dialog(this, R.style.CommonDialog);
		 int resId = cn.smssdk.framework.utils.R.getLayoutRes(this, "smssdk_send_msg_dialog");
		 if (resId > 0) {
		 dialog.setContentView(resId);
		 resId = cn.smssdk.framework.utils.R.getIdRes(this, "title");
		 ((TextView) dialog.findViewById(resId))
		 .setText("提示");
		 resId = cn.smssdk.framework.utils.R.getIdRes(this, "tv_dialog_hint");
		 ((TextView) dialog.findViewById(resId))
		 .setText("餘額不足，是否選擇別的支付方式");
		 resId = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_ok");
		 if (resId > 0) {
			 ((Button) dialog.findViewById(resId))
			 .setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Reopens the pay popup with the "noyue" flag so another method can be picked for
				// the same orderMap.
				menuWindow = new ChoosePayPopup(MyOrderActivity.this,
						MyOrderActivity.this,"noyue");
				menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		    });
		  }
		 resId = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_cancel");
		 if (resId > 0) {
			 ((Button) dialog.findViewById(resId))
			 .setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		    });
		 }
		 dialog.setCanceledOnTouchOutside(true);
		 dialog.show();
		 }
	
		 }
	@Override
	public void onRightBtnClick() {
		// Swaps the title bar for the search view; the cancel icon in onClick swaps them back.
		top_title.setVisibility(View.GONE);
		searchview.setVisibility(View.VISIBLE);
	}
}
