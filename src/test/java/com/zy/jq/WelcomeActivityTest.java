/*
 * passSplash runs WelcomeActivity, waits until it starts the next screen, and checks that it
 * finishes and that the next screen is MainActivity. The guest test then builds MainActivity from
 * that Intent and checks the 活動 tab's category grid and activity list. The second test saves
 * credentials in ConfigDao first and expects the splash to have logged that user in.
 */
package com.zy.jq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.dao.ConfigDao;
import com.zy.jq.utils.ChuiziApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash, with and without a saved user, then the 活動 tab. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@BeforeClass
	public static void server() {
		backend.Backend.start();
	}

	private static Intent passSplash() {
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// peek waits without removing the Intent, which is taken below after the finishing check.
		Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void guestGoesToMainWithCategoriesAndActivities() {
		Intent next = passSplash();
		assertNull(ChuiziApp.czapp.user);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		FragmentPage3 tab = (FragmentPage3) main.getSupportFragmentManager().findFragmentByTag("活動");
		Wait.until(() -> tab.nineList.size() > 0 && tab.dataList.size() > 0);

		GridView grid = main.findViewById(R.id.gridview);
		// The grid shows 6 categories with 運動 first, and the first page of the list holds 15
		// activities.
		assertEquals(6, grid.getAdapter().getCount());
		TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.classify_tv);
		assertEquals("運動", first.getText().toString());

		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		assertEquals(15, tab.dataList.size());
		// Adapter position 1 is dataList index 0, past the header row.
		TextView theme = list.getAdapter().getView(1, null, list).findViewById(R.id.theme_tv);
		assertEquals(tab.dataList.get(0).get("Theme"), theme.getText().toString());
	}

	@Test
	public void savedUserIsLoggedInFirst() throws Exception {
		String phone = Call.newPhone();
		// The phone and password are saved under db_username and db_password before the splash
		// runs, so the splash can log in as this user.
		ConfigDao dao = new ConfigDao(org.robolectric.RuntimeEnvironment.getApplication());
		dao.add("db_username", phone);
		dao.add("db_password", "pw1234");
		passSplash();
		assertEquals(phone, ChuiziApp.czapp.user.getPhoneNumber());
	}
}
