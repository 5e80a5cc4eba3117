package com.zy.jq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

/**
 * Base for the app's screens: hides the title bar, stores the display size and density once in
 * static fields shared by every subclass, and registers a receiver for an exit action. close()
 * sends that action and finishes, and each registered instance that receives it calls close() in
 * turn, so all open screens close.
 */
public class BaseActivity extends Activity {
	// 屏幕密度
	public static int screenDensity;
	public static int screenWidth;
	public static int height;
	// 广播
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			close();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content view is set, which is why subclasses
		// call super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.syravel.youtusell.exitApp");
		registerReceiver(broadcastReceiver, filter);
		// Statics survive across activities, so the metrics are read only by the first screen
		// created in the process; later rotations keep those first values.
		if (screenWidth == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			height = metrics.heightPixels;
			screenDensity = metrics.densityDpi;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}

	// 退出
	public void close() {
		Intent intent = new Intent();
		intent.setAction("com.syravel.youtusell.exitApp");
		sendBroadcast(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
}
