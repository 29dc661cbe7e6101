/*
 * Detail screen for one message, whose type and id come in the "args" extra as one comma-separated
 * string. initView reads these and calls sendRequestNewsOne. If the device is online, that method
 * shows the loading dialog and calls HttpApi.newsOne with mHandler. A reply with status "1" is
 * parsed into a Notice, and refreshViewData fills in its title, time and HTML content.
 */
package com.calmezo.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmezo.MainApp;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.Notice;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.DateUtils;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.title.CustomBackTitle;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 *系统，活动，我的消息的详情说明
 *
 */
public class NewsDetailActivity extends BaseActivity {
	private final static String TAG = NewsDetailActivity.class.getSimpleName();
	private TextView tv_title, tv_date, tv_content;
	private LinearLayout ll_news_detail;
	private String type, msg_id;
	private CustomBackTitle mCustomBackTitle;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_detail;
	}

	@Override
	protected void initView() {
		MainApp.setAcStack(this);
		tv_title = UIHelper.findViewById(this, R.id.tv_titles);
		tv_date = UIHelper.findViewById(this, R.id.tv_date);
		tv_content = UIHelper.findViewById(this, R.id.tv_content);
		ll_news_detail = UIHelper.findViewById(this,
				R.id.ll_news_detail);
		initTitle();
		Intent intent = getIntent();
		if (intent != null) {
			// Expects "type,id"; for example, "2,15" gives type "2" and msg_id "15". Any parts
			// after the second comma are ignored.
			String[] strs = intent.getStringExtra("args").split(",");
			type = strs[0];
			msg_id = strs[1];
		}
		sendRequestNewsOne();
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this,
				R.id.title_lay);
		mCustomBackTitle.setTitle("我的消息");
		mCustomBackTitle.setDisplayHomeAsUpEnabled(new CustomBackTitle.Action() {
			@Override
			public void performAction(View view) {
				onBackPressed();
			}
		});
		mCustomBackTitle.setBackHomeAction(new CustomBackTitle.Action() {
			@Override
			public void performAction(View view) {
				// Finishes the registered activity stack before opening the main screen.
				MainApp.finishAcStack();
				UIHelper.showMainActivity(mContext);
			}
		});
	}

	/**
	 * 向服务器请求资讯详情
	 */
	private void sendRequestNewsOne() {
		// When offline, only the network toast is shown and the detail views are not filled.
		if (NetworkUtils.isNetConnected(this)) {
			loadingDialog.show();
			HttpApi.newsOne(type, msg_id, mHandler);
		} else {
			ToastUtils.showToast(this);
		}
	}

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String str = new String(responseBody);
			DWLog.i(TAG, str);
			loadingDialog.hide();

			JsonResult jr = JsonResult.getJsonResult(str);
			// The dialog is already hidden; a non-"1" status shows the server message only when it
			// is non-empty.
			if ("1".equals(jr.getStatus())) {
				Notice notice = JsonUtils.formJsonObject(jr.getData(),
						Notice.class);
				if (notice != null)
					refreshViewData(notice);
			} else {
				if (!StringUtils.isEmpty(jr.getMsg())) {
					ToastUtils.showToast(mContext, jr.getMsg());
				}
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			DWLog.e(TAG, "获取消息详情失败");
			loadingDialog.hide();
		}
	};

	/**
	 * 刷新详情
	 * 
	 * @param notice
	 */
	private void refreshViewData(Notice notice) {
		// The detail container is made visible only here, after a Notice has been parsed.
		ll_news_detail.setVisibility(View.VISIBLE);
		tv_title.setText(notice.getTitle());
		// 格式化时间
		tv_date.setText(DateUtils.formatDate(
				Long.parseLong(notice.getAddtime()), "yyyy年MM月dd日 HH:mm"));
		tv_content.setText(Html.fromHtml(notice.getContent()));
	}

}
