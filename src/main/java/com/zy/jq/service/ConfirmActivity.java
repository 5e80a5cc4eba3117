/*
 * Builds the order-confirmation screen: it totals the cart items passed in (or the current user's
 * stored cart), shows the default delivery address and account balance, and starts one of three
 * payment paths. Every server call goes through HttpUtil with a map whose "url" entry names the
 * endpoint, and every reply comes back to end(), which branches on that same url string. The
 * AlipayTool path runs orderAdd, then pay, then mHandler and updateState. The WeChat path runs
 * WechatOrderAddForIOS, then weixinPay, GetAccessTokenTask and sendPayReq. The balance path runs
 * yuePay and then BalanceApilyNew. All successful paths finish with getCount, which opens
 * MyOrderActivity.
 */
package com.zy.jq.service;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.alipay.AlipayTool;
import com.zy.jq.personalcenter.ChooseAddressActivity;
import com.zy.jq.personalcenter.MyOrderActivity;
import com.zy.jq.utils.ChoosePayPopup;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.utils.SelectPicPopupWindow;
import com.zy.jq.view.MyTitleView;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sourceforge.simcpux.Util;
import net.sourceforge.simcpux.WXConstants;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and for both popups' buttons, and as the HTTP
 * callback for every request it sends, so onClick and end() are the only routing points.
 */
