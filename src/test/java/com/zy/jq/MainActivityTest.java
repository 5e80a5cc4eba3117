/*
 * Drives MainActivity against the backend started once for the class. Bar clicks switch the
 * FragmentTabHost and restyle the chosen item. 我 sends guests to LoginActivity and shows signed-in
 * users their order counts. Two BACK presses finish the activity and broadcast an exit action.
 * Location is read again after a restart. The click helper settles after every click, so
 * assertions see replies that have already been handled, and assertSelected bundles the four
 * checks that mark a bar item as chosen.
 */
package com.zy.jq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zy.jq.logic.LoginActivity;
import com.zy.jq.utils.ChuiziApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The bottom bar (tabs, restyling, 我 with login and badges), BACK twice, location. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void server() {
		backend.Backend.start();
	}

	/**
	 * Clicks, then runs the main looper for about 1.5 seconds (Wait.settle), so the tab's fragment
	 * and its load have run before the caller asserts.
	 */
	private static void click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		Wait.settle();
	}

	/**
	 * An item counts as chosen when the host's index is tab (zero-based, e.g. 3 for 我), its layout
	 * is selected, its icon was inflated from the pressed drawable, and its label has the colour
	 * eadd92.
	 */
	private static void assertSelected(MainActivity main, int tab, int layout, int image, int label, int pressed) {
		assertEquals(tab, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertTrue(main.findViewById(layout).isSelected());
		assertEquals(pressed, shadowOf(((ImageView) main.findViewById(image)).getDrawable()).getCreatedFromResId());
		assertEquals(main.getResources().getColor(R.color.eadd92), ((TextView) main.findViewById(label)).getCurrentTextColor());
	}

	@Test
	public void barSwitchesTabsAndRestyles() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 0 is chosen at start without any click.
		assertSelected(main, 0, R.id.layout_sy, R.id.image_sy, R.id.tv_sy, R.drawable.sy_press);
		click(main, R.id.layout_fw);
		assertSelected(main, 1, R.id.layout_fw, R.id.image_fw, R.id.tv_fw, R.drawable.fw_press);
		// Leaving a tab clears its selected state and turns its label back to e848484.
		assertFalse(main.findViewById(R.id.layout_sy).isSelected());
		assertEquals(main.getResources().getColor(R.color.e848484), ((TextView) main.findViewById(R.id.tv_sy)).getCurrentTextColor());
		// The fragment tagged 體驗館 belongs to index 1 and is visible once that item is chosen.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("體驗館").isVisible());
		click(main, R.id.layout_hd);
		assertSelected(main, 2, R.id.layout_hd, R.id.image_hd, R.id.tv_hd, R.drawable.hd_press);
		click(main, R.id.layout_sy);
		assertSelected(main, 0, R.id.layout_sy, R.id.image_sy, R.id.tv_sy, R.drawable.sy_press);
	}

	@Test
	public void meAsksGuestsToLogIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no user, clicking 我 starts LoginActivity with fromto=w, and the host stays on tab 0
		// instead of switching.
		click(main, R.id.layout_w);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("w", login.getStringExtra("fromto"));
		assertEquals(0, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void meShowsTheOrderCounts() throws Exception {
		// A new phone gives a user with no earlier orders, so the counts below come only from the
		// order made here.
		String phone = Call.newPhone();
		ChuiziApp.czapp.user = Call.login(phone);
		String user = ChuiziApp.czapp.user.getCode();
		// Places two goods lines with an empty address. The reply body is read as comma-separated
		// fields, and the first one is ordercode: followed by the code, e.g. ordercode:X,… gives
		// X.
		JSONObject made = Call.post("Order.asmx/OrderAdd", "usercode", user, "addressCode", "", "Goods",
				"{\"goods\":[{\"goodsid\":\"G1000000-0000-4000-8000-000000000001\",\"goodsnum\":\"1\"},"
						+ "{\"goodsid\":\"G1000000-0000-4000-8000-000000000002\",\"goodsnum\":\"2\"}]}");
		String first = made.getString("body").split(",")[0].substring("ordercode:".length());
		// The service must answer code 100 when the first order is moved to state 1; the counts
		// below expect one order to pay and one to receive after that.
		assertEquals("100", Call.post("Order.asmx/UpdateOrderState", "orderCode", first, "state", "1").getString("code"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.layout_w);
		assertSelected(main, 3, R.id.layout_w, R.id.image_w, R.id.tv_w, R.drawable.w_press);
		TextView dfk = main.findViewById(R.id.dfk_count), dsh = main.findViewById(R.id.dsh_count), dpj = main.findViewById(R.id.dpj_count);
		// The counts fill in asynchronously, so dfk becoming visible is the sign that the reply
		// was applied. A count with nothing in it keeps its badge GONE, as dpj shows.
		Wait.until(() -> dfk.getVisibility() == View.VISIBLE);
		assertEquals("1", dfk.getText().toString());
		assertEquals("1", dsh.getText().toString());
		assertEquals(View.GONE, dpj.getVisibility());
		assertEquals("手機號:" + phone, ((TextView) main.findViewById(R.id.phone_tv)).getText().toString());
	}

	@Test
	public void backTwiceWithinTwoSecondsCloses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both presses come back to back, well inside the two-second window. The first only shows
		// the toast; the second finishes the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// The exit action must be the first broadcast the application sent in this test.
		Intent exit = shadowOf(main.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.syravel.youtusell.exitApp", exit.getAction());
	}

	@Test
	public void locationResumesAfterAnotherScreen() {
		// setup takes the activity to resumed, and settle lets the first location request finish
		// before the activity is stopped.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Wait.settle();
		controller.pause().stop();
		// The property is set only while the activity is stopped, so seeing 30.3 in czapp.latitude
		// means location was asked again on the way back. The finally clears it even when the wait
		// times out, so later tests do not inherit it.
		System.setProperty("stub.location.lat", "30.3");
		try {
			controller.restart().start().resume();
			Wait.until(() -> ChuiziApp.czapp.latitude == 30.3);
		} finally {
			System.clearProperty("stub.location.lat");
		}
	}

	@Test
	public void leavingBeforeTheRepliesComeKeepsTheAppUp() throws Exception {
		// One signed-in user serves both rounds. The first keeps the network; the second removes
		// the active network, so the screens take their no-connection path.
		ChuiziApp.czapp.user = Call.login(Call.newPhone());
		for (boolean online : new boolean[] {true, false}) {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			Wait.settle();
			MainActivity main = controller.get();
			if (!online) {
				// With a null active network, the connectivity manager reports no connection.
				shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
			}
			// each tab asks the backend as it opens (活動 reloads on leaving its search); the user leaves before the replies come
			View activities = main.getSupportFragmentManager().findFragmentByTag("活動").getView();
			activities.findViewById(R.id.search_iv).performClick();
			activities.findViewById(R.id.cancel).performClick();
			main.findViewById(R.id.layout_hd).performClick();
			// executePendingTransactions attaches the tab's fragment at once, so its request is
			// sent before the activity is destroyed.
			main.getSupportFragmentManager().executePendingTransactions();
			main.findViewById(R.id.layout_w).performClick();
			main.getSupportFragmentManager().executePendingTransactions();
			// Destroying while requests are in flight, then settling, delivers late replies to
			// destroyed screens; the test passes as long as none of them throws.
			controller.pause().stop().destroy();
			Wait.settle();
		}
	}
}
