/*
 * Reads a SimpleBackPage from its intent, puts that page's title on the bar and shows a fresh
 * instance of the page's fragment, offering the back key to that fragment first.
 */
package com.calmezo.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.calmezo.activity.base.BaseActivity;
import com.calmezo.activity.page.SimpleBackPage;
import com.calmezo.fragment.base.BaseFragment;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.title.CustomBackTitle;

/**
 * 带返回标题栏的单页面容器，显示SimpleBackPage中的一页
 */
public class SimpleBackActivity extends BaseActivity {
	public static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";
	public static final String BUNDLE_KEY_ARGS = "BUNDLE_KEY_ARGS";
	private BaseFragment mFragment;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_simple;
	}

	@Override
	protected void initView() {
		SimpleBackPage page = (SimpleBackPage) getIntent().getSerializableExtra(BUNDLE_KEY_PAGE);
		CustomBackTitle title = UIHelper.findViewById(this, R.id.title_lay);
		title.setTitle(page.getTitle());
		title.setDisplayHomeAsUpEnabled(new CustomBackTitle.Action() {
			@Override
			public void performAction(View view) {
				finish();
			}
		});
		title.setBackHomeAction(new CustomBackTitle.Action() {
			@Override
			public void performAction(View view) {
				UIHelper.showMainActivity(mContext);
			}
		});
		// The fragment class needs a public no-argument constructor; any reflection failure is
		// rethrown as IllegalArgumentException and ends the launch.
		try {
			mFragment = (BaseFragment) page.getClz().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		Bundle args = getIntent().getBundleExtra(BUNDLE_KEY_ARGS);
		// An empty Bundle replaces a missing args extra, so fragments can call getArguments()
		// without a null check.
		mFragment.setArguments(args == null ? new Bundle() : args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, mFragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Default back handling (finishing) is skipped only when the fragment reports that it
		// consumed the key; MobPayFragment, for example, steps back through its web history.
		if (keyCode == KeyEvent.KEYCODE_BACK && mFragment.onBackPressed()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
