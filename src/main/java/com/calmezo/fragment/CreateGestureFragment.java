/*
 * Records a gesture in two passes. A first pattern of at least four cells is copied into
 * mChosenPattern and cleared after a second, and a second pattern equal to it is saved through
 * LockPatternUtils before the host finishes. A short first pattern or a mismatch shows an error,
 * returns to the first pass and clears after two seconds. Delayed clears are cancelled when a
 * stroke starts or the view is destroyed.
 */
package com.calmezo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmezo.MainApp;
import com.calmezo.activity.R;
import com.calmezo.fragment.base.BaseFragment;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.view.LockPatternView;
import com.calmezo.view.LockPatternView.Cell;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建手势密码（SimpleBackPage.CREATEUNLOCK）：绘制至少4个点，再绘制一次确认后保存
 */
public class CreateGestureFragment extends BaseFragment {
	/**
	 * Checked on the first pass only; the confirmation pass is compared by equality, so its length
	 * is not checked again.
	 */
	private static final int MIN_CELLS = 4;
	private LockPatternView mLockPatternView;
	private TextView mHeaderText;
	// 第一次绘制的图案，为 null 时处于第一次绘制
	private List<Cell> mChosenPattern;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_unlock_password, container, false);
		mHeaderText = UIHelper.findViewById(view, R.id.gesturepwd_unlock_failtip);
		mLockPatternView = UIHelper.findViewById(view, R.id.gesturepwd_unlock_lockview);
		view.findViewById(R.id.gesturepwd_forget_unlock_lockview).setVisibility(View.GONE);
		view.findViewById(R.id.else_account_login).setVisibility(View.GONE);
		mHeaderText.setText(R.string.lockpattern_recording_intro_header);
		mLockPatternView.setOnPatternListener(mPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing both pending runnables stops them from touching views after the view hierarchy
		// is gone.
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		mLockPatternView.removeCallbacks(mConfirmRunnable);
	}

	private LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// A new stroke cancels any scheduled clear, so the pattern being drawn is not wiped
			// mid-gesture.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mLockPatternView.removeCallbacks(mConfirmRunnable);
			mHeaderText.setText(mChosenPattern == null ? R.string.lockpattern_recording_inprogress
					: R.string.lockpattern_need_to_confirm);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<Cell> pattern) {
		}

		public void onPatternDetected(List<Cell> pattern) {
			if (mChosenPattern == null) {
				if (pattern.size() < MIN_CELLS) {
					mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					mHeaderText.setText(R.string.lockpattern_recording_incorrect_too_short);
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
				} else {
					// A copy is kept, so the stored first pattern does not depend on the list the
					// view passes in.
					mChosenPattern = new ArrayList<Cell>(pattern);
					mHeaderText.setText(R.string.lockpattern_pattern_entered_header);
					mLockPatternView.postDelayed(mConfirmRunnable, 1000);
				}
			} else if (mChosenPattern.equals(pattern)) {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				MainApp.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern);
				mHeaderText.setText(R.string.lockpattern_pattern_confirmed_header);
				ToastUtils.showToast(getActivity(), R.string.lockpattern_pattern_confirmed_header);
				getActivity().finish();
			} else {
				// 两次不一致，从头再画
				mChosenPattern = null;
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				mHeaderText.setText(R.string.lockpattern_need_to_unlock_wrong);
				mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
			}
		}
	};

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	// 第一次图案已记录：清掉后提示再画一次确认
	private Runnable mConfirmRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
			mHeaderText.setText(R.string.lockpattern_need_to_confirm);
		}
	};
}
