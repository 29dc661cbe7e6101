/*
 * A 3x3 gesture grid view. Touch events map points to cells and fill mPattern, with mDrawLookup as
 * the matching per-cell flag grid. Passing over a cell adds it once, and jumping over a cell in a
 * straight line also adds the cell in between. The listener is told when a pattern starts, when
 * each cell is added, when the finger lifts with the whole pattern, and when a cancel clears it.
 * onDraw paints lines and circles from that same state, coloured by the display mode.
 */
package com.calmezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.calmezo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码九宫格：按下、滑过格子连线，抬起时回调整个图案
 */
public class LockPatternView extends View {
	/**
	 * Values of the aspect attribute: square, width locked, or height locked; they drive
	 * onMeasure.
	 */
	private static final int ASPECT_SQUARE = 0;
	private static final int ASPECT_LOCK_WIDTH = 1;
	private static final int ASPECT_LOCK_HEIGHT = 2;
	private static final int COLOR_NORMAL = 0xFFB8C4D0;
	private static final int COLOR_CORRECT = 0xFF2ECC71;
	private static final int COLOR_WRONG = 0xFFE74C3C;

	/** 格子，行列 0..2，用 Cell.of(row, column) 取得（同一格同一对象） */
	public static class Cell {
		/**
		 * Every cell is created once up front, so the same row and column always give the same
		 * object and can be compared with ==.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
					sCells[i][j] = new Cell(i, j);
		}
		final int row;
		final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			// row and column must be 0..2, or the array lookup throws.
			return sCells[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** 图案显示方式：正常/动画为绿色，错误为红色 */
	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final int mAspect;
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	/**
	 * Cells in the order they were added; it holds at most 9, because a cell already flagged in
	 * mDrawLookup is never added again.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * mDrawLookup[row][column] is true exactly when that cell is in mPattern; resetPattern clears
	 * both together.
	 */
	private final boolean[][] mDrawLookup = new boolean[3][3];
	private OnPatternListener mOnPatternListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	/**
	 * True from the first added cell until the finger lifts or the gesture is cancelled; while
	 * true, onDraw extends the line to the finger.
	 */
	private boolean mPatternInProgress = false;
	private boolean mEnableHapticFeedback = true;
	/**
	 * Last touch point, used as the loose end of the line; -1 means no touch yet.
	 */
	private float mInProgressX = -1, mInProgressY = -1;
	/**
	 * Size of one grid square, a third of the padded width or height, set in onSizeChanged.
	 */
	private float mSquareWidth, mSquareHeight;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		// An unset attribute falls back to a square view.
		mAspect = a.getInt(R.styleable.LockPatternView_aspect, ASPECT_SQUARE);
		a.recycle();
		// Stroke widths are given in dp and scaled by the screen density, so a 2 dp circle stroke
		// is 6 px at density 3.
		float density = getResources().getDisplayMetrics().density;
		mCirclePaint.setStrokeWidth(2 * density);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(6 * density);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
		mLinePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mEnableHapticFeedback = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		// invalidate makes the new colour show at once.
		invalidate();
	}

	/** 清除图案（不回调 onPatternCleared） */
	public void clearPattern() {
		// No listener is called, unlike a cancelled touch.
		resetPattern();
		invalidate();
	}

