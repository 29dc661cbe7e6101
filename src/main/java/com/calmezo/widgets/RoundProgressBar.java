/*
 * Draws a circular progress indicator made of a full background ring, a progress arc and,
 * optionally, a centered percentage number with a smaller "%". The arc starts at the top and
 * sweeps clockwise in proportion to progress/max. Colors, sizes, max and style are read once from
 * XML attributes in the constructor, with density-scaled defaults. setProgress and the color
 * setters store the new value and call postInvalidate so onDraw repaints with it.
 */
package com.calmezo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calmezo.activity.R;

/**
 * 圆形进度条：底环、进度弧（STROKE 为弧线，FILL 为扇形）和中间的百分比文字
 */
public class RoundProgressBar extends View {
	/**
	 * Values of the style attribute: STROKE draws the progress as an open arc and FILL as a pie
	 * slice from the center; any other value is drawn like STROKE.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float textOtherSize;
	private float roundWidth;
	private int max;
	private float progress;
	private boolean textIsDisplayable;
	private boolean textOtherIsDisplayable;
	private int style;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Density turns the dp defaults into pixels, e.g. at density 2 the default ring width is 8
		// px and the default text size 30 px.
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.BLUE);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.BLUE);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
		textOtherSize = a.getDimension(R.styleable.RoundProgressBar_textOtherSize, 10 * density);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 4 * density);
		// Divisor for both the sweep angle and the percentage text.
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		textOtherIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textOtherIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Inset by half the stroke so the ring's outer edge touches the shorter side instead of
		// being clipped, e.g. a 100x80 px view with an 8 px ring gives radius 40 - 4 = 36.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		// 底环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);
		// 进度
		paint.setColor(roundProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Degrees of arc, e.g. progress 25 of max 100 gives 90; with -90 as the start angle the
		// arc begins at twelve o'clock.
		float sweep = 360 * progress / max;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
		if (!textIsDisplayable) {
			return;
		}
		// 百分比文字，"%" 用 textOtherSize
		String number = String.valueOf((int) (progress * 100 / max));
		// Switches back to fill because the ring left the paint in STROKE mode.
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		float numberWidth = paint.measureText(number);
		// Width of the "%" part, measured at its own smaller size so that the number and the sign
		// are centered together.
		float otherWidth = 0;
		if (textOtherIsDisplayable) {
			paint.setTextSize(textOtherSize);
			otherWidth = paint.measureText("%");
		}
		float x = cx - (numberWidth + otherWidth) / 2;
		// The baseline sits a third of the text size below the center, which puts the digits
		// roughly in the middle vertically.
		float y = cy + textSize / 3;
		// The size has to be restored because measuring "%" changed it.
		paint.setTextSize(textSize);
		canvas.drawText(number, x, y, paint);
		if (textOtherIsDisplayable) {
			paint.setTextSize(textOtherSize);
			canvas.drawText("%", x + numberWidth, y, paint);
		}
	}

	/** 进度条颜色（颜色值，不是资源 id） */
	public void setRoundProgressColor(int roundProgressColor) {
		this.roundProgressColor = roundProgressColor;
		postInvalidate();
	}

	/** 文字颜色（颜色值，不是资源 id） */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		postInvalidate();
	}

	/** 进度 0..max，超出的按边界画 */
	public void setProgress(float progress) {
		// Clamps into 0..max, e.g. 120 with max 100 becomes 100 and -5 becomes 0; postInvalidate
		// also works when this is called off the UI thread.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
