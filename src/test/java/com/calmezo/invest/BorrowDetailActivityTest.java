/*
 * Tests the loan detail screen and the screens it opens, and provides static helpers that other
 * test classes import. open builds the screen with the "args" id and "type_name" extras and waits
 * for the loaded layout; shown, gone, toast and started build conditions for Async.until, and next
 * waits for a started activity and checks its class. apiAt rewrites ApiHttpClient's API_URL by
 * reflection, which changes the target of every later request in the process, so callers that
 * point it elsewhere put it back in a finally block.
 */
package com.calmezo.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.activity.BorrowDetailActivity;
import com.calmezo.activity.BorrowInvestRecordActivity;
import com.calmezo.activity.CheDaiBaoLoanDetailActivity;
import com.calmezo.activity.ChengDuiBaoLoanDetailActivity;
import com.calmezo.activity.InputPhoneActivity;
import com.calmezo.activity.LoanDetailActivity;
import com.calmezo.activity.PayActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.RealNameActivity;
import com.calmezo.net.ApiHttpClient;
import com.calmezo.utils.PreferenceUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BorrowDetailActivityTest {

	/** Opens a loan the way a home card or product row does, and waits for borrowone. */
	static BorrowDetailActivity open(String id, String name) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BorrowDetailActivity.class);
		it.putExtra("args", id);
		it.putExtra("type_name", name);
		BorrowDetailActivity a = Robolectric.buildActivity(BorrowDetailActivity.class, it).setup().get();
		// ll_layot becomes visible only once the loan reply has been shown, so callers always get
		// a filled screen.
		Async.until(shown(a, R.id.ll_layot));
		return a;
	}

	static Callable<Boolean> shown(final Activity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Evaluated on every poll, so it reports the visibility at that moment, not when
				// the condition was built.
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	static Callable<Boolean> gone(final Activity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.GONE;
			}
		};
	}

	/** Sends the app's API calls to this path of the stand-in ("/?" is the API). */
	public static void apiAt(String path) throws Exception {
		// setAccessible lets the test write the field whatever its access, and passing null as the
		// target works because the field is static.
		Field url = ApiHttpClient.class.getDeclaredField("API_URL");
		url.setAccessible(true);
		// Only the path changes: "/?" restores the normal API, and any other path makes the app's
		// requests fail or return a non-JSON page.
		url.set(null, "http://api.service.example:8383" + path);
	}

	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compares only the newest toast, so it passes on a text shown earlier only if no
				// other toast has appeared since.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	static Callable<Boolean> started(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so next can still take and check it after the
				// wait.
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		};
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events, which is enough for screens that read the field
	 * on click.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Waits for a started activity, removes its intent from the queue, checks the target class and
	 * returns it so callers can read its extras.
	 */
	static Intent next(Activity a, Class<?> cls) {
		Async.until(started(a));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	@Test
	public void detailShowsTheLoanWithRowsByTypeAndHidesInvestWhenFull() {
		BorrowDetailActivity a = open("101", "月利通1601期");
		assertEquals("月利通1601期", text(a, R.id.tv_title));
		assertEquals("月利通1601期", text(a, R.id.tv_name));
		assertEquals("12.00%", text(a, R.id.tv_rate));
		assertEquals("200000.00", text(a, R.id.tv_money));
		assertEquals("3个月", text(a, R.id.tv_month));
		assertEquals("A级(720分)", text(a, R.id.tv_grade));
		assertEquals("担保机构", text(a, R.id.tv_tips2));
		assertEquals("中融信担保有限公司", text(a, R.id.tv_txt2));
		assertEquals("按月付息，到期还本", text(a, R.id.tv_txt4));
		// The percentage changes as tenders are made, so only its form is checked.
		assertTrue(text(a, R.id.tv_percent).matches("[\\d.]+%"));
		// The remaining amount appears in the hint, not the text, with two decimals.
		assertTrue(((TextView) a.findViewById(R.id.tv_invest_money)).getHint().toString().matches("剩余可投资金额:\\d+\\.\\d+元"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.detail_bottom_view).getVisibility());

		// Loan 202 is fully subscribed: it shows 100% and the invest bar is replaced by the bottom
		// text.
		BorrowDetailActivity full = open("202", "承兑宝1602期");
		assertEquals("承兑银行", text(full, R.id.tv_tips));
		assertEquals("招商银行", text(full, R.id.tv_grade));
		assertEquals("30天", text(full, R.id.tv_month));
		assertEquals(View.GONE, full.findViewById(R.id.ll_tips1).getVisibility());
		assertEquals("100%", text(full, R.id.tv_percent));
		assertEquals(View.GONE, full.findViewById(R.id.detail_bottom_view).getVisibility());
		assertEquals(View.VISIBLE, full.findViewById(R.id.detail_bottom_tv).getVisibility());

		// A car loan fills the rows with the vehicle's date and value and shows the fifth row,
		// which the other types keep hidden.
		BorrowDetailActivity car = open("303", "好定盈车贷1603期");
		assertEquals("取得时间", text(car, R.id.tv_tips2));
		assertEquals("2020年3月", text(car, R.id.tv_txt2));
		assertEquals("356000元", text(car, R.id.tv_txt3));
		assertEquals(View.GONE, car.findViewById(R.id.ll_tips1).getVisibility());
		assertEquals(View.VISIBLE, car.findViewById(R.id.ll_tips5).getVisibility());
	}

	@Test
	public void calculatorAsksForAnAmountThenShowsTheReturn() {
		BorrowDetailActivity a = open("101", "月利通1601期");
		click(a, R.id.iv_calc);
		// With no amount the screen answers at once with a toast and sends no request.
		assertEquals("请先输入投资金额", ShadowToast.getTextOfLatestToast());

		type(a, R.id.tv_invest_money, "10000");
		click(a, R.id.iv_calc);
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// 10000 at 12% for 3 months: 100 interest a month
		assertEquals("预期收益：300.00元", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void investChecksAmountLoginAndRealNameThenTenders() {
		BorrowDetailActivity a = open("104", "月利通1604期");
		click(a, R.id.btn_invest);
		// An empty amount is refused on the screen before any login check.
		assertEquals("请输入投资金额", ShadowToast.getTextOfLatestToast());

		type(a, R.id.tv_invest_money, "100");
		click(a, R.id.btn_invest);
		// No user id has been set in this test, so investing leads to the phone entry screen.
		next(a, InputPhoneActivity.class);

		// User 2 is logged in but not real-name verified, so the real-name screen opens instead.
		PreferenceUtils.setValue("user_id", "2");
		click(a, R.id.btn_invest);
		next(a, RealNameActivity.class);

		PreferenceUtils.setValue("user_id", "1");
		type(a, R.id.tv_invest_money, "150");
		click(a, R.id.btn_invest);
		// 150 passes the screen's checks and is refused by the server, which is why this toast
		// needs a wait.
		Async.until(toast("投资金额必须为100的整数倍。"));

		type(a, R.id.tv_invest_money, "100");
		click(a, R.id.btn_invest);
		Async.until(toast("投资成功"));
		// A successful tender clears the amount field.
		assertEquals("", text(a, R.id.tv_invest_money));

		// more than the balance: the server refuses and the user is sent to top up
		type(a, R.id.tv_invest_money, "200000");
		click(a, R.id.btn_invest);
		next(a, PayActivity.class);
	}

	@Test
	public void descriptionOpensByProductTypeWithItsImages() {
		// The arrays are parallel: loan i opens screens[i], which shows expected[i] in texts[i]
		// and loads an image into images[i].
		String[] loans = { "101", "201", "301" };
		Class<?>[] screens = { LoanDetailActivity.class, ChengDuiBaoLoanDetailActivity.class,
				CheDaiBaoLoanDetailActivity.class };
		int[] texts = { R.id.use_of_funds_details, R.id.borrow_bank, R.id.borrow_content };
		String[] expected = { "企业短期流动资金周转", "中国工商银行", "借款人以自有车辆作抵押，车辆已办理抵押登记并安装GPS定位。" };
		int[] images = { R.id.iv_fico, R.id.iv_post, R.id.iv_che };
		for (int i = 0; i < loans.length; i++) {
			BorrowDetailActivity a = open(loans[i], "");
			click(a, R.id.rl_borrow_detail);
			Intent it = next(a, screens[i]);
			// args is the loan id, a comma and the type index i + 1, e.g. "201,2" for the second
			// loan.
			assertEquals(loans[i] + "," + (i + 1), it.getStringExtra("args"));

			@SuppressWarnings("unchecked")
			final Activity d = Robolectric.buildActivity((Class<Activity>) screens[i], it).setup().get();
			Async.until(shown(d, R.id.ll_layout));
			assertEquals(expected[i], text(d, texts[i]));
			final ImageView iv = (ImageView) d.findViewById(images[i]);
			// The image arrives asynchronously, so the test waits until a drawable has been set.
			Async.until(new Callable<Boolean>() {
				public Boolean call() {
					return iv.getDrawable() != null;
				}
			});
		}
		// a credit image at an https address is shown as well
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LoanDetailActivity.class).putExtra("args", "112,1");
		Activity d = Robolectric.buildActivity(LoanDetailActivity.class, it).setup().get();
		Async.until(shown(d, R.id.ll_layout));
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_fico).getVisibility());
	}

	@Test
	public void investorsPageWithLoadMoreUntilAShortPage() throws Exception {
		BorrowDetailActivity a = open("101", "月利通1601期");
		click(a, R.id.rl_invest_record);
		Intent it = next(a, BorrowInvestRecordActivity.class);
		assertEquals("101", it.getStringExtra("args"));

		BorrowInvestRecordActivity r = Robolectric.buildActivity(BorrowInvestRecordActivity.class, it).setup().get();
		assertEquals("投资记录", text(r, R.id.tv_title));
		final ListView lv = (ListView) r.findViewById(R.id.listview);
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				// Count minus header and footer equals ten, the size of the first page.
				return lv.getAdapter().getCount() - 2 == 10;
			}
		});
		View row = lv.getAdapter().getView(1, null, lv);
		// Investor names are masked: three digits, four asterisks, four digits.
		assertTrue(text(row, R.id.tv_username).matches("\\d{3}\\*{4}\\d{4}"));
		assertTrue(text(row, R.id.tv_money).endsWith("元"));
		assertTrue(text(row, R.id.tv_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// a load-more that fails (404) or gets a reply that is no JSON ends its loading; a tap tries again
		try {
			// Both paths make the load-more fail; the footer's progress bar disappearing shows
			// that loading ended and the footer can be tapped again.
			for (String path : new String[] { "/files/none?", "/page/feel?" }) {
				apiAt(path);
				click(r, R.id.xlistview_footer_content);
				Async.until(gone(r, R.id.xlistview_footer_progressbar));
			}
		} finally {
			apiAt("/?");
		}
		// Back on the real API the next page is short: it adds fewer than ten rows and the screen
		// reports that there is no more data.
		click(r, R.id.xlistview_footer_content);
		Async.until(toast("没有更多数据"));
		int rows = lv.getAdapter().getCount() - 2;
		assertTrue(rows > 10 && rows < 20);
	}

	/**
	 * Overload for views that are not activities, such as a row built by the adapter.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
