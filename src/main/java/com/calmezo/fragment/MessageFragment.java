/*
 * Shows a paged list of notices of type "3" to a logged-in user, or a login prompt otherwise.
 * onResume chooses between loading data and showing the empty layout. sendRequestNewsList either
 * reuses the first page cached in MessageListActivity or asks HttpApi for page currPage. mHandler
 * parses the reply and hands the list to executeOnLoadDataSuccess, which appends the rows,
 * refreshes the adapter and advances currPage. onLoadMore sets the inherited mState to 2, which
 * makes later requests go to the network and end the list's load-more spinner.
 */
package com.calmezo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calmezo.activity.InputPhoneActivity;
import com.calmezo.activity.MessageListActivity;
import com.calmezo.activity.NewsDetailActivity;
import com.calmezo.activity.R;
import com.calmezo.adapter.NoticeAdapter;
import com.calmezo.bean.Notice;
import com.calmezo.fragment.base.BaseFragment;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.TDevice;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.EmptyLayout;
import com.calmezo.widgets.dialog.LoadingDialog;
import com.calmezo.widgets.xlistview.IXListViewLoadMore;
import com.calmezo.widgets.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MessageFragment extends BaseFragment implements IXListViewLoadMore {
    private static final String TAG = MessageFragment.class.getSimpleName(); 
    private XListView mPullToRefreshListView;
    private NoticeAdapter mAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Every page received is appended here, and the adapter wraps this same list, so appending and
     * then notifying is how new rows appear.
     */
    private List<Notice> notices = new ArrayList<Notice>();
    /**
     * Advances only after a full page arrives; a failed request leaves it unchanged, so the next
     * load-more asks for the same page again.
     */
    private int currPage = 1; //需要刷新的页面 
	private EmptyLayout mEmptyLayout;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_notice, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty user_id means not logged in: nothing is loaded, and the empty layout shows a
		// login tip, or a network error when offline.
		String user_id = PreferenceUtils.getValue("user_id", "");
		mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
		if (!StringUtils.isEmpty(user_id)) {
			// Loading only while the list is empty keeps a return to this screen from appending
			// the same notices a second time.
			if (notices.isEmpty()) sendRequestNewsList();
		} else {
			if (NetworkUtils.isNetConnected(getActivity())) {
				mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
				mEmptyLayout.setErrorMessage(getString(R.string.unlogin_tip));
			} else {
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
			}
		}

	}

	private void initView(View view) {
		loadingDialog = new LoadingDialog(getActivity());
		mPullToRefreshListView = UIHelper.findViewById(view, R.id.listview);
		mEmptyLayout = UIHelper.findViewById(view, R.id.error_layout);
		mPullToRefreshListView.setPullLoadEnable(this);

		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// List positions run one ahead of adapter indexes, so a tap at position 1
						// reads notice 0.
						Notice notice = mAdapter
								.getItem(position - 1);
						// The detail screen gets the type and the notice id separated by a comma;
						// for id 42 this is "3,42".
						String args = "3," + notice.getId();
						UIHelper.startActivityForResult(getActivity(),
						        NewsDetailActivity.class,args);
					}
				});
		
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty layout carries the login tip, so tapping it opens the phone-number
				// entry screen.
				showActivity(getActivity(), InputPhoneActivity.class);
			}
		});
	}

    /**
     * 请求新闻数据列表
     */
    private void sendRequestNewsList() {
        if (NetworkUtils.isNetConnected(getActivity())) {
            // The network is skipped only when this is not a load-more and the shared cache is
            // non-empty; a load-more (mState 2) always fetches page currPage.
            if(MessageListActivity.getMsNotices() == null || MessageListActivity.getMsNotices().size() ==0 || mState ==2) {
                loadingDialogShow();
                HttpApi.newsList("3", currPage, mHandler);
            }else {
                // Cached notices take the same path as a reply, so a full cached page still
                // advances currPage and the next load-more asks for page 2.
                executeOnLoadDataSuccess(MessageListActivity.getMsNotices());
            }
        } else {
            ToastUtils.showToast(getActivity());
            // When offline during a load-more, no reply will arrive to end the spinner, so it is
            // ended here.
            if (mState == 2) {
                mPullToRefreshListView.stopLoadMore();
            }
        }
    }

    private void loadingDialogShow() {
        // The dialog appears only while mState is 0; during a load-more the list's own footer
        // shows progress instead.
        if (mState == 0) {
            loadingDialog.show();
        }
    }

    /**
     * 通知数据更新
     */
    private void notifyDataSetChanged() {
        // The adapter is created on the first data and wraps notices itself, so every later call
        // only has to notify it.
        if (mAdapter == null) {
            mAdapter = new NoticeAdapter(getActivity(), notices);
            mPullToRefreshListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void executeOnLoadDataSuccess(List<Notice> datas) {
        if (mState == 2) {
            mPullToRefreshListView.stopLoadMore();
        }
        notices.addAll(datas);
        notifyDataSetChanged();
        // With a page size of 10: 10 items move currPage from 1 to 2; 7 items disable load-more; 0
        // items during a load-more only show a toast and leave load-more enabled.
        if (datas.size() == 0 && (mState == 2)) {
            ToastUtils.showToast(getActivity(), "没有数据");
        } else if (datas.size() < TDevice.getPageSize()) {
            mPullToRefreshListView.disablePullLoad();
            if (mState == 2) {
                ToastUtils.showToast(getActivity(), "没有更多数据");
            }
        } else {
            currPage++;
        }
    }

    private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int code, Header[] headers, byte[] data) {
            String result = new String(data);
            DWLog.i(TAG, result);
            JsonResult jr = JsonResult.getJsonResult(result);
            loadingDialog.hide();
            // Left before the reply: no activity to show it in.
            if (getActivity() == null) {
                return;
            }
            if (jr != null) {
                if ("1".equals(jr.getStatus())) {
                    if (!StringUtils.isEmpty(jr.getData())) {
                        List<Notice> datas = JsonUtils.formJsonList(jr.getData(), new TypeToken<List<Notice>>() {
                        }.getType());
                        if (datas != null) {
                            // 如果是请求第一页
                            if (currPage == 1 ) {
                                // Only the first page is shared through MessageListActivity, so a
                                // later visit can show it without a request.
                                MessageListActivity.setMsNotices(datas);
                            }
                            executeOnLoadDataSuccess(datas);
                        }
                    }
                } else {
                    if (!StringUtils.isEmpty(jr.getMsg())) {
                        ToastUtils.showToast(getActivity(), jr.getMsg());
                    }
                    if (mState == 2) {
                        mPullToRefreshListView.stopLoadMore();
                    }
                }
            }
        }

        @Override
        public void onFailure(int code, Header[] headers, byte[] data, Throwable tr) {
            // Failure logs, hides the dialog and ends a load-more; nothing is added and currPage
            // stays.
            DWLog.e(TAG, "获取公告失败");
            loadingDialog.hide();
            if (mState == 2) {
                mPullToRefreshListView.stopLoadMore();
            }
        }
    };

	@Override
	public void onLoadMore() {
		// This class never sets mState back, so once load-more has run, later requests also skip
		// the cache and the dialog.
		mState = 2;
		sendRequestNewsList();
	}
}
