/*
 * Robolectric tests of the 配送 tab: its three delivery categories in order, the Intent a row sends
 * to ServiceListActivity, and lists that stop refreshing when a search finds nothing or the
 * backend does not answer. The second test holds the backend with FragmentPage3Test.holdBackend
 * for the length of a try block, so that a pull-down reload times out.
 */
package com.zy.jq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.service.ServiceListActivity;

import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tab 配送 lists the delivery categories of the delivery branch; a row opens its goods. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPage2Test {

	@BeforeClass
	public static void server() {
		backend.Backend.start();
	}

	@Test
	public void deliveryCategories() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_hd).performClick();
		Wait.settle();
		FragmentPage2 tab = (FragmentPage2) main.getSupportFragmentManager().findFragmentByTag("配送");
		ListView rows = ((PullToRefreshListView) tab.getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		Wait.until(() -> tab.dataList.size() == 3);
		String[] names = {"家政服務", "生鮮配送", "洗衣兌換"};
		for (int i = 0; i < names.length; i++) {
			// getView(i + 1) is used because the adapter's position 0 is the header, so category i
			// sits at i + 1.
			assertEquals(names[i], ((TextView) rows.getAdapter().getView(i + 1, null, rows).findViewById(R.id.theme_tv)).getText().toString());
		}

		// Position 3 is the third category; the Intent's extras must carry its top type code, its
		// name and its preferential flag.
		rows.performItemClick(null, 3, 0);
		Intent goods = shadowOf(main).getNextStartedActivity();
		assertEquals(ServiceListActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("2", goods.getStringExtra("topTypeCode"));
		assertEquals("洗衣兌換", goods.getStringExtra("CategoryName"));
		assertEquals("True", goods.getStringExtra("IsPreferential"));
	}

	@Test
	public void failedRepliesStopTheSpinners() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_hd).performClick();
		Wait.settle();
		View v = main.getSupportFragmentManager().findFragmentByTag("配送").getView();
		// a first search that finds nothing
		v.findViewById(R.id.search_iv).performClick();
		((EditText) v.findViewById(R.id.search_et)).setText("火星");
		PullToRefreshListView found = v.findViewById(R.id.search_listview);
		// a frame, in which the list's pull header takes its size
		Pull.layout(v);
		// Running the main looper's pending work lets that frame finish before the pull starts.
		shadowOf(Looper.getMainLooper()).idle();
		Pull.down(found);
		assertTrue(found.isRefreshing());
		// A search that finds nothing must still end the refresh.
		Wait.until(() -> !found.isRefreshing());
		v.findViewById(R.id.cancel).performClick();
		// a reload the backend does not answer in time
		PullToRefreshListView list = v.findViewById(R.id.pull_to_refresh_listview);
		// Closing the socket at the end of the block frees the backend for the tests that follow.
		try (Socket held = FragmentPage3Test.holdBackend()) {
			Pull.down(list);
			Wait.until(() -> !list.isRefreshing());
			// The timed-out reload must not leave a dialog showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
