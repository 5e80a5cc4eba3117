/*
 * Robolectric tests of the 活動 feed in MainActivity: a first page of 15 once the location-based
 * branch is known, pull-up paging that adds only new rows, a pull-down reload back to the same 15,
 * sorting by views through the popup menu and back by distance, and lists that stop refreshing
 * while the backend is held busy. holdBackend leaves a request half sent; other tests also use it
 * to make the app's requests time out.
 */
package com.zy.jq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.utils.ChuiziApp;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The activity feed on tab 活動: pull down reloads, pull up pages, PopMenu sorts. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPage3Test {

	@BeforeClass
	public static void server() {
		backend.Backend.start();
	}

	private static List<String> codes(List<Map> rows) {
		List<String> codes = new ArrayList<String>();
		for (Map row : rows) {
			codes.add(row.get("Code").toString());
		}
		return codes;
	}

	/**
	 * Asserts that the list is refreshing right after the pull, then waits for it to stop, so
	 * callers only ever see a finished load.
	 */
	private static void pull(PullToRefreshListView list, boolean down) {
		if (down) {
			Pull.down(list);
		} else {
			Pull.up(list);
		}
		assertTrue(list.isRefreshing());
		Wait.until(() -> !list.isRefreshing());
	}

	@Test
	public void feedPagesReloadsAndSorts() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentPage3 tab = (FragmentPage3) main.getSupportFragmentManager().findFragmentByTag("活動");
		PullToRefreshListView list = main.findViewById(R.id.pull_to_refresh_listview);
		// the first branch is known once the location has come: the list follows that position
		Wait.until(() -> ChuiziApp.czapp.Code != null && tab.dataList.size() == 15);
		pull(list, true);
		List<String> byDistance = codes(tab.dataList);
		assertEquals(15, byDistance.size());

		pull(list, false);
		// Paging appends: there are more than 15 rows, no Code appears twice, and the first 15 are
		// unchanged.
		assertTrue(tab.dataList.size() > 15);
		assertEquals(tab.dataList.size(), new HashSet<String>(codes(tab.dataList)).size());
		assertEquals(byDistance, codes(tab.dataList).subList(0, 15));

		pull(list, true);
		// A reload after paging drops the extra pages and returns exactly the first 15.
		assertEquals(byDistance, codes(tab.dataList));

		main.findViewById(R.id.list_iv).performClick();
		PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.hot_tv).performClick();
		// The views sort gives a new first page of 15; LookNum must never rise down the list, for
		// example 40, 40, 12.
		Wait.until(() -> !codes(tab.dataList).equals(byDistance) && tab.dataList.size() == 15);
		for (int i = 1; i < tab.dataList.size(); i++) {
			assertTrue(Integer.parseInt(tab.dataList.get(i - 1).get("LookNum").toString()) >= Integer.parseInt(tab.dataList.get(i).get("LookNum").toString()));
		}

		main.findViewById(R.id.list_iv).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dis_tv).performClick();
		// Choosing distance again brings back the same order as before.
		Wait.until(() -> codes(tab.dataList).equals(byDistance));
	}

	/**
	 * Holds the backend stand-in, which answers one request at a time, with a request whose body
	 * does not come: the app's requests meanwhile go unanswered until they time out (5 s).
	 */
	static Socket holdBackend() throws Exception {
		Socket held = new Socket("127.0.0.1", 80);
		// A Content-Length of 10 with no body sent keeps the backend waiting for those ten bytes,
		// until the caller closes the socket.
		held.getOutputStream().write(("POST /API/Branch.asmx/GetHotCategoryList HTTP/1.1\r\nHost: api.example\r\n"
				+ "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: 10\r\n\r\n").getBytes());
		held.getOutputStream().flush();
		// The pause lets the backend take this connection before the test makes its own requests.
		Thread.sleep(200);
		return held;
	}

	@Test
	public void unansweredListsStopSpinning() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentPage3 tab = (FragmentPage3) main.getSupportFragmentManager().findFragmentByTag("活動");
		Wait.until(() -> tab.dataList.size() == 15);
		View v = tab.getView();
		PullToRefreshListView list = v.findViewById(R.id.pull_to_refresh_listview), found = v.findViewById(R.id.search_listview);
		v.findViewById(R.id.search_iv).performClick();
		EditText et = v.findViewById(R.id.search_et);
		et.setText("湖");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Wait.until(() -> found.getVisibility() == View.VISIBLE);
		// Both pull-downs happen while the backend is held, so each one must end through the
		// timeout.
		try (Socket held = holdBackend()) {
			Pull.down(found);
			Wait.until(() -> !found.isRefreshing());
			v.findViewById(R.id.cancel).performClick();
			Pull.down(list);
			Wait.until(() -> !list.isRefreshing());
			// No dialog may stay open after the failed loads.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
