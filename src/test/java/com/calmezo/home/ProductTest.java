/*
 * Robolectric tests of the product tab's list. They cover switching product types, pull-to-refresh
 * online and offline, the return calculator, and the invest button's checks for amount, sign-in,
 * verification and server refusals. openProductTab must run first, because it sets app, main and
 * list, which every helper reads. row is the list child at index 1. The tests drive it with the
 * amount field and buttons and wait on toasts, started intents or new log lines for async replies.
 */
package com.calmezo.home;

import static com.calmezo.home.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.calmezo.Async;
import com.calmezo.activity.InputPhoneActivity;
import com.calmezo.activity.MainActivity;
import com.calmezo.activity.PayActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.RealNameActivity;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.widgets.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {
	/**
	 * Set only by openProductTab. They are null until it runs.
	 */
	private ActivityController<MainActivity> app;
	private MainActivity main;
	private XListView list;

	@Test
	public void productTabShowsTypesRefreshesCalculatesAndInvests() {
		openProductTab(R.id.btn_ylt);
		assertEquals("月利通1601期", text(row(), R.id.tv_name));
		assertEquals("3个月", text(row(), R.id.tv_date));
		assertEquals(View.GONE, row().findViewById(R.id.iv_car).getVisibility());

		// a tab left before its list arrives does not take over the list shown
		final int replies = ShadowLog.getLogsForTag("IndexFragment").size();
		main.findViewById(R.id.btn_cdb).performClick();
		main.findViewById(R.id.btn_ylt).performClick();
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowLog.getLogsForTag("IndexFragment").size() > replies;
			}
		});
		assertEquals("月利通1601期", text(row(), R.id.tv_name));

		main.findViewById(R.id.btn_hdy).performClick();
		waitForRow("好定盈");
		// This product type shows the iv_car marker, which the first type hides.
		assertEquals(View.VISIBLE, row().findViewById(R.id.iv_car).getVisibility());

		// pull down the list: the header refreshes until the stand-in answers; offline it closes at once
		pullDown();
		// The header shows its loading hint as soon as the pull is released, and it returns to the
		// idle hint once the reply arrives.
		assertEquals("正在加载...", text(list, R.id.xlistview_header_hint_textview));
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(list, R.id.xlistview_header_hint_textview).equals("下拉刷新");
			}
		});
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo online = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, the pull is refused with a toast and the header stays in its
		// idle state. The saved network info is restored afterwards.
		network.setActiveNetworkInfo(null);
		pullDown();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals("下拉刷新", text(list, R.id.xlistview_header_hint_textview));
		network.setActiveNetworkInfo(online);

		((EditText) row().findViewById(R.id.tv_invest_money)).setText("1000");
		// The calculator dialog opens only after a reply, so the wait matches the showing dialog
		// by its title.
		row().findViewById(R.id.iv_calc).performClick();
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "收益计算".equals(shadowOf(d).getTitle().toString());
			}
		});
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.matches("预期收益：\\d+\\.\\d\\d元"));

		// Signing in as user 1 is what lets this investment reach the server. Before that, the
		// same click would open the sign-in screen.
		PreferenceUtils.setValue("user_id", "1");
		invest("100");
		waitForToast("投资成功");
	}

	@Test
	public void investFromRowChecksAmountSignInVerificationAndServerRefusals() {
		openProductTab(R.id.btn_cdb);
		// an emptied field counts as empty, and another row's amount is not this row's
		((EditText) row().findViewById(R.id.tv_invest_money)).setText("700");
		((EditText) list.getChildAt(2).findViewById(R.id.tv_invest_money)).setText("300");
		((EditText) row().findViewById(R.id.tv_invest_money)).setText("");
		row().findViewById(R.id.btn_invest).performClick();
		assertEquals("请输入投资金额", ShadowToast.getTextOfLatestToast());
		row().findViewById(R.id.iv_calc).performClick();
		assertEquals("请先输入投资金额", ShadowToast.getTextOfLatestToast());

		// With no user signed in, the sign-in screen is started at once, so no wait is needed.
		invest("100");
		assertEquals(InputPhoneActivity.class.getName(), next());

		// User 2 is sent to real-name checks only after a reply, so the test waits for a started
		// intent before reading it.
		PreferenceUtils.setValue("user_id", "2");
		invest("100");
		Async.until(nextStarted());
		assertEquals(RealNameActivity.class.getName(), next());

		PreferenceUtils.setValue("user_id", "1");
		invest("150");
		// 150 passes the local checks and is refused by the server for not being a multiple of
		// 100.
		waitForToast("投资金额必须为100的整数倍。");
		// A very large amount leads to the top-up screen, which the test expects when the balance
		// cannot cover it.
		invest("10000000");
		Async.until(nextStarted());
		assertEquals(PayActivity.class.getName(), next());

		// the app is left while a tab loads
		final int replies = ShadowLog.getLogsForTag("IndexFragment").size();
		main.findViewById(R.id.btn_hdy).performClick();
		app.destroy();
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowLog.getLogsForTag("IndexFragment").size() > replies;
			}
		});
	}

	private void openProductTab(int button) {
		app = Robolectric.buildActivity(MainActivity.class).setup();
		main = app.get();
		main.findViewById(button).performClick();
		list = main.findViewById(R.id.ilistview);
		// Every name starts with the empty string, so this waits only for the list to have more
		// than two children.
		waitForRow("");
	}

	private void pullDown() {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
		// The pull moves from y 50 to 450 in steps of 40, which is 11 moves. The event times grow
		// with y, and the release lands at t + 500.
		for (int y = 50; y <= 450; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 20, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 20, 450, 0));
	}

	private View row() {
		// Child index 1 is the row every test uses. waitForRow requires more than two children, so
		// index 2 exists as well.
		return list.getChildAt(1);
	}

	private void invest(String money) {
		((EditText) row().findViewById(R.id.tv_invest_money)).setText(money);
		row().findViewById(R.id.btn_invest).performClick();
	}

	private String next() {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	private Callable<Boolean> nextStarted() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent in place, so next() can still consume it after the wait.
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		};
	}

	private void waitForRow(final String prefix) {
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getChildCount() > 2 && text(row(), R.id.tv_name).startsWith(prefix);
			}
		});
	}

	private static void waitForToast(final String text) {
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
