package com.calmezo.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calmezo.activity.PayActivity;
import com.calmezo.activity.PayDialogActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.RealNameActivity;
import com.calmezo.activity.SimpleBackActivity;
import com.calmezo.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/** 网银充值：点击后在金额对话框里输入金额并确定 */
	private static void payOnline(PayActivity pay, String amount) {
		pay.findViewById(R.id.rl_pay_bank).performClick();
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.et_money)).setText(amount);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void onlineBankOpensThePaymentPageAndQuickTopUpUsesTheBoundCard() {
		PreferenceUtils.setValue("user_id", "1");
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		payOnline(pay, "");
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		payOnline(pay, "100");
		Intent page = Steps.untilStarted(pay, SimpleBackActivity.class);
		SimpleBackActivity back = Robolectric.buildActivity(SimpleBackActivity.class, page).setup().get();
		assertEquals("网银充值", ((TextView) back.findViewById(R.id.tv_title)).getText().toString());
		String url = page.getBundleExtra(SimpleBackActivity.BUNDLE_KEY_ARGS).getString("args");
		assertTrue(url, url.contains("/pay?order="));
		assertEquals(url, shadowOf((WebView) back.findViewById(R.id.webview)).getLastLoadedUrl());

		pay.findViewById(R.id.rl_pay_faster).performClick();
		Intent next = shadowOf(pay).getNextStartedActivity();
		PayDialogActivity quick = Robolectric.buildActivity(PayDialogActivity.class, next).setup().get();
		assertEquals("**** **** **** 1234", Steps.untilText((TextView) quick.findViewById(R.id.et_bankCard)));
		((EditText) quick.findViewById(R.id.et_money)).setText("100");
		quick.findViewById(R.id.btn_ok).performClick();
		Steps.untilToast("充值成功，100.00元已到账");
		assertTrue(quick.isFinishing());
	}

	@Test
	public void unverifiedUserIsSentToRealName() throws Exception {
		Steps.newUser(false);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		payOnline(pay, "100");
		Steps.untilStarted(pay, RealNameActivity.class);
		assertEquals("您未实名认证，请先实名认证", ShadowToast.getTextOfLatestToast());
	}
}