	/**
	 * Also sets the mode back to Correct, so a Wrong colour does not carry over to the next
	 * attempt.
	 */
	private void resetPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				mDrawLookup[i][j] = false;
		mDisplayMode = DisplayMode.Correct;
		mPatternInProgress = false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Padding is taken out before dividing; a 300 px width with 15 px padding on each side
		// gives 90 px squares.
		mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
		mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		switch (mAspect) {
		case ASPECT_SQUARE:
			// Square uses the smaller side for both sides; the other two modes shrink only the
			// side they name.
			width = height = Math.min(width, height);
			break;
		case ASPECT_LOCK_WIDTH:
			height = Math.min(width, height);
			break;
		case ASPECT_LOCK_HEIGHT:
			width = Math.min(width, height);
			break;
		}
		setMeasuredDimension(width, height);
	}

	private float getCenterX(int column) {
		// Centre of a column: left padding plus whole squares plus half a square; column 1 with 90
		// px squares and 15 px padding is at 150.
		return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
	}

	private float getCenterY(int row) {
		return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
	}

	private float getRadius() {
		// Circles are drawn at 30% of the smaller square side.
		return Math.min(mSquareWidth, mSquareHeight) * 0.3f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 禁用时（如输错多次后的锁定）不响应
		if (!isEnabled()) {
			// Returning false means no touch is consumed while the view is disabled.
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch starts from an empty pattern.
			resetPattern();
			detectAndAddHit(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// The batched historical points are checked first, so a fast swipe does not skip a
			// cell between two events.
			for (int i = 0; i < event.getHistorySize(); i++) {
				detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			detectAndAddHit(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// Only lifting with at least one cell reports a pattern, and the listener gets a copy
			// it may keep.
			if (!mPattern.isEmpty()) {
				mPatternInProgress = false;
				if (mOnPatternListener != null)
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel is reported only while a pattern is in progress.
			if (mPatternInProgress) {
				resetPattern();
				if (mOnPatternListener != null)
					mOnPatternListener.onPatternCleared();
			}
			break;
		default:
			// Other actions are consumed without updating the finger position or redrawing.
			return true;
		}
		mInProgressX = x;
		mInProgressY = y;
		invalidate();
		return true;
	}

	private Cell hitCell(float x, float y) {
		if (x < getPaddingLeft() || y < getPaddingTop())
			return null;
		// Truncation picks the square; any point past the third square gives an index above 2 and
		// is rejected.
		int column = (int) ((x - getPaddingLeft()) / mSquareWidth);
		int row = (int) ((y - getPaddingTop()) / mSquareHeight);
		if (column > 2 || row > 2)
			return null;
		float dx = x - getCenterX(column), dy = y - getCenterY(row);
		// The hit radius is 40% of the side, larger than the drawn 30%, so touches slightly
		// outside a circle still count.
		float r = Math.min(mSquareWidth, mSquareHeight) * 0.4f;
		return dx * dx + dy * dy <= r * r ? Cell.of(row, column) : null;
	}

	private void detectAndAddHit(float x, float y) {
		Cell cell = hitCell(x, y);
		// Cells outside any hit circle, or already in the pattern, are ignored.
		if (cell == null || mDrawLookup[cell.row][cell.column])
			return;
		if (!mPattern.isEmpty()) {
			// 跳过了中间一格（同行、同列或对角）时把中间那格也连上
			Cell last = mPattern.get(mPattern.size() - 1);
			int dr = cell.row - last.row, dc = cell.column - last.column;
			// Both offsets are even only for a jump of two along a row, a column or a diagonal;
			// from (0,0) to (2,2) the middle is (1,1), while a knight-like move to (2,1) adds no
			// middle. A zero offset cannot occur, because an already drawn cell returned earlier.
			if (dr % 2 == 0 && dc % 2 == 0) {
				Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
				if (!mDrawLookup[middle.row][middle.column])
					addCell(middle);
			}
		}
		addCell(cell);
	}

	private void addCell(Cell cell) {
		if (mPattern.isEmpty()) {
			// The first cell starts a new attempt: in progress, green, and onPatternStart fires
			// before the first onPatternCellAdded.
			mPatternInProgress = true;
			mDisplayMode = DisplayMode.Correct;
			if (mOnPatternListener != null)
				mOnPatternListener.onPatternStart();
		}
		mDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mOnPatternListener != null)
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		if (mEnableHapticFeedback)
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only Wrong is drawn red; Correct and Animate both use the green colour.
		int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		float radius = getRadius();
		// 连线，绘制中再连到手指位置
		if (!mPattern.isEmpty()) {
			// rewind clears the path and keeps its memory, because the path is rebuilt on every
			// draw.
			mPath.rewind();
			for (int i = 0; i < mPattern.size(); i++) {
				Cell cell = mPattern.get(i);
				if (i == 0)
					mPath.moveTo(getCenterX(cell.column), getCenterY(cell.row));
				else
					mPath.lineTo(getCenterX(cell.column), getCenterY(cell.row));
			}
			if (mPatternInProgress)
				mPath.lineTo(mInProgressX, mInProgressY);
			mLinePaint.setColor(color);
			// setColor sets the alpha from the colour, so the partial transparency has to be
			// applied after it.
			mLinePaint.setAlpha(0x99);
			canvas.drawPath(mPath, mLinePaint);
		}
		// 圆圈，选中的带实心点
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float cx = getCenterX(j), cy = getCenterY(i);
				mCirclePaint.setStyle(Paint.Style.STROKE);
				// Selected cells use the mode colour and unselected ones the grey; selected cells
				// also get a filled dot at 35% of the radius.
				mCirclePaint.setColor(mDrawLookup[i][j] ? color : COLOR_NORMAL);
				canvas.drawCircle(cx, cy, radius, mCirclePaint);
				if (mDrawLookup[i][j]) {
					mCirclePaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(cx, cy, radius * 0.35f, mCirclePaint);
				}
			}
		}
	}
}
