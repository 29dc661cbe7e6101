/*
 * Builds and shows a two-button choice dialog from the common_ui_dialog layout. Title, message and
 * button texts are set first, then both buttons are wired to one DialogInterface.OnClickListener,
 * which tells them apart by the which code. The dialog closes itself after either click.
 */
package com.calmezo.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.calmezo.activity.R;

/**
 * 通用对话框
 */
public class DialogUtils {

	/**
	 * 两个按钮的选择对话框：左按钮回调BUTTON_POSITIVE，右按钮回调BUTTON_NEGATIVE，点击后关闭
	 */
	public static void showAlertDialogChoose(Context context, String title, String msg,
			String leftText, String rightText, final DialogInterface.OnClickListener l) {
		// The dialog is created fresh on every call and is not kept, so the caller only ever sees
		// it through the listener's first argument.
		final Dialog dialog = new Dialog(context, R.style.Default_Dialog);
		dialog.setContentView(R.layout.common_ui_dialog);
		((TextView) dialog.findViewById(R.id.alert_dialog_title_tv)).setText(title);
		((TextView) dialog.findViewById(R.id.alert_dialog_content_tv)).setText(msg);
		TextView left = (TextView) dialog.findViewById(R.id.alert_dialog_left_btn);
		TextView right = (TextView) dialog.findViewById(R.id.alert_dialog_right_btn);
		left.setText(leftText);
		right.setText(rightText);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it still receives the open dialog; l must
				// not be null, because it is called without a check.
				l.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				l.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				dialog.dismiss();
			}
		});
		// Shows the dialog only after the content view and both click handlers are in place.
		dialog.show();
	}
}
