/*
 * Checks the automatic tender plan screen: fields are checked in a fixed order with a toast naming
 * the first failure, a valid plan is saved on the server, and reopening the screen shows what was
 * saved. open passes the balance in "args" and waits for the loading dialog to close. submit
 * clicks the save button and reads the toast at once, so it suits only checks made on the screen,
 * not server replies. The test stores the product list in the local Product.db first and only then
 * checks the type checkbox labels.
 */
package com.calmezo.invest;

import static com.calmezo.invest.BorrowDetailActivityTest.click;
import static com.calmezo.invest.BorrowDetailActivityTest.next;
import static com.calmezo.invest.BorrowDetailActivityTest.text;
import static com.calmezo.invest.BorrowDetailActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.calmezo.Async;
import com.calmezo.activity.InvestPlanActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.WebViewActivity;
import com.calmezo.bean.Product;
import com.calmezo.net.HttpApi;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.utils.ProAsyncHttpResponseHandler;

import java.util.concurrent.Callable;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvestPlanActivityTest {

	/** Opens the plan as the asset tab does (args = balance) and waits for auto_tender_info. */
	static InvestPlanActivity open() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), InvestPlanActivity.class);
		// The balance is shown as passed, e.g. "50000.00" appears as 50000.00元 in the balance
		// line.
		it.putExtra("args", "50000.00");
		InvestPlanActivity a = Robolectric.buildActivity(InvestPlanActivity.class, it).setup().get();
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				// The loading dialog closes once the saved plan has been read, so fields are
				// filled when this returns.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return a;
	}

	static void submit(InvestPlanActivity a, String toast) {
		click(a, R.id.btn_ok);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void planChecksInOrderSavesAndReopensWithWhatWasSaved() {
		final Application app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setValue("user_id", "1");
		HttpApi.productList(new ProAsyncHttpResponseHandler(app));
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the handler has stored the products in the local database.
				return FinalDb.create(app, "Product.db").findAll(Product.class) != null;
			}
		});

		InvestPlanActivity a = open();
		assertEquals("我的账户可用余额：50000.00元", text(a, R.id.tv_money));
		assertEquals(" 月利通", text(a, R.id.cb_type1));
		assertEquals(" 好定盈", text(a, R.id.cb_type3));
		// On, off, on shows that the switch enables the amount fields only while it is on.
		click(a, R.id.close_tb); // on
		click(a, R.id.close_tb); // off
		assertFalse(a.findViewById(R.id.et_min_money).isEnabled());
		click(a, R.id.close_tb); // on
		assertTrue(a.findViewById(R.id.et_min_money).isEnabled());

		click(a, R.id.tv_style);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The style dialog offers four repayment styles; item 1 is picked and its name appears in
		// the row.
		assertEquals(4, shadowOf(d).getItems().length);
		shadowOf(d).clickOnItem(1);
		assertEquals("到期一次还本付息", text(a, R.id.tv_style));

		click(a, R.id.tv_agreement);
		assertEquals("tender_deal", next(a, WebViewActivity.class).getStringExtra("type_url"));

		// Each submit fixes the field named by the previous toast: min amount, max amount, amount
		// range, multiple of 100, max above min, min term, max term, agreement.
		submit(a, "最小投资金额不能为空");
		type(a, R.id.et_min_money, "100");
		submit(a, "最大投资金额不能为空");
		// Ten billion is outside the accepted range and gets the general wrong-amount message.
		type(a, R.id.et_max_money, "10000000000");
		submit(a, "请填写正确的投资金额");
		type(a, R.id.et_max_money, "150");
		submit(a, "金额必须为100的整数倍");
		type(a, R.id.et_max_money, "100");
		submit(a, "最大金额必须大于最小金额");
		type(a, R.id.et_max_money, "5000");
		submit(a, "最小期限不能为空");
		type(a, R.id.et_min_time, "12");
		submit(a, "最大期限不能为空");
		type(a, R.id.et_max_time, "1");
		// The agreement box starts checked, so this click clears it to trigger the agreement
		// message and the next click checks it again.
		click(a, R.id.cb_agreement);
		submit(a, "请同意自动投标协议");
		click(a, R.id.cb_agreement);
		// terms in the wrong order pass the screen's checks; the server refuses them
		click(a, R.id.btn_ok);
		Async.until(BorrowDetailActivityTest.toast("最小值不能大于最大值"));

		type(a, R.id.et_min_time, "1");
		type(a, R.id.et_max_time, "12");
		// Both boxes start checked; these clicks clear them, and the reopened screen shows them
		// cleared.
		click(a, R.id.cb_type2);
		click(a, R.id.cb_2);
		click(a, R.id.btn_ok);
		final InvestPlanActivity saved = a;
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				// A saved plan finishes the screen.
				return saved.isFinishing();
			}
		});

		// The second screen reads the plan back from the server, so its fields show what the first
		// one saved.
		InvestPlanActivity b = open();
		assertEquals("100", text(b, R.id.et_min_money));
		assertEquals("5000", text(b, R.id.et_max_money));
		assertEquals("1", text(b, R.id.et_min_time));
		assertEquals("12", text(b, R.id.et_max_time));
		assertTrue(((CheckBox) b.findViewById(R.id.cb_type1)).isChecked());
		assertFalse(((CheckBox) b.findViewById(R.id.cb_type2)).isChecked());
		assertTrue(((CheckBox) b.findViewById(R.id.cb_1)).isChecked());
		assertFalse(((CheckBox) b.findViewById(R.id.cb_2)).isChecked());
		assertTrue(b.findViewById(R.id.et_min_money).isEnabled()); // saved switched on
	}
}
