/*
 * Shows the browser template's server-supplied page in the WebView with id webview from layout
 * fragment_safety; all loading and navigation come from SimpleBrowserTemplet.
 */
package com.calmezo.fragment;

import android.view.View;
import android.webkit.WebView;

import com.calmezo.activity.R;
import com.calmezo.fragment.base.SimpleBrowserTemplet;
import com.calmezo.utils.UIHelper;

public class SafetyControlFragment extends SimpleBrowserTemplet {

	@Override
	protected int setRootView() {
		return R.layout.fragment_safety;
	}

	@Override
	protected WebView initWebVie(View view, WebView mWebView) {
		return UIHelper.findViewById(view, R.id.webview);
	}
	
}
