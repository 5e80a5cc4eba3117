/*
 * Shows one event's detail page: each resume posts a detail request for the Code passed in the
 * intent, and end parses the reply into the text views, the comment and sign-up lists, and the
 * fields that later clicks read. onClick handles navigation, collect, sign-up, invite, comment and
 * share actions, and most of them first send a logged-out user to LoginActivity. Sign-up also
 * requires a nickname and phone number, and commenting requires a nickname. end handles the
 * replies, branching on the request url. The comment popup is rebuilt on each open and routes its
 * two buttons back through onClick, so edit_et and popupWindow refer to the latest popup.
 */
package com.zy.jq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.logic.LoginActivity;
import com.zy.jq.logic.PersonalSettingActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.DaoHang;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.ImageUtil;
import com.zy.jq.utils.OnHttpBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动详情
 */
public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener,OnHttpBack{

	private TextView theme_tv;  //主题
	private TextView slogan_tv; //口号
	private TextView time_tv;	//时间
	private TextView address_tv;//地址
	private TextView endtime_tv; //最晚报名时间
	private TextView count_tv;    //人数
	private TextView content_tv;  //详情
	private TextView distince_tv;	//距离
	private ImageView look_iv;   //带看
	private ImageView back_iv;
	private RelativeLayout daohang_relative;
	private ImageView share_iv;
	private ImageView themebg_iv; //活动主题背景图片
	
	private LinearLayout shoucang_linear; //分享
	private LinearLayout pinglun_linear;  //评论
	private LinearLayout baoming_linear;  //报名
	private LinearLayout yaoqing_linear;  //邀请
	
	private LinearLayout appraise_linear;
	private LinearLayout appraiselist_linear;
	
	private LinearLayout bao_linear;
	private LinearLayout baolist_linear;
	
	
	private String Code; //活动id
	private String LinkUrl; //分享的活动地址
	
	private String themeImage;  //活动主题图片
	/**
	 * Sign-up count and capacity as strings from the detail reply; both stay null until the first
	 * successful load, and the sign-up click treats null as full.
	 */
	private String applyNum;  
	private String userSum;
	private String latitude; //纬度
	private String longitude; //经度
	
	/**
	 * Comment box of the current popup; set by initPopupWindow and read by the fabiao_btn click.
	 */
	private EditText edit_et;
	/**
	 * Copied from the detail reply in end and forwarded to ApplyListActivity by the look_iv click.
	 */
	private String Phone;
	private String Theme;
	private String EventTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitydetail);
		Intent intent = this.getIntent();
		Code = intent.getStringExtra("Code");
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the page after returning from the login or profile
		// screens, which changes the usercode sent and the admin/owner check in end.
		getDatas();
	}
	
	private void initView(){
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		themebg_iv = (ImageView) findViewById(R.id.themebg_iv);
		themebg_iv.setOnClickListener(this);
		theme_tv = (TextView) findViewById(R.id.theme_tv);
		slogan_tv = (TextView) findViewById(R.id.slogan_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		endtime_tv = (TextView) findViewById(R.id.endtime_tv);
		count_tv = (TextView) findViewById(R.id.count_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		distince_tv =(TextView) findViewById(R.id.distince_tv);
		daohang_relative=(RelativeLayout) findViewById(R.id.daohang_relative);
		daohang_relative.setOnClickListener(this);
		share_iv = (ImageView) findViewById(R.id.share_iv);
		share_iv.setOnClickListener(this);
		look_iv=(ImageView) findViewById(R.id.look_iv);
		look_iv.setOnClickListener(this);
		shoucang_linear= (LinearLayout) findViewById(R.id.shoucang_linear);
		shoucang_linear.setOnClickListener(this);
		pinglun_linear= (LinearLayout) findViewById(R.id.pinglun_linear);
		pinglun_linear.setOnClickListener(this);
		baoming_linear= (LinearLayout) findViewById(R.id.baoming_linear);
		baoming_linear.setOnClickListener(this);
		yaoqing_linear= (LinearLayout) findViewById(R.id.yaoqing_linear);
		yaoqing_linear.setOnClickListener(this);
		
		appraise_linear = (LinearLayout) findViewById(R.id.appraise_linear);
		appraiselist_linear = (LinearLayout) findViewById(R.id.appraiselist_linear);
		
		bao_linear = (LinearLayout) findViewById(R.id.bao_linear);
		baolist_linear = (LinearLayout) findViewById(R.id.baolist_linear);
	}
	
	/**
	 * 获取数据
	 */
	private void getDatas(){
		Map<String, String> data = new HashMap<String, String>();
		data.put("url","Branch.asmx/GetHotListDetailNew2");
		Double longitude = ChuiziApp.czapp.lontitude;
		Double latitude = ChuiziApp.czapp.latitude;
		data.put("longitude", longitude+"");
		data.put("latitude", latitude+"");
		data.put("hotListCode", Code);
		// A logged-out user is sent with an empty usercode rather than leaving the key out.
		if(ChuiziApp.czapp.user == null){
			data.put("usercode", "");
		}else{
		    data.put("usercode", ChuiziApp.czapp.user.getCode());
		}
		// The reply comes back through end, which picks its branch by comparing url with this same
		// path.
		new HttpUtil(this, data, true, "").HttpPost();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daohang_relative:
		   // Uses the latitude/longitude strings stored by the last detail reply; before that
		   // reply both are null.
		   DaoHang.startWebNavi(this, latitude, longitude);
		   break;
		case R.id.back_iv:
			finish();
			break;
		// Despite the icon name, this posts a collect request (type 3) for the event; the reply
		// toast is chosen in end.
		case R.id.share_iv:
			if(ChuiziApp.czapp.user==null){
				// fromto names this screen for LoginActivity; the same redirect guards the other
				// actions that need a user.
				Intent intent=new Intent(ActivityDetailActivity.this,LoginActivity.class);
				intent.putExtra("fromto", "ActivityDetailActivity");
				startActivity(intent);
				return;
			}
			
			Map<String, String> data1 = new HashMap<String, String>();
			data1.put("url", "User.asmx/CollectAdd");
			if(ChuiziApp.czapp.user!=null){
			   data1.put("user_id", ChuiziApp.czapp.user.getCode());
			}
			data1.put("type", "3");
			data1.put("logo_id", Code);
			new HttpUtil(this, data1, true, "").HttpPost();
			break;
		case R.id.look_iv:
			if(ChuiziApp.czapp.user==null){
				Intent intent=new Intent(ActivityDetailActivity.this,LoginActivity.class);
				intent.putExtra("fromto", "ActivityDetailActivity");
				startActivity(intent);
				return;
			}
			Intent intent = new Intent(this, ApplyListActivity.class);
			intent.putExtra("Code", Code);
			intent.putExtra("EventTime", EventTime);
			intent.putExtra("Theme", Theme);
			intent.putExtra("Phone", Phone);
			startActivity(intent);
			break;
		// The layout named for collecting opens the share panel instead.
		case R.id.shoucang_linear:
			showShare();
			break;
		case R.id.pinglun_linear:
			if(ChuiziApp.czapp.user==null){
				Intent intent1=new Intent(ActivityDetailActivity.this,LoginActivity.class);
				intent1.putExtra("fromto", "ActivityDetailActivity");
				startActivity(intent1);
				return;
			}
			
			// A missing or blank nickname sends the user to PersonalSettingActivity before
			// commenting; trim makes a whitespace-only name count as blank.
			if(ChuiziApp.czapp.user.getNickName() == null || "".equals(ChuiziApp.czapp.user.getNickName().trim())){
				ChuiziApp.toast("請填寫真實姓名");
				Intent intent3 = new Intent(this, PersonalSettingActivity.class);
				intent3.putExtra("Code", Code);
				startActivity(intent3);
				return;
			}
			
			// A new popup is built for each click, so edit_et starts empty and popupWindow points
			// at the one shown; it is anchored on R.id.main.
			initPopupWindow();
			popupWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.baoming_linear:
			if(ChuiziApp.czapp.user==null){
				Intent intent2=new Intent(ActivityDetailActivity.this,LoginActivity.class);
				intent2.putExtra("fromto", "ActivityDetailActivity");
				startActivity(intent2);
				return;
			}
			
			if(ChuiziApp.czapp.user.getNickName() == null || "".equals(ChuiziApp.czapp.user.getNickName().trim())){
				ChuiziApp.toast("請填寫真實姓名");
				Intent intent3 = new Intent(this, PersonalSettingActivity.class);
				intent3.putExtra("Code", Code);
				startActivity(intent3);
				return;
			}
			
			// Sign-up additionally requires a phone number, checked the same way as the nickname.
			if(ChuiziApp.czapp.user.getPhoneNumber() == null || "".equals(ChuiziApp.czapp.user.getPhoneNumber().trim())){
				ChuiziApp.toast("請補充手機號信息");
				Intent intent3 = new Intent(this, PersonalSettingActivity.class);
				intent3.putExtra("Code", Code);
				startActivity(intent3);
				return;
			}
			
			// Null counts mean the detail has not loaded and are treated as full; otherwise
			// applyNum "20" with userSum "20" blocks sign-up, while "19" of "20" goes on. parseInt
			// throws on non-numeric text.
			if(applyNum == null || userSum == null || Integer.parseInt(applyNum) >= Integer.parseInt(userSum)){
				ChuiziApp.toast("報名已滿員");
				return;
			}
			
			Map<String, String> data = new HashMap<String, String>();
			data.put("url", "Branch.asmx/JoinHotList");
			data.put("user_id", ChuiziApp.czapp.user.getCode());
			data.put("hotListCode", Code);
			new HttpUtil(this, data, true, "").HttpPost();
			
			break;
		case R.id.yaoqing_linear:
			if(ChuiziApp.czapp.user==null){
				Intent intent2=new Intent(ActivityDetailActivity.this,LoginActivity.class);
				intent2.putExtra("fromto", "ActivityDetailActivity");
				startActivity(intent2);
				return;
			}
			// Invites need only a logged-in user, not a nickname or phone.
			Intent intent1 = new Intent(this, InviteListActivity.class);
			intent1.putExtra("Code", Code);
			startActivity(intent1);
			break;
		// Buttons inside the comment popup share this listener.
		case R.id.quxiao_btn:
			popupWindow.dismiss();
			break;
		case R.id.fabiao_btn:
			if("".equals(edit_et.getText().toString().trim())){
				ChuiziApp.toast("請填寫評論內容");
				return;
			}
			Map<String, String> data2 = new HashMap<String, String>();
			data2.put("url", "User.asmx/AppraiseAdd");
			data2.put("user_id", ChuiziApp.czapp.user.getCode());
			// Every comment is posted with a fixed five-star rating; the popup closes only when
			// end sees code 100.
			data2.put("star", "5");
			data2.put("logo_id", Code);
			data2.put("content", edit_et.getText().toString().trim());
			new HttpUtil(this, data2, true, "").HttpPost();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Shares a fixed sample title, text, image and link straight to the Wechat friends platform
	 * with no chooser UI; only the comment carries the event's content text.
	 */
	private void share(){
		ShareSDK.initSDK(this);
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setTitle("分享标题");
		sp.setText("分享文本");
		sp.setImageUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
		sp.setUrl("http://www.share-demo.example/");
		sp.setShareType(4);
		sp.setComment(content_tv.getText().toString());

		Platform wx = ShareSDK.getPlatform(this, Wechat.NAME);
		wx.share(sp);
	}
	
	private void showShare() {
		  // Without a theme image, the bundled default picture is written to external storage so
		  // that setImagePath below can point at /sdcard/jiuquan/default; both places use the same
		  // name.
		  if(themeImage == null || "".equals(themeImage)){
			  Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_liebiao);
			  SaveBitmapPath(bitmap,"default");
		  }
		  if(LinkUrl != null){
			 // Removing "amp;" turns the HTML-escaped "&amp;" in the link back into "&".
			 LinkUrl = LinkUrl.replace("amp;", "");
		  }else{
			LinkUrl = "";
		  }
		  ShareSDK.initSDK(this);
		  OnekeyShare oks = new OnekeyShare();
		  //关闭sso授权
		  oks.disableSSOWhenAuthorize(); 
		  
		  // 分享时Notification的图标和文字
		  oks.setNotification(R.drawable.applogo,getString(R.string.share_name));
		  // title标题
		  oks.setTitle(theme_tv.getText().toString());
		  // titleUrl跳转链接
		  oks.setTitleUrl(LinkUrl);
		  // text是分享文本
		  oks.setText(content_tv.getText().toString());
		  // A theme image is shared by URL, built from the image host and the stored file name.
		  if(themeImage!=null&&!"".equals(themeImage)){
				oks.setImageUrl("http://img-host.example/UploadImage/"+themeImage);
			}else{
			  oks.setImagePath("/sdcard/jiuquan/default");
			}
		  // url链接
		  oks.setUrl(LinkUrl);
		  // comment是对这条分享的评论
		  oks.setComment("");
		  // site是分享此内容的网站名称
		  oks.setSite(getString(R.string.app_name));
		  // siteUrl是分享此内容的网站地址
		  oks.setSiteUrl(LinkUrl);
		  // 启动分享GUI
		  oks.show(this);
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 90 to /sdcard/jiuquan/fileName, creating the folder
	 * if needed, and returns the absolute path; returns null when external storage is not mounted
	 * or writing throws IOException.
	 */
	public String SaveBitmapPath(Bitmap bitmap, String fileName) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File sdCardDir = Environment.getExternalStorageDirectory();
			File folder = new File(sdCardDir, "jiuquan");
			if (!folder.exists()) {
				folder.mkdir();
			}
			File file = new File("/sdcard/jiuquan/" + fileName);
			try {
				FileOutputStream fOut = new FileOutputStream(file);
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)) {
					fOut.flush();
					fOut.close();
				}
				return file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * Left empty; the replies this screen reacts to are handled in end.
	 */
	@Override
	public void getData(String rtnStr, String url) throws Exception {
		
	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		 if (rtnStr != null && !"".equals(rtnStr)) {
			 // The raw reply goes through ChuiziApp.filterString and is then URL-decoded as UTF-8
			 // before any parsing.
			 rtnStr = URLDecoder.decode(ChuiziApp.filterString(rtnStr),"utf-8");
			 if (url != null && "Branch.asmx/GetHotListDetailNew2".equals(url)) {
				 String EventContentString = "";
				 if(rtnStr.contains("EventContent\":\"")){
					 // 15 is the length of EventContent":" so the cut starts at the value's first
					 // character; minus 3 drops the "," that precedes the Distince key, e.g.
					 // EventContent":"<p>Hi</p>","Distince yields <p>Hi</p>.
					 EventContentString = rtnStr.substring(rtnStr.indexOf("EventContent\":\"")+15, rtnStr.lastIndexOf("Distince")-3);
				 }
				 
				 // The <img count of the content sets how many passes the tag-stripping loop makes.
				 int count = getCount(EventContentString, "<img");
				 // The HTML body is removed from the raw text so the JSON parser never sees it;
				 // the body is handled below purely by string operations.
				 rtnStr = rtnStr.replace(EventContentString, "");
				 
				 
				  Map map = JSON.parseObject(rtnStr, Map.class);
				  
				  // Code 100 marks success; any other code here leaves the page unchanged and
				  // shows no toast.
				  String code = map.get("code").toString();
				  if("100".equals(code)){
					  if(EventContentString.contains("<img")){
						  // Each pass cuts from the first <img to the first
						  // quote-space-slash-bracket ending, inclusive; e.g. a<img src="x" />b
						  // with count 1 becomes ab.
						  for(int i = 0; i < count; i++){
								String details = EventContentString.substring(EventContentString.indexOf("<img"), EventContentString.indexOf("\" />")+4);
								EventContentString = EventContentString.replace(details, "");
							}
					  }
			
					 // Paragraph tags are dropped, so <p>a</p><p>b</p> becomes ab before
					 // Html.fromHtml renders the rest.
					 if(EventContentString.contains("<p>")){
						 EventContentString = EventContentString.replaceAll("<p>", "");								 
					 }
					 if(EventContentString.contains("</p>")){
						 EventContentString = EventContentString.replaceAll("</p>", "");								 
					 }
				
					  List<Map> result =  JSON.parseArray(map.get("result").toString(), Map.class);
					  // Only the first entry of result is used.
					  Map dataMap = result.get(0);
					  
					  // String.valueOf turns a missing Phone into the text "null" instead of
					  // throwing, unlike the toString calls around it.
					  Phone = String.valueOf(dataMap.get("Phone"));
					  
					  Theme = dataMap.get("Theme").toString();
					  EventTime = dataMap.get("EventTime").toString();
					  theme_tv.setText(Theme);
					  slogan_tv.setText(dataMap.get("Slogan").toString());
					  time_tv.setText("時間："+EventTime);
					  String tempendtime = dataMap.get("ApplyEndTime").toString().trim();
					  // Drops the last three characters of the deadline, e.g. 18:30:00 becomes
					  // 18:30.
					  String endtime = tempendtime.substring(0, tempendtime.length()-3);
					  endtime_tv.setText("報名截止："+endtime);
					  address_tv.setText("地點："+dataMap.get("Stree").toString());
					  // Kept for the sign-up capacity check and for the count shown after a
					  // successful join.
					  applyNum = dataMap.get("ApplyNum").toString().trim();
					  userSum  = dataMap.get("UserNum").toString();
					  count_tv.setText("報名人數："+applyNum+"/"+userSum);
					    String UserCode = dataMap.get("UserCode").toString().trim();
						// The sign-up list icon shows only for admins (IsAdmin equal to "True") or
						// for the user whose code matches the event's UserCode.
						if(ChuiziApp.czapp.user != null && ("True".equals(ChuiziApp.czapp.user.getIsAdmin()) || ChuiziApp.czapp.user.getCode().equals(UserCode))){
							look_iv.setVisibility(View.VISIBLE);
						}else{
							look_iv.setVisibility(View.GONE);
						}
						content_tv.setText(Html.fromHtml(EventContentString));
					  themeImage = dataMap.get("ThemeImage").toString();
					  ImageUtil.setImage(themebg_iv, themeImage, R.drawable.default_huodongdetail, R.drawable.default_huodongdetail);
					  // Stored as strings for the navigation click and parsed to double just
					  // below; parseDouble throws if they are not numeric.
					  latitude=dataMap.get("Latitude").toString();
					  longitude=dataMap.get("Longitude").toString();
					  double dis = DaoHang.GetShortDistance(ChuiziApp.czapp.lontitude,ChuiziApp.czapp.latitude,Double.parseDouble(longitude) ,Double.parseDouble(latitude));
					  // #.0 keeps one decimal and drops a zero integer part, e.g. 1534 gives 1.5Km
					  // and 500 gives .5Km.
					  distince_tv.setText("距离:"+new DecimalFormat("#.0").format(dis/1000.00)+"Km");
					  LinkUrl = dataMap.get("LinkUrl").toString();
					  
					  // appraise is a nested JSON string with its own code; only 100 shows the
					  // comment section, and its list is cleared first so reloads on resume don't
					  // duplicate rows.
					  Map appraise = JSON.parseObject(dataMap.get("appraise").toString(), Map.class);
					  String appraise_code = appraise.get("appraise_code").toString();
					  LayoutInflater inflater = LayoutInflater.from(this);
					  if("100".equals(appraise_code)){
						  appraise_linear.setVisibility(View.VISIBLE);
						  appraiselist_linear.removeAllViews();
						  List<Map> list = JSON.parseArray(appraise.get("appraise_result").toString(), Map.class);
						  if (list.size() > 0) {
							 for (Map map2 : list) {
								// Each comment gets its own inflated row; these locals shadow the
								// activity's time_tv and content_tv fields.
								View layout = inflater.inflate(R.layout.appraise, null);
								TextView time_tv = (TextView) layout.findViewById(R.id.time_tv);
								TextView name_tv = (TextView) layout.findViewById(R.id.name_tv);
								TextView content_tv = (TextView) layout.findViewById(R.id.content_tv);
								
							    time_tv.setText(map2.get("appraise_time").toString());
							    name_tv.setText(map2.get("appraise_user").toString()+"：");
							    content_tv.setText(map2.get("appraise_content").toString());
								appraiselist_linear.addView(layout);
							}
						  }
					  }
					  
					  // Sign-up users follow the same pattern: a nested JSON string, a 100 code to
					  // show the section, and a cleared list refilled with name and avatar rows.
					  Map hotlistuser = JSON.parseObject(dataMap.get("hotlistuser").toString(), Map.class);
					  String hotlistuser_code = hotlistuser.get("hotlistuser_code").toString();
					  LayoutInflater inflater1 = LayoutInflater.from(this);
					  if("100".equals(hotlistuser_code)){
						  bao_linear.setVisibility(View.VISIBLE);
						  baolist_linear.removeAllViews();
						  List<Map> hotlistuser_result = JSON.parseArray(hotlistuser.get("hotlistuser_result").toString(), Map.class);
						  if (hotlistuser_result.size() > 0) {
							 for (Map map2 : hotlistuser_result) {
								View layout = inflater1.inflate(R.layout.needs_adapter_item_chooseclassify, null);
								TextView classify_tv = (TextView) layout.findViewById(R.id.classify_tv);
								ImageView classify_iv = (ImageView) layout.findViewById(R.id.classify_iv);
								
								classify_tv.setText(map2.get("hotlistuser_nickname").toString());
								ImageUtil.setImage(classify_iv, map2.get("hotlistuser_headimage").toString() , R.drawable.default_headhead, R.drawable.default_headhead);
								
								baolist_linear.addView(layout);
							}
						  }

					  }
					  return;
				  }
			}          
			else  if (url != null && "User.asmx/CollectAdd".equals(url)) {
			  Map map = JSON.parseObject(rtnStr, Map.class);
			  String code = map.get("code").toString();
			  if ("100".equals(code)) {
			    	ChuiziApp.toast("收藏成功");
			    } else if ("102".equals(code)) {
				    ChuiziApp.toast("您已經收藏");
			    }  else {
				    ChuiziApp.toast("收藏失敗");
			    }	
			}
			else  if (url != null && "User.asmx/AppraiseAdd".equals(url)) {
				  Map map = JSON.parseObject(rtnStr, Map.class);
				  String code = map.get("code").toString();
				  if ("100".equals(code)) {
				    	ChuiziApp.toast("評論成功");
				    	// The popup closes only on success, so a failed comment stays editable.
				    	popupWindow.dismiss();
				    } else {
					    ChuiziApp.toast("評論失敗");
				    }	
			}
			else  if (url != null && "Branch.asmx/JoinHotList".equals(url)) {
				  Map map = JSON.parseObject(rtnStr, Map.class);
				  String code = map.get("code").toString();
				  if ("100".equals(code)) {
				    	ChuiziApp.toast("報名成功");
				    	// Shows applyNum + 1 without changing applyNum itself, e.g. 7/20 becomes
				    	// 8/20; the next resume reloads the real count.
				    	count_tv.setText("報名人數："+(Integer.parseInt(applyNum)+1)+"/"+userSum);
				    }
				  else if ("102".equals(code)) {
					    ChuiziApp.toast("已報名");
				    }  else if ("103".equals(code)) {
					    // 103 means sign-up has closed.
					    ChuiziApp.toast("報名已經截止，歡迎參加其他活動");
				    } else {
					    ChuiziApp.toast("報名失敗");
				    }	 
			}
            }else {
		        // A null or empty reply to any request ends here.
		        ChuiziApp.toast("服務異常");
	       } 
		
	}
	
	private PopupWindow popupWindow;
	private void initPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.tankuang_popupwindow, null);
		
		Button quxiao_btn = (Button) view.findViewById(R.id.quxiao_btn);
		Button fabiao_btn = (Button) view.findViewById(R.id.fabiao_btn);
		edit_et = (EditText) view.findViewById(R.id.edit_et);
		quxiao_btn.setOnClickListener(this);
		fabiao_btn.setOnClickListener(this);
		
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// 使其聚焦
		popupWindow.setFocusable(true);
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// 0xb0000000 is semi-transparent black, which dims the page behind the full-screen popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		// 点击弹框内容区域以外时关闭
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Compares the touch point with the bounds of the R.id.relative box, and an up
				// event above, below, left or right of it closes the popup. Returning true
				// consumes every touch on the backdrop.
				View centerview = view.findViewById(R.id.relative);
				int top = centerview.getTop();
				int bottom = centerview.getBottom();
				int left = centerview.getLeft();
				int right = centerview.getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top || y > bottom) {
						popupWindow.dismiss();
					}
					if (x > right || x < left) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
	}
	  /**
	   * Counts non-overlapping occurrences of mark by restarting the search just past each hit,
	   * e.g. aaaa with aa gives 2.
	   */
	  public static int getCount(String str, String mark){
          int count = 0;
          int index = 0;
          while ((index = str.indexOf(mark, index)) != -1){
              index = index + mark.length();
              count++;
          }
          return count;
      }
	  
	  /**
	   * Returns the start of the occurrence numbered order, counting from 0; e.g. a<b<c with < and
	   * order 1 gives 3. If order is not below the count, it returns the index just past the last
	   * occurrence, or 0 when there is none.
	   */
	  public static int getIndexForCount(String str, String mark, int order){
          int index = 0;
          int count = getCount(str, mark);
          for(int i = 0; i < count; i++){
                 index = str.indexOf(mark, index);
                 if(index != -1){
                        if(i == order) {
                               return index;
                        }else{
                               index = index + mark.length();
                        }
                 }
          }
          return index;
    }

	
}
