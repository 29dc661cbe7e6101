/*
 * Resets the account password with an SMS code sent to the phone number stored under "key_phone".
 * The code button sends a "reset_password" request through HttpApi.sendmessage, and msgHandler
 * then starts the countdown Handler. That Handler ticks once a second with the button disabled,
 * until it re-enables the button. The OK button validates the code and the new password and calls
 * HttpApi.resetPassword, whose reply goes to rHandler. timeLeft is shared state between the
 * countdown ticks, and onDestroy removes any pending tick.
 */
package com.calmezo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmezo.MainApp;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.title.CustomBackTitle;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class FindActivity extends BaseActivity {

	private static final String TAG = FindActivity.class.getSimpleName();
	private EditText etAuthCode;
	private EditText etPassword;
	private Button btnAuthCode;
	private TextView tvPhone;
	private Button btnOk;
	private CustomBackTitle mCustomBackTitle;
	private String phone;
	/**
	 * Seconds left on the resend countdown. It is set back to 60 when a countdown ends, so the
	 * next countdown starts from 60 again.
	 */
	private int timeLeft = 60;

	@Override
	protected void onDestroy() {
		// Stops the countdown from updating the closed screen.
		mHandler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_find;
	}

	@Override
	protected void initView() {
		// Registered through MainApp.setAcStack. The home action and a successful reset both call
		// MainApp.finishAcStack.
		MainApp.setAcStack(this);
		
		btnOk = UIHelper.findViewById(this, R.id.btn_ok);
		tvPhone = UIHelper.findViewById(this, R.id.tv_phone);
		etAuthCode = UIHelper.findViewById(this, R.id.et_auth_code);
		btnAuthCode = UIHelper.findViewById(this, R.id.btn_auth_code);
		etPassword = UIHelper.findViewById(this, R.id.et_password);

		btnOk.setOnClickListener(this);
		btnAuthCode.setOnClickListener(this);

		initTitle();
		
		// InputPhoneActivity stores the typed number under "key_phone" when Next is tapped. Spaces
		// are stripped here, so "138 1234 5678" becomes "13812345678", and the default "" leaves
		// phone empty.
		phone = PreferenceUtils.getValue("key_phone", "").replace(" ", "").trim();
		tvPhone.setText(phone);
	}
	
	private void initTitle(){
		mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
		mCustomBackTitle.setTitle(R.string.title_find);
		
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok: {
			// The code is sent as typed and only checked for emptiness; the server decides whether
			// it matches.
			String code = etAuthCode.getText().toString();
			String password = etPassword.getText().toString();
			if (StringUtils.isEmpty(code)) {
				ToastUtils.showToast(this, "请输入验证码");
				return;
			}
			if (StringUtils.isEmpty(password)) {
				ToastUtils.showToast(this, "请输入新密码");
				return;
			}
			// The length bounds are inclusive: 6 or 16 characters pass, while 5 or 17 are refused
			// with a toast before any request is made.
			if(password.length() < 6 || password.length() > 16){
				ToastUtils.showToast(this, "密码为6~16位字符");
				return;
			}
			loadingDialog.show();
			HttpApi.resetPassword(phone, password, code, rHandler);
			break;
		}
		case R.id.btn_auth_code: {
			// This request shows no loading dialog. The button stays clickable until the first
			// countdown tick disables it, so a quick second tap sends another request.
			HttpApi.sendmessage(phone, "reset_password", msgHandler);
		}
			break;
		}
	}

	private AsyncHttpResponseHandler msgHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.d(TAG, result);
			// The resend countdown starts only after the server sent the code; a refusal shows its
			// message. On failure, the raw response body is shown instead.
			JsonResult jr = JsonResult.getJsonResult(result);
			// A null jr, meaning an unparseable reply, falls into the else branch and still starts
			// the countdown.
			if (jr != null && !"1".equals(jr.getStatus()))
				ToastUtils.showToast(mContext, jr.getMsg());
			else {
				// Replies to repeated taps keep a single countdown running.
				mHandler.removeMessages(1);
				mHandler.obtainMessage(1).sendToTarget();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (responseBody != null) {
				ToastUtils.showToast(mContext, new String(responseBody));
			}
		}
	};

	/**
	 * Countdown for the code button. Each tick decrements timeLeft and reposts itself after 1000
	 * ms. From 60 the button shows 59 down to 0 while disabled. At -1 it resets to 60 and
	 * re-enables.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				timeLeft--;
				if (timeLeft >= 0) {
					btnAuthCode.setClickable(false);
					btnAuthCode.setText(timeLeft + "后可重发秒");
					// Each tick schedules the next one only while timeLeft is still 0 or more. The
					// chain ends by itself on the tick that reaches -1.
					mHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					timeLeft = 60;
					btnAuthCode.setClickable(true);
					btnAuthCode.setText("获取验证码");
				}
				break;

			default:
				break;
			}
		}
	};

	private AsyncHttpResponseHandler rHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			// The dialog closes on any successful HTTP reply. Only status "1" closes the screens
			// through MainApp.finishAcStack. Any other status, or an unparseable reply, leaves
			// this screen open without showing jr's message.
			loadingDialog.hide();
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					MainApp.finishAcStack();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			DWLog.e(TAG, "重置密码失败");
			loadingDialog.hide();
		}
	};
}
