/*
 * Casts found views to the type the caller expects and starts the app's screens. Extras are passed
 * under the keys each target reads: args, SimpleBackActivity's page and args keys, type_title and
 * type_url, and the unlock page code. Some helpers finish the current screen or clear the screens
 * above the home screen.
 */
package com.calmezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calmezo.activity.MainActivity;
import com.calmezo.activity.SimpleBackActivity;
import com.calmezo.activity.UnlockGesturePasswordActivity;
import com.calmezo.activity.WebViewActivity;
import com.calmezo.activity.page.SimpleBackPage;

/**
 * 界面相关的工具：查找控件、界面跳转
 */
public class UIHelper {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(Activity activity, int id) {
		// The cast is unchecked here, so a wrong target type shows up as a ClassCastException
		// where the caller assigns the result.
		return (T) activity.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(View view, int id) {
		return (T) view.findViewById(id);
	}

	/**
	 * 回到首页
	 */
	public static void showMainActivity(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP finishes the screens above an existing MainActivity and reuses
		// that instance instead of creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	public static void showActivity(Context context, Class<?> cls) {
		// The context should be an Activity, because the platform refuses to start an activity
		// from other contexts without FLAG_ACTIVITY_NEW_TASK.
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * @param args 以"args"传给目标界面
	 */
	public static void showActivity(Context context, Class<?> cls, String args) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("args", args);
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, String args) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("args", args);
		// Request code 0 is always used, so onActivityResult cannot tell apart several screens
		// started through this method.
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * 跳转并结束当前界面
	 */
	public static void skipActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
		// finish runs after startActivity, so the current screen leaves the back stack as the new
		// one opens.
		activity.finish();
	}

	public static void showSimpleBack(Context context, SimpleBackPage page) {
		// Passes null args, so the target gets no argument bundle.
		showSimpleBack(context, page, null);
	}

	public static void showSimpleBack(Context context, SimpleBackPage page, Bundle args) {
		Intent intent = new Intent(context, SimpleBackActivity.class);
		// The page value tells SimpleBackActivity which page to show; args can be null.
		intent.putExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, page);
		intent.putExtra(SimpleBackActivity.BUNDLE_KEY_ARGS, args);
		context.startActivity(intent);
	}

	/**
	 * @param title 标题
	 * @param type html_url的类型，如register_deal
	 */
	public static void showWebViewActivity(Context context, String title, String type) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("type_title", title);
		// type is sent under type_url, which the web view screen uses to find the page.
		intent.putExtra("type_url", type);
		context.startActivity(intent);
	}

	/**
	 * 手势密码解锁
	 * 
	 * @param page 1 启动时，2 从设置进入，3 屏幕关闭后
	 */
	public static void UnlockGesturePwd(Activity activity, int page) {
		Intent intent = new Intent(activity, UnlockGesturePasswordActivity.class);
		// The page code is 1 for launch, 2 when opened from settings and 3 after the screen turns
		// off.
		intent.putExtra(UnlockGesturePasswordActivity.BUNDLE_KEY_PAGE, page);
		activity.startActivity(intent);
	}
}
