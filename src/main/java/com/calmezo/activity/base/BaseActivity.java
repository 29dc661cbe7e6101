/*
 * Template for every activity. onCreate records the activity in ActManager, creates the loading
 * dialog and sets the layout from getLayoutId(), and only then calls initView(), so subclasses can
 * look up views there. onDestroy undoes the registration. The skip methods start the target and
 * finish the caller, while the show methods only start it.
 */
package com.calmezo.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calmezo.utils.ActManager;
import com.calmezo.widgets.dialog.LoadingDialog;

/**
 * Activity基类：设置布局、创建加载对话框、登记到ActManager，并实现界面跳转
 */
public abstract class BaseActivity extends FragmentActivity implements ISkipActivity,
		View.OnClickListener {
	/**
	 * Set in onCreate before initView, so anonymous listeners created there can use it as a
	 * Context.
	 */
	protected Context mContext;
	protected LoadingDialog loadingDialog;
	/**
	 * 0 首次加载，1 下拉刷新，2 加载更多
	 */
	protected int mState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ActManager.create().addActivity(this);
		loadingDialog = new LoadingDialog(this);
		setContentView(getLayoutId());
		initView();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving its window when the activity is
		// destroyed while the dialog is showing.
		loadingDialog.dismiss();
		ActManager.create().removeActivity(this);
		super.onDestroy();
	}

	protected abstract int getLayoutId();

	protected abstract void initView();

	@Override
	public void onClick(View v) {
	}

	@Override
	public void skipActivity(Activity from, Class<?> targetClass) {
		showActivity(from, targetClass);
		from.finish();
	}

	@Override
	public void skipActivity(Activity from, Intent it) {
		showActivity(from, it);
		from.finish();
	}

	@Override
	public void skipActivity(Activity from, Class<?> targetClass, Bundle bundle) {
		showActivity(from, targetClass, bundle);
		from.finish();
	}

	@Override
	public void showActivity(Activity from, Class<?> targetClass) {
		showActivity(from, new Intent(from, targetClass));
	}

	@Override
	public void showActivity(Activity from, Intent it) {
		from.startActivity(it);
	}

	@Override
	public void showActivity(Activity from, Class<?> targetClass, Bundle bundle) {
		Intent it = new Intent(from, targetClass);
		it.putExtras(bundle);
		showActivity(from, it);
	}
}
