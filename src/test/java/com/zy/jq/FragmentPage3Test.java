package com.zy.jq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.utils.ChuiziApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J12: the activity feed on tab 活動: pull down reloads, pull up pages, PopMenu sorts. */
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
		assertTrue(tab.dataList.size() > 15);
		assertEquals(tab.dataList.size(), new HashSet<String>(codes(tab.dataList)).size());
		assertEquals(byDistance, codes(tab.dataList).subList(0, 15));

		pull(list, true);
		assertEquals(byDistance, codes(tab.dataList));

		main.findViewById(R.id.list_iv).performClick();
		PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.hot_tv).performClick();
		Wait.until(() -> !codes(tab.dataList).equals(byDistance) && tab.dataList.size() == 15);
		for (int i = 1; i < tab.dataList.size(); i++) {
			assertTrue(Integer.parseInt(tab.dataList.get(i - 1).get("LookNum").toString()) >= Integer.parseInt(tab.dataList.get(i).get("LookNum").toString()));
		}

		main.findViewById(R.id.list_iv).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dis_tv).performClick();
		Wait.until(() -> codes(tab.dataList).equals(byDistance));
	}
}
