/*
 * Shared fragment base: a no-op click handler, an activity-start helper, and an onBackPressed hook
 * that SimpleBackActivity checks before its own back handling.
 */
package com.calmezo.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
	/**
	 * 0 首次加载或切换，1 下拉刷新，2 加载更多
	 */
	protected int mState = 0;

	@Override
	public void onClick(View v) {
	}

	public void showActivity(Activity from, Class<?> targetClass) {
		from.startActivity(new Intent(from, targetClass));
	}

	/**
	 * 返回键：处理了返回true，否则由宿主Activity处理
	 */
	public boolean onBackPressed() {
		return false;
	}
}
