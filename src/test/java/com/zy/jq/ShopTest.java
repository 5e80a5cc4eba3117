/*
 * Exercises the shop screens against the backend: from the 體驗館 tab into the branch WEST_LAKE, the
 * 配送 search, a goods detail with its reviews and recommended goods, and favouriting. Robolectric
 * does not run a screen that a click starts, so each test takes the next started Intent and builds
 * that activity from it. category and latte reach a category list and its first goods' detail. row
 * renders a data row through the adapter, past the header row. The text helpers read a TextView,
 * and toast waits for a toast's text.
 */
package com.zy.jq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.service.ServiceListActivity;
import com.zy.jq.widget.HorizontialListView;

import java.text.DecimalFormat;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A branch's categories, the delivery goods search, goods detail and reviews, favourite goods. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * Code of the branch 西湖體驗館 in the backend data; it is used as the subcode extra and to find
	 * the branch's row in the list.
	 */
	static final String WEST_LAKE = "B1000000-0000-4000-8000-000000000001";

	@BeforeClass
	public static void server() {
		backend.Backend.start();
	}

	/** ServiceListActivity as a category row of the branch 西湖體驗館 opens it. */
	static ActivityController<ServiceListActivity> category(String classCode, String name, String preferential) {
		// These extras are the ones a branch's category row passes; topTypeCode 1 and subcode
		// WEST_LAKE scope the goods list to that branch.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceListActivity.class).putExtra("goodsClassCode", classCode)
				.putExtra("topTypeCode", "1").putExtra("subcode", WEST_LAKE).putExtra("CategoryName", name).putExtra("IsPreferential", preferential);
		ActivityController<ServiceListActivity> list = Robolectric.buildActivity(ServiceListActivity.class, intent).setup();
		// Blocks until the first page has arrived; the categories used here are expected to hold
		// exactly 3 goods.
		Wait.until(() -> list.get().dataList.size() == 3);
		return list;
	}

	/** The coffee category, and the detail of its first goods (拿鐵) opened from its row. */
	static ActivityController<GoodsDetailActivity> latte(ServiceListActivity coffee) {
		((PullToRefreshListView) coffee.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView().performItemClick(null, 1, 0);
		// Position 1 is the first data row because the header takes position 0, and the detail is
		// built from the Intent that this click started.
		return Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(coffee).getNextStartedActivity()).setup();
	}

	/** Data row i of a pull-to-refresh list (its header row comes first). */
	static View row(PullToRefreshListView list, int i) {
		ListView lv = list.getRefreshableView();
		// Position i + 1 skips the header, and a null convertView makes the adapter inflate a
		// fresh row.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Searching from the decor view finds an id anywhere in the window.
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Polls until the latest toast has this text, so a toast shown after a reply is caught; it
	 * fails after Wait's 10-second limit.
	 */
	static void toast(String text) {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void branchCategories() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_fw).performClick();
		Wait.settle();
		FragmentPage1 tab = (FragmentPage1) main.getSupportFragmentManager().findFragmentByTag("體驗館");
		// The branch list loads asynchronously, and the loop below has no bound, so WEST_LAKE must
		// be among the rows already loaded.
		Wait.until(() -> tab.dataList.size() > 0);
		int i = 0;
		while (!WEST_LAKE.equals(tab.dataList.get(i).get("Code"))) {
			i++;
		}
		// Distince is in metres and the screen shows kilometres through the pattern #.0, e.g. 1234
		// m gives 1.2Km and 500 m gives .5Km.
		double metres = Double.parseDouble(tab.dataList.get(i).get("Distince").toString());
		((PullToRefreshListView) tab.getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView().performItemClick(null, i + 1, 0);
		// Click position i + 1 above matches data index i because of the header row.
		SubbranchActivity shop = Robolectric.buildActivity(SubbranchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Wait.until(() -> shop.dataList.size() == 3);
		assertEquals("西湖體驗館", text(shop, R.id.tv_title));
		assertEquals(new DecimalFormat("#.0").format(metres / 1000) + "Km", text(shop, R.id.distince_tv));
		PullToRefreshListView list = shop.findViewById(R.id.pull_to_refresh_listview);
		assertEquals("咖啡", text(row(list, 0), R.id.theme_tv));
		// The first row is the coffee category, with the VIP discount label.
		assertEquals("VIP:8.5折", text(row(list, 0), R.id.zhekou_tv));

		// pulled down, page 1 comes again and the spinner stops
		Pull.down(list);
		// The spinner is on right after the gesture and must stop once the reload arrives; the
		// reload replaces page 1, so the size stays 3 instead of doubling.
		assertTrue(list.isRefreshing());
		Wait.until(() -> !list.isRefreshing());
		assertEquals(3, shop.dataList.size());

		// The navigation entry starts an ACTION_VIEW Intent whose data carries the branch's
		// coordinates as destination.
		shop.findViewById(R.id.daohang_relative).performClick();
		Intent route = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertTrue(route.getDataString().contains("destination=30.259,120.1481"));

		// Position 3 is the third category row. Its Intent carries the category code, topTypeCode
		// 1, the branch and IsPreferential True.
		list.getRefreshableView().performItemClick(null, 3, 0);
		Intent goods = shadowOf(shop).getNextStartedActivity();
		assertEquals(ServiceListActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("C1000000-0000-4000-8000-000000000003", goods.getStringExtra("goodsClassCode"));
		assertEquals("1", goods.getStringExtra("topTypeCode"));
		assertEquals(WEST_LAKE, goods.getStringExtra("subcode"));
		assertEquals("True", goods.getStringExtra("IsPreferential"));
	}

	@Test
	public void deliveryGoodsSearch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_hd).performClick();
		Wait.settle();
		FragmentPage2 tab = (FragmentPage2) main.getSupportFragmentManager().findFragmentByTag("配送");
		View page = tab.getView();
		// The search icon reveals the field; searching while it is empty only shows the prompt
		// toast.
		page.findViewById(R.id.search_iv).performClick();
		EditText keyword = page.findViewById(R.id.search_et);
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		keyword.setText("保潔");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// 保潔 matches 2 goods, and the pull-up for a next page must end its refresh before the
		// keyword changes.
		Wait.until(() -> tab.searchList.size() == 2);
		PullToRefreshListView results = page.findViewById(R.id.search_listview);
		Pull.up(results);
		Wait.until(() -> !results.isRefreshing());
		// a new keyword after a pull-up shows only its own goods
		keyword.setText("魚頭");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waiting for the size to leave 2 before asserting 1 shows that the earlier results were
		// replaced rather than appended to.
		Wait.until(() -> tab.searchList.size() != 2);
		assertEquals(1, tab.searchList.size());
		assertEquals("千島湖魚頭", text(row(results, 0), R.id.name_tv));

		// the delivery goods opens as a delivery goods
		results.getRefreshableView().performItemClick(null, 1, 0);
		// The row's click starts GoodsDetailActivity with the goods code and topTypeCode 2, where
		// the category goods above use 1.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("G2000000-0000-4000-8000-000000000004", detail.getStringExtra("goodsCode"));
		assertEquals("2", detail.getStringExtra("topTypeCode"));
	}

	@Test
	public void goodsDetailReviewsAndRecommended() {
		GoodsDetailActivity latte = latte(category("C1000000-0000-4000-8000-000000000001", "咖啡", "False").get()).get();
		LinearLayout photos = latte.findViewById(R.id.photo_linear);
		// Photos are added as the detail loads; the latte has 2, and each photo view's tag holds
		// its image path, the second ending in /g1b.png.
		Wait.until(() -> photos.getChildCount() == 2);
		assertTrue(photos.getChildAt(1).getTag().toString().endsWith("/g1b.png"));
		assertEquals("拿鐵", text(latte, R.id.title_tv));
		// The price is prefixed with ￥, and the discount shows 8.5折 without the VIP: prefix seen
		// in the branch list.
		assertEquals("￥30", text(latte, R.id.yuanjia_tv));
		assertEquals("8.5折", text(latte, R.id.discount_tv));
		assertEquals("奶泡很綿密", text(latte, R.id.content_tv));

		latte.findViewById(R.id.pingjia_relative).performClick();
		// The reviews screen is built from the Intent that the pingjia click started; its first
		// row holds the review text and its time string.
		AppraiseDetailActivity reviews = Robolectric.buildActivity(AppraiseDetailActivity.class, shadowOf(latte).getNextStartedActivity()).setup().get();
		View review = row(reviews.findViewById(R.id.pull_to_refresh_listview), 0);
		assertEquals("奶泡很綿密", text(review, R.id.content_tv));
		assertEquals("2015-05-25 12:00:00", text(review, R.id.time_tv));

		// a recommended goods opens its own detail in place of this one
		HorizontialListView recommended = latte.findViewById(R.id.horListView);
		// The name of the first recommended goods is read before the click, to compare with the
		// new detail's title.
		String name = text(recommended.getAdapter().getView(0, null, recommended), R.id.name);
		recommended.performItemClick(null, 0, 0);
		// Clicking a recommended goods finishes this detail and starts another
		// GoodsDetailActivity.
		assertTrue(latte.isFinishing());
		GoodsDetailActivity other = Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(latte).getNextStartedActivity()).setup().get();
		assertEquals(name, text(other, R.id.title_tv));
		// That goods has one photo and no reviews, so its content line shows 暫無評論.
		Wait.until(() -> ((LinearLayout) other.findViewById(R.id.photo_linear)).getChildCount() == 1);
		assertEquals("暫無評論", text(other, R.id.content_tv));
	}

	@Test
	public void favouriteGoods() {
		// The constructor registers a new user with no addresses and signs it in, so this goods is
		// not yet among the user's favourites.
		new Shopper(0);
		GoodsDetailActivity latte = latte(category("C1000000-0000-4000-8000-000000000001", "咖啡", "False").get()).get();
		latte.findViewById(R.id.collect_linear).performClick();
		// The first click saves the favourite; a second click on the same goods is refused with
		// 您已經收藏.
		toast("收藏成功");
		latte.findViewById(R.id.collect_linear).performClick();
		toast("您已經收藏");
	}

	@Test
	public void unknownBranchPulled() {
		// A branch code the server does not know, with the same extras a branch row passes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubbranchActivity.class).putExtra("Code", "B9000000-0000-4000-8000-000000000009")
				.putExtra("Name", "已關閉的體驗館").putExtra("Distince", "1000").putExtra("latitude", "30.259").putExtra("longitude", "120.1481");
		SubbranchActivity shop = Robolectric.buildActivity(SubbranchActivity.class, intent).setup().get();
		Wait.settle();
		// the server knows no such branch: a pull down still ends
		PullToRefreshListView list = shop.findViewById(R.id.pull_to_refresh_listview);
		Pull.down(list);
		assertTrue(list.isRefreshing());
		Wait.until(() -> !list.isRefreshing());
		// The empty reply leaves dataList with no rows.
		assertEquals(0, shop.dataList.size());
	}
}
