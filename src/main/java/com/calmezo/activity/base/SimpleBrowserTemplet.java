/*
 * Base screen that hosts a WebView supplied by a subclass, turns on JavaScript and routes page
 * events to hooks that subclasses can override. initView creates the loading dialog, obtains the
 * WebView through initWebVie, then attaches the two private clients. The page client dismisses the
 * dialog whenever a page finishes and reports URLs to onUrlLoading and onUrlFinished, while the
 * chrome client forwards titles and icons. The back key steps back through web history before
 * falling back to the default handling.
 */
package com.calmezo.activity.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmezo.widgets.dialog.LoadingDialog;

/**
 * 简单浏览器模板
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class SimpleBrowserTemplet extends BaseActivity {

	protected WebView mWebView;
	protected LoadingDialog loadingDialog;
	protected String mCurrentUrl;

	protected int getLayoutId(){
		return 0;
	};

	protected void initView() {
		
		// Created before the clients are attached, because onPageFinished dismisses it on every
		// finished page and would otherwise hit a null dialog.
		loadingDialog= new LoadingDialog(this);
		// Receives the current field, which is still unset on the first call, and the returned
		// view replaces it; it must not be null, since initWebView dereferences it next.
		mWebView = initWebVie(mWebView);
		// 获取WebSettings
		initWebView();
	}

	private void initWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new KJWebViewClient());
		mWebView.setWebChromeClient(new KJWebChromeClient());

	}

	/**
	 * 初始化WebView
	 * 
	 * @param mWebView
	 */
	protected abstract WebView initWebVie(WebView mWebView);

	protected void onUrlLoading(WebView mWebView, String url) {

	}

	protected void onUrlFinished(WebView mWebView, String url) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class KJWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			onUrlLoading(view, url);
			// Set after the hook runs, so inside onUrlLoading mCurrentUrl still holds the previous
			// URL.
			mCurrentUrl = url;
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingDialog.dismiss();
			onUrlFinished(view, url);
		}
	}
	
	private class KJWebChromeClient extends WebChromeClient{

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
	
	protected void getWebTitle(WebView view,String title){};
	
	protected void getWebIcon(WebView view,Bitmap icon){};


}
