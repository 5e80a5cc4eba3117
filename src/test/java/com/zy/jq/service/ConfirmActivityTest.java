/*
 * Drives the order confirmation screen the way a user reaches it from the shopping cart, with
 * every screen built by Robolectric and one backend started for the whole class. checkout() turns
 * a filled cart into a live ConfirmActivity and keeps its address header. Each test then clicks
 * payment buttons and reads the outcome three ways: the latest toast, the next screen started, and
 * the orders, balance and cart that Shopper reports. The assertions count orders per status
 * string, with cancelled or pending payments under "1" and paid ones under "2". A test must call
 * checkout before it touches confirm, controller or header, since these start out null.
 */
package com.zy.jq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zy.jq.R;
import com.zy.jq.Shopper;
import com.zy.jq.Wait;
import com.zy.jq.personalcenter.ChooseAddressActivity;
import com.zy.jq.personalcenter.MyOrderActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.wxapi.WXPayEntryActivity;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ConfirmActivity from a cart of the shop's goods, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmActivityTest {

	/**
	 * Kept so a test can pause and resume the confirmation screen, which makes it reload the
	 * balance.
	 */
	private ActivityController<ConfirmActivity> controller;
	private ConfirmActivity confirm;
	/**
	 * The address header row, read after taps and results to see which address or payment mode is
	 * shown.
	 */
	private View header;

	/**
	 * Runs once before any test, so every test in the class talks to the same backend.
	 */
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	/** Opens the cart and goes on with 結算 as a user does; waits for the balance and the default address. */
	private void checkout(boolean hasAddress) {
		// Position 0 of the list is taken as the address header. A ListView with headers returns
		// the attached header view itself for that position, so later reads of header see the live
		// screen. The wait skips the address check when hasAddress is false, because a shopper
		// without addresses never shows default_relative and the wait would never end.
		ShoppingCartActivity cart = Robolectric.setupActivity(ShoppingCartActivity.class);
		cart.findViewById(R.id.jiesuan_iv).performClick();
		controller = Robolectric.buildActivity(ConfirmActivity.class, shadowOf(cart).getNextStartedActivity()).setup();
		confirm = controller.get();
		ListView list = (ListView) confirm.findViewById(R.id.listview);
		header = list.getAdapter().getView(0, null, list);
		Wait.until(() -> text(confirm.findViewById(R.id.yue_tv)).length() > 0
				&& (!hasAddress || header.findViewById(R.id.default_relative).getVisibility() == View.VISIBLE));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Clicking position 0 opens confirm.menuWindow, the sheet the callers use to choose an address
	 * or pay in person.
	 */
	private void tapHeader() {
		ListView list = (ListView) confirm.findViewById(R.id.listview);
		list.performItemClick(header, 0, 0);
	}

	/** Waits for the screen that a finished payment opens. */
	private Intent nextScreen(Activity from) {
		// Peeks first, so the wait does not use up the intent. getNextStartedActivity then takes
		// it off the started-activity queue, and a second call would get the next one.
		Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void placeOrderFromCartOfTwo() {
		Shopper me = new Shopper(1);
		List<Map> cart = me.cart(2);
		checkout(true);
		confirm.findViewById(R.id.yue_btn).performClick();
		// The balance is still empty here, so paying from it brings up the low-balance dialog
		// instead of paying.
		Dialog low = ShadowDialog.getLatestDialog();
		assertEquals("餘額不足，是否選擇別的支付方式", text(low.findViewById(R.id.tv_dialog_hint)));
		low.findViewById(R.id.btn_dialog_ok).performClick();
		View sheet = confirm.menuWindow1.getContentView();
		assertEquals(View.GONE, sheet.findViewById(R.id.btn_take_photo1).getVisibility());
		sheet.findViewById(R.id.btn_pick_photo1).performClick();
		// The sheet's other choice leaves two orders under "1", as many as the cart of two holds.
		Wait.until(() -> me.orders("1").size() == 2);
		// WeChat comes back cancelled: two more unpaid orders, and the cart is kept
		confirm.findViewById(R.id.weixin_btn).performClick();
		Robolectric.buildActivity(WXPayEntryActivity.class, nextScreen(confirm)).setup();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(4, me.orders("1").size());
		// A cancelled payment must leave the cart as it was when it was read at the start of the
		// test.
		assertEquals(cart, ChuiziApp.czapp.shoppingMap.get(me.code));
		me.credit("100");
		controller.pause().resume();
		// The shown balance reads 100 only after the reload, so this confirms the credit has
		// arrived before the balance payment is tried.
		Wait.until(() -> text(confirm.findViewById(R.id.yue_tv)).equals("賬戶餘額:100元"));
		confirm.findViewById(R.id.yue_btn).performClick();
		assertEquals(MyOrderActivity.class.getName(), nextScreen(confirm).getComponent().getClassName());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, me.orders("2").size());
		// Worked numbers: 100 credited, 45 left, so the two orders cost 55 together.
		assertEquals("45", me.balance());
		assertTrue(ChuiziApp.czapp.shoppingMap.get(me.code).isEmpty());
	}

	@Test
	public void chooseAnotherAddressOrPayInPerson() {
		Shopper me = new Shopper(2);
		me.cart(2);
		checkout(true);
		tapHeader();
		confirm.menuWindow.getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent choose = shadowOf(confirm).getNextStartedActivity();
		ChooseAddressActivity picker = Robolectric.buildActivity(ChooseAddressActivity.class, choose).setup().get();
		ListView rows = ((PullToRefreshListView) picker.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// Position 2 holds the second address, as the check on addresses().get(1) below shows. The
		// list needs more than two children before that row exists.
		Wait.until(() -> rows.getChildCount() > 2);
		shadowOf(rows).performItemClick(2);
		picker.findViewById(R.id.font_tv).performClick();
		// Screens built one by one are not linked by Robolectric, so the picker's result is handed
		// to the confirmation screen by hand.
		shadowOf(confirm).receiveResult(choose, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("收貨人:收貨人2", text(header.findViewById(R.id.name_tv)));
		confirm.findViewById(R.id.zhifubao_btn).performClick();
		Wait.until(() -> me.orders("1").size() == 2);
		assertEquals(me.addresses().get(1).get("Code"), me.orders("1").get(0).get("UserAddressCode"));
		// 當面支付, then 立即: two more unpaid orders with no address, and my orders open
		tapHeader();
		confirm.menuWindow.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		assertEquals("當面支付", text(header.findViewById(R.id.choose_tv)));
		confirm.findViewById(R.id.liji_btn).performClick();
		assertEquals(MyOrderActivity.class.getName(), nextScreen(confirm).getComponent().getClassName());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(4, me.orders("1").size());
		// Paying in person sends an empty address code, so exactly the two new orders have one.
		assertEquals(2, me.orders("1").stream().filter(o -> "".equals(o.get("UserAddressCode"))).count());
	}

	@Test
	public void noAddressRefusesEveryPayment() {
		Shopper me = new Shopper(0);
		me.cart(2);
		checkout(false);
		for (int id : new int[] {R.id.yue_btn, R.id.zhifubao_btn, R.id.weixin_btn}) {
			// Cleared on each pass, so the assertion reads this button's toast and not the
			// previous one's.
			ShadowToast.reset();
			confirm.findViewById(id).performClick();
			assertEquals("請添加收貨地址", ShadowToast.getTextOfLatestToast());
		}
		// Lets any request a click may have started finish first, so a late order would still be
		// seen by the check below.
		Wait.settle();
		assertTrue(me.orders("0").isEmpty());
	}

	@Test
	public void paidWechatMarksTheOrdersPaid() {
		Shopper me = new Shopper(1);
		me.cart(2);
		checkout(true);
		// 0 is WeChat's success code. Without this line the payment comes back cancelled, as in
		// placeOrderFromCartOfTwo.
		WXAPIFactory.answerNextPay(0);
		confirm.findViewById(R.id.weixin_btn).performClick();
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, nextScreen(confirm)).setup().get();
		// The payment result screen, not the confirmation screen, is what opens my orders.
		assertEquals(MyOrderActivity.class.getName(), nextScreen(result).getComponent().getClassName());
		assertEquals(2, me.orders("2").size());
		assertTrue(ChuiziApp.czapp.shoppingMap.get(me.code).isEmpty());
	}

	@Test
	public void reloadedAddressListTicksOneRow() {
		// Only sets up the shopper with two addresses; the picker is opened directly with the
		// "change" extra.
		new Shopper(2);
		Intent change = new Intent().putExtra("change", "change");
		ActivityController<ChooseAddressActivity> picker = Robolectric.buildActivity(ChooseAddressActivity.class, change).setup();
		ListView rows = ((PullToRefreshListView) picker.get().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		Wait.until(() -> rows.getChildCount() > 2);
		shadowOf(rows).performItemClick(2);
		picker.pause().resume();
		Wait.settle();
		int ticked = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			View check = rows.getChildAt(i).findViewById(R.id.check_iv);
			// Rows without check_iv count as zero. Exactly one ticked row must remain after the
			// reload.
			ticked += check != null && shadowOf(check.getBackground()).getCreatedFromResId() == R.drawable.checked ? 1 : 0;
		}
		assertEquals(1, ticked);
	}
}
