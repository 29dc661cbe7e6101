/*
 * A loading dialog that cannot be closed by touching outside it, and whose show and dismiss
 * tolerate a finished or destroyed owning activity. show skips a finishing activity and ignores
 * runtime errors from the window, dismiss ignores them too, and hide simply dismisses.
 */
package com.calmezo.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.calmezo.activity.R;

/**
 * 加载中对话框。hide()即关闭；界面已关闭时show/hide/dismiss都不会出错
 */
public class LoadingDialog extends Dialog {

	private Activity mActivity;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog_bocop);
		// Only an Activity context can be checked for finishing; with any other context, show
		// always tries.
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
		setContentView(R.layout.custom_loding_dialog);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		// 所属界面已结束时不再显示
		if (mActivity != null && mActivity.isFinishing()) {
			return;
		}
		try {
			super.show();
		} catch (RuntimeException e) {
			// 窗口已失效（如界面已销毁）
		}
	}

	@Override
	public void hide() {
		dismiss();
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (RuntimeException e) {
			// 窗口已不在（界面已销毁），忽略
		}
	}
}
