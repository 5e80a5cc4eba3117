/*
 * Robolectric tests of the 體驗館 tab: a first page of seven branches, a pull-up that finds no next
 * page, re-sorting by distance through the popup menu, a keyword search, and replies that arrive
 * after the screen has changed or closed. The fragment's dataList and searchList are read directly
 * as maps. values() turns one field of each row into strings so that whole pages can be compared.
 */
package com.zy.jq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Tab 體驗館: the branches, paging, sorting by distance, keyword search. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPage1Test {

	@BeforeClass
	public static void server() {
		backend.Backend.start();
	}

	/**
	 * Collects one key from every row as a string; a row without that key throws on toString.
	 */
	private static List<String> values(List<Map> rows, String key) {
		List<String> values = new ArrayList<String>();
		for (Map row : rows) {
			values.add(row.get(key).toString());
		}
		return values;
	}

	@Test
	public void branchesPageSortAndSearch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_fw).performClick();
		Wait.settle();
		FragmentPage1 tab = (FragmentPage1) main.getSupportFragmentManager().findFragmentByTag("體驗館");
		View page = tab.getView();
		PullToRefreshListView list = page.findViewById(R.id.pull_to_refresh_listview);
		// Seven branches make up the whole first page from the backend.
		Wait.until(() -> tab.dataList.size() == 7);
		List<String> first = values(tab.dataList, "Code");

		// pull up asks for the next page: there is none, so the rows stay as they were
		Pull.up(list);
		assertTrue(list.isRefreshing());
		Wait.until(() -> !list.isRefreshing());
		// Same codes in the same order: an empty next page neither clears rows nor repeats them.
		assertEquals(first, values(tab.dataList, "Code"));

		// nearest first, starting again from page 1
		page.findViewById(R.id.list_iv).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dis_tv).performClick();
		// The list counts as reloaded once its order differs from the first page's.
		Wait.until(() -> !values(tab.dataList, "Code").equals(first));
		// There are still seven distinct branches, so the sorted reload replaced the rows instead
		// of adding to them.
		assertEquals(7, new HashSet<String>(values(tab.dataList, "Code")).size());
		List<String> metres = values(tab.dataList, "Distince");
		for (int i = 1; i < metres.size(); i++) {
			// Distince holds whole metres as text, and each value must be no larger than the next,
			// for example 120 and then 950.
			assertTrue(Long.parseLong(metres.get(i - 1)) <= Long.parseLong(metres.get(i)));
		}
		ListView rows = list.getRefreshableView();
		// Position 1 of the list's adapter, which includes its header, is the first branch row;
		// its distance must be shown in Km.
		TextView distance = rows.getAdapter().getView(1, null, rows).findViewById(R.id.distance_tv);
		assertTrue(distance.getText().toString().endsWith("Km"));

		page.findViewById(R.id.search_iv).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.search_linear).getVisibility());
		EditText keyword = page.findViewById(R.id.search_et);
		keyword.setText("西湖");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Wait.until(() -> tab.searchList.size() > 0);
		assertEquals(new HashSet<String>(List.of("西湖體驗館", "城西體驗館")), new HashSet<String>(values(tab.searchList, "Name")));
		// Searching fills only searchList; dataList keeps its seven rows.
		assertEquals(7, tab.dataList.size());
	}

	@Test
	public void repliesAfterTheScreenChanged() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Wait.settle();
		main.findViewById(R.id.layout_fw).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		FragmentPage1 tab = (FragmentPage1) main.getSupportFragmentManager().findFragmentByTag("體驗館");
		View page = tab.getView();

		// the search bar opens before the first page has come: the page is still the main list's
		page.findViewById(R.id.search_iv).performClick();
		// Whichever list fills first, the reply that arrives belongs to the main list and not to
		// the search list opened meanwhile.
		Wait.until(() -> tab.dataList.size() + tab.searchList.size() > 0);
		assertEquals(7, tab.dataList.size());
		assertEquals(0, tab.searchList.size());

		// the screen closes while the nearest-first page is on its way
		List<String> first = values(tab.dataList, "Code");
		page.findViewById(R.id.cancel).performClick();
		page.findViewById(R.id.list_iv).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dis_tv).performClick();
		// The activity is destroyed before the sorted page arrives, and that reply must still be
		// stored in dataList.
		controller.pause().stop().destroy();
		Wait.until(() -> !values(tab.dataList, "Code").equals(first));
	}
}
