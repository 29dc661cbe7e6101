/*
 * Animates a TextView's text from 0 up to a target number. Callers set the target with withNumber
 * and may call setDuration, then call start(). The int overload shows whole numbers and the float
 * overload shows two decimals. Each start() builds a new ValueAnimator: every frame formats the
 * animated value into the text, and on end the exact target is written and the end listener, if
 * one is set, is called.
 */
package com.calmezo.widgets;

import java.text.DecimalFormat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字从 0 增长到目标值的 TextView
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

	public interface EndListener {
		void onEndFinish();
	}

	/**
	 * The pattern gives at least one integer digit and exactly two decimals, e.g. 3.14159f shows
	 * as "3.14" and 0.5f as "0.50".
	 */
	private static final DecimalFormat FORMAT = new DecimalFormat("##0.00");
	private float number;
	/**
	 * Chosen by whichever withNumber overload ran last; format() reads it on every frame, so it
	 * also applies to an animation already running.
	 */
	private boolean isInt;
	private long duration = 1500;
	private ValueAnimator animator;
	private EndListener endListener;

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public RiseNumberTextView withNumber(float number) {
		this.number = number;
		isInt = false;
		return this;
	}

	@Override
	public RiseNumberTextView withNumber(int number) {
		this.number = number;
		isInt = true;
		return this;
	}

	@Override
	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	@Override
	public void start() {
		if (animator != null) {
			// 重新开始时丢弃上一次的结束回调
			animator.removeAllListeners();
			animator.cancel();
		}
		// A new animator per call means each start() runs again from 0, even if the previous run
		// had already reached the target.
		animator = ValueAnimator.ofFloat(0, number);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(format((Float) animation.getAnimatedValue()));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Writes the target itself, so the final text does not depend on the last frame's
				// animated value.
				setText(format(number));
				// 监听在 start() 之后才设置，所以结束时再取
				if (endListener != null) {
					endListener.onEndFinish();
				}
			}
		});
		animator.start();
	}

	@Override
	public void setOnEnd(EndListener callback) {
		endListener = callback;
	}

	private String format(float value) {
		// Integer mode truncates toward zero, so an animated 42.9f shows as "42".
		return isInt ? String.valueOf((int) value) : FORMAT.format(value);
	}
}
