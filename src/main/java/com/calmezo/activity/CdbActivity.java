/*
 * Shows a paged list of Detail entries for one month, fetched with xiaoshouchanping using "2" as
 * the first argument. The month is the one picked on XiaoShouBaoGaoActivity, or the current month
 * when no year was picked there. Each reply's list is appended to details, which backs a
 * ChanPingAdapter created on first use. A full page advances currPage, so the next load-more asks
 * for the following page.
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

/**
 * 承兑宝
 *
 */
public class CdbActivity extends BaseActivity implements IXListViewLoadMore {

    private static final String TAG = CdbActivity.class.getSimpleName();

    private CustomBackTitle mCustomBackTitle;
    private XListView mPullToRefreshListView;
    /**
     * Starts at 1 and grows only when a reply brings a full page.
     */
    private int currPage = 1;

    private ChanPingAdapter mAdapter;
    Calendar calendar;
    MyFenchengTj fenchengTj;
    /**
     * Only grows: each reply's list is appended, and the adapter keeps this same list object.
     */
    private List<Detail> details = new ArrayList<Detail>();


    /**
     * Hides the dialog and stops the load-more footer before parsing, so both are reset even when
     * the reply cannot be read.
     */
    private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
            String result = new String(binaryData);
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
        public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                              Throwable error) {
            DWLog.e(TAG, "获取承兑宝详情失败");
            loadingDialog.hide();
            mPullToRefreshListView.stopLoadMore();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.ylt_list;
    }

    @Override
    protected void initView() {
        mPullToRefreshListView = UIHelper.findViewById(this, R.id.rlistview);
        // Registers this activity as the load-more listener, so onLoadMore runs when the list asks
        // for more.
        mPullToRefreshListView.setPullLoadEnable(this);
        initTitle();
        sendRequestProducts();
    }

    private void initTitle() {
        mCustomBackTitle = UIHelper.findViewById(this,
                R.id.title_lay);
        mCustomBackTitle.setTitle("承兑宝");
        mCustomBackTitle.setDisplayHomeAsUpEnabled(new CustomBackTitle.Action() {

            @Override
            public void performAction(View view) {
                CdbActivity.this.onBackPressed();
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
     * Only the first page shows the dialog; later pages rely on the list's own load-more footer.
     */
    private void loadingDialogShow() {
        if (currPage == 1) {
            loadingDialog.show();
        }
    }

    /**
     * 发送请求
     */
    private void sendRequestProducts() {
        if (NetworkUtils.isNetConnected(this)) {
            loadingDialogShow();
            // Calendar.MONTH counts from 0, so +1 gives 1 to 12; in March it is 2 + 1, sent as
            // "3".
            calendar=Calendar.getInstance();
            // Only pickedYear is tested; when it is set, pickedMonth is passed as it stands.
            if(XiaoShouBaoGaoActivity.pickedYear==null||XiaoShouBaoGaoActivity.pickedYear.length()==0){
                HttpApi.xiaoshouchanping("2",calendar.get(Calendar.YEAR)+"",(calendar.get(Calendar.MONTH)+1)+"", currPage, mHandler);
            }else{
                Log.e("执行到承兑宝中了的", "执行到了的");
                HttpApi.xiaoshouchanping("2",XiaoShouBaoGaoActivity.pickedYear,XiaoShouBaoGaoActivity.pickedMonth, currPage, mHandler);
            }
        } else {
            ToastUtils.showToast(this);
            // Stops the footer so that an offline load-more does not stay in progress.
            mPullToRefreshListView.stopLoadMore();
        }
    }

    private void notifyDataSetChanged() {
        // The adapter is built once around details. Later calls only notify it, which works
        // because details stays the same list object.
        if (mAdapter == null) {
            mAdapter = new ChanPingAdapter(CdbActivity.this, details);
            mPullToRefreshListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    // mState: 1 = 下拉刷新, 2 = 加载更多
    private void executeOnLoadDataSuccess(List<Detail> datas) {
        if (mState == 2) {
            mPullToRefreshListView.stopLoadMore();
        }

        details.addAll(datas);
        notifyDataSetChanged();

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
        // Marks the request as load-more before sending, so executeOnLoadDataSuccess handles the
        // reply as one.
        mState = 2;
        sendRequestProducts();
    }

}
