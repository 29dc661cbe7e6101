/*
 * Working replacement for the date-wheel library's com.widget.time.ScreenInfo (not the
 * vendor's code): only the members this app calls.
 */
package com.widget.time;

import android.app.Activity;

/** 屏幕信息 */
public class ScreenInfo {
	private final int mHeight;

	public ScreenInfo(Activity activity) {
		mHeight = activity.getResources().getDisplayMetrics().heightPixels;
	}

	/** 屏幕高度（像素） */
	public int getHeight() {
		return mHeight;
	}
}
