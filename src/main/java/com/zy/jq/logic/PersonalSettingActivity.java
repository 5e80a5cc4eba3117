/*
 * Lets the signed-in user edit profile fields, replace the head image and top up an account
 * balance, with every server reply routed back through end(). One popup window serves both the
 * photo picker and the recharge choice, and the flag field records which one opened it, so the
 * popup's two buttons branch either to camera and gallery or to Alipay and WeChat. Head images go
 * from camera or gallery to a crop that writes to imageUri, then to an upload whose reply path is
 * fed into an EditUserInfo call. Profile values are read from and written back to the shared
 * ChuiziApp.czapp.user object, and the string "-10" is sent for every field that should stay
 * unchanged.
 */
package com.zy.jq.logic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.activity.ActivityDetailActivity;
import com.zy.jq.alipay.AlipayTool;
import com.zy.jq.dao.ConfigDao;
import com.zy.jq.personalcenter.MyAddressListActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.FileLogic;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.ImageUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.utils.SelectPicPopupWindow;
import com.zy.jq.view.MyTitleView;
import com.zy.jq.widget.CircularImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.simcpux.Util;
import net.sourceforge.simcpux.WXConstants;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Registered as the click listener for its own views and the popup buttons, as the title bar's
 * back handler and as the HttpUtil callback target; HttpUtil replies arrive in end(), keyed by the
 * request's url entry.
 */
