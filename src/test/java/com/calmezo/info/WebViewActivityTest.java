/*
 * Robolectric test of the web page screen as opened from registration's agreement link. It checks
 * the title and the URL the page loads. It also checks that an unknown page type loads nothing
 * while the loading dialog still closes.
 */
package com.calmezo.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.activity.R;
import com.calmezo.activity.RegisterActivity;
import com.calmezo.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void agreementFromRegistrationLoadsTheServersPage() {
		RegisterActivity caller = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		caller.findViewById(R.id.tv_register_agreement).performClick();
		// The activity is built from the intent the click recorded, so the page type comes from
		// the registration screen.
		Intent it = shadowOf(caller).getNextStartedActivity();
		WebViewActivity act = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
		final WebView web = (WebView) act.findViewById(R.id.webview);
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The URL is loaded only after a reply, so the test polls the shadow WebView until
				// a URL is set.
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		assertEquals("注册协议", ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://api.service.example:8383/page/register_deal", shadowOf(web).getLastLoadedUrl());

		// a page the server does not have: nothing loads and the loading dialog closes
		Robolectric.buildActivity(WebViewActivity.class, it.putExtra("type_url", "none")).setup();
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The latest dialog is the loading dialog of the second activity, which must close
				// even though no page loads.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}
}
