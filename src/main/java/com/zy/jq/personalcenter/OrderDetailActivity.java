/*
 * Shows one order's details and lets the user act on it according to its state: pay, cancel,
 * request a refund, confirm receipt, review or delete. onCreate always loads the order through
 * getDatas, fetching the balance first when the order is awaiting payment. All server replies come
 * back through end(), which dispatches on the request url. A successful state change or balance
 * payment triggers getCount, and its success closes the screen with RESULT_OK. WeChat payment runs
 * in stages: an order request, then a token fetch on a background task, then a PayReq built from
 * the fields stored by end(). Alipay payment reports back through mHandler.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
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

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener ,MyTitleView.LeftBtnListener,OnHttpBack{

	/**
	 * Serves twice: as the request code for the review screen in onActivityResult and as the
	 * message what value that mHandler accepts from AlipayTool.
	 */
	private static final int RQF_PAY = 1;
	private MyTitleView mMyTitleView;
	/**
	 * orderState starts as the intent's "state" extra and is overwritten by the detail reply, so
	 * later button clicks use the server's state. Code is the order code from that reply. Balance
	 * stays null unless the balance request succeeded.
	 */
	private String  orderState,ordertype,ordercode, balance,  totalprice, Code;
	/**
	 * Raw key/value map of the order from the GetOrderDetail reply. It is null until that reply
	 * arrives, and every pay and review path reads it.
	 */
	private Map dataMap;
	private TextView state_tv,price_tv,count_tv,name_tv,
			content_tv, person_tv,address_tv,shopname_tv,
			shopphone_tv, ordernum_tv,orderdate_tv;
	private Button top_btn,bottom_btn;
	private AlipayTool alipayTool;

	/**
	 * Created anew each time the payment chooser opens, either from top_btn or from the
	 * low-balance dialog. The popup's buttons report back to onClick.
	 */
	ChoosePayPopup menuWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);
		Intent intent = getIntent();
		ordertype = intent.getStringExtra("ordertype");
		ordercode = intent.getStringExtra("ordercode");
		orderState = intent.getStringExtra("state");
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(WXConstants.APP_ID);
		// minimum WeChat SDK version that supports payment
		isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		
		initView();
		// An order awaiting payment ("0") needs the balance before paying, so getYue runs first.
		// Its reply handler then calls getDatas.
		if ("0".equals(orderState)) {
			getYue();
		}else {
			getDatas();
		}
	}

	private void initView() {
		mMyTitleView = (MyTitleView) findViewById(R.id.top_title);
		mMyTitleView.setTitle("订单详情");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);
		
		state_tv = (TextView) findViewById(R.id.state_tv);
		top_btn = (Button) findViewById(R.id.top_btn);
		top_btn.setOnClickListener(this);
		bottom_btn = (Button) findViewById(R.id.bottom_btn);
		bottom_btn.setOnClickListener(this);
		price_tv = (TextView) findViewById(R.id.price_tv);
		count_tv = (TextView) findViewById(R.id.count_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		person_tv = (TextView) findViewById(R.id.person_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		shopname_tv = (TextView) findViewById(R.id.shopname_tv);
		shopphone_tv = (TextView) findViewById(R.id.shopphone_tv);
		ordernum_tv = (TextView) findViewById(R.id.ordernum_tv);
		orderdate_tv = (TextView) findViewById(R.id.orderdate_tv);
		
	}
	/**
	 * Requests the current user's balance. The reply is handled in end() under
	 * "User.asmx/GetBalance", which stores balance and then loads the order details.
	 */
	private void getYue() {
		Map<String, String> map =new HashMap<String, String>();
		map.put("url", "User.asmx/GetBalance");
		map.put("user_id", ChuiziApp.czapp.user.getCode());
		new HttpUtil(OrderDetailActivity.this, map, true,"").HttpPost();
		
	}
	private void getDatas() {
		
		Map<String, String> map =new HashMap<String, String>();
		map.put("url", "Order.asmx/GetOrderDetail");
		map.put("ordercode", ordercode);
		new HttpUtil(OrderDetailActivity.this, map, true,"").HttpPost();
		
		
	}
	/**
	 * Asks the server to move the order identified by Code, which is set only by the detail reply,
	 * to the given state. On a "100" reply end() calls getCount.
	 */
	private void updateState(String state) {
		Map<String, String> map =new HashMap<String, String>();
		map.put("url", "Order.asmx/UpdateOrderState");
		map.put("orderCode", Code);
		map.put("state", state);
		new HttpUtil(OrderDetailActivity.this, map, true,"").HttpPost();
		
		
	}
	/**
	 * Requests the user's order counts per state. A "100" reply to this request is what finishes
	 * the activity with RESULT_OK.
	 */
	private void getCount() {
		Map<String, String> map =new HashMap<String, String>();
		map.put("url", "Order.asmx/GetStateCount");
		map.put("usercode", ChuiziApp.czapp.user.getCode());
		new HttpUtil(OrderDetailActivity.this, map, true,"").HttpPost();
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo1:
			menuWindow.dismiss();
			// Balance payment is attempted only when a balance was loaded. With balance "50.00"
			// and totalprice "30.00", 30.0 <= 50.0, so BalanceApily is sent. With totalprice
			// "60.00" the low-balance dialog is shown instead.
			if (balance !=null) {
				float balanceint=Float.parseFloat(balance);
				float totalpriceint=Float.parseFloat(totalprice);
				if (totalpriceint<=balanceint) {
					// Builds a one-item goods list from dataMap and wraps it as {"goods":[{...}]}
					// in the Goods parameter. The order code is sent both inside the item and as
					// ordercode.
					List<Map> listMaps=new ArrayList<Map>();
					Map newMap =new HashMap();
					newMap.put("goodsid", dataMap.get("GoodsCode").toString());
					newMap.put("goodsnum", dataMap.get("GoodsNum").toString());
					newMap.put("goodsprice", dataMap.get("GoodsPrice").toString());
					newMap.put("goodsname", dataMap.get("GoodsName").toString());
					newMap.put("subcode", dataMap.get("SubbranchCode").toString());
					newMap.put("orderid", dataMap.get("Code").toString());
					listMaps.add(newMap);
					String result = JSON.toJSONString(listMaps);
					Map<String, String> map =new HashMap<String, String>();
					map.put("url", "Order.asmx/BalanceApily");
					map.put("usercode", ChuiziApp.czapp.user.getCode());
					map.put("Goods", "{\"goods\":"+result +"}");
					map.put("bak", "");
					map.put("totalPrice", totalprice);
					map.put("addressCode", dataMap.get("UserAddressCode").toString());
					map.put("type", "1");
					map.put("ordercode", dataMap.get("Code").toString());
					new HttpUtil(OrderDetailActivity.this, map, true,"").HttpPost();
				}else {
					alert();
				}
				
			}
			
			break;

		case R.id.btn_weixin_pay1:
			// Stores the order code on the shared application object before the WeChat flow
			// starts, so code outside this activity can read it.
			ChuiziApp.czapp.OrderCodes=ordercode;
			menuWindow.dismiss();
			WechatOrderAddForIOS();
			break;
		case R.id.btn_pick_photo1:
			menuWindow.dismiss();
			pay();
			break;
		case R.id.top_btn:
			// Maps the current state to the top button's action: 0 opens the payment chooser, 1
			// and 2 request state "4", 3 and 6 request state "8", and 4 opens the review screen
			// with the goods and order codes.
			if ("0".equals(orderState)) {//待付款
				menuWindow = new ChoosePayPopup(OrderDetailActivity.this, OrderDetailActivity.this,"");
				menuWindow.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL , 0, 0);
			}else if ("1".equals(orderState)) {//发货中
				updateState("4");
			}else if ("2".equals(orderState)) {//待收货
				updateState("4");
			}else if ("3".equals(orderState)) {//已完成
				updateState("8");
			}else if ("4".equals(orderState)) {//待评价
				Intent intent =new  Intent(OrderDetailActivity.this, PingJiaActivity.class);
				intent.putExtra("GoodsCode", dataMap.get("GoodsCode").toString());
				intent.putExtra("Code", Code);
				startActivityForResult(intent, RQF_PAY);
			}else if ("6".equals(orderState)) {//退款成功
				updateState("8");
			}
			break;

		case R.id.bottom_btn:
			// Only states 0 (cancel, state "7") and 1 or 2 (refund, state "5") react to the bottom
			// button. The detail reply hides that button for every other state.
			if ("0".equals(orderState)) {//待付款
				//取消订单
				updateState("7");
			}else if ("1".equals(orderState)) {//发货中
				//退款
				updateState("5");
			}else if ("2".equals(orderState)) {//待收货
				//退款
				updateState("5");
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Registers a WeChat payment for the existing order: paymentMethod "2", notpay "true", an
	 * empty Goods value, and the device IP from ChuiziApp. The reply's prepay fields are stored by
	 * end(), which then calls weixinPay.
	 */
	private void WechatOrderAddForIOS() {
		Map<String, String> map =new HashMap<String, String>();
		map.put("url", "Order.asmx/WechatOrderAddForIOS");
		map.put("usercode", ChuiziApp.czapp.user.getCode());
		map.put("Goods", "");
		map.put("totalPrice", totalprice);
		map.put("paymentMethod", "2");
		map.put("addressCode", dataMap.get("UserAddressCode").toString());
        map.put("spbill_create_ip",ChuiziApp.getLocalIpAddress())	;
		map.put("notpay", "true");
		map.put("ordercode", Code);
		new HttpUtil(OrderDetailActivity.this, map, true,"").HttpPost();
		
	}
	 /**
	  * isPaySupported was computed once in onCreate from the installed WeChat support level.
	  * Without it only a toast is shown and no request is sent.
	  */
	 private void weixinPay() {
	    if (isPaySupported) {
	        new GetAccessTokenTask().execute();		
		} else {
			ChuiziApp.toast("您的微信版本不支持支付，请更新微信版本");
		}
		
	}
	    /**
	     * Outcome of the token fetch. ERR_HTTP means an empty or failed response, ERR_JSON means a
	     * missing, error-carrying or unparsable body, and ERR_OTHER is the value before any parse.
	     */
	    private enum LocalRetCode {
	        ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	    }

	    private static class GetAccessTokenResult {
	        private static final String TAG = "MicroMsg.SDKSample.PayActivity.GetAccessTokenResult";
	        public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

	        public String accessToken;
	        public int expiresIn;
	        public int errCode;
	        public String errMsg;

	        /**
	         * Reads the token response. A body containing "access_token" yields ERR_OK with the
	         * token and its expiry. Otherwise errcode and errmsg are kept and the result is
	         * ERR_JSON. A null or empty body, or any parse exception, also gives ERR_JSON.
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
    /**
     * Runs the token request off the UI thread. A progress dialog is shown in onPreExecute and
     * dismissed in onPostExecute. The pay request is sent only when the result is ERR_OK;
     * otherwise a toast shows the enum name.
     */
    private class GetAccessTokenTask extends AsyncTask<Void, Void, GetAccessTokenResult> {
        
        private ProgressDialog dialog;
        
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(OrderDetailActivity.this, "提示", "请等待");
		}

		@Override
		protected void onPostExecute(GetAccessTokenResult result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result.localRetCode == LocalRetCode.ERR_OK) {
				sendPayReq();
			} else {
				Toast.makeText(OrderDetailActivity.this, "获取access token失败，原因" + result.localRetCode.name(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected GetAccessTokenResult doInBackground(Void... params) {
			GetAccessTokenResult result = new GetAccessTokenResult();

			// Builds the token URL from the WXConstants app identifiers. A null or zero-length
			// reply from Util.httpGet is reported as ERR_HTTP without parsing.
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

    	/**
    	 * Fills the PayReq from the fields stored by the WechatOrderAddForIOS reply, plus the app
    	 * id and the partner id that this reply also overwrote in WXConstants. It must therefore
    	 * run only after that reply has been handled.
    	 */
    	private void sendPayReq() {
	    PayReq req = new PayReq();
		req.appId			= WXConstants.APP_ID;
		req.partnerId		= WXConstants.PARTNER_ID;
		req.prepayId		= prepayid;
		req.nonceStr		= nonceStr;
		req.timeStamp		= timeStamp;
		req.packageValue	= packageValue;
		req.sign			= sign;
		api.sendReq(req);
    	}
	 
	 
	 
	 
	 private IWXAPI api;
	 private boolean isPaySupported;
	private String prepayid,nonceStr,timeStamp,packageValue,sign;

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void getData(String rtnStr, String url) throws Exception {
		
	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		// Replies are filtered through ChuiziApp.filterString, then URL-decoded as UTF-8 before
		// JSON parsing. A null or empty reply only shows a service-error toast.
		if (rtnStr != null && !"".equals(rtnStr)) {
			rtnStr = URLDecoder.decode(ChuiziApp.filterString(rtnStr), "utf-8");
			if (url != null && "Order.asmx/GetOrderDetail".equals(url)) {
				Map map = JSON.parseObject(rtnStr, Map.class);
				String code =map.get("code").toString();
				if ("100".equals(code)) {
					dataMap=JSON.parseObject(map.get("result").toString(), Map.class);
					// Only a "100" code fills the screen. The total price and Code saved here are
					// what the pay, update and review paths use later.
					totalprice = dataMap.get("ToltalPrice").toString();
					Code = dataMap.get("Code").toString();
					orderState = dataMap.get("OrderState").toString();
					int OrderState=Integer.parseInt(dataMap.get("OrderState").toString());
					// Sets the status label and the two buttons' visibility and text per state.
					// States 3 and 6 show delete, 4 shows review, 5 hides both buttons, and a
					// state outside 0 to 6 leaves them unchanged.
					if (OrderState==0) {//待付款
						state_tv.setText("待付款");
						top_btn.setVisibility(View.VISIBLE);
						bottom_btn.setVisibility(View.VISIBLE);
						top_btn.setText("付款");
						bottom_btn.setText("取消訂單");
					}else if (OrderState==1) {//发货中
						state_tv.setText("發貨中");
						top_btn.setVisibility(View.VISIBLE);
						bottom_btn.setVisibility(View.VISIBLE);
						top_btn.setText("確認收貨");
						bottom_btn.setText("退款");
					}else if (OrderState==2) {//待收货
						state_tv.setText("待收貨");
						top_btn.setVisibility(View.VISIBLE);
						bottom_btn.setVisibility(View.VISIBLE);
						top_btn.setText("確認收貨");
						bottom_btn.setText("退款");
					}else if (OrderState==3) {//已完成
						state_tv.setText("已完成");
						top_btn.setVisibility(View.VISIBLE);
						bottom_btn.setVisibility(View.GONE);
						top_btn.setText("刪除");
						bottom_btn.setText("");
					}else if (OrderState==4) {//待评价
						state_tv.setText("待評價");
						top_btn.setVisibility(View.VISIBLE);
						bottom_btn.setVisibility(View.GONE);
						top_btn.setText("評價");
						bottom_btn.setText("");
					}else if (OrderState==5) {//退款中
						state_tv.setText("退款中");
						top_btn.setVisibility(View.GONE);
						bottom_btn.setVisibility(View.GONE);
						top_btn.setText("");
						bottom_btn.setText("");
					}else if (OrderState==6) {//退款成功
						state_tv.setText("退款成功");
						top_btn.setVisibility(View.VISIBLE);
						bottom_btn.setVisibility(View.GONE);
						top_btn.setText("刪除");
						bottom_btn.setText("");
					}
					
					
					price_tv.setText("￥:"+dataMap.get("GoodsPrice").toString()+"元");
					count_tv.setText("数量:+"+dataMap.get("GoodsNum").toString());
					name_tv.setText(dataMap.get("GoodsName").toString());
					content_tv.setText(dataMap.get("Slogan").toString());
					person_tv.setText(dataMap.get("UserName").toString()+"  "+dataMap.get("Telphone").toString());
					address_tv.setText(dataMap.get("ProvienceName").toString()+"  "+dataMap.get("UserAddress").toString());
					shopname_tv.setText(dataMap.get("SubbranchName").toString());
					shopphone_tv.setText("電話:"+dataMap.get("SubbranchPhone").toString());
					ordernum_tv.setText(dataMap.get("OrderID").toString());
					orderdate_tv.setText(dataMap.get("CreatTime").toString());
				}
			}else if (url != null && "User.asmx/GetBalance".equals(url)) {
				Map map = JSON.parseObject(rtnStr, Map.class);
				String code =map.get("code").toString();
				if ("100".equals(code)) {
					
					balance=map.get("balance").toString();
				}
				// Details are loaded even when the balance reply's code is not "100". In that case
				// balance stays null and balance payment is skipped in onClick.
				getDatas();
			}else if (url != null && "Order.asmx/WechatOrderAddForIOS".equals(url)) {
				Map map = JSON.parseObject(rtnStr, Map.class);
				nonceStr=map.get("noncestr").toString();
				packageValue=map.get("package").toString();
				// The partner id from the reply replaces the shared WXConstants.PARTNER_ID, which
				// sendPayReq then reads.
				WXConstants.PARTNER_ID=map.get("partnerid").toString();
				prepayid=map.get("prepayid").toString();
				timeStamp=map.get("timestamp").toString();
				sign=map.get("sign").toString();
				weixinPay();
			}else if (url != null && "Order.asmx/UpdateOrderState".equals(url)) {
				Map map = JSON.parseObject(rtnStr, Map.class);
				String code =map.get("code").toString();
				if ("100".equals(code)) {
					getCount();
				}
			}else if (url != null && "Order.asmx/BalanceApily".equals(url)) {
				Map map = JSON.parseObject(rtnStr, Map.class);
				String code =map.get("code").toString();
				if ("100".equals(code)) {
					getCount();
				}
			}else if (url != null && "Order.asmx/GetStateCount".equals(url)) {
				Map map = JSON.parseObject(rtnStr, Map.class);
				String code =map.get("code").toString();
				if ("100".equals(code)) {
					ChuiziApp.toast("操作成功");
					Intent intent = new Intent();
					intent.putExtra("Name", "Name");
					setResult(RESULT_OK, intent);
					finish();
				}else {
					ChuiziApp.toast("操作失敗");
				}
			}
		}else {
			ChuiziApp.toast("服務異常");
		}
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RQF_PAY:
			if (data != null) {
				// A result carrying a "Name" extra, such as one from the review screen, is passed
				// up as RESULT_OK and this screen closes. The same extra is set in end() after
				// GetStateCount.
				String Name = data.getExtras().getString("Name");
				if (Name != null) {
					Intent intent = new Intent();
					intent.putExtra("Name", "Name");
					setResult(RESULT_OK, intent);
					finish();
				} 
			}
			
			break;
		default:
			break;
		}
	}
	 /**
	  * Starts Alipay for the total price with fixed subject and body text. The outcome arrives in
	  * mHandler as msg.obj.
	  */
	 private void pay() {
         alipayTool = new AlipayTool(mHandler, this);
         alipayTool.alipay("订单支付", "示例商店", totalprice);
	}

     Handler mHandler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
             String strRet = (String) msg.obj;
             String resultStr=alipayTool.checkResult(strRet);
             switch (msg.what) {
                 case RQF_PAY:
                     if (resultStr != null && !"".equals(resultStr)) {
                         // Expects resultStr to contain "(" and ")". For "OK(1234)", start = 3 and
                         // end = 7, so content is "1234" and the toast shows "OK". Only content
                         // "9000" moves the order to state "1".
                         int start = resultStr.indexOf("(")+1;
                         int end = resultStr.indexOf(")");
                         String content = resultStr.substring(start, end);
                         if(content!=null&&!content.equals("")){
                        	 if (content.equals("9000")) {
                        		 updateState("1");
                        		 
							}
                         }
                         ChuiziApp.toast(resultStr.substring(0, start-1));
                     }
                     break;
                 default:
                     break;
             }
         }
     };
	/**
	 * Builds the low-balance prompt from the SMS SDK's dialog layout, found by resource name.
	 * Nothing is shown if that layout is not found. OK reopens the payment chooser with the
	 * "noyue" flag, and cancel just closes the dialog.
	 */
	private void alert() {
		final Dialog dialog = new Dialog(OrderDetailActivity.this, R.style.CommonDialog);
		int resId= cn.smssdk.framework.utils.R.getLayoutRes(OrderDetailActivity.this,"smssdk_send_msg_dialog");
	        if (resId > 0) {
	            dialog.setContentView(resId);
	        resId= cn.smssdk.framework.utils.R.getIdRes(OrderDetailActivity.this,"title");
	        ((TextView)dialog.findViewById(resId)).setText("提示");
	        resId= cn.smssdk.framework.utils.R.getIdRes(OrderDetailActivity.this,"tv_dialog_hint");
	        ((TextView)dialog.findViewById(resId)).setText("餘額不足，是否選擇別的支付方式");
	        
	        resId = cn.smssdk.framework.utils.R.getIdRes(OrderDetailActivity.this,"btn_dialog_ok");
	        if (resId > 0) {
	            ((Button)dialog.findViewById(resId)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						menuWindow = new ChoosePayPopup(OrderDetailActivity.this, OrderDetailActivity.this,"noyue");
						menuWindow.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL , 0, 0);
					}
				});
	        }

	        resId = cn.smssdk.framework.utils.R.getIdRes(OrderDetailActivity.this,"btn_dialog_cancel");
	        if (resId > 0) {
	            ((Button)dialog.findViewById(resId)).setOnClickListener(new View.OnClickListener() {
					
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
}
