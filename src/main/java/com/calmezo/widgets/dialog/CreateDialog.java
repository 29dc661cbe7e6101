/*
 * Static helpers that build and show AlertDialogs in the Default_Dialog style: a single-choice
 * bank picker that writes the choice back into a view, and a plain message showing an expected
 * return.
 */
package com.calmezo.widgets.dialog;

import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.calmezo.activity.R;
import com.calmezo.bean.Bank;

/**
 * 常用对话框
 */
public class CreateDialog {

	/**
	 * 银行单选列表：选中后把银行名称写入target，银行代码放入target的tag
	 */
	public static void createSingleDialog(final List<Bank> banks, final View target) {
		// Names are indexed like the list, so the clicked position maps straight back through
		// banks.get(which).
		String[] names = new String[banks.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = banks.get(i).getBankname();
		}
		// Initial selection -1 means no bank is preselected.
		new AlertDialog.Builder(target.getContext(), R.style.Default_Dialog)
				.setTitle("选择银行")
				.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// target must be a TextView or the cast throws; the name is for display,
						// while the bank code is kept in the tag for callers to read later.
						Bank bank = banks.get(which);
						((TextView) target).setText(bank.getBankname());
						target.setTag(bank.getBankcode());
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 显示计算器算出的预期收益
	 */
	public static void createTipsDialog(Context context, String account) {
		new AlertDialog.Builder(context, R.style.Default_Dialog)
				.setTitle("收益计算")
				.setMessage("预期收益：" + account + "元")
				.setPositiveButton("确定", null)
				.show();
	}
}
