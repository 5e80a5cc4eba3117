/*
 * Covers the screen listing the activities a user has joined, using the Member helpers to log in
 * and to join the RUN activity through the backend. One test reads the joined row, then dials the
 * organiser, cancels after the confirm dialog and opens the release flow. The other checks that a
 * reload after a pull-up replaces the list rather than appending to it, and that a pull-down with
 * no network stops spinning after the error toast.
 */
package com.zy.jq.personalcenter;

import static com.zy.jq.activity.Member.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.ChooseClassifyActivity;
import com.zy.jq.Pull;
import com.zy.jq.R;
import com.zy.jq.Wait;
import com.zy.jq.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	@Test
	public void listsCallsOrganiserQuitsAfterConfirmAndReleasesByCategory() throws Exception {
		User me = login("我的活動");
		post("Branch.asmx/JoinHotList", "user_id", me.getCode(), "hotListCode", code(RUN));
		MyActivityActivity a = Robolectric.buildActivity(MyActivityActivity.class).setup().get();
		// The list loads asynchronously, so the test waits for the single joined item.
		Wait.until(() -> a.dataList.size() == 1);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// Position 1, because the pull-to-refresh list keeps its own header at position 0.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("西湖晨跑", ((TextView) row.findViewById(R.id.theme_tv)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.msg_tv)).getText().toString().endsWith("報名"));

		row.findViewById(R.id.lianxi_iv).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000000", dial.getDataString());

		row.findViewById(R.id.quxiao_iv).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_dialog_ok).performClick();
		Wait.until(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		// Cancelling empties both the screen's list and the server's list for this user.
		assertTrue(a.dataList.isEmpty());
		assertTrue(post("User.asmx/GetMyHotList", "user_id", me.getCode(), "page_index", "1", "keyWord", "")
				.getJSONArray("result").isEmpty());

		a.findViewById(R.id.release).performClick();
		assertEquals(ChooseClassifyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reloadAfterPullUpReplacesTheListAndEmptyReplyEndsThePull() throws Exception {
		User me = login("翻頁");
		post("Branch.asmx/JoinHotList", "user_id", me.getCode(), "hotListCode", code(RUN));
		ActivityController<MyActivityActivity> c = Robolectric.buildActivity(MyActivityActivity.class).setup();
		Wait.until(() -> c.get().dataList.size() == 1);
		PullToRefreshListView ptr = (PullToRefreshListView) c.get().findViewById(R.id.pull_to_refresh_listview);
		Pull.up(ptr);
		Wait.until(() -> !ptr.isRefreshing());
		// Pausing and resuming reloads the list. After settling there must still be exactly one
		// item, so the reload replaced the earlier pages instead of adding to them.
		c.pause().resume();
		Wait.settle();
		assertEquals(1, c.get().dataList.size());

		// With no active network, the next request fails.
		shadowOf((ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Pull.down(ptr);
		// Spinning right after the pull shows the refresh started; it must stop once the error
		// toast appears.
		assertTrue(ptr.isRefreshing());
		Wait.until(() -> "服務異常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ptr.isRefreshing());
	}
}
