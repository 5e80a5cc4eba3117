/*
 * Exercises the order list, order detail, paying, changing and reviewing, with Shopper setting up
 * orders, cart, credit and order states directly on the backend. open starts the list on the tab
 * given by the ordertype extra. row finds an order's on-screen row by the Code stored in the tag
 * of its first action button. waitFor clears toasts after a match, so the next wait cannot be
 * satisfied by an old toast. Each test then compares what the screen shows or does with the order
 * records Shopper reads back.
 */
package com.zy.jq.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.Pull;
import com.zy.jq.R;
import com.zy.jq.Shopper;
import com.zy.jq.Wait;
import com.zy.jq.utils.ChuiziApp;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders, an order's detail, paying, changing and reviewing an order, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	private static MyOrderActivity open(String ordertype) {
		Intent i = new Intent(ChuiziApp.czapp, MyOrderActivity.class).putExtra("ordertype", ordertype);
		return Robolectric.buildActivity(MyOrderActivity.class, i).setup().get();
	}

	private static ListView rows(MyOrderActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	/** The shown row of that order, once it is there. */
	private static View row(MyOrderActivity a, String code) {
		// A one-element array lets the lambda hand the found row out.
		View[] row = new View[1];
		Wait.until(() -> {
			ListView rows = rows(a);
			// Only laid-out children are scanned, so this keeps waiting until the order is
			// actually drawn. Header rows without the button are skipped.
			for (int i = 0; i < rows.getChildCount(); i++) {
				View b = rows.getChildAt(i).findViewById(R.id.order_right1_btn);
				if (b != null && code.equals(((Map) b.getTag()).get("Code"))) {
					row[0] = rows.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		return row[0];
	}

	private static void tap(MyOrderActivity a, String code, int button) {
		row(a, code).findViewById(button).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitFor(String toast) {
		Wait.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// Without the reset, a second waitFor for the same text would pass on the earlier toast.
		ShadowToast.reset();
	}

	@Test
	public void listsOrdersByTabWithPagingAndShowsDetail() throws Exception {
		Shopper me = new Shopper(1);
		List<String> codes = me.order(16);
		me.credit("1000");
		me.pay(codes.get(3));
		MyOrderActivity list = open("qb");
		// Sixteen orders, but the first page holds fifteen; the pull-up below brings the
		// sixteenth.
		Wait.until(() -> list.dataList.size() == 15);
		// a pull up: the gesture ends in the listener the screen registered
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview);
		// The pull gesture is skipped: the listener is read from PullToRefreshBase's private
		// mOnRefreshListener2 field and called directly.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
		Wait.until(() -> list.dataList.size() == 16);
		list.findViewById(R.id.daishouhuo).performClick();
		// The daishouhuo tab holds only the order paid above. A child count above 1 means its row
		// is drawn next to the header.
		Wait.until(() -> list.dataList.size() == 1 && rows(list).getChildCount() > 1);
		// Position 1 is the first order after the header.
		shadowOf(rows(list)).performItemClick(1);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Wait.until(() -> text(detail, R.id.state_tv).equals("發貨中"));
		Map o = me.order(codes.get(3));
		assertEquals(o.get("GoodsName"), text(detail, R.id.name_tv));
		// The price shows as "￥:" plus the price plus "元".
		assertEquals("￥:" + o.get("GoodsPrice") + "元", text(detail, R.id.price_tv));
		assertEquals("浙江省杭州市  路1號", text(detail, R.id.address_tv));
		assertEquals(o.get("OrderID"), text(detail, R.id.ordernum_tv));
	}

	@Test
	public void payUnpaidOrderByBalance() {
		Shopper me = new Shopper(1);
		String code = me.order(1).get(0);
		// Kept so the end of the test can check that paying an order left the same cart list in
		// the app's map.
		List<Map> cart = me.cart(1);
		String price = (String) me.order(code).get("ToltalPrice");
		me.credit("100");
		MyOrderActivity list = open("dfk");
		tap(list, code, R.id.order_right1_btn);
		// In this pay menu, btn_take_photo1 is the balance option.
		list.menuWindow.getContentView().findViewById(R.id.btn_take_photo1).performClick();
		waitFor("操作成功，正在刷新數據");
		Wait.until(() -> list.dataList.isEmpty());
		list.findViewById(R.id.daishouhuo).performClick();
		Wait.until(() -> list.dataList.size() == 1);
		assertEquals("1", me.order(code).get("OrderState"));
		// The balance drops by the order's ToltalPrice; a price of 25, for example, would leave
		// "75".
		assertEquals(String.valueOf(100 - Integer.parseInt(price)), me.balance());
		assertSame(cart, ChuiziApp.czapp.shoppingMap.get(me.code));
	}

	@Test
	public void cancelRefundReceiveDelete() {
		Shopper me = new Shopper(1);
		List<String> c = me.order(4);
		me.credit("1000");
		// Orders 1 to 3 are paid, and order 3 is moved to "4" and then "3", so the four orders
		// start in different states. Order 0 stays unpaid.
		for (int i = 1; i < 4; i++) {
			me.pay(c.get(i));
		}
		me.state(c.get(3), "4");
		me.state(c.get(3), "3");
		MyOrderActivity list = open("qb");
		// cancel from the order's detail, which hands the change back to the list
		View row = row(list, c.get(0));
		rows(list).performItemClick(row, rows(list).getPositionForView(row), 0);
		// The for-result intent is kept so the detail's answer can be handed back later.
		IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open.intent).setup().get();
		Wait.until(() -> text(detail, R.id.bottom_btn).equals("取消訂單"));
		detail.findViewById(R.id.bottom_btn).performClick();
		waitFor("操作成功");
		// Handing the detail's result back makes the list reload. Without it, the list would keep
		// the cancelled order as it was.
		shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		Wait.until(() -> list.dataList.size() == 3);
		tap(list, c.get(1), R.id.order_right2_btn);
		waitFor("操作成功，正在刷新數據");
		tap(list, c.get(2), R.id.order_right1_btn);
		waitFor("操作成功，正在刷新數據");
		tap(list, c.get(3), R.id.order_right1_btn);
		waitFor("操作成功，正在刷新數據");
		Wait.until(() -> list.dataList.size() == 2);
		// Expected final states of orders 0 to 3, compared as the backend stores them.
		String[] states = {"7", "5", "4", "8"};
		for (int i = 0; i < 4; i++) {
			assertEquals(states[i], me.order(c.get(i)).get("OrderState"));
		}
	}

	@Test
	public void reviewReceivedOrder() {
		Shopper me = new Shopper(1);
		String code = me.order(1).get(0);
		me.credit("100");
		me.pay(code);
		me.state(code, "4");
		MyOrderActivity list = open("dpj");
		tap(list, code, R.id.order_right1_btn);
		IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		PingJiaActivity review = Robolectric.buildActivity(PingJiaActivity.class, open.intent).setup().get();
		review.findViewById(R.id.font_tv).performClick();
		// Empty content is refused at once, without a server call.
		assertEquals("請填寫評論內容", ShadowToast.getTextOfLatestToast());
		((EditText) review.findViewById(R.id.edit_et)).setText(" 好喝 ");
		review.findViewById(R.id.font_tv).performClick();
		waitFor("評價成功！");
		assertEquals("3", me.order(code).get("OrderState"));
		assertEquals("好喝", Shopper.api("User.asmx/AppraiseList", "user_id", me.code, "page_index", "1").getJSONArray("result")
				.getJSONObject(0).get("Content"));
		// Once the review's result is handed back, the dpj tab reloads and is empty.
		shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(review).getResultIntent());
		Wait.until(() -> list.dataList.isEmpty());
	}

	@Test
	public void tooLowBalanceOffersOtherPayments() {
		Shopper me = new Shopper(1);
		String code = me.order(1).get(0);
		// Opens the detail directly, with the extras the list would pass, for an unpaid order and
		// no credit.
		Intent i = new Intent().putExtra("ordertype", "dfk").putExtra("ordercode", code).putExtra("state", "0");
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
		Wait.until(() -> text(detail, R.id.top_btn).equals("付款"));
		detail.findViewById(R.id.top_btn).performClick();
		detail.menuWindow.getContentView().findViewById(R.id.btn_take_photo1).performClick();
		Dialog low = ShadowDialog.getLatestDialog();
		assertEquals("餘額不足，是否選擇別的支付方式", ((TextView) low.findViewById(R.id.tv_dialog_hint)).getText().toString());
		low.findViewById(R.id.btn_dialog_ok).performClick();
		// Confirming hides the balance option, so only the other payments are left. After
		// settling, the order is still unpaid ("0").
		assertEquals(View.GONE, detail.menuWindow.getContentView().findViewById(R.id.btn_take_photo1).getVisibility());
		Wait.settle();
		assertEquals("0", me.order(code).get("OrderState"));
	}

	@Test
	public void reloadsAfterPullUpReplaceTheList() {
		Shopper me = new Shopper(1);
		List<String> c = me.order(2);
		MyOrderActivity list = open("qb");
		Wait.until(() -> list.dataList.size() == 2);
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview);
		Pull.up(ptr);
		Wait.until(() -> !ptr.isRefreshing());
		// a changed order reloads the first page
		tap(list, c.get(0), R.id.order_right2_btn);
		waitFor("操作成功，正在刷新數據");
		Wait.settle();
		assertEquals(1, list.dataList.size());
		// so does a change made in the order's detail
		Pull.up(ptr);
		Wait.until(() -> !ptr.isRefreshing());
		View row = row(list, c.get(1));
		rows(list).performItemClick(row, rows(list).getPositionForView(row), 0);
		IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		// Any OK result from the detail reloads the first page as well.
		shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, new Intent().putExtra("Name", "Name"));
		Wait.settle();
		assertEquals(1, list.dataList.size());
	}

	@Test
	public void unpaidDetailShowsWhenTheBalanceIsRefused() {
		Shopper me = new Shopper(1);
		String code = me.order(1).get(0);
		// With the user's code replaced, the balance request is refused, yet the detail must still
		// show the unpaid state.
		ChuiziApp.czapp.user.setCode("U0000000-0000-4000-8000-00000000dead");
		Intent i = new Intent().putExtra("ordertype", "dfk").putExtra("ordercode", code).putExtra("state", "0");
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
		Wait.until(() -> text(detail, R.id.state_tv).equals("待付款"));
	}
}
