/*
 * Shows one of three borrow lists in a pull-to-refresh list under a three-button top bar, and runs
 * the invest flow for a chosen borrow. Each tab has its own list field and its own response
 * handler. setCurrentFregment records the tab in currentPage and either reuses the stored list or
 * fetches one. A handler pushes its list into the adapter only while its tab is still current. The
 * static verifyUserData chain runs network, login, real-name and tender steps through static
 * handlers that share mContext and loadingDialog.
 */
package com.calmezo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.calmezo.activity.InputPhoneActivity;
import com.calmezo.activity.PayActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.RealNameActivity;
import com.calmezo.adapter.TypeAdapter;
import com.calmezo.bean.Borrow;
import com.calmezo.bean.RResult;
import com.calmezo.fragment.base.BaseFragment;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.AppUtils;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.TopNavButton;
import com.calmezo.widgets.dialog.LoadingDialog;
import com.calmezo.widgets.xlistview.IXListViewRefreshListener;
import com.calmezo.widgets.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class IndexFragment extends BaseFragment implements
        IXListViewRefreshListener {

    private final static String  TAG = IndexFragment.class.getSimpleName();
    /**
     * Both are static so that the static invest chain can reach them. Both are set in initView, so
     * verifyUserData depends on an IndexFragment view having been created at least once.
     */
    private static Activity mContext;
    private static LoadingDialog loadingDialog;
    private TypeAdapter mAdapter = null;
    //产品投资
    private ArrayList<Borrow> yltList = null;
    //活动抽奖
    private ArrayList<Borrow> hdyList = null;
    private ArrayList<Borrow> cdbList = null;
    /**
     * Holds the tab shown now, one of PAGE_0 to PAGE_2. Each list handler compares its own page
     * against this before touching the adapter.
     */
    private int currentPage = 0;
    private TopNavButton mTopNavButton;
    /**
     * Read from the index_top_tab preference. MainFragment writes 0 to 2 there from its top bar
     * buttons, and -1 each time its view is built.
     */
    private int tab;


    /**
     * Tab indices. sendRequestBorrowList maps PAGE_0, PAGE_1 and PAGE_2 to the borrowlist type
     * codes 1, 2 and 3.
     */
    private final static int PAGE_0 = 0;
    private final static int PAGE_1 = 1;
    private final static int PAGE_2 = 2;

    /**
     * Handles the PAGE_0 list reply. cdbHandler and hdyHandler repeat the same steps for PAGE_1
     * and PAGE_2, each with its own list field.
     */
    private AsyncHttpResponseHandler yltHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int code, Header[] headers, byte[] data) {
            String result = new String(data);
            Log.e("这就是结果","zhejiushijieguo");
            DWLog.i(TAG, result);
            // The dialog is hidden before the activity check, so it is dismissed even when the
            // reply is dropped below.
            loadingDialog.hide();
            // Left before the reply: no activity to show it in.
            if (getActivity() == null) {
                return;
            }

            JsonResult jr = JsonResult.getJsonResult(result);
            if (jr != null) {
                if ("1".equals(jr.getStatus())) {
                    // Empty data leaves both the stored list and the adapter as they were. A
                    // reply for a tab no longer shown is only stored.
                    if (!StringUtils.isEmpty(jr.getData())) {
                        yltList = JsonUtils.formJsonList(jr.getData(),
                                new TypeToken<List<Borrow>>() {

                                }.getType());
                        if (currentPage == PAGE_0) {
                            notifyDataSetChanged(yltList);
                        }
                    }

                } else {
                    // A non-success status without a message shows nothing to the user.
                    if (!StringUtils.isEmpty(jr.getMsg())) {
                        ToastUtils.showToast(getActivity(), jr.getMsg());
                    }
                }
            }

            // Only a pull refresh (mState 1) is ended here, because a tab switch sets mState to 0
            // and starts no refresh.
            if (mState == 1) {
                mPullToRefreshListView.stopRefresh();
            }

        }

        @Override
        public void onFailure(int code, Header[] headers, byte[] data,
                              Throwable tr) {
            DWLog.e("TAG", "数据加载失败");
            loadingDialog.hide();
            // A failure ends the refresh whatever mState is, and leaves the stored list untouched.
            mPullToRefreshListView.stopRefresh();
        }

    };

    private AsyncHttpResponseHandler cdbHandler = new AsyncHttpResponseHandler() {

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
                    // The parsed list is kept even if the user has moved to another tab, so
                    // returning to PAGE_1 shows it without a new request.
                    if (!StringUtils.isEmpty(jr.getData())) {
                        cdbList = JsonUtils.formJsonList(jr.getData(),
                                new TypeToken<List<Borrow>>() {
                                }.getType());
                        if (currentPage == PAGE_1) {
                            notifyDataSetChanged(cdbList);
                        }
                    }

                } else {
                    if (!StringUtils.isEmpty(jr.getMsg())) {
                        ToastUtils.showToast(getActivity(), jr.getMsg());
                    }
                }
            }

            if (mState == 1) {
                mPullToRefreshListView.stopRefresh();
            }
        }

        @Override
        public void onFailure(int code, Header[] headers, byte[] data,
                              Throwable tr) {
            DWLog.e("TAG", "数据加载失败");
            loadingDialog.hide();
            mPullToRefreshListView.stopRefresh();
        }

    };


    private AsyncHttpResponseHandler hdyHandler = new AsyncHttpResponseHandler() {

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
                        // If parsing gives null, hdyList becomes null, and
                        // notifyDataSetChanged(null) clears the current adapter instead of
                        // building a new one.
                        hdyList = JsonUtils.formJsonList(jr.getData(),
                                new TypeToken<List<Borrow>>() {
                                }.getType());
                        if (currentPage == PAGE_2) {
                            notifyDataSetChanged(hdyList);
                        }
                    }

                } else {
                    if (!StringUtils.isEmpty(jr.getMsg())) {
                        ToastUtils.showToast(getActivity(), jr.getMsg());
                    }
                }
            }

            if (mState == 1) {
                mPullToRefreshListView.stopRefresh();
            }
        }

        @Override
        public void onFailure(int code, Header[] headers, byte[] data,
                              Throwable tr) {
            DWLog.e("TAG", "数据加载失败");
            loadingDialog.hide();
            mPullToRefreshListView.stopRefresh();
        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_index, null);

        initView(view);
        return view;

    }

    private XListView mPullToRefreshListView;


    private void initView(View view) {
        mContext = getActivity();
        loadingDialog = new LoadingDialog(getActivity());

        tab = PreferenceUtils.getValue("index_top_tab", 0);
        mTopNavButton = UIHelper.findViewById(view, R.id.top_nav_btn);
        mPullToRefreshListView = UIHelper.findViewById(view, R.id.ilistview);
        // This fragment is the refresh listener, so a pull on the list calls onRefresh.
        mPullToRefreshListView.setPullRefreshEnable(this);

        // The top bar must be wired before setCurrentFregment, which calls
        // mTopNavButton.onTaoNavChanged.
        initTopNav();

        // 根据保存的选项卡,设置当前选中的Fregment
        setCurrentFregment(tab);

    }

    /**
     * 顶部导航栏的初始化
     */
    private void initTopNav() {
        mTopNavButton.setButtonTitle(getActivity());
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
     * 切换当前选项卡,无数据时发起请求
     */
    private void setCurrentFregment(int index) {
        // Marks this as a tab switch, so loadingDialogShow shows the dialog and a successful
        // handler leaves the refresh alone. Example: the saved value -1 matches no case, so
        // nothing is fetched and currentPage keeps its previous value.
        mState = 0;

        mTopNavButton.onTaoNavChanged(index);

        switch (index) {
            case PAGE_0:
                currentPage = PAGE_0;
                // A null or empty list triggers a fetch. A stored list is shown at once with no
                // request, so it is renewed only by a pull refresh.
                if (yltList == null || yltList.size() == 0) {
                    sendRequestBorrowList(PAGE_0);
                } else
                    notifyDataSetChanged(yltList);
                break;
            case PAGE_1:
                currentPage = PAGE_1;
                if (cdbList == null || cdbList.size() == 0) {
                    sendRequestBorrowList(PAGE_1);
                } else

                    notifyDataSetChanged(cdbList);
                break;
            case PAGE_2:
                currentPage = PAGE_2;
                if (hdyList == null || hdyList.size() == 0) {
                    sendRequestBorrowList(PAGE_2);
                } else
                    notifyDataSetChanged(hdyList);
                break;
        }
    }

    private void loadingDialogShow() {
        // During a pull refresh (mState 1) the dialog stays hidden.
        if (mState == 0) {
            loadingDialog.show();
        }

    }

    /**
     * 发送网络请求获取借款列表
     */
    private void sendRequestBorrowList(int position) {
        // Without a connection, the refresh is ended at once so the pull indicator does not stay
        // open.
        if (NetworkUtils.isNetConnected(getActivity())) {
            switch (position) {
                case PAGE_0:
                    loadingDialogShow();
                    HttpApi.borrowlist("1", yltHandler);
                    break;
                case PAGE_1:
                    loadingDialogShow();
                    HttpApi.borrowlist("2", cdbHandler);
                    break;
                case PAGE_2:
                    loadingDialogShow();
                    HttpApi.borrowlist("3", hdyHandler);
                    break;

                default:
                    break;
            }

        } else {
            ToastUtils.showToast(getActivity());
            mPullToRefreshListView.stopRefresh();
        }

    }

    /**
     * 更新view
     */
    private void notifyDataSetChanged(ArrayList<Borrow> datas) {
        // A null list clears the existing adapter, if any. Any other list, even an empty one, gets
        // a new TypeAdapter that is set on the view.
        if (datas == null) {
            if (mAdapter != null) {
                mAdapter.clear();
            }
        } else {
            mAdapter = new TypeAdapter(getActivity(), datas);
            mPullToRefreshListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Held from verifyUserData until the tender request, because the static handlers take no
     * arguments. A second call before the reply overwrites both values.
     */
    private static String borrow_id;
    private static String borrow_money;

    /**
     * 检查网络与登录状态,之后请求实名认证信息
     */
    public static void verifyUserData(String borrowId, String money) {
        borrow_id = borrowId;
        borrow_money = money;
        // When the user is not logged in, InputPhoneActivity opens. The borrow values stay stored,
        // but no request is sent.
        if (NetworkUtils.isNetConnected(mContext)) {
            if (AppUtils.currUserIsLogin()) {
                sendRequestAuthentication();
            } else {
                UIHelper.showActivity(mContext, InputPhoneActivity.class);
            }
        } else {
            ToastUtils.showToast(mContext);
        }
    }

    /**
     * Answers the real-name check. A status of 1 with real_status 1 moves on to the tender
     * request. Any other real_status opens RealNameActivity.
     */
    private static AsyncHttpResponseHandler rHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int code, Header[] headers, byte[] data) {
            String result = new String(data);
            DWLog.i(TAG, result);
            // There is no getActivity check here, since this static handler uses the stored
            // mContext.
            loadingDialog.hide();

            JsonResult jr = JsonResult.getJsonResult(result);
            if (jr != null) {
                if ("1".equals(jr.getStatus())) {
                    RResult rt = JsonUtils.formJsonObject(jr.getData(),
                            RResult.class);
                    if ("1".equals(rt.getReal_status())) {
                        // 去投资
                        sendRequestUserTender();
                    } else {
                        // 用户未实名认证
                        UIHelper.showActivity(mContext, RealNameActivity.class);
                    }

                } else {
                    if (!StringUtils.isEmpty(jr.getMsg())) {
                        ToastUtils.showToast(mContext, jr.getMsg());
                    }
                }
            }
        }

        @Override
        public void onFailure(int code, Header[] headers, byte[] data,
                              Throwable tr) {
            DWLog.e(TAG, "投资失败");
            loadingDialog.hide();

        }

    };

    private static void sendRequestAuthentication() {
        if (NetworkUtils.isNetConnected(mContext)) {
            loadingDialog.show();
            HttpApi.userAuthentication(rHandler);
        } else {
            ToastUtils.showToast(mContext);
        }
    }

    /**
     * Sends the id and amount saved by verifyUserData. It is reached only from rHandler, after the
     * real-name check passes.
     */
    private static void sendRequestUserTender() {
        if (NetworkUtils.isNetConnected(mContext)) {
            loadingDialog.show();
            HttpApi.userTender(borrow_id, borrow_money, tHandler);
        } else {
            ToastUtils.showToast(mContext);
        }
    }

    /**
     * 用户投资
     */
    private static AsyncHttpResponseHandler tHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int code, Header[] headers, byte[] data) {
            String result = new String(data);
            DWLog.i(TAG, result);
            loadingDialog.hide();

            JsonResult jr = JsonResult.getJsonResult(result);
            if (jr != null) {
                if ("1".equals(jr.getStatus())) {

                    ToastUtils.showToast(mContext, "投资成功");

                } else {
                    // A non-success reply is compared with one fixed server message. That message
                    // is shown as a toast, and any other message opens PayActivity.
                    if (jr.getMsg().equals("投资金额必须为100的整数倍。")) {

                        ToastUtils.showToast(mContext, jr.getMsg());

                    } else {
                        Intent intent = new Intent(mContext, PayActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            }
        }

        @Override
        public void onFailure(int code, Header[] headers, byte[] data,
                              Throwable tr) {
            DWLog.e(TAG, "投资失败");
            loadingDialog.hide();

        }

    };





    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRefresh() {

        // Refreshes only the tab in currentPage. With mState 1, the dialog stays hidden and a
        // successful handler ends the refresh.
        mState = 1;

        switch (currentPage) {

            case PAGE_0:
                sendRequestBorrowList(PAGE_0);
                break;
            case PAGE_1:
                sendRequestBorrowList(PAGE_1);

                break;

            case PAGE_2:
                sendRequestBorrowList(PAGE_2);

                break;
        }
    }

}
