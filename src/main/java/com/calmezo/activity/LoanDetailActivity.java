/*
 * Shows the details of one borrow request whose id arrives in the starting Intent. initView binds
 * the views, hides the detail block, reads the id and requests the detail. mHandler parses the
 * response into a BorrowDetail, and setViewData fills the texts and the credit image and makes the
 * block visible. Until a successful response arrives the block stays hidden, so a failure leaves
 * only the title bar.
 */
package com.calmezo.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmezo.MainApp;
import com.calmezo.activity.R;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.BorrowDetail;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.title.CustomBackTitle;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

public class LoanDetailActivity extends BaseActivity {

	private static final String TAG = LoanDetailActivity.class.getSimpleName();

	private CustomBackTitle mCustomBackTitle;
	private ImageView iv_fico;
	private TextView company_name, assure_message, tv_tips2;
	private TextView use_of_funds_details;
	private TextView use_of_funds_details1;
	private TextView use_of_funds_details2;
	private LinearLayout ll_layout;
	private String borrowId;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_loan_detail;
	}

	@Override
	protected void initView() {
		// Registers this screen with MainApp; the home action below calls MainApp.finishAcStack()
		// before opening the main screen.
		MainApp.setAcStack(this);
		ll_layout = UIHelper.findViewById(this, R.id.ll_layout);
		use_of_funds_details = UIHelper.findViewById(this, R.id.use_of_funds_details);
		use_of_funds_details1 = UIHelper.findViewById(this, R.id.use_of_funds_details1);
		use_of_funds_details2 = UIHelper.findViewById(this, R.id.use_of_funds_details2);
		company_name = UIHelper.findViewById(this, R.id.company_name);
		assure_message = UIHelper.findViewById(this, R.id.assure_message);
		tv_tips2 = UIHelper.findViewById(this, R.id.tv_tips2);
		iv_fico = UIHelper.findViewById(this, R.id.iv_fico);
		// Kept hidden until setViewData runs, so no empty labels show while loading or after a
		// failure.
		ll_layout.setVisibility(View.GONE);
		initTitle();
		Intent data = getIntent();
		if (data == null) {
			throw new RuntimeException("you must provide a args info to display");
		}
		// 获取传过来的id
		borrowId = data.getStringExtra("args").split(",")[0];
		sendRequestBorrowDetail();
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
		mCustomBackTitle.setTitle("借款明细");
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
				// 显示主页
				UIHelper.showMainActivity(mContext);
			}
		});
	}

	private void sendRequestBorrowDetail() {
		if (NetworkUtils.isNetConnected(this)) {
			// Without a network no dialog or request is made; the toast is the only feedback, and
			// the block stays hidden.
			loadingDialog.show();
			HttpApi.borrowDetail(borrowId, mHandler);
		} else {
			ToastUtils.showToast(this);
		}
	}

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			// Hidden on every success path, including a null jr.
			loadingDialog.hide();
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					// A detail that parses to null leaves the screen as it was, with the block
					// still hidden.
					BorrowDetail bd = JsonUtils.formJsonObject(jr.getData(), BorrowDetail.class);
					if (bd != null) {
						setViewData(bd);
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
			DWLog.e(TAG, "借款明细加载失败");
			loadingDialog.hide();
		}
	};

	private void setViewData(BorrowDetail bd) {
		ll_layout.setVisibility(View.VISIBLE);
		use_of_funds_details.setText(bd.getPurpose()); // 借款用途
		use_of_funds_details1.setText(bd.getSource());
		use_of_funds_details2.setText(bd.getProperty());

		// The image loads only for an http or https address; otherwise both the image and its
		// label tv_tips2 are removed from the layout.
		if (!StringUtils.isEmpty(bd.getFico_pic()) && URLUtil.isNetworkUrl(bd.getFico_pic())) {
			// 征信信息
			ImageLoader.getInstance().displayImage(bd.getFico_pic(), iv_fico);
		} else {
			tv_tips2.setVisibility(View.GONE);
			iv_fico.setVisibility(View.GONE);
		}
		// 担保机构
		String cName = "担保机构：<font color=\"#171717\">" + bd.getVouch() + "</font>";
		company_name.setText(Html.fromHtml(cName));
		// 担保意见
		String aMessage = "担保意见：<font color=\"#171717\">" + bd.getOpinion() + "</font>";
		assure_message.setText(Html.fromHtml(aMessage));
	}
}
