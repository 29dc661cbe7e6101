/*
 * Plugs the help page into SimpleBrowserTemplet: setRootView gives its layout, and initWebVie
 * returns the WebView found in it, ignoring the one passed in.
 */
package com.calmezo.fragment;

import android.view.View;
import android.webkit.WebView;

import com.calmezo.activity.R;
import com.calmezo.fragment.base.SimpleBrowserTemplet;
import com.calmezo.utils.UIHelper;

public class HelpFragment extends SimpleBrowserTemplet{

	@Override
	protected int setRootView() {
		return R.layout.fragment_help;
	}

	@Override
	protected WebView initWebVie(View view,WebView webview) {
		return UIHelper.findViewById(view, R.id.webview);
	}
}
