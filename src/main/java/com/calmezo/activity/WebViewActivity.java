/*
 * Shows a web page whose address is fetched from the server. initWebVie reads the "type_url" and
 * "type_title" extras, shows the loading dialog, asks HttpApi.htmlUrl for the address, and hands
 * the layout's WebView back to the SimpleBrowserTemplet base. The response handler then loads the
 * returned address into mWebView. Loading start and finish hooks show toasts. The title bar's home
 * action clears the activity stack before opening the main screen.
 */
package com.calmezo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.calmezo.MainApp;
import com.calmezo.activity.base.SimpleBrowserTemplet;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.title.CustomBackTitle;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 详情网页浏览
 */
public class WebViewActivity extends SimpleBrowserTemplet {
	private static final String TAG = WebViewActivity.class.getSimpleName();
	private String title;
	private CustomBackTitle mCustomBackTitle;
	
	/**
	 * 返回页面布局id
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_webview;
	}

	@Override
	protected WebView initWebVie(WebView webView) {
		// 获取页面传过来的类型和标题，请求目标网页地址
		Intent data = getIntent();
		// Without an intent no request is sent, the title stays null and the page stays blank.
		if (data != null) {
			String type = data.getStringExtra("type_url");
			title = data.getStringExtra("type_title");
			loadingDialog.show();
			HttpApi.htmlUrl(type, mHandler);
		}
		WebView contentWebView = UIHelper.findViewById(this,
				R.id.webview);
		// Runs after the title extra is read, because initTitle sets that title on the title bar.
		initTitle();
		return contentWebView;
	}
	
	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this, R.id.title_lay);
		mCustomBackTitle.setTitle(title);
		mCustomBackTitle
				.setDisplayHomeAsUpEnabled(new CustomBackTitle.Action() {

					@Override
					public void performAction(View view) {
						onBackPressed();
					}
				});
		mCustomBackTitle.setBackHomeAction(new CustomBackTitle.Action() {

			@Override
			public void performAction(View view) {
				// The activity stack is finished first, so the main screen is opened without the
				// earlier screens beneath it.
				MainApp.finishAcStack();
				UIHelper.showMainActivity(mContext);
			}
		});
	}
	
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String result = new String(responseBody);
			DWLog.i(TAG, result);
			// 解析数据
			JsonResult jr = JsonResult.getJsonResult(result);
			// Only status "1" loads a page, and the data field is used as the URL as is. Any other
			// reply closes the dialog, as no page will finish loading.
			if (jr != null && "1".equals(jr.getStatus())) {
				mWebView.loadUrl(jr.getData());
			} else {
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// On failure nothing is loaded, so the dialog must be dismissed here or it stays on
			// screen.
			loadingDialog.dismiss();
			DWLog.e(TAG, "网页加载失败");
		}
	};

	@Override
	protected void onUrlLoading(WebView view, String url) {
		super.onUrlLoading(view, url);
		ToastUtils.showToast(mContext, "稍等，正在加载");
	}

	@Override
	protected void onUrlFinished(WebView view, String url) {
		super.onUrlFinished(view, url);
		ToastUtils.showToast(mContext, "加载完成");
	}

	@Override
	protected void getWebTitle(WebView view, String title) {
		super.getWebTitle(view, title);
	}

	@Override
	protected void getWebIcon(WebView view, Bitmap icon) {
		super.getWebIcon(view, icon);
	}
}
