/*
 * Shows a web page passed in through the "url" intent extra, with JavaScript and zoom enabled. The
 * back button finishes the activity, and the progress layout is hidden once a page finishes
 * loading. Links tapped in the page load in the same WebView.
 */
package com.calmezo.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calmezo.activity.base.BaseActivity;
import com.calmezo.utils.UIHelper;

public class AddMoneyActivity extends BaseActivity {
	private String url = "";
	private WebView webview;
	private ImageButton btn_back;
	private LinearLayout progress;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_money;

	}

	@Override
	protected void initView() {
		
		// If the extra is absent, url becomes null and replaces the empty default.
		url = getIntent().getStringExtra("url");
		webview = UIHelper.findViewById(this, R.id.webview);
		btn_back = UIHelper.findViewById(this, R.id.btn_back);
		progress = UIHelper.findViewById(this, R.id.progress);
		//返回
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.requestFocus();
		webview.loadUrl(url);
		webview.setWebViewClient(new MyWebViewClient());
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			// The progress layout is only ever hidden, so later pages load without it showing.
			progress.setVisibility(View.GONE);
		}

	}
}
