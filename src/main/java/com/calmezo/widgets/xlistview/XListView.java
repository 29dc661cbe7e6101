/*
 * A ListView with pull-down-to-refresh and with load-more by pulling up, clicking the footer or
 * scrolling to the end. onTouchEvent turns vertical drags into a header height or a footer bottom
 * margin, each scaled down by OFFSET_RADIO, and updates the arrow and hint texts. On release it
 * either starts a refresh or a load, or lets the header and footer spring back. Refresh and load
 * each keep a flag that blocks a second start until the caller reports completion with stopRefresh
 * or stopLoadMore. The list registers itself as its own scroll listener and forwards every event
 * to the listener set by callers.
 */
package com.calmezo.widgets.xlistview;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.activity.R;

/**
 * 下拉刷新、上拉加载更多的ListView。头部总是加入（列表位置比适配器下标大1），
 * 刷新与加载更多在设置监听后才开启；点击底部也会加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Shared by header and footer: NORMAL means the pull is below the trigger distance, READY
	 * means releasing will trigger, and LOADING lasts while the listener's work runs.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** 手指移动距离与头部、底部拉伸距离之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 底部上拉超过此距离（px）松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * The caller's scroll listener; setOnScrollListener is overridden to store it here because the
	 * list keeps itself as the real listener.
	 */
	private OnScrollListener mScrollListener;
	private IXListViewRefreshListener mRefreshListener;
	private IXListViewLoadMore mLoadMoreListener;

	// 头部
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private boolean mEnablePullRefresh = false;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	/**
	 * -1 marks that no gesture is in progress; onTouchEvent resets it on release and seeds it from
	 * the first event it sees.
	 */
	private float mLastY = -1;
	/**
	 * The latest totalItemCount from onScroll, which includes the header and footer; it is used to
	 * tell when the last row is visible.
	 */
	private int mTotalItemCount;
	private int mScrollState = SCROLL_STATE_IDLE;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Calls super because the override below only stores the caller's listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：外层LinearLayout内的容器高度即可见高度，初始为0
		LinearLayout header = new LinearLayout(context);
		// The container is added with height 0, so the header starts hidden; its layout params
		// height is what getHeaderHeight and setHeaderHeight read and write.
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, header, false);
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		addHeaderView(header, null, false);

		// 底部：内容隐藏时高度为0，点击加载更多
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts hidden; setPullLoadEnable shows it.
		setFooterVisible(false);
		addFooterView(footer, null, false);
	}

	/**
	 * 开启下拉刷新
	 */
	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		mRefreshListener = listener;
		mEnablePullRefresh = true;
	}

	/**
	 * 开启加载更多，显示底部
	 */
	public void setPullLoadEnable(IXListViewLoadMore listener) {
		mLoadMoreListener = listener;
		mEnablePullLoad = true;
		// Clears a loading flag left over from before, so the new listener can load right away.
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
		setFooterVisible(true);
	}

	/**
	 * 没有更多数据：关闭加载更多并隐藏底部
	 */
	public void disablePullLoad() {
		mEnablePullLoad = false;
		mPullLoading = false;
		setFooterVisible(false);
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The time is stamped only when a refresh actually ran, not on every call.
			mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		}
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the last position if no down event was recorded, so the first move has a delta of
		// 0 instead of a jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only while the first row is visible and either the header is
			// already open or the finger moves down, so pulling back up shrinks an open header
			// before the list scrolls.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 下拉头部
				setHeaderHeight((int) (deltaY / OFFSET_RADIO) + getHeaderHeight());
				// While refreshing, the header keeps its LOADING look however far it is dragged.
				if (!mPullRefreshing) {
					// Past the fixed content height a release will refresh; e.g. with 60 px of
					// content, a 90 px finger drag gives 50 px (NORMAL) and a 120 px drag gives
					// about 66 px (READY).
					setHeaderState(getHeaderHeight() > getHeaderContentHeight() ? STATE_READY : STATE_NORMAL);
				}
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// 上拉底部
				setFooterMargin(getFooterMargin() - (int) (deltaY / OFFSET_RADIO));
				// An upward drag has a negative delta, so the margin grows; more than 50 px of
				// margin, about 90 px of finger travel, makes the release load more.
				if (!mPullLoading) {
					setFooterState(getFooterMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
				}
			}
			break;
		// Every action other than down and move, up and cancel included, is treated as the end of
		// the gesture.
		default:
			// 松开
			mLastY = -1;
			if (getHeaderHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderHeight() > getHeaderContentHeight()) {
					// The flag is set before onRefresh, so if the listener calls stopRefresh right
					// away, the line below collapses the header to 0.
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				}
				// 刷新中停在头部高度，否则收起
				setHeaderHeight(mPullRefreshing ? getHeaderContentHeight() : 0);
			}
			// The footer margin is always reset on release; a load starts only past the threshold
			// and only if startLoadMore's own checks allow it.
			if (getFooterMargin() > 0) {
				if (getFooterMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				setFooterMargin(0);
			}
			break;
		}
		// super still handles every event, so the list scrolls as usual alongside these effects.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		mTotalItemCount = totalItemCount;
		// 用户滚动到底部时自动加载更多（布局引起的回调不算）
		if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 2
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// The > 2 check excludes a list holding only the header and footer; startLoadMore
			// blocks repeats while a load runs.
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			// Callers that implement IXScrollListener also get onXScrolling with this list.
			if (mScrollListener instanceof IXScrollListener) {
				((IXScrollListener) mScrollListener).onXScrolling(this);
			}
		}
	}

	private void startLoadMore() {
		// The drag, the footer click and scrolling to the end all come here, so this guard is what
		// stops a second load before stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore();
		}
	}

	// ----------------------- 头部 -----------------------

	private int getHeaderHeight() {
		// Reads the params height rather than the measured height, so a value just set by
		// setHeaderHeight is readable at once.
		return mHeaderContainer.getLayoutParams().height;
	}

	private int getHeaderContentHeight() {
		// 布局中固定的高度，未测量时也可用
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamped at 0, so an upward drag can close the header but never give it a negative
		// height.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_header_hint_loading
						: R.string.xlistview_header_hint_normal);
	}

	// ----------------------- 底部 -----------------------

	private void setFooterVisible(boolean visible) {
		// Reset so that showing or hiding the footer leaves no pull distance over from before.
		setFooterMargin(0);
		mFooterContent.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private int getFooterMargin() {
		// The footer pull is stored as the content's bottom margin, so the content's parent in the
		// footer layout must be a LinearLayout or this cast throws.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_footer_hint_loading
						: R.string.xlistview_footer_hint_normal);
	}
}
