/*
 * Runs the cash withdrawal screen: it shows the balance passed in the intent's "args" extra, loads
 * the user's withdrawal limits and card number, checks an entered amount against them and posts
 * the withdrawal. initView sends an authentication request and a bind-card request. The
 * authentication reply sends the bind-card request again when the user is verified and has a bank
 * code, so bHandler can run twice. The bind-card reply stores the limits in the static cashLimit,
 * which checkEmpty needs before any withdrawal is sent. The withdrawal reply closes the screen
 * through ActManager only when its inner code is "success".
 */
package com.calmezo.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmezo.MainApp;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.CashLimit;
import com.calmezo.bean.IResult;
import com.calmezo.bean.RResult;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.ActManager;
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
 * 现金提现
 * 
 */
public class CashActivity extends BaseActivity {
	private static final String TAG = CashActivity.class.getSimpleName();

	private CustomBackTitle mCustomBackTitle;

	private TextView tv_user_money, tv_tips1, tv_tips2, tv_tips3;

	private TextView et_cash_bank;

	private EditText et_cash_money;

	private Button btn_cash;

	private String user_money;

	/**
	 * Set from the authentication reply; a value of "0" makes a tap on the card field open
	 * BandCardActivity. Like the other static fields here, it keeps its value after this screen
	 * closes.
	 */
	public static String bandcard;

	public static String check;

	public static String check_time;

	public static String tradeno;

