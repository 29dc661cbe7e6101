/*
 * Shows a paged list of notices of the type given by getType, "1" here, with a first-page cache
 * reached through getCache and setCache. Building the view resets paging and calls
 * sendRequestNoticeList. That call either replays the cached first page or requests page currPage
 * from HttpApi. mHandler parses the reply, caches it if it is the first page, and passes it to
 * executeOnLoadDataSuccess, which appends the rows, refreshes the adapter and advances currPage.
 * onLoadMore sets the inherited mState to 2, so requests go to the network and end the list's
 * spinner.
 */
package com.calmezo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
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
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.TDevice;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.dialog.LoadingDialog;
import com.calmezo.widgets.xlistview.IXListViewLoadMore;
import com.calmezo.widgets.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NoticeFragment extends BaseFragment implements IXListViewLoadMore {

    private static final String TAG = NoticeFragment.class.getSimpleName();
    private  XListView mPullToRefreshListView;
    private NoticeAdapter mAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Rows shown by the adapter; initView empties this list whenever the view is rebuilt.
     */
    private List<Notice> notices = new ArrayList<Notice>();
    /**
     * Advances only after a full page, so a failed load-more asks for the same page again.
     */
    private int currPage = 1; //需要刷新的页面

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        loadingDialog = new LoadingDialog(getActivity());
        mPullToRefreshListView = UIHelper.findViewById(view, R.id.listview);
        mPullToRefreshListView.setPullLoadEnable(this);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions run one ahead of adapter indexes, so position 1 reads notice 0. The
                // detail screen gets type and id, for example "1,42".
                Notice notice = mAdapter.getItem(position - 1);
                String args=getType()+","+notice.getId();
                UIHelper.showActivity(getActivity(),NewsDetailActivity.class,args);
            }
        });
        // A rebuilt view starts again from the first page, with a new adapter for its list.
        notices.clear();
        currPage = 1;
        // An mState of 0 lets the loading dialog show and lets a non-empty cache stand in for the
        // first request.
        mState = 0;
        mAdapter = null;
        sendRequestNoticeList();
    }

    /**
     * 请求新闻数据列表
     */
    private void sendRequestNoticeList() {
        if (NetworkUtils.isNetConnected(getActivity())) {
            // Only a load-more or an empty cache reaches the network; otherwise the cached first
            // page is replayed.
            if(getCache() == null || getCache().size() ==0 || mState ==2) {
                loadingDialogShow();
                HttpApi.newsList(getType(), currPage, mHandler);
            }else {
                // A replayed full page still advances currPage, so the next load-more requests
                // page 2.
                executeOnLoadDataSuccess(getCache());
            }
        }else {
            ToastUtils.showToast(getActivity());
            if (mState == 2) {
                mPullToRefreshListView.stopLoadMore();
            }
        }
    }

    private void loadingDialogShow() {
        if(mState==0) {
            loadingDialog.show();
        }
    }

    /**
     * 通知数据更新
     */
    private void notifyDataSetChanged() {
        if (mAdapter == null) {
            mAdapter = new NoticeAdapter(getActivity(), notices);
            mPullToRefreshListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With a page size of 10: 10 items move currPage from 1 to 2; 7 items disable load-more and,
     * during a load-more, show a no-more-data toast; 0 items during a load-more only show a toast.
     */
    private void executeOnLoadDataSuccess(List<Notice> datas) {
        if (mState == 2) {
            mPullToRefreshListView.stopLoadMore();
        }
        notices.addAll(datas);
        notifyDataSetChanged();
        if (datas.size() == 0 && mState == 2) {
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
            loadingDialog.hide();
            // Left before the reply: no activity to show it in.
            if (getActivity() == null) {
                return;
            }
            JsonResult jr = JsonResult.getJsonResult(result);
            if (jr != null) {
                if ("1".equals(jr.getStatus())) {
                    if (!StringUtils.isEmpty(jr.getData())) {
                        List<Notice> datas = JsonUtils.formJsonList(jr.getData(), new TypeToken<List<Notice>>() {}.getType());
                        if (datas != null) {
                            // 如果是请求第一页
                            if (currPage == 1) {
                                // Only the first page is written to the cache that
                                // sendRequestNoticeList replays.
                                setCache(datas);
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
            // Failure logs, hides the dialog and ends a load-more; currPage stays.
            DWLog.e(TAG, "获取公告失败");
            loadingDialog.hide();
            if (mState == 2) {
                mPullToRefreshListView.stopLoadMore();
            }
        }
    };

    /**
     * news_list的类型：1 系统公告
     */
    protected String getType() {
        // This value is used both as the request type and as the first part of the detail-screen
        // arguments.
        return "1";
    }

    /**
     * getType, getCache and setCache are where this list is tied to type "1" and to
     * MessageListActivity's notices, so overriding all three points it at another list.
     */
    protected List<Notice> getCache() {
        return MessageListActivity.getNotices();
    }

    protected void setCache(List<Notice> datas) {
        MessageListActivity.setNotices(datas);
    }

    @Override
    public void onLoadMore() {
            // mState stays at 2 until initView resets it on a rebuilt view.
            mState =2;
            sendRequestNoticeList();
    }
}
