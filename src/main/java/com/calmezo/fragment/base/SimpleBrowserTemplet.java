/*
 * Base fragment that asks the server for a page address and shows that page in a WebView supplied
 * by a subclass. onCreateView inflates the layout from setRootView, and initView takes the WebView
 * from initWebVie, then turns on JavaScript and attaches the two clients. onActivityCreated then
 * sends the "type_url" argument through HttpApi.htmlUrl, and the reply's data field is loaded as
 * the page. Page events are passed to the empty hooks at the end, which subclasses may override.
 * The request and the page load share one loading dialog.
 */
package com.calmezo.fragment.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.widgets.dialog.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

@SuppressLint("SetJavaScriptEnabled")
public abstract class SimpleBrowserTemplet extends BaseFragment {
	private static final String TAG = SimpleBrowserTemplet.class.getSimpleName();
	protected WebView mWebView;
	protected LoadingDialog loadingDialog;
	protected String mCurrentUrl;
	
	/**
	 * Runs when the address request returns. Only a reply whose status is "1" loads its data as a
	 * URL. Any other reply just hides the dialog and leaves the WebView blank.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String jsonStr = new String(responseBody);
			DWLog.i(TAG, jsonStr);
			loadingDialog.hide();
			JsonResult res = JsonResult.getJsonResult(jsonStr);
			if (res != null && "1".equals(res.getStatus()))
				mWebView.loadUrl(res.getData());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			loadingDialog.hide();
			DWLog.e(TAG, "网页加载失败");
		}

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingDialog = new LoadingDialog(getActivity());
		// getArguments() must be non-null here. An empty or missing "type_url" shows a toast and
		// sends no request. With no network, a toast is shown and the dialog is never opened.
		String url = getArguments().getString("type_url");
		if(!StringUtils.isEmpty(url)){
			if (NetworkUtils.isNetConnected(getActivity())){
				loadingDialog.show();
				HttpApi.htmlUrl(url, mHandler);			
			}else{
				ToastUtils.showToast(getActivity());
			}
		}else{
			ToastUtils.showToast(getActivity(), "类型为空");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(setRootView(), null);
		initView(view);
		return view;
	}

	protected abstract int setRootView();

	protected void initView(View view) {
		// Must run before onActivityCreated, because the response handler and onBackPressed
		// dereference mWebView. The current field value is passed in, but the returned view
		// replaces it.
		mWebView = initWebVie(view, mWebView);
		initWebView();
	}

	protected abstract WebView initWebVie(View view, WebView mWebView);

	@SuppressWarnings("deprecation")
	private void initWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new KJWebViewClient());
		mWebView.setWebChromeClient(new KJWebChromeClient());

	}

	@Override
	public boolean onBackPressed() {
		// Back steps through WebView history first and only falls back to the base fragment when
		// there is none.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	private class KJWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The hook runs before the URL is recorded. Returning super's result, false, lets the
			// WebView load the link itself.
			onUrlLoading(view, url);
			mCurrentUrl = url;
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The dialog is hidden after every finished page, not only the first.
			loadingDialog.hide();
			onUrlFinished(view, url);
		}

	}

	private class KJWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			getWebTitle(view, title);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
			getWebIcon(view, icon);
		}

	}

	protected void onUrlLoading(WebView view, String url) {
	}

	protected void onUrlFinished(WebView view, String url) {
	}

	protected void getWebTitle(WebView view, String title) {
	}

	protected void getWebIcon(WebView view, Bitmap icon) {
	}

}
