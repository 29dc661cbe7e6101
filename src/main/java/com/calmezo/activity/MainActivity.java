/*
 * Builds a TabHost whose tab contents are empty placeholder views, while onTabChanged swaps the
 * real fragments into realtabcontent. Each fragment is created on its first selection and
 * afterwards only detached and reattached, so the instance survives tab switches while its view is
 * rebuilt. Touch events are also passed to registered listeners before normal dispatch.
 */
package com.calmezo.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calmezo.activity.base.BaseActivity;
import com.calmezo.fragment.AssetFragment;
import com.calmezo.fragment.IndexFragment;
import com.calmezo.fragment.MainFragment;
import com.calmezo.fragment.MoreFragment;
import com.calmezo.update.UpdateAgent;
import com.calmezo.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：首页、我的资产、更多、产品四个标签（产品标签没有按钮，由首页的三个按钮进入）
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {
	/**
	 * Static so other classes can switch tabs through getTabHost(); each initView reassigns it, so
	 * it always refers to the most recently created MainActivity.
	 */
	private static TabHost mTabHost;
	/**
	 * The three arrays are parallel and indexed by tab position, and that position is also each
	 * tab's tag, "0" to "3".
	 */
	private static final Class<?>[] TAB_FRAGMENTS = { MainFragment.class, AssetFragment.class,
			MoreFragment.class, IndexFragment.class };
	private static final int[] TAB_NAMES = { R.string.tab_name_index, R.string.tab_name_asset,
			R.string.tab_name_more, R.string.tab_name_pro };
	private static final int[] TAB_ICONS = { R.drawable.tab_icon_home, R.drawable.tab_icon_asset,
			R.drawable.tab_icon_more, 0 };
	private final Fragment[] fragments = new Fragment[TAB_FRAGMENTS.length];
	private Fragment currentFragment;
	private final List<AppOnTouchListener> listeners = new ArrayList<AppOnTouchListener>();

	public static TabHost getTabHost() {
		return mTabHost;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initView() {
		mTabHost = UIHelper.findViewById(this, android.R.id.tabhost);
		mTabHost.setup();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			View indicator = inflater.inflate(R.layout.tab_indicator, null);
			TextView title = UIHelper.findViewById(indicator, R.id.tab_titile);
			ImageView icon = UIHelper.findViewById(indicator, R.id.tab_icon);
			title.setText(TAB_NAMES[i]);
			if (TAB_ICONS[i] == 0) {
				// 产品标签只从首页的按钮进入，不显示按钮
				indicator.setVisibility(View.GONE);
			} else {
				icon.setImageResource(TAB_ICONS[i]);
			}
			mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(indicator)
					.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							return new View(MainActivity.this);
						}
					}));
		}
		mTabHost.setOnTabChangedListener(this);
		// The "s" extra picks the starting tab. Tab 0 is already current after the first addTab,
		// so setCurrentTab(0) would fire no change event; the first fragment is installed by
		// calling onTabChanged directly.
		int tab = getIntent().getIntExtra("s", 0);
		if (tab == 0) {
			onTabChanged("0");
		} else {
			mTabHost.setCurrentTab(tab);
		}
		UpdateAgent.checkUpdateVersion(this);
	}

	/**
	 * 切换标签时卸下原来的Fragment、装上新的（视图重新创建）
	 */
	@Override
	public void onTabChanged(String tabId) {
		// Tags are array indices as strings, so "2", for example, selects MoreFragment.
		int index = Integer.parseInt(tabId);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			ft.detach(currentFragment);
		}
		if (fragments[index] == null) {
			fragments[index] = Fragment.instantiate(this, TAB_FRAGMENTS[index].getName());
			ft.add(R.id.realtabcontent, fragments[index], tabId);
		} else {
			ft.attach(fragments[index]);
		}
		currentFragment = fragments[index];
		ft.commit();
		// Running the transaction at once means the new fragment's view exists when this method
		// returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	public void registerListener(AppOnTouchListener listener) {
		listeners.add(listener);
	}

	public void unRegisterListener(AppOnTouchListener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Iterating over a copy lets a listener register or unregister during dispatch without a
		// ConcurrentModificationException.
		for (AppOnTouchListener listener : new ArrayList<AppOnTouchListener>(listeners)) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
