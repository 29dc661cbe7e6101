/*
 * Shows the user's investment records under three tabs, each backed by its own cached list, its
 * own response handler and its own request type code. A tab tap goes through setCurrentFregment,
 * which shows that tab's cache or requests page 1 when the cache is empty. The handler fills the
 * cache and redraws it only if its tab is still the selected one. mState, shared with the
 * handlers, tells a normal load (0, dialog shown) from a pull refresh (1, stopRefresh called on
 * completion). onRefresh re-requests the current tab under state 1.
 */
package com.calmezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.reflect.TypeToken;
import com.calmezo.activity.R;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.adapter.InvestRecordAdapter;
import com.calmezo.bean.TenderList;
import com.calmezo.fragment.IndexFragment;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.InvestRecordComparator;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.TopNavButton;
import com.calmezo.widgets.dialog.LoadingDialog;
import com.calmezo.widgets.xlistview.IXListViewRefreshListener;
import com.calmezo.widgets.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

@SuppressWarnings("unused")
public class InvestRecordActivity extends BaseActivity implements IXListViewRefreshListener,View.OnClickListener{

	private final static String TAG = IndexFragment.class.getSimpleName();
	private static final int PAGE_0 = 0;
	private static final int PAGE_1 = 1;
	private static final int PAGE_2 = 2;

	private static Activity mContext;
	private LoadingDialog loadingDialog;

	private TopNavButton mTopNavButton;
	private XListView mPullToRefreshListView;
	private InvestRecordAdapter mAdapter = null;
	/**
	 * Each tab's cache is null until that tab's first successful response with data, and every
	 * later such response replaces it; setCurrentFregment shows it instead of requesting again.
	 */
	private ArrayList<TenderList> yltList = null;
	private ArrayList<TenderList> hdyList = null;
	private ArrayList<TenderList> cdbList = null;
	private int page = 1; // 页码
	/**
	 * Holds PAGE_0, PAGE_1 or PAGE_2. The handlers compare against it, so a response for a tab the
	 * user has already left updates only that tab's cache.
	 */
	private int currentPage = PAGE_0; // 当前显示的标签页
	private ImageButton btn_back, home;

	private int currPage = 1;

	@Override
	protected void onDestroy() {
		// This screen's own loading dialog closes with it, like the base class's.
		loadingDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_invest_record;
	}

	@Override
	protected void initView() {
		mTopNavButton = UIHelper.findViewById(this, R.id.top_nav_btn);
		mPullToRefreshListView = UIHelper.findViewById(this, R.id.ilistview);
		mPullToRefreshListView.setPullRefreshEnable(this);
		// Created before setCurrentFregment below, because the first request reaches
		// loadingDialog.show() through loadingDialogShow.
		loadingDialog = new LoadingDialog(this);
		btn_back = UIHelper.findViewById(this, R.id.btn_back);
		home = UIHelper.findViewById(this, R.id.btn_home);
		home.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InvestRecordActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
		btn_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopNavButton.onTaoNavChanged(PAGE_0); //默认选择月利通
		// initTopNav must register the three tab actions before the first tab is loaded;
		// setCurrentFregment also repeats the onTaoNavChanged call above.
		initTopNav();
		setCurrentFregment(PAGE_0);
	}

	private void initTopNav() {
		mTopNavButton.setButtonTitle(this);
		mTopNavButton.setYltButtonClick(new TopNavButton.Action() {
			@Override
			public void performAction(View view) {
				setCurrentFregment(PAGE_0);
			}
		});

		mTopNavButton.setCdbButtonClick(new TopNavButton.Action() {
			@Override
			public void performAction(View view) {
				setCurrentFregment(PAGE_1);
			}
		});

		mTopNavButton.setHdyButtonClick(new TopNavButton.Action() {
			@Override
			public void performAction(View view) {
				setCurrentFregment(PAGE_2);
			}
		});
	}

	/**
	 * 根据索引，切换当前显示的列表
	 * 
	 * @param index
	 *            索引
	 */
	private void setCurrentFregment(int index) {
		// Resets to the normal-load state, so a request started here shows the loading dialog;
		// onRefresh sets 1 instead, and the success handlers stop the refresh only in that state.
		mState = 0;
		mTopNavButton.onTaoNavChanged(index);
		switch (index) {
		case PAGE_0: // 月利通
			currentPage = PAGE_0;
			// An empty list counts as not loaded, so a tab whose last response held an empty array
			// is requested again on every visit.
			if (yltList == null || yltList.size() == 0) {
				sendRequestBorrowList(PAGE_0);
			} else {
				// 不为空的话直接显示
				notifyDataSetChanged(yltList);
			}
			break;
		case PAGE_1: // 承兑宝
			currentPage = PAGE_1;
			if (cdbList == null || cdbList.size() == 0) {
				sendRequestBorrowList(PAGE_1);
			} else {
				// 不为空的话直接显示
				notifyDataSetChanged(cdbList);
			}
			break;
		case PAGE_2: // 好定盈
			currentPage = PAGE_2;
			if (hdyList == null || hdyList.size() == 0) {
				sendRequestBorrowList(PAGE_2);
			} else {
				// 不为空的话直接显示
				notifyDataSetChanged(hdyList);
			}
			break;
		default:
			break;
		}
	}

	private void loadingDialogShow() {
		// mState 1 means a pull refresh, which runs without the dialog.
		if (mState == 0) { // 正常情况
			loadingDialog.show();
		}
	}

