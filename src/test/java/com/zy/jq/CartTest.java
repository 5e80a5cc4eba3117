/*
 * Robolectric tests of a goods category's list, adding to the cart from the goods detail and from
 * the list, the cart's counts and totals, a favourite's path into the cart, exchange codes, and a
 * failed request. Views are reached through ShopTest's static helpers. The cart is read directly
 * from ChuiziApp.czapp.shoppingMap: keyed by the user's code, it holds one map per line, with its
 * count, unit price and line price. All tests share the one backend and the app singleton, so each
 * one sets or replaces the user it needs.
 */
package com.zy.jq;

import static com.zy.jq.ShopTest.category;
import static com.zy.jq.ShopTest.latte;
import static com.zy.jq.ShopTest.row;
import static com.zy.jq.ShopTest.text;
import static com.zy.jq.ShopTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.logic.LoginActivity;
import com.zy.jq.model.User;
import com.zy.jq.personalcenter.MyCollectActivity;
import com.zy.jq.service.ConfirmActivity;
import com.zy.jq.service.ServiceListActivity;
import com.zy.jq.service.ShoppingCartActivity;
import com.zy.jq.utils.ChuiziApp;

import java.math.BigDecimal;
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

/** A category's goods, adding to the cart, the cart, an exchange code; the cart's money rules. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/**
	 * Category codes on the backend: COFFEE holds goods at normal prices, EXCHANGE the
	 * member-exchange goods.
	 */
	static final String COFFEE = "C1000000-0000-4000-8000-000000000001", EXCHANGE = "C1000000-0000-4000-8000-000000000003";

	@BeforeClass
	public static void server() {
		backend.Backend.start();
	}

	private static void search(ServiceListActivity list, String keyword) {
		EditText et = list.findViewById(R.id.search_et);
		et.setText(keyword);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * Returns the badge text when the badge is visible and an empty string when it is hidden, so a
	 * hidden badge never matches a count.
	 */
	private static String badge(Activity a) {
		TextView count = a.findViewById(R.id.more_tv);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	@Test
	public void categoryGoodsPagingAndSearch() {
		ServiceListActivity list = category(COFFEE, "咖啡", "False").get();
		PullToRefreshListView rows = list.findViewById(R.id.pull_to_refresh_listview);
		assertEquals("拿鐵", text(row(rows, 0), R.id.name_tv));
		assertEquals("现价:30", text(row(rows, 0), R.id.newprice_tv));
		assertEquals("8.5折", text(row(rows, 0), R.id.discount_tv));
		// page 2: there is none
		Pull.up(rows);
		toast("暫無數據");
		// The failed page 2 leaves page 1's three rows as they were.
		assertEquals(3, list.dataList.size());

		list.findViewById(R.id.rightsecond).performClick();
		search(list, " ");
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		search(list, "咖啡");
		Wait.until(() -> list.searchList.size() == 1);
		PullToRefreshListView found = list.findViewById(R.id.search_listview);
		// Clearing earlier toasts means the toast check below can only be met by this pull-up.
		ShadowToast.reset();
		Pull.up(found);
		toast("暫無數據");
		// a new keyword after a pull-up shows only its own goods
		search(list, "摩卡");
		Wait.until(() -> "摩卡".equals(list.searchList.get(list.searchList.size() - 1).get("GoodsName")));
		// A new keyword replaces the earlier results instead of adding to them.
		assertEquals(1, list.searchList.size());
		ShadowToast.reset();
		search(list, "火星");
		toast("暫無數據");
	}

	@Test
	public void addToCartFromDetailAndList() throws Exception {
		String phone = Call.newPhone();
		ActivityController<ServiceListActivity> list = category(COFFEE, "咖啡", "False");
		ActivityController<GoodsDetailActivity> detail = latte(list.get());
		GoodsDetailActivity latte = detail.get();
		latte.findViewById(R.id.addgouwuche).performClick();
		// Adding with no user signed in opens login, with fromto naming the screen to return to.
		Intent login = shadowOf(latte).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("GoodsDetailActivity", login.getStringExtra("fromto"));
		// The detail screen is paused while login runs and resumed afterwards, as it would be
		// while sitting behind login.
		detail.pause();
		LoginActivity in = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) in.findViewById(R.id.edit_loginNum)).setText(phone);
		((EditText) in.findViewById(R.id.edit_loginPossword)).setText("pw1234");
		SystemClock.sleep(1000); // login_btn takes no click within 800 ms of the last one
		in.findViewById(R.id.login_btn).performClick();
		Wait.until(in::isFinishing);
		detail.resume();

		latte.findViewById(R.id.addgouwuche).performClick();
		assertEquals("1", badge(latte));
		assertEquals("已添加", text(latte, R.id.jiaru));
		latte.findViewById(R.id.addgouwuche).performClick();
		assertEquals("您已經加入購物車了", ShadowToast.getTextOfLatestToast());
		// The second click adds no new line, so the user's cart still holds one.
		assertEquals(1, ChuiziApp.czapp.shoppingMap.get(ChuiziApp.czapp.user.getCode()).size());

		// back on the list: +1 on 美式咖啡, then the same button takes it off again
		list.pause().resume();
		assertEquals("1", badge(list.get()));
		View add = row(list.get().findViewById(R.id.pull_to_refresh_listview), 1).findViewById(R.id.add_iv);
		add.performClick();
		assertEquals("2", badge(list.get()));
		// The same add button takes the line off again, so the count drops back to one.
		add.performClick();
		assertEquals("1", badge(list.get()));

		// two 拿鐵 from the cart's +; on the list one comes off, then back on at twice the price
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		// The cart's + raises the latte line to two.
		row(cart.findViewById(R.id.pull_to_refresh_listview), 0).findViewById(R.id.jia_btn).performClick();
		list.pause().resume();
		View again = row(list.get().findViewById(R.id.pull_to_refresh_listview), 0).findViewById(R.id.add_iv);
		again.performClick();
		again.performClick();
		Map line = ChuiziApp.czapp.shoppingMap.get(ChuiziApp.czapp.user.getCode()).get(0);
		// The line price is the count times the unit price of 30, so two give 60.
		assertEquals("2", line.get("count"));
		assertEquals("60", line.get("GoodsPrice"));
	}

	/**
	 * Adds every line's GoodsPrice as a BigDecimal, so the sum keeps exact decimal values and
	 * prints them with no rounding.
	 */
	private static String sum(List<Map> lines) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map line : lines) {
			sum = sum.add(new BigDecimal(line.get("GoodsPrice").toString()));
		}
		return sum.toString();
	}

	@Test
	public void cartCountsTotalAndCheckout() {
		Shopper me = new Shopper(0);
		me.cart(2);
		// a free goods (a member exchange) added from its list
		ServiceListActivity gifts = category(EXCHANGE, "會員兌換", "True").get();
		row(gifts.findViewById(R.id.pull_to_refresh_listview), 0).findViewById(R.id.add_iv).performClick();

		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		PullToRefreshListView list = cart.findViewById(R.id.pull_to_refresh_listview);
		// The starting total is 55, with the free exchange goods adding nothing.
		assertEquals("合计:55", text(cart, R.id.totalprice_tv));
		row(list, 0).findViewById(R.id.jia_btn).performClick();
		row(list, 0).findViewById(R.id.jia_btn).performClick();
		assertEquals("3", text(row(list, 0), R.id.count_tv));
		assertEquals("共:90", text(row(list, 0), R.id.price_tv));
		// Row 0 costs 30 each: three make 90, which adds 60 to the 55 and gives 115.
		assertEquals("合计:115", text(cart, R.id.totalprice_tv));
		row(list, 0).findViewById(R.id.jian_btn).performClick();
		row(list, 1).findViewById(R.id.jian_btn).performClick();
		assertEquals("1", text(row(list, 1), R.id.count_tv));
		// Row 0 drops back to two, so 115 − 30 = 85. Row 1 stays at one, so its price is
		// unchanged.
		assertEquals("合计:85", text(cart, R.id.totalprice_tv));

		// the order is charged what the cart shows
		cart.findViewById(R.id.jiesuan_iv).performClick();
		Intent confirm = shadowOf(cart).getNextStartedActivity();
		assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		// The lines passed to ConfirmActivity must add up to the total the cart showed.
		assertEquals("85", sum((List<Map>) confirm.getSerializableExtra("datalist")));

		// with only the free goods left the cart still holds it
		row(list, 0).findViewById(R.id.delete_btn).performClick();
		row(list, 0).findViewById(R.id.delete_btn).performClick();
		assertEquals("合计:0", text(cart, R.id.totalprice_tv));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.bottom_msg).getVisibility());
		// After two deletions only the free line is left: the total is 0, yet it is still one line
		// in the cart.
		assertEquals(1, ChuiziApp.czapp.shoppingMap.get(me.code).size());
		row(list, 0).findViewById(R.id.delete_btn).performClick();
		// Deleting the last line makes bottom_linear visible; its button leads to MainActivity.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.bottom_linear).getVisibility());
		cart.findViewById(R.id.guangguang).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

		// logged out, 結算 asks to log in first
		ChuiziApp.czapp.user = null;
		ChuiziApp.czapp.shoppingMap.put("100", me.cart(1));
		ShoppingCartActivity guest = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		guest.findViewById(R.id.jiesuan_iv).performClick();
		Intent login = shadowOf(guest).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("ConfirmActivity", login.getStringExtra("fromto"));
	}

	@Test
	public void favouriteGoesToCartAsItsGoods() {
		Shopper me = new Shopper(0);
		String latte = "G1000000-0000-4000-8000-000000000001";
		Shopper.api("User.asmx/CollectAdd", "user_id", me.code, "type", "1", "logo_id", latte);
		MyCollectActivity favourites = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		Wait.until(() -> favourites.dataList.size() == 1);
		((PullToRefreshListView) favourites.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView().performItemClick(null, 1, 0);
		Intent intent = shadowOf(favourites).getNextStartedActivity();
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.addgouwuche).performClick();
		// the cart line is the goods, at its unit price
		Map line = ChuiziApp.czapp.shoppingMap.get(me.code).get(0);
		assertEquals(latte, line.get("Code"));
		// single holds the unit price as a string.
		assertEquals("30", line.get("single"));
		// A new detail screen for the same goods already shows it as added, so that state comes
		// from the cart and not from the earlier screen.
		GoodsDetailActivity again = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		assertEquals("已添加", text(again, R.id.jiaru));
	}

	@Test
	public void exchangeCode() {
		ServiceListActivity list = category(EXCHANGE, "會員兌換", "True").get();
		// Row 0 of the exchange category must show its exchange button.
		View tiramisu = row(list.findViewById(R.id.pull_to_refresh_listview), 0).findViewById(R.id.duihuan_btn);
		assertEquals(View.VISIBLE, tiramisu.getVisibility());
		tiramisu.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// signed in with WeChat: no phone yet
		ChuiziApp.czapp.user = JSON.parseObject(Shopper.api("User.asmx/FeedFlareLogin", "feedFlareKey", "wx" + System.nanoTime(), "name", "微信用戶",
				"type", "1").getString("result"), User.class);
		// A user signed in this way has no phone, so the exchange is refused with a toast and
		// MainActivity opens with fromto "w".
		tiramisu.performClick();
		assertEquals("請添加手機號", ShadowToast.getTextOfLatestToast());
		Intent me = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), me.getComponent().getClassName());
		assertEquals("w", me.getStringExtra("fromto"));

		new Shopper(0);
		// For this user, the first click files an application and the second finds it still under
		// review.
		tiramisu.performClick();
		toast("已提交申請，正在審核中");
		tiramisu.performClick();
		toast("申請審核中");

		// the seed user, whose application for it was approved
		ChuiziApp.czapp.user = JSON.parseObject(Shopper.api("User.asmx/Login", "loginName", "13800000000", "loginPwd", "123456").getString("result"),
				User.class);
		tiramisu.performClick();
		// The dialog's hint view is looked up by name at run time.
		int hint = list.getResources().getIdentifier("tv_dialog_hint", "id", list.getPackageName());
		// The dialog is read only once its hint view exists.
		Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(hint) != null);
		assertEquals("審核成功！您的兌換碼為：839201", ((TextView) ShadowDialog.getLatestDialog().findViewById(hint)).getText().toString());
	}

	@Test
	public void noReplyStopsTheSpinner() {
		ServiceListActivity list = category(COFFEE, "咖啡", "False").get();
		PullToRefreshListView rows = list.findViewById(R.id.pull_to_refresh_listview);
		ConnectivityManager net = list.getSystemService(ConnectivityManager.class);
		// With no active network the next request cannot be made. The list must still show the
		// error toast and stop refreshing.
		shadowOf(net).setActiveNetworkInfo(null);
		Pull.up(rows);
		toast("服務異常");
		Wait.until(() -> !rows.isRefreshing());
	}
}
