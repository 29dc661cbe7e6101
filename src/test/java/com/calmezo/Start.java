/*
 * Walks through the app's launch flows under Robolectric, with native graphics on a 360x640 dp
 * xhdpi screen, and records each screen. start() launches each activity from the intent the
 * previous one started. show() waits for the screen to settle, then save() draws its decor view
 * into a numbered PNG and prints the visible texts collected by texts(). The shot counter and
 * savedDialog are shared across calls, so file names stay in order and each dialog is saved once.
 */
package com.calmezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmezo.activity.R;
import com.calmezo.widgets.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app from its launcher activity under MainApp against the stand-in server
 * (started by the surefire listener), saves a PNG of each screen under target/screens/ and prints
 * its texts. Not a test of its own: run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	/**
	 * A path relative to the working directory.
	 */
	private static final File DIR = new File("target/screens");
	private int shot;
	/**
	 * The last dialog saved, so a dialog still showing on the next screen is not saved twice.
	 */
	private Dialog savedDialog;

	@Test
	public void start() throws Exception {
		DIR.mkdirs();
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());

		// First run: the launcher activity shows the guide; the user swipes to the third page and touches it.
		Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		show(splash, "guide-1");
		ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager);
		// Jumps without smooth scrolling, so the page is in place before the screenshot.
		pager.setCurrentItem(2, false);
		show(splash, "guide-3");
		long t = SystemClock.uptimeMillis();
		// A down event alone on the page with view id 2 starts the next screen.
		pager.findViewById(2).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		show(launch(shadowOf(splash).getNextStartedActivity()), "main");

		// A later launch goes through LaunchActivity, which moves on after its delay.
		splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The splash's next started intent is built and run directly as the next activity.
		Activity launch = launch(shadowOf(splash).getNextStartedActivity());
		show(launch, "launch");
		// Moves the main looper clock on by 2 s, so a delayed start within that time runs.
		Async.idleFor(2000);
		show(launch(shadowOf(launch).getNextStartedActivity()), "main-again");
	}

	/** Creates, starts and resumes the activity the intent names, as the system would. */
	private Activity launch(Intent intent) throws Exception {
		// Only the component's class name is used; the intent itself is passed on, so the activity
		// sees its extras.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		System.out.println("\n>> " + cls.getSimpleName());
		// setup() runs the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Waits for the stand-in's replies (no loading dialog up, texts unchanged for a while), then
	 * saves and prints the screen and a new dialog.
	 */
	private void show(Activity activity, String name) throws Exception {
		String last = null;
		// The loop ends once the texts have stayed the same for 800 ms, or after 15 s in all; e.g.
		// texts that change at 1.0 s and then stay the same give a save at about 1.8 s.
		long stable = System.currentTimeMillis(), end = stable + 15000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - stable < 800) {
			// idleFor(0) runs whatever is due on the main looper without moving its clock.
			Async.idleFor(0);
			Thread.sleep(50);
			String now = texts(activity.getWindow().getDecorView(), new ArrayList<String>()).toString();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof LoadingDialog && d.isShowing()) {
					// A showing loading dialog marks the screen as not settled.
					now = null;
				}
			}
			// null never equals last, so the stable time restarts on every pass while a loading
			// dialog is up.
			if (now == null || !now.equals(last)) {
				last = now;
				stable = System.currentTimeMillis();
			}
		}
		save(activity.getWindow().getDecorView(), name);
		// Only the latest dialog is checked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog != savedDialog) {
			savedDialog = dialog;
			save(dialog.getWindow().getDecorView(), name + "-dialog");
		}
	}

	private void save(View view, String name) throws Exception {
		// The counter is pre-incremented, so names start at 01, e.g. "01-guide-1.png".
		String file = String.format("%02d-%s.png", ++shot, name);
		// The bitmap takes the view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(DIR, file));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[" + file + "] " + texts(view, new ArrayList<String>()));
	}

	/** The texts of the TextViews on screen (an empty field shows its hint in brackets). */
	private static List<String> texts(View view, List<String> out) {
		// isShown also checks ancestors, so a hidden subtree is skipped whole.
		if (!view.isShown()) {
			return out;
		}
		// getGlobalVisibleRect drops text views that are off screen, such as other pages of a
		// pager.
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
			TextView tv = (TextView) view;
			if (tv.getText().length() > 0) {
				out.add(tv.getText().toString());
			} else if (tv.getHint() != null) {
				out.add("(" + tv.getHint() + ")");
			}
		}
		// Depth-first in child order, so the texts come out in the order of the view tree.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
