/*
 * Robolectric tests of publishing an activity through ReleaseActivity, and of how LoginActivity
 * passes the chosen category on to it. The main test fills in the form the way a user does. Each
 * click on font_tv while a field is still empty is refused with that field's toast. Dates come
 * from the NumberPicker dialog, and the branch comes from a city pick and then a branch pick whose
 * results are handed back by hand. The helpers refused, pick and next wrap these repeated steps,
 * and next also asserts which activity was started.
 */
package com.zy.jq.activity;

import static com.zy.jq.activity.Member.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.ChooseClassifyActivity;
import com.zy.jq.ClassifyListActivity;
import com.zy.jq.R;
import com.zy.jq.Wait;
import com.zy.jq.logic.ChooseBranchActivity;
import com.zy.jq.logic.ChooseCityActivity;
import com.zy.jq.logic.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	static void refused(ReleaseActivity r, String toast) {
		// font_tv is the publish button; the refusal toast is already set when the click returns.
		r.findViewById(R.id.font_tv).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	static String pick(ReleaseActivity r, int button, int field, int days) {
		r.findViewById(button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) d.findViewById(R.id.np_date)).setValue(days);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EditText f = r.findViewById(field);
		// The field is read only once it has been filled after the dialog closes.
		Wait.until(() -> f.length() > 0);
		return f.getText().toString();
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails on the class name first, so a wrong activity is reported instead of being built.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	@Test
	public void publishChecksEachFieldThenStoresTheActivity() throws Exception {
		login("發佈者");
		ChooseClassifyActivity classify = Robolectric.buildActivity(ChooseClassifyActivity.class).setup().get();
		// Six categories are seeded. dataList row 0 sits at adapter position 1 after the header,
		// so this click picks the category that is later listed by its Code.
		Wait.until(() -> classify.dataList.size() == 6);
		ListView kinds = ((PullToRefreshListView) classify.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
		ReleaseActivity r = next(classify, ReleaseActivity.class);

		// Refusals come in form order (title, slogan, time, deadline, content), and each field is
		// filled only after its own refusal is seen.
		refused(r, "請輸入標題");
		String title = "晨泳" + phone();
		((EditText) r.findViewById(R.id.title)).setText(title);
		refused(r, "請輸入活動口號");
		((EditText) r.findViewById(R.id.kouhao)).setText("一起游");
		refused(r, "請選擇活動時間");
		String at = pick(r, R.id.choose1, R.id.time, 10);
		refused(r, "請選擇截止時間");
		// Both texts share one date format, so string order is time order and the event must come
		// after the deadline.
		assertTrue(at.compareTo(pick(r, R.id.choose2, R.id.jiezhitime, 5)) > 0);
		refused(r, "請輸入活動內容");
		((EditText) r.findViewById(R.id.content)).setText("自備泳具");

		r.findViewById(R.id.choose3).performClick();
		Intent toCity = shadowOf(r).getNextStartedActivity();
		ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class, toCity).setup().get();
		ListView cities = city.findViewById(R.id.lvShow);
		Wait.until(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
		// Picks the first city, then the first branch of that city.
		cities.performItemClick(null, 0, 0);
		Intent toBranch = shadowOf(city).getNextStartedActivity();
		ChooseBranchActivity branch = Robolectric.buildActivity(ChooseBranchActivity.class, toBranch).setup().get();
		ListView branches = branch.findViewById(R.id.listview);
		Wait.until(() -> branches.getAdapter().getCount() > 0);
		branches.performItemClick(null, 0, 0);
		// Robolectric does not pass results between activities that were built separately. So the
		// branch result goes to the city picker first, and then the city picker's result goes to
		// the form, in the order a real back stack would deliver them.
		shadowOf(city).receiveResult(toBranch, Activity.RESULT_OK, shadowOf(branch).getResultIntent());
		shadowOf(r).receiveResult(toCity, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertFalse(((EditText) r.findViewById(R.id.fendian)).getText().toString().isEmpty());
		assertFalse(((EditText) r.findViewById(R.id.dizhi)).getText().toString().isEmpty());

		r.findViewById(R.id.font_tv).performClick();
		// The toast says the activity awaits review, yet the next check still expects it in its
		// category's list.
		Wait.until(() -> "發佈成功！請等待審核".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(r.isFinishing());
		ClassifyListActivity list = Robolectric.buildActivity(ClassifyListActivity.class,
				new Intent().putExtra("hotlistclasscode", classify.dataList.get(0).get("Code").toString())).setup().get();
		Wait.until(() -> list.dataList.toString().contains(title));
	}

	@Test
	public void loginFromACategoryKeepsTheCategory() throws Exception {
		// The member is registered but not logged in, so the category list's publish button sends
		// the user to LoginActivity.
		String phone = phone();
		register(phone, "分類");
		ClassifyListActivity list = Robolectric.buildActivity(ClassifyListActivity.class,
				new Intent().putExtra("hotlistclasscode", K_SPORT).putExtra("Name", "運動")).setup().get();
		list.findViewById(R.id.font_tv).performClick();
		LoginActivity login = next(list, LoginActivity.class);
		((EditText) login.findViewById(R.id.edit_loginNum)).setText(phone);
		((EditText) login.findViewById(R.id.edit_loginPossword)).setText("123456");
		loginClick(login.findViewById(R.id.login_btn));
		// Peek waits without taking the intent, so next can take and check it.
		Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(K_SPORT, next(login, ReleaseActivity.class).getIntent().getStringExtra("hostclasscode"));
	}

	@Test
	public void weChatLoginKeepsTheCategoryToo() {
		// LoginActivity is opened straight with the extras a category list would send, and no
		// member is registered first.
		Intent i = new Intent().putExtra("fromto", "ReleaseActivity").putExtra("hostclasscode", K_SPORT);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
		login.findViewById(R.id.weixin_linear).performClick();
		Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(K_SPORT, next(login, ReleaseActivity.class).getIntent().getStringExtra("hostclasscode"));
	}
}
