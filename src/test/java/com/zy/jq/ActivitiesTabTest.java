/*
 * Robolectric tests of the 活動 tab of MainActivity: searching, opening a category, and the release
 * button, all run after backend.Backend.start() has run once for the class. The helper tab()
 * builds MainActivity and returns its FragmentPage3 only after both the tab's data list and its
 * grid adapter are present, so each test starts from a loaded grid. Tests act on views by id and
 * read the next started Intent from the activity's shadow.
 */
package com.zy.jq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.activity.ActivityDetailActivity;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTabTest {

	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	static FragmentPage3 tab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentPage3 tab = (FragmentPage3) main.getSupportFragmentManager().findFragmentByTag("活動");
		// The data list and the grid's adapter arrive separately; checking before both exist would
		// see an empty screen.
		Wait.until(() -> !tab.dataList.isEmpty() && ((GridView) tab.getView().findViewById(R.id.gridview)).getAdapter() != null);
		return tab;
	}

	@Test
	public void searchRefusesBlankThenResultsReplaceTheGrid() {
		FragmentPage3 tab = tab();
		View v = tab.getView();
		v.findViewById(R.id.search_iv).performClick();
		EditText et = v.findViewById(R.id.search_et);
		et.setText(" ");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A blank keyword is refused with a toast instead of being sent.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		et.setText("湖");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Wait.until(() -> !tab.searchList.isEmpty());
		for (Map m : tab.searchList) {
			// A hit may match the theme, the slogan or the street field, so the three are joined
			// before looking for the keyword.
			assertTrue(m.toString(), ("" + m.get("Theme") + m.get("Slogan") + m.get("Stree")).contains("湖"));
		}
		assertEquals(View.GONE, v.findViewById(R.id.gridview).getVisibility());
		ListView rows = ((PullToRefreshListView) v.findViewById(R.id.search_listview)).getRefreshableView();
		Pull.layout(v);
		assertTrue(rows.isShown());
		int laid = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView theme = rows.getChildAt(i).findViewById(R.id.theme_tv);
			if (theme != null && theme.getHeight() > 0) {
				// Maps a laid-out row back to its searchList entry by subtracting the list's
				// header rows from its position. Rows whose theme view has no height are skipped.
				Map m = tab.searchList.get(rows.getFirstVisiblePosition() + i - rows.getHeaderViewsCount());
				assertEquals(m.get("Theme"), theme.getText().toString());
				laid++;
			}
		}
		assertTrue(laid > 0);
		// Position 1 is checked against searchList entry 0, because the list's header takes the
		// first position.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Intent detail = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(tab.searchList.get(0).get("Code").toString(), detail.getStringExtra("Code"));
		// Clearing the text, with no search action, is enough to bring the grid back and hide the
		// results.
		et.setText("");
		assertEquals(View.VISIBLE, v.findViewById(R.id.gridview).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.search_listview).getVisibility());
		v.findViewById(R.id.cancel).performClick();
		assertEquals(View.GONE, v.findViewById(R.id.search_linear).getVisibility());
	}

	@Test
	public void categoryOpensItsActivities() {
		FragmentPage3 tab = tab();
		GridView grid = tab.getView().findViewById(R.id.gridview);
		// The first category's list must contain three given themes and must leave out one from
		// another category.
		grid.performItemClick(null, 0, 0);
		Intent i = shadowOf(tab.getActivity()).getNextStartedActivity();
		ClassifyListActivity list = Robolectric.buildActivity(ClassifyListActivity.class, i).setup().get();
		Wait.until(() -> list.dataList.size() >= 3);
		assertEquals("運動", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		String themes = list.dataList.toString();
		assertTrue(themes, themes.contains("西湖晨跑") && themes.contains("城市瑜伽") && themes.contains("羽毛球友誼賽"));
		assertFalse(themes, themes.contains("民謠之夜"));
	}

	@Test
	public void releaseButtonOpensTheCategoryChoice() {
		FragmentPage3 tab = tab();
		tab.getView().findViewById(R.id.release_iv).performClick();
		assertEquals(ChooseClassifyActivity.class.getName(), shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}
}
