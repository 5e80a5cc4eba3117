/*
 * Robolectric tests of ChooseCityActivity and ChooseBranchActivity as reached from MainActivity's
 * 配送 tab. The long test drives the whole round trip. The tab loads and pages its rows, then opens
 * the city picker. The test jumps by the index bar, searches, opens the branch list, and hands
 * each result back by hand with receiveResult. It then resumes MainActivity and checks the tab's
 * title, the app-wide Code and the distance text. The helpers wait for the city adapter, find a
 * city's row by name, and give the window a real size so touches land where intended.
 */
package com.zy.jq.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.FragmentPage2;
import com.zy.jq.MainActivity;
import com.zy.jq.Pull;
import com.zy.jq.R;
import com.zy.jq.Wait;
import com.zy.jq.utils.ChuiziApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** From 配送, a city (side bar, local search) and a branch of it; 配送 then measures to that branch. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCityTest {

	@BeforeClass
	public static void server() {
		backend.Backend.start();
	}

	private static ListView cities(ChooseCityActivity city) {
		ListView cities = city.findViewById(R.id.lvShow);
		// The adapter is only set once the cities have loaded.
		Wait.until(() -> cities.getAdapter() != null);
		return cities;
	}

	private static int indexOf(ListView list, String name) {
		int i = 0;
		// Precondition: the name is in the list, because the loop only stops on a match.
		while (!name.equals(list.getAdapter().getItem(i))) {
			i++;
		}
		return i;
	}

	/** Lays the window out at the screen's size, as a frame would. */
	private static void layout(View v) {
		View root = v.getRootView();
		int w = v.getResources().getDisplayMetrics().widthPixels, h = v.getResources().getDisplayMetrics().heightPixels;
		// Without a measure and layout pass the bar has zero size, and every touch coordinate
		// taken from it would be zero.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
	}

	@Test
	public void cityBranchAndDeliveryDistance() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.layout_hd).performClick();
		// Lets the tab switch and its first load finish before the fragment is looked up by tag.
		Wait.settle();
		FragmentPage2 tab = (FragmentPage2) main.getSupportFragmentManager().findFragmentByTag("配送");
		TextView distance = tab.getView().findViewById(R.id.juli_tv);
		PullToRefreshListView rows = tab.getView().findViewById(R.id.pull_to_refresh_listview);
		// Pulling up first pages the tab to 3 rows, so the end of the test can show that switching
		// branch reloads the list rather than keeping these rows.
		Pull.up(rows);
		Wait.until(() -> !rows.isRefreshing() && tab.dataList.size() == 3);
		tab.getView().findViewById(R.id.list_iv).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		// Main is paused and stopped, as it would be behind the picker, so the later restart runs
		// the same lifecycle as a real return.
		controller.pause().stop();
		ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class, pick).setup().get();
		ListView cities = cities(city);

		// touching G on the side bar brings 广州 to the top
		View bar = city.findViewById(R.id.myView);
		layout(bar);
		long t = SystemClock.uptimeMillis();
		// The touch lands at 7.5/27 of the bar's height; for example, y is 270 on a bar 972 px
		// high.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 7.5f / 27, 0));
		// A second layout applies the scroll the touch asked for before the first visible position
		// is read.
		layout(bar);
		assertEquals(indexOf(cities, "广州"), cities.getFirstVisiblePosition());

		city.findViewById(R.id.right_button).performClick();
		EditText keyword = city.findViewById(R.id.search_et);
		keyword.setText("火星");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A keyword with no match is refused with a toast at once.
		assertEquals("暫無該城市", ShadowToast.getTextOfLatestToast());
		keyword.setText("杭");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// 杭 matches two rows, and only one of them has a name starting with #.
		assertEquals(2, city.searchList.size());
		// the located city's row opens the branches of 杭州
		int located = city.searchList.get(0).get("Name").toString().startsWith("#") ? 0 : 1;
		((PullToRefreshListView) city.findViewById(R.id.search_listview)).getRefreshableView().performItemClick(null, located + 1, 0);
		Intent branches = shadowOf(city).getNextStartedActivity();
		assertEquals("杭州", branches.getStringExtra("city"));
		assertEquals("330100", branches.getStringExtra("code"));

		ChooseBranchActivity branch = Robolectric.buildActivity(ChooseBranchActivity.class, branches).setup().get();
		ListView list = branch.findViewById(R.id.listview);
		Wait.until(() -> list.getCount() == 6);
		int last = list.getCount() - 1;
		// The last branch's name is read from its row before the click, to compare with the tab
		// title later.
		String name = ((TextView) list.getAdapter().getView(last, null, list).findViewById(R.id.name_tv)).getText().toString();
		list.performItemClick(null, last, 0);
		shadowOf(city).receiveResult(branches, Activity.RESULT_OK, shadowOf(branch).getResultIntent());
		assertTrue(city.isFinishing());
		String before = distance.getText().toString();
		// Baseline counts taken before the result reaches main, so the checks below measure only
		// what the return causes.
		int dialogs = ShadowDialog.getShownDialogs().size();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		// The result is delivered while main is stopped, and then main is restarted and resumed,
		// as after a real return.
		controller.restart().start().resume();

		assertEquals(name, ((TextView) tab.getView().findViewById(R.id.tv_title)).getText().toString());
		assertEquals(shadowOf(branch).getResultIntent().getStringExtra("Code"), ChuiziApp.czapp.Code);
		Wait.until(() -> !distance.getText().toString().equals(before));
		assertEquals("距离:" + ChuiziApp.czapp.Distanse + "Km", distance.getText().toString());
		// the branch's list is loaded afresh, once, not after the page pulled up before
		Wait.settle();
		assertEquals(3, tab.dataList.size());
		// Exactly two more dialogs are shown across the return and the reload.
		assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aTapPicksTheCityShown() {
		ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		ListView cities = cities(city);
		// 重庆 and 长沙 are shown under C
		assertTrue(indexOf(cities, "重庆") < indexOf(cities, "广州"));
		for (int i = 0; i < cities.getCount(); i++) {
			String shown = cities.getAdapter().getItem(i).toString();
			cities.performItemClick(null, i, 0);
			// The expected city is the text after the first &. For example, X&重庆 gives 重庆, and an
			// item with no & gives itself, because indexOf returns -1 and adding 1 makes 0.
			assertEquals(shown.substring(shown.indexOf("&") + 1), shadowOf(city).getNextStartedActivity().getStringExtra("city"));
		}
	}

	@Test
	public void aSearchBeforeTheCitiesCameFindsNone() {
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the city list never loads, and the picker reports 网络服务异常.
		shadowOf(net).setActiveNetworkInfo(null);
		ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		Wait.until(() -> "网络服务异常".equals(ShadowToast.getTextOfLatestToast()));
		city.findViewById(R.id.right_button).performClick();
		EditText keyword = city.findViewById(R.id.search_et);
		keyword.setText("杭");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search then runs over an empty list and reports no match instead of failing.
		assertEquals("暫無該城市", ShadowToast.getTextOfLatestToast());
	}
}
