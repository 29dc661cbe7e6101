/*
 * Robolectric tests of the asset tab in MainActivity, opened through Steps.assetTab. The
 * controller is kept in app so the tests can pause and resume the activity. Signing in, out or
 * switching user is done by writing "user_id" and then pausing and resuming, after which the tab
 * shows that state. The tests wait on visible text before they compare amounts, counts and the
 * screens each row opens.
 */
package com.calmezo.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.Steps;
import com.calmezo.activity.AddMoneyActivity;
import com.calmezo.activity.InvestPlanActivity;
import com.calmezo.activity.InvestRecordActivity;
import com.calmezo.activity.InvestRedPacketActivity;
import com.calmezo.activity.LoginActivity;
import com.calmezo.activity.MainActivity;
import com.calmezo.activity.NextPayActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.TransactionRecordActivity;
import com.calmezo.activity.XiaoShouBaoGaoActivity;
import com.calmezo.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AssetTabTest {

	/**
	 * Set by openAssetTab; text() reads through it, so it must be called first.
	 */
	private ActivityController<MainActivity> app;

	private MainActivity openAssetTab() {
		app = Steps.assetTab();
		return app.get();
	}

	private String text(int id) {
		return ((TextView) app.get().findViewById(id)).getText().toString();
	}

	@Test
	public void signedOutPhoneFormThenSignedInAssetsAndRecordRows() {
		// Signed out, the tab shows the phone form and hides the title bar.
		PreferenceUtils.setValue("user_id", "");
		MainActivity main = openAssetTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.title_lay).getVisibility());
		((EditText) main.findViewById(R.id.et_input_phone)).setText("13800138000");
		// The same 3-4-4 grouping as the phone entry screen.
		assertEquals("138  0013  8000", text(R.id.tv_input_phone_pop));
		main.findViewById(R.id.btn_next).performClick();
		Steps.untilStarted(main, LoginActivity.class);

		// 登录后回到资产页
		final List<String> risen = new ArrayList<String>();
		((TextView) main.findViewById(R.id.risenumber_textview)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				risen.add(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		PreferenceUtils.setValue("user_id", "1");
		// The pause and resume makes the tab reload as the signed-in user.
		app.pause().resume();
		String tips = Steps.untilText((TextView) main.findViewById(R.id.tv_tips));
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_lay).getVisibility());
		// The greeting masks the middle four digits: 13800138000 becomes 138****8000.
		assertTrue(text(R.id.tv_name).matches("(早上好|下午好)，138\\*\\*\\*\\*8000"));
		Matcher m = Pattern.compile("可用余额([\\d.]+)元，冻结金额([\\d.]+)元").matcher(tips);
		assertTrue(tips, m.matches());
		// The balance must equal available plus frozen, for example 100.00 + 20.00 = 120.00.
		// compareTo ignores scale, so 120.0 also matches.
		assertEquals(0, new BigDecimal(m.group(1)).add(new BigDecimal(m.group(2)))
				.compareTo(new BigDecimal(text(R.id.tv_balance))));
		assertTrue(text(R.id.tv_ds_benjin).matches("[\\d.]+元"));
		assertTrue(text(R.id.tv_record_num).matches("\\d+次"));
		// Fixed values for user 1.
		assertEquals("2个红包", text(R.id.tv_red_pack_num));
		assertEquals("1000元", text(R.id.tiyanjin));

		// 累计收益 from the repaid periods; 累计利息 grows from 0 to it plus 待收收益
		BigDecimal got = new BigDecimal(text(R.id.tv_lj_shouyi).replace("元", ""));
		assertTrue(got.signum() > 0);
		// The final rising number must equal pending income plus earned income, written as a plain
		// decimal and compared as exact text.
		String interest = new BigDecimal(text(R.id.tv_ds_shouyi).replace("元", "")).add(got).toPlainString();
		// The 2.5 s idle lets the animation finish.
		Async.idleFor(2500);
		assertTrue(Float.parseFloat(risen.get(0)) < Float.parseFloat(interest));
		assertEquals(interest, text(R.id.risenumber_textview));

		// Parallel arrays: row i must open screen i.
		int[] rows = { R.id.rl_invest_record, R.id.rl_transaction_record, R.id.rl_invest_red_pack,
				R.id.rl_next_back_money, R.id.add_tiyanjin, R.id.tv_invite_reg };
		Class<?>[] screens = { InvestRecordActivity.class, TransactionRecordActivity.class,
				InvestRedPacketActivity.class, NextPayActivity.class, AddMoneyActivity.class,
				XiaoShouBaoGaoActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Steps.assertStarted(main, screens[i]);
		}
		main.findViewById(R.id.rl_invest_plan).performClick();
		// The invest plan row passes the available balance (group 1 of the tips) as args.
		assertEquals(m.group(1), shadowOf(main).getNextStartedActivity().getStringExtra("args"));
	}

	@Test
	public void signingInAsAnotherUserShowsThatUsersAssets() {
		PreferenceUtils.setValue("user_id", "1");
		MainActivity main = openAssetTab();
		Steps.untilText((TextView) main.findViewById(R.id.tv_tips));
		PreferenceUtils.setValue("user_id", "");
		// A sign-out, then sign-in as user 3, each followed by a pause and resume. The masked name
		// changes once the new data arrives.
		app.pause().resume();
		PreferenceUtils.setValue("user_id", "3");
		app.pause().resume();
		untilName("139****0001");
		// signed out and in again on another tab: this tab is not shown in between
		PreferenceUtils.setValue("user_id", "1");
		app.pause().resume();
		untilName("138****8000");

		// signed out, a phone is checked and the app is left before the answer
		PreferenceUtils.setValue("user_id", "");
		app.pause().resume();
		((EditText) main.findViewById(R.id.et_input_phone)).setText("13800138000");
		// Counted before the click, so an older entry cannot end the wait.
		final int replies = ShadowLog.getLogsForTag("AssetFragment").size();
		main.findViewById(R.id.btn_next).performClick();
		// The activity is destroyed before the phone check is answered. The test passes only once
		// a new AssetFragment log entry appears after that.
		app.destroy();
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowLog.getLogsForTag("AssetFragment").size() > replies;
			}
		});
	}

	/**
	 * Matches by suffix because the greeting before the comma changes with the time of day.
	 */
	private void untilName(final String phone) {
		Async.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(R.id.tv_name).endsWith(phone);
			}
		});
	}
}