	/**
	 * Filled by bHandler with the parsed limits and card number; while it is null, checkEmpty
	 * refuses every amount. A reply that parses to null sets it back to null.
	 */
	public static CashLimit cashLimit;
	/**
	 * Points to the screen set up most recently; onDestroy clears it only if it still points to
	 * the closing one.
	 */
	public static CashActivity instance=null;
	/**
	 * Handles the authentication reply: it copies the card, check and trade fields into the static
	 * fields, then routes on real-name status and bank code.
	 */
	private AsyncHttpResponseHandler rHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			String result = new String(binaryData);
			DWLog.i("TAG", result);
			loadingDialog.hide();
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr == null)
				return;
			if ("1".equals(jr.getStatus())) {
				RResult rResult = JsonUtils.formJsonObject(jr.getData(),
						RResult.class);
				Log.i("toby","----bb"+rResult.getBandcard());
				Log.i("toby","----aa"+rResult.getReal_status());
				bandcard = rResult.getBandcard();
				check = rResult.getCheck();
				check_time = rResult.getCheck_times();
				tradeno = rResult.getTradeNo();
				Log.i("toby","验卡次数,提现验卡次数的啦"+check_time);
				// Three cases: verified with a bank code requests the card and limits again;
				// unverified opens RealNameActivity whatever the bank code; verified without a
				// bank code opens BandCardActivity. For example, real status "0" with a bank code
				// still goes to the real-name screen.
				if ("1".equals(rResult.getReal_status())&& !StringUtils.isEmpty(rResult.getBankCode())) {
					sendRequestBindBank();
				} else if(!"1".equals(rResult.getReal_status())){
					ToastUtils.showToast(mContext, "您未实名认证，" + "请先实名认证");
					UIHelper.showActivity(mContext, RealNameActivity.class);
				}else if(StringUtils.isEmpty(rResult.getBankCode())){
					ToastUtils.showToast(mContext, "您未绑定银行卡，" + "请先绑定银行卡");
				UIHelper.showActivity(mContext, BandCardActivity.class);
				}
			} else {
				if (!StringUtils.isEmpty(jr.getMsg())) {
					ToastUtils.showToast(mContext, jr.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
				Throwable error) {
			DWLog.e(TAG, "获取绑定银行失败");
			loadingDialog.hide();
		}
	};

	/**
	 * Handles the bind-card reply, which carries the limits shown in the tips and the card number;
	 * a failure only logs and hides the dialog.
	 */
	private AsyncHttpResponseHandler bHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			String result = new String(binaryData);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			loadingDialog.hide();
			if (jr == null)
				return;
			if ("1".equals(jr.getStatus())) {
				cashLimit = JsonUtils.formJsonObject(jr.getData(),
						CashLimit.class);
                // A null parse leaves the tips and the card field as they were.
                if (cashLimit != null) {
					refreshViewData();
				}
			} else {
				if (!StringUtils.isEmpty(jr.getMsg())) {
					ToastUtils.showToast(mContext, jr.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
				Throwable error) {
			DWLog.e(TAG, "获取绑定银行失败");
			loadingDialog.hide();
		}

	};

	/**
	 * Handles the withdrawal reply, which has two levels: the outer status must be "1", and the
	 * inner IResult code decides whether the screen is closed.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			String result = new String(binaryData);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			loadingDialog.hide();
			if (jr == null)
				return;
			if ("1".equals(jr.getStatus())) {
				if (!StringUtils.isEmpty(jr.getData())) {
					IResult ir = JsonUtils.formJsonObject(jr.getData(),
							IResult.class);
					if (ir != null) {
						// Only "success" calls finishActivity; any other code keeps the screen
						// open. The inner message is toasted in both cases.
						if ("success".equals(ir.getCode())) {
							ActManager.create().finishActivity();
						}

						if (!StringUtils.isEmpty(ir.getMsg())) {
							ToastUtils.showToast(mContext, ir.getMsg());
						}
					}
				}
			} else {
				if (!StringUtils.isEmpty(jr.getMsg())) {
					ToastUtils.showToast(mContext, jr.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
				Throwable error) {
			DWLog.e(TAG, "获取绑定银行失败");
			loadingDialog.hide();
		}
	};

	@Override
	protected void onDestroy() {
		// Clears instance so that it does not keep the closed screen alive.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cash;
	}

	@Override
	protected void initView() {
		// Adds this screen to MainApp's stack, the same stack that MainApp.finishAcStack works on
		// when the loan detail screen's home button is used.
		MainApp.setAcStack(this);
		btn_cash = UIHelper.findViewById(this, R.id.btn_cash);
		et_cash_bank = UIHelper.findViewById(this, R.id.et_cash_bank);
		et_cash_money = UIHelper.findViewById(this, R.id.et_cash_money);
		tv_user_money = UIHelper.findViewById(this, R.id.tv_user_money);
		tv_tips1 = UIHelper.findViewById(this, R.id.tv_tips1);
		tv_tips2 = UIHelper.findViewById(this, R.id.tv_tips2);
		tv_tips3 = UIHelper.findViewById(this, R.id.tv_tips3);
		instance=this;
		// The authentication request goes out before the bind-card request at the end of initView;
		// the two replies can arrive in either order.
		sendRequestAuthentication();
		btn_cash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkEmpty()) {
					sendRequestCash();
				}
			}
		});
		et_cash_bank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.i("toby", "银行卡状态" + bandcard);
				// bandcard is set only by the authentication reply; while it is unset the tap does
				// nothing.
				if ("0".equals(bandcard)){

				UIHelper.showActivity(mContext, BandCardActivity.class);
				}else if (bandcard != null) {
					ToastUtils.showToast(getApplicationContext(), "您已经绑定银行卡");
				}
			}
		});

		// 初始化数据
		Intent data = getIntent();
		if (data != null) {
			// user_money stays null when there is no "args" extra, and the label then reads
			// "null". checkEmpty parses this value as the balance.
			user_money = data.getStringExtra("args");
			tv_user_money.setText("账户可用余额：" + user_money + "元");
		}
		initTitle();
		sendRequestBindBank();

	}

	// 初始化actionbar
	private void initTitle() {
		// Up runs onBackPressed; home opens the main screen without finishing MainApp's stack.
		mCustomBackTitle = UIHelper.findViewById(this,
				R.id.title_lay);
		mCustomBackTitle.setTitle("提现");
		mCustomBackTitle.setDisplayHomeAsUpEnabled(new CustomBackTitle.Action() {

			@Override
			public void performAction(View view) {
				CashActivity.this.onBackPressed();
			}
		});
		mCustomBackTitle.setBackHomeAction(new CustomBackTitle.Action() {
			@Override
			public void performAction(View view) {
				UIHelper.showMainActivity(mContext);
			}
		});
	}

	// 校验输入框
	private boolean checkEmpty() {
		// For example, with balance 800, min 100 and max 50000, entering 900 toasts "余额不足" even
		// though it is below the max. Entering 50 passes the balance and max checks but fails the
		// min.
		String money = et_cash_money.getText().toString();
		if (!StringUtils.isEmpty(money)) {
			// The limits come with the card number; without them there is no card to pay to.
			if (cashLimit == null) {
				ToastUtils.showToast(this, "请获取银行卡");
				return false;
			}
			// Checks run in this order, and only the first failure is shown. The balance, max and
			// min are inclusive bounds: with min 100 and max 50000, both 100 and 50000 pass.
			if (Double.parseDouble(money) <= Double.parseDouble(user_money)) {
				if (Double.parseDouble(money) <= Double.parseDouble(cashLimit.getMax())) {
					if (Double.parseDouble(money) >= Double.parseDouble(cashLimit.getMin())) {
						// The card field is filled only by refreshViewData, so this check also
						// fails when the reply's card number was rejected there.
						if (!StringUtils.isEmpty(et_cash_bank.getText()
								.toString())) {
							return true;
						} else {
							ToastUtils.showToast(this, "请获取银行卡");
						}
					} else {
						ToastUtils.showToast(this, "最小提现金额为" + cashLimit.getMin());
					}
				} else {
					ToastUtils.showToast(this, "最大提现金额为" + cashLimit.getMax());
				}
			} else
				ToastUtils.showToast(this, "余额不足");
		} else {
			ToastUtils.showToast(this, "请输入提现金额");
		}
		return false;
	}

	/**
	 * 认证
	 */
	private void sendRequestAuthentication() {
		// Unlike the other two requests, this one does not show the loading dialog, though
		// rHandler hides it.
		if (NetworkUtils.isNetConnected(this)) {
			HttpApi.userAuthentication(rHandler);
		} else {
			ToastUtils.showToast(this);
		}
	}

	// 获取绑定的银行卡及提现限额
	private void sendRequestBindBank() {
		// Shows the loading dialog; bHandler hides it on both success and failure.
		if (NetworkUtils.isNetConnected(this)) {
			loadingDialog.show();
			HttpApi.userBindCardNo(bHandler);
		} else {
			ToastUtils.showToast(this);
		}

	}

	// 刷新视图
	private void refreshViewData() {
		tv_tips1.setText("1，您的最小提现金额为：" + cashLimit.getMin() + " 元");
		tv_tips2.setText("2，您的最大提现金额为：" + cashLimit.getMax() + " 元");
		tv_tips3.setText("3，您的免费提现额度为：" + cashLimit.getFreeaccount() + " 元");
		// A card number that StringUtils.isNumber accepts, or one that is exactly "*****", counts
		// as no card bound: the field stays empty and BandCardActivity opens. Any other value is
		// shown in the field.
		if (!StringUtils.isNumber(cashLimit.getCardNo())
				&& !"*****".equals(cashLimit.getCardNo())) {
			et_cash_bank.setText(cashLimit.getCardNo());
		} else {
			ToastUtils.showToast(mContext, "您未绑定银行卡，" + "请先绑定银行卡");
			UIHelper.showActivity(mContext, BandCardActivity.class);
		}

	}

	/**
	 * 发送现金提现数据
	 */
	private void sendRequestCash() {
		if (NetworkUtils.isNetConnected(this)) {
			// The amount is re-read from the field and sent as typed text, not as the parsed
			// double that checkEmpty compared.
			String money = et_cash_money.getText().toString();
			loadingDialog.show();
			HttpApi.userCashAdd(money, mHandler);
		} else {
			ToastUtils.showToast(this);
		}
	}

}
