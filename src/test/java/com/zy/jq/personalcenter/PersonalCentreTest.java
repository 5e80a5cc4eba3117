/*
 * Tests the personal-centre screens under Robolectric: addresses, contacts and messages to them,
 * the user's messages and reviews, favourites, and about. The data is seeded through Member's
 * login, register and post helpers or through Shopper, and the screens' lists are then read.
 * Because the pull-to-refresh lists keep their own header at position 0, row and tapRow shift
 * every index by one. The toast helper resets toasts after a match, so consecutive waits for the
 * same text each need a fresh toast.
 */
package com.zy.jq.personalcenter;

import static com.zy.jq.activity.Member.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.Pull;
import com.zy.jq.GoodsDetailActivity;
import com.zy.jq.R;
import com.zy.jq.Shopper;
import com.zy.jq.Wait;
import com.zy.jq.activity.ActivityDetailActivity;
import com.zy.jq.logic.PersonalSettingActivity;
import com.zy.jq.model.User;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses, contacts and messages to them, my messages and reviews, favourites, about. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	/**
	 * Fixed codes of an admin user, a latte product and a cleaning service known to the backend,
	 * used as message senders and favourite targets.
	 */
	static final String ADMIN = "U1000000-0000-4000-8000-000000000003", LATTE = "G1000000-0000-4000-8000-000000000001",
			CLEANING = "G2000000-0000-4000-8000-000000000001";

	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	static void toast(String text) {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Without the reset, a later wait for the same text would pass on this toast.
		ShadowToast.reset();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The shown row of the i-th item (the list's own header is row 0). */
	static View row(Activity a, int i) {
		ListView lv = list(a, R.id.pull_to_refresh_listview);
		// getView builds a new row straight from the adapter, so it works whether or not the row
		// is laid out on screen.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	static Intent tapRow(Activity a, int i) {
		ListView lv = list(a, R.id.pull_to_refresh_listview);
		// Position and id both get the header offset. Returns the intent the tap started, or null
		// if it started none.
		lv.performItemClick(row(a, i), i + 1, i + 1);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Deletes through the confirm dialog that a row's delete icon opens. */
	static void delete(View row, String done) {
		row.findViewById(R.id.delete_iv).performClick();
		// The confirm dialog is the latest dialog shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		toast(done);
	}

	/** Types into the message box that the tapped button opened and sends it. */
	static void send(View button, String text) {
		button.performClick();
		// The message box is a popup window, outside the activity's views, so it is reached
		// through the application shadow.
		View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) box.findViewById(R.id.edit_et)).setText(text);
		box.findViewById(R.id.fabiao_btn).performClick();
		toast("留言成功");
	}

	static boolean inbox(String user, String content) throws Exception {
		// Reads the first page of the user's messages and searches the whole JSON text for the
		// content, so a match in any field counts.
		JSONArray got = post("User.asmx/GetMyMessList", "user_id", user, "page_index", "1", "adminCode", "-10").getJSONArray("result");
		return got.toString().contains(content);
	}

	@Test
	public void addressesAddedEditedMadeDefaultAndDeleted() throws Exception {
		String me = login("收貨").getCode();
		ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class).setup();
		MyAddressActivity list = c.get();
		for (String name : new String[] {"張三", "李四"}) {
			click(list, R.id.add_address);
			AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
			// The four refusals come in the order of the fields. Each click fails on the first
			// empty field, and filling that field exposes the next refusal.
			String[] refused = {"請輸入收貨人姓名", "請輸入手機號", "請選擇省市區/縣", "請輸入詳細地址"};
			String[] typed = {name, "13511112222", "浙江省杭州市", "文一路" + name};
			int[] fields = {R.id.name_et, R.id.phone_et, R.id.city_et, R.id.address_et};
			for (int i = 0; i < fields.length; i++) {
				click(add, R.id.font_tv);
				assertEquals(refused[i], ShadowToast.getTextOfLatestToast());
				type(add, fields[i], typed[i]);
			}
			click(add, R.id.font_tv);
			toast("添加成功！");
			assertTrue(add.isFinishing());
		}
		// Pausing and resuming reloads the address list, which is how changes made on other
		// screens show up.
		c.pause().resume();
		Wait.until(() -> list.dataList.size() == 2);
		assertEquals("地址:浙江省杭州市文一路張三", text(row(list, 0), R.id.address_tv));
		// The first address added is the default and shows the tick; the second one does not.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.check_iv).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.check_iv).getVisibility());

		AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, tapRow(list, 1)).setup().get();
		assertEquals("李四", ((EditText) edit.findViewById(R.id.name_et)).getText().toString());
		type(edit, R.id.address_et, "文二路8號");
		click(edit, R.id.font_tv);
		toast("修改成功！");
		c.pause().resume();
		// Index 1 is the second address, 李四, which was edited.
		Wait.until(() -> "文二路8號".equals(list.dataList.get(1).get("Address")));

		click(Robolectric.buildActivity(AddAddressActivity.class, tapRow(list, 1)).setup().get(), R.id.moren_btn);
		toast("設置默認成功！");
		c.pause().resume();
		Wait.until(() -> "True".equals(list.dataList.get(1).get("IsDefault")));
		// Making the second address the default clears the first one's flag.
		assertEquals("False", list.dataList.get(0).get("IsDefault"));

		click(Robolectric.buildActivity(AddAddressActivity.class, tapRow(list, 0)).setup().get(), R.id.shanchu_iv);
		toast("刪除成功！");
		c.pause().resume();
		Wait.until(() -> list.dataList.size() == 1);
		assertEquals("李四", list.dataList.get(0).get("UserName"));
		// The server agrees that one address remains.
		assertEquals(1, post("User.asmx/GetUserAddressList", "userID", me, "pageIndex", "1").getJSONArray("result").size());
	}

	@Test
	public void contactSearchedThenMessagedOnceNamed() throws Exception {
		// register returns the new user's code, which is used later to read that user's inbox.
		String phone = phone(), to = register(phone, "通訊錄好友");
		// Logged in with an empty name, so messaging a contact is refused until a name is set.
		User me = login("");
		MyAddressListActivity a = Robolectric.buildActivity(MyAddressListActivity.class).setup().get();
		Wait.until(() -> !a.dataList.isEmpty());
		click(a, R.id.right_button);
		type(a, R.id.search_et, phone);
		((EditText) a.findViewById(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Wait.until(() -> a.searchList.size() == 1);
		ListView lv = list(a, R.id.search_listview);
		// Position 1, past the search list's header.
		View contact = lv.getAdapter().getView(1, null, lv);
		assertEquals("姓名:通訊錄好友", text(contact, R.id.nickname));
		assertEquals("手機號:" + phone, text(contact, R.id.phone_tv));

		contact.findViewById(R.id.pingjia_iv).performClick();
		// The refusal also opens the settings screen with Code set to MyAddressListActivity.
		// Saving a name there leads back to the contact list.
		assertEquals("請填寫真實姓名", ShadowToast.getTextOfLatestToast());
		Intent set = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalSettingActivity.class.getName(), set.getComponent().getClassName());
		assertEquals("MyAddressListActivity", set.getStringExtra("Code"));
		PersonalSettingActivity s = Robolectric.buildActivity(PersonalSettingActivity.class, set).setup().get();
		type(s, R.id.nickname, "留言者");
		click(s, R.id.submit_btn);
		Wait.until(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals(MyAddressListActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		send(contact.findViewById(R.id.pingjia_iv), "你好" + phone);
		assertTrue(inbox(to, "你好" + phone));
		// The message reaches the contact and carries the sender's code.
		assertTrue(inbox(to, me.getCode()));
	}

	@Test
	public void newContactSearchReplacesResultsAfterPullUp() throws Exception {
		String one = phone(), two = phone();
		register(one, "甲");
		register(two, "乙");
		login("查找者");
		MyAddressListActivity a = Robolectric.buildActivity(MyAddressListActivity.class).setup().get();
		click(a, R.id.right_button);
		EditText et = a.findViewById(R.id.search_et);
		et.setText(one);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Wait.until(() -> a.searchList.size() == 1);
		Pull.up(a.findViewById(R.id.search_listview));
		// Waits both for the result and for the pull to stop, so the next search does not overlap
		// a running page load.
		Wait.until(() -> a.searchList.size() == 1 && !((PullToRefreshListView) a.findViewById(R.id.search_listview)).isRefreshing());
		et.setText(two);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The second search replaces the results: exactly one entry, 乙, rather than both users.
		Wait.until(() -> "乙".equals(a.searchList.get(0).get("NickName")));
		assertEquals(1, a.searchList.size());
	}

	@Test
	public void messagesRepliedAndDeletedReviewsListedAndDeleted() throws Exception {
		String friend = register(phone(), "留言人");
		User me = login("收信者");
		post("User.asmx/MessageAdd", "user_id", friend, "receiveUserCode", me.getCode(), "content", "晚上見");
		post("User.asmx/MessageAdd", "user_id", ADMIN, "receiveUserCode", me.getCode(), "content", "系統通知" + me.getCode());
		post("User.asmx/AppraiseAdd", "user_id", me.getCode(), "logo_id", LATTE, "star", "5", "content", "很好喝");
		MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		// The default tab holds only the friend's message; the admin notice and the review show on
		// the other tabs.
		Wait.until(() -> a.dataList.size() == 1);
		assertEquals("留言人:", text(row(a, 0), R.id.name_tv));
		assertEquals("晚上見", text(row(a, 0), R.id.content_tv));
		send(row(a, 0).findViewById(R.id.reply_btn), "好的" + me.getCode());
		assertTrue(inbox(friend, "好的" + me.getCode()));
		delete(row(a, 0), "删除成功");
		assertTrue(a.dataList.isEmpty());
		// Deleting also removes the message from the server-side inbox.
		assertFalse(inbox(me.getCode(), "晚上見"));

		((RadioButton) a.findViewById(R.id.guanliyuan)).performClick();
		// The admin tab shows the notice, which carries the user's code so it is unique to this
		// test.
		Wait.until(() -> a.dataList.size() == 1 && ("系統通知" + me.getCode()).equals(a.dataList.get(0).get("GuestContent")));
		((RadioButton) a.findViewById(R.id.pingjia)).performClick();
		Wait.until(() -> a.dataList.size() == 1 && "很好喝".equals(a.dataList.get(0).get("Content")));
		// The review row shows the reviewed product's name.
		assertEquals("拿鐵", text(row(a, 0), R.id.name_tv));
		delete(row(a, 0), "删除成功");
		assertTrue(a.dataList.isEmpty());
		assertTrue(post("User.asmx/AppraiseList", "user_id", me.getCode(), "page_index", "1").getJSONArray("result").isEmpty());
	}

	@Test
	public void favouritesByTabOpenTheirScreenAndDelete() throws Exception {
		String me = login("收藏家").getCode();
		// One favourite of each type 1, 2 and 3, so each tab holds exactly one item.
		post("User.asmx/CollectAdd", "user_id", me, "type", "1", "logo_id", LATTE);
		post("User.asmx/CollectAdd", "user_id", me, "type", "2", "logo_id", CLEANING);
		post("User.asmx/CollectAdd", "user_id", me, "type", "3", "logo_id", code(BADMINTON));
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		Wait.until(() -> a.dataList.size() == 1);
		assertEquals("拿鐵", text(row(a, 0), R.id.name_tv));
		Intent goods = tapRow(a, 0);
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(LATTE, goods.getStringExtra("goodsCode"));
		// The tap passes the goods code and its type as topTypeCode.
		assertEquals("1", goods.getStringExtra("topTypeCode"));

		((RadioButton) a.findViewById(R.id.fuwu)).performClick();
		Wait.until(() -> a.dataList.size() == 1 && CLEANING.equals(a.dataList.get(0).get("GoodsCode")));
		assertEquals("2", tapRow(a, 0).getStringExtra("topTypeCode"));

		((RadioButton) a.findViewById(R.id.huodong)).performClick();
		Wait.until(() -> a.dataList.size() == 1 && a.dataList.get(0).get("HotListCode") != null);
		assertEquals("羽毛球友誼賽", text(row(a, 0), R.id.theme_tv));
		Intent activity = tapRow(a, 0);
		assertEquals(ActivityDetailActivity.class.getName(), activity.getComponent().getClassName());
		// An activity favourite opens ActivityDetailActivity with the activity's code.
		assertEquals(code(BADMINTON), activity.getStringExtra("Code"));
		delete(row(a, 0), "刪除成功");
		assertTrue(a.dataList.isEmpty());
		assertTrue(post("User.asmx/GetCollectList", "user_id", me, "page_index", "1", "type", "3").getJSONArray("result").isEmpty());
	}

	@Test
	public void aboutChecksForUpdates() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The view is searched from the window's decor view rather than from the activity.
		assertTrue(text(a.getWindow().getDecorView(), R.id.add).startsWith("九圈"));
		click(a, R.id.update_btn);
		toast("已是最新版本");
	}

	@Test
	public void changeModeConfirmReturnsTheTickedAddress() {
		Shopper me = new Shopper(2);
		// The "change" extra puts the list into pick mode. Confirming finishes the screen and
		// returns the ticked address under "map".
		Intent change = new Intent(RuntimeEnvironment.getApplication(), MyAddressActivity.class).putExtra("change", "change");
		MyAddressActivity a = Robolectric.buildActivity(MyAddressActivity.class, change).setup().get();
		Wait.until(() -> a.dataList.size() == 2);
		click(a, R.id.font_tv);
		assertTrue(a.isFinishing());
		Map back = (Map) shadowOf(a).getResultIntent().getSerializableExtra("map");
		// With nothing tapped, the address returned is Shopper's first one.
		assertEquals(me.addresses().get(0).get("Code"), back.get("Code"));
	}

	@Test
	public void pullsStopSpinningWhenTheReplyIsEmpty() throws Exception {
		login("斷網");
		Activity[] screens = {Robolectric.buildActivity(MyCollectActivity.class).setup().get(),
				Robolectric.buildActivity(MyMessageActivity.class).setup().get()};
		// Lets the first loads finish before the network goes, so only the pulls below fail.
		Wait.settle();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		for (Activity a : screens) {
			PullToRefreshListView ptr = a.findViewById(R.id.pull_to_refresh_listview);
			Pull.down(ptr);
			assertTrue(ptr.isRefreshing());
			toast("服務異常");
			// The screen's class name is the failure message, so a failure says which screen kept
			// spinning.
			assertFalse(a.getClass().getSimpleName(), ptr.isRefreshing());
		}
	}
}
