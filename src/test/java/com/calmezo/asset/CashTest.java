/*
 * Robolectric tests of the withdrawal screen: opening it from the asset tab, the order of its
 * input checks, and how it behaves when the card and limit replies are refused. Each test sets the
 * signed-in user before it builds CashActivity, either through the "user_id" preference or through
 * Steps.newUser, because the screen reads that state as it loads. Replies arrive asynchronously,
 * so the tests wait through Steps and Async rather than asserting at once.
 */
package com.calmezo.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.Steps;
import com.calmezo.activity.BandCardActivity;
import com.calmezo.activity.CashActivity;
import com.calmezo.activity.MainActivity;
import com.calmezo.activity.R;
import com.calmezo.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CashTest {

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * screen has no view with that id.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** 资产页显示的可用余额 */
	private static String available(MainActivity main) {
		// Waits through Steps.untilText, then keeps only the captured number. For example,
		// "可用余额1234.50元…" becomes "1234.50". If the pattern does not match, replaceAll returns the
		// whole tip unchanged, so the later BigDecimal parse fails.
		String tips = Steps.untilText((TextView) main.findViewById(R.id.tv_tips));
		return tips.replaceAll("可用余额([\\d.]+)元.*", "$1");
	}

	@Test
	public void withdrawalFromTheAssetTabLowersTheBalance() {
		PreferenceUtils.setValue("user_id", "1");
		MainActivity main = Steps.assetTab().get();
		String balance = available(main);
		main.findViewById(R.id.btn_cash).performClick();
		// The click only records the intent under Robolectric, so the screen is built by hand from
		// that intent and keeps its extras.
		Intent intent = shadowOf(main).getNextStartedActivity();
		CashActivity cash = Robolectric.buildActivity(CashActivity.class, intent).setup().get();
		assertEquals("账户可用余额：" + balance + "元", text(cash, R.id.tv_user_money));
		assertEquals("6222****1234", Steps.untilText((TextView) cash.findViewById(R.id.et_cash_bank)));
		assertEquals("1，您的最小提现金额为：100 元", text(cash, R.id.tv_tips1));
		assertEquals("2，您的最大提现金额为：50000 元", text(cash, R.id.tv_tips2));
		assertTrue(text(cash, R.id.tv_tips3).matches("3，您的免费提现额度为：[\\d.]+ 元"));

		((EditText) cash.findViewById(R.id.et_cash_money)).setText("100");
		cash.findViewById(R.id.btn_cash).performClick();
		Steps.untilToast("提现申请已提交，预计1-3个工作日到账");
		assertTrue(cash.isFinishing());
		String after = available(Steps.assetTab().get());
		// compareTo ignores scale, so 1234.50 − 100 = 1134.50 still equals a tip showing "1134.5".
		// Using equals would fail on the differing scale.
		assertEquals(0, new BigDecimal(balance).subtract(new BigDecimal("100")).compareTo(new BigDecimal(after)));
	}

	@Test
	public void checksRunInOrderAndCardlessUserIsSentToBindACard() throws Exception {
		Steps.newUser(false);
		// The balance reaches the screen as the "args" extra, so the amounts below are judged
		// against 70000.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashActivity.class).putExtra("args", "70000");
		CashActivity cash = Robolectric.buildActivity(CashActivity.class, intent).setup().get();
		// A user with no bound card is sent to BandCardActivity as soon as the screen loads,
		// before any amount is entered.
		Steps.untilStarted(cash, BandCardActivity.class);
		Steps.untilText((TextView) cash.findViewById(R.id.tv_tips1));
		// Each amount pairs with the refusal at the same index, and each amount passes every check
		// before its own. An empty field fails first. 80000 exceeds the 70000 balance. 60000 is
		// within the balance but over the 50000 maximum. 50 is under the 100 minimum. 50000 passes
		// every amount check and is refused only for the missing card.
		String[] amounts = { "", "80000", "60000", "50", "50000" };
		String[] refusals = { "请输入提现金额", "余额不足", "最大提现金额为50000", "最小提现金额为100", "请获取银行卡" };
		for (int i = 0; i < amounts.length; i++) {
			((EditText) cash.findViewById(R.id.et_cash_money)).setText(amounts[i]);
			cash.findViewById(R.id.btn_cash).performClick();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void refusedCardAndLimitRepliesLeaveTheScreenUsable() {
		PreferenceUtils.setValue("user_id", "");
		// as in a new app process, before any reply set them
		CashActivity.bandcard = null;
		CashActivity.cashLimit = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashActivity.class).putExtra("args", "500");
		CashActivity cash = Robolectric.buildActivity(CashActivity.class, intent).setup().get();
		// One toast is expected for each refused reply, card and limit. The test waits for both so
		// that the latest toast is the sign-in request.
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Tapping the card field after a refused card reply must not crash. A valid amount is then
		// still stopped by the missing card.
		cash.findViewById(R.id.et_cash_bank).performClick();
		((EditText) cash.findViewById(R.id.et_cash_money)).setText("100");
		cash.findViewById(R.id.btn_cash).performClick();
		assertEquals("请获取银行卡", ShadowToast.getTextOfLatestToast());
	}
}
