/*
 * Runs the app's four-tab home screen, where a FragmentTabHost puts one of four fragment classes
 * into frame_content and four custom FrameLayout buttons pick the tab and its highlighted icon and
 * label. onCreate stores the screen width in the shared ChuiziApp, configures and starts the
 * application's LocationClient, builds the tabs, and then picks the opening tab from the "fromto"
 * extra. initView must run before initData, because initData attaches listeners to views that
 * initView looks up. Location updates stop in onStop and restart in onRestart, and the back key
 * has to be pressed twice within 2 seconds to close.
 */
package com.zy.jq;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.update.UmengUpdateAgent;
import com.zy.jq.logic.LoginActivity;
import com.zy.jq.utils.ChuiziApp;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	private LocationClient mLocationClient;
	private FragmentTabHost mTabHost;
	/**
	 * Starts as an empty placeholder that is never added, so switchContent always has a current
	 * fragment to hide on its first call.
	 */
	private Fragment mContent = new Fragment();
	private boolean mIsEngineInitSuccess = false;

	public MyLocationListener mMyLocationListener;
	public GeofenceClient mGeofenceClient;
	public Vibrator mVibrator;
	private String fromto;
	private FrameLayout layout_sy, layout_fw, layout_hd, layout_w;
	private ImageView image_sy, image_fw, image_hd, image_w;
	private TextView tv_sy, tv_fw, tv_hd, tv_w;
	/**
	 * Time of the last back press in milliseconds; it starts at 0, so the first press is always
	 * more than 2000 ms after it and only shows the hint.
	 */
	private Long temptime = Long.valueOf(0);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Lets the update check run on any connection, not just Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int mScreenWidth = dm.widthPixels;  
		// Kept in the shared app object so that other screens can read the width without measuring
		// it again.
		ChuiziApp.czapp.screenWidth = mScreenWidth;
		// Only the value "w" changes anything: initData then opens tab 3 instead of tab 0.
		fromto = getIntent().getStringExtra("fromto");
		InitLocation();
		initView();
		initData();
	}

	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to come before any addTab, and the tabs' fragments are placed in
		// frame_content.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.frame_content);
		
		layout_sy = (FrameLayout) findViewById(R.id.layout_sy);
		layout_fw = (FrameLayout) findViewById(R.id.layout_fw);
		layout_hd = (FrameLayout) findViewById(R.id.layout_hd);
		layout_w = (FrameLayout) findViewById(R.id.layout_w);
		
		image_sy = (ImageView) findViewById(R.id.image_sy);
		image_fw = (ImageView) findViewById(R.id.image_fw);
		image_hd = (ImageView) findViewById(R.id.image_hd);
		image_w = (ImageView) findViewById(R.id.image_w);
		
		tv_sy = (TextView) findViewById(R.id.tv_sy);
		tv_fw = (TextView) findViewById(R.id.tv_fw);
		tv_hd = (TextView) findViewById(R.id.tv_hd);
		tv_w = (TextView) findViewById(R.id.tv_w);
	 
	     
	    // Tab indices follow the order of addition: 0 is FragmentPage3 ("活動"), 1 FragmentPage1, 2
	    // FragmentPage2 and 3 FragmentPage4 ("我"). The setCurrentTab numbers in onClick and
	    // initData depend on this order.
	    mTabHost.addTab(mTabHost.newTabSpec("活動").setIndicator("0"), FragmentPage3.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("體驗館").setIndicator("1"), FragmentPage1.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("配送").setIndicator("2"), FragmentPage2.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("我").setIndicator("3"), FragmentPage4.class, null);
          // Only a change to tab "活動" re-highlights the buttons here; highlights for the other
          // tabs are set only by the click handlers.
          mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
              @Override
              public void onTabChanged(String tabId) {
                  if(tabId.equals("活動")){
                	  clickSyBtn();
                  }
              } 
          });
 
     
	}

	/**
	 * Builds a separate LocationClient on the application context with MyLocationListener
	 * registered, and also gets a geofence client and the vibrator service.
	 */
	private void initBaidu() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);
	}

	private void InitLocation() {
		// Uses the client held by the application, so stopping or reconfiguring it here affects
		// that one shared instance.
		mLocationClient = ((ChuiziApp) getApplication()).mLocationClient;
		
		 LocationClientOption option = new LocationClientOption();
         // High-accuracy mode, Baidu bd09ll coordinates, a fix every 1000 ms, and address lookup
         // so that the city name is filled in.
         option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
         option.setCoorType("bd09ll");
         option.setScanSpan(1000);
         option.setIsNeedAddress(true);
         mLocationClient.setLocOption(option);
         mLocationClient.start();
	}

	private void initData() {
		layout_sy.setOnClickListener(this);
		layout_fw.setOnClickListener(this);
		layout_hd.setOnClickListener(this);
		layout_w.setOnClickListener(this);
		
		// Any value other than exactly "w", including null, falls back to the first tab.
		if(fromto!=null&&"w".equals(fromto)){
			clickwBtn();
			mTabHost.setCurrentTab(3);
		}else{
			clickSyBtn();
			mTabHost.setCurrentTab(0);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_sy:
			clickSyBtn();
			mTabHost.setCurrentTab(0);
			break;
		case R.id.layout_fw:
			clickfwBtn();
			mTabHost.setCurrentTab(1);
			break;
		case R.id.layout_hd:
			clickhdBtn();
			mTabHost.setCurrentTab(2);
			break;
		case R.id.layout_w:
			// Tab 3 needs a logged-in user. Without one, LoginActivity opens with fromto "w" (the
			// same value initData reads to open tab 3), and the current tab and highlight stay
			// unchanged.
			if(ChuiziApp.czapp.user==null){
				Intent intent=new Intent(this,LoginActivity.class);
				intent.putExtra("fromto", "w");
				startActivity(intent);
			}else{
				clickwBtn();
				mTabHost.setCurrentTab(3);
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Hides the current fragment and shows the target, adding it to frame_content on first use;
	 * passing the current fragment does nothing. mContent is updated only after the commit is
	 * scheduled.
	 */
	public void switchContent(Fragment to) {
		if (to != mContent) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (!to.isAdded()) {

				transaction.hide(mContent).add(R.id.frame_content, to)
						.commit();
			} else {
				transaction.hide(mContent).show(to).commit();
			}
			mContent = to;
		}
	}

	/**
	 * Highlights the first button with its pressed drawable and colour eadd92 and resets the other
	 * three to their plain drawables and e848484. The other three click methods follow the same
	 * pattern, each highlighting its own button.
	 */
	private void clickSyBtn() {
		layout_sy.setSelected(true);
		
		image_sy.setSelected(true);
		image_sy.setImageResource(R.drawable.sy_press);
		tv_sy.setTextColor(this.getResources().getColor(
				R.color.eadd92));

		layout_fw.setSelected(false);
		
		image_fw.setSelected(false);
		image_fw.setImageResource(R.drawable.fw);
		tv_fw.setTextColor(this.getResources().getColor(
				R.color.e848484));
		
		layout_hd.setSelected(false);
		
		image_hd.setSelected(false);
		image_hd.setImageResource(R.drawable.hd);
		tv_hd.setTextColor(this.getResources().getColor(
				R.color.e848484));
		
		layout_w.setSelected(false);
		
		image_w.setSelected(false);
		image_w.setImageResource(R.drawable.w);
		tv_w.setTextColor(this.getResources().getColor(
				R.color.e848484));
	}
	/**
	 * Same pattern with the second button highlighted.
	 */
	private void clickfwBtn() {
		layout_sy.setSelected(false);
		
		image_sy.setSelected(false);
		image_sy.setImageResource(R.drawable.sy);
		tv_sy.setTextColor(this.getResources().getColor(
				R.color.e848484));

		layout_fw.setSelected(true);
		
		image_fw.setSelected(true);
		image_fw.setImageResource(R.drawable.fw_press);
		tv_fw.setTextColor(this.getResources().getColor(
				R.color.eadd92));
		
		layout_hd.setSelected(false);
		
		image_hd.setSelected(false);
		image_hd.setImageResource(R.drawable.hd);
		tv_hd.setTextColor(this.getResources().getColor(
				R.color.e848484));
		
		layout_w.setSelected(false);
		
		image_w.setSelected(false);
		image_w.setImageResource(R.drawable.w);
		tv_w.setTextColor(this.getResources().getColor(
				R.color.e848484));
	}
	/**
	 * Same pattern with the third button highlighted.
	 */
	private void clickhdBtn() {
		layout_sy.setSelected(false);
		
		image_sy.setSelected(false);
		image_sy.setImageResource(R.drawable.sy);
		tv_sy.setTextColor(this.getResources().getColor(
				R.color.e848484));

		layout_fw.setSelected(false);
		
		image_fw.setSelected(false);
		image_fw.setImageResource(R.drawable.fw);
		tv_fw.setTextColor(this.getResources().getColor(
				R.color.e848484));
		
		layout_hd.setSelected(true);
		
		image_hd.setSelected(true);
		image_hd.setImageResource(R.drawable.hd_press);
		tv_hd.setTextColor(this.getResources().getColor(
				R.color.eadd92));
		
		layout_w.setSelected(false);
		
		image_w.setSelected(false);
		image_w.setImageResource(R.drawable.w);
		tv_w.setTextColor(this.getResources().getColor(
				R.color.e848484));
	}

	/**
	 * Same pattern with the fourth button highlighted.
	 */
	private void clickwBtn() {
		layout_sy.setSelected(false);
		
		image_sy.setSelected(false);
		image_sy.setImageResource(R.drawable.sy);
		tv_sy.setTextColor(this.getResources().getColor(
				R.color.e848484));

		layout_fw.setSelected(false);
		
		image_fw.setSelected(false);
		image_fw.setImageResource(R.drawable.fw);
		tv_fw.setTextColor(this.getResources().getColor(
				R.color.e848484));
		
		layout_hd.setSelected(false);
		
		image_hd.setSelected(false);
		image_hd.setImageResource(R.drawable.hd);
		tv_hd.setTextColor(this.getResources().getColor(
				R.color.e848484));
		
		layout_w.setSelected(true);
		
		image_w.setSelected(true);
		image_w.setImageResource(R.drawable.w_press);
		tv_w.setTextColor(this.getResources().getColor(
				R.color.eadd92));
	}

	/**
	 * Copies every fix it receives (latitude, longitude and city) into the shared ChuiziApp
	 * fields, where other screens read them, and prints them.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			ChuiziApp.czapp.latitude = location.getLatitude();
			ChuiziApp.czapp.lontitude = location.getLongitude();
			ChuiziApp.czapp.locationCity = location.getCity();
			System.out.println("latitude:"+ChuiziApp.czapp.latitude+"-----lontitude:"+ChuiziApp.czapp.lontitude+"-----locationCity:"+ChuiziApp.czapp.locationCity);
		}
	}
	@Override
	protected void onStop() {
		// Stops the shared client while the activity is not visible; onRestart starts it again.
		mLocationClient.stop();
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		mLocationClient.start();
	}
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Handles only the key-down event of back; every other key or action goes to the default
	  // handling.
	  if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
	   //拦截返回键的事件
	   if(System.currentTimeMillis()-temptime>2000){
	    System.out.println(1);
	    Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
	    temptime=System.currentTimeMillis();
	   }else{
	    close();
	   }
	   // Consuming the event stops the default back action from finishing the activity on the
	   // first press.
	   return true;
	  }else{
	   return super.onKeyDown(keyCode, event);
	  }
	 }
}
