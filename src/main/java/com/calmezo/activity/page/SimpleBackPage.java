/*
 * Pages that SimpleBackActivity can show. Each pairs a title string resource with a fragment class
 * that SimpleBackActivity instantiates reflectively, so every class here must be a BaseFragment
 * with a public no-argument constructor.
 */
package com.calmezo.activity.page;

import com.calmezo.activity.R;
import com.calmezo.fragment.AboutFragment;
import com.calmezo.fragment.CreateGestureFragment;
import com.calmezo.fragment.FeedbackFragm;
import com.calmezo.fragment.HelpFragment;
import com.calmezo.fragment.MobPayFragment;
import com.calmezo.fragment.SafetyControlFragment;

/**
 * SimpleBackActivity显示的页面：标题和Fragment
 */
public enum SimpleBackPage {
	HELP(R.string.title_help, HelpFragment.class),
	ABOUT(R.string.title_about, AboutFragment.class),
	SAFETYCONTROL(R.string.title_security, SafetyControlFragment.class),
	FEEDBACK(R.string.title_feedback, FeedbackFragm.class),
	CREATEUNLOCK(R.string.title_unlock_pwd, CreateGestureFragment.class),
	MOBPAY(R.string.title_mob_pay, MobPayFragment.class);

	/**
	 * String resource id that is passed to the title bar's setTitle.
	 */
	private final int title;
	private final Class<?> clz;

	private SimpleBackPage(int title, Class<?> clz) {
		this.title = title;
		this.clz = clz;
	}

	public int getTitle() {
		return title;
	}

	public Class<?> getClz() {
		return clz;
	}
}
