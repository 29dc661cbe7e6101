/*
 * Reuses SimpleBrowserTemplet, supplying its layout and the WebView found in that layout; the
 * WebView argument passed in is not used.
 */
package com.calmezo.fragment;

import android.view.View;
import android.webkit.WebView;

import com.calmezo.activity.R;
import com.calmezo.fragment.base.SimpleBrowserTemplet;
import com.calmezo.utils.UIHelper;

/**
 * 关于我们（网页，类型about_us）
 */
public class AboutFragment extends SimpleBrowserTemplet {

	@Override
	protected int setRootView() {
		return R.layout.fragment_about;
	}

	@Override
	protected WebView initWebVie(View view, WebView mWebView) {
		return UIHelper.findViewById(view, R.id.webview);
	}
}
