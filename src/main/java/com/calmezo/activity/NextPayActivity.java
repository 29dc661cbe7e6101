/*
 * Paged list of the next repayments. initView asks for page 1, and each load-more callback sets
 * the load-more state and asks for currPage again. A status "1" reply is parsed into a NextPay
 * list. executeOnLoadDataSuccess appends it to nextPays, refreshes the adapter that wraps that
 * same list, and then either advances currPage or turns off further loading. Tapping a row opens
 * BorrowPayActivity with that entry's borrow id.
 */
package com.calmezo.activity;

import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calmezo.MainApp;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.adapter.NextPayAdapter;
import com.calmezo.bean.NextPay;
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
 * 下期回款
 *
 */
public class NextPayActivity extends BaseActivity implements IXListViewLoadMore {

	private static final String TAG = NextPayActivity.class.getSimpleName();
	private XListView mPullToRefreshListView;
	private NextPayAdapter mAdapter;
	private CustomBackTitle mCustomBackTitle;
	private ArrayList<NextPay> nextPays = new ArrayList<NextPay>();
	/**
	 * Next page number to request; it only increases after a full page has arrived.
	 */
	private int currPage = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_next_pay;
	}

	@Override
	protected void initView() {
		MainApp.setAcStack(this);
		mPullToRefreshListView = UIHelper.findViewById(this,
				R.id.listview);
		mPullToRefreshListView.setPullLoadEnable(this);
		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter index is the clicked list position minus one.
						NextPay np = mAdapter.getItem(position - 1);
						UIHelper.showActivity(mContext, BorrowPayActivity.class, np.getBorrow_id());
					}
				});
		initTitle();
		sendRequestNextPay();
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this,
				R.id.title_lay);
		mCustomBackTitle.setTitle("下期回款");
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

	/**
	 * 下期回款
	 */
	private void sendRequestNextPay() {
		if (NetworkUtils.isNetConnected(this)) {
			loadingDialog.show();
			HttpApi.userNextPay( currPage, mHandler);
		} else {
			ToastUtils.showToast(this);
			// Ends the load-more indicator so the list does not stay in its loading state when no
			// request was sent.
			mPullToRefreshListView.stopLoadMore();
		}
	}

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String str = new String(responseBody);
			DWLog.i(TAG, str);
			JsonResult jr = JsonResult.getJsonResult(str);
			loadingDialog.hide();
			// Runs before the status check, so the indicator also stops for error replies.
			mPullToRefreshListView.stopLoadMore();
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					List<NextPay> datas = JsonUtils.formJsonList(jr.getData(),
							new TypeToken<List<NextPay>>() {
							}.getType());
					executeOnLoadDataSuccess(datas);
				} else {
					if (!StringUtils.isEmpty(jr.getMsg())) {
						ToastUtils.showToast(mContext, jr.getMsg());
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			loadingDialog.hide();
			mPullToRefreshListView.stopLoadMore();
		}
	};

	/**
	 * 更新适配器刷新列表
	 */
	private void notifyDataSetChanged() {
		if (mAdapter == null) {
			// The adapter is created once around nextPays itself, so rows appended to that list
			// appear after notifyDataSetChanged.
			mAdapter = new NextPayAdapter(mContext, nextPays);
			mPullToRefreshListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 向更新适配器成功加载数据，并设置当前状态
	 */
	private void executeOnLoadDataSuccess(List<NextPay> datas) {
		// 2 表示加载更多状态
		if (mState == 2) {
			mPullToRefreshListView.stopLoadMore();
		}
		// Results are appended, never replaced, so each page extends the rows already shown.
		nextPays.addAll(datas);
		notifyDataSetChanged();
		// With a page size of 10: receiving 10 rows moves currPage from 1 to 2; receiving 4 rows
		// disables loading, and shows "no more data" during load-more. An empty load-more reply
		// only shows "no data", leaving currPage and loading unchanged.
		if (datas.size() == 0 && mState == 2) {
			ToastUtils.showToast(this, "没有数据");
		} else if (datas.size() < TDevice.getPageSize()) {
			mPullToRefreshListView.disablePullLoad();
			if (mState == 2)
				ToastUtils.showToast(this, "没有更多数据");
		} else {
			currPage++;
		}
	}

	@Override
	public void onLoadMore() {
		mState = 2;
		sendRequestNextPay();
	}

}
