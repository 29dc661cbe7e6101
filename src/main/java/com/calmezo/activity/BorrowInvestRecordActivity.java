/*
 * Loads and shows the tender records of one borrow, page by page, with the borrow id taken from
 * the "args" intent extra. initView reads the id and requests page currPage through HttpApi. On a
 * status "1" reply, mHandler parses the data into BorrowTender items, and executeOnLoadDataSuccess
 * appends them to the shared borrowTenders list behind the adapter. onLoadMore is called from the
 * XListView footer; it sets mState to 2 and repeats the request. currPage moves forward only after
 * a full page arrives, and a short page turns further loading off.
 */
package com.calmezo.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calmezo.MainApp;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.adapter.BorrowInvestRecordAdapter;
import com.calmezo.bean.BorrowTender;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.TDevice;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.title.CustomBackTitle;
import com.calmezo.widgets.xlistview.IXListViewLoadMore;
import com.calmezo.widgets.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BorrowInvestRecordActivity extends BaseActivity implements IXListViewLoadMore {
	public static final String TAG = "BorrowInvestRecordActivity";
	/**
	 * One-based page number sent with each request. It changes only in executeOnLoadDataSuccess,
	 * so a retry after a failure asks for the same page again.
	 */
	private int currPage = 1;
	private String borrowId;
	private XListView mPullToRefreshListView;
	private CustomBackTitle mCustomBackTitle;
	private BorrowInvestRecordAdapter mAdapter;
	/**
	 * The adapter displays this list, and each page is appended to it. It is never cleared, so it
	 * grows with every load-more.
	 */
	private List<BorrowTender> borrowTenders = new ArrayList<BorrowTender>();
	

	@Override
	protected int getLayoutId() {
		return R.layout.activity_borrow_invest_record;
	}

	@Override
	protected void initView() {
		MainApp.setAcStack(this);
		mPullToRefreshListView = UIHelper.findViewById(this, R.id.listview);
		// Makes this activity the load-more listener, so the footer triggers onLoadMore.
		mPullToRefreshListView.setPullLoadEnable(this);
		initTitle();
		Intent data = getIntent();
		if(data == null) {
			throw new RuntimeException("you must provide a args info to display");
		}
		// This is null when the extra is absent, and it is passed to the request as it is.
		borrowId = data.getStringExtra("args");
		sendRequestBorrowTender();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
		mCustomBackTitle.setTitle("投资记录");
		mCustomBackTitle.setDisplayHomeAsUpEnabled(new CustomBackTitle.Action() {
			@Override
			public void performAction(View view) {
				onBackPressed();
			}
		});
		mCustomBackTitle.setBackHomeAction(new CustomBackTitle.Action() {
			@Override
			public void performAction(View view) {
				MainApp.finishAcStack();
				UIHelper.showMainActivity(mContext);
			}
		});
	}
	
	private void sendRequestBorrowTender() {
		if(NetworkUtils.isNetConnected(this)) {
			loadingDialogShow();
			HttpApi.borrowTender(borrowId, currPage, mHandler);
		} else {
			ToastUtils.showToast(this);
			// Ends the footer's loading state after the offline toast, so the user can pull again.
			mPullToRefreshListView.stopLoadMore();
		}
	}
	
	// 仅在首次加载时显示加载框
	private void loadingDialogShow() {
		if(mState == 0) {
			loadingDialog.show();
		}
	}
	
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,  byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			// The dialog and the load-more footer are closed before the status is checked, so they
			// also close when the server reports an error or the reply cannot be read.
			loadingDialog.hide();
			mPullToRefreshListView.stopLoadMore();
			JsonResult jr = JsonResult.getJsonResult(result);
			if(jr != null) {
				if("1".equals(jr.getStatus())) {
					List<BorrowTender> datas = JsonUtils.formJsonList(jr.getData(), new TypeToken<List<BorrowTender>>() {}.getType());
					executeOnLoadDataSuccess(datas);
				} else {
					// 获取数据错误
					if(!StringUtils.isEmpty(jr.getMsg())) 
						ToastUtils.showToast(mContext, jr.getMsg());
				}
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,  byte[] responseBody, Throwable error) {
			DWLog.e(TAG, "获取标投资记录失败");
			loadingDialog.hide();
			mPullToRefreshListView.stopLoadMore();
		}
	};
	
	private void notifyDataSetChanged() {
		if(mAdapter == null) {
			// The adapter is created on the first successful reply and bound to the same
			// borrowTenders instance, so later pages only need a notify.
			mAdapter = new BorrowInvestRecordAdapter(BorrowInvestRecordActivity.this, borrowTenders);
			mPullToRefreshListView.setAdapter(mAdapter);
		} 
		mAdapter.notifyDataSetChanged();
	}
	
	// mState 为 2 表示加载更多
	private void executeOnLoadDataSuccess(List<BorrowTender> datas) {
		if(mState == 2) {
			mPullToRefreshListView.stopLoadMore();
		}
		borrowTenders.addAll(datas);
		notifyDataSetChanged();
		// With a page size of 10, a full page of 10 items moves currPage from 1 to 2, and a page
		// of 4 disables pull loading. An empty load-more page only shows a toast and leaves both
		// currPage and loading unchanged.
		if(datas.size() == 0 && mState == 2) {
			ToastUtils.showToast(this, "没有数据");
		} else if(datas.size() < TDevice.getPageSize()){
			mPullToRefreshListView.disablePullLoad();
			if(mState == 2) {
				ToastUtils.showToast(this, "没有更多数据");
			} else {
				DWLog.d(TAG, "没有更多数据");
			}
		} else {
			currPage++;
			DWLog.i(TAG, "currPage=" + currPage);
		}
	}

	@Override
	public void onLoadMore() {
		// Marks the request as a load-more: no loading dialog is shown, and short or empty pages
		// show toasts instead of log lines.
		mState = 2;
		sendRequestBorrowTender();
	}

}
