/*
 * Tests sign-up and password recovery by SMS code under Robolectric. sendCode types the phone,
 * checks that the confirm dialog shows it in 3-4-rest groups, confirms, and takes the code from
 * the last message logged under the SMSSDK tag. submit fills in the code and both passwords and
 * taps submit. Two tests first build and destroy the other code-entry screen, to show that a
 * closed screen no longer reacts to the SMS events.
 */
package com.zy.jq.logic;

import static com.zy.jq.logic.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zy.jq.R;
import com.zy.jq.Wait;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/** Asks for a code for phone, confirms the dialog, and reads the code from the SMS stand-in's log. */
	private static String sendCode(Activity a, String phone) {
		type(a, R.id.edit_loginNum, phone);
		a.findViewById(R.id.yzm_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An 11-digit phone such as 13512345678 must show as "135 1234 5678". substring(7) takes
		// whatever follows the seventh digit.
		assertEquals(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7),
				((TextView) dialog.findViewById(R.id.tv_phone)).getText().toString());
		dialog.findViewById(R.id.btn_dialog_ok).performClick();
		List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
		// Needs at least one SMSSDK log entry; with none, get(-1) throws.
		String text = sms.get(sms.size() - 1).msg;
		assertTrue(text.contains(phone));
		// The code is the message's last four characters, for example "...1234" gives "1234".
		return text.substring(text.length() - 4);
	}

	private static void submit(Activity a, String code, String pwd, String again) {
		type(a, R.id.yanzhengma, code);
		type(a, R.id.new_password, pwd);
		type(a, R.id.new_again, again);
		a.findViewById(R.id.submit_btn).performClick();
	}

	private static void waitToast(String text) {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() throws Exception {
		// a closed FindPwd screen no longer hears the SMS events
		ActivityController<FindPwdActivity> closed = Robolectric.buildActivity(FindPwdActivity.class).setup();
		closed.pause().stop().destroy();
		String phone = Account.newPhone();
		ActivityController<RegistActivity> regist = Robolectric.buildActivity(RegistActivity.class).setup();
		// sendCode runs first, as an argument, so the real code is known before the form is
		// filled.
		submit(regist.get(), sendCode(regist.get(), phone), "abc123", "abc123");
		waitToast("註冊成功！");
		// Success finishes the screen without starting another one.
		assertTrue(regist.get().isFinishing());
		assertNull(shadowOf(regist.get()).getNextStartedActivity());
		assertEquals("100", Account.login(phone, "abc123"));
		regist.destroy();
	}

	@Test
	public void registerRefusesABadPhoneAWrongCodeUnequalPasswordsAndATakenPhone() throws Exception {
		String phone = Account.newPhone();
		Account.post("User.asmx/UserRegister", "loginName", phone, "loginPwd", "abc123");
		ActivityController<RegistActivity> regist = Robolectric.buildActivity(RegistActivity.class).setup();
		RegistActivity a = regist.get();
		// Ten digits are refused before any dialog or SMS.
		type(a, R.id.edit_loginNum, "1234567890");
		a.findViewById(R.id.yzm_btn).performClick();
		assertEquals("請填寫正確的手機號碼", ShadowToast.getTextOfLatestToast());
		String code = sendCode(a, phone);
		// Each later submit fixes one earlier fault, so every toast belongs to a single check. The
		// phone registered above makes the last submit fail even though code and passwords are
		// right.
		submit(a, "0000", "abc123", "abc123");
		waitToast("驗證碼不正確");
		submit(a, code, "abc123", "abc124");
		waitToast("兩次密碼不一致，請確認");
		submit(a, code, "abc123", "abc123");
		waitToast("該手機號已經被註冊");
		assertFalse(a.isFinishing());
		regist.destroy();
	}

	@Test
	public void resetAForgottenPasswordBySmsCode() throws Exception {
		String phone = Account.newPhone();
		Account.post("User.asmx/UserRegister", "loginName", phone, "loginPwd", "abc123");
		// a closed Regist screen no longer hears the SMS events either
		Robolectric.buildActivity(RegistActivity.class).setup().pause().stop().destroy();
		ActivityController<FindPwdActivity> find = Robolectric.buildActivity(FindPwdActivity.class).setup();
		type(find.get(), R.id.yanzhengma, sendCode(find.get(), phone));
		find.get().findViewById(R.id.submit_btn).performClick();
		// The right code finishes FindPwd, and the screen must not have asked for new passwords
		// itself.
		Wait.until(find.get()::isFinishing);
		assertFalse(ShadowToast.showedToast("請輸入新密碼和確認密碼"));
		Intent next = shadowOf(find.get()).getNextStartedActivity();
		// The phone travels to NewPwdActivity as the "phone" extra.
		assertEquals(phone, next.getStringExtra("phone"));
		find.destroy();
		NewPwdActivity newPwd = Robolectric.buildActivity(NewPwdActivity.class, next).setup().get();
		type(newPwd, R.id.new_password, "xyz789");
		type(newPwd, R.id.new_again, "xyz789");
		newPwd.findViewById(R.id.submit_btn).performClick();
		waitToast("密碼已找回！");
		assertEquals("100", Account.login(phone, "xyz789"));
		// The new password gives "100" and the old one "101", so the reset replaced the stored
		// password.
		assertEquals("101", Account.login(phone, "abc123"));
	}
}
