/*
 * Shows the signed-in user's personal center: profile text, avatar, a VIP mark, a cart badge,
 * three order-state badges, and rows that open other screens. The view is inflated once and
 * cached, and onResume refreshes it from the shared ChuiziApp.czapp state each time the page comes
 * back. Order counts are fetched on a background thread, which posts the raw response to mHandler
 * as a NORMAL message. end then parses that response and, when the code is accepted, posts a
 * second message with what 2 that updates the badges. All widget updates therefore happen in
 * handleMessage, on the thread that built the handler.
 */
package com.zy.jq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zy.jq.logic.PersonalSettingActivity;
import com.zy.jq.personalcenter.AboutActivity;
import com.zy.jq.personalcenter.MyActivityActivity;
import com.zy.jq.personalcenter.MyAddressActivity;
import com.zy.jq.personalcenter.MyAddressListActivity;
import com.zy.jq.personalcenter.MyCollectActivity;
import com.zy.jq.personalcenter.MyMessageActivity;
import com.zy.jq.personalcenter.MyOrderActivity;
import com.zy.jq.service.ShoppingCartActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.ImageUtil;
import com.zy.jq.view.MyTitleView;
import com.zy.jq.widget.CircularImage;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for every row and as the title bar's right-button listener.
 */
public class FragmentPage4 extends Fragment implements View.OnClickListener,MyTitleView.RightBtnListener{
	/**
	 * After onResume this points at the same list stored in ChuiziApp.czapp.shoppingMap under the
	 * current user code, so onClick sees the cart as it was last loaded there.
	 */
	private ArrayList<Map> shoppingList=new ArrayList<>();
	private View linearLayout;
	private MyTitleView mMyTitleView;
	/**
	 * Message codes shared by the worker thread and mHandler; a third code, 2, passes only from
	 * end to handleMessage.
	 */
	private final int NORMAL=10;
	private final int EXCEPTION=20;
	private Handler mHandler;
	private RelativeLayout dfk_relative;
	private RelativeLayout dsh_relative;
	private RelativeLayout dpj_relative;
	private RelativeLayout order_relative;
	private RelativeLayout address_relative;
	private RelativeLayout addresslist_relative;
	private RelativeLayout aboutus_relative;
	private RelativeLayout collect_relative;
	private RelativeLayout activity_relative;
	private RelativeLayout person_msg_relative;
	private RelativeLayout gwc_relative;
	private RelativeLayout message_relative;
	private TextView nickname;
	private TextView weixin_tv;
	private TextView weibo_tv;
	private TextView phone_tv;
	private ImageView vip_iv;
	private TextView dfk_count;
	private TextView dsh_count;
	private TextView dpj_count;
	private TextView gwc_count;
	private CircularImage headimg_iv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept when the view is recreated, so initView and the handler setup
		// run only once per fragment instance.
		if(linearLayout == null){
			linearLayout = inflater.inflate(R.layout.fragment_4, null);
			initView();
		}
		return linearLayout;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Without a signed-in user nothing is refreshed, and the view keeps whatever it showed
		// before.
		if(ChuiziApp.czapp.user!=null){
			shoppingList=ChuiziApp.czapp.shoppingMap.get(ChuiziApp.czapp.user.getCode());
			// Creating and registering an empty list means later lookups for this user do not
			// return null.
			if(shoppingList==null){
				shoppingList=new ArrayList<>();
				ChuiziApp.czapp.shoppingMap.put(ChuiziApp.czapp.user.getCode(), shoppingList);
			}
			if(shoppingList.size()>0){
				gwc_count.setVisibility(View.VISIBLE);
				// Adds up the "count" entries of all items and counts an item without one as 1;
				// for items {count "2"} and {} the badge reads 3.
				int count=0;
				for (Map item : shoppingList) {
					if(item.get("count")!=null){
						count+=Integer.parseInt(item.get("count").toString());
					}else{
						count=count+1;
					}
				}
				gwc_count.setText(count+"");
			}else{
				gwc_count.setVisibility(View.GONE);
			}
			// An avatar stored in headImageMap for this user takes precedence over the one on the
			// user object.
			if(ChuiziApp.czapp.headImageMap.get(ChuiziApp.czapp.user.getCode())!=null){
				ImageUtil.setImage(headimg_iv, ChuiziApp.czapp.headImageMap.get(ChuiziApp.czapp.user.getCode()).toString(), R.drawable.default_header, R.drawable.default_header);	
			}else{
				ImageUtil.setImage(headimg_iv, ChuiziApp.czapp.user.getHeadImage(), R.drawable.default_header, R.drawable.default_header);	
			}
			// Only the exact string "True" shows the VIP mark.
			if("True".equals(ChuiziApp.czapp.user.getISVIP())){
				vip_iv.setVisibility(View.VISIBLE);
			}else{
				vip_iv.setVisibility(View.GONE);
			}
			// A value of "-10" is replaced by an empty string on the user object itself, so the
			// label shows nothing after the colon and later screens see the empty value too.
			if("-10".equals(ChuiziApp.czapp.user.getWeChatCode())){
				ChuiziApp.czapp.user.setWeChatCode("");
			}
			if("-10".equals(ChuiziApp.czapp.user.getMicroBlogCode())){
				ChuiziApp.czapp.user.setMicroBlogCode("");
			}
			// The labels are rebuilt from the user object on every resume, so edits made on other
			// screens appear on return.
			nickname.setText("真實姓名:"+ChuiziApp.czapp.user.getNickName());
			weixin_tv.setText("微信號:"+ChuiziApp.czapp.user.getWeChatCode());
			weibo_tv.setText("微博號:"+ChuiziApp.czapp.user.getMicroBlogCode());
			phone_tv.setText("手機號:"+ChuiziApp.czapp.user.getPhoneNumber());
			// Passes false, so the refresh on resume runs without a progress dialog.
			getDatas(false);
		}
	}
	// Loads the order state counts in the background and hands the response to mHandler
	private void getDatas(Boolean isShowProgress){
		// This path is both the request target and the tag that end compares against to choose its
		// branch.
		final String url="Order.asmx/GetStateCount";
		Map<String, String> map=new HashMap<String, String>();
		map.put("url", url);
		map.put("usercode", ChuiziApp.czapp.user.getCode());
		// A dialog opened here is closed in handleMessage under NORMAL or EXCEPTION.
		if(isShowProgress)
		ChuiziApp.czapp.startProgressDialog(getActivity(), "");
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(url!=null&&!"".equals(url)){
					// With no connection the handler shows a toast instead. A connected request
					// that throws or returns an empty body posts no message at all.
					if(ChuiziApp.isNetworkConnected()){
						try {
							String result=HttpUtil.HttpPost("http://shop.example/API/"+url, map);	
							if(result!=null&&!"".equals(result)){
								Message msg=new Message();
								// The list carries the body at index 0 and the path at index 1,
								// which is the order in which end's arguments are read back.
								ArrayList<String> list=new ArrayList<>();
								list.add(result);
								list.add(url);
								msg.what=NORMAL;
								msg.obj=list;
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
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Looks up every widget and wires the click listeners; it must run before onResume touches any
	 * of these fields.
	 */
	private void initView(){
		mMyTitleView=(MyTitleView)linearLayout.findViewById(R.id.top_title);
		mMyTitleView.setTitle("个人中心");
		mMyTitleView.setLeftButtonVisibility(View.GONE);
		mMyTitleView.setRightBtnListener(this);
		mMyTitleView.setRightBackGround(R.drawable.setting_btn);
		person_msg_relative=(RelativeLayout)linearLayout.findViewById(R.id.person_msg_relative);
		person_msg_relative.setOnClickListener(this);
		order_relative=(RelativeLayout)linearLayout.findViewById(R.id.order_relative);
		order_relative.setOnClickListener(this);
		activity_relative=(RelativeLayout)linearLayout.findViewById(R.id.activity_relative);
		activity_relative.setOnClickListener(this);
		collect_relative=(RelativeLayout)linearLayout.findViewById(R.id.collect_relative);
		collect_relative.setOnClickListener(this);
		message_relative=(RelativeLayout)linearLayout.findViewById(R.id.message_relative);
		message_relative.setOnClickListener(this);
		addresslist_relative=(RelativeLayout)linearLayout.findViewById(R.id.addresslist_relative);
		addresslist_relative.setOnClickListener(this);
		address_relative=(RelativeLayout)linearLayout.findViewById(R.id.address_relative);
		address_relative.setOnClickListener(this);
		dfk_relative=(RelativeLayout)linearLayout.findViewById(R.id.dfk_relative);
		dfk_relative.setOnClickListener(this);
		dsh_relative=(RelativeLayout)linearLayout.findViewById(R.id.dsh_relative);
		dsh_relative.setOnClickListener(this);
		gwc_relative=(RelativeLayout)linearLayout.findViewById(R.id.gwc_relative);
		gwc_relative.setOnClickListener(this);
		dpj_relative=(RelativeLayout)linearLayout.findViewById(R.id.dpj_relative);
		dpj_relative.setOnClickListener(this);
		aboutus_relative=(RelativeLayout)linearLayout.findViewById(R.id.aboutus_relative);
		aboutus_relative.setOnClickListener(this);
		nickname=(TextView)linearLayout.findViewById(R.id.nickname);
		weixin_tv=(TextView)linearLayout.findViewById(R.id.weixin_tv);
		weibo_tv=(TextView)linearLayout.findViewById(R.id.weibo_tv);
		phone_tv=(TextView)linearLayout.findViewById(R.id.phone_tv);
		gwc_count=(TextView)linearLayout.findViewById(R.id.gwc_count);
		dfk_count=(TextView)linearLayout.findViewById(R.id.dfk_count);
		dsh_count=(TextView)linearLayout.findViewById(R.id.dsh_count);
		dpj_count=(TextView)linearLayout.findViewById(R.id.dpj_count);
		headimg_iv=(CircularImage)linearLayout.findViewById(R.id.headimg_iv);
		vip_iv=(ImageView)linearLayout.findViewById(R.id.vip_iv);
		// Created on the thread running onCreateView, so its messages are handled there and the
		// background thread never touches widgets directly.
		mHandler=new Handler(){
			@Override
			public void handleMessage( Message msg) {
				// Reached only from end. The object's "result" string is URL-decoded once more and
				// parsed by fastjson into a Map of counts.
				if(msg.what==2){
					JSONObject obj=(JSONObject)msg.obj;
					try {
						String rtnStr=URLDecoder.decode(obj.getString("result"), "utf-8");
						Map map=JSON.parseObject(rtnStr,Map.class);	
						// Each badge shows only when its value is present, non-empty and not "0";
						// otherwise it is hidden. The DFH value feeds the dsh_count badge.
						if(map.get("DFK")!=null&&!"".equals(map.get("DFK").toString())&&!"0".equals(map.get("DFK").toString())){
							dfk_count.setVisibility(View.VISIBLE);
							dfk_count.setText(map.get("DFK").toString());
						}else
							dfk_count.setVisibility(View.GONE);
						if(map.get("DFH")!=null&&!"".equals(map.get("DFH").toString())&&!"0".equals(map.get("DFH").toString())){
							dsh_count.setVisibility(View.VISIBLE);
							dsh_count.setText(map.get("DFH").toString());
						}else
							dsh_count.setVisibility(View.GONE);
						if(map.get("DPJ")!=null&&!"".equals(map.get("DPJ").toString())&&!"0".equals(map.get("DPJ").toString())){
							dpj_count.setVisibility(View.VISIBLE);
							dpj_count.setText(map.get("DPJ").toString());
						}else
							dpj_count.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(msg.what==NORMAL){
					// Errors thrown by end are printed here, and the finally block still closes
					// the progress dialog.
					synchronized (FragmentPage4.this) {
						try {
							ArrayList<String> list=(ArrayList<String>) msg.obj;
							end(list.get(0), list.get(1));
						} catch (Exception e) {
							e.printStackTrace();
						} finally{
							ChuiziApp.czapp.stopProgressDialog();
						}
					}
				}else if(msg.what==EXCEPTION){
					ChuiziApp.toast("网络未连接，请检查");
					ChuiziApp.czapp.stopProgressDialog();
				}
				super.handleMessage(msg);
			}
		};
	}
	/**
	 * Passes the body through ChuiziApp.filterString, URL-decodes it and parses it as a JSON
	 * object. For the order-count path with a "code" of "100", it forwards that object to mHandler
	 * as a what 2 message; in every other case it does nothing. JSON errors propagate to the
	 * caller in handleMessage.
	 */
	public void end(String result, String url) throws Exception{
		if(result!=null&&!"".equals(result)){
			String rtnStr;
			rtnStr=ChuiziApp.filterString(result);
			rtnStr=URLDecoder.decode(rtnStr, "utf-8");
			JSONObject jsonObject=new JSONObject(rtnStr);
			// Matching on the path lets one handler route responses that come from different
			// requests.
			if(url!=null&&"Order.asmx/GetStateCount".equals(url)){
				if("100".equals(jsonObject.getString("code"))){
					Message msg=new Message();
					msg.obj=jsonObject;
					msg.what=2;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.person_msg_relative:
			intent=new Intent(getActivity(), PersonalSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.order_relative:
			intent=new Intent(getActivity(), MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.gwc_relative:
			// Uses the list loaded in onResume; when the cart is empty, a toast is shown instead
			// of opening the cart screen.
			if(shoppingList.size()>0){
				intent=new Intent(getActivity(), ShoppingCartActivity.class);
				startActivity(intent);
			}else{
				ChuiziApp.toast("購物車暫無商品");
			}
			break;
		// The three order-state rows open the same order screen and differ only in the "ordertype"
		// extra.
		case R.id.dfk_relative:
			intent=new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("ordertype", "dfk");
			startActivity(intent);
			break;
		case R.id.dsh_relative:
			intent=new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("ordertype", "dsh");
			startActivity(intent);
			break;
		case R.id.dpj_relative:
			intent=new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("ordertype", "dpj");
			startActivity(intent);
			break;
		case R.id.activity_relative:
			intent=new Intent(getActivity(), MyActivityActivity.class);
			startActivity(intent);
			break;
		case R.id.collect_relative:
			intent=new Intent(getActivity(), MyCollectActivity.class);
			startActivity(intent);
			break;
		case R.id.message_relative:
			intent=new Intent(getActivity(), MyMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.addresslist_relative:
			intent=new Intent(getActivity(), MyAddressListActivity.class);
			startActivity(intent);
			break;
		case R.id.address_relative:
			intent=new Intent(getActivity(), MyAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.aboutus_relative:
			intent=new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Detaches the cached view from its old parent so that onCreateView can return it again,
	 * because a view that still has a parent cannot be added to a new one.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup parent = (ViewGroup) linearLayout.getParent(); 
		if(parent != null){
		    parent.removeView(linearLayout);
		}
	}

	/**
	 * The settings button in the title opens the same screen as the profile row.
	 */
	@Override
	public void onRightBtnClick() {
		Intent intent=new Intent(getActivity(), PersonalSettingActivity.class);
		startActivity(intent);
	}
}
