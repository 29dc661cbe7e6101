/*
 * Shows the signed-in user's account totals, or a phone-number entry panel when nobody is signed
 * in, and sends taps on to the related screens. Each onResume picks the mode. Signed in, it
 * fetches through HttpApi.userInfo, and mHandler parses a UAsset and hands it to
 * responseRefreshView to fill the views. Signed out, it drops the held asset. In the entry panel,
 * typed digits are echoed in 3-4-4 groups, and the next button asks the server through mHandler1
 * whether the phone is registered, then opens login or registration. The static use_money is
 * written by the redraw and read when the cash and plan screens are opened.
 */
package com.calmezo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmezo.activity.AddMoneyActivity;
import com.calmezo.activity.CashActivity;
import com.calmezo.activity.InputPhoneActivity;
import com.calmezo.activity.InvestPlanActivity;
import com.calmezo.activity.InvestRecordActivity;
import com.calmezo.activity.InvestRedPacketActivity;
import com.calmezo.activity.LoginActivity;
import com.calmezo.activity.NextPayActivity;
import com.calmezo.activity.PayActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.RegisterActivity;
import com.calmezo.activity.TransactionRecordActivity;
import com.calmezo.activity.XiaoShouBaoGaoActivity;
import com.calmezo.bean.UAsset;
import com.calmezo.fragment.base.BaseFragment;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.AppUtils;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.Encode;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.CustomShareBoard;
import com.calmezo.widgets.EmptyLayout;
import com.calmezo.widgets.RiseNumberTextView;
import com.calmezo.widgets.dialog.LoadingDialog;
import com.calmezo.widgets.title.CustomAssetTitle;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.GregorianCalendar;

import org.apache.http.Header;

/**
 * 我的资产
 * 
 */
public class AssetFragment extends BaseFragment {

	private static final String TAG = AssetFragment.class.getSimpleName();

	/**
	 * Shown before each request and hidden by both response handlers, on success and on failure.
	 */
	private LoadingDialog loadingDialog = null;
	private EmptyLayout mErrorLayout;// 网络加载提示工具类

	private LinearLayout add_tiyanjin, lay;
	private TextView tv_balance, tv_name, tv_tips, tv_ds_benjin, tv_ds_shouyi, tv_lj_touzi, tv_lj_shouyi;
	private TextView tv_record_num, tv_red_pack_num;// 投资记录、红包
	private TextView tiyanjin, tiyanjin_shouyi, tv_invite_reg;// 体验金、小受报告

	private RelativeLayout rl_invest_record, rl_invest_red_pack, rl_transaction_record, rl_next_back_money;

	private RelativeLayout rl_invest_plan;// 计划

	private ScrollView ll_asset_lay;

	private String user_id;
	/**
	 * Static, so it outlives this fragment instance. It keeps the last loaded value even after
	 * logout, because the signed-out branch clears uAsset but not this. It is null until
	 * responseRefreshView first runs, and it is passed to UIHelper.showActivity when opening
	 * CashActivity and InvestPlanActivity.
	 */
	public static String use_money;// 当前用户的可用余额

	/**
	 * Null means no asset data has been loaded yet. onResume redraws it only when it cannot fetch
	 * (offline after a load).
	 */
	private UAsset uAsset = null;

	private EditText etPhone;// 输入手机号码的编辑框
	private TextView tvPhone;// 分段显示输入的手机号码
	private Button btnNext;
	private RelativeLayout login_lay;
	private LinearLayout ll_asset_lay1;

	private RiseNumberTextView rnTextView;
	
