/*
 * Loads one loan listing by id, shows its details, computes a quote for a typed amount and submits
 * an investment. initView reads the id, title and preset amount from the launching intent and
 * requests the listing. mHandler stores the parsed Borrow in a shared field, and
 * responseRefreshView relabels and fills the rows by borrow type. Investing runs as a chain:
 * verifyUserData checks network and login, sendRequestAuthentication asks for real-name status,
 * rHandler then calls sendRequestUserTender, and tHandler reports the outcome. The calculator icon
 * posts the typed amount to a counter request, and counterHandler shows the returned value in a
 * dialog.
 */
package com.calmezo.activity;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmezo.MainApp;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.Borrow;
import com.calmezo.bean.BorrowCount;
import com.calmezo.bean.RResult;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.AppUtils;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.RoundProgressBar;
import com.calmezo.widgets.dialog.CreateDialog;
import com.calmezo.widgets.title.CustomBackTitle;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Every clickable view registered in initView uses this activity as its listener, and onClick
 * dispatches on the view id.
 */
public class BorrowDetailActivity extends BaseActivity {
	private static final String TAG = BorrowDetailActivity.class.getSimpleName();
	private CustomBackTitle mCustomBackTitle;

	private ImageView iv_msg, iv_calc;
	private EditText tv_invest_money;// 投资金额
	private Button btn_invest;
	private RoundProgressBar progressBar;
	private TextView tv_name, tv_rate, tv_money, tv_month, tv_grade;
	private TextView tv_tips, tv_percent, tv_tips1, tv_tips2, tv_tips3, tv_tips4, tv_tips5;
	private TextView tv_txt1, tv_txt2, tv_txt3, tv_txt4, tv_txt5;
	private View v_line, v_line2;
	private LinearLayout ll_tips1, ll_tips2, ll_tips5, ll_fico;
	private RelativeLayout rl_borrow_detail, rl_invest_record;
	private LinearLayout ll_layot, ll_detail_bottom;
	private View detail_bottom_view;
	private TextView detail_bottom_tv;

	/**
	 * Stays null until a detail response parses into a Borrow; onClick and counterHandler read it
	 * afterwards.
	 */
	private Borrow borrow = null;
	/**
	 * Holds the latest counter result; it is only used to fill the tips dialog.
	 */
	private BorrowCount borrowCount = null;

