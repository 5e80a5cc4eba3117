/*
 * Drives the personal-settings screen under Robolectric against a backend started once for the
 * class, each test starting from a freshly made phone logged in with the password abc123. The
 * helpers open the screen and block until its balance is shown, read text views, wait for a given
 * toast, and click buttons inside the latest popup window. Each test acts through the screen and
 * then checks both what it showed and what was stored, either on the server through Account or
 * locally through ConfigDao. The last test counts open file descriptors through /proc/self/fd to
 * show that FileLogic.copyFile releases both files.
 */
package com.zy.jq.logic;

import static com.zy.jq.logic.LoginTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zy.jq.MainActivity;
import com.zy.jq.R;
import com.zy.jq.Wait;
import com.zy.jq.dao.ConfigDao;
import com.zy.jq.model.User;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.FileLogic;
import com.zy.jq.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingTest {

	/**
	 * Reassigned before every test, so no two tests share an account.
	 */
	private String phone;
	/**
	 * The photo test reads the head image and nickname from this object after the upload, so it
	 * expects the screen to update this same instance.
	 */
	private User user;

	@BeforeClass
	public static void startBackend() {
		// Runs once, before any test in the class needs the server.
		Backend.start();
	}

	/** A new user, logged in without a saved password (as after a WeChat or Weibo login). */
	@Before
	public void logIn() throws Exception {
		phone = Account.newPhone();
		user = Account.loggedIn(phone, "abc123");
	}

	/** Opens the screen as PersonalSettingActivity is opened, and waits for the balance it shows. */
	private static PersonalSettingActivity open(Intent intent) {
		// setup() drives the activity through create, start and resume, which sends the balance
		// request.
		PersonalSettingActivity a = Robolectric.buildActivity(PersonalSettingActivity.class, intent).setup().get();
		// The balance text is filled in asynchronously, so waiting for the 元 suffix keeps later
		// assertions from racing the first load.
		Wait.until(() -> text(a, R.id.yue_tv).endsWith("元"));
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitToast(String text) {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static View popupButton(int id) {
		// Popup sheets are not part of the activity's view tree, so their buttons are found
		// through the application shadow's latest popup window. A popup opened later replaces this
		// one as the latest.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The top-up sheet: Alipay (btn_take_photo) or WeChat (btn_pick_photo), then the amount. */
	private static void topUp(Activity a, int choice, String amount) {
		a.findViewById(R.id.gotovip_btn).performClick();
		popupButton(choice).performClick();
		// The amount prompt is the newest AlertDialog, and its custom view is the EditText that
		// takes the amount.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(amount);
		// The outcome arrives asynchronously, so callers wait on a toast or on the app's pay flag
		// instead of asserting at once.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		PersonalSettingActivity setting = open(null);
		setting.findViewById(R.id.updatepwd_btn).performClick();
		// UpdatePwdActivity is built from the intent the settings screen actually started, so it
		// gets exactly the extras a real tap would give it.
		UpdatePwdActivity update = Robolectric.buildActivity(UpdatePwdActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		type(update, R.id.old_password, "abc124");
		type(update, R.id.new_password, "xyz789");
		type(update, R.id.new_again, "xyz789");
		update.findViewById(R.id.submit_btn).performClick();
		// The wrong old password is refused at once, so the toast is read directly. The accepted
		// change below goes to the server, so it is waited for instead.
		assertEquals("原密碼輸入錯誤", ShadowToast.getTextOfLatestToast());
		type(update, R.id.old_password, "abc123");
		update.findViewById(R.id.submit_btn).performClick();
		waitToast("修改成功！");
		// Success also overwrites the saved password, and the server now accepts the new one.
		assertEquals("xyz789", new ConfigDao(update).get("db_password"));
		assertEquals("100", Account.login(phone, "xyz789"));
	}

	@Test
	public void editTheProfile() throws Exception {
		PersonalSettingActivity setting = open(null);
		// A second unused phone, so the edit moves the account to a number nobody holds.
		String newPhone = Account.newPhone();
		type(setting, R.id.nickname, "小明");
		type(setting, R.id.phone, newPhone);
		type(setting, R.id.desc, "週末去爬山");
		setting.findViewById(R.id.submit_btn).performClick();
		waitToast("修改成功！");
		// The saved login name follows the new phone. Logging in with it and the unchanged
		// password then returns the new nickname and signature.
		assertEquals(newPhone, new ConfigDao(setting).get("db_username"));
		JSONObject me = Account.post("User.asmx/Login", "loginName", newPhone, "loginPwd", "abc123").getJSONObject("result");
		assertEquals("小明", me.getString("NickName"));
		assertEquals("週末去爬山", me.getString("Signature"));
	}

	@Test
	public void editProfileRefusesNoNicknameAndThePhoneOfAnotherUser() throws Exception {
		String other = Account.newPhone();
		// Registers a second account directly so that its phone is already taken.
		Account.post("User.asmx/UserRegister", "loginName", other, "loginPwd", "abc123");
		PersonalSettingActivity setting = open(null);
		// With the nickname left empty, the refusal comes at once, without a server call.
		setting.findViewById(R.id.submit_btn).performClick();
		assertEquals("請起個暱稱吧~", ShadowToast.getTextOfLatestToast());
		type(setting, R.id.nickname, "小明");
		type(setting, R.id.phone, other);
		setting.findViewById(R.id.submit_btn).performClick();
		waitToast("該手機號已經註冊！");
		// Neither refusal touched the account: the original phone and password still log in.
		assertEquals("100", Account.login(phone, "abc123"));
	}

	@Test
	public void changeThePhotoFromTheGalleryWithACrop() throws Exception {
		// opened to fill in the profile before an activity's sign-up: the photo alone must not
		// save the form nor move on
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalSettingActivity.class).putExtra("Code", "MyAddressListActivity");
		PersonalSettingActivity setting = open(intent);
		type(setting, R.id.nickname, "還沒保存");
		setting.findViewById(R.id.headimg_iv).performClick();
		popupButton(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery answers with a content URI, and the screen reacts by starting a crop request
		// for it.
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(setting).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		byte[] photo = "a cropped photo".getBytes("UTF-8");
		// Writing known bytes to the crop's EXTRA_OUTPUT path gives the crop result, so the
		// uploaded content is known exactly.
		Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
		shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitToast("修改成功！");
		String name = user.getHeadImage();
		assertEquals(name, Account.post("User.asmx/Login", "loginName", phone, "loginPwd", "abc123").getJSONObject("result").getString("HeadImage"));
		// The uploaded image is fetched back over HTTP under its stored name and must match byte
		// for byte.
		try (InputStream in = new URL("http://img-host.example/UploadImage/" + name).openStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}
		// The photo alone saved nothing else: the typed nickname never reached the user,
		// db_username was never written, and no further screen was started.
		assertEquals("", user.getNickName());
		assertNull(new ConfigDao(setting).get("db_username"));
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	@Test
	public void logOutClearsTheUserAndTheSavedLogin() throws Exception {
		// Seeds a saved login and a one-item cart for this user, so logging out has something to
		// clear.
		ConfigDao config = new ConfigDao(RuntimeEnvironment.getApplication());
		config.add("db_username", phone);
		config.add("db_password", "abc123");
		ArrayList<Map> cart = new ArrayList<Map>();
		cart.add(new HashMap());
		ChuiziApp.czapp.shoppingMap.put(user.getCode(), cart);
		PersonalSettingActivity setting = open(null);
		setting.findViewById(R.id.exit_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("確定要退出登錄嗎？", ((TextView) dialog.findViewById(R.id.tv_dialog_hint)).getText().toString());
		dialog.findViewById(R.id.btn_dialog_ok).performClick();
		// After confirming, the app's user is null, both saved keys are blanked to "" rather than
		// removed, and this user's cart list is left empty.
		assertNull(ChuiziApp.czapp.user);
		assertEquals("", config.get("db_username"));
		assertEquals("", config.get("db_password"));
		assertTrue(ChuiziApp.czapp.shoppingMap.get(user.getCode()).isEmpty());
		Intent next = shadowOf(setting).getNextStartedActivity();
		// The login screen is started with the exit marker, and pressing back there leads to
		// MainActivity.
		assertEquals("exit", next.getStringExtra("exit"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBalanceShows() throws Exception {
		// The credit lands before the screen opens, so the first balance fetch already shows
		// "30元".
		Account.post("User.asmx/BalanceAdd", "user_id", user.getCode(), "money", "30");
		assertEquals("30元", text(open(null), R.id.yue_tv));
	}

	@Test
	public void topUpByAlipayAndByWeChatEndsUnpaid() throws Exception {
		PersonalSettingActivity setting = open(null);
		// btn_take_photo is the Alipay choice here, and that path ends in a cancelled-payment
		// toast.
		topUp(setting, R.id.btn_take_photo, "50");
		waitToast("支付已取消");
		topUp(setting, R.id.btn_pick_photo, "50");
		// The flag is set while the app waits for WeChat's answer.
		Wait.until(() -> ChuiziApp.czapp.isWeChatPay);
		// WeChat answers through the app's WXPayEntryActivity: cancelled
		Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// The cancelled reply clears the flag, and neither attempt changed the balance, which
		// stays "0".
		assertFalse(ChuiziApp.czapp.isWeChatPay);
		assertEquals("0", Account.post("User.asmx/GetBalance", "user_id", user.getCode()).getString("balance"));
	}

	/** How many of this process's open files are f (Linux's /proc/self/fd). */
	private static long openCount(File f) throws Exception {
		// toRealPath resolves links such as a linked temp directory, so the comparison matches the
		// targets that readlink returns. It throws if the file is missing.
		Path path = f.toPath().toRealPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					// A descriptor can close between the listing and the read, or may not point to
					// a path at all. Such entries count as no match instead of failing the test.
					return Files.readSymbolicLink(fd).equals(path);
				} catch (Exception e) {
					return false;
				}
			}).count();
		}
	}

	@Test
	public void aCopiedFileIsClosedAfterTheCopy() throws Exception {
		File from = File.createTempFile("photo", ".jpg");
		File to = new File(from.getParentFile(), "copy-" + from.getName());
		Files.write(from.toPath(), "a photo".getBytes("UTF-8"));
		assertTrue(new FileLogic().copyFile(from.getPath(), to.getPath()));
		assertArrayEquals(Files.readAllBytes(from.toPath()), Files.readAllBytes(to.toPath()));
		// A count of zero for both files shows that copyFile closed its streams. The check depends
		// on Linux's /proc.
		assertEquals(0, openCount(from));
		assertEquals(0, openCount(to));
	}
}
