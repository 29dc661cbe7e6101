/*
 * Robolectric tests of the message list screen and its three tabs: notices, activities and my
 * messages. They cover paging with the list footer, a load-more that fails and is retried, leaving
 * during a load, and the sign-in prompt on the my-messages tab. The @Before method clears the
 * cached static lists and signs the user out before building the screen, so each test starts from
 * a fresh fetch. The helpers read the current tab's fragment through realtabcontent and count rows
 * without the list's header and footer views.
 */
package com.calmezo.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.calmezo.invest.BorrowDetailActivityTest.apiAt;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.Steps;
import com.calmezo.activity.InputPhoneActivity;
import com.calmezo.activity.MessageListActivity;
import com.calmezo.activity.NewsDetailActivity;
import com.calmezo.activity.R;
import com.calmezo.net.HttpApi;
import com.calmezo.utils.PreferenceUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

	private ActivityController<MessageListActivity> controller;
	private MessageListActivity act;

	@Before
	public void openFromMoreTitle() {
		// The notice lists are static. Without clearing them, rows cached by an earlier test would
		// be shown and no reply would be awaited.
		MessageListActivity.setNotices(null);
		MessageListActivity.setAcNotices(null);
		MessageListActivity.setMsNotices(null);
		PreferenceUtils.setValue("user_id", "");
		// MoreFragment's title opens it with a plain intent
		controller = Robolectric.buildActivity(MessageListActivity.class).setup();
		act = controller.get();
	}

	private View tab(int button) {
		act.findViewById(button).performClick();
		Async.idleFor(1000);
		// Idling lets the fragment transaction commit, so the returned view belongs to the newly
		// selected tab.
		return act.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
	}

	private ListView list() {
		return (ListView) act.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView()
				.findViewById(R.id.listview);
	}

	private int rows() {
		ListView lv = list();
		// Returns 0 while the fragment has no list or adapter yet, so waitRows can poll safely.
		// The adapter count includes header and footer views, which are subtracted.
		return lv == null || lv.getAdapter() == null ? 0
				: lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private void waitRows(final int n) {
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows() == n;
			}
		});
	}

	private String rowTitle(int i) {
		ListView lv = list();
		// Position i + 1 skips the single header view. A fresh row view is built from the adapter
		// instead of reading an on-screen child.
		return ((TextView) lv.getAdapter().getView(i + 1, null, lv).findViewById(R.id.tv_title)).getText().toString();
	}

	private Intent clickRow(int i) {
		ListView lv = list();
		// Uses the same i + 1 offset as rowTitle, then returns the intent the click recorded.
		lv.performItemClick(lv.getAdapter().getView(i + 1, null, lv), i + 1, 0);
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void tabsPageAndOpenDetail() throws Exception {
		// a new user: its only message is the welcome, whatever other tests did before
		Steps.newUser(false);
		// The first page holds 10 notices. A footer tap loads the remaining 2 and toasts that
		// there is no more data.
		waitRows(10);
		assertTrue(act.findViewById(R.id.btn_notice).isSelected());
		assertEquals("关于平台系统升级维护的公告", rowTitle(0));
		list().findViewById(R.id.xlistview_footer_content).performClick();
		waitRows(12);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		tab(R.id.btn_act);
		waitRows(3);
		assertTrue(act.findViewById(R.id.btn_act).isSelected());
		assertEquals("新用户注册送50元红包", rowTitle(0));
		// An activity row opens its detail with the "args" extra.
		assertEquals("2,13", clickRow(0).getStringExtra("args"));

		tab(R.id.btn_msg);
		waitRows(1);
		assertEquals("欢迎加入", rowTitle(0));
		Intent detail = clickRow(0);
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());

		final NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return news.findViewById(R.id.ll_news_detail).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("欢迎加入", ((TextView) news.findViewById(R.id.tv_titles)).getText().toString());
		assertTrue(((TextView) news.findViewById(R.id.tv_content)).getText().toString().contains("50元注册红包"));
	}

	@Test
	public void loadMoreThatFailsCanBeTriedAgain() throws Exception {
		waitRows(10);
		loadMoreFailsThenWorks(12);

		// my messages of a user with eleven of them
		Steps.newUser(true);
		// A one-element array lets the anonymous handlers update the count from inside.
		final int[] paid = { 0 };
		// Each top-up presumably adds a message. The test waits for all nine successes before
		// opening the tab, so that the tab shows ten rows at first and 11 after loading more.
		for (int i = 0; i < 9; i++) {
			HttpApi.recharge("100", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int status, Header[] headers, byte[] body) {
					paid[0]++;
				}

				@Override
				public void onFailure(int status, Header[] headers, byte[] body, Throwable e) {
				}
			});
		}
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return paid[0] == 9;
			}
		});
		tab(R.id.btn_msg);
		waitRows(10);
		loadMoreFailsThenWorks(11);
	}

	@Test
	public void leavingWhileMoreNoticesLoadDoesNotCrash() {
		waitRows(10);
		final int replies = ShadowLog.getLogsForTag("NoticeFragment").size();
		list().findViewById(R.id.xlistview_footer_content).performClick();
		controller.destroy();
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowLog.getLogsForTag("NoticeFragment").size() > replies;
			}
		});
	}

	/** A load-more fails (the API address answers 404); the footer can be tapped again once it is back. */
	private void loadMoreFailsThenWorks(int rows) throws Exception {
		// Points the API at a path that answers 404. The finally block restores it, so a failed
		// wait cannot leave later requests broken.
		apiAt("/files/none?");
		try {
			list().findViewById(R.id.xlistview_footer_content).performClick();
			Async.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The footer returns to its idle hint only after the failed request has
					// finished, which is when it can be tapped again.
					return ((TextView) list().findViewById(R.id.xlistview_footer_hint_textview)).getText().toString()
							.equals("查看更多");
				}
			});
		} finally {
			apiAt("/?");
		}
		list().findViewById(R.id.xlistview_footer_content).performClick();
		waitRows(rows);
	}

	@Test
	public void myMessagesAskSignedOutUserToLoginAndKeepRowsOnReturn() throws Exception {
		// With no user signed in, the tab shows the error layout with the sign-in tip instead of a
		// list.
		View tip = tab(R.id.btn_msg).findViewById(R.id.error_layout);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(act.getString(R.string.unlogin_tip),
				((TextView) tip.findViewById(R.id.tv_error_layout)).getText().toString());
		tip.performClick();
		assertEquals(InputPhoneActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// back from the login screen, signed in (a new user with one message)
		Steps.newUser(false);
		// Pausing and resuming stands for coming back from the sign-in screen. This makes the tab
		// load now that a user exists.
		controller.pause().resume();
		waitRows(1);
		assertEquals(View.GONE, tip.getVisibility());
		clickRow(0);
		// back from the detail: the same rows, not doubled
		controller.pause().resume();
		Async.idleFor(500);
		assertEquals(1, rows());
	}
}
