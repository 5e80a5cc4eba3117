/*
 * Robolectric tests of LoginActivity's three outcomes: phone login, refused input, and WeChat
 * login. Accounts are registered straight through Account and the backend, then the form is filled
 * in and login_btn is clicked through clickLogin. Results are read from ChuiziApp.czapp (user and
 * shopping map), from ConfigDao and from the next started intent. fromto is passed in every time
 * because it decides which activity follows a login.
 */
package com.zy.jq.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zy.jq.MainActivity;
import com.zy.jq.R;
import com.zy.jq.Wait;
import com.zy.jq.dao.ConfigDao;
import com.zy.jq.service.ConfirmActivity;
import com.zy.jq.utils.ChuiziApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	private static LoginActivity open(String fromto) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("fromto", fromto);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** login_btn ignores a click within 800 ms of the last one it took (isFastDoubleClick). */
	private static void clickLogin(Activity a) throws InterruptedException {
		// Sleeps the real thread just past that window before each click.
		Thread.sleep(810);
		a.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logInWithPhoneMovesTheGuestCartAndOpensTheMeTab() throws Exception {
		String phone = Account.newPhone();
		Account.post("User.asmx/UserRegister", "loginName", phone, "loginPwd", "abc123");
		ArrayList<Map> guestCart = new ArrayList<Map>();
		guestCart.add(new HashMap());
		// A guest cart filed under 100 must end up, as the very same list object, under the new
		// user's Code.
		ChuiziApp.czapp.shoppingMap.put("100", guestCart);
		LoginActivity login = open("w");
		type(login, R.id.edit_loginNum, phone);
		type(login, R.id.edit_loginPossword, "abc123");
		clickLogin(login);
		Wait.until(() -> ChuiziApp.czapp.user != null);
		assertEquals(phone, ChuiziApp.czapp.user.getPhoneNumber());
		assertSame(guestCart, ChuiziApp.czapp.shoppingMap.get(ChuiziApp.czapp.user.getCode()));
		// The password is also saved locally under db_password.
		assertEquals("abc123", new ConfigDao(login).get("db_password"));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// fromto is passed on to MainActivity, and the login page finishes.
		assertEquals("w", next.getStringExtra("fromto"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
		String phone = Account.newPhone();
		Account.post("User.asmx/UserRegister", "loginName", phone, "loginPwd", "abc123");
		// Opened with a null fromto extra.
		LoginActivity login = open(null);
		type(login, R.id.edit_loginNum, phone);
		// Only the phone is typed, so the refusal is shown without waiting for the backend.
		clickLogin(login);
		assertEquals("請將賬號和密碼填寫完整", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_loginPossword, "abc124");
		clickLogin(login);
		// A wrong password is refused by the backend, so its toast is waited for, and no user is
		// set.
		Wait.until(() -> "用戶名或密碼錯誤！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ChuiziApp.czapp.user);
	}

	@Test
	public void weChatLoginMakesTheUserOfANewAccountThenFindsIt() throws Exception {
		// Gives the WeChat login an id no earlier run used. The property is cleared in finally so
		// later tests don't see it.
		System.setProperty("stub.share.Wechat.userId", "wx" + System.nanoTime());
		try {
			LoginActivity login = open("ConfirmActivity");
			login.findViewById(R.id.weixin_linear).performClick();
			Wait.until(() -> ChuiziApp.czapp.user != null);
			String code = ChuiziApp.czapp.user.getCode();
			// The first login with a new id creates an account named 微信用戶 and, coming from
			// ConfirmActivity, opens ConfirmActivity.
			assertEquals("微信用戶", ChuiziApp.czapp.user.getNickName());
			assertEquals(ConfirmActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
			// Clearing the user lets the second wait detect the next login.
			ChuiziApp.czapp.user = null;
			LoginActivity again = open("GoodsDetailActivity");
			again.findViewById(R.id.weixin_linear).performClick();
			Wait.until(() -> ChuiziApp.czapp.user != null);
			// The same id logs back into the same account; coming from GoodsDetailActivity, the
			// login page just closes.
			assertEquals(code, ChuiziApp.czapp.user.getCode());
			assertTrue(again.isFinishing());
		} finally {
			System.clearProperty("stub.share.Wechat.userId");
		}
	}
}
