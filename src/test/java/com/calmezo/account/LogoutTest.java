/*
 * A single test signs in through the "user_id" preference and opens MainActivity on the asset tab.
 * It then logs out on the more tab and checks that the asset tab shows the phone form again.
 */
package com.calmezo.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.activity.InputPhoneActivity;
import com.calmezo.activity.MainActivity;
import com.calmezo.activity.R;
import com.calmezo.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutOnTheMoreTabClearsTheUserAndTheAssetTabShowsThePhoneFormAgain() {
		PreferenceUtils.setValue("user_id", "1");
		// on the asset tab (extra "s" is the tab it starts on), signed in
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("s", 1)).setup().get();
		// Filled tips text means the signed-in assets have loaded, so the login form must be
		// hidden.
		Async.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) main.findViewById(R.id.tv_tips)).length() > 0;
			}
		});
		assertEquals(View.GONE, main.findViewById(R.id.login_lay).getVisibility());

		// Robolectric's TabHost shadow adds no indicator views: tabs switch as the app's code does it
		MainActivity.getTabHost().setCurrentTab(2);
		Button out = (Button) main.findViewById(R.id.btn_logout);
		assertEquals("退出登录", out.getText().toString());
		out.performClick();
		assertEquals("正常登录", out.getText().toString());
		// The default "x" would be returned if the key were removed; getting "" shows logout
		// stores an empty string.
		assertEquals("", PreferenceUtils.getValue("user_id", "x"));
		// Once signed out, the same button opens InputPhoneActivity.
		assertEquals(InputPhoneActivity.class.getName(), Ui.next(main, R.id.btn_logout).getComponent().getClassName());

		MainActivity.getTabHost().setCurrentTab(1);
		// Back on the asset tab, the phone form is shown and the title hidden, and Next with no
		// number gives the prompt toast.
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_lay).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.title_lay).getVisibility());
		assertEquals("请输入您的手机号码", Ui.toast(main, R.id.btn_next));
	}
}
