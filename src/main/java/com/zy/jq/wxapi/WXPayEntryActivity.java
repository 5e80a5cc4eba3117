/*
 * Receives WeChat Pay results and completes the purchase on the server. onCreate and onNewIntent
 * pass the intent to the IWXAPI, which calls back onResp. The app-wide isWeChatPay flag tells a
 * balance top-up apart from an order payment. On success it posts either an order state update or
 * a balance add through HttpUtil, and end reads the reply, whose "code" field is "100" on success.
 */
package com.zy.jq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zy.jq.R;
import com.zy.jq.personalcenter.MyOrderActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.simcpux.WXConstants;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,OnHttpBack {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
    	
    	api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent returning the newest intent when this activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Order payment succeeded: the same empty list replaces the cart under the user's code and
		// under "100", the order is set to state 1, and the activity finishes without waiting for
		// the reply.
		if(resp.errCode == 0 && !ChuiziApp.czapp.isWeChatPay){
			ArrayList<Map> shoppingList = new ArrayList();
			ChuiziApp.czapp.shoppingMap.put(ChuiziApp.czapp.user.getCode(), shoppingList);
			ChuiziApp.czapp.shoppingMap.put("100",shoppingList);
			updateState(ChuiziApp.czapp.OrderCodes);
			finish();
		}else if(resp.errCode == 0 && ChuiziApp.czapp.isWeChatPay){
			// The flag is reset before the request, so the next payment counts as an order unless
			// the flag is set again.
			ChuiziApp.czapp.isWeChatPay=false;
			balanceadd();
		}else{
			ChuiziApp.czapp.isWeChatPay=false;
			ChuiziApp.toast("支付失败");
			finish();
		}
	}
	
	
	
	private void updateState(String orderCode){
		Map<String,String> map = new HashMap<String,String>();
		map.put("url","Order.asmx/UpdateOrderState");
		map.put("orderCode", orderCode);
		map.put("state", "1");
		new HttpUtil(this,map,true,"").HttpPost();
	}
	
	/**
	 * 余额充值
	 */
	private void balanceadd(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("url", "User.asmx/BalanceAdd");
		map.put("user_id", ChuiziApp.czapp.user.getCode());
		map.put("money", ChuiziApp.czapp.WeChatPrice);
		new HttpUtil(this,map,true,"").HttpPost();
	}
	
	
	@Override
	public void getData(String rtnStr, String url) throws Exception {
		
	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		// The reply is filtered, URL-decoded and parsed as JSON, and the branch is chosen by the
		// relative path that was sent as "url".
		if(rtnStr != null && !"".equals(rtnStr)){
			String s = ChuiziApp.filterString(rtnStr); 
			s = URLDecoder.decode(s, "utf-8");
			if(url != null && "Order.asmx/UpdateOrderState".equals(url)){
				Map map = JSON.parseObject(s, Map.class);
				String code =map.get("code").toString();
				if("100".equals(code)){
					Intent intent = new Intent(this,MyOrderActivity.class);
					intent.putExtra("back", "MainActivity");
					startActivity(intent);
					ChuiziApp.toast("支付成功");
				}
			}else if(url != null && "User.asmx/BalanceAdd".equals(url)){
				Map map = JSON.parseObject(s, Map.class);
				String code =map.get("code").toString();
				if("100".equals(code)){
					ChuiziApp.toast("充值成功！");
				}else{
					ChuiziApp.toast("充值失敗！");
				}
				finish();
			}
		}else{
			ChuiziApp.toast("服務異常");
		}
	}
}