	private CustomAssetTitle mCustomAssetTitle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_asset, null);
		initView(view);
		return view;
	}

	/**
	 * Binds each view from fragment_asset, then wires the phone-entry listeners and the click
	 * targets. The click targets all pass this fragment, so each tap lands in onClick and is split
	 * there by view id.
	 */
	private void initView(View view) {

		loadingDialog = new LoadingDialog(getActivity());

		mCustomAssetTitle = UIHelper.findViewById(view, R.id.title_lay);
		
		rl_invest_record = UIHelper.findViewById(view, R.id.rl_invest_record);
		rl_invest_red_pack = UIHelper.findViewById(view, R.id.rl_invest_red_pack);
		rl_transaction_record = UIHelper.findViewById(view, R.id.rl_transaction_record);
		rl_next_back_money = UIHelper.findViewById(view, R.id.rl_next_back_money);
		rl_invest_plan = UIHelper.findViewById(view, R.id.rl_invest_plan);

		ll_asset_lay = UIHelper.findViewById(view, R.id.ll_asset_lay);

		mErrorLayout = UIHelper.findViewById(view, R.id.error_layout);// 网络加载提示工具类.

		lay = UIHelper.findViewById(view, R.id.lay);// 未登录
		tv_balance = UIHelper.findViewById(view, R.id.tv_balance);// 资金余额，提现金额
		tv_name = UIHelper.findViewById(view, R.id.tv_name);// 用户名
		tv_tips = UIHelper.findViewById(view, R.id.tv_tips);// 可用余额，冻结金额
		tv_ds_benjin = UIHelper.findViewById(view, R.id.tv_ds_benjin);// 我的待收-本金
		tv_ds_shouyi = UIHelper.findViewById(view, R.id.tv_ds_shouyi);// 我的待收-收益
		tv_lj_touzi = UIHelper.findViewById(view, R.id.tv_lj_touzi);// 累计投资
		tv_lj_shouyi = UIHelper.findViewById(view, R.id.tv_lj_shouyi);// 累计收益
		tv_record_num = UIHelper.findViewById(view, R.id.tv_record_num);// 投资记录
		tv_red_pack_num = UIHelper.findViewById(view, R.id.tv_red_pack_num);// 红包
		rnTextView = UIHelper.findViewById(view, R.id.risenumber_textview);// 累加利息
		tv_invite_reg = UIHelper.findViewById(view, R.id.tv_invite_reg);// 邀请注册

		tiyanjin = UIHelper.findViewById(view, R.id.tiyanjin);// 体验金
		add_tiyanjin = UIHelper.findViewById(view, R.id.add_tiyanjin);
		tiyanjin_shouyi = UIHelper.findViewById(view, R.id.tiyanjin_shouyi);// 体验金收益

		login_lay = UIHelper.findViewById(view, R.id.login_lay);
		ll_asset_lay1 = UIHelper.findViewById(view, R.id.ll_asset_lay1);
		btnNext = UIHelper.findViewById(view, R.id.btn_next);
		etPhone = UIHelper.findViewById(view, R.id.et_input_phone);
		tvPhone = UIHelper.findViewById(view, R.id.tv_input_phone_pop);

		// Only hides the grouped echo when focus is lost. It comes back with the next text change,
		// not when focus returns.
		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					tvPhone.setVisibility(View.GONE);
				}
			}
		});
		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Blank or whitespace-only input hides the echo instead of formatting it.
				if (s.toString().trim().length() > 0) {
					if (tvPhone.getVisibility() != View.VISIBLE) {
						tvPhone.setVisibility(View.VISIBLE);
					}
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
		rl_invest_record.setOnClickListener(this);
		rl_invest_red_pack.setOnClickListener(this);
		rl_transaction_record.setOnClickListener(this);
		rl_next_back_money.setOnClickListener(this);
		rl_invest_plan.setOnClickListener(this);
		mErrorLayout.setOnLayoutClickListener(this);
		tv_invite_reg.setOnClickListener(this);
		add_tiyanjin.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		initTitle();
	}

	/**
	 * 按 3-4-4 分段显示输入的手机号码
	 * 
	 * @param text
	 */
	private void cutInputPhone(String text) {
		// Trimmed lengths 1 to 11 are grouped. For example "13812345678" (11) gives "138  1234
		// 5678", and "13812" (5) gives "138  12  " with a trailing gap. With 12 or more characters
		// the echo keeps its last text.
		String nullStr = "  ";
		int count = text.trim().length();
		StringBuilder sb = new StringBuilder();
		if (count > 0 && count < 12) {
			if (count < 4) {
				sb.append(text.substring(0, count)).append(nullStr);
			}
			if (count > 3 && count < 8) {
				sb.append(text.substring(0, 3)).append(nullStr).append(text.substring(3, count)).append(nullStr);
			}
			if (count > 7 && count < 12) {
				sb.append(text.substring(0, 3)).append(nullStr).append(text.substring(3, 7)).append(nullStr).append(text.substring(7, count));
			}
			tvPhone.setText(sb.toString());
		}

	}

	/**
	 * Stays true until a successful asset load. A logged-out resume and the error-layout click set
	 * it back to true. A resume fetches when it is true or when online.
	 */
	private boolean isLoadAsset = true;// 定义一个标志位，刷新数据

	/**
	 * Picks the signed-in or signed-out layout on every resume, so coming back from login or
	 * logout swaps what is shown.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (AppUtils.currUserIsLogin()) {// 登录
			lay.setVisibility(View.GONE);
			ll_asset_lay1.setVisibility(View.VISIBLE);
			mCustomAssetTitle.setVisibility(View.VISIBLE);
			login_lay.setVisibility(View.GONE);
			// user_id is refreshed here and is read by setShare as the share code.
			user_id = PreferenceUtils.getValue("user_id", "");
			// Fetches on each online resume, so a recharge, an investment or another user's login
			// shows on return. Offline after a load, the held UAsset is redrawn.
			if (isLoadAsset || NetworkUtils.isNetConnected(getActivity())) {
				sendRequestUserInfo();
			} else {
				responseRefreshView();
			}
		} else {// 未登录
			isLoadAsset = true;
			uAsset = null;
			mCustomAssetTitle.setVisibility(View.GONE);
			login_lay.setVisibility(View.VISIBLE);
			ll_asset_lay.setVisibility(View.GONE);
			ll_asset_lay1.setVisibility(View.GONE);
			// Signed out and offline, lay stays hidden and the network error layout shows instead;
			// tapping it then opens phone input.
			if (NetworkUtils.isNetConnected(getActivity())) {
				lay.setVisibility(View.VISIBLE);
			} else {
				ToastUtils.showToast(getActivity());
				mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
			}
		}
	}
	
	/**
	 * Both title buttons test the stored user_id rather than AppUtils.currUserIsLogin. An empty id
	 * sends the user to phone input instead of recharge or withdrawal.
	 */
	private void initTitle(){
		
		mCustomAssetTitle.setPayAction(new CustomAssetTitle.Action() {
			
			@Override
			public void performAction(View view) {  //充值

				if (!StringUtils.isEmpty(PreferenceUtils.getValue("user_id", ""))) {
					UIHelper.showActivity(getActivity(), PayActivity.class);
				} else {
					UIHelper.showActivity(getActivity(), InputPhoneActivity.class);
				}
			}
		});
		
		mCustomAssetTitle.setCashAction(new CustomAssetTitle.Action() {
			
			@Override
			public void performAction(View view) {  //提现
				
				if (!StringUtils.isEmpty(PreferenceUtils.getValue("user_id", ""))) {
					// Passes the last loaded use_money along with the withdrawal screen.
					UIHelper.showActivity(getActivity(), CashActivity.class, use_money);
				} else {
					UIHelper.showActivity(getActivity(), InputPhoneActivity.class);
				}
			}
		});
	}

	/**
	 * 获取资产
	 */
	private void sendRequestUserInfo() {
		// Online, the loading dialog stays up until mHandler hides it. Offline, the asset scroll
		// view is hidden and the network error layout takes its place, and a tap on it retries
		// through onClick.
		if (NetworkUtils.isNetConnected(getActivity())) {
			loadingDialog.show();
			HttpApi.userInfo(mHandler);
		} else {
			ll_asset_lay.setVisibility(View.GONE);
			mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
		}
	}

	/**
	 * 得到数据后设置显示数据
	 */
	private void responseRefreshView() {
		// Needs uAsset set. onResume only takes this path once isLoadAsset is false, which only
		// mHandler's success branch sets, just before storing the parsed asset.
		ll_asset_lay.setVisibility(View.VISIBLE);
		mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
		tv_balance.setText(uAsset.getAll_usemoney());
		String tips;
		GregorianCalendar calendar = new GregorianCalendar();
		// AM_PM is 0 for times before noon, so 11:59 gets the morning greeting and 12:00 onward
		// the afternoon one.
		if (calendar.get(GregorianCalendar.AM_PM) == 0) {
			tips = "早上好，";
		} else {
			tips = "下午好，";
		}

		// The phone arrives Base64-encoded and is decoded before StringUtils.StringPhone formats
		// it for the greeting.
		String phone = Encode.decodeBase64(uAsset.getPhone());
		tv_name.setText(tips+ StringUtils.StringPhone(phone));
		
		// Balances that StringUtils.isEmpty rejects fall back to "0". Before any funds the line
		// reads "可用余额0元，冻结金额0元".
		String no_use_money = "0";
		if (!StringUtils.isEmpty(uAsset.getUse_money())) {
			// Also refreshes the static use_money that the cash and plan launches read.
			use_money = uAsset.getUse_money();
		} else {
			use_money = "0";
		}
		if (!StringUtils.isEmpty(uAsset.getNo_use_money())) {
			no_use_money = uAsset.getNo_use_money();
		}
		tv_tips.setText("可用余额" + use_money + "元，冻结金额" + no_use_money + "元");
		tv_ds_benjin.setText(uAsset.getWait_capital()+"元");// 待收本金
		tv_ds_shouyi.setText(uAsset.getWait_interest()+"元");// 待收收益
		tv_lj_touzi.setText(uAsset.getAdd_capital()+"元");// 累计投资
		tv_lj_shouyi.setText(uAsset.getAdd_account()+"元");// 累计收益
		// 体验金
		if (!StringUtils.isEmpty(uAsset.getFeel_use_money())) {
			tiyanjin.setText(uAsset.getFeel_use_money() + "元");
		} else {
			tiyanjin.setText("0元");
		}
		// 体验金收益
		if (!StringUtils.isEmpty(uAsset.getFeel_collection())) {
			tiyanjin_shouyi.setText(uAsset.getFeel_collection() + "元");
		} else {
			tiyanjin_shouyi.setText("0元");
		}
		// Only "1" shows the add_tiyanjin entry; any other value hides it.
		if (uAsset.getIs_feel().equals("1")) {
			add_tiyanjin.setVisibility(View.VISIBLE);
		} else {
			add_tiyanjin.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(uAsset.getTender_num())) {
			tv_record_num.setText(uAsset.getTender_num() + "次");// 投资记录
		} else {
			tv_record_num.setText("暂无项目");
		}
		if (!StringUtils.isEmpty(uAsset.getRed_num())) {
			tv_red_pack_num.setText(uAsset.getRed_num() + "个红包");// 持有红包
		} else {
			tv_red_pack_num.setText("暂无红包");
		}

		// Values other than "0" and "1" leave tv_invite_reg as it was from the previous draw or
		// from the layout.
		if (uAsset.getPerformance_status().equals("0")) {
			tv_invite_reg.setVisibility(View.GONE);// 小收报告
		} else if (uAsset.getPerformance_status().equals("1")) {
			tv_invite_reg.setVisibility(View.VISIBLE);
		}

		// 利息加息
		if (!StringUtils.isEmpty(uAsset.getTotal())) {
			rnTextView.withNumber(Float.parseFloat(uAsset.getTotal()));
		}else{
			rnTextView.withNumber(0.0f);
		}
		rnTextView.setDuration(2000L);
		rnTextView.start();
		rnTextView.setOnEnd(new RiseNumberTextView.EndListener() {
			@Override
			public void onEndFinish() {
			}
		});
	}

	/**
	 * Reached from every view registered in initView. The error layout arrives under
	 * R.id.error_layout.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_invest_record:// 投资记录
			UIHelper.showActivity(getActivity(), InvestRecordActivity.class);
			break;
		case R.id.rl_transaction_record:// 交易记录
			UIHelper.showActivity(getActivity(), TransactionRecordActivity.class);
			break;
		case R.id.rl_invest_red_pack:// 投资红包
			UIHelper.showActivity(getActivity(), InvestRedPacketActivity.class);
			break;
		case R.id.rl_next_back_money:// 待收金额
			UIHelper.showActivity(getActivity(), NextPayActivity.class);
			break;
		case R.id.rl_invest_plan:// 投资计划
			UIHelper.showActivity(getActivity(), InvestPlanActivity.class, use_money);
			break;
		case R.id.error_layout:
			// Signed out, the stale asset is dropped and the user is sent to phone input. Signed
			// in, the tap retries the asset fetch.
			if (!AppUtils.currUserIsLogin()) {
				isLoadAsset = true;
				uAsset = null;
				UIHelper.showActivity(getActivity(), InputPhoneActivity.class);
			} else {
				sendRequestUserInfo();
			}
			break;
		case R.id.tv_invite_reg:
			UIHelper.showActivity(getActivity(), XiaoShouBaoGaoActivity.class);
			break;
		case R.id.add_tiyanjin:
			// The "url" extra is always present: the asset's feel URL, or an empty string when
			// none was sent.
			Intent intent = new Intent(getActivity(), AddMoneyActivity.class);
			if (!StringUtils.isEmpty(uAsset.getFeel_url())) {
				intent.putExtra("url", uAsset.getFeel_url());
			} else {
				intent.putExtra("url", "");
			}
			startActivity(intent);
			break;
		case R.id.btn_next:

			// The trimmed phone is saved under "key_phone" before the existence check, so it is
			// stored whether or not the request succeeds.
			String userPhone = etPhone.getText().toString().trim();
			if (!StringUtils.isEmpty(userPhone)) {
				loadingDialog.show();
				PreferenceUtils.setValue("key_phone", userPhone);
				HttpApi.thisUserIsExist(userPhone, mHandler1);
			} else {
				ToastUtils.showToast(getActivity(), "请输入您的手机号码");
			}
			break;
		}
	}

	/**
	 * 弹出邀请注册的分享面板
	 */
	private void setShare() {
		// Needs an attached activity, since both the board and its anchor come from getActivity().
		// The share code is the user_id read on the last signed-in resume.
		CustomShareBoard shareBoard = new CustomShareBoard(getActivity());
		shareBoard.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		shareBoard.setShareTitleText("邀请注册");
		shareBoard.setShareCode(user_id);
		shareBoard.setShareUrl("http://www.share.example/");
		shareBoard.setShareContent("示例应用");
	}

	/**
	 * 判断手机号是否已注册
	 */
	private AsyncHttpResponseHandler mHandler1 = new AsyncHttpResponseHandler() {

		// Answers the existence check that the next button starts.
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] content) {
			String result = new String(content);
			DWLog.i(TAG, result);
			// Hidden first, so the dialog is dismissed even when the activity check below returns
			// early.
			loadingDialog.hide();
			// Left before the reply: no activity to show it in.
			if (getActivity() == null) {
				return;
			}
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr != null) {
				// With status "1", data "1" opens LoginActivity and "0" opens RegisterActivity;
				// any other data does nothing.
				if ("1".equals(jr.getStatus())) {
					String phoneStatus = jr.getData();
					if (phoneStatus.equals("1")) {
						showActivity(getActivity(), LoginActivity.class);
					} else if (phoneStatus.equals("0")) {
						showActivity(getActivity(), RegisterActivity.class);
					}
				} else {
					if (!StringUtils.isEmpty(jr.getMsg())) {
						ToastUtils.showToast(getActivity(), jr.getMsg());
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
			// A network failure only hides the dialog and logs; the user gets no toast and can tap
			// next again.
			loadingDialog.hide();
			DWLog.e(TAG, "手机号码验证失败");
		}
	};

	/**
	 * 获取用户账户信息
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		// Answers the HttpApi.userInfo request made by sendRequestUserInfo.
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] content) {
			String result = new String(content);
			Log.i("dev", result);
			loadingDialog.hide();
			// A null parse leaves the dialog hidden and the views as they were.
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					// Cleared before assigning uAsset, so a later offline resume redraws from cache
					// instead of showing the error layout.
					isLoadAsset = false;
					uAsset = JsonUtils.formJsonObject(jr.getData(), UAsset.class);
					responseRefreshView();
				} else {
					// The clickable no-data layout appears only together with a non-empty server
					// message. An empty message changes nothing on screen.
					if (!StringUtils.isEmpty(jr.getMsg())) {
						ToastUtils.showToast(getActivity(), jr.getMsg());
						mErrorLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
			DWLog.e(TAG, "获取我的资产失败");
			loadingDialog.hide();
			// The clickable layout lets a tap retry through onClick's error_layout case.
			mErrorLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
		}
	};
}
