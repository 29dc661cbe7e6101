/*
 * Screen for setting up an automatic bidding plan. On start it binds the form, labels the three
 * loan-type boxes from local Product rows, sets every box ticked and fetches the saved plan from
 * the server. The reply goes through tHandler into refreshViewData, which fills the amount and
 * term fields, ticks the boxes named in comma-separated code strings and sets the toggle and
 * status. Pressing the confirm button validates the form, joins the ticked boxes back into code
 * strings and posts them with status through mHandler. Each box's selected state is kept equal to
 * its checked state.
 */
package com.calmezo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.AutoTenderInfo;
import com.calmezo.bean.IResult;
import com.calmezo.bean.Product;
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
import com.calmezo.widgets.tooglebutton.ToggleButton;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.Header;

/**** 自动投标 ****/
public class InvestPlanActivity extends  BaseActivity implements CompoundButton.OnCheckedChangeListener{

	private static final String TAG = InvestPlanActivity.class.getSimpleName();
	
	private ToggleButton toggleButton;//开关
	private EditText et_min_money;//金额
	private EditText et_max_money;//金额
	private EditText et_min_time;//期限
	private EditText et_max_time;//期限
	
	private CheckBox cb_type1;//借款类型1
	private CheckBox cb_type2;//借款类型2
	private CheckBox cb_type3;//借款类型3
	
	private TextView tv_agreement;//自动投标协议
	private TextView tv_style;
	private CheckBox cb_agreement;
	private TextView tv_set_money;//查看账户可用余额
	private TextView tv_money;//账户余额
	private Button btn_ok;//立即自动投标
	
	private CheckBox cb_1;
	private CheckBox cb_2;
	private CheckBox cb_3;
	private CheckBox cb_4;
	
	private CustomBackTitle mCustomBackTitle;
	
	/**
	 * Repayment labels from R.array.Style; they fill creatDialog's list, so they are loaded first
	 * in initView.
	 */
	private String[] styles;
	
	/**
	 * Balance text passed in the "args" extra; it is only displayed, never validated or sent.
	 */
	private String user_money;//余额
	
