/*
 * Login screen for a phone number already kept in preferences: the user only types a password. A
 * login-button tap passes the network and empty-password checks in checkIsEmpty, then sends phone
 * and password through HttpApi.login with mHandler as the callback. On a status of "1" with data,
 * the reply is parsed into a User and handed to disposeLoginResult. That method stores the user
 * id, resets the unlock pattern, may open the create-pattern page, and closes the registered
 * activity stack. The static phone field carries the number between initView and the request.
 */
package com.calmezo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmezo.MainApp;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.activity.page.SimpleBackPage;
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
 * 用户登陆
 *
 */
public class LoginActivity extends BaseActivity {

	private final static String TAG = LoginActivity.class.getSimpleName();
	private TextView tvPhone, findBtn;
	private Button loginBtn;
	private EditText etPassword;
	/**
	 * Set in initView from the "key_phone" preference with every space removed; it is the account
	 * sent by HttpApi.login.
	 */
	public static String phone;
	public static User user;
	private CustomBackTitle mCustomBackTitle;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initView() {
		MainApp.setAcStack(this);
		tvPhone = UIHelper.findViewById(this, R.id.tv_phone);
		loginBtn = UIHelper.findViewById(this, R.id.btn_login);
		etPassword = UIHelper.findViewById(this, R.id.et_password);
		findBtn = UIHelper.findViewById(this, R.id.tv_find_pass);
		loginBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		initTitle();
		// A missing key yields "", and a stored "12 34" becomes "1234", so the number is sent
		// without separators.
		phone = PreferenceUtils.getValue("key_phone", "")
				.replace(" ", "");
		tvPhone.setText(new StringBuilder(getString(R.string.tips_prompt4))
				.append(phone.trim()).toString());
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this,
				R.id.title_lay);
		mCustomBackTitle.setTitle("用户登录");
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
				// Opens the main screen and then finishes the registered activity stack, which
				// holds this screen because initView called setAcStack.
				MainApp.finishAcStack();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			if (checkIsEmpty()) {
				String password = etPassword.getText().toString();
				loadingDialog.show();
				// The dialog shown here is hidden again in both the success and failure callbacks
				// of mHandler.
				HttpApi.login(phone, password, mHandler);
			}
			break;

		case R.id.tv_find_pass:
			showActivity(this, FindActivity.class);
			break;
		}
	}

	/**
	 * 判断是否输入了密码
	 * 
	 * @return
	 */
	private boolean checkIsEmpty() {
		// Result is true only when the device is online and the password field is non-empty;
		// otherwise it shows the matching toast and returns false, so no request is sent.
		boolean canLogin = false;
		if (!NetworkUtils.isNetConnected(this)) {
			ToastUtils.showToast(this);
		} else if (!StringUtils.isEmpty(etPassword.getText().toString()))
			canLogin = true;
		else
			ToastUtils.showToast(this, "密码不能为空");
		return canLogin;
	}

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String str = new String(responseBody);
			DWLog.d(TAG, str);
			loadingDialog.hide();
			JsonResult jr = JsonResult.getJsonResult(str);
			// A null parse result, a status of "1" with empty data, or another status without a
			// message all end here silently, with the dialog already hidden.
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					if (!StringUtils.isEmpty(jr.getData())) {
						User user = JsonUtils.formJsonObject(jr.getData(),
								User.class);
						disposeLoginResult(user);
					}
				} else {
					if (!StringUtils.isEmpty(jr.getMsg())) {
						ToastUtils.showToast(mContext, jr.getMsg());
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Failure only logs and hides the dialog; the user sees no message.
			DWLog.e(TAG, "登陆失败");
			loadingDialog.hide();
		}
	};

	/**
	 * 登陆成功后保存用户id，并在没有手势密码时进入创建界面
	 * 
	 * @param user
	 */
	private void disposeLoginResult(User user) {
		// 得到用户
		PreferenceUtils.setValue("user_id", user.getUser_id());
		// 判断安全输入设置
		MainApp.getInstance().getLockPatternUtils().clearLock();// 每次登陆创建解锁图形密码
		// 如果没有保存的手势密码，进入创建密码界面
		if (!MainApp.getInstance().getLockPatternUtils()
				.savedPatternExists()) {
			UIHelper.showSimpleBack(mContext, SimpleBackPage.CREATEUNLOCK);
		}
		// Runs whether or not the create-pattern page was opened, so the login screen closes after
		// every successful parse.
		MainApp.finishAcStack();
	}

}
