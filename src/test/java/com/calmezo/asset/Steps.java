package com.calmezo.asset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.activity.MainActivity;
import com.calmezo.bean.User;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.PreferenceUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Waiting steps of the asset tests, and a new user registered on the stand-in.
 */
final class Steps {

	private Steps() {
	}

	/** MainActivity opened on tab 1, the asset tab ("s" is the tab it starts on) */
	static ActivityController<MainActivity> assetTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("s", 1);
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Waits for the toast with this text. */
	static void untilToast(final String text) {
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the view shows some text, and returns it. */
	static String untilText(final TextView view) {
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getText().length() > 0;
			}
		});
		return view.getText().toString();
	}

	/** Waits until the activity starts the screen cls (others it started are passed over). */
	static Intent untilStarted(final Activity from, final Class<?> cls) {
		final Intent[] found = new Intent[1];
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(from).getNextStartedActivity();
				if (next != null && next.getComponent().getClassName().equals(cls.getName())) {
					found[0] = next;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	static void assertStarted(Activity from, Class<?> cls) {
		assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** The last match of regex's group 1 in the stand-in's log (SMS codes, card deposits). */
	static String fromLog(String regex) throws Exception {
		String log = new String(Files.readAllBytes(Paths.get("target/stand-in.log")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile(regex).matcher(log);
		String last = null;
		while (m.find()) {
			last = m.group(1);
		}
		return last;
	}

	/** Registers a new phone number (real-name verified if asked, no card) and signs it in. */
	static String newUser(boolean verified) throws Exception {
		String phone = "17" + String.format("%09d", System.nanoTime() % 1000000000L);
		Reply r = new Reply();
		HttpApi.sendmessage(phone, "register", r);
		r.await();
		String code = fromLog("SMS to " + phone + " \\[register\\]: 验证码 (\\d{6})");
		r = new Reply();
		HttpApi.register(phone, code, "123456", "", r);
		User user = JsonUtils.formJsonObject(JsonResult.getJsonResult(r.await()).getData(), User.class);
		PreferenceUtils.setValue("user_id", user.getUser_id());
		if (verified) {
			r = new Reply();
			HttpApi.easyRealName("测试", "1", phone, "110101199001011234", r);
			r.await();
		}
		return phone;
	}

	private static class Reply extends AsyncHttpResponseHandler {
		private String body;

		@Override
		public void onSuccess(int status, Header[] headers, byte[] bytes) {
			body = new String(bytes, StandardCharsets.UTF_8);
		}

		@Override
		public void onFailure(int status, Header[] headers, byte[] bytes, Throwable e) {
			throw new AssertionError("stand-in unreachable", e);
		}

		String await() {
			Async.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return body != null;
				}
			});
			return body;
		}
	}
}
