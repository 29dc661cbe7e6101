/*
 * Loads the URL passed under the "args" argument into a JavaScript-enabled WebView, keeps
 * navigation inside it, and lets the back key walk its history before the page is left.
 */
package com.calmezo.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmezo.activity.R;
import com.calmezo.fragment.base.BaseFragment;
import com.calmezo.utils.UIHelper;

/**
 * 网银充值：打开充值接口返回的支付页面（参数args）
 */
public class MobPayFragment extends BaseFragment {
	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mob_pay, null);
		mWebView = UIHelper.findViewById(view, R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation in this WebView instead of handing it to an
		// external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getArguments().getString("args"));
		return view;
	}

	@Override
	public boolean onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onBackPressed();
	}
}
