/*
 * Shows one loan's details: it takes the loan id from the intent's "args" extra, requests the
 * details with borrowDetail and, on success, fills in the description text and three images.
 * ll_layout stays hidden until a reply is parsed, so a failed or unreadable reply leaves it
 * hidden.
 */
package com.calmezo.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmezo.MainApp;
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

public class CheDaiBaoLoanDetailActivity extends BaseActivity {
	private static final String TAG = CheDaiBaoLoanDetailActivity.class.getSimpleName();

	private CustomBackTitle mCustomBackTitle;

	private ImageView iv_fico, iv_che, iv_certificate;

	private TextView borrow_content;

	/**
	 * Hidden in initView and shown only by setViewData.
	 */
	private LinearLayout ll_layout;// 说明

	private String borrowId;

	/**
	 * Hidden together with iv_fico when the fico picture is unusable.
	 */
	private TextView tv_tips2;

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			String result = new String(binaryData);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			// Hidden before the null check, so an unreadable reply still clears the dialog.
			loadingDialog.hide();
			if (jr == null)
				return;
			if ("1".equals(jr.getStatus())) {
				BorrowDetail bd = JsonUtils.formJsonObject(jr.getData(),
						BorrowDetail.class);
				if (bd != null) {
					setViewData(bd);
				}
			} else {
				if (!StringUtils.isEmpty(jr.getMsg())) {
					ToastUtils.showToast(mContext, jr.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
				Throwable error) {
			// A failure only logs; the detail layout stays hidden.
			loadingDialog.hide();
			DWLog.e(TAG, "借款明细加载失败");
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cdaib_loan_detail;
	}

	@Override
	protected void initView() {
		// Adds this screen to MainApp's stack, which the home action clears with finishAcStack.
		MainApp.setAcStack(this);
		ll_layout = UIHelper.findViewById(this, R.id.ll_layout);
		iv_fico = UIHelper.findViewById(this, R.id.iv_fico);
		iv_che = UIHelper.findViewById(this, R.id.iv_che);
		tv_tips2 = UIHelper.findViewById(this, R.id.tv_tips2);
		iv_certificate = UIHelper.findViewById(this, R.id.iv_certificate);
		borrow_content = UIHelper.findViewById(this, R.id.borrow_content);
		ll_layout.setVisibility(View.GONE);
		initTitle();

		Intent data = getIntent();
		if (data == null)
			throw new RuntimeException("you must provide a args info to display");
		// The "args" extra must be present. Only the part before the first comma is the id, so
		// "12,abc" gives "12"; a value with no comma is used whole.
		borrowId = data.getStringExtra("args").split(",")[0];
		sendRequestBorrowDetail();
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this,
				R.id.title_lay);
		mCustomBackTitle.setTitle("借款明细");
		mCustomBackTitle.setDisplayHomeAsUpEnabled(new CustomBackTitle.Action() {

			@Override
			public void performAction(View view) {
				CheDaiBaoLoanDetailActivity.this.onBackPressed();
			}
		});
		mCustomBackTitle.setBackHomeAction(new CustomBackTitle.Action() {
			@Override
			public void performAction(View view) {
				// Finishes the stacked screens, then opens the main screen.
				MainApp.finishAcStack();
				UIHelper.showMainActivity(mContext);
			}
		});

	}

	/**
	 * 发送请求
	 */
	private void sendRequestBorrowDetail() {
		if (NetworkUtils.isNetConnected(this)) {
			loadingDialog.show();
			HttpApi.borrowDetail(borrowId, mHandler);
		} else {
			ToastUtils.showToast(this);
		}
	}

	private void setViewData(BorrowDetail bd) {
		ll_layout.setVisibility(View.VISIBLE);
		borrow_content.setText(bd.getBorrow_content());

		// The fico picture and its tip are shown only for a non-empty http or https URL; anything
		// else hides both.
		if (StringUtils.isEmpty(bd.getFico_pic())||!URLUtil.isNetworkUrl(bd.getFico_pic())) {
			tv_tips2.setVisibility(View.GONE);
			iv_fico.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(bd.getFico_pic(), iv_fico);
		}

		// The vehicle and certificate pictures go to ImageLoader without the URL check used for
		// the fico picture.
		ImageLoader.getInstance().displayImage(bd.getVouch_pic(), iv_che);
		ImageLoader.getInstance().displayImage(bd.getChartered_pic(),
				iv_certificate);

	}

}
