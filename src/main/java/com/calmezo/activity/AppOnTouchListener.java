/*
 * Callback for handing a MotionEvent on to a listener.
 */
package com.calmezo.activity;

import android.view.MotionEvent;

public interface AppOnTouchListener {
	void onTouchEvent(MotionEvent event);
}
