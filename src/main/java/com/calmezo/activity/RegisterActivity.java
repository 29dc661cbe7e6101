/*
 * Runs the phone-number registration screen: it prefills the phone field from preferences,
 * requests an SMS code with a 60-second resend countdown, and submits the registration form after
 * local checks. Button taps land in onClick, which re-reads the phone field and routes either to
 * sendRequestSendMessage, answered by mHandler, or to checkIsEmpty and then HttpApi.register,
 * answered by rHandler. mHandler starts the countdown by posting message 1 to handler, which
 * reschedules itself once a second through timeLeft. A successful registration stores the parsed
 * User in the static user field and its id in preferences, then moves on to RealNameActivity.
 */
package com.calmezo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.calmezo.MainApp;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.User;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.title.CustomBackTitle;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 
 * 注册
 * 
 */
public class RegisterActivity extends BaseActivity {
	private static final String TAG = RegisterActivity.class.getSimpleName();
	/**
	 * Seconds shown on the code button; handler counts it down from 60 and sets it back to 60 when
	 * the countdown ends.
	 */
	private int timeLeft = 60;
	/**
	 * Public and static, so the user parsed after registration stays reachable from other classes
	 * after this screen is gone.
	 */
	public static User user = null;
	private EditText etPhone;
	private EditText etPassword;
	private EditText edAuthCode;
	private CheckBox cbAgreement;
	private Button btnRegister;
	private Button btnAuthCode;
	private EditText etSeviceCode;
	private CustomBackTitle mCustomBackTitle;
	private TextView tvRegAreement;
	private String phone;

