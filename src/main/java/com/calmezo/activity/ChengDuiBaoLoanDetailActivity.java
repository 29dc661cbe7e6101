/*
 * Shows the details of one borrowing record. initView binds the views, hides the content layout,
 * sets up the title bar and reads the record id from the launching intent. It then calls
 * sendRequestBorrowDetail, which asks HttpApi.borrowDetail for that record with mHandler as the
 * callback. On a reply with status "1", the data is parsed into a BorrowDetail, and setViewData
 * reveals the layout and fills in the bank name, the text and two images.
 */
package com.calmezo.activity;

import android.content.Intent;
import android.view.View;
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

public class ChengDuiBaoLoanDetailActivity extends BaseActivity {

	private static final String TAG = ChengDuiBaoLoanDetailActivity.class.getSimpleName();
	private String borrowId;
	private ImageView iv_post;
	private ImageView iv_bank;
	private LinearLayout ll_layout;
	private TextView borrow_bank;
	private TextView borrow_content;
	private CustomBackTitle mCustomBackTitle;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_cduib_loan_detail;
	}

	@Override
	protected void initView() {
		MainApp.setAcStack(this);
		ll_layout = UIHelper.findViewById(this, R.id.ll_layout);
		iv_post = UIHelper.findViewById(this, R.id.iv_post);
		iv_bank = UIHelper.findViewById(this, R.id.iv_bank);
		borrow_bank = UIHelper.findViewById(this, R.id.borrow_bank);
		borrow_content = UIHelper.findViewById(this, R.id.borrow_content);
		// The content layout stays hidden until setViewData runs. An offline start, a failed
		// request, a refused reply or an unparseable detail therefore leaves only the title bar
		// visible.
		ll_layout.setVisibility(View.GONE);
		
		initTitle();
		
		Intent data = getIntent();
		if (data == null) {
			throw new RuntimeException("you must provide a args info to display");
		}
		// The "args" extra is a comma-separated string whose first token is the record id. For
		// example, "42,xyz" gives borrowId "42", and a value without commas is used whole.
		borrowId = data.getStringExtra("args").split(",")[0];
		sendRequestBorrowDetail();
	}
	
	private void initTitle(){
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
				// Home calls MainApp.finishAcStack before opening the main screen, while back only
				// leaves this screen.
				MainApp.finishAcStack();
				UIHelper.showMainActivity(mContext);
			}
		});
	}
	
	private void sendRequestBorrowDetail() {
		// With no connection, a toast is shown and no request is made, so the loading dialog never
		// appears.
		if (NetworkUtils.isNetConnected(this)) {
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
			// The dialog is hidden before the status check, so it closes on every successful HTTP
			// reply, including refused ones.
			loadingDialog.hide();
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					BorrowDetail bd = JsonUtils.formJsonObject(jr.getData(), BorrowDetail.class);
					if(bd != null)
						setViewData(bd);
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
		borrow_bank.setText(bd.getBankname());
		borrow_content.setText(bd.getBorrow_datail());
		// ImageLoader fetches the two image URLs in the background and sets each ImageView when
		// its image arrives. The two text fields are filled at once.
		ImageLoader.getInstance().displayImage(bd.getUrl(), iv_post);
		ImageLoader.getInstance().displayImage(bd.getBank_pic(), iv_bank);
	}
	
}
