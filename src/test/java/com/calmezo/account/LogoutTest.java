package com.calmezo.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;

import com.calmezo.activity.InputPhoneActivity;
import com.calmezo.activity.MainActivity;
import com.calmezo.activity.R;
import com.calmezo.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutOnTheMoreTabClearsTheUserAndRelabelsTheButton() {
		PreferenceUtils.setValue("user_id", "1");
		// on the more tab, as after unlocking with the gesture (extra "s"=2)
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("s", 2)).setup().get();
		Button out = (Button) main.findViewById(R.id.btn_logout);
		assertEquals("退出登录", out.getText().toString());

		out.performClick();
		assertEquals("正常登录", out.getText().toString());
		assertEquals("", PreferenceUtils.getValue("user_id", "x"));
		assertEquals(InputPhoneActivity.class.getName(), Ui.next(main, R.id.btn_logout).getComponent().getClassName());
	}
}
