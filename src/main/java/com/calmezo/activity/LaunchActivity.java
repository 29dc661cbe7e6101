/*
 * Shows the splash layout for two seconds, then sends a logged-in user with a saved gesture
 * pattern to the unlock screen, or anyone else to MainActivity.
 */
package com.calmezo.activity;

import android.os.Handler;

import com.calmezo.MainApp;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.utils.AppUtils;
import com.calmezo.utils.UIHelper;

/**
 * 启动页：显示片刻后进入首页；已登录且设置了手势密码时先解锁
 */
public class LaunchActivity extends BaseActivity {
	private static final long DELAY = 2000;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_launch;
	}

	@Override
	protected void initView() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppUtils.currUserIsLogin()
						&& MainApp.getInstance().getLockPatternUtils().savedPatternExists()) {
					UIHelper.UnlockGesturePwd(LaunchActivity.this, 1);
					// Finishing here keeps the splash out of the back stack, matching what
					// skipActivity does in the other branch.
					finish();
				} else {
					skipActivity(LaunchActivity.this, MainActivity.class);
				}
			}
		}, DELAY);
	}
}