	/**
	 * The parameter shadows the page field. Each tab sends its own type code with page number 1
	 * and gets its own handler, which writes the matching cache list.
	 */
	private void sendRequestBorrowList(int page) {
		switch (page) {
		case PAGE_0:
			loadingDialogShow();
			HttpApi.userTenderList("1", 1, yltHandler);
			break;
		case PAGE_1:
			loadingDialogShow();
			HttpApi.userTenderList("2", 1, cdbHandler);
			break;
		case PAGE_2:
			loadingDialogShow();
			HttpApi.userTenderList("3", 1, hdyHandler);
			break;
		default:
			break;
		}
	}

	private void notifyDataSetChanged(ArrayList<TenderList> datas) {
		// Null empties whatever the current adapter holds, and that adapter stays on the list
		// view.
		if (datas == null) {
			if (mAdapter != null) {
				mAdapter.clear();
			}
		} else {
			// The sort reorders the cached list itself, so the cache keeps the comparator's order.
			// A new adapter is built and set on every call rather than reusing the old one.
			Collections.sort(datas, new InvestRecordComparator());
			mAdapter = new InvestRecordAdapter(this, datas);
			mPullToRefreshListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * On status "1" with non-empty data this replaces yltList and shows it while its tab is
	 * selected. Any other status only toasts the message, and the list on screen stays as it was.
	 */
	private AsyncHttpResponseHandler yltHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG + "月利通", result);
			// Hidden before parsing, so the dialog also goes away when jr comes back null.
			loadingDialog.hide();
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					// An empty data string keeps the previous yltList and leaves the screen
					// unchanged.
					if (!StringUtils.isEmpty(jr.getData())) {
						yltList = JsonUtils.formJsonList(jr.getData(), new TypeToken<List<TenderList>>() {
						}.getType());
						// The cache is updated even if the user switched tabs while waiting, but
						// only the selected tab's list is redrawn.
						if (currentPage == PAGE_0)
							notifyDataSetChanged(yltList);
					}
				} else {
					if (!StringUtils.isEmpty(jr.getMsg())) {
						ToastUtils.showToast(InvestRecordActivity.this, jr.getMsg());
					}
				}
			}
			// Only a pull refresh is stopped here; onFailure calls stopRefresh in every state.
			if (mState == 1) {
				mPullToRefreshListView.stopRefresh();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			DWLog.e("TAG", "数据加载失败");
			loadingDialog.hide();
			mPullToRefreshListView.stopRefresh();
		}
	};

	/**
	 * Same flow as yltHandler for cdbList and PAGE_1, with one difference: a status other than "1"
	 * that carries a message also redraws cdbList.
	 */
	private AsyncHttpResponseHandler cdbHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG + "承兑宝", result);
			loadingDialog.hide();
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					if (!StringUtils.isEmpty(jr.getData())) {
						cdbList = JsonUtils.formJsonList(jr.getData(), new TypeToken<List<TenderList>>() {
						}.getType());
						if (currentPage == PAGE_1)
							notifyDataSetChanged(cdbList);
					}
				} else {
					if (!StringUtils.isEmpty(jr.getMsg())) {
						ToastUtils.showToast(InvestRecordActivity.this, jr.getMsg());
						// Shows the cached cdbList again after the message while its tab is
						// selected. If nothing was cached it is null, and the list is cleared.
						if (currentPage == PAGE_1)
							notifyDataSetChanged(cdbList);
					}
				}
			}
			if (mState == 1) {
				mPullToRefreshListView.stopRefresh();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			DWLog.e("TAG", "数据加载失败");
			loadingDialog.hide();
			mPullToRefreshListView.stopRefresh();
		}

	};

	/**
	 * Same flow as cdbHandler for hdyList and PAGE_2, including the redraw after an error message.
	 */
	private AsyncHttpResponseHandler hdyHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG + "好定盈", result);
			loadingDialog.hide();
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					if (!StringUtils.isEmpty(jr.getData())) {
						hdyList = JsonUtils.formJsonList(jr.getData(), new TypeToken<List<TenderList>>() {
						}.getType());
						if (currentPage == PAGE_2)
							notifyDataSetChanged(hdyList);
					}
				} else {
					if (!StringUtils.isEmpty(jr.getMsg())) {
						ToastUtils.showToast(InvestRecordActivity.this, jr.getMsg());
						// Shows the cached hdyList again after the message while its tab is
						// selected. If nothing was cached it is null, and the list is cleared.
						if (currentPage == PAGE_2)
							notifyDataSetChanged(hdyList);
					}
				}
			}
			if (mState == 1) {
				mPullToRefreshListView.stopRefresh();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			DWLog.e("TAG", "数据加载失败");
			loadingDialog.hide();
			mPullToRefreshListView.stopRefresh();
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onRefresh() {
		// Marks a pull refresh, which skips the dialog and lets the success handler stop the
		// refresh. The current tab is requested from page 1 even when cached, and its cache is
		// replaced only when the response carries data.
		mState = 1;
		switch (currentPage) {
		case PAGE_0: // 月利通
			sendRequestBorrowList(PAGE_0);
			break;
		case PAGE_1: // 承兑宝
			sendRequestBorrowList(PAGE_1);
			break;
		case PAGE_2: // 好定盈
			sendRequestBorrowList(PAGE_2);
			break;
		default:
			break;
		}
	}

}