	@Override
	protected void onDestroy() {
		// Stops the countdown from updating the closed screen.
		handler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected void initView() {
		// Paired with the MainApp.finishAcStack calls in the home action and after a successful
		// registration.
		MainApp.setAcStack(RegisterActivity.this);
		etPhone = UIHelper.findViewById(this, R.id.et_phone);
		etPassword = UIHelper.findViewById(this, R.id.et_password);
		edAuthCode = UIHelper.findViewById(this, R.id.et_auth_code);
		cbAgreement = UIHelper.findViewById(this,
				R.id.cb_agreement);
		btnRegister = UIHelper.findViewById(this, R.id.btn_register);
		btnAuthCode = UIHelper.findViewById(this, R.id.btn_auth_code);
		etSeviceCode = UIHelper.findViewById(this,
				R.id.et_sevice_code);
		tvRegAreement = UIHelper.findViewById(this,
				R.id.tv_register_agreement);

		btnAuthCode.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		// Clicks on the checkbox reach onClick but fall to its default case; the checked-change
		// listener below does the work.
		cbAgreement.setOnClickListener(this);
		tvRegAreement.setOnClickListener(this);
		// Starts unselected, and the listener keeps the selected state equal to the checked state
		// from then on.
		cbAgreement.setSelected(false);
		cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				cbAgreement.setSelected(isChecked);
			}
		});

		initTitle();
		// Spaces are stripped from the stored number, which fills the field. Both the auth-code
		// and register requests send the field's text as it stands when tapped.
		phone = PreferenceUtils.getValue("key_phone", "").replace(" ", "");
		etPhone.setText(phone);
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
		mCustomBackTitle.setTitle("用户注册");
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
						// Runs finishAcStack before opening the main screen.
						MainApp.finishAcStack();
						UIHelper.showMainActivity(mContext);

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Overwrites the value loaded in initView, so an edited field wins over the stored number.
		phone = etPhone.getText().toString();
		switch (v.getId()) {
		case R.id.btn_auth_code:// 获取验证码
			sendRequestSendMessage();
			break;
		case R.id.tv_register_agreement:// 注册协议
			UIHelper.showWebViewActivity(mContext, "注册协议", "register_deal");
			break;
		case R.id.btn_register:
			// Nothing is sent unless every check passes; the failing check has already shown its
			// own toast.
			if (checkIsEmpty()) {
				String code = edAuthCode.getText().toString();
				String password = etPassword.getText().toString();
				String seviceCode = etSeviceCode.getText().toString();
				loadingDialog.show();
				HttpApi.register(phone, code, password, seviceCode, rHandler);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void sendRequestSendMessage() {
		if (NetworkUtils.isNetConnected(this)) {
			if (!StringUtils.isEmpty(phone)) {
				loadingDialog.show();
				// The reply goes to mHandler, which hides the dialog shown here and starts the
				// countdown.
				HttpApi.sendmessage(phone, "register", mHandler);
			} else {
				ToastUtils.showToast(this, "手机号码不能为空");
			}
		} else {
			ToastUtils.showToast(this);
		}
	}

	/**
	 * 校验注册输入
	 * 
	 * @return 校验是否通过
	 */
	private boolean checkIsEmpty() {
		// Checks run in order and only the first failure is reported, e.g. an empty code together
		// with a 5-character password shows only the code message. Passwords must be 6 to 16
		// characters inclusive: 6 and 16 pass, 5 and 17 fail.
		boolean flag = false;
		if (!NetworkUtils.isNetConnected(this)) {
			ToastUtils.showToast(this);
		} else if (StringUtils.isEmpty(etPhone.getText().toString())) {
			ToastUtils.showToast(this, "手机号码不能为空");
		} else if (!StringUtils.isPhone(etPhone.getText().toString())) {
			ToastUtils.showToast(this, "手机号格式错误");
		} else if (StringUtils.isEmpty(edAuthCode.getText().toString())) {
			ToastUtils.showToast(this, "验证码不能为空");
		} else if (StringUtils.isEmpty(etPassword.getText().toString())) {
			ToastUtils.showToast(this, "密码不能为空");
		} else if (etPassword.getText().length() < 6 || etPassword.getText().length() > 16) {
			ToastUtils.showToast(this, "密码为6~16位字符");
		} else if (!cbAgreement.isChecked()) {
			ToastUtils.showToast(this, "请先阅读注册协议");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 注册回调
	 */
	private AsyncHttpResponseHandler rHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String info = new String(responseBody);
			DWLog.i(TAG, info);
			// Hidden before parsing so the dialog closes whatever the response holds.
			loadingDialog.hide();
			JsonResult jr = JsonResult.getJsonResult(info);
			if (jr != null) {
				// Status "1" with empty data leaves the user on this screen with no message.
				if ("1".equals(jr.getStatus())) {
					if (!StringUtils.isEmpty(jr.getData())) {
						user = JsonUtils.formJsonObject(jr.getData(), User.class);
						// Saved before RealNameActivity starts and the activity stack is finished.
						PreferenceUtils.setValue("user_id", user.getUser_id());
						UIHelper.showActivity(mContext,
								RealNameActivity.class, "register");
						MainApp.finishAcStack();
					}

				} else {
					if (!StringUtils.isEmpty(jr.getMsg())) {
						ToastUtils.showToast(mContext, jr.getMsg());
					}
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			DWLog.e(TAG, "注册失败");
			// Transport failures only log and close the dialog; no toast is shown.
			loadingDialog.hide();
		}
	};

	/**
	 * 获取验证码回调
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String info = new String(responseBody);
			DWLog.i(TAG, info);
			loadingDialog.hide();
			// The countdown starts only when the server sent the code; otherwise its message shows.
			JsonResult jr = JsonResult.getJsonResult(info);
			// A null result from an unparseable reply fails the first test and takes the else
			// branch, so it starts the countdown as well.
			if (jr != null && !"1".equals(jr.getStatus()))
				ToastUtils.showToast(mContext, jr.getMsg());
			else
				handler.obtainMessage(1).sendToTarget();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			DWLog.e(TAG, "获取验证码失败");
			loadingDialog.hide();

		}
	};
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may update btnAuthCode.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Decrement comes first: the first tick shows 59, the sixtieth shows 0, and the
				// next drops to -1 and resets, so the button stays unclickable for about 60
				// seconds.
				timeLeft--;
				if (timeLeft >= 0) {					
					btnAuthCode.setClickable(false);
					btnAuthCode.setText("还剩余" + timeLeft + "秒");					
					// Only this branch schedules another tick, so the chain stops once timeLeft
					// passes zero.
					handler.sendEmptyMessageDelayed(1, 1000);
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
}
