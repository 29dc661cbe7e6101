/*
 * Robolectric tests of the main screen's home tab and its tab host. They cover the swipeable loan
 * cards and the top buttons that switch to a hidden product tab. They also cover the offline error
 * layout with its retry, leaving the screen while a load is in flight, and touch forwarding to
 * registered listeners. The helpers at the end fake vertical swipes, find the visible fragment by
 * tag and read view text; ProductTest reuses text.
 */
package com.calmezo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calmezo.Async;
import com.calmezo.activity.AppOnTouchListener;
import com.calmezo.activity.BorrowDetailActivity;
import com.calmezo.activity.MainActivity;
import com.calmezo.activity.R;
import com.calmezo.fragment.IndexFragment;
import com.calmezo.fragment.MainFragment;
import com.calmezo.widgets.EmptyLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeCardsSwipeOpenTheLoanAndTopButtonsOpenTheProductTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewFlipper flipper = main.findViewById(R.id.viewFlipper);
		// The cards are added only after the home reply arrives, so the flipper is empty right
		// after setup.
		waitForCards(flipper);
		View card = flipper.getCurrentView();
		assertEquals("月利通1601期", text(card, R.id.tv_name));
		assertEquals("12.00", text(card, R.id.tv_year_rate));
		assertTrue(text(card, R.id.tv_surplus_money).matches("\\d+\\.\\d+元"));
		assertEquals("期限3个月", text(card, R.id.tv_time_limit));

		// An upward swipe from y 900 to 300 advances the flipper by one card.
		swipe(main, 900, 300);
		assertEquals(1, flipper.getDisplayedChild());
		card = flipper.getCurrentView();
		card.findViewById(R.id.condition_home_btn_rotate).performClick();
		// Clicking the card's button records an intent for that card's loan. Its name and numeric
		// id travel as extras.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(BorrowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(text(card, R.id.tv_name), detail.getStringExtra("type_name"));
		assertTrue(detail.getStringExtra("args").matches("\\d+"));
		swipe(main, 300, 900);
		assertEquals(0, flipper.getDisplayedChild());
		// the tab's view is rebuilt on coming back: its new card stack starts at the first card
		swipe(main, 900, 300);
		MainActivity.getTabHost().setCurrentTab(2);
		MainActivity.getTabHost().setCurrentTab(0);
		ViewFlipper rebuilt = main.findViewById(R.id.viewFlipper);
		waitForCards(rebuilt);
		swipe(main, 300, 900);
		assertEquals(0, rebuilt.getDisplayedChild());

		main.findViewById(R.id.btn_cdb).performClick();
		// btn_cdb selects tab index 3, the product tab hidden from the tab bar.
		assertEquals(3, MainActivity.getTabHost().getCurrentTab());
		TextView cdb = main.findViewById(R.id.btn_cdb);
		assertEquals("承兑宝", cdb.getText().toString());
		assertTrue(cdb.isSelected());
	}

	@Test
	public void offlineHomeShowsRetryThatLoadsWhenOnline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(cm);
		// The online network info is kept before it is replaced with null, so that it can be
		// restored later.
		NetworkInfo online = cm.getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EmptyLayout empty = main.findViewById(R.id.error_layout);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("网络错误，点击重新加载", text(empty, R.id.tv_error_layout));
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());

		network.setActiveNetworkInfo(online);
		// The retry reloads only because the network was restored first. Clicking while still
		// offline would keep the error layout.
		empty.performClick();
		waitForCards((ViewFlipper) main.findViewById(R.id.viewFlipper));
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void leavingWhileTheHomeLoadsDoesNotCrash() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(cm).setActiveNetworkInfo(online);
		// The log count is taken before the retry. The wait therefore needs a MainFragment log
		// line written after the destroy, which shows that the late reply was handled without an
		// exception.
		final int replies = ShadowLog.getLogsForTag("MainFragment").size();
		app.get().findViewById(R.id.error_layout).performClick();
		app.destroy();
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowLog.getLogsForTag("MainFragment").size() > replies;
			}
		});
	}

	@Test
	public void tabHostHasHomeAssetMoreAndAHiddenProductTabAndForwardsTouches() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = MainActivity.getTabHost().getTabWidget();
		// There are four tabs but only three names. The fourth tab is the product tab, which is
		// present but GONE.
		assertEquals(4, tabs.getTabCount());
		String[] names = { "首页", "我的资产", "更多" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(tabs.getChildTabViewAt(i), R.id.tab_titile));
			assertEquals(View.VISIBLE, tabs.getChildTabViewAt(i).getVisibility());
		}
		assertEquals(View.GONE, tabs.getChildTabViewAt(3).getVisibility());
		assertTrue(shown(main, "0") instanceof MainFragment);

		MainActivity.getTabHost().setCurrentTab(3);
		assertTrue(shown(main, "3") instanceof IndexFragment);
		// Switching tabs detaches fragment "0" instead of removing it, so it can still be found by
		// its tag.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("0").isDetached());
		tabs.getChildTabViewAt(0).performClick();
		assertEquals(0, MainActivity.getTabHost().getCurrentTab());
		assertTrue(shown(main, "0") instanceof MainFragment);

		final List<MotionEvent> got = new ArrayList<MotionEvent>();
		AppOnTouchListener listener = new AppOnTouchListener() {
			@Override
			public void onTouchEvent(MotionEvent event) {
				got.add(event);
			}
		};
		main.registerListener(listener);
		swipe(main, 300, 400);
		// One swipe dispatches three events (down, move, up), and the listener receives all of
		// them.
		assertEquals(3, got.size());
		main.unRegisterListener(listener);
		swipe(main, 300, 400);
		// After unregistering, a second swipe leaves the count at 3.
		assertEquals(3, got.size());
	}

	private static Object shown(MainActivity main, String tag) {
		Object f = main.getSupportFragmentManager().findFragmentByTag(tag);
		// Returns the fragment only when it is visible. Otherwise it returns null, so an
		// instanceof check fails for both a hidden fragment and a missing one.
		return f != null && ((android.support.v4.app.Fragment) f).isVisible() ? f : null;
	}

	private static void waitForCards(final ViewFlipper flipper) {
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return flipper.getChildCount() > 0;
			}
		});
	}

	private static void swipe(Activity activity, float fromY, float toY) {
		// All three events share the down time t and are 10 ms apart at a fixed x of 20. The move
		// lands at the midpoint, so a swipe from 900 to 300 moves through 600.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, fromY, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, (fromY + toY) / 2, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, toY, 0));
	}

	/**
	 * Package-visible so that ProductTest can import it statically.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
