/*
 * Exercises the more tab of the main screen: version, banner, push switch, phone row, web pages,
 * feedback, sharing and the update check. startOnMoreTab builds MainActivity with extra "s" = 2;
 * openMoreTab also waits for a new "updater" log entry, so the update check the main screen runs
 * at start has been handled before the test acts. openPage clicks a row and builds the
 * SimpleBackActivity from the intent it started. Several tests count log entries before an action
 * and wait for the count to grow, which shows a background reply has been handled.
 */
package com.calmezo.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.activity.MainActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.SimpleBackActivity;
import com.calmezo.net.ApiHttpClient;
import com.calmezo.utils.PreferenceUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	/** Starts the main screen on the more tab (extra "s"=2, as the gesture unlock does). */
	private static MainActivity startOnMoreTab() {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("s", 2)).setup().get();
	}

	/** ... and waits for the update check that the main screen runs at start. */
	private static MainActivity openMoreTab() {
		// Counting first lets the wait tell this start's check from checks logged by earlier
		// starts in the same test.
		final int checks = ShadowLog.getLogsForTag("updater").size();
		MainActivity main = startOnMoreTab();
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("updater").size() > checks;
			}
		});
		return main;
	}

	private static SimpleBackActivity openPage(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// getNextStartedActivity removes the intent from the queue; building from it passes the
		// row's extras to the page.
		return Robolectric.buildActivity(SimpleBackActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
	}

	private static void pressBack(Activity activity) {
		// A full key press is a down event followed by an up event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void untilToast(final String text) {
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void moreTabShowsVersionBannerPushSwitchAndPhone() {
		MainActivity main = openMoreTab();
		assertEquals("更多", text(main.findViewById(R.id.title_lay).findViewById(R.id.tv_title)));
		assertEquals("当前版本1.0", text(main.findViewById(R.id.tv_version)));
		final ViewPager pager = (ViewPager) main.findViewById(R.id.indicate_view).findViewById(R.id.view_pager);
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
			}
		});
		// After 3000 ms of idle time the banner has moved on by exactly one page, from index 0 to
		// 1.
		Async.idleFor(3000);
		assertEquals(1, pager.getCurrentItem());

		main.findViewById(R.id.msg_push_tb).performClick();
		assertTrue(PreferenceUtils.getValue("is_open_push", false));
		// Entry 1 of that log comes from switching on and entry 2 from switching off, which ends
		// with an empty quoted value.
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").get(1).msg.endsWith("\"hjhh\""));
		main.findViewById(R.id.msg_push_tb).performClick();
		assertFalse(PreferenceUtils.getValue("is_open_push", false));
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").get(2).msg.endsWith("\"\""));

		main.findViewById(R.id.ll_tel).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://4000000000", call.getDataString());

		// 断网后再打开：广告从缓存 adv_data 读出
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next start reads the banners from its cache.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = startOnMoreTab();
		ViewPager cached = (ViewPager) offline.findViewById(R.id.indicate_view).findViewById(R.id.view_pager);
		// No wait is needed here: the cached banners are present right after setup.
		assertEquals(3, cached.getAdapter().getCount());
	}

	@Test
	public void helpAboutAndSafetyPagesLoadTheirUrlAndBackWalksHistory() {
		MainActivity main = openMoreTab();
		int[] rows = { R.id.btn_help, R.id.ll_about, R.id.ll_security };
		String[] titles = { "帮助中心", "关于我们", "安全保障" };
		String[] types = { "helpcenter", "about_us", "safety" };
		SimpleBackActivity page = null;
		WebView web = null;
		for (int i = 0; i < rows.length; i++) {
			page = openPage(main, rows[i]);
			assertEquals(titles[i], text(page.findViewById(R.id.tv_title)));
			final WebView w = (WebView) page.findViewById(R.id.webview);
			Async.until(new Callable<Boolean>() {
				public Boolean call() {
					// The URL is set once loading starts, so this wait marks the page's first
					// load.
					return w.getUrl() != null;
				}
			});
			assertEquals("http://api.service.example:8383/page/" + types[i], w.getUrl());
			web = w;
		}
		// WebView 的浏览历史：载入的页面，再点进一个链接
		shadowOf(web).pushEntryToHistory(web.getUrl());
		shadowOf(web).pushEntryToHistory("http://api.service.example:8383/page/helpcenter");
		// The first back press goes back in the web history instead of closing the page.
		pressBack(page);
		assertEquals("http://api.service.example:8383/page/safety", web.getUrl());
		assertFalse(page.isFinishing());
		// With no history left, back closes the page.
		pressBack(page);
		assertTrue(page.isFinishing());
	}

	@Test
	public void feedbackChecksContentThenContactAndSends() {
		MainActivity main = openMoreTab();
		SimpleBackActivity page = openPage(main, R.id.ll_feedback);
		assertEquals("意见反馈", text(page.findViewById(R.id.tv_title)));
		page.findViewById(R.id.btn_ok).performClick();
		// The content is checked before the contact, so an empty form names the content first.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.et_content)).setText("希望增加提现到账提醒");
		page.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.et_contact)).setText("13800138000");
		page.findViewById(R.id.btn_ok).performClick();
		untilToast("感谢您的反馈，我们会尽快处理");
		// A sent feedback closes the page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void feedbackLeftWhileSendingDoesNotCrash() {
		MainActivity main = openMoreTab();
		main.findViewById(R.id.ll_feedback).performClick();
		ActivityController<SimpleBackActivity> page = Robolectric.buildActivity(SimpleBackActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		((EditText) page.get().findViewById(R.id.et_content)).setText("希望增加提现到账提醒");
		((EditText) page.get().findViewById(R.id.et_contact)).setText("13800138000");
		// Counts the feedback log entries first so the wait can see the reply's entry arrive.
		final int replies = ShadowLog.getLogsForTag("FeedbackFragm").size();
		page.get().findViewById(R.id.btn_ok).performClick();
		// The page is destroyed while the request is in flight; the test passes once the reply is
		// logged without a crash.
		page.destroy();
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("FeedbackFragm").size() > replies;
			}
		});
	}

	@Test
	public void shareBoardPostsToEachPlatformAndShowsTheResult() {
		MainActivity main = openMoreTab();
		int[] platforms = { R.id.sina, R.id.wechat, R.id.wxcircle, R.id.tx };
		for (int id : platforms) {
			main.findViewById(R.id.ll_share).performClick();
			PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(board.isShowing());
			assertEquals("分享", text(board.getContentView().findViewById(R.id.share_text)));
			// Clears earlier toasts so the previous platform's result cannot satisfy this wait.
			ShadowToast.reset();
			board.getContentView().findViewById(id).performClick();
			untilToast("分享成功");
			// A share dismisses the board.
			assertFalse(board.isShowing());
		}
		main.findViewById(R.id.ll_share).performClick();
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The close button dismisses the board without sharing.
		board.getContentView().findViewById(R.id.close_bn).performClick();
		assertFalse(board.isShowing());
	}

	@Test
	public void updateCheckOffersTheNewVersionAndInstallsTheDownload() {
		final MainActivity main = openMoreTab();
		// The dialog from the start-up check is kept so the wait can tell when the manual check
		// has opened a new one.
		final Dialog atStart = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.ll_update).performClick();
		assertEquals("新版本检测中...", ShadowToast.getTextOfLatestToast());
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != atStart;
			}
		});
		Dialog choose = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，是否立即更新？", text(choose.findViewById(R.id.alert_dialog_content_tv)));
		assertEquals("立即更新", text(choose.findViewById(R.id.alert_dialog_right_btn)));
		choose.findViewById(R.id.alert_dialog_right_btn).performClick();

		final Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("版本更新中...", text(progress.findViewById(R.id.dialog_top)));
		final Intent[] install = new Intent[1];
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				install[0] = shadowOf(main).getNextStartedActivity();
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file has the same length as the server's package, showing the download
		// finished before the install intent was sent.
		assertEquals(new File("stubs/server/files/calmezo-1.1.apk").length(),
				new File(install[0].getData().getPath()).length());
		// The progress dialog is closed once installing starts.
		assertFalse(progress.isShowing());
	}

	@Test
	public void updateCheckOnTheLatestVersionSaysSoOnceOnly() {
		// Sets the installed version name to 1.1 so the server reports no newer version.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
		MainActivity main = openMoreTab();
		// On the latest version the start-up check opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		main.findViewById(R.id.ll_update).performClick();
		untilToast("已是最新版本V1.1");
		// the same check posted as a path without parameters goes to the API as well
		final String[] reply = new String[1];
		ApiHttpClient.post("method=version_number&version_number=1.1", new AsyncHttpResponseHandler() {
			public void onSuccess(int s, Header[] h, byte[] body) {
				reply[0] = new String(body);
			}

			public void onFailure(int s, Header[] h, byte[] body, Throwable e) {
				// Failures store the exception text, so the assertion below shows what went wrong.
				reply[0] = e.toString();
			}
		});
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		assertTrue(reply[0], reply[0].contains("已是最新版本"));

		// 之后主界面再启动时的自动检测不再提示
		ShadowToast.reset();
		openMoreTab();
		// openMoreTab has already waited for the start-up check, so its reply has been handled
		// before this check.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
