package com.calmezo.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.activity.R;
import com.calmezo.activity.WebViewActivity;
import com.calmezo.utils.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void agreementsLoadTheServersPage() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		String[][] deals = { { "注册协议", "register_deal" }, { "投资协议", "tender_deal" } };
		for (String[] deal : deals) {
			// as RegisterActivity and InvestPlanActivity call it
			UIHelper.showWebViewActivity(caller, deal[0], deal[1]);
			Intent it = shadowOf(caller).getNextStartedActivity();
			WebViewActivity act = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
			final WebView web = (WebView) act.findViewById(R.id.webview);
			Async.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return shadowOf(web).getLastLoadedUrl() != null;
				}
			});
			assertEquals(deal[0], ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
			assertEquals("http://api.service.example:8383/page/" + deal[1], shadowOf(web).getLastLoadedUrl());
		}
	}
}
