/*
 * Application singleton. onCreate stores the instance in czapp, and every static helper reaches
 * the app through that field. The location listener overwrites latitude, lontitude and
 * locationCity whenever the client reports, so readers always see the last fix; onCreate only
 * registers the listener and does not start the client. The rest are static helpers for toasts,
 * server replies, network checks, double-click filtering, and dialer and SMS intents, plus a
 * loading dialog kept to at most one at a time.
 */
package com.zy.jq.utils;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.zy.jq.R;
import com.zy.jq.model.User;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The application object: holds the state the screens share (czapp), the location client and
 * the loading dialog.
 */
public class ChuiziApp extends Application {

	/**
	 * Set in onCreate. Every static helper dereferences it, so none of them works before the
	 * application has been created.
	 */
	public static ChuiziApp czapp;
	/** uptime of the last click let through; starts far enough back that the first click counts */
	private static long lastClickTime = -800;

	/** null when nobody is logged in */
	public User user;
	/** carts by user code; "100" is the guest cart */
	public Map<String, ArrayList<Map>> shoppingMap = new HashMap<String, ArrayList<Map>>();
	/** local avatar URI by user code */
	public Map<String, String> headImageMap = new HashMap<String, String>();
	/** the device position and city, from the location client */
	public double latitude;
	public double lontitude;
	public String locationCity;
	/** the current branch */
	public String Code;
	public String Name;
	public String Latitude;
	public String Longitude;
	public String Distanse;
	public boolean isRefresh;
	public boolean isWeChatPay;
	public String WeChatPrice;
	public String OrderCodes;
	public boolean isLoading;
	public boolean JPushState;
	public int screenWidth;
	public LocationClient mLocationClient;
	private Dialog progressDialog;

	@Override
	public void onCreate() {
		super.onCreate();
		czapp = this;
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each report overwrites all three fields together.
				latitude = location.getLatitude();
				lontitude = location.getLongitude();
				locationCity = location.getCity();
			}
		});
	}

	public static void toast(String text) {
		// Uses the application context, so a toast can be shown from any screen. The call must run
		// on a thread with a Looper, normally the main thread.
		Toast.makeText(czapp, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Takes off the XML wrapper an .asmx method puts around its string,
	 * <string xmlns="...">text</string>; text without it comes back as it is.
	 */
	public static String filterString(String str) {
		// For example, <string xmlns="x">{"code":100}</string> gives {"code":100}. start moves
		// past the ">" of the opening tag.
		int start = str.indexOf("<string");
		if (start < 0) {
			return str;
		}
		start = str.indexOf(">", start) + 1;
		int end = str.lastIndexOf("</string>");
		// When there is no closing tag, lastIndexOf gives -1, and everything after the opening tag
		// is kept.
		if (end < start) {
			end = str.length();
		}
		return str.substring(start, end);
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) czapp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns false when no network is active.
		return info != null && info.isConnected();
	}

	/** The first IPv4 address of this device that is not the loopback, or null. */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					// A 4-byte address is IPv4, so IPv6 addresses are skipped.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** true when called again within 800 ms (uptime) of the last call that returned false */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		long timeD = time - lastClickTime;
		// A timeD of 0 or less counts as a new click. For example, calls at 1000, 1500 and 1900 ms
		// return false, true and false: blocked calls do not move lastClickTime, and 900 ms have
		// passed since the call at 1000.
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** Opens the dialer with the number's digits and dots filled in. */
	public static void callPhone(Context context, String number) {
		if (number == null || "".equals(number)) {
			toast("暫無電話信息");
			return;
		}
		// Keeps only the digit and dot runs; for example, "Tel: 12-34.5" becomes "1234.5".
		Matcher m = Pattern.compile("[0-9\\.]+").matcher(number);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			sb.append(m.group());
		}
		// ACTION_DIAL only fills in the dialer; it places no call and needs no call permission.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sb.toString()));
		context.startActivity(intent);
	}

	/** Opens the SMS app with the phone and the text filled in. */
	public static void sendmsg(Context context, String phone, String msg) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", msg);
		context.startActivity(intent);
	}

	/** Shows the loading dialog over context, in place of one still open. */
	public void startProgressDialog(Context context, String msg) {
		// Closing the old dialog first keeps at most one on screen, and the field then holds the
		// new dialog.
		stopProgressDialog();
		progressDialog = new Dialog(context, R.style.CustomProgressDialog);
		progressDialog.setContentView(R.layout.customprogressdialog);
		progressDialog.setCancelable(false);
		// A null or empty msg keeps the layout's own text.
		if (msg != null && !"".equals(msg)) {
			((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText(msg);
		}
		progressDialog.show();
	}

	/** Closes the loading dialog if one is open; any thread. */
	public void stopProgressDialog() {
		Dialog dialog = progressDialog;
		// The field is cleared before dismiss, so a second call finds null and does nothing.
		progressDialog = null;
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
