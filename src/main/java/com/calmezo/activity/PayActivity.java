/*
 * Shows the top-up screen and sends the user down one of two paths. The quick path opens
 * PayDialogActivity. The online-banking path runs in a fixed order: showAlertDialogMoney stores
 * the typed amount in money, sendRequestAuthentication asks the server for the user's verification
 * state, and rHandler calls sendRequestRecharge only for a verified user with a bound card.
 * mHandler then opens the payment page with the data the server returned. Both request methods
 * show the shared loadingDialog, and each handler hides it on success and on failure.
 */
package com.calmezo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calmezo.MainApp;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.activity.page.SimpleBackPage;
import com.calmezo.bean.RResult;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.title.CustomBackTitle;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 
 * @描述:充值页面的事实化。
 * 
 */
public class PayActivity extends BaseActivity {
	private final static String TAG = PayActivity.class.getSimpleName();

	private RelativeLayout rl_pay_faster;
	private RelativeLayout rl_pay_bank;

	private CustomBackTitle mCustomBackTitle;

	
	/**
	 * Amount typed in the dialog. It must be set before the authentication request, because
	 * sendRequestRecharge is reached only later from rHandler and sends whatever value this field
	 * then holds.
	 */
	private String money;
	
	/**
	 * Handles the recharge reply. Status "1" with non-empty data opens the SimpleBack MOBPAY page,
	 * passing the data under the key "args". Any other status shows the server message if there is
	 * one, and an unparsable reply is dropped.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int code, Header[] header, byte[] data) {
			String result = new String(data);
			DWLog.i(TAG, result);
			// Hidden before parsing, so the dialog still closes when getJsonResult returns null
			// and the method returns early.
			loadingDialog.hide();
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr == null)
				return;
			if ("1".equals(jr.getStatus())) {
				// 展示充值界面网页
				if(StringUtils.isEmpty(jr.getData())){
					return ;
				}
				Bundle bundle = new Bundle();
				bundle.putString("args", jr.getData());
				UIHelper.showSimpleBack(mContext, SimpleBackPage.MOBPAY, bundle);
			} else {
				if (!StringUtils.isEmpty(jr.getMsg())) {
					ToastUtils.showToast(mContext, jr.getMsg());
				}
			}
		}
		@Override
		public void onFailure(int code, Header[] header, byte[] data,Throwable tr) {
			DWLog.e(TAG, "网银充值失败");
			loadingDialog.hide();
		}
	};

	
	/**
	 * Handles the authentication reply. The recharge is sent only when real_status is "1" and the
	 * bank code is non-empty.
	 */
	private AsyncHttpResponseHandler rHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int code, Header[] header, byte[] data) {
			String result = new String(data);
			DWLog.i(TAG, result);
			loadingDialog.hide();
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr == null)
				return;
			if ("1".equals(jr.getStatus())) {
				RResult rResult = JsonUtils.formJsonObject(jr.getData(),RResult.class);
				if ("1".equals(rResult.getReal_status())&& !StringUtils.isEmpty(rResult.getBankCode())) {
					// 可以提现
					sendRequestRecharge();
				}else{
					// Missing verification is checked first and returns, so a user lacking both
					// verification and a card is sent only to RealNameActivity, not also to
					// BandCardActivity.
					if (!"1".equals(rResult.getReal_status())) {
						ToastUtils.showToast(mContext, "您未实名认证，请先实名认证");
						UIHelper.showActivity(mContext, RealNameActivity.class);
						return ;
					}
					if(StringUtils.isEmpty(rResult.getBankCode())){
						// 没有绑定银行卡
						ToastUtils.showToast(mContext, "您未绑定银行卡，请先绑定银行卡");
						UIHelper.showActivity(mContext, BandCardActivity.class);
					}
				}
			} else {
				if (!StringUtils.isEmpty(jr.getMsg())) {
					ToastUtils.showToast(mContext, jr.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int code, Header[] header, byte[] data,Throwable tr) {
			DWLog.e(TAG, "获取认证信息失败");
			loadingDialog.hide();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pay;
	}

	@Override
	protected void initView() {
		MainApp.setAcStack(this);
		rl_pay_faster = UIHelper.findViewById(this, R.id.rl_pay_faster);
		rl_pay_bank = UIHelper.findViewById(this, R.id.rl_pay_bank);
		rl_pay_bank.setOnClickListener(this);
		rl_pay_faster.setOnClickListener(this);
		initTitle();
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this,R.id.title_lay);
		mCustomBackTitle.setTitle("账户充值");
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
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_pay_faster:
			// 快捷充值
			startActivity(new Intent(this, PayDialogActivity.class));
			break;
		case R.id.rl_pay_bank:
			// 网银充值
			if(!NetworkUtils.isNetConnected(this)){
				ToastUtils.showToast(mContext);
				 	return; 
			}
			showAlertDialogMoney();
			break;
		default:
			break;
		}
	}

	
	/**
	 * The network is checked again here because this runs only after the authentication reply
	 * arrives, and the connection may have dropped by then.
	 */
	private void sendRequestRecharge() {
		if (!NetworkUtils.isNetConnected(this)) {
			ToastUtils.showToast(this);
			return;
		}
		loadingDialog.show();
		HttpApi.recharge(money, mHandler);
	}

	private void sendRequestAuthentication() {
		if (!NetworkUtils.isNetConnected(this)) {
			ToastUtils.showToast(this);
			return;
		}
		loadingDialog.show();
		HttpApi.userAuthentication(rHandler);
	}
	
	/**
	 * 网银充值充值金额弹出框
	 * 
	 */
	private void showAlertDialogMoney() {
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Default_Dialog)
		.create();
		// Touching outside the dialog does not dismiss it, so only the cancel and confirm buttons
		// close it.
		dialog.setCanceledOnTouchOutside(false);
		View view = getLayoutInflater().inflate(R.layout.money_dialog, null);
		dialog.setView(view, 0, 0, 0, 0);
		final EditText etMoney = view.findViewById(R.id.et_money);
		Button leftBtn = view.findViewById(R.id.btn_cnacel);
		Button rightBtn = view.findViewById(R.id.btn_ok);      
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty amount leaves the dialog open with a prompt. A non-empty amount closes
				// the dialog, stores the text as typed, and starts the authentication step.
				if (!StringUtils.isEmpty(etMoney.getText().toString())) {
					dialog.dismiss();
					money = etMoney.getText().toString();
					sendRequestAuthentication();
				} else {
					ToastUtils.showToast(mContext, "请输入充值金额");
				}
			}
		});
		dialog.show();
	}
}
