/*
 * Collects the name, phone, ID number and sex for real-name verification and sends them with
 * HttpApi.easyRealName, and mHandler handles the reply. The "args" intent extra decides what
 * follows a successful verification: when it is non-empty, the user goes on to BandCardActivity.
 * In either case ActManager.create().finishActivity() is called. sex starts at "1", and the two
 * radio buttons switch it in onClick.
 */
package com.calmezo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.IResult;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.ActManager;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.title.CustomBackTitle;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class RealNameActivity extends BaseActivity {
	private final static String TAG = RealNameActivity.class.getSimpleName();

	private EditText et_real_name;
	private EditText et_phone;
	private EditText et_card;
	private RadioButton rb_man;
	private RadioButton rb_female;
	private Button btn_ok;
	private CustomBackTitle mCustomBackTitle;
	/**
	 * "1" is set by rb_man and "2" by rb_female. The default means a submit without touching
	 * either radio button sends "1".
	 */
	private String sex = "1";
	/**
	 * Replaced in initView by the "args" extra, which is null when the intent lacks that extra.
	 */
	private String isRegister ="";

	/**
	 * Handles the verification reply. Status "1" is parsed into an IResult, and a null IResult
	 * ends handling with no message.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int code, Header[] header, byte[] data) {
			String result = new String(data);
			DWLog.i(TAG, result);
			loadingDialog.hide();
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr == null)
				return;
			if ("1".equals(jr.getStatus())) {
				IResult ir = JsonUtils.formJsonObject(jr.getData(),
						IResult.class);
				if (null == ir)
					return;
				// On success, the card-binding screen is started before finishActivity runs, and
				// only when isRegister is non-empty.
				if ("success".equals(ir.getCode())) {
					if(!StringUtils.isEmpty(isRegister)){
					UIHelper.showActivity(mContext, BandCardActivity.class);
					}
					 ActManager.create().finishActivity();
				}
				// ir.getType() is shown on success and on failure alike, whenever it is non-empty.
				if(!StringUtils.isEmpty(ir.getType())){
					ToastUtils.showToast(mContext, ir.getType());
				}
			} else {
				if (!StringUtils.isEmpty(jr.getMsg())) {
					ToastUtils.showToast(mContext, jr.getMsg());
				}
			}
		}
		@Override
		public void onFailure(int code, Header[] header, byte[] data,Throwable tr) {
			DWLog.e(TAG, "实名认证失败");
			loadingDialog.hide();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_real_name;
	}

	@Override
	protected void initView() {
		et_real_name = UIHelper.findViewById(this, R.id.et_real_name);
		et_phone = UIHelper.findViewById(this, R.id.et_phone);
		et_card = UIHelper.findViewById(this, R.id.et_card);
		rb_man = UIHelper.findViewById(this, R.id.rb_man);
		rb_female = UIHelper.findViewById(this, R.id.rb_female);
		btn_ok = UIHelper.findViewById(this, R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		rb_man.setOnClickListener(this);
		rb_female.setOnClickListener(this);
		Intent data = getIntent();
		if(null!= data){
			isRegister = data.getStringExtra("args");
		}
		initTitle();
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this,R.id.title_lay);
		mCustomBackTitle.setTitle("实名认证");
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
		case R.id.btn_ok:
			// Only the name and the ID number are checked here. The phone is sent as typed, even
			// when it is empty.
			String real_name = et_real_name.getText().toString();
			String user_mobile = et_phone.getText().toString();
			String card_id = et_card.getText().toString();
				if (StringUtils.isEmpty(real_name)) {
					ToastUtils.showToast(this,"真实姓名不能为空");
					break;
				}
				if (StringUtils.isEmpty(card_id)) {
					ToastUtils.showToast(this,"身份证号码不能为空");
					break;
				}
				// After a registration the request goes out only when RegisterActivity.user has a
				// mobile number; from the other entry points no registered user is kept.
				if(null== RegisterActivity.user || null!= RegisterActivity.user.getUser_mobile()){
					loadingDialog.show();
					HttpApi.easyRealName(real_name, sex, user_mobile,card_id, mHandler);
				}
				break;
		case R.id.rb_man:
			sex = "1";
			break;
		case R.id.rb_female:
			sex = "2";
			break;
		default:
			break;
		}
	}

	/** 检测实名认证输入项是否有效 */
	private boolean checkIsEmpty() {
		// Stops at the first failing field after showing a toast, in this order: name, phone
		// (empty or rejected by isPhone), then ID number.
		if (StringUtils.isEmpty(et_real_name.getText().toString())) {
			ToastUtils.showToast(this,"真实姓名不能为空");
			return false;
		}
		String phone = et_phone.getText().toString();
		if (StringUtils.isEmpty(phone) || !StringUtils.isPhone(phone)) {
			ToastUtils.showToast(this,"手机号码格式错误");
			return false;
		}
		if (StringUtils.isEmpty(et_card.getText().toString())) {
			ToastUtils.showToast(this,"证件号不能为空");
			return false;
		}
		return true;
	}

}
