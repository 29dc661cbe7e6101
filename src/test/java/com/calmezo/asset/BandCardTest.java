/*
 * Robolectric tests of bank card binding: the BandCardActivity form with its bank picker, and the
 * BangKaActivity deposit-amount check. Binding tests start from Steps.newUser(true). They reach
 * the form either from a top-up in PayActivity or directly, then read the deposit amount from the
 * log. The static CashActivity fields change which path binding takes, so they are reset before
 * and after every test.
 */
package com.calmezo.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.Steps;
import com.calmezo.activity.BandCardActivity;
import com.calmezo.activity.BangKaActivity;
import com.calmezo.activity.CashActivity;
import com.calmezo.activity.PayActivity;
import com.calmezo.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BandCardTest {

	/**
	 * Takes a View so fields inside a dialog's window can be filled as well as the activity's.
	 */
	private static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void untilLoaded() {
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Done when the most recent dialog is no longer showing.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** 开户行列表里选第4家（中国建设银行） */
	private static TextView pickBank(BandCardActivity band) {
		// The bank list must have loaded before the picker is opened.
		untilLoaded();
		TextView bank = (TextView) band.findViewById(R.id.tv_bank_name);
		bank.performClick();
		AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
		// Six banks are offered, and index 3 is the fourth.
		assertEquals(6, banks.getListView().getCount());
		shadowOf(banks).clickOnItem(3);
		return bank;
	}

	/** 提现页（CashActivity）收到user_card时才设这些静态字段 */
	@Before
	@After
	public void withoutWithdrawalScreen() {
		CashActivity.check = null;
		CashActivity.tradeno = null;
		CashActivity.instance = null;
	}

	@Test
	public void bindsCardFromTopUpWithTheDepositCheck() throws Exception {
		Steps.newUser(true);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		pay.findViewById(R.id.rl_pay_bank).performClick();
		// The amount dialog's fields live in its own window.
		View money = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		type(money, R.id.et_money, "100");
		money.findViewById(R.id.btn_ok).performClick();
		Intent next = Steps.untilStarted(pay, BandCardActivity.class);
		// With no card bound, a top-up toasts and starts BandCardActivity.
		assertEquals("您未绑定银行卡，请先绑定银行卡", ShadowToast.getTextOfLatestToast());

		BandCardActivity band = Robolectric.buildActivity(BandCardActivity.class, next).setup().get();
		View screen = band.getWindow().getDecorView();
		String[] field = { "6222 0000 1111 2222", "四川", "成都" };
		int[] ids = { R.id.et_bank_card, R.id.et_province, R.id.et_city };
		String[] missing = { "银行卡号不能为空", "省份不能为空", "城市不能为空", "开户行不能为空" };
		// Each OK click toasts the first empty field, which the loop then fills. The fourth, the
		// bank, is filled by pickBank after the loop.
		for (int i = 0; i < missing.length; i++) {
			screen.findViewById(R.id.btn_ok).performClick();
			assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
			if (i < ids.length) {
				type(screen, ids[i], field[i]);
			}
		}
		TextView bank = pickBank(band);
		assertEquals("中国建设银行", bank.getText().toString());
		// The picked bank's code is kept as the view's tag.
		assertEquals("CCB", bank.getTag());
		screen.findViewById(R.id.btn_ok).performClick();
		next = Steps.untilStarted(band, BangKaActivity.class);
		// With no pending check, OK starts the deposit check with checktime "0".
		assertEquals("0", next.getStringExtra("checktime"));

		BangKaActivity check = Robolectric.buildActivity(BangKaActivity.class, next).setup().get();
		View form = check.getWindow().getDecorView();
		// 1.00 is refused as the deposit amount.
		type(form, R.id.et_bank_card, "1.00");
		form.findViewById(R.id.btn_ok).performClick();
		Steps.untilToast("您输入的金额不正确");
		// with the trade number of a pending check (the cash screen keeps it) OK opens the amount form at once
		CashActivity.tradeno = next.getStringExtra("TradeNo");
		screen.findViewById(R.id.btn_ok).performClick();
		Steps.assertStarted(band, BangKaActivity.class);
		// On this path no dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The deposit is under one yuan, logged with the card's middle digits masked and with this
		// trade number.
		String deposit = Steps.fromLog("DEPOSIT (0\\.\\d\\d)元 to card 6222\\*\\*\\*\\*2222 of [^ ]* \\[TradeNo "
				+ next.getStringExtra("TradeNo") + "\\]");
		type(form, R.id.et_bank_card, deposit);
		form.findViewById(R.id.btn_ok).performClick();
		// The right amount binds the card and closes both screens.
		Steps.untilToast("绑定卡成功");
		assertTrue(check.isFinishing());
		assertTrue(band.isFinishing());
	}

	@Test
	public void userWhoNeedsNoDepositCheckIsBoundAtOnce() throws Exception {
		Steps.newUser(true);
		// "noneed" skips the deposit check, so the card is bound at once.
		CashActivity.check = "noneed";
		BandCardActivity band = Robolectric.buildActivity(BandCardActivity.class).setup().get();
		View screen = band.getWindow().getDecorView();
		type(screen, R.id.et_bank_card, "6222000011113333");
		type(screen, R.id.et_province, "重庆");
		type(screen, R.id.et_city, "重庆");
		pickBank(band);
		screen.findViewById(R.id.btn_ok).performClick();
		Steps.untilToast("银行卡绑定成功");
		assertTrue(band.isFinishing());
	}

	@Test
	public void depositCheckNeedsAnAmountAndAllowsThreeTries() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BangKaActivity.class)
				.putExtra("TradeNo", "T1").putExtra("checktime", "3");
		BangKaActivity check = Robolectric.buildActivity(BangKaActivity.class, intent).setup().get();
		View form = check.getWindow().getDecorView();
		form.findViewById(R.id.btn_ok).performClick();
		// An empty amount is refused before the count of tries is checked.
		assertEquals("请输入验证金额", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_bank_card, "0.50");
		form.findViewById(R.id.btn_ok).performClick();
		assertEquals("你的验卡次数已经用完", ShadowToast.getTextOfLatestToast());
	}
}