public class ConfirmActivity extends BaseActivity implements View.OnClickListener,MyTitleView.LeftBtnListener ,OnHttpBack{
	private NeedsAdapter needsAdapter;
	private ListView listview;
	private  RelativeLayout jin_relative,dangmian_relative,default_relative;
	/**
	 * Each map is one cart line; the code reads GoodsPrice for the total and Code, count, single,
	 * GoodsName and SubbranchCode when building order goods.
	 */
	public List<Map> dataList = new ArrayList<Map>();
	/** 确认订单 */
	private MyTitleView mMyTitleView;
	/** 金额 */
	private TextView totalprice_tv;
	private TextView yue_tv;
	/**收货人*/
	private TextView choose_tv,name_tv,phone_tv,address_tv;
	/** 提交按钮 */
	private Button zhifubao_btn,weixin_btn,liji_btn,yue_btn;
	/** 总金额 */
	private String totalprice;
	/**
	 * Stays null unless the address list reply contains an entry whose IsDefault is "True"; end()
	 * uses that null to decide whether to show the address prompt.
	 */
	private Map morenMap;
	/**
	 * Set by onClick just before an order call: "0" and "3" go to yuePay, "1" to orderAdd, "2" to
	 * WechatOrderAddForIOS; the value is sent to the server as is.
	 */
	private String paymentMethod;
	private AlipayTool alipayTool;
	/**
	 * The body string from the OrderAdd reply; mHandler later slices the order code out of it, so
	 * it must be set before pay() runs.
	 */
	private String payBody;
	private static final int RQF_PAY = 1;
	/**
	 * Kept as text from the GetBalance reply; it starts at "0", so until that reply arrives yuePay
	 * treats the balance as zero.
	 */
	private String balance="0";
	/**
	 * Empty means no delivery address; it is sent as is in every order request, and choosing
	 * face-to-face payment resets it to empty.
	 */
	private String addressCode="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// The cart comes from the "datalist" extra when present; otherwise it falls back to the
		// app-wide shopping map entry for the logged-in user's code.
		if(bundle!=null){
			if(bundle.get("datalist")!=null){
		      dataList=(List<Map>) bundle.get("datalist");
			}else{
				dataList=ChuiziApp.czapp.shoppingMap.get(ChuiziApp.czapp.user.getCode());
			}
		}else{
			dataList=ChuiziApp.czapp.shoppingMap.get(ChuiziApp.czapp.user.getCode());
		}
		// Sums GoodsPrice with BigDecimal from its string form, so "12.50" plus "3" gives "15.50"
		// with no float rounding; totalprice keeps that text for display and requests.
		BigDecimal total=new BigDecimal("0");
		for(Map map:dataList){
			 BigDecimal GoodsPrice=new BigDecimal(String.valueOf(map.get("GoodsPrice")));
			total=total.add(GoodsPrice);
		}
		totalprice=total.toString();
		// The WeChat API is registered here so isPaySupported is known before any payment button
		// can be pressed; weixinPay checks that flag.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(WXConstants.APP_ID);
		isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
		initView();
		getDatas(true);
	}
	
	private void initView(){
		mMyTitleView=(MyTitleView) findViewById(R.id.top_title);
		mMyTitleView.setTitle("确认订单");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);
		
		totalprice_tv=(TextView) findViewById(R.id.totalprice_tv);
		totalprice_tv.setText("合計:"+totalprice);
		zhifubao_btn=(Button) findViewById(R.id.zhifubao_btn);
		weixin_btn=(Button) findViewById(R.id.weixin_btn);
		liji_btn=(Button) findViewById(R.id.liji_btn);
		yue_btn=(Button) findViewById(R.id.yue_btn);
		liji_btn.setOnClickListener(this);
		zhifubao_btn.setOnClickListener(this);
		yue_btn.setOnClickListener(this);
		weixin_btn.setOnClickListener(this);
		yue_tv=(TextView) findViewById(R.id.yue_tv);
		jin_relative=(RelativeLayout) findViewById(R.id.jin_relative);
		dangmian_relative=(RelativeLayout) findViewById(R.id.dangmian_relative);
		listview=(ListView) findViewById(R.id.listview);
		// Position 0 is the address header added below, so only a tap on the header opens the
		// popup whose buttons come back to onClick as btn_take_photo and btn_pick_photo.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(arg2==0){
					menuWindow = new SelectPicPopupWindow(ConfirmActivity.this, ConfirmActivity.this,"pay");
					menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		// The address views live in an inflated header rather than the activity layout, which is
		// why they are looked up on view and not on the activity.
		View view=View.inflate(ConfirmActivity.this, R.layout.default_address, null);
		choose_tv=(TextView) view.findViewById(R.id.choose_tv);
		default_relative=(RelativeLayout) view.findViewById(R.id.default_relative);
		
		name_tv=(TextView) view.findViewById(R.id.name_tv);
		phone_tv=(TextView) view.findViewById(R.id.phone_tv);
		address_tv=(TextView) view.findViewById(R.id.address_tv);
		// The header has to be added before setAdapter, and that is why the goods rows start at
		// position 1.
		listview.addHeaderView(view, null, true);
		needsAdapter=new NeedsAdapter(ConfirmActivity.this, dataList, R.layout.goods_item,"item");
		needsAdapter.setList(dataList);
		listview.setAdapter(needsAdapter);
	}
	/**
	 * Requests the user's address list; the reply is handled in end() under GetUserAddressList,
	 * which fills in the default address.
	 */
	private void getDatas(boolean isShowProgress) {
		Map<String,String> map=new HashMap<String,String>();
		map.put("url", "User.asmx/GetUserAddressList");
		map.put("userID", ChuiziApp.czapp.user.getCode());
		map.put("pageIndex", "1");
		HttpUtil httpUtil=new HttpUtil(ConfirmActivity.this, map, true, "");
		httpUtil.HttpPost();
	}
	@Override
	public void onResume(){
		super.onResume();
		// Refreshing the balance on every resume keeps balance current after returning from other
		// screens, before yuePay compares it with the total.
		getYue();
	}
	private void getYue(){
		Map<String,String> map=new HashMap<String,String>();
		map.put("url", "User.asmx/GetBalance");
		map.put("user_id", ChuiziApp.czapp.user.getCode());
		HttpUtil httpUtil=new HttpUtil(ConfirmActivity.this, map, false, "");
		httpUtil.HttpPost();
	}
	@Override
	public void onClick(View v) {
		// Most payment cases check the same thing first: if choose_tv is visible and still shows
		// the select-address prompt, a toast is shown and no order is sent. If choose_tv shows the
		// face-to-face text instead, the check passes with an empty addressCode.
		switch (v.getId()) {
		// Header popup option: picks a delivery address in ChooseAddressActivity, and the result
		// returns to onActivityResult with request code 1.
		case R.id.btn_take_photo:

			menuWindow.dismiss();
			Intent intent=new Intent(ConfirmActivity.this,ChooseAddressActivity.class);
			intent.putExtra("change", "change");
			startActivityForResult(intent, 1);
			break;
		// Header popup option for paying face to face: it clears addressCode, swaps the visible
		// section, and puts the face-to-face text in choose_tv so the address check lets orders
		// through.
		case R.id.btn_pick_photo:
			addressCode="";
			menuWindow.dismiss();
			jin_relative.setVisibility(View.GONE);
			dangmian_relative.setVisibility(View.VISIBLE);
			choose_tv.setText("當面支付");
			choose_tv.setVisibility(View.VISIBLE);
			default_relative.setVisibility(View.GONE);
			break;
		// btn_weixin_pay1 and btn_pick_photo1 belong to the ChoosePayPopup opened from the
		// low-balance dialog in alert(), so menuWindow1 is set whenever these cases run.
		case R.id.btn_weixin_pay1:
			menuWindow1.dismiss();
			if(choose_tv.getVisibility()==View.VISIBLE){
				if("請選擇收貨地址".equals(choose_tv.getText().toString())){
				ChuiziApp.toast("請添加收貨地址");
				return;
				}
			}
			paymentMethod="2";
			WechatOrderAddForIOS();
			break;
		case R.id.btn_pick_photo1:
			menuWindow1.dismiss();
			if(choose_tv.getVisibility()==View.VISIBLE){
				if("請選擇收貨地址".equals(choose_tv.getText().toString())){
				ChuiziApp.toast("請添加收貨地址");
				return;
				}
			}
			paymentMethod="1";
			orderAdd();
			break;
		// These four buttons only set paymentMethod and dispatch: zhifubao and weixin create a
		// server order first, while yue and liji go through yuePay.
		case R.id.zhifubao_btn:
			if(choose_tv.getVisibility()==View.VISIBLE){
				if("請選擇收貨地址".equals(choose_tv.getText().toString())){
				ChuiziApp.toast("請添加收貨地址");
				return;
				}
			}
			paymentMethod="1";
			orderAdd();
			break;
		case R.id.weixin_btn:
			if(choose_tv.getVisibility()==View.VISIBLE){
				if("請選擇收貨地址".equals(choose_tv.getText().toString())){
				ChuiziApp.toast("請添加收貨地址");
				return;
				}
			}
			paymentMethod="2";
			WechatOrderAddForIOS();
			break;
		case R.id.yue_btn:
			if(choose_tv.getVisibility()==View.VISIBLE){
				if("請選擇收貨地址".equals(choose_tv.getText().toString())){
				ChuiziApp.toast("請添加收貨地址");
				return;
				}
			}
			paymentMethod="0";
			yuePay();
			break;
		// Uses paymentMethod "3", which makes yuePay skip the balance comparison.
		case R.id.liji_btn:
			if(choose_tv.getVisibility()==View.VISIBLE){
				if("請選擇收貨地址".equals(choose_tv.getText().toString())){
				ChuiziApp.toast("請添加收貨地址");
				return;
				}
			}
			paymentMethod="3";
			yuePay();
		default:
			break;
		}
	}
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);  

		// Request code 1 is the only one started here (from btn_take_photo); a null data Intent
		// means the user backed out, and the current address stays unchanged.
		switch(requestCode){  
		case 1:  
			if(data!=null){
				// The returned map must carry UserName, Telphone, ProvienceName, Address and Code,
				// the same keys end() reads from the address list reply.
				Map address=(Map) data.getExtras().getSerializable("map"); 
				choose_tv.setVisibility(View.GONE);
				default_relative.setVisibility(View.VISIBLE);
				name_tv.setText("收貨人:"+address.get("UserName").toString());
				phone_tv.setText(address.get("Telphone").toString());
				address_tv.setText(address.get("ProvienceName").toString()+address.get("Address").toString());
				addressCode=address.get("Code").toString();
				jin_relative.setVisibility(View.VISIBLE);
				dangmian_relative.setVisibility(View.GONE);
				choose_tv.setVisibility(View.GONE);
				default_relative.setVisibility(View.VISIBLE);
			}
			break;  
		}  
	}
	/**
	 * Receives AlipayTool's result on the main thread; msg.obj is a result string, and only
	 * RQF_PAY messages are acted on.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			/* 验证返回数据的签名 */
			String strRet = (String) msg.obj;
			String resultStr = alipayTool.checkResult(strRet);
			switch (msg.what) {
			case RQF_PAY:
				if (resultStr != null && !"".equals(resultStr)) {
					// Reads the status between the first "(" and ")": for "Done(9000)", start is 5
					// and end is 9, so content is "9000", and the toast below shows "Done".
					int start = resultStr.indexOf("(") + 1;
					int end = resultStr.indexOf(")");
					String content = resultStr.substring(start, end);
					if (content != null && !content.equals("")) {
						if (content.equals("9000")) {
							// Takes the text between the first ':' and the first ',' of payBody as
							// the order code. For "x:ABC,y" it sends "ABC" to updateState.
							String code=payBody.substring(payBody.indexOf(":")+1,payBody.indexOf(","));
							updateState(code);
						}
					}
					ChuiziApp.toast(resultStr.substring(0,start-1));
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * A new AlipayTool is created for each payment and bound to mHandler, so the handler's
	 * alipayTool field refers to the tool that produced the result.
	 */
	private void pay(){

		alipayTool = new AlipayTool(mHandler,ConfirmActivity.this);
		alipayTool.alipay("订单支付", "九圈生活馆", totalprice);

	}
	/**
	 * Balance and total are parsed as floats only for this comparison; the request still sends the
	 * exact totalprice string.
	 */
	private void yuePay(){
		float balanceint=Float.parseFloat(balance);
		float totalpriceint=Float.parseFloat(totalprice);
		// With balance "50", a total of "49.9" proceeds and "60" opens the low-balance dialog;
		// method "3" always proceeds whatever the balance.
		if(totalpriceint<=balanceint||"3".equals(paymentMethod)){
			List<Map> listMaps=new ArrayList<Map>();
			for(int i=0;i<dataList.size();i++){
			    // Each line's orderid is the 14-digit time stamp plus a 4-digit random number from
			    // 1000 to 9999, so two lines built in the same second differ only by that random
			    // part.
			    SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
			    String orderString=sdf.format(new Date());
			    int code=(int) (Math.random()*9000+1000);
			    Map map=dataList.get(i);
			    Map newMap=new HashMap<String, String>();
			    newMap.put("goodsid", map.get("Code").toString());
			    newMap.put("goodsnum", map.get("count").toString());
			    newMap.put("goodsprice", map.get("single").toString());
			    newMap.put("goodsname", map.get("GoodsName").toString());
			    newMap.put("subcode", map.get("SubbranchCode").toString());
			    newMap.put("orderid", orderString+code);
			    listMaps.add(newMap);
		    }
			// The goods list is serialized with fastjson and wrapped as {"goods":[...]}, the shape
			// all three order endpoints receive.
			String result= JSON.toJSONString(listMaps);
		   Map<String,String> map=new HashMap<String,String>();
		   map.put("url", "Order.asmx/BalanceApilyNew");
		   map.put("usercode", ChuiziApp.czapp.user.getCode());
		   map.put("Goods", "{\"goods\":"+result+"}");
		   map.put("bak", "");
		   map.put("totalPrice", totalprice);
		   map.put("addressCode", addressCode);
		   map.put("type", "0");
		   map.put("ordercode", "-10");
		   map.put("paymethod", paymentMethod);
		   HttpUtil httpUtil=new HttpUtil(ConfirmActivity.this, map, true, "");
		   httpUtil.HttpPost(); 
		}else{
			alert();
		}
	}
	/**
	 * Shown when the balance is short. Its OK button opens ChoosePayPopup, whose buttons come back
	 * to onClick to try another payment method.
	 */
	private void alert(){
		final Dialog dialog=new Dialog(ConfirmActivity.this, R.style.CommonDialog);
		// Layout and view ids are looked up by name from the SMS SDK resources; if the layout id
		// is not positive, nothing is shown at all.
		int resId = cn.smssdk.framework.utils.R.getLayoutRes(ConfirmActivity.this, "smssdk_send_msg_dialog");
		 if (resId > 0) {
			 dialog.setContentView(resId);

		resId = cn.smssdk.framework.utils.R.getIdRes(ConfirmActivity.this, "title");
		 ((TextView) (dialog.findViewById(resId))).setText("提示");
		 
		 resId = cn.smssdk.framework.utils.R.getIdRes(ConfirmActivity.this, "tv_dialog_hint");
		 ((TextView) (dialog.findViewById(resId))).setText("餘額不足，是否選擇別的支付方式");
		 
		 resId = cn.smssdk.framework.utils.R.getIdRes(ConfirmActivity.this, "btn_dialog_ok");
		 if (resId > 0) {
		 ((Button) (dialog.findViewById(resId))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				menuWindow1 = new ChoosePayPopup(ConfirmActivity.this,ConfirmActivity.this,"noyue");
				menuWindow1.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}});
		 }
		 resId = cn.smssdk.framework.utils.R.getIdRes(ConfirmActivity.this, "btn_dialog_cancel");
		 if (resId > 0) {
		 ((Button) (dialog.findViewById(resId))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				
			}});
		 }
		 
		 dialog.setCanceledOnTouchOutside(true);
		 dialog.show();
		 }
	}
	/**
	 * Creates the order on the server for the AlipayTool path; the OrderAdd reply in end()
	 * supplies payBody and then calls pay().
	 */
	private void orderAdd(){
		List<Map> listMaps=new ArrayList<Map>();
		for(int i=0;i<dataList.size();i++){
		    SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		    String orderString=sdf.format(new Date());
		    int code=(int) (Math.random()*9000+1000);
		    Map map=dataList.get(i);
		    Map newMap=new HashMap<String, String>();
		    newMap.put("goodsid", map.get("Code").toString());
		    newMap.put("goodsnum", map.get("count").toString());
		    newMap.put("goodsprice", map.get("single").toString());
		    newMap.put("goodsname", map.get("GoodsName").toString());
		    newMap.put("subcode", map.get("SubbranchCode").toString());
		    newMap.put("orderid", orderString+code);
		    listMaps.add(newMap);
	    }
		String result= JSON.toJSONString(listMaps);
	   Map<String,String> map=new HashMap<String,String>();
	   map.put("url", "Order.asmx/OrderAdd");
	   map.put("usercode", ChuiziApp.czapp.user.getCode());
	   map.put("Goods", "{\"goods\":"+result+"}");
	   map.put("totalPrice", totalprice);
	   map.put("paymentMethod", paymentMethod);
	   map.put("addressCode", addressCode);
	   HttpUtil httpUtil=new HttpUtil(ConfirmActivity.this, map, true, "");
	   httpUtil.HttpPost();
	}
	/**
	 * Unlike orderAdd, every line also gets a random UUID ordercode. These are joined into
	 * ChuiziApp.czapp.OrderCodes so that other code can refer to the orders after the WeChat
	 * payment returns.
	 */
	private void WechatOrderAddForIOS(){
		List<Map> listMaps=new ArrayList<Map>();
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<dataList.size();i++){
		    SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		    String orderString=sdf.format(new Date());
		    int code=(int) (Math.random()*9000+1000);
		    String ordercode = UUID.randomUUID().toString();
		    Map map=dataList.get(i);
		    Map newMap=new HashMap<String, String>();
		    newMap.put("goodsid", map.get("Code").toString());
		    newMap.put("goodsnum", map.get("count").toString());
		    newMap.put("goodsprice", map.get("single").toString());
		    newMap.put("goodsname", map.get("GoodsName").toString());
		    newMap.put("subcode", map.get("SubbranchCode").toString());
		    newMap.put("orderid", orderString+code);
		    newMap.put("ordercode", ordercode);
		    sb.append(ordercode+",");
		    listMaps.add(newMap);
	    }
		String temp=sb.toString();
		// Drops the trailing comma left by the loop: for codes a and b, "a,b," becomes "a,b".
		ChuiziApp.czapp.OrderCodes=temp.substring(0, temp.length()-1);
		String result= JSON.toJSONString(listMaps);
	   Map<String,String> map=new HashMap<String,String>();
	   map.put("url", "Order.asmx/WechatOrderAddForIOS");
	   map.put("usercode", ChuiziApp.czapp.user.getCode());
	   map.put("Goods", "{\"goods\":"+result+"}");
	   map.put("totalPrice", totalprice);
	   map.put("paymentMethod", paymentMethod);
	   map.put("addressCode", addressCode);
	   map.put("spbill_create_ip", ChuiziApp.getLocalIpAddress());
	   map.put("notpay", "false");
	   map.put("ordercode", "");
	   HttpUtil httpUtil=new HttpUtil(ConfirmActivity.this, map, true, "");
	   httpUtil.HttpPost();
	}
	/**
	 * Called from mHandler after a successful AlipayTool result, setting state "1" for the order
	 * code taken from payBody; its reply leads to getCount.
	 */
	private void updateState(String orderCode){
		Map<String,String> map=new HashMap<String,String>();
		map.put("url", "Order.asmx/UpdateOrderState");
		map.put("orderCode", orderCode);
		map.put("state", "1");
		HttpUtil httpUtil=new HttpUtil(ConfirmActivity.this, map, true, "");
		httpUtil.HttpPost();
	}
	/**
	 * The final request on every successful path; the GetStateCount reply in end() is what opens
	 * the order list and shows the success toast.
	 */
	private void getCount(){
		Map<String,String> map=new HashMap<String,String>();
		map.put("url", "Order.asmx/GetStateCount");
		map.put("usercode", ChuiziApp.czapp.user.getCode());
		HttpUtil httpUtil=new HttpUtil(ConfirmActivity.this, map, true, "");
		httpUtil.HttpPost();
	}
	//------------------------------------------需要的参数--------------------------------------
		private IWXAPI api;
			/**
			 * The fields below hold the values that the WechatOrderAddForIOS reply sets in end();
			 * sendPayReq reads them, so they must be filled before weixinPay runs.
			 */
			private boolean isPaySupported;
			private String prepayid,nonceStr,timeStamp,packageValue,sign;
			SelectPicPopupWindow menuWindow;
			ChoosePayPopup menuWindow1;
		
		
		
		//--------------------------------------微信支付--------------------------------------------
		public List<Map> addressList=new ArrayList<Map>();
		/**
		 * The access-token task has to succeed before sendPayReq is called; if the flag set in
		 * onCreate is false, only a toast is shown.
		 */
		private void weixinPay(){
			if (isPaySupported) {
				new GetAccessTokenTask().execute();
			} else {
				ChuiziApp.toast("您的微信版本不支持支付，请更新微信版本");
			}
		}
		/**
		   * send the payment request
		 */
		private void sendPayReq() {
            // Builds the payment request from the fields set in end(); PARTNER_ID is the static
            // value that end() overwrote from the same reply.
            PayReq req = new PayReq();
            req.appId = WXConstants.APP_ID;
            req.partnerId = WXConstants.PARTNER_ID;
            req.prepayId = prepayid;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.packageValue = packageValue;
            req.sign = sign;
            api.sendReq(req);
    }
		/**
		 * Outcome of the token fetch: ERR_HTTP for an empty HTTP body, ERR_JSON for bad or error
		 * JSON, ERR_OK only when an access_token is present.
		 */
		private enum LocalRetCode {
        ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
    }

    /**
     * Starts as ERR_OTHER and is updated by parseFrom, or by doInBackground when the fetch returns
     * nothing.
     */
    private static class GetAccessTokenResult {
        private static final String TAG = "MicroMsg.SDKSample.PayActivity.GetAccessTokenResult";
        public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;
        public String         accessToken;
        public int            expiresIn;
        public int            errCode;
        public String         errMsg;

        /**
         * A reply with access_token gives ERR_OK. One with errcode and errmsg gives ERR_JSON, and
         * so does any parse exception or empty content.
         */
        public void parseFrom(String content) {
            if(content != null && content.length() > 0){
                try {
                    JSONObject json = new JSONObject(content);
                    if (json.has("access_token")) {          // success case
                         accessToken = json.getString("access_token");
                         expiresIn = json.getInt("expires_in");
                         this.localRetCode = LocalRetCode.ERR_OK;
                    } else {
                        this.errCode = json.getInt("errcode");
                        this.errMsg = json.getString("errmsg");
                        this.localRetCode = LocalRetCode.ERR_JSON;
                    }
                } catch (Exception e) {
                    this.localRetCode = LocalRetCode.ERR_JSON;
                }
            } else{
                Log.e(TAG, "parseFrom fail, content is null");
                this.localRetCode = LocalRetCode.ERR_JSON;
            }
        }
    }

    /**
     * The progress dialog opens on the UI thread before the fetch and closes in onPostExecute,
     * whatever the outcome.
     */
    private class GetAccessTokenTask extends AsyncTask<Void, Void, GetAccessTokenResult> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ConfirmActivity.this, "提示", "请等待");
        }

        @Override
        protected void onPostExecute(GetAccessTokenResult result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Only ERR_OK goes on to send the payment request; any other code is shown by its enum
            // name in a long toast.
            if (result.localRetCode == LocalRetCode.ERR_OK) {

                sendPayReq();
            } else {
                Toast.makeText(ConfirmActivity.this, "获取access token失败，原因" + result.localRetCode.name(), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Runs off the main thread. It GETs the token endpoint with the app id and secret from
         * WXConstants, and returns ERR_HTTP when the body is null or empty.
         */
        @Override
        protected GetAccessTokenResult doInBackground(Void... params) {
            GetAccessTokenResult result = new GetAccessTokenResult();
            String url = String.format("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s", WXConstants.APP_ID, WXConstants.APP_SECRET);
            byte[] buf = Util.httpGet(url);
            if (buf == null || buf.length == 0) {
                result.localRetCode = LocalRetCode.ERR_HTTP;
                return result;
            }
            String content = new String(buf);
            result.parseFrom(content);
            return result;
        }
    }

		@Override
		public void onLeftBtnClick() {
			finish();
		}

		@Override
		public void getData(String rtnStr, String url) throws Exception {
			
		}

		/**
		 * Empty replies are ignored. The rest are filtered, URL-decoded as UTF-8 and parsed as
		 * JSON maps; each branch proceeds only when "code" is "100".
		 */
		@Override
		public void end(String rtnStr, String url) throws Exception {
			if(rtnStr!=null&&!"".equals(rtnStr)){
				rtnStr=URLDecoder.decode(ChuiziApp.filterString(rtnStr), "utf-8");
				if(url!=null&&"User.asmx/GetUserAddressList".equals(url)){
					Map map=JSON.parseObject(rtnStr, Map.class);
					String code=map.get("code").toString();
					if("100".equals(code)){
						addressList=JSON.parseArray(map.get("result").toString(), Map.class);
						for(Map mapmap:addressList){
							// Stops at the first entry whose IsDefault is "True"; that entry fills
							// the header and sets addressCode, and the header shows it with a
							// default marker.
							if(mapmap.get("IsDefault")!=null){
								if("True".equals(mapmap.get("IsDefault").toString())){
									morenMap=mapmap;
									addressCode=morenMap.get("Code").toString();
									choose_tv.setVisibility(View.GONE);
									default_relative.setVisibility(View.VISIBLE);
									name_tv.setText("收貨人:"+morenMap.get("UserName").toString());
									phone_tv.setText(morenMap.get("Telphone").toString());
									address_tv.setText("[默認]"+morenMap.get("ProvienceName").toString()+morenMap.get("Address").toString());
									break;
								}
							}
						}
						// No default entry, or a non-"100" code, leaves the select-address prompt
						// visible, which then blocks payment buttons until an address is picked.
						if(morenMap==null){
						  choose_tv.setVisibility(View.VISIBLE);
						  default_relative.setVisibility(View.GONE);
						}
					}else{
						choose_tv.setVisibility(View.VISIBLE);
						default_relative.setVisibility(View.GONE);
					}
				}else if(url!=null&&"User.asmx/GetBalance".equals(url)){
					Map map=JSON.parseObject(rtnStr, Map.class);
					String code=map.get("code").toString();
					if("100".equals(code)){
						balance=map.get("balance").toString();
						yue_tv.setText("賬戶餘額:"+balance+"元");
					}
				}else if(url!=null&&"Order.asmx/OrderAdd".equals(url)){
					Map map=JSON.parseObject(rtnStr, Map.class);
					String code=map.get("code").toString();
					if("100".equals(code)){
					payBody=map.get("body").toString();
					pay();
					}
				}else if(url!=null&&"Order.asmx/WechatOrderAddForIOS".equals(url)){
					Map map=JSON.parseObject(rtnStr, Map.class);
					String code=map.get("code").toString();
					if("100".equals(code)){
					nonceStr=map.get("noncestr").toString();
					packageValue=map.get("package").toString();
					// Overwrites the static WXConstants.PARTNER_ID with the server's value before
					// weixinPay, because sendPayReq reads it from there.
					WXConstants.PARTNER_ID=map.get("partnerid").toString();
					prepayid=map.get("prepayid").toString();
					timeStamp=map.get("timestamp").toString();
					sign=map.get("sign").toString();
					weixinPay();
					}else{
						ChuiziApp.toast("支付失败");
					}
				}else if(url!=null&&"Order.asmx/BalanceApilyNew".equals(url)){
					Map map=JSON.parseObject(rtnStr, Map.class);
					String code=map.get("code").toString();
					if("100".equals(code)){
						ChuiziApp.czapp.isLoading=true;
						ArrayList<Map> list1=new ArrayList<Map>();
						ChuiziApp.czapp.shoppingMap.put(ChuiziApp.czapp.user.getCode(),list1);
			        	ChuiziApp.czapp.shoppingMap.put("100", list1);
			        	getCount();
					}
				}else if(url!=null&&"Order.asmx/UpdateOrderState".equals(url)){
					Map map=JSON.parseObject(rtnStr, Map.class);
					String code=map.get("code").toString();
					if("100".equals(code)){
						getCount();
					}
				}else if(url!=null&&"Order.asmx/GetStateCount".equals(url)){
					Map map=JSON.parseObject(rtnStr, Map.class);
					String code=map.get("code").toString();
					if("100".equals(code)){
						Intent intent1=new Intent(this,MyOrderActivity.class);
						intent1.putExtra("back", "MainActivity");
						startActivity(intent1);
						ChuiziApp.toast("支付成功");
					}
				}
			}
		}
}
