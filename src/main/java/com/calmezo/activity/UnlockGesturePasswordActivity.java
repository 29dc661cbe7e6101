/*
 * Gesture-unlock screen. Patterns drawn on the LockPatternView are checked against MainApp's
 * LockPatternUtils. A match finishes this screen and starts MainActivity with extra "s" set to 2.
 * Wrong patterns of at least 4 cells are counted; at the fourth, input is disabled and
 * attemptLockout runs 2 seconds later, starting a 30-second countdown that re-enables drawing and
 * resets the count. fromPage, read from the launching intent, chooses the back-key behaviour and
 * an extra skipActivity call on success. onDestroy cancels any pending lockout and countdown.
 */
package com.calmezo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.calmezo.MainApp;
import com.calmezo.utils.ActManager;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.view.LockPatternView;

import java.util.List;

public class UnlockGesturePasswordActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Counts wrong patterns of at least 4 cells. It is reset only when the lockout countdown
	 * finishes.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	private LockPatternView mLockPatternView;
	private Handler mHandler = new Handler();
	private TextView wordReminder;
	private TextView forgetUnlock;
	private TextView elseAccountLogin;
	private Context mContext;
	private Animation mShakeAnim;
	private CountDownTimer mCountdownTimer = null;
	public static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";
	private int fromPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * 去除标题栏
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_unlock_password);
		mContext = this;
		initView();
	}

	private void initView() {
		mShakeAnim = AnimationUtils
				.loadAnimation(mContext, R.anim.shake_x);
		mLockPatternView = UIHelper.findViewById(this, R.id.gesturepwd_unlock_lockview);
		wordReminder = UIHelper.findViewById(this, R.id.gesturepwd_unlock_failtip);
		forgetUnlock = UIHelper.findViewById(this, R.id.gesturepwd_forget_unlock_lockview);
		elseAccountLogin = UIHelper.findViewById(this, R.id.else_account_login);
		forgetUnlock.setOnClickListener(this);
		elseAccountLogin.setOnClickListener(this);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(false);
		
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent. 0 matches no back-key branch, so back then falls
		// through to the default handling.
		fromPage = intent.getIntExtra(BUNDLE_KEY_PAGE, 0);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a lockout still waiting on the handler and cancels a running countdown, so
		// neither touches views after destroy.
		mHandler.removeCallbacks(attemptLockout);
		if (mCountdownTimer != null)
			mCountdownTimer.cancel();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.gesturepwd_forget_unlock_lockview:
			showActivity(this, LoginActivity.class);
			finish();
			break;
		case R.id.else_account_login:
			showActivity(this, InputPhoneActivity.class);
			finish();
			break;
		default:
			break;
		}
	}
	
	public void showActivity(Activity aty, Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(aty, cls);
		aty.startActivity(intent);
	}

	/**
	 * 校验手势密码
	 */
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// A new drawing cancels the pending 2-second clear, so it cannot wipe the pattern
			// being drawn.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;
			if (MainApp.getInstance().getLockPatternUtils()
					.checkPattern(pattern)) {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				ToastUtils.showToast(mContext, "解锁成功");
				finish();
				Intent intent = new Intent(UnlockGesturePasswordActivity.this, MainActivity.class);  
				intent.putExtra("s", 2);
		        startActivity(intent);  
				// From page 3, skipActivity to MainActivity is called in addition to the start
				// above.
				if (fromPage == 3) {
					UIHelper.skipActivity(UnlockGesturePasswordActivity.this,
							MainActivity.class);
				} 
			} else {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// Patterns shorter than 4 cells only show a toast and do not count toward the
				// lockout.
				if (pattern.size() >= 4) {
					mFailedPatternAttemptsSinceLastTimeout++;
					// Example: after the third counted failure, retry is 1. At the fourth it is 0,
					// and LoginActivity is started without finishing this screen; the text still
					// reads 0 tries left.
					int retry = 4
							- mFailedPatternAttemptsSinceLastTimeout;// 还可以再输入几次
					if (retry == 0)// 则跳转到登入界面
					{
						showActivity(UnlockGesturePasswordActivity.this,
								LoginActivity.class);
					}
					wordReminder.setText("密码错误，还可以再输入" + retry + "次");
					wordReminder.setTextColor(Color.RED);
					wordReminder.startAnimation(mShakeAnim);
				} else {
					ToastUtils.showToast(mContext,
							"输入长度不够，请重试");
				}

				// After 4 counted failures input stops at once, and the lockout replaces the usual
				// 2-second clear of the pattern.
				if (mFailedPatternAttemptsSinceLastTimeout >= 4) {
					mLockPatternView.setEnabled(false);
					mHandler.postDelayed(attemptLockout, 2000);
				} else {
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
				}
			}
		}
	};

	Runnable attemptLockout = new Runnable() {

		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			// 30001 ms in 1000 ms ticks. onTick subtracts 1 from the whole seconds, so the first
			// tick (about 30001 ms left) shows 29. Once the value reaches 0, the white drawing
			// prompt is restored.
			mCountdownTimer = new CountDownTimer(
					30001L, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						wordReminder.setText(secondsRemaining + " 秒后重试");
					} else {
						wordReminder.setText("请绘制手势密码");
						wordReminder.setTextColor(Color.WHITE);
					}
				}

				@Override
				public void onFinish() {
					// Only here are drawing and the failure count restored, so the full countdown
					// must run out first.
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	/**
	 * 监听返回键，按来源页面关闭当前页或退出应用
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// fromPage 2 closes only this screen. Pages 1 and 3 kill all activities through
    	// ActManager. super.onKeyDown runs afterwards in every case.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
			if (fromPage == 2) {
				finish();
			} else if (fromPage == 1) {
				ActManager.create().killAllActivity();
			} else if (fromPage == 3) {
				ActManager.create().killAllActivity();
			}
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
