/*
 * First step of sign-in, where the user enters a phone number. While the user types, a hint line
 * shows the number split into groups. Tapping Next stores the trimmed number under "key_phone" and
 * calls HttpApi.thisUserIsExist. mHandler then opens LoginActivity when the reply's data is "1",
 * and RegisterActivity when it is "0".
 */
package com.calmezo.activity;

import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * 输入手机号码第一步
 */
public class InputPhoneActivity extends BaseActivity {

	private static final String TAG = InputPhoneActivity.class.getSimpleName();
	private Button btnNext;
	private EditText etPhone;
	private TextView tvPhone;
	private CustomBackTitle mCustomBackTitle;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_input_phone;
	}

	@Override
	protected void initView() {
		MainApp.setAcStack(this);
		btnNext = UIHelper.findViewById(this, R.id.btn_next);
		etPhone = UIHelper.findViewById(this, R.id.et_input_phone);
		tvPhone = UIHelper.findViewById(this, R.id.tv_input_phone_pop);
		btnNext.setOnClickListener(this);
		// 失去焦点时隐藏号码提示
		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					tvPhone.setVisibility(View.GONE);
				}
			}
		});

		// 输入时在提示框中分段显示号码
		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The trim check hides the hint when the input is only spaces, while cutInputPhone
				// still receives the untrimmed text.
				if (s.toString().trim().length() > 0) {
					if (tvPhone.getVisibility() != View.VISIBLE) {
						tvPhone.setVisibility(View.VISIBLE);
					}
					// The hint is rebuilt from the whole field on every change, so deletions also
					// update it.
					cutInputPhone(etPhone.getText().toString());
				} else {
					tvPhone.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		initTitle();
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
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
			}
		});
	}

	/**
	 * Inserts two spaces after the first 3 and the first 7 characters, for input up to 11
	 * characters long. "13" gives "13  ", "13812" gives "138  12  ", and "13812345678" gives "138
	 * 1234  5678". At 12 or more characters nothing is set, and the hint keeps its previous text.
	 */
	private void cutInputPhone(String original) {
		final String nullStr = "  ";
		int len = original.trim().length();
		StringBuilder showStr = new StringBuilder();
		if (len > 0 && len < 12) {
			if (len < 4) {
				showStr.append(original.substring(0, len)).append(nullStr);
			}
			if (len > 3 && len < 8) {
				showStr.append(original.substring(0, 3)).append(nullStr).append(original.substring(3, len))
						.append(nullStr);
			}
			if (len > 7 && len < 12) {
				showStr.append(original.substring(0, 3)).append(nullStr).append(original.substring(3, 7))
						.append(nullStr).append(original.substring(7, len));
			}
			tvPhone.setText(showStr.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next: {
			String userPhone = etPhone.getText().toString().trim();
			if (!StringUtils.isEmpty(userPhone)) {
				loadingDialog.show();
				// The number is saved before the reply arrives, so it stays stored even if the
				// check fails. FindActivity later reads it from the same key.
				PreferenceUtils.setValue("key_phone", userPhone);
				HttpApi.thisUserIsExist(userPhone, mHandler);
			} else {
				ToastUtils.showToast(this, "请输入您的手机号码");
				return;
			}
			break;
		}
		}
	}

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			loadingDialog.hide();
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					String phoneStatus = jr.getData();
					// Data other than "1" or "0" leaves the user on this screen, with the dialog
					// closed and no message shown.
					if (phoneStatus.equals("1")) {
						showActivity(InputPhoneActivity.this, LoginActivity.class);
					} else if (phoneStatus.equals("0")) {
						showActivity(InputPhoneActivity.this, RegisterActivity.class);
					}
				} else {
					if (!StringUtils.isEmpty(jr.getMsg())) {
						ToastUtils.showToast(mContext, jr.getMsg());
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// A network failure is only logged, so the user sees the dialog close and can tap Next
			// again.
			loadingDialog.hide();
			DWLog.e(TAG, "手机号码验证失败");
		}
	};
}
