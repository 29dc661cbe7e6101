/*
 * Confirms a bank-card binding by sending a user-entered verification amount to the server and
 * closing the binding flow when the server accepts it. onCreate reads the attempt count and trade
 * number from the launching Intent. On OK, the input must be non-empty and fewer than three
 * attempts must have been used; the request then goes out with card details taken from
 * BandCardActivity's static fields. mHandler hides the loading dialog and reacts to the response
 * status.
 */
package com.calmezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.calmezo.bean.BCR;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.dialog.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class BangKaActivity extends Activity implements View.OnClickListener {

	private static final String TAG = BangKaActivity.class.getSimpleName();

	private Button btn_ok;

	private EditText et_bank_card;

	ImageButton btn_back1, btn_home;

	protected LoadingDialog loadingDialog;

	/**
	 * Number of verification attempts already used, as passed in the "checktime" extra; parsed to
	 * checktime on each OK click.
	 */
	String checktimeExtra;
	
	int checktime;
	/**
	 * Trade number from the launching Intent; it is sent only when CashActivity.tradeno is empty.
	 */
	String jiaoyihao;
	String bankname;

	String bankcode;

	String cardno;

	
	@Override
	protected void onDestroy() {
		// Closes the loading dialog's window with the screen.
		loadingDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示系统的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before this call, or Android throws when the window
		// feature is requested.
		setContentView(R.layout.bangka);
		
		initView();
		// Created here so that onDestroy and mHandler can rely on it being non-null.
		loadingDialog = new LoadingDialog(this);

		Intent intent = getIntent();
		checktimeExtra = intent.getStringExtra("checktime");
		Log.i("trace", "打了款传过来的验卡数"+checktimeExtra);
		jiaoyihao = intent.getStringExtra("TradeNo");
		bankname = intent.getStringExtra("bankname");
		bankcode = intent.getStringExtra("bankcode");
		cardno = intent.getStringExtra("cardno");
		Log.i("trace", "交易号" + jiaoyihao);
	}

	private void initView() {
		btn_ok = UIHelper.findViewById(BangKaActivity.this,
				R.id.btn_ok);
		et_bank_card = UIHelper.findViewById(BangKaActivity.this,
				R.id.et_bank_card);

		btn_back1 = UIHelper.findViewById(BangKaActivity.this,
				R.id.btn_back1);
		btn_home = UIHelper.findViewById(BangKaActivity.this,
				R.id.btn_home);

		btn_ok.setOnClickListener(this);
		btn_back1.setOnClickListener(this);
		btn_home.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_ok:
			// 提交验证金额
			String jine = et_bank_card.getText().toString().trim();
		 
			// A missing or non-numeric "checktime" extra makes this throw NumberFormatException.
			checktime = Integer.valueOf(checktimeExtra);
			Log.i("trace", "绑卡次数最后一个页面--"+checktime);
			if(jine.length()!=0){
			// Attempts 0, 1 and 2 may submit; with 3 or more used, only the toast is shown.
			if (checktime < 3) {// 判断验卡次数
				// The trade number from CashActivity wins when set. For example, tradeno "T9"
				// sends "T9", while an empty or null tradeno sends the Intent's jiaoyihao.
				if(StringUtils.isEmpty(CashActivity.tradeno)){
				loadingDialog.show();
				HttpApi.yanCard(jine, jiaoyihao,
						BandCardActivity.bankName,
						BandCardActivity.bankCode,
						BandCardActivity.cardNo, mHandler);
				Log.i("trace", "1交易号"+jiaoyihao+"银行名称"+BandCardActivity.bankName+"银行代码"+BandCardActivity.bankCode);
				}else{
					loadingDialog.show();
					HttpApi.yanCard(jine, CashActivity.tradeno,
							BandCardActivity.bankName,
							BandCardActivity.bankCode,
							BandCardActivity.cardNo, mHandler);
					Log.i("trace", "2交易号"+CashActivity.tradeno+"银行名称"+BandCardActivity.bankName+"银行代码"+BandCardActivity.bankCode);
				}

			} else {
				
				Toast.makeText(BangKaActivity.this, "你的验卡次数已经用完", Toast.LENGTH_LONG).show();
			}
		}else{
			
			Toast.makeText(BangKaActivity.this, "请输入验证金额", Toast.LENGTH_LONG).show();
		}
			break;
		case R.id.btn_home:
			// 回到主页面
			 Intent intent = new Intent(BangKaActivity.this, MainActivity.class);
				startActivity(intent);
			break;
			case R.id.btn_back1:
				finish();

			break;
		}
	}

	
	
	
	@SuppressWarnings({ "deprecation" })
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

			String jsonStr = new String(bytes);
			DWLog.i(TAG, jsonStr);
			JsonResult result = JsonResult.getJsonResult(jsonStr);

			// The dialog is hidden before the status is checked, so it closes for every parsable
			// or unparsable reply.
			loadingDialog.hide();
			if (result != null) {
				if ("1".equals(result.getStatus())) {

					// Only a parsed code of "success" closes anything; any other code leaves this
					// screen open with no message.
					BCR jso = JsonUtils.formJsonObject(result.getData(),
							new TypeToken<BCR>() {
							}.getType());
					if ("success".equals(jso.getCode())) {
						Toast.makeText(BangKaActivity.this, "绑定卡成功", Toast.LENGTH_LONG).show();
						finish();

						//绑卡页面关闭了 打款页面和提现金额页面也要关闭
						BandCardActivity.instance.finish();			
						// CashActivity may not be part of this flow, so its instance can be null.
						if (CashActivity.instance != null)
							CashActivity.instance.finish();
					}
				} else if (result.getStatus().equals("-140")) {
					Toast.makeText(BangKaActivity.this, "您输入的金额不正确", Toast.LENGTH_LONG).show();
				} else if (!StringUtils.isEmpty(result.getData())) {
					ToastUtils.showToast(BangKaActivity.this, result.getData());
				}

			}

		}

		// A failed request logs and hides the loading dialog.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {

			// A network failure only logs and hides the dialog; the user sees no message.
			DWLog.i(TAG, "绑定银行卡失败");
			loadingDialog.hide();
		}
	};
}
