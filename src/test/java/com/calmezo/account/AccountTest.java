/*
 * Robolectric tests of the account screens: phone entry, login, registration, password reset by
 * SMS code and real-name verification. Each test builds an activity, drives it through the Ui
 * helpers and checks toasts, started intents and values in PreferenceUtils. The tests share
 * process state: the "key_phone" and "user_id" preferences, the lock pattern store in MainApp and
 * the static RegisterActivity.user. So each test sets the keys it reads before building a screen.
 * Numbers from Ui.freshPhone are unregistered, while 13800138000 is treated as an existing account
 * with password 123456.
 */
package com.calmezo.account;

import static com.calmezo.account.Ui.next;
import static com.calmezo.account.Ui.toast;
import static com.calmezo.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.MainApp;
import com.calmezo.activity.BandCardActivity;
import com.calmezo.activity.FindActivity;
import com.calmezo.activity.InputPhoneActivity;
import com.calmezo.activity.LoginActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.RealNameActivity;
import com.calmezo.activity.RegisterActivity;
import com.calmezo.activity.SimpleBackActivity;
import com.calmezo.activity.WebViewActivity;
import com.calmezo.activity.page.SimpleBackPage;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.view.LockPatternView.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void phoneEntrySendsKnownNumberToLoginAndNewOneToRegister() {
		InputPhoneActivity a = Robolectric.buildActivity(InputPhoneActivity.class).setup().get();
		// With the field empty, Next gives only the prompt toast and starts no activity.
		assertEquals("请输入您的手机号码", toast(a, R.id.btn_next));

		type(a, R.id.et_input_phone, "13800138000");
		// The echo view groups the eleven digits 3-4-4 with two spaces between groups.
		assertEquals("138  0013  8000", ((TextView) a.findViewById(R.id.tv_input_phone_pop)).getText().toString());
		// A known number opens LoginActivity and is saved under "key_phone", the key LoginActivity
		// reads its account from.
		assertEquals(LoginActivity.class.getName(), next(a, R.id.btn_next).getComponent().getClassName());
		assertEquals("13800138000", PreferenceUtils.getValue("key_phone", ""));

		// The same button sends a fresh, unregistered number to RegisterActivity instead.
		type(a, R.id.et_input_phone, Ui.freshPhone());
		assertEquals(RegisterActivity.class.getName(), next(a, R.id.btn_next).getComponent().getClassName());
	}

	/** Opens LoginActivity as InputPhoneActivity does for a known number and signs in. */
	private static LoginActivity login(String phone, String password) {
		// LoginActivity reads the phone when it is built, so the preference must be set first.
		PreferenceUtils.setValue("key_phone", phone);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty password leaves the field blank, for tests that check the empty-password toast.
		type(a, R.id.et_password, password);
		return a;
	}

	@Test
	public void loginSavesUserClearsTheLockAndOpensPatternCreation() {
		PreferenceUtils.setValue("user_id", "");
		MainApp.getInstance().getLockPatternUtils().saveLockPattern(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1)));
		LoginActivity a = login("13800138000", "");
		assertEquals("当前账号：13800138000", ((TextView) a.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals("密码不能为空", toast(a, R.id.btn_login));
		type(a, R.id.et_password, "wrong1");
		assertEquals("密码错误", toast(a, R.id.btn_login));
		assertEquals("", PreferenceUtils.getValue("user_id", ""));

		// The right password stores user id "1", clears the saved gesture, opens the CREATEUNLOCK
		// page and finishes the login screen.
		type(a, R.id.et_password, "123456");
		Intent it = next(a, R.id.btn_login);
		assertEquals(SimpleBackActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(SimpleBackPage.CREATEUNLOCK, it.getSerializableExtra(SimpleBackActivity.BUNDLE_KEY_PAGE));
		assertEquals("1", PreferenceUtils.getValue("user_id", ""));
		assertFalse(MainApp.getInstance().getLockPatternUtils().savedPatternExists());
		assertTrue(a.isFinishing());
	}

	@Test
	public void registerWithTheSmsCodeGoesOnToRealName() throws Exception {
		String phone = Ui.freshPhone();
		// Ui.register returns only after the register click has started the next screen.
		RegisterActivity a = Ui.register(phone, "abc12345");
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(RealNameActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("register", it.getStringExtra("args"));
		// Registration writes the new id to preferences and also keeps the user in the static
		// RegisterActivity.user.
		assertEquals(RegisterActivity.user.getUser_id(), PreferenceUtils.getValue("user_id", ""));
		assertEquals(phone, RegisterActivity.user.getUser_mobile());
		assertTrue(a.isFinishing());

		Button code = (Button) a.findViewById(R.id.btn_auth_code);
		// The countdown started by Ui.register keeps the code button unclickable. Its first label
		// shows 59 seconds left, so idling 61 s runs past the end and restores the label.
		assertFalse(code.isClickable());
		Async.idleFor(61000);
		assertEquals("获取验证码", code.getText().toString());
		assertTrue(code.isClickable());

		// The agreement link opens WebViewActivity with type_url "register_deal".
		it = next(a, R.id.tv_register_agreement);
		assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("register_deal", it.getStringExtra("type_url"));
	}

	@Test
	public void registerChecksRunInOrderAndTheServerRefusesAWrongCode() {
		// The fresh number becomes the phone field's initial text and is read back on the next
		// line.
		PreferenceUtils.setValue("key_phone", Ui.freshPhone());
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String phone = ((TextView) a.findViewById(R.id.et_phone)).getText().toString();
		// Ten digits starting with 2 fail the phone format check.
		type(a, R.id.et_phone, "2380013800");
		// Each click fixes only the field that just failed, so the toasts prove the order: phone
		// format, code present, password present, length 6 to 16, agreement ticked.
		assertEquals("手机号格式错误", toast(a, R.id.btn_register));
		type(a, R.id.et_phone, phone);
		assertEquals("验证码不能为空", toast(a, R.id.btn_register));
		type(a, R.id.et_auth_code, "000000");
		assertEquals("密码不能为空", toast(a, R.id.btn_register));
		type(a, R.id.et_password, "12345");
		// Five characters is one too few.
		assertEquals("密码为6~16位字符", toast(a, R.id.btn_register));
		type(a, R.id.et_password, "12345678901234567");
		// Seventeen is one too many; the sixteen characters on the next line pass.
		assertEquals("密码为6~16位字符", toast(a, R.id.btn_register));
		type(a, R.id.et_password, "1234567890123456");
		assertEquals("请先阅读注册协议", toast(a, R.id.btn_register));
		((CheckBox) a.findViewById(R.id.cb_agreement)).setChecked(true);
		// With every local check passed the form is sent, the code 000000 is refused and no screen
		// starts.
		assertEquals("验证码错误或已过期", toast(a, R.id.btn_register));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// the number now in the field is the one sent; a refused code request starts no countdown
		type(a, R.id.et_phone, "13800138000");
		// For a registered number both the register click and the code request are refused with
		// the same toast.
		assertEquals("该手机号已注册", toast(a, R.id.btn_register));
		assertEquals("该手机号已注册", toast(a, R.id.btn_auth_code));
		assertEquals("获取验证码", ((Button) a.findViewById(R.id.btn_auth_code)).getText().toString());
	}

	@Test
	public void resetPasswordByCodeThenTheNewPasswordLogsIn() throws Exception {
		String phone = Ui.freshPhone();
		PreferenceUtils.setValue("key_phone", phone);
		// FindActivity refuses to send a code for an unregistered number, and the button keeps its
		// label.
		FindActivity unknown = Robolectric.buildActivity(FindActivity.class).setup().get();
		assertEquals("该手机号未注册", toast(unknown, R.id.btn_auth_code));
		assertEquals("获取验证码", ((Button) unknown.findViewById(R.id.btn_auth_code)).getText().toString());
		Ui.register(phone, "old123");
		LoginActivity login = login(phone, "");
		// FindActivity is built from the intent the login screen's find-password link started, so
		// it shows that account's phone.
		final FindActivity a = Robolectric.buildActivity(FindActivity.class, next(login, R.id.tv_find_pass)).setup().get();
		assertEquals(phone, ((TextView) a.findViewById(R.id.tv_phone)).getText().toString());
		// As with registration, the checks run in order: code, new password, then its length.
		assertEquals("请输入验证码", toast(a, R.id.btn_ok));
		type(a, R.id.et_auth_code, "000000");
		assertEquals("请输入新密码", toast(a, R.id.btn_ok));
		type(a, R.id.et_password, "new12");
		assertEquals("密码为6~16位字符", toast(a, R.id.btn_ok));

		a.findViewById(R.id.btn_auth_code).performClick();
		// Waiting for the countdown label makes sure the code request was answered before its SMS
		// is looked up.
		Ui.waitText((Button) a.findViewById(R.id.btn_auth_code), "59后可重发秒");
		type(a, R.id.et_auth_code, Ui.smsCode(phone, "reset_password"));
		type(a, R.id.et_password, "new123");
		a.findViewById(R.id.btn_ok).performClick();
		// Finishing the screen is the only sign that the reset was accepted.
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});

		// After the reset the old password is refused and the new one signs in.
		assertEquals("密码错误", toast(login(phone, "old123"), R.id.btn_login));
		assertEquals(SimpleBackActivity.class.getName(),
				next(login(phone, "new123"), R.id.btn_login).getComponent().getClassName());
	}

	@Test
	public void realNameFromRegistrationGoesOnToCardBinding() throws Exception {
		String phone = Ui.freshPhone();
		// RegisterActivity started RealNameActivity with args "register", and that is what sends
		// the success path on to card binding.
		Intent it = shadowOf(Ui.register(phone, "123456")).getNextStartedActivity();
		RealNameActivity a = Robolectric.buildActivity(RealNameActivity.class, it).setup().get();
		// Name is checked before the ID number.
		assertEquals("真实姓名不能为空", toast(a, R.id.btn_ok));
		type(a, R.id.et_real_name, "张三");
		assertEquals("身份证号码不能为空", toast(a, R.id.btn_ok));
		// The phone must match the registered one, so the fresh number is used.
		type(a, R.id.et_phone, phone);
		type(a, R.id.et_card, "110101199003071234");
		a.findViewById(R.id.rb_female).performClick();
		// Cleared so the activity read after success is the one the success path starts.
		shadowOf(a).clearNextStartedActivities();
		assertEquals("实名认证成功", toast(a, R.id.btn_ok));
		assertEquals(BandCardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void realNameFromOtherScreensIsSentAndRefusalsAreShown() throws Exception {
		String phone = Ui.freshPhone();
		Ui.register(phone, "123456");
		// opened by Pay, Cash, BorrowDetail or the product list (no args), with no registration in this process
		RegisterActivity.user = null;
		// Built with no intent, so there are no args.
		RealNameActivity a = Robolectric.buildActivity(RealNameActivity.class).setup().get();
		type(a, R.id.et_real_name, "李四");
		type(a, R.id.et_phone, phone);
		// Five digits fails the ID format check. The next value, seventeen digits and an X, passes
		// it.
		type(a, R.id.et_card, "12345");
		assertEquals("身份证号码格式错误", toast(a, R.id.btn_ok));
		type(a, R.id.et_card, "11010119900307123X");
		type(a, R.id.et_phone, "13800138000");
		// The mismatched phone is refused and the screen stays open.
		assertEquals("手机号码与注册手机号不一致", toast(a, R.id.btn_ok));
		assertFalse(a.isFinishing());
		type(a, R.id.et_phone, phone);
		shadowOf(a).clearNextStartedActivities();
		assertEquals("实名认证成功", toast(a, R.id.btn_ok));
		// Without args, success only finishes the screen and starts nothing.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}
}
