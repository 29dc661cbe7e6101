/*
 * Loads and shows the repayment summary and the per-period schedule of one borrow. initView binds
 * the views, reads the borrow id from the "args" extra and calls HttpApi.userBorrowPay. On a
 * status "1" reply, mHandler parses the data into a BorrowPay, and refreshViewData fills the
 * summary fields and inflates one row per order. The agreement link opens AddMoneyActivity with
 * xieyiurl. That field is set only while rows are built, so it stays null until a reply with
 * orders has been shown.
 */
package com.calmezo.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmezo.MainApp;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.BorrowPay;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.DateUtils;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.title.CustomBackTitle;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 借款还款记录
 * 包含还款信息  已投资金额
 * 
 */
public class BorrowPayActivity extends BaseActivity {
	private static final String TAG = BorrowPayActivity.class.getSimpleName();
	private static final String PAY_S0 = "0";
	
	private CustomBackTitle mCustomBackTitle;
	private String borrow_id;
	private LinearLayout ll_order;
	private LinearLayout ll_layout;
	private TextView tv_name;
	private TextView tv_pay_status;
	private TextView tv_due_in_money;
	private TextView tv_invest_money;
	private TextView tv_received_money;
	/**
	 * Holds the last schedule parsed in refreshViewData, and is null until the first reply.
	 */
	public List<BorrowPay.Order> orders;
	/**
	 * Ends up holding the tender_deal of the last order, because each row in the loop overwrites
	 * it. It stays null when no orders arrived.
	 */
	public String xieyiurl;
	
	private TextView tv_investment_agreement;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_borrow_pay;
	}

	@Override
	protected void initView() {
		MainApp.setAcStack(this);
		ll_order = UIHelper.findViewById(this, R.id.ll_order);
		ll_layout = UIHelper.findViewById(this, R.id.ll_layout);
		tv_name = UIHelper.findViewById(this, R.id.tv_name);
		tv_pay_status = UIHelper.findViewById(this, R.id.tv_pay_status);
		tv_due_in_money = UIHelper.findViewById(this, R.id.tv_due_in_money);
		tv_invest_money = UIHelper.findViewById(this, R.id.tv_invest_money);
		tv_received_money = UIHelper.findViewById(this, R.id.tv_received_money);
		tv_investment_agreement = UIHelper.findViewById(this, R.id.tv_investment_agreement);
		tv_investment_agreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// String.valueOf logs the text "null" before any url is set.
				Log.e("协议",String.valueOf(xieyiurl));
				Intent intent = new Intent(BorrowPayActivity.this,AddMoneyActivity.class);
				// Passes whatever xieyiurl holds at click time, which can be null.
				intent.putExtra("url", xieyiurl);
						startActivity(intent);
			}
		});
		Intent data = getIntent();
		// Without an intent, borrow_id stays null and the request is still sent.
		if(data != null) {
			borrow_id = data.getStringExtra("args");
			DWLog.i(TAG, "borrow_id = " + borrow_id);
		}
		initTitle();
		sendRequestBorrowPay();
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
	
	
	private void sendRequestBorrowPay() {
		if(NetworkUtils.isNetConnected(this)) {
			loadingDialog.show();
			HttpApi.userBorrowPay(borrow_id, "1",mHandler);
		} else {
			// When offline, only a toast is shown; refreshViewData never runs, so the content
			// layout is not made visible.
			ToastUtils.showToast(this);
		}	
	}
	
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			// The dialog is hidden before the status check, so it also closes for error replies
			// and unreadable JSON. A null JsonResult ends without any message.
			loadingDialog.hide();
			if(jr != null) {
				if("1".equals(jr.getStatus())) {
					BorrowPay borrowPay = JsonUtils.formJsonObject(jr.getData(), BorrowPay.class);
					if(borrowPay != null) {
						refreshViewData(borrowPay);
					}
				} else {
					if(!StringUtils.isEmpty(jr.getMsg())) 
						ToastUtils.showToast(mContext, jr.getMsg());
				}
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// A transport failure is only logged and closes the dialog; the user gets no toast.
			DWLog.e(TAG, "网银充值失败");
			loadingDialog.hide();
		}
	};
	
	
	/**
	 * @param bp 后台接口的对象
	 */
	private void refreshViewData(BorrowPay bp) {
		// The content layout is made visible only here, once a parsed BorrowPay exists.
		ll_layout.setVisibility(View.VISIBLE);
		tv_name.setText(bp.getName());
		// Only the codes "1" and "3" set a label. Any other value leaves tv_pay_status with its
		// current text.
		if("1".equals(bp.getPay_status())) {
			tv_pay_status.setText("热投中");
		} else if("3".equals(bp.getPay_status())) {
			tv_pay_status.setText("还款中");
		}
		// Amounts are shown as the server returned them, with a yuan suffix and no number
		// formatting.
		tv_due_in_money.setText(bp.getWait_account() + "元");
		tv_invest_money.setText(bp.getAccount()+ "元");
		tv_received_money.setText(bp.getRepayment_yesaccount()+ "元");
		orders = bp.getOrder();
		if(orders != null && orders.size() > 0) {
			for(BorrowPay.Order order : orders) {
				// Each order gets a new row appended to ll_order. The container is not cleared
				// first, so the new rows are added after any rows already there.
				View view = View.inflate(this,R.layout.borrow_pay_item_1, null);
				TextView tv_order = UIHelper.findViewById(view, R.id.tv_order);
				TextView tv_money = UIHelper.findViewById(view, R.id.tv_money);
				TextView tv_date = UIHelper.findViewById(view, R.id.tv_date);
				TextView tv_status = UIHelper.findViewById(view, R.id.tv_status);
				tv_order.setText(order.getOrder()+ "期");
				tv_money.setText(order.getRepay_account()+ "元");
				xieyiurl = order.getTender_deal();
				// repay_time must be a decimal long string. Long.parseLong throws
				// NumberFormatException on anything else, including null.
				String date = DateUtils.formatDate(Long.parseLong(order.getRepay_time()), "yyyy-MM-dd");
				tv_date.setText(date);
				// Only status "0" counts as still repaying. Any other value, including null, is
				// shown as fully repaid.
				if("0".equals(order.getStatus())) {
					tv_status.setText("还款中");
				} else {
					tv_status.setText("已还完");
				}
				ll_order.addView(view);
			}
		}
	}
	
}
