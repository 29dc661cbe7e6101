/*
 * Quick top-up screen that charges a bound bank card. On opening, initView requests authentication
 * info, and rHandler fills the card field and bank code; money is still null then, so no charge is
 * sent. Confirm stores the amount and, once bankCard is known, requests authentication again, and
 * that reply calls sendRequestWithhold with money, bankCode and bankCard. wHandler handles the
 * charge reply and finishes the activity on success. rResult is public static, so the last parsed
 * authentication reply is shared across instances and readable from other classes.
 */
package com.calmezo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmezo.MainApp;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.Bank;
import com.calmezo.bean.IResult;
import com.calmezo.bean.RResult;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.dialog.CreateDialog;
import com.calmezo.widgets.title.CustomBackTitle;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 
 * @描述:快捷充值界面。
 * 
 */
public class PayDialogActivity extends BaseActivity {
	private final static String TAG = PayDialogActivity.class.getSimpleName();
	/**
	 * Overwritten by each authentication reply whose status is "1".
	 */
	public static RResult rResult;
	private EditText et_money;
	private TextView tv_bank;
	public String bankCode;
	private EditText et_bankCard;
	private Button btn_ok;
	private CustomBackTitle mCustomBackTitle;
	/**
	 * Raw card number, set only when the user is verified and the bank code is non-empty. While it
	 * is empty, confirm opens BandCardActivity instead of sending a request.
	 */
	private String bankCard;
	/**
	 * Stays null until confirm is pressed. rHandler uses this to tell the reply to the opening
	 * request from the reply to a confirm.
	 */
	private String money;
	private List<Bank> list=null;
	/**
	 * Handles the charge reply. Status "1" with an IResult code of "success" shows ir.getType()
	 * and finishes the screen. Any other status shows the server message, except the exact
	 * parameter-check failure text, which is suppressed.
	 */
	private AsyncHttpResponseHandler wHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int code, Header[] header, byte[] data) {
			final String result = new String(data);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			loadingDialog.hide();
			if (jr == null)
				return;
			if ("1".equals(jr.getStatus())) {
				IResult ir = JsonUtils.formJsonObject(jr.getData(),
						IResult.class);
				if ("success".equals(ir.getCode())) {
					ToastUtils.showToast(mContext, ir.getType());
					getIntent().getIntExtra("s", 0);
						finish();
				} 
			} else {
				if (!StringUtils.isEmpty(jr.getMsg())&&!jr.getMsg().equals("参数校验失败。")) {
					ToastUtils.showToast(mContext, jr.getMsg());
				}
			}
		}
		@Override
		public void onFailure(int code, Header[] header, byte[] data,Throwable tr) {
			DWLog.e(TAG, "充值失败");
			loadingDialog.hide();
		}
	};
	
	/**
	 * Handles the authentication reply. It fills the card field, toggles the bank chooser, and
	 * sends the withhold request when the user is verified with a bound card and has confirmed an
	 * amount.
	 */
	private AsyncHttpResponseHandler rHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int code, Header[] header, byte[] data) {
			String result = new String(data);
			DWLog.i(TAG, result);
			DWLog.i("执行到这儿来了的", result);
			loadingDialog.hide();
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr == null)
				return;
			if ("1".equals(jr.getStatus())) {
				rResult = JsonUtils.formJsonObject(jr.getData(),RResult.class);
				DWLog.i(TAG, rResult.getCardNo());
				if(null!=rResult.getCardNo()){
					// The field shows the card number formatted by StringBandCard, while bankCard
					// keeps the raw number that is sent with the charge.
					et_bankCard.setText(StringUtils.StringBandCard(rResult.getCardNo()));
				}
				// This tests for null, while the check below tests for emptiness. An empty bank
				// code therefore hides the bank chooser but still does not allow a charge.
				if(null!=rResult.getBankCode()){
					bankCode = rResult.getBankCode();
					tv_bank.setVisibility(View.GONE);
				}else{
					tv_bank.setVisibility(View.VISIBLE);
				}
				if ("1".equals(rResult.getReal_status())
						&& !StringUtils.isEmpty(rResult.getBankCode())) {
					bankCode = rResult.getBankCode();
					bankCard = rResult.getCardNo();
					// 可以提现
					// The reply to the request sent on opening only fills the fields.
					if (money != null)
						sendRequestWithhold();
				}else{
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
			DWLog.e(TAG, "获取绑定银行失败");
			loadingDialog.hide();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.pay_dialog;
	}

	@Override
	protected void initView() {
		MainApp.setAcStack(this);
		et_money = UIHelper.findViewById(this, R.id.et_money);
		tv_bank = UIHelper.findViewById(this, R.id.tv_bank);
		et_bankCard = UIHelper.findViewById(this, R.id.et_bankCard);
		btn_ok = UIHelper.findViewById(this, R.id.btn_ok);
		tv_bank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bank chooser opens only once list is non-null.
				if (null != list) {
					CreateDialog.createSingleDialog(list, v);
				}
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetConnected(mContext)) {
					// Read before the emptiness check, so money stays as typed even when a prompt
					// is shown instead.
					money = et_money.getText().toString();
					if (!StringUtils.isEmpty(money)) {
						if (!StringUtils.isEmpty(bankCard)) {
							sendRequestAuthentication();
						} else {
							Intent intent = new Intent(PayDialogActivity.this,
									BandCardActivity.class);
							startActivity(intent);
						}
					} else {
						ToastUtils.showToast(mContext, "请输入充值金额");
					}
				} else {
					ToastUtils.showToast(mContext);
				}
			}
		});
		initTitle();
		// Sent last, after every view is bound, because rHandler writes to et_bankCard and
		// tv_bank.
		sendRequestAuthentication();
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this,
				R.id.title_lay);
		mCustomBackTitle.setTitle("快捷充值");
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
	
	private void sendRequestAuthentication() {
		if (!NetworkUtils.isNetConnected(this)) {
			ToastUtils.showToast(this);
			return;
		}
		loadingDialog.show();
		HttpApi.userAuthentication(rHandler);
	}

	/**
	 * Relies on rHandler having just set bankCode and bankCard from the same reply.
	 */
	private void sendRequestWithhold() {
		if (!NetworkUtils.isNetConnected(this)) {
			ToastUtils.showToast(this);
			return;
		}
		loadingDialog.show();
		HttpApi.withhold(money, bankCode, bankCard, wHandler);
	}
}
