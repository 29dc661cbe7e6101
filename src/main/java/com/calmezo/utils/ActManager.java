/*
 * Keeps one process-wide stack of live activities, created lazily by create(), so callers can
 * finish the newest activity or all of them.
 */
package com.calmezo.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理：BaseActivity创建时入栈、销毁时出栈
 */
public class ActManager {
	private static ActManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static ActManager create() {
		if (instance == null) {
			instance = new ActManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束当前（栈顶）Activity
	 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			// pop removes the activity before finish, so the later removeActivity call from
			// onDestroy finds nothing to remove.
			activityStack.pop().finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void killAllActivity() {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}
}