public class PersonalSettingActivity extends BaseActivity implements
		View.OnClickListener, MyTitleView.LeftBtnListener,OnHttpBack{
	
	private MyTitleView mMyTitleView;
	private Button updatepwd_btn,gotovip_btn,submit_btn,exit_btn;
	private ImageView vip_iv,uploadimg_iv;
	private EditText nickname,phone,weibo,weixin,desc;
	/**
	 * Recreated each time the popup opens; the photo and recharge buttons dismiss whichever
	 * instance is current, so those clicks assume a popup was shown first.
	 */
	SelectPicPopupWindow menuWindow;	
	private CircularImage headimg_iv;
	/**
	 * Temp image file used three ways: camera output, crop input and output, and the file uploaded
	 * after cropping. It is also cached in headImageMap so the local copy is shown before the
	 * server one.
	 */
	private Uri  imageUri;
	/**
	 * True when the popup was opened from the head image, false when it was opened from the
	 * recharge button; it decides what the popup's two buttons do.
	 */
	private boolean flag;
	/**
	 * headImgPath holds the server reply from an image upload until the matching EditUserInfo
	 * reply arrives; Code is the launching intent's extra and chooses where to go after a
	 * successful save.
	 */
	private String headImgPath,Code;
	private TextView yue_tv;
	/**
	 * Created per Alipay payment with mHandler, which later calls its checkResult on the payment
	 * result.
	 */
	private AlipayTool alipayTool;
	/**
	 * Amount of the pending Alipay top-up, sent to BalanceAdd when the payment reports success.
	 */
	private String money;
	private IWXAPI api;
	/**
	 * Computed once in onCreate by comparing the installed WeChat's supported API level to a fixed
	 * threshold; weixinPay refuses payment when this is false.
	 */
	private boolean isPaySupported;
	private static final int RQF_PAY = 1;
	/**
	 * Payment parameters copied from the WeChatBalanceAdd reply in end() and read by sendPayReq;
	 * weChatMoney is the amount typed in the recharge dialog.
	 */
	private String weChatMoney, nonceStr,packageValue,prepayid,timeStamp,sign;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalsetting);
		// Null when the launcher passes no "Code" extra; end() then stays on this screen after a
		// save.
		Code = getIntent().getStringExtra("Code");
		FileLogic fileLogic = new FileLogic();
		imageUri = Uri.fromFile(fileLogic.getTempFile(FileLogic.FileType.IMAGE));
		// Registration must happen before the API level check and before any pay request is sent.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(WXConstants.APP_ID);
		isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
		initView();
	}
	private void initView(){
		mMyTitleView = (MyTitleView) findViewById(R.id.top_title);
		mMyTitleView.setTitle("个人设置");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);
		headimg_iv = (CircularImage) findViewById(R.id.headimg_iv);
		vip_iv = (ImageView) findViewById(R.id.vip_iv);
		uploadimg_iv = (ImageView) findViewById(R.id.uploadimg_iv);
		headimg_iv.setOnClickListener(this);
		uploadimg_iv.setOnClickListener(this);
		updatepwd_btn = (Button) findViewById(R.id.updatepwd_btn);
		updatepwd_btn.setOnClickListener(this);
		gotovip_btn = (Button) findViewById(R.id.gotovip_btn);
		gotovip_btn.setOnClickListener(this);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		exit_btn = (Button) findViewById(R.id.exit_btn);
		exit_btn.setOnClickListener(this);
		yue_tv = (TextView) findViewById(R.id.yue_tv);
		nickname = (EditText) findViewById(R.id.nickname);
		phone = (EditText) findViewById(R.id.phone);
		weixin = (EditText) findViewById(R.id.weixin);
		weibo = (EditText) findViewById(R.id.weibo);
		desc = (EditText) findViewById(R.id.desc);
		
		// "-10" is the marker this screen sends for "unchanged"; blanking it keeps it out of the
		// WeChat field and stops it from being compared as a real value on submit.
		if("-10".equals(ChuiziApp.czapp.user.getWeChatCode())){
			ChuiziApp.czapp.user.setWeChatCode("");
		}
		nickname.setText(ChuiziApp.czapp.user.getNickName());
		phone.setText(ChuiziApp.czapp.user.getPhoneNumber());
		weixin.setText(ChuiziApp.czapp.user.getWeChatCode());
		weibo.setText(ChuiziApp.czapp.user.getMicroBlogCode());
		desc.setText(ChuiziApp.czapp.user.getSignature());
		
		// Only the exact string "True" shows the VIP badge; any other value, including null, hides
		// it.
		if("True".equals(ChuiziApp.czapp.user.getISVIP())){
			vip_iv.setVisibility(View.VISIBLE);
		}else{
			vip_iv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fire-and-forget request; end()'s GetBalance branch writes the balance to yue_tv only when
	 * the reply code is "100".
	 */
	private void getYue(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "User.asmx/GetBalance");
		map.put("user_id", ChuiziApp.czapp.user.getCode());
		new HttpUtil(this, map, false,"").HttpPost();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the balance refreshes after returning from WeChat or other
		// screens.
		getYue();
		if(ChuiziApp.czapp.user != null){
			// A locally cropped image cached under the user's code takes priority over the server
			// head image URL, so a fresh upload shows before the server copy is fetched.
			if(ChuiziApp.czapp.headImageMap.get(ChuiziApp.czapp.user.getCode()) != null){
				ImageUtil.setImage(headimg_iv, ChuiziApp.czapp.headImageMap.get(ChuiziApp.czapp.user.getCode()).toString(), R.drawable.default_header, R.drawable.default_header);
			}else{
				ImageUtil.setImage(headimg_iv, ChuiziApp.czapp.user.getHeadImage(), R.drawable.default_header, R.drawable.default_header);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg_iv:
		case R.id.uploadimg_iv:
		   // Marks avatar mode for the popup's two buttons handled below.
		   flag = true;
	       //实例化SelectPicPopupWindow
	       menuWindow = new SelectPicPopupWindow(PersonalSettingActivity.this,PersonalSettingActivity.this,"");
	       //显示窗口
	       menuWindow.showAtLocation((View) PersonalSettingActivity.this.findViewById(R.id.main), 
		                Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
		   break;
		   
		// In avatar mode this opens the camera writing into imageUri (request 2); in recharge mode
		// the same button starts an Alipay amount dialog.
		case R.id.btn_take_photo://拍照
			menuWindow.dismiss();
			if(flag){
				  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		          intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		          intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		          this.startActivityForResult(intent, 2);
			}else{
				alert("alipay");
			}
			break;
		// In avatar mode this picks from the gallery (request 4); in recharge mode the same button
		// starts a WeChat amount dialog, because alert treats anything but "alipay" as WeChat.
		case R.id.btn_pick_photo://从相册中取照片
			menuWindow.dismiss();
			if(flag){
				Intent intent= new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				this.startActivityForResult(intent, 4);
			}else{
				alert("");
			}
			break;
		case R.id.updatepwd_btn:
			Intent intent = new Intent(PersonalSettingActivity.this,UpdatePwdActivity.class);
			startActivity(intent);
			 break;
		case R.id.gotovip_btn:
			// Recharge mode: the same popup class is opened with "recharge", and its buttons now
			// route to alert().
			flag = false;
		    //实例化SelectPicPopupWindow
		    menuWindow = new SelectPicPopupWindow(PersonalSettingActivity.this,PersonalSettingActivity.this,"recharge");
		    //显示窗口
		    menuWindow.showAtLocation((View) PersonalSettingActivity.this.findViewById(R.id.main), 
			                Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
		    break;
		 case R.id.exit_btn:
			 exit();
		    break;
		case R.id.submit_btn:{
	         // Checks run in order and stop at the first failure: empty nickname, then empty
	         // phone, then phone format.
	         if(TextUtils.isEmpty( nickname.getText().toString())){
				   Toast.makeText(PersonalSettingActivity.this, "請起個暱稱吧~", Toast.LENGTH_SHORT).show();
				   break;
			   }else if(TextUtils.isEmpty(phone.getText().toString())){
				   Toast.makeText(PersonalSettingActivity.this, "請填寫手機號碼", Toast.LENGTH_SHORT).show();
				   break;
			   }else{
				   // matches() must cover the whole string: a 1, then one of 3, 4, 5, 7 or 8, then
				   // nine digits, 11 digits in all. "13812345678" passes; "12812345678" fails on
				   // the second digit, and a 10-digit number fails on length.
				   Pattern p = Pattern.compile("^1(3|5|7|8|4)\\d{9}");
				   Matcher m = p.matcher(phone.getText().toString());
			       boolean b = m.matches();
				   if(!b){
					   Toast.makeText(PersonalSettingActivity.this, "請填寫正確的手機號碼", Toast.LENGTH_SHORT).show();
					   break;
				   }
			   }
			// Each field is sent as "-10" when it equals the stored value, so only edited fields
			// change; for example, an unedited nickname sends NickName=-10 while a new WeChat code
			// sends that code. WeChat and Weibo are trimmed before comparing, the nickname is
			// compared and sent untrimmed, and the signature is compared untrimmed but sent
			// trimmed.
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", "User.asmx/EditUserInfo");
			map.put("userID", ChuiziApp.czapp.user.getCode());
			map.put("loginPwd", "-10");
			map.put("HeadImage", "-10");
			map.put("WeChatCode", ChuiziApp.czapp.user.getWeChatCode().equals(weixin.getText().toString().trim())?"-10":weixin.getText().toString().trim());
			map.put("MicroBlogCode", ChuiziApp.czapp.user.getMicroBlogCode().equals(weibo.getText().toString().trim())?"-10":weibo.getText().toString().trim());
			map.put("NickName", ChuiziApp.czapp.user.getNickName().equals(nickname.getText().toString())?"-10":nickname.getText().toString());
			map.put("Signature", ChuiziApp.czapp.user.getSignature().equals(desc.getText().toString())?"-10":desc.getText().toString().trim());
			String pString = phone.getText().toString();
			// Unlike the other fields, the phone gets a null check on the stored value; with no
			// stored number the typed number is always sent.
			if(ChuiziApp.czapp.user.getPhoneNumber() != null && pString.equals(ChuiziApp.czapp.user.getPhoneNumber())){
				map.put("PhoneNumber", "-10");
			}else{
				map.put("PhoneNumber", phone.getText().toString());
			}
			// headImgPath must be null here, otherwise end() treats this reply as the head-image
			// one.
			new HttpUtil(PersonalSettingActivity.this, map, true,"").HttpPost();
			break;}
		default:
			break;
		}
	}
	

	/**
	 * Asks for a recharge amount; "alipay" routes to pay() and any other value to weChatPay().
	 * Apart from the empty check, the amount text is passed on unchecked.
	 */
	private void alert(final String orderpay) {
		final EditText inputServer = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("請輸入充值金額").setIcon(
				android.R.drawable.ic_dialog_info).setView(inputServer)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel uses reflection to set the private mShowing field of the dialog's
						// superclass to true; any failure is only printed.
						Field field;
						try {
							field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String str = inputServer.getText().toString();
				// Non-empty input starts the payment and then sets mShowing to true; empty input
				// shows a toast and sets it to false instead.
				if (!"".equals(str)) {
					try {
						if("alipay".equals(orderpay)){
							pay(str);
						}else{
							weChatPay(str);
						}
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ChuiziApp.toast("請輸入充值金額");
					try {
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		builder.show();
	}
	
	/**
	 * Stores the amount for sendPayReq and asks the server to create the WeChat order; end()'s
	 * WeChatBalanceAdd branch handles the reply's payment fields.
	 */
	private void weChatPay(String price) {
		this.weChatMoney = price;
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "User.asmx/WeChatBalanceAdd");
		map.put("user_id", ChuiziApp.czapp.user.getCode());
		map.put("money", price);
		map.put("spbill_create_ip",ChuiziApp.getLocalIpAddress());
		new HttpUtil(this, map, true,"").HttpPost();
	}
	
	/**
	 * A new AlipayTool is made per payment and bound to mHandler; money is kept so the handler can
	 * credit it after a "9000" result.
	 */
	private void pay(String price) {
		alipayTool = new AlipayTool(mHandler, this);
		money = price;
		alipayTool.alipay("充值", "示例商城", price);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	      // Cancelled camera, gallery or crop results are ignored, leaving the head image
	      // unchanged.
	      if(resultCode == RESULT_OK)
	      {
	         switch (requestCode)
	         {
	           // The camera wrote to imageUri, so the crop reads and overwrites that same file as
	           // a square (aspect 1:1, screenWidth on both sides) and returns no bitmap data, as
	           // request 6.
	           case 2:
	        	   Intent intent = new Intent("com.android.camera.action.CROP");
	        	   intent.setDataAndType(imageUri, "image/*");
	               intent.putExtra("crop", "true");
	      		   intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputY", screenWidth);
					intent.putExtra("outputX", screenWidth);
					intent.putExtra("scale", true);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					intent.putExtra("return-data", false);
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("noFaceDetection", true); // no face
																// detection
					startActivityForResult(intent, 6);
	                 break;
	           // The gallery returns a content URI in data; the crop reads it and writes into
	           // imageUri, so case 6 always finds its result in the same file.
	           case 4:
					menuWindow.dismiss();
					if (data != null) {
						Intent intent2 = new Intent("com.android.camera.action.CROP");
						intent2.setDataAndType(data.getData(),"image/*");
						intent2.putExtra("crop", "true");
						intent2.putExtra("aspectX", 1);
						intent2.putExtra("aspectY", 1);
						intent2.putExtra("outputY", screenWidth);
						intent2.putExtra("outputX", screenWidth);
						intent2.putExtra("scale", true);
						intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						intent2.putExtra("return-data", false);
						intent2.putExtra("outputFormat",
								Bitmap.CompressFormat.JPEG.toString());
						intent2.putExtra("noFaceDetection", true); // no face
																	// detection
						startActivityForResult(intent2, 6);
					}
					break;
				// The upload runs only when the crop returned an intent; the image itself is read
				// from imageUri, not from data.
				case 6:
					if (data != null) {
						uploadImage();
					}
					break;
	         }
	      }
	}
	
	/**
	 * Shows a progress dialog, posts the cropped file, and on success chains an EditUserInfo call
	 * that changes only HeadImage; every exit path stops the progress dialog.
	 */
	private void uploadImage() {
		ChuiziApp.czapp.startProgressDialog(this, "true");
		FinalHttp finalHttp = new FinalHttp();  
		AjaxParams ajaxParams = new AjaxParams();  
		try {
			// imageUri is a file URI, so converting it through java.net.URI yields the temp file;
			// a bad URI or a missing file stops the progress dialog and aborts.
			ajaxParams.put("file", new File(new URI(imageUri.toString())));
		} catch (FileNotFoundException e) {
			ChuiziApp.czapp.stopProgressDialog();
			e.printStackTrace();
			return;
		} catch (URISyntaxException e) {
			ChuiziApp.czapp.stopProgressDialog();
			e.printStackTrace();
			return;
		}  
        finalHttp.post("http://upload.example/UploadFile.ashx?type=uploadimg&mark=1", ajaxParams, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object object) {
				ChuiziApp.czapp.stopProgressDialog();
				if (object != null) {
					try {
						 // The local URI is cached before the profile call, so onResume and end()
						 // can show the new image at once.
						 ChuiziApp.czapp.headImageMap.put(ChuiziApp.czapp.user.getCode(), imageUri.toString());
						 // Set before the EditUserInfo request so end() can tell this reply apart
						 // from a form-submit reply.
						 headImgPath = object.toString();
						 Map<String, String> map = new HashMap<String, String>();
						    map.put("url", "User.asmx/EditUserInfo");
							map.put("userID", ChuiziApp.czapp.user.getCode());
							map.put("loginPwd", "-10");
							map.put("HeadImage", headImgPath);
							map.put("WeChatCode", "-10");
							map.put("MicroBlogCode", "-10");
							map.put("NickName", "-10");
							map.put("Signature", "-10");
							map.put("PhoneNumber", "-10");
							new HttpUtil(PersonalSettingActivity.this, map, false,"").HttpPost();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {// 上传失败
				ChuiziApp.czapp.stopProgressDialog();
				if (t != null) {
					Toast.makeText(getApplicationContext(), "上传网速过慢，请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	/**
	 * Builds a confirm dialog from the SMS SDK's layout and ids, looked up by name; if the layout
	 * is not found (id 0 or less), nothing is shown.
	 */
	private void exit(){
		final Dialog dialog = new Dialog(PersonalSettingActivity.this, R.style.CommonDialog);
		int id = cn.smssdk.framework.utils.R.getLayoutRes(PersonalSettingActivity.this, "smssdk_send_msg_dialog");
		if (id > 0) {
			dialog.setContentView(id);
			id = cn.smssdk.framework.utils.R.getIdRes(PersonalSettingActivity.this, "title");
			TextView view_tv = (TextView) dialog.findViewById(id);
			view_tv.setText("提示");
			id = cn.smssdk.framework.utils.R.getIdRes(PersonalSettingActivity.this, "tv_dialog_hint");
			view_tv = (TextView) dialog.findViewById(id);
			view_tv.setText("確定要退出登錄嗎？");
			
			id = cn.smssdk.framework.utils.R.getIdRes(PersonalSettingActivity.this, "btn_dialog_ok");
			if (id > 0) {
				((Button) dialog.findViewById(id))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								// One new empty list is stored under both the user's code and the
								// key "100"; this must run before user is set to null, because
								// getCode is read from it.
								ArrayList<Map> shoppingList = new ArrayList<Map>();
								ChuiziApp.czapp.shoppingMap.put(ChuiziApp.czapp.user.getCode(),
										shoppingList);
								ChuiziApp.czapp.shoppingMap.put("100",
										shoppingList);
								ChuiziApp.czapp.user = null;
								ConfigDao configDao = new ConfigDao(
										PersonalSettingActivity.this);
								// Clearing the saved username, password and user id keeps the next
								// launch from signing in with them.
								configDao.update("db_username", "");
								configDao.update("db_password", "");
								configDao.update("db_userId", "");
								Intent intent = new Intent(
										PersonalSettingActivity.this,
										LoginActivity.class);
								intent.putExtra("exit", "exit");
								startActivity(intent);
							}
						});
			}

			id = cn.smssdk.framework.utils.R.getIdRes(PersonalSettingActivity.this, "btn_dialog_cancel");
			if (id > 0) {
				((Button) dialog.findViewById(id))
						.setOnClickListener(new View.OnClickListener() {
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
	public void onLeftBtnClick() {
		finish();
	}
	
	/**
	 * Receives Alipay results; only what == RQF_PAY is handled.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String strRet = ((String) msg.obj);
			String resultStr = alipayTool.checkResult(strRet);
			switch (msg.what) {
			case RQF_PAY:
				// checkResult's text is read as a status inside parentheses: for "Paid(9000)",
				// start=4, end=9 and content="9000", so the balance is credited via BalanceAdd and
				// the toast shows "Paid". Any other code only shows the toast text.
				if (null != resultStr && !"".equals(resultStr)) {
					int start = resultStr.indexOf("(");
					int end = resultStr.indexOf(")");
					String content = resultStr.substring(start + 1, end);
					if (null != content && !content.equals("")
							&& content.equals("9000")) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("url", "User.asmx/BalanceAdd");
						map.put("user_id", ChuiziApp.czapp.user.getCode());
						map.put("money", money);
						new HttpUtil(PersonalSettingActivity.this, map, true,"")
								.HttpPost();
					}
					ChuiziApp.toast(resultStr.substring(0, start));
				}
				break;
			}
		};
	};
	@Override
	public void getData(String rtnStr, String url) throws Exception {

	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		// A null or empty reply shows a service-error toast. Otherwise the reply is filtered,
		// URL-decoded as UTF-8 and parsed once as a JSON object, so a malformed reply throws out
		// of end() before any branch runs.
		if (rtnStr != null && !"".equals(rtnStr)) {
			rtnStr = ChuiziApp.filterString(rtnStr);
			rtnStr = URLDecoder.decode(rtnStr, "utf-8");
			new JSONObject(rtnStr);
			if (url != null && "User.asmx/EditUserInfo".equals(url)) {
				Map<String, Object> map = JSON.parseObject(rtnStr, Map.class);
				String code = map.get("code").toString();
				// headImgPath is cleared before branching, so it marks only one reply; a non-null
				// value means this reply answers the upload's profile call.
				String uploaded = headImgPath;
				headImgPath = null;
				if ("100".equals(code) && uploaded != null) {
					// reply to the head-image upload: only HeadImage was changed
					ChuiziApp.toast("修改成功！");
					ChuiziApp.czapp.user.setHeadImage(uploaded);
					ImageUtil.setImage(headimg_iv, imageUri.toString(), R.drawable.default_header, R.drawable.default_header);
				} else if ("100".equals(code)) {
					ChuiziApp.toast("修改成功！");
					ChuiziApp.czapp.user.setNickName(nickname.getText().toString());
					ChuiziApp.czapp.user.setPhoneNumber(phone.getText().toString());
					ChuiziApp.czapp.user.setWeChatCode(weixin.getText().toString());
					ChuiziApp.czapp.user.setMicroBlogCode(weibo.getText().toString());
					ChuiziApp.czapp.user.setSignature(desc.getText().toString());
					ConfigDao configDao = new ConfigDao(PersonalSettingActivity.this);
					configDao.update("db_username", phone.getText().toString());
					if(ChuiziApp.czapp.user != null){
						if(ChuiziApp.czapp.headImageMap.get(ChuiziApp.czapp.user.getCode()) != null){
							ImageUtil.setImage(headimg_iv, ChuiziApp.czapp.headImageMap.get(ChuiziApp.czapp.user.getCode()).toString(), R.drawable.default_header, R.drawable.default_header);
						}else{
							ImageUtil.setImage(headimg_iv, ChuiziApp.czapp.user.getHeadImage(), R.drawable.default_header, R.drawable.default_header);
						}
					}
					// When the screen was launched with a Code, a successful save goes on to the
					// address list or to the activity detail for that Code and closes this screen.
					if(Code != null){
						Intent intent;
		                if("MyAddressListActivity".equals(Code)){
		                	intent = new Intent(PersonalSettingActivity.this,MyAddressListActivity.class);
		                }else{
		                	intent = new Intent(PersonalSettingActivity.this,ActivityDetailActivity.class);
		            		intent.putExtra("Code", Code);
		                }
		        		startActivity(intent);
		        	    finish();
					}
				} else if ("103".equals(code)) {
					ChuiziApp.toast("該手機號已經註冊！");
				} else {
					ChuiziApp.toast("修改失敗！");
				}
			} else if (url != null && "User.asmx/BalanceAdd".equals(url)) {
				Map<String, Object> map = JSON.parseObject(rtnStr, Map.class);
				String code = map.get("code").toString();
				if ("100".equals(code)) {
					getYue();
					ChuiziApp.toast("充值成功！");
				} else {
					ChuiziApp.toast("充值失敗！");
				}
			}else if(url != null && "User.asmx/GetBalance".equals(url)){
				Map<String, Object> map = JSON.parseObject(rtnStr, Map.class);
				String code = map.get("code").toString();
				if ("100".equals(code)) {
					String balance = map.get("balance").toString();
					yue_tv.setText(new StringBuilder().append(balance).append("元").toString());
				}
			}else if (url != null && "User.asmx/WeChatBalanceAdd".equals(url)) {
				// Copies the order fields into this activity and the partner id into the shared
				// WXConstants, then starts the WeChat flow; a missing key throws
				// NullPointerException from toString.
				Map<String, Object> map = JSON.parseObject(rtnStr, Map.class);
				nonceStr = map.get("noncestr").toString();
				packageValue = map.get("package").toString();
				WXConstants.PARTNER_ID = map.get("partnerid").toString();
				prepayid = map.get("prepayid").toString();
				timeStamp = map.get("timestamp").toString();
				sign = map.get("sign").toString();
				weixinPay();
			}
		}else{
			ChuiziApp.toast("服务异常");
		}
	}
	
	/**
	 * Payment needs the support check from onCreate; when it passes, a token fetch runs first, and
	 * sendPayReq follows only if that fetch succeeds.
	 */
	private void weixinPay() {
		if (isPaySupported) {
			new GetAccessTokenTask().execute();
		} else {
			ChuiziApp.toast("您的微信版本不支持支付，请更新微信版本");
		}
	}
	
	/**
	 * Marks on the app object that a WeChat payment of this amount is in progress, then hands the
	 * request to the WeChat app; every field comes from the server reply stored in end().
	 */
	private void sendPayReq() {
		ChuiziApp.czapp.isWeChatPay = true;
		ChuiziApp.czapp.WeChatPrice = weChatMoney;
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
	 * Shows a wait dialog, fetches a token from WeChat in the background, and calls sendPayReq on
	 * the main thread only when parsing reports ERR_OK.
	 */
	private class GetAccessTokenTask extends AsyncTask<Void, Void, GetAccessTokenResult> {
		private ProgressDialog dialog;

		protected void onPreExecute() {
			dialog = ProgressDialog.show(PersonalSettingActivity.this, "提示", "请等待");
		}

		@Override
		protected void onPostExecute(GetAccessTokenResult result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			if (result.localRetCode == LocalRetCode.ERR_OK) {
				sendPayReq();
			} else {
				Toast.makeText(PersonalSettingActivity.this, "获取access token失败，原因"+ result.localRetCode.name(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected GetAccessTokenResult doInBackground(Void... params) {
			final GetAccessTokenResult result = new GetAccessTokenResult();
			
			// The app id and secret from WXConstants fill the query string.
			String url = String.format("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s", WXConstants.APP_ID, WXConstants.APP_SECRET);
			byte[] buf = Util.httpGet(url);
			// A null or empty response is reported as ERR_HTTP without parsing.
			if (buf != null && buf.length != 0) {
				String content = new String(buf);
				result.parseFrom(content);
			} else {
				result.localRetCode = LocalRetCode.ERR_HTTP;
			}
			
			return result;
		}
	}
	
	private enum LocalRetCode {  
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER  
	}  
	
	/**
	 * Holds the parsed token reply; localRetCode starts at ERR_OTHER and parseFrom always replaces
	 * it.
	 */
	private static class GetAccessTokenResult {
		
		private static final String TAG = "MicroMsg.SDKSample.PayActivity.GetAccessTokenResult";
				
		public int errCode;
		public String accessToken;
		public int expiresIn;
		public String errMsg;
		
		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;
		
		/**
		 * If access_token is present, the token and its lifetime are stored and ERR_OK is set;
		 * otherwise errcode and errmsg are read and ERR_JSON is set. An empty string or any parse
		 * exception also gives ERR_JSON.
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
}
