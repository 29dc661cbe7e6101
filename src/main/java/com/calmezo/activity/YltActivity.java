/*
 * Lists one month's Detail records page by page in an XListView. initTitle wires the title's back
 * and home actions; sendRequestProducts then asks for page currPage of the month last picked in
 * XiaoShouBaoGaoActivity, or of the current month. Each status "1" reply is parsed, appended to
 * details and shown through a ChanPingAdapter that is created on the first reply. onLoadMore sets
 * mState to 2 and repeats the request. currPage advances only after a full page, and paging is
 * switched off once a short page arrives.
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

public class YltActivity extends BaseActivity implements IXListViewLoadMore {
    private static final String TAG=YltActivity.class.getSimpleName();
    private XListView mPullToRefreshListView;
    private ChanPingAdapter mAdapter;
    /**
     * Sent with every request and increased only in executeOnLoadDataSuccess, after a reply
     * holding at least a full page.
     */
    private int currPage=1;

    @Override
    protected int getLayoutId() {
        return R.layout.ylt_list;
    }
    /**
     * Grows with every page and is never cleared here; the adapter is built on this same list.
     */
    private List<Detail> details=new ArrayList<Detail>();
    @Override
    protected void initView() {

        mPullToRefreshListView= UIHelper.findViewById(this, R.id.rlistview);
        mPullToRefreshListView.setPullLoadEnable(this);
        initTitle();
        sendRequestProducts();
    }
    private CustomBackTitle mCustomBackTitle;

    private void initTitle() {
        mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
        mCustomBackTitle.setTitle("月利通");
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
        // Only the first page shows the blocking dialog; load-more requests run without it.
        if(currPage==1) {
            loadingDialog.show();
        }
    }
    Calendar calendar;
    private void sendRequestProducts() {
        if (NetworkUtils.isNetConnected(this)) {
            loadingDialogShow();
            calendar = Calendar.getInstance();
            // If pickedYear is set, pickedMonth is used as it stands, without its own check.
            if(XiaoShouBaoGaoActivity.pickedYear==null||XiaoShouBaoGaoActivity.pickedYear.length()==0){
                // The leading "1" is the same in both branches.
                HttpApi.xiaoshouchanping("1",calendar.get(Calendar.YEAR) + "",
                        (calendar.get(Calendar.MONTH) + 1) + "",currPage,mHandler);
            }else{
                Log.e("执行到这儿来了", "执行到了的");
                HttpApi.xiaoshouchanping("1",XiaoShouBaoGaoActivity.pickedYear,XiaoShouBaoGaoActivity.pickedMonth,currPage,mHandler);

            }

        } else {
            // Offline, nothing is requested: a toast is shown and a load-more ends.
            ToastUtils.showToast(this);
            mPullToRefreshListView.stopLoadMore();
        }

    }

    MyFenchengTj fenchengTj;
    private AsyncHttpResponseHandler mHandler=new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String result =new String(responseBody);
            DWLog.i(TAG, result);
            loadingDialog.hide();
            // Stopped on every success before parsing, so a bad reply never leaves load-more
            // running.
            mPullToRefreshListView.stopLoadMore();
            JsonResult jr=JsonResult.getJsonResult(result);
            if (jr == null)
                return;
            if ("1".equals(jr.getStatus())) {
                fenchengTj = JsonUtils.formJsonObject(jr.getData(),
                        MyFenchengTj.class);

                List<Detail> datas=fenchengTj.getList();
                executeOnLoadDataSuccess(datas);

            } else if (!StringUtils.isEmpty(jr.getMsg())) {
                ToastUtils.showToast(mContext, jr.getMsg());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            DWLog.e(TAG, "获取月利通详情失败");
            loadingDialog.hide();
            mPullToRefreshListView.stopLoadMore();
        }
    };

    private void notifyDataSetChanged() {
        // Created on the first successful reply. Later calls only notify, because the adapter
        // holds the same details list that addAll extends.
        if (mAdapter==null) {
            mAdapter=new ChanPingAdapter(this, details);
            mPullToRefreshListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }
    private void executeOnLoadDataSuccess(List<Detail> datas) {
        if (mState==2) {
            mPullToRefreshListView.stopLoadMore();
        }

        details.addAll(datas);
        notifyDataSetChanged();

        // With a load-more that brings no rows, a toast is shown, paging stays on and currPage is
        // unchanged, so the next load-more asks for the same page. For example, if getPageSize
        // returned 10, a page of 10 rows moves currPage from 1 to 2, while 7 rows switch paging
        // off.
        if (datas.size()==0&&mState==2) {
            ToastUtils.showToast(this, "没有数据");
        } else if (datas.size()<TDevice.getPageSize()) {
            mPullToRefreshListView.disablePullLoad();
            // State 1 only logs; any other state shows the message, including state 2 when a short
            // but non-empty page arrives.
            if (mState==1) {
                DWLog.d(TAG, "没有更多数据");
            } else {
                ToastUtils.showToast(this,"没有更多数据");

            }
        } else {
            this.currPage++;

        }
    }

    @Override
    public void onLoadMore() {
        // Marks a load-more, which makes executeOnLoadDataSuccess show its empty-page toast.
        mState=2;
        sendRequestProducts();
    }
}
