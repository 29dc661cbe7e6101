/*
 * Shows the account's money records as a list that grows page by page from the server. initView
 * hooks the list's load-more callback to this activity and requests the first page.
 * sendRequestAccountLog asks HttpApi.userAccountLog for currPage. The handler parses a status "1"
 * reply into AccountLog objects and passes them to executeOnLoadDataSuccess, which appends them to
 * logLists and decides whether another page may be requested. onLoadMore sets mState to 2 before
 * each further request, which changes the dialog and toast behaviour.
 */
package com.calmezo.activity;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.adapter.TransactionRecordAdapter;
import com.calmezo.bean.AccountLog;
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

/**
 * 个人账户交易记录界面
 */
public class TransactionRecordActivity extends BaseActivity implements
		IXListViewLoadMore {
	private static final String TAG = TransactionRecordActivity.class
			.getSimpleName();
	private CustomBackTitle mCustomBackTitle;
	private XListView mPullToRefreshListView;
	private TransactionRecordAdapter mAdapter;
	private List<AccountLog> logLists = new ArrayList<AccountLog>();
	/**
	 * Page number sent to the server, starting at 1. It advances only after a full page arrives,
	 * so a partial or empty page is never skipped past.
	 */
	private int currPage = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_transaction_record;
	}

	@Override
	protected void initView() {
		mPullToRefreshListView = UIHelper.findViewById(this, R.id.listview);
		mPullToRefreshListView.setPullLoadEnable(this);
		initTitle();
		sendRequestAccountLog();
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
		mCustomBackTitle.setTitle("账户资金记录");
		mCustomBackTitle.setDisplayHomeAsUpEnabled(new CustomBackTitle.Action() {

			@Override
			public void performAction(View view) {
				onBackPressed();
			}
		});
		mCustomBackTitle.setBackHomeAction(new CustomBackTitle.Action() {

			@Override
			public void performAction(View view) {
				UIHelper.showMainActivity(mContext);
			}
		});
	}

	private void sendRequestAccountLog()
	{
		if (NetworkUtils.isNetConnected(this))
		{
			loadingDialogShow();
			HttpApi.userAccountLog(currPage, mHandler);
		} else
		{
			// Offline, the load-more footer must still be stopped or it keeps its loading state.
			// The toast then shows its default message.
			mPullToRefreshListView.stopLoadMore();
			ToastUtils.showToast(this);
		}
	}

	private void loadingDialogShow() {
		// The dialog appears only while mState is 0. Requests from onLoadMore, which sets mState
		// to 2, show no dialog.
		if (mState == 0) {
			loadingDialog.show();
		}
	}

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			// Success and failure both hide the dialog and stop load-more before anything else, so
			// the loading state ends even when the reply is unusable.
			loadingDialog.hide();
			mPullToRefreshListView.stopLoadMore();
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr != null) {
				// 成功
				if ("1".equals(jr.getStatus())) {
					String data = jr.getData();
					// An empty data field appends nothing and leaves currPage and pull loading
					// unchanged.
					if (!StringUtils.isEmpty(data)) {
						List<AccountLog> datas = JsonUtils.formJsonList(data,
								new TypeToken<List<AccountLog>>() {
								}.getType());
						executeOnLoadDataSuccess(datas);
					}
				}
				// 失败
				else {
					if (!StringUtils.isEmpty(jr.getMsg())) {
						ToastUtils.showToast(mContext, jr.getMsg());
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable e) {
			DWLog.e(TAG, "获取个人交易记录失败");
			loadingDialog.hide();
			mPullToRefreshListView.stopLoadMore();
		}
	};
	
	/**
	 * 通知适配器更新内容
	 */
	private void notifyDataSetChanged() {
		// The adapter is created on the first result and bound to logLists, the same list later
		// pages are appended to. After that, a notify is enough.
		if (mAdapter == null) {
			mAdapter = new TransactionRecordAdapter(TransactionRecordActivity.this, logLists);
			mPullToRefreshListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void executeOnLoadDataSuccess(List<AccountLog> datas) {
		if (mState == 2) {
			mPullToRefreshListView.stopLoadMore();
		}
		logLists.addAll(datas);
		notifyDataSetChanged();

		// 检查数据列表，如果为空提示没有数据
		if (datas.size() == 0 && (mState == 2)) {
			ToastUtils.showToast(this, "没有数据");
		} else if (datas.size() < TDevice.getPageSize()) {
			mPullToRefreshListView.disablePullLoad();
			if (mState == 1) {
				DWLog.d(TAG, "没有更多数据");
			} else
				ToastUtils.showToast(this, "没有更多数据");
		} else {
			currPage++;
		}
	}

	@Override
	public void onLoadMore() {
		mState = 2;
		sendRequestAccountLog();
	}

}
