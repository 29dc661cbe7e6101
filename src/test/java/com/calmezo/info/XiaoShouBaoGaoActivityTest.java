/*
 * Drives the sales report screen under Robolectric against a running API server: it opens the
 * report, waits for the totals to arrive, walks the month picker dialog and follows each product
 * row into its list screen. The helpers text, pick and open all read from the shared act field, so
 * a test must assign act before calling them. Async.until polls a condition while background
 * replies are delivered, which is why every check on network-filled text sits behind such a wait.
 * Each test sets the logged-in user through the "user_id" preference before any screen sends a
 * request.
 */
package com.calmezo.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.calmezo.invest.BorrowDetailActivityTest.apiAt;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.activity.CdbActivity;
import com.calmezo.activity.HdyActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.XiaoShouBaoGaoActivity;
import com.calmezo.activity.YltActivity;
import com.calmezo.adapter.ChanPingAdapter;
import com.calmezo.bean.Detail;
import com.calmezo.net.HttpApi;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.PreferenceUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class XiaoShouBaoGaoActivityTest {

	/**
	 * The screen under test, assigned by each test before text, pick or open is used.
	 */
	private XiaoShouBaoGaoActivity act;

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Opens the month picker, checks where it starts, picks year/month and waits for the totals. */
	private void pick(int startYear, int startMonth, int year, int month) {
		// The month figure is captured before the click so the wait at the end can see the new
		// month's reply replace it; that wait depends on the text changing, so the picked month
		// must produce a different figure.
		final String before = text(R.id.myyuefengcheng);
		act.findViewById(R.id.next).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker y = (NumberPicker) dialog.findViewById(R.id.year);
		NumberPicker m = (NumberPicker) dialog.findViewById(R.id.month);
		// The pickers must open on the month currently shown, which checks that the screen keeps
		// the last pick: after picking 2015 and 3, the next opening starts at 2015 and 3.
		assertEquals(startYear, y.getValue());
		assertEquals(startMonth, m.getValue());
		y.setValue(year);
		m.setValue(month);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued UI work so the label is updated before the month's reply arrives.
		Async.idleFor(0);
		// The label is year, 年, month, 月 with no zero padding, so picking 2015 and 3 shows
		// 2015年3月.
		assertEquals(year + "年" + month + "月", text(R.id.pickshow));
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !text(R.id.myyuefengcheng).equals(before);
			}
		});
	}

	/**
	 * Takes the started intent off the shadow's queue, so the next call sees only the intent
	 * started by its own click.
	 */
	private Intent open(int row) {
		act.findViewById(row).performClick();
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void monthTotalsPickerAndProductRows() {
		// The report's requests use the stored user id, so it is set before the activity is built.
		PreferenceUtils.setValue("user_id", "1");
		// the asset tab's report link opens it with a plain intent
		act = Robolectric.buildActivity(XiaoShouBaoGaoActivity.class).setup().get();
		// The total gets its 元 suffix only once the server reply has been formatted, so this wait
		// marks the end of the first load.
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(R.id.mytotalfencheng).endsWith("元");
			}
		});
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1 to match the label.
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(R.id.pickshow));
		String total = text(R.id.mytotalfencheng);
		assertNotEquals("0.00元", total);

		pick(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 2015, 3);
		// A month without sales shows zero for that month while the all-time total stays the same,
		// so the total does not depend on the picked month.
		assertEquals("0.00元", text(R.id.myyuefengcheng));
		assertEquals(total, text(R.id.mytotalfencheng));

		// a month with the seed's recent 月利通 tenders; the picker starts on the month shown
		Calendar sold = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		// Stepping back 84 hours in the server's time zone gives the month the report groups those
		// tenders under; in the first days of a month this is the previous month.
		sold.add(Calendar.HOUR, -84);
		pick(2015, 3, sold.get(Calendar.YEAR), sold.get(Calendar.MONTH) + 1);
		assertNotEquals("0.00元", text(R.id.myyuefengcheng));

		Intent ylt = open(R.id.rl_ylt_record);
		assertEquals(YltActivity.class.getName(), ylt.getComponent().getClassName());
		assertEquals(CdbActivity.class.getName(), open(R.id.rl_cdb_record).getComponent().getClassName());
		assertEquals(HdyActivity.class.getName(), open(R.id.rl_hdy_record).getComponent().getClassName());

		// Replays the intent the row started, so the list screen gets exactly the extras the
		// report passed.
		YltActivity list = Robolectric.buildActivity(YltActivity.class, ylt).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.rlistview);
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The count includes a header and a footer row, so more than two means at least
				// one data row has arrived.
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 2;
			}
		});
		// Position 1 is the first data row because position 0 is the header.
		TextView name = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_name);
		assertEquals("月利通1", name.getText().toString());
		// a name shorter than four characters shows whole
		Detail d = JsonUtils.formJsonObject("{name:'车贷',account:'100',performance:'1.00',addtime:'1450000000'}", Detail.class);
		name = (TextView) new ChanPingAdapter(list, Arrays.asList(d)).getView(0, null, lv).findViewById(R.id.tv_name);
		assertEquals("车贷", name.getText().toString());
	}

	@Test
	public void unreadableOrFailedRepliesCloseTheLoadingDialog() throws Exception {
		PreferenceUtils.setValue("user_id", "1");
		Callable<Boolean> closed = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The latest dialog is the loading dialog the newest screen opened, so this passes
				// once that screen has dismissed it.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		};
		try {
			// a reply that is no JSON (a page) for each product list
			apiAt("/page/feel?");
			for (Class<? extends Activity> c : Arrays.asList(YltActivity.class, CdbActivity.class, HdyActivity.class)) {
				// Screens are built one at a time so that the closed condition always looks at the
				// dialog of the screen just built.
				Robolectric.buildActivity(c).setup();
				Async.until(closed);
			}
			// a failed request (404) for the report
			apiAt("/files/none?");
			Robolectric.buildActivity(XiaoShouBaoGaoActivity.class).setup();
			Async.until(closed);
		} finally {
			// The API address is a static field shared by all later tests, so it is restored even
			// if a wait fails.
			apiAt("/?");
		}
	}

	@Test
	public void productListLoadsTheNextPageWithLoadMore() {
		// user 3, whom user 1 brought in, invests eleven different amounts in 月利通 this month
		PreferenceUtils.setValue("user_id", "3");
		// A one-element array lets the anonymous handlers increment the count, which a captured
		// local variable cannot.
		final int[] done = { 0 };
		// Amounts are id × 100, e.g. 101 gives 10100, so every row differs and the duplicate check
		// at the end can tell the rows apart.
		for (int id : new int[] { 101, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112 }) {
			HttpApi.userTender("" + id, "" + (id * 100), new AsyncHttpResponseHandler() {
				public void onSuccess(int s, Header[] h, byte[] body) {
					done[0]++;
				}

				public void onFailure(int s, Header[] h, byte[] body, Throwable e) {
					// A refused tender fails the test at once instead of leaving the wait below to
					// stall.
					throw new AssertionError(e);
				}
			});
		}
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return done[0] == 11;
			}
		});
		// Switches back to user 1, whose report lists the tenders made by user 3.
		PreferenceUtils.setValue("user_id", "1");
		// this month as the report picks it, on the server's clock
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		// Sets the static month fields directly instead of going through the picker, using the
		// server's time zone so the month agrees with the server's.
		XiaoShouBaoGaoActivity.pickedYear = "" + now.get(Calendar.YEAR);
		XiaoShouBaoGaoActivity.pickedMonth = "" + (now.get(Calendar.MONTH) + 1);
		final ListView lv = (ListView) Robolectric.buildActivity(YltActivity.class).setup().get().findViewById(R.id.rlistview);
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 2;
			}
		});
		// Twelve is header + ten data rows + footer, so the first page holds ten rows.
		assertEquals(12, lv.getAdapter().getCount());
		// Clicking the footer content starts the request for the next page.
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > 12;
			}
		});
		// the second page holds the next rows, none of the first page again
		Set<String> rows = new HashSet<>();
		// Skips the header at 0 and the footer at the end, and keys each row by name, time and
		// amount.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			Detail d = (Detail) lv.getAdapter().getItem(i);
			rows.add(d.getName() + d.getAddtime() + d.getAccount());
		}
		// A set as large as the number of data rows means no row appeared twice across the two
		// pages.
		assertEquals(lv.getAdapter().getCount() - 2, rows.size());
	}
}
