/*
 * Robolectric tests that drive the screens opened from the asset tab against the app's API server,
 * with a signed-in user chosen by writing "user_id" into PreferenceUtils before each screen or
 * request. Each test starts activities through start(), then waits with Async.until until an
 * asynchronous reply has filled a view, and only then asserts on it. The list helpers assume the
 * adapter wraps the data with one header and one footer, so rows() subtracts two and text() shifts
 * each index by one. Some steps change state on the server (user 5's new tenders) or switch apiAt
 * to another path, which the finally blocks always set back to "/?".
 */
package com.calmezo.records;

import static com.calmezo.invest.BorrowDetailActivityTest.apiAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.activity.AddMoneyActivity;
import com.calmezo.activity.BorrowPayActivity;
import com.calmezo.activity.InvestRecordActivity;
import com.calmezo.activity.InvestRedPacketActivity;
import com.calmezo.activity.NextPayActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.TransactionRecordActivity;
import com.calmezo.adapter.NextPayAdapter;
import com.calmezo.bean.NextPay;
import com.calmezo.bean.UAsset;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.PreferenceUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens opened from the asset tab: trial money, my investments and repayment plans, the account lists. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	@Test
	public void trialMoneyPageAndTheAgreementOpenInAddMoneyActivity() {
		// The reply for user 1 must carry a non-empty feel_url, or the endsWith check below fails.
		PreferenceUtils.setValue("user_id", "1");
		// A one-element array lets the anonymous handler hand the parsed asset back to the test
		// thread.
		final UAsset[] asset = new UAsset[1];
		HttpApi.userInfo(new Replies() {
			@Override
			public void onSuccess(int s, Header[] h, byte[] body) {
				asset[0] = JsonUtils.formJsonObject(JsonResult.getJsonResult(new String(body)).getData(), UAsset.class);
			}
		});
		// Without this wait asset[0] is still null when the intent below is built.
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return asset[0] != null;
			}
		});
		// AssetFragment's add_tiyanjin: extra "url" = feel_url
		AddMoneyActivity feel = start(AddMoneyActivity.class, new Intent(app(), AddMoneyActivity.class).putExtra("url", asset[0].getFeel_url()));
		assertTrue(asset[0].getFeel_url().endsWith("/page/feel"));
		// The WebView must load the extra exactly as given, with nothing added or changed.
		assertEquals(asset[0].getFeel_url(), shadowOf((WebView) feel.findViewById(R.id.webview)).getLastLoadedUrl());
		feel.findViewById(R.id.btn_back).performClick();
		assertTrue(feel.isFinishing());

		// the seed's 12-month investment of 40 days ago: the whole plan, its first period repaid
		BorrowPayActivity plan = start(BorrowPayActivity.class, new Intent(app(), BorrowPayActivity.class).putExtra("args", "111"));
		final LinearLayout orders = (LinearLayout) plan.findViewById(R.id.ll_order);
		// Period rows are added only after the reply arrives, so the count is read once at least
		// one is there.
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return orders.getChildCount() > 0;
			}
		});
		int periods = orders.getChildCount();
		assertEquals(12, periods);
		// Worked case: invested 40 days ago, period 1 fell due about a month later, roughly 10
		// days ago, so it is repaid; period 2 falls due in about 20 days, so it is still being
		// repaid.
		assertEquals("已还完", textOf(orders.getChildAt(0), R.id.tv_status));
		assertEquals("还款中", textOf(orders.getChildAt(1), R.id.tv_status));
		String received = textOf(orders.getChildAt(0), R.id.tv_money);
		// With exactly one period repaid, the header's received total must equal that single
		// period's amount.
		assertEquals(received, textOf(plan, R.id.tv_received_money));
		plan.findViewById(R.id.tv_investment_agreement).performClick();
		// Robolectric records the intent but does not launch it, so the next line builds the
		// agreement screen from it.
		Intent next = shadowOf(plan).getNextStartedActivity();
		AddMoneyActivity deal = start(AddMoneyActivity.class, next);
		assertTrue(shadowOf((WebView) deal.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/page/tender_deal?borrow_id=111"));
		// the plan behind the agreement keeps its rows once each
		final long end = System.currentTimeMillis() + 1000;
		// This only lets one second of wall time pass, so a late or repeated reply has time to add
		// rows before the count is compared.
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
		assertEquals(periods, orders.getChildCount());

		// the investment list shows the same repaid amount
		InvestRecordActivity rec = start(InvestRecordActivity.class, new Intent(app(), InvestRecordActivity.class));
		ListView lv = (ListView) rec.findViewById(R.id.ilistview);
		// At least two rows must be present, because row 1 is read next.
		waitRows(lv, 2);
		assertEquals("月利通1611期", text(lv, 1, R.id.tv_name));
		assertEquals(received, text(lv, 1, R.id.tv_received_money));
	}

	@Test
	public void myInvestmentsByProductSortedByDueDateOpenTheRepaymentPlan() throws Exception {
		PreferenceUtils.setValue("user_id", "4");
		InvestRecordActivity rec = start(InvestRecordActivity.class, new Intent(app(), InvestRecordActivity.class));
		final ListView lv = (ListView) rec.findViewById(R.id.ilistview);
		waitRows(lv, 1);
		// the server sends the newest investment first; the list shows the nearest due date first
		assertEquals("月利通1602期", text(lv, 0, R.id.tv_name));
		// Dates are compared as strings, which matches their time order only while every date has
		// the same fixed-width format.
		for (int i = 1; i < rows(lv); i++) {
			assertTrue(text(lv, i - 1, R.id.tv_date).compareTo(text(lv, i, R.id.tv_date)) <= 0);
		}
		assertEquals("待收金额", text(lv, 0, R.id.zhuangtai));

		rec.findViewById(R.id.btn_cdb).performClick();
		// Switching tab reloads the list; the wait ends when the first row shows the 承兑宝 product.
		waitText(lv, "承兑宝1602期");
		assertEquals("还款中", text(lv, 0, R.id.tv_status));
		// back on 月利通 before 好定盈's reply comes: the reply keeps to its own tab
		rec.findViewById(R.id.btn_hdy).performClick();
		rec.findViewById(R.id.btn_ylt).performClick();
		// The loading dialog closing marks both replies as handled, so the checks below see their
		// final effect.
		Async.until(DIALOG_CLOSED);
		assertEquals("月利通1602期", text(lv, 0, R.id.tv_name));
		assertTrue(rec.findViewById(R.id.btn_ylt).isSelected());
		rec.findViewById(R.id.btn_hdy).performClick();
		// This is read right after the click, with no wait, so the 好定盈 rows must already be kept
		// from the reply that came in while another tab was shown.
		assertEquals("好定盈车贷1602期", text(lv, 0, R.id.tv_name));
		rec.findViewById(R.id.btn_ylt).performClick();

		// pulled down, the tab reloads; a failed reload also closes the header
		refresh(lv);
		try {
			// The finally block restores "/?" even when the failed refresh breaks an assertion, so
			// later tests do not run against this path.
			apiAt("/files/none?");
			refresh(lv);
		} finally {
			apiAt("/?");
		}

		String due = text(lv, 0, R.id.tv_date);
		// getView(1) is data row 0, since position 0 is the list header.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_plan).performClick();
		Intent next = shadowOf(rec).getNextStartedActivity();
		assertEquals("102", next.getStringExtra("args"));
		BorrowPayActivity plan = start(BorrowPayActivity.class, next);
		final LinearLayout orders = (LinearLayout) plan.findViewById(R.id.ll_order);
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return orders.getChildCount() > 0;
			}
		});
		assertEquals("月利通1602期", textOf(plan, R.id.tv_name));
		assertEquals("还款中", textOf(plan, R.id.tv_pay_status));
		assertEquals("20000.00元", textOf(plan, R.id.tv_invest_money));
		// The plan of borrow 102 has a single period.
		assertEquals(1, orders.getChildCount());
		assertEquals("1期", textOf(orders, R.id.tv_order));
		// contains, not equals: the list's date text holds the plan's date text within a longer
		// string.
		assertTrue(due.contains(textOf(orders, R.id.tv_date)));
	}

	@Test
	public void accountLogNextRepaymentsAndRedPacketsPageWithLoadMore() {
		PreferenceUtils.setValue("user_id", "5");
		// user 5 invests in eight more loans, so the account log and the next repayments pass one page
		final int[] done = { 0 };
		// Ids 103 to 110 give eight tenders of 100 each; the counter reaches 8 only when every
		// reply has succeeded.
		for (int id = 103; id <= 110; id++) {
			HttpApi.userTender("" + id, "100", new Replies() {
				@Override
				public void onSuccess(int s, Header[] h, byte[] body) {
					done[0]++;
				}
			});
		}
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return done[0] == 8;
			}
		});

		TransactionRecordActivity log = start(TransactionRecordActivity.class, new Intent(app(), TransactionRecordActivity.class));
		ListView lv = (ListView) log.findViewById(R.id.listview);
		// a page the server refuses (signed out meanwhile) gives the footer back for another try
		waitRows(lv, 1);
		// With an empty user id the server refuses the page with "请先登录"; the id is set back before
		// the real paging starts.
		PreferenceUtils.setValue("user_id", "");
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		waitToast("请先登录");
		PreferenceUtils.setValue("user_id", "5");
		loadTwoPages(lv);
		assertTrue(text(lv, 0, R.id.tv_content).startsWith("投资月利通"));
		// The newest log entry is the last 100 tender, shown as a negative amount with two
		// decimals.
		assertEquals("-100.00", text(lv, 0, R.id.tv_money));
		ImageView icon = (ImageView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_icon);
		assertEquals(R.drawable.pay, shadowOf(icon.getDrawable()).getCreatedFromResId());

		NextPayActivity pay = start(NextPayActivity.class, new Intent(app(), NextPayActivity.class));
		lv = (ListView) pay.findViewById(R.id.listview);
		loadTwoPages(lv);
		assertEquals("承兑宝1", text(lv, 0, R.id.tv_name));
		NextPay np = JsonUtils.formJsonObject("{name:'车贷',repay_time:'1450000000'}", NextPay.class);
		// An adapter built by hand with one parsed NextPay checks the name binding apart from any
		// server data.
		assertEquals("车贷", textOf(new NextPayAdapter(pay, Arrays.asList(np)).getView(0, null, lv), R.id.tv_name));
		// Position 1 is the first data row after the header; its loan id must travel as the "args"
		// extra.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals(BorrowPayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("202", next.getStringExtra("args"));

		PreferenceUtils.setValue("user_id", "1");
		// Clearing earlier toasts makes the check below see only a toast from the red packets
		// screen.
		ShadowToast.reset();
		InvestRedPacketActivity red = start(InvestRedPacketActivity.class, new Intent(app(), InvestRedPacketActivity.class));
		lv = (ListView) red.findViewById(R.id.rlistview);
		waitRows(lv, 1);
		assertEquals("注册红包", text(lv, 0, R.id.tv_name));
		assertEquals("50元", text(lv, 0, R.id.tv_money));
		// a short first page ends the list
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, lv.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void refusalsOfTheServerAreToasted() throws Exception {
		PreferenceUtils.setValue("user_id", "1");
		// a loan that user 1 holds no part of, and that no test invests in
		BorrowPayActivity plan = start(BorrowPayActivity.class, new Intent(app(), BorrowPayActivity.class).putExtra("args", "203"));
		waitToast("您没有投资该标");
		assertEquals(View.GONE, plan.findViewById(R.id.ll_layout).getVisibility());

		PreferenceUtils.setValue("user_id", "");
		start(NextPayActivity.class, new Intent(app(), NextPayActivity.class));
		waitToast("请先登录");

		// a reply that is no JSON leaves the red packets screen open
		try {
			apiAt("/page/feel?");
			start(InvestRedPacketActivity.class, new Intent(app(), InvestRedPacketActivity.class));
			// Only the dialog closing is awaited; the screen must survive the unparsable reply
			// without crashing.
			Async.until(DIALOG_CLOSED);
		} finally {
			apiAt("/?");
		}
	}

	/**
	 * Shared by several tests; it reads whichever dialog was shown most recently.
	 */
	private static final Callable<Boolean> DIALOG_CLOSED = new Callable<Boolean>() {
		public Boolean call() {
			return !ShadowDialog.getLatestDialog().isShowing();
		}
	};

	/** A full first page keeps "查看更多"; its tap loads the rest and ends the list. */
	private static void loadTwoPages(ListView lv) {
		waitRows(lv, 1);
		// Exactly 10 rows means the first page was full, which is why the footer must still be
		// visible.
		assertEquals(10, rows(lv));
		View footer = lv.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// Eleven is the ten rows of page one plus at least one row from page two.
		waitRows(lv, 11);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, footer.getVisibility());
	}

	/** Pulls the list down past its header, and waits until the refresh is over. */
	private static void refresh(final ListView lv) {
		// One timestamp anchors the gesture: down at y=50, moves every 40 pixels to y=450, up at
		// y=450, with event times growing with y.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
		for (int y = 50; y <= 450; y += 40) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 20, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 20, 450, 0));
		// Right after the finger lifts the header must already show the loading text; the refresh
		// is over when it returns to "下拉刷新".
		assertEquals("正在加载...", textOf(lv, R.id.xlistview_header_hint_textview));
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return "下拉刷新".equals(textOf(lv, R.id.xlistview_header_hint_textview));
			}
		});
	}

	/**
	 * Subclasses supply only onSuccess; any HTTP failure becomes an AssertionError carrying the
	 * cause.
	 */
	private abstract static class Replies extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(int s, Header[] h, byte[] body, Throwable e) {
			throw new AssertionError(e);
		}
	}

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static <T extends Activity> T start(Class<T> c, Intent it) {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// first requests are sent.
		return Robolectric.buildActivity(c, it).setup().get();
	}

	/** Rows of the list, without XListView's header and footer. */
	private static int rows(ListView lv) {
		// A list with no adapter yet counts as empty, which lets the wait helpers poll before the
		// first reply.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
	}

	private static String text(ListView lv, int row, int id) {
		// row + 1 skips the header, so row 0 is the first data row.
		return textOf(lv.getAdapter().getView(row + 1, null, lv), id);
	}

	private static String textOf(Object parent, int id) {
		// Accepts an Activity or any View, and looks the id up under it.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void waitRows(final ListView lv, final int n) {
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				// At least n rows, not exactly n, so a page that arrives later still ends the
				// wait.
				return rows(lv) >= n;
			}
		});
	}

	private static void waitText(final ListView lv, final String name) {
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				// Row 0 is read only once a row exists, so polling an empty list cannot fail.
				return rows(lv) > 0 && name.equals(text(lv, 0, R.id.tv_name));
			}
		});
	}

	private static void waitToast(final String text) {
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts; an earlier toast with the same text also ends the
				// wait unless toasts were reset.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
