/*
 * Lists Detail records fetched page by page, with pull-up loading. sendRequestProducts calls
 * HttpApi.xiaoshouchanping for page currPage, using the year and month picked in
 * XiaoShouBaoGaoActivity or the current ones when none is picked. mHandler parses a status "1"
 * reply into a MyFenchengTj and hands its list to executeOnLoadDataSuccess. That method appends
 * the list to details, refreshes the ChanPingAdapter, and then either advances currPage or
 * disables further loading. onLoadMore sets mState to 2 before each further request.
 */
package com.calmezo.activity;

import android.util.Log;
import android.view.View;

import com.calmezo.activity.base.BaseActivity;
import com.calmezo.adapter.ChanPingAdapter;
import com.calmezo.bean.Detail;
import com.calmezo.bean.MyFenchengTj;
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
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

public class HdyActivity extends BaseActivity implements IXListViewLoadMore {

	private static final String TAG = HdyActivity.class.getSimpleName();
	private XListView mPullToRefreshListView;
	private ChanPingAdapter mAdapter;
	private CustomBackTitle mCustomBackTitle;
	/**
	 * The next page to request. It starts at 1 and increases only after a full page arrives.
	 */
	private int currPage = 1;
	Calendar calendar;
	MyFenchengTj fenchengTj;
	/**
	 * The backing list handed to the adapter in notifyDataSetChanged. Pages are appended and never
	 * cleared, so this same list instance must stay in place for the adapter to see new rows.
	 */
	private List<Detail> details = new ArrayList<Detail>();

	@Override
	protected int getLayoutId() {
		return R.layout.ylt_list;
	}

	@Override
	protected void initView() {
		mPullToRefreshListView = UIHelper.findViewById(this, R.id.rlistview);
		mPullToRefreshListView.setPullLoadEnable(this);
		initTitle();
		sendRequestProducts();
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
		mCustomBackTitle.setTitle("好定盈");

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

	private void loadingDialogShow() {
		// Only page 1 shows the blocking dialog; later pages are loaded without it.
		if (currPage == 1) {
			loadingDialog.show();
		}
	}

	private void sendRequestProducts() {
		if (NetworkUtils.isNetConnected(this)) {
			loadingDialogShow();
			calendar = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so March gives 2 and is sent as "3". The picked year
			// and month are static fields read at request time, so a period picked elsewhere
			// applies to the next page requested.
			if (XiaoShouBaoGaoActivity.pickedYear == null || XiaoShouBaoGaoActivity.pickedYear.length() == 0) {
				HttpApi.xiaoshouchanping("3", calendar.get(Calendar.YEAR) + "", (calendar.get(Calendar.MONTH) + 1) + "",
						currPage, mHandler);
			} else {
				Log.e("执行到好定盈了", "执行到这儿来了的");
				HttpApi.xiaoshouchanping("3", XiaoShouBaoGaoActivity.pickedYear, XiaoShouBaoGaoActivity.pickedMonth, currPage, mHandler);
			}
		} else {
			ToastUtils.showToast(this);
			// Stopping the load-more state when offline lets the user pull again once the
			// connection returns.
			mPullToRefreshListView.stopLoadMore();
		}
	}

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			loadingDialog.hide();
			mPullToRefreshListView.stopLoadMore();
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr == null)
				return;
			if ("1".equals(jr.getStatus())) {
				fenchengTj = JsonUtils.formJsonObject(jr.getData(), MyFenchengTj.class);
				List<Detail> datas = fenchengTj.getList();
				executeOnLoadDataSuccess(datas);
			} else {
				if (!StringUtils.isEmpty(jr.getMsg())) {
					ToastUtils.showToast(mContext, jr.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			DWLog.e(TAG, "获取好定盈失败");
			loadingDialog.hide();
			mPullToRefreshListView.stopLoadMore();
		}
	};

	private void notifyDataSetChanged() {
		// The adapter is created once, on the first result, and bound to details. Later calls only
		// notify it.
		if (mAdapter == null) {
			mAdapter = new ChanPingAdapter(this, details);
			mPullToRefreshListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	// mState: 1 为初始加载, 2 为上拉加载更多
	private void executeOnLoadDataSuccess(List<Detail> datas) {
		if (mState == 2) {
			mPullToRefreshListView.stopLoadMore();
		}
		details.addAll(datas);
		notifyDataSetChanged();
		// Suppose the page size were 10. A reply of 10 items moves currPage from 1 to 2, and a
		// reply of 7 disables pull loading. An empty reply to a load-more only shows a toast and
		// leaves currPage unchanged, so the next pull asks for the same page again. An empty first
		// page disables loading.
		if (datas.size() == 0 && mState == 2) {
			ToastUtils.showToast(this, "没有数据");
		} else if (datas.size() < TDevice.getPageSize()) {
			mPullToRefreshListView.disablePullLoad();
			if (mState == 1) {
				DWLog.d(TAG, "没有更多数据");
			} else {
				ToastUtils.showToast(this, "没有更多数据");
			}
		} else {
			currPage++;
		}
	}

	@Override
	public void onLoadMore() {
		mState = 2;
		sendRequestProducts();
	}

}
