/*
 * Draws an on/off switch as a rounded track with a round knob, animated by a rebound spring whose
 * value runs from 0 (off) to 1 (on). A click flips the state and then notifies the listener, while
 * setToggleOn and setToggleOff change the state without notifying. Each spring update invalidates
 * the view, and onDraw maps the clamped spring value to the track color, the shrinking off-fill
 * and the knob position. Colors and border width come from XML attributes, with built-in defaults.
 */
package com.calmezo.widgets.tooglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calmezo.activity.R;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

/**
 * 开关按钮：点击切换并回调，setToggleOn/Off 只改状态不回调；用 rebound 弹簧做动画
 */
public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private int onColor = Color.parseColor("#4ebb7f");
	private int offBorderColor = Color.parseColor("#dadbda");
	private int offColor = Color.WHITE;
	private int spotColor = Color.WHITE;
	private float borderWidth;
	private boolean toggleOn = false;
	private OnToggleChanged listener;
	private Spring spring;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default border is 2 dp in pixels; the attribute read below replaces it when it is
		// set.
		borderWidth = 2 * getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
		borderWidth = a.getDimension(R.styleable.ToggleButton_borderWidth, borderWidth);
		offBorderColor = a.getColor(R.styleable.ToggleButton_offBorderColor, offBorderColor);
		offColor = a.getColor(R.styleable.ToggleButton_offColor, offColor);
		onColor = a.getColor(R.styleable.ToggleButton_onColor, onColor);
		spotColor = a.getColor(R.styleable.ToggleButton_spotColor, spotColor);
		a.recycle();

		spring = SpringSystem.create().createSpring();
		// The spring value may pass 0 or 1 while it settles, which is why onDraw clamps it.
		spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(50, 7));
		spring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring s) {
				invalidate();
			}
		});
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is flipped first, so the listener receives the new value.
				setToggle(!toggleOn);
				if (listener != null) {
					listener.onToggle(toggleOn);
				}
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		listener = onToggleChanged;
	}

	public void setToggleOn() {
		setToggle(true);
	}

	public void setToggleOff() {
		setToggle(false);
	}

	private void setToggle(boolean on) {
		toggleOn = on;
		if (getWindowToken() == null) {
			// 还没显示时直接到位，不做动画
			spring.setCurrentValue(on ? 1 : 0);
			invalidate();
		} else {
			// When attached, only the target moves; each spring update then invalidates until the
			// spring settles.
			spring.setEndValue(on ? 1 : 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Defaults to 50x30 dp, e.g. 100x60 px at density 2; resolveSize lets an exact or smaller
		// parent spec win.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// Half the shorter side, so in a 100x60 view the track ends and the knob have radius 30.
		float radius = Math.min(w, h) / 2;
		float cy = h / 2;
		float value = (float) SpringUtil.clamp(spring.getCurrentValue(), 0, 1);
		// The border fades from the off border color toward the on color as the value rises, for
		// example it is an even mix at 0.5.
		int borderColor = blend(offBorderColor, onColor, value);
		// 外框：关时灰边，开时整块 onColor
		paint.setColor(borderColor);
		rect.set(0, cy - radius, w, cy + radius);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 关闭时的底色，打开过程中缩小消失
		float inner = (radius - borderWidth) * (1 - value);
		if (inner > 0) {
			float cx = w / 2;
			float halfW = (w / 2 - borderWidth) * (1 - value);
			paint.setColor(offColor);
			rect.set(cx - halfW, cy - inner, cx + halfW, cy + inner);
			canvas.drawRoundRect(rect, inner, inner, paint);
		}
		// 圆点
		float spotX = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, radius, w - radius);
		// The knob is a border-colored disc with a smaller spot-colored disc on top, which leaves
		// a ring of borderWidth.
		paint.setColor(borderColor);
		canvas.drawCircle(spotX, cy, radius, paint);
		paint.setColor(spotColor);
		canvas.drawCircle(spotX, cy, radius - borderWidth, paint);
	}

	/**
	 * Linear interpolation per channel, alpha included; ratio 0 returns from, 1 returns to, and
	 * the int casts truncate.
	 */
	private static int blend(int from, int to, float ratio) {
		float inv = 1 - ratio;
		return Color.argb((int) (Color.alpha(from) * inv + Color.alpha(to) * ratio),
				(int) (Color.red(from) * inv + Color.red(to) * ratio),
				(int) (Color.green(from) * inv + Color.green(to) * ratio),
				(int) (Color.blue(from) * inv + Color.blue(to) * ratio));
	}
}
