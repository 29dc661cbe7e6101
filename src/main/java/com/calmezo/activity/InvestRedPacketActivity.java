/*
 * Shows the user's investment red packets in a list that grows page by page. initView sends the
 * first request. Each load-more sets mState to 2 and requests currPage again. mHandler passes a
 * successful page to executeOnLoadDataSuccess, which appends it to redPackets, refreshes the
 * single adapter and then either advances currPage or turns load-more off. currPage moves only
 * after a full page, so a failed or rejected request is retried for the same page on the next
 * load-more.
 */
package com.calmezo.activity;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.adapter.RedPacketAdapter;
import com.calmezo.bean.RedPacket;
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

public class InvestRedPacketActivity extends BaseActivity implements IXListViewLoadMore {

	private final static String TAG = InvestRedPacketActivity.class.getSimpleName();

	private CustomBackTitle mCustomBackTitle;
	private XListView mPullToRefreshListView;

	private int currPage = 1;
	private RedPacketAdapter mAdapter;
	/**
	 * The adapter is built around this same list, so appending here and notifying the adapter is
	 * enough to show new rows.
	 */
	private List<RedPacket> redPackets = new ArrayList<RedPacket>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_red_packet;
	}

	@Override
	protected void initView() {
		mPullToRefreshListView = UIHelper.findViewById(this, R.id.rlistview);
		mPullToRefreshListView.setPullLoadEnable(this);
		initTitle();
		sendRequestRedPacket();
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
		mCustomBackTitle.setTitle("投资红包");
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
		// Only the first page shows the dialog; once currPage has moved past 1, loads run without
		// it.
		if (currPage == 1) {
			loadingDialog.show();
		}
	}

	private void sendRequestRedPacket() {
		if (NetworkUtils.isNetConnected(this)) {
			loadingDialogShow();
			HttpApi.userRedPacket(currPage, mHandler);
		} else {
			ToastUtils.showToast(this);
			// Ends the load-more the user started, since no response will arrive to end it.
			mPullToRefreshListView.stopLoadMore();
		}
	}

	private void executeOnLoadDataSuccess(List<RedPacket> datas) {
		if (mState == 2) {
			mPullToRefreshListView.stopLoadMore();
		}
		redPackets.addAll(datas);
		notifyDataSetChanged();
		// With a page size of 10: a load-more that returns 0 items only toasts; 4 items turns
		// load-more off; 10 items moves currPage from 1 to 2. An empty page outside a load-more
		// falls to the second branch and turns load-more off.
		if (datas.size() == 0 && mState == 2) {
			ToastUtils.showToast(this, "没有数据");
		} else if (datas.size() < TDevice.getPageSize()) {
			mPullToRefreshListView.disablePullLoad();
			// mState 1 only logs the end of data; any other state, including a load-more, shows a
			// toast.
			if (mState == 1) {
				DWLog.d(TAG, "没有更多数据");
			} else {
				ToastUtils.showToast(this, "没有更多数据");
			}
		} else {
			currPage++;
		}
	}

	private void notifyDataSetChanged() {
		if (mAdapter == null) {
			mAdapter = new RedPacketAdapter(this, redPackets);
			mPullToRefreshListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		mState = 2;
		sendRequestRedPacket();
	}

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			loadingDialog.hide();
			mPullToRefreshListView.stopLoadMore();
			JsonResult jr = JsonResult.getJsonResult(result);
			// A null result returns after the dialog and load-more are already closed, leaving the
			// list and currPage as they were.
			if (jr == null)
				return;
			if ("1".equals(jr.getStatus())) {
				List<RedPacket> datas = JsonUtils.formJsonList(jr.getData(), new TypeToken<List<RedPacket>>() {
				}.getType());
				executeOnLoadDataSuccess(datas);
			} else {
				if (!StringUtils.isEmpty(jr.getMsg())) {
					ToastUtils.showToast(mContext, jr.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			DWLog.e(TAG, "获取个人红包失败");
			loadingDialog.hide();
			mPullToRefreshListView.stopLoadMore();
		}
	};


}
