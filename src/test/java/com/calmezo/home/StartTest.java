/*
 * Robolectric test of start-up. It covers the image loader the application initialises, the splash
 * screen's hand-off to LaunchActivity, and the product types stored in the local database. It then
 * checks the launch delay before the main screen, and the gesture-unlock screen that replaces the
 * main screen once a user is signed in with a saved pattern.
 */
package com.calmezo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calmezo.Async;
import com.calmezo.MainApp;
import com.calmezo.activity.LaunchActivity;
import com.calmezo.activity.MainActivity;
import com.calmezo.activity.SplashActivity;
import com.calmezo.activity.UnlockGesturePasswordActivity;
import com.calmezo.bean.Product;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.view.LockPatternView.Cell;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void laterLaunchStoresProductsAndGoesThroughLaunchToMain() {
		MainApp app = MainApp.getInstance();
		assertTrue(ImageLoader.getInstance().isInited());
		// Setting isFirst to false makes the splash screen pick LaunchActivity as the next screen.
		PreferenceUtils.setValue("isFirst", false);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Opens the database the app writes to, so the test can read the stored products.
		final FinalDb db = FinalDb.create(app, "Product.db");
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The products are written after an async reply, so the test polls until all three
				// rows exist.
				return db.findAll(Product.class).size() == 3;
			}
		});
		List<Product> products = db.findAll(Product.class);
		assertEquals("月利通", products.get(0).getProduct_name());
		assertEquals("好定盈", products.get(2).getProduct_name());

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
		// Nothing is started until the launch delay has passed. Idling 2000 ms lets the delayed
		// start run.
		assertNull(shadowOf(launch).getNextStartedActivity());
		Async.idleFor(2000);
		assertEquals(MainActivity.class.getName(),
				shadowOf(launch).getNextStartedActivity().getComponent().getClassName());

		// signed in with a gesture lock: the start asks for the pattern first (mode 1)
		PreferenceUtils.setValue("user_id", "1");
		// Saving a four-cell pattern while user_id is set makes the next launch ask for the
		// gesture first.
		app.getLockPatternUtils().saveLockPattern(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2)));
		// Reuses the intent from the splash screen, so this launch starts exactly as a real one
		// would.
		launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
		Async.idleFor(2000);
		next = shadowOf(launch).getNextStartedActivity();
		assertEquals(UnlockGesturePasswordActivity.class.getName(), next.getComponent().getClassName());
		// The default of 0 makes a missing extra fail the assertion instead of passing by chance.
		assertEquals(1, next.getIntExtra(UnlockGesturePasswordActivity.BUNDLE_KEY_PAGE, 0));
	}
}
