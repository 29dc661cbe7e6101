/*
 * Moves an ImageIndicatorView to its next page on the main thread, wrapping from the last page to
 * the first. The first step comes startMs after loop(), and each step re-posts itself after
 * intervalMs. It needs to be enabled before loop() is called.
 */
package com.calmezo.widgets;

import android.os.Handler;
import android.os.Looper;

/**
 * 广告自动轮播：每隔 intervalMs 翻到下一页，到最后一页后回到第一页
 */
public class AutoPlayManager {
	private ImageIndicatorView indicatorView;
	private boolean broadcastEnable = false;
	private long startMs = 3000;
	private long intervalMs = 3000;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			// 视图已移出窗口（页面销毁）时停止
			if (!broadcastEnable || indicatorView.getWindowToken() == null) {
				return;
			}
			int count = indicatorView.getTotalCount();
			if (count > 0) {
				// Wraps with modulo; with 3 pages, index 2 goes to 0, and with no pages nothing
				// changes.
				indicatorView.setCurrentItem((indicatorView.getCurrentIndex() + 1) % count);
			}
			// Re-posts after each step, so a new intervalMs set later takes effect from the next
			// step.
			handler.postDelayed(this, intervalMs);
		}
	};

	public AutoPlayManager(ImageIndicatorView indicatorView) {
		this.indicatorView = indicatorView;
	}

	public void setBroadcastEnable(boolean enable) {
		broadcastEnable = enable;
	}

	public void setBroadcastTimeIntevel(long startMs, long intervalMs) {
		this.startMs = startMs;
		this.intervalMs = intervalMs;
	}

	public void loop() {
		if (broadcastEnable) {
			// Does nothing unless enabled, so setBroadcastEnable(true) has to come first.
			handler.postDelayed(next, startMs);
		}
	}
}
