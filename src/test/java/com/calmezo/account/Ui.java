/*
 * Static helpers shared by the account tests: typing into fields, clicking and waiting for a toast
 * or a started activity, waiting for button text, reading an SMS code from the log, registering a
 * phone and drawing a pattern. Each click helper first clears what it waits for, so the result
 * must come from this click.
 */
package com.calmezo.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calmezo.Async;
import com.calmezo.Steps;
import com.calmezo.activity.R;
import com.calmezo.activity.RegisterActivity;
import com.calmezo.utils.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Steps shared by the account tests: typing, clicking and waiting for what the user sees. */
final class Ui {

	private Ui() {
	}

	static String freshPhone() {
		// Gives "139" plus the last eight digits of nanoTime, zero-padded to eleven digits in all.
		// For example, 5000042 becomes "13905000042".
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and waits for a toast (shown at once or on the stand-in's reply); returns its text. */
	static String toast(View v) {
		// Without the reset, a toast from an earlier click would end the wait at once.
		ShadowToast.reset();
		v.performClick();
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	static String toast(Activity a, int id) {
		return toast(a.findViewById(id));
	}

	/** Clicks and waits for the activity the click (or the stand-in's reply) starts. */
	static Intent next(final Activity a, int id) {
		// Clearing first means an activity started earlier cannot satisfy the wait. The peek below
		// leaves the intent in place, and the get on the last line takes it.
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(id).performClick();
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(a).getNextStartedActivity();
	}

	static void waitText(final Button b, final String text) {
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return b.getText().toString().equals(text);
			}
		});
	}

	/** The code of the latest SMS of this type to this phone, from the stand-in's log. */
	static String smsCode(String phone, String type) throws Exception {
		// The brackets around the type are escaped as literals, and the one group captures the
		// six-digit code.
		return Steps.fromLog("SMS to " + phone + " \\[" + type + "\\]: 验证码 (\\d{6})");
	}

	/** Registers through RegisterActivity, opened as InputPhoneActivity opens it for a new phone. */
	static RegisterActivity register(String phone, String password) throws Exception {
		PreferenceUtils.setValue("key_phone", phone);
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		a.findViewById(R.id.btn_auth_code).performClick();
		// The countdown label appears only after the code request is answered, so the SMS should
		// be in the log by then.
		waitText((Button) a.findViewById(R.id.btn_auth_code), "还剩余59秒");
		type(a, R.id.et_auth_code, smsCode(phone, "register"));
		type(a, R.id.et_password, password);
		((CheckBox) a.findViewById(R.id.cb_agreement)).setChecked(true);
		a.findViewById(R.id.btn_register).performClick();
		// Registration is done when RegisterActivity starts its next screen.
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return a;
	}

	/** Draws cells (row * 3 + column) on a laid-out pattern view: DOWN, MOVEs, UP. */
	static void draw(View v, List<Integer> cells) {
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < cells.size(); i++) {
			// Centres of the 3x3 grid fall at 1/6, 3/6 and 5/6 of each side. For cell 5 (row 1,
			// column 2) that is x = 5/6 width, y = 3/6 height. An unlaid-out view with zero size
			// would put every point at 0,0.
			x = v.getWidth() * (2 * (cells.get(i) % 3) + 1) / 6f;
			y = v.getHeight() * (2 * (cells.get(i) / 3) + 1) / 6f;
			// All events share one timestamp; the first cell is DOWN and the rest are MOVE.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The UP comes at the last cell's point and ends the gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}
}
