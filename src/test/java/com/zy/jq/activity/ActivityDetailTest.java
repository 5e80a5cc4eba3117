/*
 * Robolectric tests of ActivityDetailActivity run against backend.Backend. Each test opens a
 * seeded activity by its code, clicks the page's buttons, and checks toasts, started intents and
 * the loaded views. open builds the page from an intent carrying "Code" and blocks until the
 * sign-up count has arrived, so assertions never read a half-filled page. Member supplies the seed
 * codes, logged-in members and unique phone numbers. Tests that write (sign-ups, comments,
 * favourites) use fresh members or unique text, so their checks hold whatever order the tests run
 * in.
 */
package com.zy.jq.activity;

import static com.zy.jq.activity.Member.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.jq.R;
import com.zy.jq.Wait;
import com.zy.jq.logic.LoginActivity;
import com.zy.jq.logic.PersonalSettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailTest {

	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	static ActivityDetailActivity open(String code) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("Code", code);
		ActivityDetailActivity a = Robolectric.buildActivity(ActivityDetailActivity.class, i).setup().get();
		// count_tv only gets its 報名人數 prefix once the detail reply is shown, so every other field
		// is read after this wait.
		Wait.until(() -> text(a, R.id.count_tv).startsWith("報名人數"));
		return a;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void toast(String text) {
		// Polls instead of reading once, because these toasts follow an asynchronous backend reply
		// and may not be there when the click returns.
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void viewShowsTheActivityAsStored() {
		ActivityDetailActivity a = open(code(RUN));
		assertEquals("西湖晨跑", text(a, R.id.theme_tv));
		assertEquals("時間：2030-06-01 06:30:00", text(a, R.id.time_tv));
		assertEquals("報名截止：2030-05-31 20:00", text(a, R.id.endtime_tv));
		assertEquals("地點：西湖斷橋", text(a, R.id.address_tv));
		assertEquals("環湖十公里，量力而行。", text(a, R.id.content_tv));
		assertTrue(text(a, R.id.count_tv).endsWith("/30"));
		// New comments go to the top of the list (see the comment test), so the seeded comment is
		// looked for at the last child, which stays last whichever tests ran first.
		LinearLayout said = a.findViewById(R.id.appraiselist_linear), joined = a.findViewById(R.id.baolist_linear);
		assertEquals("風景很美，下次還來", ((TextView) said.getChildAt(said.getChildCount() - 1).findViewById(R.id.content_tv)).getText().toString());
		assertEquals("測試用戶", ((TextView) joined.getChildAt(0).findViewById(R.id.classify_tv)).getText().toString());
		// No one is logged in, so the viewer is not the publisher and look_iv, which opens the
		// applicant list, stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.look_iv).getVisibility());
	}

	@Test
	public void signUpAsksForLoginThenNameThenJoinsOnce() throws Exception {
		ActivityDetailActivity a = open(code(BADMINTON));
		a.findViewById(R.id.baoming_linear).performClick();
		// With no member logged in, sign-up first sends the user to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The member has no nickname, so the next click stops at the real-name check and opens
		// PersonalSettingActivity instead of joining.
		login("");
		a.findViewById(R.id.baoming_linear).performClick();
		assertEquals("請填寫真實姓名", ShadowToast.getTextOfLatestToast());
		Intent set = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalSettingActivity.class.getName(), set.getComponent().getClassName());
		PersonalSettingActivity s = Robolectric.buildActivity(PersonalSettingActivity.class, set).setup().get();
		((EditText) s.findViewById(R.id.nickname)).setText("羽球新人");
		s.findViewById(R.id.submit_btn).performClick();
		// Saving the name goes through the backend, so the test waits for it; peek leaves the
		// intent in place so the next line can still take it.
		Wait.until(() -> shadowOf(s).peekNextStartedActivity() != null);

		ActivityDetailActivity b = open(shadowOf(s).getNextStartedActivity().getStringExtra("Code"));
		// Reads the current count from text such as 報名人數：3/16, which gives 3, instead of assuming
		// a seed value that other sign-ups may already have raised.
		int before = Integer.parseInt(text(b, R.id.count_tv).replaceAll("報名人數：(\\d+)/.*", "$1"));
		b.findViewById(R.id.baoming_linear).performClick();
		toast("報名成功");
		// The count rises by exactly one and the limit of 16 is unchanged.
		assertEquals("報名人數：" + (before + 1) + "/16", text(b, R.id.count_tv));
		// A second click by the same member is refused with 已報名.
		b.findViewById(R.id.baoming_linear).performClick();
		toast("已報名");
	}

	@Test
	public void signUpRefusedWhenFullOrClosed() throws Exception {
		login("滿員測試");
		open(code(FULL)).findViewById(R.id.baoming_linear).performClick();
		// The full activity's refusal is already the latest toast when the click returns, while
		// the closed one's toast is waited for.
		assertEquals("報名已滿員", ShadowToast.getTextOfLatestToast());
		open(code(CLOSED)).findViewById(R.id.baoming_linear).performClick();
		toast("報名已經截止，歡迎參加其他活動");
	}

	@Test
	public void commentRefusesBlankThenIsListedEvenWithATag() throws Exception {
		login("評論者");
		ActivityDetailActivity a = open(code(RUN));
		a.findViewById(R.id.pinglun_linear).performClick();
		// The comment box opens as a popup window, so its views are found through the
		// application's latest popup.
		View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		box.findViewById(R.id.fabiao_btn).performClick();
		assertEquals("請填寫評論內容", ShadowToast.getTextOfLatestToast());
		// A literal <img> plus a unique phone suffix: the whole text must come back exactly as
		// typed, tag included, and the suffix keeps it apart from comments by other runs.
		String said = "<img> 照片呢" + phone();
		((EditText) box.findViewById(R.id.edit_et)).setText(said);
		box.findViewById(R.id.fabiao_btn).performClick();
		toast("評論成功");
		ActivityDetailActivity b = open(code(RUN));
		LinearLayout list = b.findViewById(R.id.appraiselist_linear);
		// Child 0 is the newest comment; the name is shown with a trailing colon.
		assertEquals("評論者：", ((TextView) list.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
		assertEquals(said, ((TextView) list.getChildAt(0).findViewById(R.id.content_tv)).getText().toString());
	}

	@Test
	public void favouriteOnceThenAlreadyCollected() throws Exception {
		login("收藏者");
		ActivityDetailActivity a = open(code(BADMINTON));
		// The first click on share_iv adds the favourite; the same member's second click is
		// refused.
		a.findViewById(R.id.share_iv).performClick();
		toast("收藏成功");
		a.findViewById(R.id.share_iv).performClick();
		toast("您已經收藏");
	}

	@Test
	public void shareOpensTheShareSheet() {
		ActivityDetailActivity a = open(code(RUN));
		a.findViewById(R.id.shoucang_linear).performClick();
		Intent sheet = shadowOf(a).getNextStartedActivity();
		// The share goes out as a chooser that wraps an ACTION_SEND intent carrying the activity's
		// content text.
		assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
		Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("環湖十公里"));
	}

	@Test
	public void navigateStartsTheWebRouteToThePlace() {
		ActivityDetailActivity a = open(code(RUN));
		a.findViewById(R.id.daohang_relative).performClick();
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// Both values must appear in the route URI; the URI is passed as the failure message so a
		// wrong route shows itself.
		assertTrue(route.getDataString(), route.getDataString().contains("30.259"));
		assertTrue(route.getDataString(), route.getDataString().contains("120.1481"));
	}
}