	/**
	 * Taken from the "args" extra and sent with the detail, counter, record and tender requests.
	 */
	private String borrowId;
	private String typeName;
	/**
	 * Captured when the invest button is pressed, so the tender sent later from rHandler uses that
	 * value rather than the field's later text.
	 */
	private String money;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_borrow_detail;
	}

	/**
	 * Reads typeName, so it must run after initView has copied the "type_name" extra. It also
	 * registers this activity with MainApp's activity stack.
	 */
	private void initTitle() {
		MainApp.setAcStack(this);

		mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
		mCustomBackTitle.setTitle(typeName);

		mCustomBackTitle.setDisplayHomeAsUpEnabled(new CustomBackTitle.Action() {
			@Override
			public void performAction(View view) {
				BorrowDetailActivity.this.onBackPressed();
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
	 * Binds views, hides the content until data arrives, reads the intent extras, sets the title
	 * and starts the detail request, in that order.
	 */
	@Override
	protected void initView() {
		tv_name = UIHelper.findViewById(this, R.id.tv_name);// 标名称
		tv_rate = UIHelper.findViewById(this, R.id.tv_rate);// 借款年利率
		tv_money = UIHelper.findViewById(this, R.id.tv_money);// 借款金额
		tv_month = UIHelper.findViewById(this, R.id.tv_month);// 借款期限
		tv_grade = UIHelper.findViewById(this, R.id.tv_grade);// 国际信用评级\银行
		iv_msg = UIHelper.findViewById(this, R.id.iv_msg);
		tv_tips = UIHelper.findViewById(this, R.id.tv_tips);// 国际信用评级\承兑银行
		tv_percent = UIHelper.findViewById(this, R.id.tv_percent);// 进度
		tv_tips1 = UIHelper.findViewById(this, R.id.tv_tips1);// FICO评分
		tv_tips2 = UIHelper.findViewById(this, R.id.tv_tips2);// 取得时间/担保机构
		tv_tips3 = UIHelper.findViewById(this, R.id.tv_tips3);// 购车价格/机构承若
		tv_tips4 = UIHelper.findViewById(this, R.id.tv_tips4);// 评估价值/还款方式
		tv_tips5 = UIHelper.findViewById(this, R.id.tv_tips5);// 还款方式
		tv_txt1 = UIHelper.findViewById(this, R.id.tv_txt1);// 具体分
		tv_txt2 = UIHelper.findViewById(this, R.id.tv_txt2);// 取得时间/担保机构
		tv_txt3 = UIHelper.findViewById(this, R.id.tv_txt3);// 购车价格/本息保障
		tv_txt4 = UIHelper.findViewById(this, R.id.tv_txt4);// 评估价值/还款方式
		tv_txt5 = UIHelper.findViewById(this, R.id.tv_txt5);// 还款方式
		ll_tips1 = UIHelper.findViewById(this, R.id.ll_tips1);
		ll_tips2 = UIHelper.findViewById(this, R.id.ll_tips2);
		ll_tips5 = UIHelper.findViewById(this, R.id.ll_tips5);
		progressBar = UIHelper.findViewById(this, R.id.progressBar);
		iv_calc = UIHelper.findViewById(this, R.id.iv_calc);
		tv_invest_money = UIHelper.findViewById(this, R.id.tv_invest_money);
		btn_invest = UIHelper.findViewById(this, R.id.btn_invest);
		rl_borrow_detail = UIHelper.findViewById(this, R.id.rl_borrow_detail);
		rl_invest_record = UIHelper.findViewById(this, R.id.rl_invest_record);
		ll_layot = UIHelper.findViewById(this, R.id.ll_layot);
		ll_fico = UIHelper.findViewById(this, R.id.ll_fico);
		v_line = UIHelper.findViewById(this, R.id.v_line);
		v_line2 = UIHelper.findViewById(this, R.id.v_line2);
		detail_bottom_tv = UIHelper.findViewById(this, R.id.detail_bottom_tv);
		detail_bottom_view = UIHelper.findViewById(this, R.id.detail_bottom_view);
		ll_detail_bottom = UIHelper.findViewById(this, R.id.ll_detail_bottom);

		// Both blocks stay hidden until responseRefreshView makes them visible, so an unloaded
		// listing never shows placeholder rows.
		ll_layot.setVisibility(View.GONE);
		ll_detail_bottom.setVisibility(View.GONE);
		iv_msg.setOnClickListener(this);
		iv_calc.setOnClickListener(this);
		btn_invest.setOnClickListener(this);
		rl_borrow_detail.setOnClickListener(this);
		rl_invest_record.setOnClickListener(this);

		// 解析数据
		Intent data = getIntent();
		// A missing intent stops the screen with a RuntimeException, because there is no id to
		// load.
		if (data == null) {
			throw new RuntimeException("you must provide a args info to display");
		}
		borrowId = data.getStringExtra("args");
		typeName = data.getStringExtra("type_name");
		tv_invest_money.setText(data.getStringExtra("money"));

		// 动态设定标题
		initTitle();

		// 发起请求
		sendRequestBorrowone(borrowId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_borrow_detail:
			// Passes the id and type as one comma-joined string, e.g. id "88" and type "3" give
			// "88,3". Type "3" opens the vehicle detail screen, "2" opens the acceptance detail
			// screen, and any other type opens LoanDetailActivity.
			String args = borrowId + "," + borrow.getBorrow_type();
			if ("3".equals(borrow.getBorrow_type())) {
				UIHelper.showActivity(this, CheDaiBaoLoanDetailActivity.class, args);
			} else if ("2".equals(borrow.getBorrow_type())) {
				UIHelper.showActivity(this, ChengDuiBaoLoanDetailActivity.class, args);
			} else {
				UIHelper.showActivity(this, LoanDetailActivity.class, args);
			}
			break;
		case R.id.rl_invest_record:
			UIHelper.showActivity(this, BorrowInvestRecordActivity.class, borrowId);
			break;
		case R.id.iv_calc:
			// Uses the untrimmed text, whereas the invest branch trims it first.
			String m = tv_invest_money.getText().toString();
			if (!StringUtils.isEmpty(m)) {
				HttpApi.counter(borrowId, m, counterHandler);
			} else {
				ToastUtils.showToast(BorrowDetailActivity.this, "请先输入投资金额");
			}
			break;
		case R.id.btn_invest:
			// Stored before verifyUserData because the tender request is sent from a later
			// callback.
			money = tv_invest_money.getText().toString().trim();

			// 投资金额不为空时投资项目,否则提示输入
			if (!StringUtils.isEmpty(money)) {
				verifyUserData();
			} else {
				Toast.makeText(BorrowDetailActivity.this, "请输入投资金额", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	// 获取标的详情数据
	private void sendRequestBorrowone(String bId) {
		// The loading dialog is shown only when a request is actually sent; offline, a default
		// toast appears instead.
		if (NetworkUtils.isNetConnected(BorrowDetailActivity.this)) {
			loadingDialog.show();
			HttpApi.borrowone(bId, mHandler);
		} else {
			ToastUtils.showToast(BorrowDetailActivity.this);
		}
	}

	// 响应结果渲染
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			// Decodes the body with the platform default charset.
			String result = new String(responseBody);
			DWLog.i(TAG, result);

			JsonResult jr = JsonResult.getJsonResult(result);
			// Hidden before the status check, so both success and error replies dismiss the
			// dialog.
			loadingDialog.hide();
			// Status "1" means success. The data is parsed into a Borrow, and the screen is filled
			// only when parsing yields an object; otherwise a non-empty server message is toasted.
			if ("1".equals(jr.getStatus())) {
				borrow = JsonUtils.formJsonObject(jr.getData(), Borrow.class);
				if (borrow != null)
					responseRefreshView();
			} else {
				if (!StringUtils.isEmpty(jr.getMsg()))
					ToastUtils.showToast(mContext, jr.getMsg());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// A transport failure leaves the content hidden, because only a parsed success calls
			// responseRefreshView.
			loadingDialog.hide();
		}
	};

	// 收益计算结果弹窗
	private AsyncHttpResponseHandler counterHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			String result = new String(responseBody);
			DWLog.i("dsfgfdsgf32222222", result);

			JsonResult jr = JsonResult.getJsonResult(result);
			loadingDialog.hide();
			if ("1".equals(jr.getStatus())) {
				borrowCount = JsonUtils.formJsonObject(jr.getData(), BorrowCount.class);

				Log.e("borow1", borrowCount.getAccount());

				// Shows the quote's account value. The detail view is then redrawn if a listing is
				// loaded, which also resets the remaining-amount hint.
				CreateDialog.createTipsDialog(BorrowDetailActivity.this, borrowCount.getAccount());
				if (borrow != null)
					responseRefreshView();
			} else {
				if (!StringUtils.isEmpty(jr.getMsg()))
					ToastUtils.showToast(mContext, jr.getMsg());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			loadingDialog.hide();
		}
	};

	// 响应结果渲染调用
	private void responseRefreshView() {
		// Reveals the content first, then sets the common fields, the type-specific rows, the
		// progress and the remaining amount.
		ll_layot.setVisibility(View.VISIBLE);
		ll_detail_bottom.setVisibility(View.VISIBLE);
		tv_name.setText(borrow.getName());// 标题名称
		// An apr of "12.5" becomes "12.5%", and setFontZoom shrinks ".5%" from the first "."
		// onward.
		tv_rate.setText(setFontZoom(borrow.getApr() + "%", "."));// 利率
		tv_money.setText(borrow.getAccount());// 金额
		Log.i("toby", borrow.getApr() + "-======" + borrow.getBorrow_time());
		// tv_month is set when the borrow time ends in "天" or "个月" (e.g. "3个月"), the unit shown
		// smaller. Any other value leaves the layout's text in place.
		if (borrow.getBorrow_time().endsWith("天")) {
			tv_month.setText(setFontZoom(borrow.getBorrow_time(), "天"));
		} else if (borrow.getBorrow_time().endsWith("个月")) {
			// The marker is "个", so the smaller span covers the whole "个月" unit.
			tv_month.setText(setFontZoom(borrow.getBorrow_time(), "个"));// 期限
		}
		// For type "3", five rows are labelled. The FICO row appears only when points are present;
		// otherwise ll_fico becomes INVISIBLE, keeping its space, and ll_tips1 is removed.
		if ("3".equals(borrow.getBorrow_type())) {// 车贷宝
			ll_tips5.setVisibility(View.VISIBLE);
			tv_tips2.setText("取得时间");
			tv_tips3.setText("购车价格");
			tv_tips4.setText("评估价值");
			tv_tips5.setText("还款方式");
			if (!StringUtils.isEmpty(borrow.getPoints())) {
				tv_tips.setText("国际信用评级");
				tv_tips1.setText("FICO评分");
				iv_msg.setVisibility(View.VISIBLE);
				tv_grade.setText(borrow.getRating() + "级" + "(" + borrow.getPoints() + "分)");
				tv_txt1.setText("总分：" + borrow.getPoints());
			} else {
				ll_fico.setVisibility(View.INVISIBLE);
				ll_tips1.setVisibility(View.GONE);
			}

			tv_txt2.setText(borrow.getGet_time());
			tv_txt3.setText(borrow.getBuy_account());
			tv_txt4.setText(borrow.getAssessed_value());
			tv_txt5.setText(borrow.getStyle());

		} else if ("2".equals(borrow.getBorrow_type())) {// 产品为承兑
			iv_msg.setVisibility(View.GONE);
			tv_tips.setText("承兑银行");
			tv_grade.setText(borrow.getBankname());

			tv_month.setText(setFontZoom(borrow.getTime_limit_day() + "天", "天"));// 承兑天数

			ll_tips1.setVisibility(View.GONE);
			v_line.setVisibility(View.GONE);
			v_line2.setVisibility(View.GONE);
			ll_tips2.setVisibility(View.GONE);
			tv_txt4.setText(borrow.getStyle());
		} else {
			ll_tips5.setVisibility(View.GONE);
			tv_tips2.setText("担保机构");
			tv_tips3.setText("机构承若");
			tv_tips4.setText("还款方式");
			if (!StringUtils.isEmpty(borrow.getPoints())) {
				tv_tips.setText("国际信用评级");
				tv_tips1.setText("FICO评分");
				iv_msg.setVisibility(View.VISIBLE);
				tv_grade.setText(borrow.getRating() + "级" + "(" + borrow.getPoints() + "分)");
				tv_txt1.setText("总分：" + borrow.getPoints());
			} else {
				ll_fico.setVisibility(View.INVISIBLE);
				v_line.setVisibility(View.GONE);
				ll_tips1.setVisibility(View.GONE);
			}

			tv_txt2.setText(borrow.getVouch());
			tv_txt3.setText("100%本息保障");
			tv_txt4.setText(borrow.getStyle());
		}

		// A schedule of "45" shows "45%" with a smaller "%".
		tv_percent.setText(setFontZoom(borrow.getBorrow_schedule() + "%", "%"));// 标的进度
		progressBar.setRoundProgressColor(getResources().getColor(R.color.r_blue));// 进度条色彩
		progressBar.setTextColor(getResources().getColor(R.color.r_blue));
		// The schedule string is parsed as a float for both the ring progress and the full check.
		// At 100 or above, the listing counts as full: detail_bottom_tv replaces
		// detail_bottom_view.
		float Borrow_schedule = Float.parseFloat(borrow.getBorrow_schedule());
		progressBar.setProgress(Borrow_schedule);
		if (Borrow_schedule >= 100) {// 满标
			detail_bottom_view.setVisibility(View.GONE);
			detail_bottom_tv.setVisibility(View.VISIBLE);
		} else {
			detail_bottom_view.setVisibility(View.VISIBLE);
			detail_bottom_tv.setVisibility(View.GONE);
		}

		// The hint is set only when both amounts are present. For example, account "10000" and
		// account_yes "2500" give 7500.0, shown as "剩余可投资金额:7500.0元" because String.valueOf keeps
		// the ".0".
		if (!StringUtils.isEmpty(borrow.getAccount()) && !StringUtils.isEmpty(borrow.getAccount_yes())) {
			double remainMoney = Double.parseDouble(borrow.getAccount()) - Double.parseDouble(borrow.getAccount_yes());
			tv_invest_money.setHint("剩余可投资金额:" + String.valueOf(remainMoney) + "元");
		}
	}

	/**
	 * Handles the real-name check. real_status "1" continues to the tender request, and any other
	 * value opens RealNameActivity. A null parse result does nothing beyond hiding the dialog.
	 */
	private AsyncHttpResponseHandler rHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			String result = new String(responseBody);
			DWLog.i(TAG, result);
			loadingDialog.hide();

			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {

					RResult rr = JsonUtils.formJsonObject(jr.getData(), RResult.class);

					if ("1".equals(rr.getReal_status())) {
						sendRequestUserTender();
					} else {
						// 跳转到实名验证
						UIHelper.showActivity(mContext, RealNameActivity.class);
					}

				} else {
					if (!StringUtils.isEmpty(jr.getMsg()))
						ToastUtils.showToast(mContext, jr.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			DWLog.e(TAG, "投资失败");
			loadingDialog.hide();
		}
	};

	/**
	 * Entry to the invest chain. A logged-out user is sent to InputPhoneActivity, and no request
	 * is made.
	 */
	private void verifyUserData() {
		if (NetworkUtils.isNetConnected(BorrowDetailActivity.this)) {
			// 判断当前是否处于登录状态
			if (AppUtils.currUserIsLogin()) {
				// 验证实名认证
				sendRequestAuthentication();
			} else {
				// 跳转到输入手机号界面
				UIHelper.showActivity(BorrowDetailActivity.this, InputPhoneActivity.class);
			}
		} else {
			ToastUtils.showToast(BorrowDetailActivity.this);
		}
	}

	// 发送请求用户是否进行了实名验证
	private void sendRequestAuthentication() {
		// Checks the network again, because this step can also be reached on its own call path.
		if (NetworkUtils.isNetConnected(BorrowDetailActivity.this)) {
			loadingDialog.show();
			HttpApi.userAuthentication(rHandler);
		} else {
			ToastUtils.showToast(this);
		}
	}

	// 发送请求... 开始投资
	private void sendRequestUserTender() {

		if (NetworkUtils.isNetConnected(BorrowDetailActivity.this)) {
			loadingDialog.show();
			// Sends the amount captured in onClick together with the listing id.
			HttpApi.userTender(borrowId, money, tHandler);
		} else {
			ToastUtils.showToast(BorrowDetailActivity.this);
		}

	}

	/**
	 * On status "1", the input is cleared and a success toast is shown. Among other replies, only
	 * the exact "must be a multiple of 100" message is toasted; any other reply opens PayActivity.
	 */
	private AsyncHttpResponseHandler tHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			String result = new String(responseBody);
			Log.i("toby", result);
			loadingDialog.hide();

			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					// 投资成功
					tv_invest_money.setText("");// 投资成功清空当前数据

					ToastUtils.showToast(mContext, "投资成功");
				} else {
					if (jr.getMsg().equals("投资金额必须为100的整数倍。")) {
						ToastUtils.showToast(mContext, jr.getMsg());
						Log.i("toby", "--投资信息--" + jr.getMsg());
					} else {
						// 跳转支付中心
						Intent intent = new Intent(BorrowDetailActivity.this, PayActivity.class);
						startActivity(intent);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			DWLog.e(TAG, "投资失败");
			loadingDialog.hide();
		}
	};

	/**
	 * Applies a 0.7 relative size from the first occurrence of rex to the end of value. rex must
	 * occur in value, because its index is the span start; for example, "30天" with "天" shrinks
	 * only "天".
	 */
	private SpannableString setFontZoom(String value, String rex) {
		SpannableString spn = StringUtils.getSpannableString(value);
		spn.setSpan(new RelativeSizeSpan(0.7f), value.indexOf(rex), value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return spn;
	}
}
