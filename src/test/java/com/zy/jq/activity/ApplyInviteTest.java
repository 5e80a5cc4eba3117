/*
 * Robolectric tests of the lists reached from an activity's page: the applicant list that its
 * publisher opens, and the invite list with its keyword search. Each test publishes or picks an
 * activity through Member and opens the list activity with the activity code in the intent. It
 * then waits until the activity's dataList or searchList fills, builds rows through row and clicks
 * their buttons. Results are checked in started intents and toasts. Invitations are also checked
 * by asking the backend for the invited member's own hot list.
 */
package com.zy.jq.activity;

import static com.zy.jq.activity.Member.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.Pull;
import com.zy.jq.R;
import com.zy.jq.Wait;
import com.zy.jq.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplyInviteTest {

	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	/** Row i (0-based) of a pull-to-refresh list, made by its adapter as the list makes it. */
	static View row(PullToRefreshListView list, int i) {
		ListView lv = list.getRefreshableView();
		// PullToRefreshListView's wrapped adapter holds a header view at position 0, so data row i
		// is at i + 1. The same offset is why item clicks below use position 1 for the first row.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	@Test
	public void ownerSeesApplicantsAndCallsOrTextsThem() throws Exception {
		User owner = login("發起人");
		// The theme gets a phone suffix so publish can find this activity by its theme alone among
		// the owner's activities.
		String code = publish(owner.getCode(), "夜跑" + phone()), phone = phone();
		// A second member joins straight through the backend, which gives the list exactly one
		// applicant.
		post("Branch.asmx/JoinHotList", "user_id", register(phone, "跑友"), "hotListCode", code);

		ActivityDetailActivity d = ActivityDetailTest.open(code);
		// The logged-in member is the publisher, so look_iv is shown on this page.
		assertEquals(View.VISIBLE, d.findViewById(R.id.look_iv).getVisibility());
		d.findViewById(R.id.look_iv).performClick();
		ApplyListActivity a = Robolectric.buildActivity(ApplyListActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		Wait.until(() -> a.dataList.size() == 1);
		PullToRefreshListView list = a.findViewById(R.id.pull_to_refresh_listview);
		View r = row(list, 0);
		assertEquals("手機號:" + phone, ((TextView) r.findViewById(R.id.phone_tv)).getText().toString());
		r.findViewById(R.id.call_btn).performClick();
		// Call and SMS intents carry the applicant's number at the end of their URI. The SMS body
		// quotes the owner's own number in full-width parentheses.
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith(phone));
		r.findViewById(R.id.send_btn).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertTrue(sms.getDataString().endsWith(phone));
		assertTrue(sms.getStringExtra("sms_body").contains("（" + owner.getPhoneNumber() + "）"));
	}

	@Test
	public void invitesTheTickedContacts() throws Exception {
		User me = login("邀請人");
		String code = publish(me.getCode(), "茶會" + phone());
		InviteListActivity a = Robolectric.buildActivity(InviteListActivity.class,
				new Intent().putExtra("Code", code)).setup().get();
		// At least two contacts are needed: one is ticked by a row click, the other by its tick
		// box.
		Wait.until(() -> a.dataList.size() >= 2);
		PullToRefreshListView list = a.findViewById(R.id.pull_to_refresh_listview);
		View first = row(list, 0);
		list.getRefreshableView().performItemClick(first, 1, 1);
		row(list, 1).findViewById(R.id.check_iv).performClick();
		// Both ways of ticking count toward the same total.
		assertEquals("人數:2", ((TextView) a.findViewById(R.id.personcount_tv)).getText().toString());
		// the first contact, found by search, shows ticked
		a.findViewById(R.id.right_button).performClick();
		EditText et = a.findViewById(R.id.search_et);
		// Searching by the first contact's phone number finds just that contact. Its tick box in
		// the search list must show the checked drawable, so ticks made in the main list carry
		// over to search results.
		et.setText(a.dataList.get(0).get("PhoneNumber").toString());
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Wait.until(() -> a.searchList.size() == 1);
		View found = row(a.findViewById(R.id.search_listview), 0).findViewById(R.id.check_iv);
		assertEquals(R.drawable.checked, shadowOf(found.getBackground()).getCreatedFromResId());
		a.findViewById(R.id.yaoqing_iv).performClick();
		Wait.until(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful invitation closes the page.
		assertTrue(a.isFinishing());
		boolean invited = false;
		// The invitation is checked from the second contact's side: page 1 of that member's hot
		// list must hold this activity with 邀請人 as inviter. The |= keeps the result true once any
		// row matches.
		for (Object o : post("User.asmx/GetMyHotList", "user_id", a.dataList.get(1).get("Code").toString(), "page_index", "1",
				"keyWord", "").getJSONArray("result")) {
			invited |= code.equals(((JSONObject) o).getString("HotListCode"))
					&& "邀請人".equals(((JSONObject) o).getString("InviteUserName"));
		}
		assertTrue(invited);
	}

	@Test
	public void newKeywordReplacesResultsAfterPullUp() throws Exception {
		login("搜索者");
		InviteListActivity a = Robolectric.buildActivity(InviteListActivity.class,
				new Intent().putExtra("Code", code(BADMINTON))).setup().get();
		Wait.until(() -> !a.dataList.isEmpty());
		a.findViewById(R.id.right_button).performClick();
		EditText et = a.findViewById(R.id.search_et);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty keyword is refused with a toast before any request is sent.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		et.setText("王小明");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Wait.until(() -> a.searchList.size() == 1);
		PullToRefreshListView results = a.findViewById(R.id.search_listview);
		// Pulling up loads a further page for the first keyword. The new search must then replace
		// those rows, leaving only the single 管理員 match, rather than add to them.
		Pull.up(results);
		Wait.until(() -> !results.isRefreshing());
		et.setText("管理員");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Wait.until(() -> "管理員".equals(a.searchList.get(0).get("NickName")));
		assertEquals(1, a.searchList.size());
	}
}
