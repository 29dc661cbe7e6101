/*
 * Runs the bank-card binding form: it loads the bank list at start, lets the user pick a bank from
 * it, and submits province, city, bank name, bank code and card number. isLoadBank links the
 * bank-list request to taps on the bank name: it is set when the list could not be fetched,
 * offline or on failure, a later tap re-requests it, and bHandler opens the picker once that retry
 * returns banks. btn_ok goes through checkIsEmpty before HttpApi.bandCard, whose reply mHandler
 * turns into a result code and a toast.
 */
package com.calmezo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.BCR;
import com.calmezo.bean.Bank;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.ActManager;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.dialog.CreateDialog;
import com.calmezo.widgets.title.CustomBackTitle;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 绑定银行卡
 */
public class TestActivity extends BaseActivity {
	private static final String TAG = TestActivity.class.getSimpleName();
	private Button btn_ok;
	private EditText et_province;
	private EditText et_city;
	private EditText et_bank_card;
	private TextView tv_bank_name;
	private CustomBackTitle mCustomBackTitle;
	/**
	 * Starts empty and is replaced by each parsed reply; the checks also allow it to become null.
	 */
	private List<Bank> banks = new ArrayList<Bank>();
	/**
	 * True when the bank list is still owed to the user because the start-up fetch was skipped
	 * offline or failed.
	 */
	private boolean isLoadBank = false;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_band_card;
	}

	@Override
	protected void initView() {
		btn_ok = UIHelper.findViewById(this, R.id.btn_ok);
		et_city = UIHelper.findViewById(this, R.id.et_city);
		et_province = UIHelper.findViewById(this, R.id.et_province);
		et_bank_card = UIHelper.findViewById(this, R.id.et_bank_card);
		tv_bank_name = UIHelper.findViewById(this, R.id.tv_bank_name);
		btn_ok.setOnClickListener(this);
		tv_bank_name.setOnClickListener(TestActivity.this);
		
		initTitle();
		// Fetched at start so a tap on the bank name after a successful load opens the picker
		// without another request.
		sendRequestBankList();
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
		mCustomBackTitle.setTitle("绑定银行卡");
		mCustomBackTitle
				.setDisplayHomeAsUpEnabled(new CustomBackTitle.Action() {
					@Override
					public void performAction(View view) {
						onBackPressed();
					}
				});
		mCustomBackTitle
				.setBackHomeAction(new CustomBackTitle.Action() {
					@Override
					public void performAction(View view) {
						UIHelper.showMainActivity(mContext);

					}
				});
	}

	/**
	 * 获取银行列表回调
	 */
	private AsyncHttpResponseHandler bHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			loadingDialog.hide();
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					banks = JsonUtils.formJsonList(jr.getData(),
							new TypeToken<List<Bank>>() {
							}.getType());
					// The picker opens here only for a retry flagged by isLoadBank; the start-up
					// load fills banks silently. E.g. an offline start sets the flag, a tap
					// re-requests, and a reply with 5 banks clears the flag and opens the picker
					// on tv_bank_name.
					if ((banks != null && banks.size() > 0) && isLoadBank) {
						isLoadBank = false;
						CreateDialog
								.createSingleDialog(banks, tv_bank_name);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			DWLog.i(TAG, "获取代扣银行失败");
			// Marks the list as owed so the next bank-name tap retries.
			isLoadBank = true;
			loadingDialog.hide();
		}
	};

	/**
	 * 获取银行列表
	 */
	private void sendRequestBankList() {
		if (NetworkUtils.isNetConnected(this)) {
			loadingDialog.show();
			HttpApi.bankList(bHandler);
		} else {
			isLoadBank = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bank_name:
			// Both branches retry the fetch: after a failure or offline start, or when the list
			// came back empty or null.
			if (isLoadBank) {
				sendRequestBankList();
			} else if(banks == null || banks.size() == 0){
				sendRequestBankList();
			}else {
				CreateDialog.createSingleDialog(banks, v);
			}
			break;
		case R.id.btn_ok:
			if (checkIsEmpty()) {
				String province = et_province.getText().toString();
				String city = et_city.getText().toString();
				String bank = tv_bank_name.getText().toString();
				String  bank_card= et_bank_card.getText().toString();
				// Reads the view's tag; String.valueOf turns a null tag into the text "null".
				String bank_code = String.valueOf(tv_bank_name.getTag());
				loadingDialog.show();
				HttpApi.bandCard(province,city,bank,bank_code,bank_card,mHandler);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 是否为空
	 * 
	 * @return 校验是否通过
	 */
	private boolean checkIsEmpty() {
		boolean flag = false;
		// Checks run in order and stop at the first empty field: card number, province, city, then
		// bank name.
		if (!NetworkUtils.isNetConnected(this)) {
			ToastUtils.showToast(this);
		} else if (StringUtils.isEmpty(et_bank_card.getText().toString())) {
			ToastUtils.showToast(this, "银行卡号不能为空");
		} else if (StringUtils.isEmpty(et_province.getText().toString())) {
			ToastUtils.showToast(this, "省份不能为空");
		} else if (StringUtils.isEmpty(et_city.getText().toString())) {
			ToastUtils.showToast(this, "城市不能为空");
		} else if (StringUtils.isEmpty(tv_bank_name.getText().toString())) {
			ToastUtils.showToast(this, "开户行不能为空");
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 绑定银行卡回调
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			loadingDialog.hide();
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					Intent intent = new Intent();
					// A status "1" reply carries a BCR object whose code decides the result and
					// whose type is shown as the message.
					BCR status = JsonUtils.formJsonObject(jr.getData(), new TypeToken<BCR>(){}.getType());
					if ("success".equals(status.getCode())) {
						// On "success" it calls ActManager's finishActivity and reports RESULT_OK
						// with an empty Intent.
						ActManager.create().finishActivity();
						setResult(RESULT_OK, intent);
					}
					
					if(!StringUtils.isEmpty(status.getType())){
						ToastUtils.showToast(mContext, status.getType());						
					}
					
				}else{
					// On other statuses this screen shows the data field, not msg, as the error
					// text.
					if (!StringUtils.isEmpty(jr.getData())) {
						ToastUtils.showToast(mContext, jr.getData());
					}		
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			DWLog.i(TAG, "绑定银行卡失败");
			// Failures only log and close the dialog.
			loadingDialog.hide();
		}
	};
}
