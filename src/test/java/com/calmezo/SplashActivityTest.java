/*
 * Checks SplashActivity on first launch: its pager holds three guide pages, and a touch on the
 * third page starts MainActivity and finishes the splash.
 */
package com.calmezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.calmezo.activity.MainActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void firstRunShowsThreeGuidePagesAndTheThirdOpensMain() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());

		pager.setCurrentItem(2);
		// Finds the third page by view id 2.
		View third = pager.findViewById(2);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10, 10) is enough to move on; no ACTION_UP is sent.
		third.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// isFinishing confirms that the splash closed itself after starting the next screen.
		assertEquals(true, splash.isFinishing());
	}
}