	/**
	 * "1" when the plan is on and "0" when off; the toggle and refreshViewData write it, and
	 * sendRequestAutoTender sends it unchanged.
	 */
	private String status = "0";//状态
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_invest_plan;
	}

	@Override
	protected void initView() {
		styles = getResources().getStringArray(R.array.Style);
		
		toggleButton = UIHelper.findViewById(this, R.id.close_tb);
		//查看账户可用余额
		tv_set_money = UIHelper.findViewById(this, R.id.tv_set_money);
		//账户余额
		tv_money = UIHelper.findViewById(this, R.id.tv_money);
		et_min_money = UIHelper.findViewById(this, R.id.et_min_money);
		et_max_money = UIHelper.findViewById(this, R.id.et_max_money);
		et_min_time = UIHelper.findViewById(this, R.id.et_min_time);
		et_max_time = UIHelper.findViewById(this, R.id.et_max_time);
		
		cb_type1 = UIHelper.findViewById(this, R.id.cb_type1);
		cb_type2 = UIHelper.findViewById(this, R.id.cb_type2);
		cb_type3 = UIHelper.findViewById(this, R.id.cb_type3);
		
		tv_style = UIHelper.findViewById(this, R.id.tv_style);
		
		cb_agreement = UIHelper.findViewById(this, R.id.cb_agreement);
		tv_agreement = UIHelper.findViewById(this, R.id.tv_agreement);
		btn_ok = UIHelper.findViewById(this, R.id.btn_ok);
		
		cb_1 = UIHelper.findViewById(this, R.id.cb_1);
		cb_2 = UIHelper.findViewById(this, R.id.cb_2);
		cb_3 = UIHelper.findViewById(this, R.id.cb_3);
		cb_4 = UIHelper.findViewById(this, R.id.cb_4);
		
		btn_ok.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		cb_agreement.setOnClickListener(this);
		tv_set_money.setOnClickListener(this);
		tv_style.setOnClickListener(this);
		
		cb_type1.setOnCheckedChangeListener(this);
		cb_type2.setOnCheckedChangeListener(this);
		cb_type3.setOnCheckedChangeListener(this);
		
		cb_1.setOnCheckedChangeListener(this);
		cb_2.setOnCheckedChangeListener(this);
		cb_3.setOnCheckedChangeListener(this);
		cb_4.setOnCheckedChangeListener(this);
		
		// Selected is set together with checked here and in every later update, so both states
		// always move as one.
		cb_agreement.setSelected(true);
		cb_agreement.setChecked(true);
		
		initTitle();
		
		Intent data = getIntent();
		if (data != null) {
			user_money = data.getStringExtra("args");
			tv_money.setText("我的账户可用余额：" + user_money + "元");
		}
		
		// The toggle enables or disables the whole form through closePlan and records the status
		// that the next submit will send.
		toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				closePlan(on);
				if (on) {
					status = "1";
				}else {
					status = "0";
				}
			}
		});
		
		//数据初始化
		setType(true);
		setStyle(true);
		setProductType();
		sendRequestAutoTenderInfo();
	}
	
	/**
	 * 设置借款类型
	 * @param type true 默认全部打钩
	 */
	private void setType(boolean type) {
		// setChecked also fires onCheckedChanged for these boxes when the state changes, which
		// sets selected again to the same value.
		cb_type1.setSelected(type);
		cb_type1.setChecked(type);
		cb_type2.setSelected(type);
		cb_type2.setChecked(type);
		cb_type3.setSelected(type);
		cb_type3.setChecked(type);
	}
	
	/**
	 * 设置还款方式
	 * @param style true 默认全部打钩
	 */
	private void setStyle(boolean style) {
		cb_1.setSelected(style);
		cb_1.setChecked(style);
		cb_2.setSelected(style);
		cb_2.setChecked(style);
		cb_3.setSelected(style);
		cb_3.setChecked(style);
		cb_4.setSelected(style);
		cb_4.setChecked(style);
	}
	
	private void setProductType() {
		// Product rows come from the local "Product.db" in list order; the first three names
		// become the labels for loan-type codes 1, 2 and 3, so a non-null list must hold at least
		// three rows.
		FinalDb db = FinalDb.create(this, "Product.db");
		List<Product> products = db.findAll(Product.class);
		if (products != null) {
			cb_type1.setText(" " + products.get(0).getProduct_name());
			cb_type2.setText(" " + products.get(1).getProduct_name());
			cb_type3.setText(" " + products.get(2).getProduct_name());
		}
	}
	
	/**
	 * 标题栏
	 */
	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
		mCustomBackTitle.setTitle("自动投资计划");
		// Up goes back through onBackPressed, while the home action opens the main screen.
		mCustomBackTitle.setDisplayHomeAsUpEnabled(new CustomBackTitle.Action(){
			
			@Override
			public void performAction(View view) {
				onBackPressed();
			}});
		
		mCustomBackTitle.setBackHomeAction(new CustomBackTitle.Action() {
			
			@Override
			public void performAction(View view) {
				UIHelper.showMainActivity(mContext);
			}
		});
	}
	
	/**
	 * 自动标详情接口
	 */
	private void sendRequestAutoTenderInfo() {
		// The loading dialog is shown only when a request is really sent; tHandler hides it on
		// both success and failure. Offline, only the default toast appears and the defaults stay.
		if (NetworkUtils.isNetConnected(this)) {
			loadingDialog.show();
			HttpApi.autoTenderInfo(tHandler);
		}else {
			ToastUtils.showToast(this);
		}
	}

	/**
	 * 刷新界面数据
	 * @param ati
	 */
	private void refreshViewData(AutoTenderInfo ati) {
		// A null plan means there is no usable saved plan: the form is enabled with the toggle on
		// and every box ticked. The status field keeps its previous value on this path.
		if (ati == null) {
			closePlan(true);
			toggleButton.setToggleOn();
			setType(true);
			setStyle(true);
			return;
		}
		et_min_money.setText(ati.getMin_money());
		et_max_money.setText(ati.getMax_money());
		et_min_time.setText(ati.getMin_time());
		et_max_time.setText(ati.getMax_time());
		
		//借款类型
		if (!StringUtils.isEmpty(ati.getBorrow_type())) {
			// All boxes are cleared first, so only the listed codes end up ticked; for example
			// "1,3" ticks cb_type1 and cb_type3 and leaves cb_type2 off. Unknown codes are
			// ignored, and an empty string ticks all three.
			setType(false);
			String[] type = ati.getBorrow_type().split(",");
			for (int i = 0; i < type.length; i++) {
				String t = type[i];
				if ("1".equals(t)) {
					cb_type1.setChecked(true);
					cb_type1.setSelected(true);
				}else if ("2".equals(t)) {
					cb_type2.setChecked(true);
					cb_type2.setSelected(true);
				}else if ("3".equals(t)) {
					cb_type3.setChecked(true);
					cb_type3.setSelected(true);
				}
			}
		}else {
			setType(true);
		}
		
		//还款方式
		if (!StringUtils.isEmpty(ati.getStyle())) {
			// Repayment codes 3 to 6 map to cb_1 through cb_4; for example "4,6" ticks cb_2 and
			// cb_4. creatDialog uses the same offset of 3 in its tag.
			setStyle(false);
			String[] style = ati.getStyle().split(",");
			for (int i = 0; i < style.length; i++) {
				String t = style[i];
				if ("3".equals(t)) {
					cb_1.setSelected(true);
					cb_1.setChecked(true);
				}else if ("4".equals(t)) {
					cb_2.setSelected(true);
					cb_2.setChecked(true);
				}else if ("5".equals(t)) {
					cb_3.setSelected(true);
					cb_3.setChecked(true);
				}else if ("6".equals(t)) {
					cb_4.setSelected(true);
					cb_4.setChecked(true);
				}
			}
		}else {
			setStyle(true);
		}
		
		// The agreement box is ticked again on every refresh, so a loaded plan can be resubmitted
		// without ticking it.
		cb_agreement.setSelected(true);
		cb_agreement.setChecked(true);
		
		// Only "1" counts as open; any other value, null included, disables the form. Status is
		// then copied as it came, so a later submit sends back the server's value.
		if ("1".equals(ati.getStatus())) {//开启
			closePlan(true);
			toggleButton.setToggleOn();
		}else { //关闭
			toggleButton.setToggleOff();
			closePlan(false);
		}
		status = ati.getStatus();
	}

	@Override
	public void onClick(View view) {
		// The agreement link opens a web page under the key "tender_deal".
		switch (view.getId()) {
		case R.id.btn_ok://立即自动投标
			sendRequestAutoTender();
			break;
		case R.id.tv_style:
			creatDialog();
			break;
		case R.id.tv_agreement://投资协议
			UIHelper.showWebViewActivity(mContext, "投资协议", "tender_deal");
			break;

		default:
			break;
		}
	}
	
	//=========================提交数据===============================================
	private void sendRequestAutoTender() {
		// checkIsEmpty also checks the network, so nothing is sent offline.
		if (checkIsEmpty()) {
			String min_money = et_min_money.getText().toString();
			String max_money = et_max_money.getText().toString();
			String min_time = et_min_time.getText().toString();
			String max_time = et_max_time.getText().toString();
			// Codes are joined in fixed box order with commas; for example, with cb_type1 and
			// cb_type3 ticked the value is "1,3". With none ticked, an empty string is sent.
			String type = "";
			if (cb_type1.isChecked()) {
				type = "1";
			}
			if (cb_type2.isChecked()) {
				if (!StringUtils.isEmpty(type)) {
					type =  type+",2";
				}else {
					type = "2";
				}
			}
			if (cb_type3.isChecked()) {
				if (!StringUtils.isEmpty(type)) {
					type = type+",3";
				}else {
					type = "3";
				}
			}
			
			// Same joining for repayment codes 3 to 6; for example, cb_2 and cb_3 ticked give
			// "4,5".
			String style = "";
			if (cb_1.isChecked()) {
				style = "3";
			}
			if (cb_2.isChecked()) {
				if (!StringUtils.isEmpty(style)) {
					style = style+",4";
				}else {
					style = "4";
				}
			}
			if (cb_3.isChecked()) {
				if (!StringUtils.isEmpty(style)) {
					style = style+",5";
				}else {
					style = "5";
				}
			}
			if (cb_4.isChecked()) {
				if (!StringUtils.isEmpty(style)) {
					style = style+",6";
				}else {
					style = "6";
				}
			}
			
			// mHandler hides this dialog when the reply or failure arrives.
			loadingDialog.show();
			HttpApi.autoTender(status, min_money, max_money, min_time, max_time, type, style, mHandler);
		}
	}
	
	/**
	 * @return true 检测通过
	 * 空判断
	 */
	private boolean checkIsEmpty() {
		// Checks run in order (network, amounts, min term, max term, agreement), and the first
		// failure shows its toast and stops. Terms are only checked for being non-empty, not for
		// being numbers.
		if (!NetworkUtils.isNetConnected(this)) {
			ToastUtils.showToast(this);
			return false;
		}
		
		if (!checkCustomMoney()) {
			return false;
		}
		
		if (StringUtils.isEmpty(et_min_time.getText().toString())) {
			ToastUtils.showToast(this, "最小期限不能为空");
			return false;
		}
		
		if (StringUtils.isEmpty(et_max_time.getText().toString())) {
			ToastUtils.showToast(this, "最大期限不能为空");
			return false;
		}
		
		if (!cb_agreement.isChecked()) {
			ToastUtils.showToast(this, "请同意自动投标协议");
			return false;
		}
		
		return true;
	}
	/**
	 * 自定义金额输入判断
	 * @return true 输入有效
	 */
	private boolean checkCustomMoney(){
		// Empty fields are checked before parsing, so they get their own message instead of the
		// generic NumberFormatException one.
		String minMoney = et_min_money.getText().toString();
		String maxMoney = et_max_money.getText().toString();
		
		if (StringUtils.isEmpty(minMoney)) {
			ToastUtils.showToast(this, "最小投资金额不能为空");
			return false;
		}

		if (StringUtils.isEmpty(maxMoney)) {
			ToastUtils.showToast(this, "最大投资金额不能为空");
			return false;
		}
		
		// Both amounts must be whole multiples of 100, so 150 is rejected while 100 and 200 pass.
		// The maximum must also be strictly greater than the minimum, so a min and max of 100 and
		// 100 is rejected. An amount that is no int (e.g. 10000000000) is rejected too.
		try {
			if (Integer.parseInt(minMoney) % 100 != 0 || Integer.parseInt(maxMoney) % 100 != 0) {
				ToastUtils.showToast(this, "金额必须为100的整数倍");
				return false;
			}
			
			if (Integer.parseInt(maxMoney) <=  Integer.parseInt(minMoney)) {
				ToastUtils.showToast(this, "最大金额必须大于最小金额");
				return false;
			}
		} catch (NumberFormatException e) {
			ToastUtils.showToast(this, "请填写正确的投资金额");
			return false;
		}
		return true;
	}
	
	/**
	 * AlertDialog
	 */
	private void creatDialog() {
		// The list always opens with item 0 preselected, whatever was chosen before.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Default_Dialog);  
		builder.setIcon(R.drawable.ic_launcher);  
		builder.setTitle("还款方式");  
		builder.setSingleChoiceItems(styles, 0, new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();  
		    	tv_style.setText(styles[which]); 
		    	// The tag stores the repayment code rather than the index: item 0 gives 3 and item
		    	// 3 gives 6.
		    	tv_style.setTag(which+3);
		    }  
		    });  
		builder.create().show();
	}
	
	/**
	 * @param isOpen true 开启状态
	 */
	private void closePlan(boolean isOpen) {
		// true enables every input and false disables them; the toggle itself stays usable, so the
		// form can always be switched back on.
		tv_style.setEnabled(isOpen);
		tv_set_money.setEnabled(isOpen);
		et_min_money.setEnabled(isOpen);
		et_max_money.setEnabled(isOpen);
		et_min_time.setEnabled(isOpen);
		et_max_time.setEnabled(isOpen);
		cb_type1.setEnabled(isOpen);
		cb_type2.setEnabled(isOpen);
		cb_type3.setEnabled(isOpen);
		tv_style.setEnabled(isOpen);
		cb_agreement.setEnabled(isOpen);
		cb_1.setEnabled(isOpen);
		cb_2.setEnabled(isOpen);
		cb_3.setEnabled(isOpen);
		cb_4.setEnabled(isOpen);
	}
	
	//-----------------------@Override---------------------------------
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Mirrors each user tap into the selected state so it matches checked, the same pairing
		// that setType and setStyle keep.
		switch (buttonView.getId()) {
		case R.id.cb_type1:
			cb_type1.setSelected(isChecked);
			break;
		case R.id.cb_type2:
			cb_type2.setSelected(isChecked);
			break;
		case R.id.cb_type3:
			cb_type3.setSelected(isChecked);
			break;
		case R.id.cb_agreement:
			cb_agreement.setSelected(isChecked);
			break;
		case R.id.cb_1:
			cb_1.setSelected(isChecked);
			break;
		case R.id.cb_2:
			cb_2.setSelected(isChecked);
			break;
		case R.id.cb_3:
			cb_3.setSelected(isChecked);
			break;
		case R.id.cb_4:
			cb_4.setSelected(isChecked);
			break;

		default:
			break;
		}
	}
	
	//---------------------------------网络请求------------------------------------------
	/**
	 * 自动标详情接口
	 */
	private  AsyncHttpResponseHandler tHandler = new AsyncHttpResponseHandler() {

		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The body is decoded with the platform default charset before it is parsed as JSON.
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			// The dialog is hidden after parsing whatever the outcome. If the reply cannot be
			// parsed, or status is "1" but data is empty, the form keeps the defaults set in
			// initView.
			loadingDialog.hide();
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					if (!StringUtils.isEmpty(jr.getData())) {
						 AutoTenderInfo ati = JsonUtils.formJsonObject(jr.getData(), AutoTenderInfo.class);
						 refreshViewData(ati);
					}
				}else {
					// Any status other than "1" resets the form to the enabled, all-checked
					// defaults and shows the server's message.
					refreshViewData(null);
					if (!StringUtils.isEmpty(jr.getMsg())) {
						ToastUtils.showToast(mContext, jr.getMsg());
					}
				}
			}
		};
		
		// A transport failure only logs and hides the dialog; no toast is shown and the form keeps
		// its defaults.
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			DWLog.e(TAG, "获取自动投资失败");
			loadingDialog.hide();
		};
	};
	
	/**
	 * 自动投标
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			loadingDialog.hide();
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr != null) {
				// Status "1" alone is not enough: only an IResult with code "success" calls
				// finishActivity. Any other code gives no feedback and leaves the screen open.
				if ("1".equals(jr.getStatus())) {
					IResult ir = JsonUtils.formJsonObject(jr.getData(), IResult.class);
					if (ir != null &&  "success".equals(ir.getCode())) {
						ActManager.create().finishActivity();
					}
				}else {
					if (!StringUtils.isEmpty(jr.getMsg())) {
						ToastUtils.showToast(mContext, jr.getMsg());
					}
				}
			}
		};
		
		// A failed submit only logs and hides the dialog, so the user stays on the form with the
		// inputs kept.
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			DWLog.e(TAG, "自动投资失败");
			loadingDialog.hide();
		};
	};

}
