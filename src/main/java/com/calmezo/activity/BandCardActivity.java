/*
 * Form for binding a bank card from a province, a city, a card number and a bank chosen from a
 * list fetched from the server. On confirm, the path depends on static values in CashActivity. A
 * check of "noneed" binds directly. An empty tradeno requests a binding with a test payment and
 * then loads the user's authentication before opening BangKaActivity. Any other tradeno opens
 * BangKaActivity at once. The entered values are copied into public static fields that any class
 * can read. Every handler parses a JsonResult and acts on its data only when the status is "1".
 */
package com.calmezo.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.BCR;
import com.calmezo.bean.Bank;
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
import com.calmezo.widgets.dialog.CreateDialog;
import com.calmezo.widgets.title.CustomBackTitle;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BandCardActivity extends BaseActivity {
	private static final String TAG = BandCardActivity.class.getSimpleName();

	private EditText et_province, et_city, et_bank_card;
	private TextView tv_bank_name;
	private List<Bank> banks = new ArrayList<Bank>();
	private Button btn_ok;
	private CustomBackTitle mCustomBackTitle;

	/**
	 * These are static, so they keep the last entered values after this activity is gone; they are
	 * written on confirm and again after a paid binding succeeds.
	 */
	public static String cardNo, bankCode, bankName, province;

	/**
	 * True after the bank list could not be fetched. The next successful fetch clears it and opens
	 * the picker straight away, so a tap that retries the fetch still ends in a dialog.
	 */
	private boolean isLoadBank = false;

	public static BandCardActivity instance;

	/**
	 * Filled from the authentication response in rHandler; checktime and yankacishu both take
	 * check_times.
	 */
	String jiaoyihao, bangdingzhuangtai, yankacishu, yankazhuangtai,
			checktime, city;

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
		tv_bank_name.setOnClickListener(this);
		initTitle();
		instance = this;
		// The list is fetched at start so a later tap can open the picker from the cached list.
		sendRequestBankList();
		Log.i("dbg", "流水号" + CashActivity.tradeno);
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
		mCustomBackTitle.setTitle("绑定银行卡");
		mCustomBackTitle.setDisplayHomeAsUpEnabled(new CustomBackTitle.Action() {
			@Override
			public void performAction(View view) {
				onBackPressed();
			}
		});
		mCustomBackTitle.setBackHomeAction(new CustomBackTitle.Action() {
			public void performAction(View view) {
				UIHelper.showMainActivity(mContext);
			}
		});
	}

	private AsyncHttpResponseHandler bHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			loadingDialog.hide();
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					// banks is replaced by the parsed list; a null or empty result makes the next
					// tap fetch again.
					banks = JsonUtils.formJsonList(jr.getData(),
							new TypeToken<List<Bank>>() {
							}.getType());
					if (banks != null && banks.size() > 0) {
						if (isLoadBank) {
							isLoadBank = false;
							CreateDialog.createSingleDialog(banks,tv_bank_name);
						}
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable throwable) {
			DWLog.i(TAG, "获取代扣银行失败");
			// Setting the flag makes the next tap on the bank name retry and open the picker on
			// success.
			isLoadBank = true;
			loadingDialog.hide();
		}
	};
	// 绑定银行卡（需打款验证）
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			loadingDialog.hide();
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					BCR bcr = JsonUtils.formJsonObject(jr.getData(),
							new TypeToken<BCR>() {
							}.getType());
					// On success the form values are read again into the static fields, and the
					// authentication request then opens BangKaActivity through rHandler.
					if ("success".equals(bcr.getCode())) {
						province = et_province.getText().toString();
						city = et_city.getText().toString();
						bankName = tv_bank_name.getText().toString();
						cardNo = et_bank_card.getText().toString();
						// The bank code comes from the view's tag; with no tag, String.valueOf
						// gives the text "null".
						bankCode = String.valueOf(tv_bank_name.getTag());
						sendRequestAuthentication();
						DWLog.i(TAG, "银行卡名字" + bankName + "银行代码" + bankCode
								+ "卡代码" + cardNo);
						if (!StringUtils.isEmpty(bcr.getType())) {
							ToastUtils.showToast(mContext, bcr.getType());
						}
					} else {
						// Here a non-success code shows the response data as a message, while a
						// status other than "1" shows nothing.
						if (!StringUtils.isEmpty(jr.getData())) {
							ToastUtils.showToast(mContext, jr.getData());
						}
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable throwable) {
			DWLog.i(TAG, "绑定银行卡失败");
			loadingDialog.hide();
		}
	};
	// 绑定银行卡的通道，这个通道不需要再次验证打款金额
	private AsyncHttpResponseHandler directBindHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			loadingDialog.hide();
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					BCR bcr = JsonUtils.formJsonObject(jr.getData(),
							new TypeToken<BCR>() {
							}.getType());
					if ("success".equals(bcr.getCode())) {
						// Unlike mHandler, this path opens no further screen on success.
						ActManager.create().finishActivity();
						Intent intent = new Intent();  
						BandCardActivity.this.setResult(RESULT_OK, intent);
					}
					// The type text is shown as a toast whether or not the code was "success".
					if (!StringUtils.isEmpty(bcr.getType())) {
						ToastUtils.showToast(mContext, bcr.getType());
					}
				} else {
					if (!StringUtils.isEmpty(jr.getData())) {
						ToastUtils.showToast(mContext, jr.getData());
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable throwable) {
			DWLog.i(TAG, "绑定银行卡失败");

			loadingDialog.hide();
		}  
	};

	private void sendRequestBankList() {
		if (NetworkUtils.isNetConnected(this)) {
			loadingDialog.show();
			HttpApi.bankList(bHandler);
		} else {
			// Offline, no request is sent; the flag makes the next tap on the bank name retry the
			// fetch.
			isLoadBank = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bank_name:
			// The list is fetched again when the last fetch failed or gave nothing; otherwise the
			// picker opens from the cached list.
			if (isLoadBank || banks == null || banks.size() == 0) {
				sendRequestBankList();
			} else {
				CreateDialog.createSingleDialog(banks, v);
			}
			break;
		case R.id.btn_ok:
			// 添加绑定
			if (checkIsEmpty()) {
				province = et_province.getText().toString();
				city = et_city.getText().toString();
				bankName = tv_bank_name.getText().toString();
				cardNo = et_bank_card.getText().toString();
				bankCode = String.valueOf(tv_bank_name.getTag());
				loadingDialog.show();
				Log.i("dbg", "省份："+province+"城市:"+city+"银行名称："+bankName+"银行代码卡号："+cardNo);
				Log.i("dbg", "需补需要验证卡"+CashActivity.check);
				Log.i("dbg", "流水号"+CashActivity.tradeno);
				// "noneed" binds directly with no payment check. An empty tradeno binds with a
				// test payment. Any other tradeno goes straight to BangKaActivity.
				if("noneed".equals(CashActivity.check)){                                //重庆用户
				HttpApi.bandCard(province, city, bankName, bankCode, cardNo,directBindHandler);
				Log.i("dbg", "重庆用户");
				}else{
					if(StringUtils.isEmpty(CashActivity.tradeno)){                             		//其他用户
						loadingDialog.show();
						HttpApi.bandCarddakuan(province, city, bankName, bankCode, cardNo,mHandler);
						Log.i("dbg", "执行了1");
					}else{
						                     //给用户银行卡打钱，然后验证
					loadingDialog.hide();
					// No request is sent on this path, and BangKaActivity gets only checktime,
					// unlike the rHandler path, which also passes the trade number and card
					// details.
					Intent intent = new Intent(this, BangKaActivity.class);
					intent.putExtra("checktime", CashActivity.check_time);
					startActivity(intent);
						Log.i("dbg", "执行了2"+"--"+CashActivity.check_time);
					
					}
				
				}
				
				
				
				
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取用户认证信息
	 */
	private void sendRequestAuthentication() {
		if (NetworkUtils.isNetConnected(this)) {
			HttpApi.userAuthentication(rHandler);
		} else {
			// Offline, only the default toast appears and BangKaActivity is not opened, although
			// the binding request already succeeded.
			ToastUtils.showToast(this);

		}
	}

	private boolean checkIsEmpty() {
		// Network is checked first and then the fields in the order shown; only the first failing
		// check shows a toast, and true comes back only when every check passes.
		boolean isDo = false;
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
		} else
			isDo = true;
		return isDo;
	}

	private AsyncHttpResponseHandler rHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					// The card details passed on below come from the static fields set before the
					// binding request, not from this response.
					RResult rResult = JsonUtils.formJsonObject(jr.getData(),
							RResult.class);

					yankacishu = rResult.getCheck_times();
					yankazhuangtai = rResult.getCheck_status();
					bangdingzhuangtai = rResult.getBandcard();
					jiaoyihao = rResult.getTradeNo();
					checktime=rResult.getCheck_times();
					Intent intent = new Intent(BandCardActivity.this,
							BangKaActivity.class);
					intent.putExtra("TradeNo", jiaoyihao);
					intent.putExtra("bankname", bankName);
					intent.putExtra("bankcode", bankCode);
					intent.putExtra("cardno", cardNo);
					intent.putExtra("checktime", checktime);
					Log.i("dbg", "验卡次数，当交易号为空的时候：--" + checktime);
					Log.i("dbg", "交易号" + jiaoyihao);
					Log.i("dbg", "卡号" + cardNo);
					Log.i("dbg", "银行名称" + bankName);
					Log.i("dbg", "没有执行这儿");
					startActivity(intent);
                   
				} else {
					// A status other than "1" shows the response msg, where the other handlers
					// show data.
					if (!StringUtils.isEmpty(jr.getMsg()))
						ToastUtils.showToast(mContext, jr.getMsg());
				}

			}

		}



		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable throwable) {
			// On failure only the loading dialog is hidden, and no message is shown.
			loadingDialog.hide();

		}

	};
}
