/*
 * Signs in a VIP account through the login call, makes it ChuiziApp.czapp.user, then drives
 * MainActivity's 我 tab. It checks the VIP mark and the empty-cart toast, then clicks each
 * dashboard entry and reads the Intent that click started. The helper open pairs one click with
 * one started Intent, so the assertions consume the started activities in click order. The last
 * part adds a line to the user's list in czapp.shoppingMap and pauses and resumes the activity, so
 * the cart count is read again.
 */
package com.zy.jq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zy.jq.logic.PersonalSettingActivity;
import com.zy.jq.model.User;
import com.zy.jq.personalcenter.AboutActivity;
import com.zy.jq.personalcenter.MyActivityActivity;
import com.zy.jq.personalcenter.MyAddressActivity;
import com.zy.jq.personalcenter.MyAddressListActivity;
import com.zy.jq.personalcenter.MyCollectActivity;
import com.zy.jq.personalcenter.MyMessageActivity;
import com.zy.jq.personalcenter.MyOrderActivity;
import com.zy.jq.service.ShoppingCartActivity;
import com.zy.jq.utils.ChuiziApp;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The 我 dashboard's VIP mark and cart count, and the screen each entry opens (its order badges: MainActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class FragmentPage4Test {

	/**
	 * Runs once before this class's tests, so the backend answers every Call.post made below.
	 */
	@BeforeClass
	public static void server() {
		backend.Backend.start();
	}

	/**
	 * Clicks the view with id entry and returns the next started activity's Intent, or null when
	 * the click started none. getNextStartedActivity also removes that Intent from the queue, so
	 * the next call sees only later starts.
	 */
	private static Intent open(MainActivity main, int entry) {
		main.findViewById(entry).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		// Logs in the account 13900000000 through the service and stores the parsed result as the
		// app's user, so MainActivity starts signed in; the VIP check below expects this account
		// to be a VIP.
		String vip = Call.post("User.asmx/Login", "loginName", "13900000000", "loginPwd", "123456").getString("result");
		ChuiziApp.czapp.user = JSON.parseObject(vip, User.class);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// Opening 我 loads the dashboard, and settle lets the replies that fill it arrive before
		// the VIP mark is read.
		main.findViewById(R.id.layout_w).performClick();
		Wait.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.vip_iv).getVisibility());
		// With nothing in the cart, the cart click starts no screen (null) and only shows the
		// toast.
		assertEquals(null, open(main, R.id.gwc_relative));
		assertEquals("購物車暫無商品", ShadowToast.getTextOfLatestToast());

		// The settings button sits in the view of the fragment tagged 我, so it is looked up there.
		View me = main.getSupportFragmentManager().findFragmentByTag("我").getView();
		me.findViewById(R.id.right_button).performClick();
		assertEquals(PersonalSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Each pair is an entry's view id and the activity class its click must start; the loop
		// checks one started Intent per click.
		Object[][] entries = {{R.id.person_msg_relative, PersonalSettingActivity.class}, {R.id.order_relative, MyOrderActivity.class},
				{R.id.activity_relative, MyActivityActivity.class}, {R.id.collect_relative, MyCollectActivity.class},
				{R.id.message_relative, MyMessageActivity.class}, {R.id.addresslist_relative, MyAddressListActivity.class},
				{R.id.address_relative, MyAddressActivity.class}, {R.id.aboutus_relative, AboutActivity.class}};
		for (Object[] e : entries) {
			assertEquals(((Class<?>) e[1]).getName(), open(main, (Integer) e[0]).getComponent().getClassName());
		}
		// The three order shortcuts start a screen whose ordertype extra names the filter; only
		// that extra is compared.
		assertEquals("dfk", open(main, R.id.dfk_relative).getStringExtra("ordertype"));
		assertEquals("dsh", open(main, R.id.dsh_relative).getStringExtra("ordertype"));
		assertEquals("dpj", open(main, R.id.dpj_relative).getStringExtra("ordertype"));

		// The get assumes shoppingMap already holds a list for this user's code, otherwise add
		// would throw. Pausing and resuming makes the badge be recomputed, so it shows 2, and the
		// cart click now opens ShoppingCartActivity instead of a toast.
		Map line = new HashMap();
		line.put("count", "2");
		ChuiziApp.czapp.shoppingMap.get(ChuiziApp.czapp.user.getCode()).add(line);
		c.pause().resume();
		assertEquals("2", ((TextView) main.findViewById(R.id.gwc_count)).getText().toString());
		assertEquals(ShoppingCartActivity.class.getName(), open(main, R.id.gwc_relative).getComponent().getClassName());
	}
}
