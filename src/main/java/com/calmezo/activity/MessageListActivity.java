/*
 * Screen with three tabs for activities, personal messages and system notices; each tab puts a new
 * fragment into one container. The "args" intent extra picks the first tab: "1" opens activities,
 * "2" opens messages, and anything else opens notices. Three static notice lists with static
 * getters and setters keep data beyond any one instance, and onDestroy sets all three to null.
 */
package com.calmezo.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.calmezo.MainApp;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.Notice;
import com.calmezo.fragment.ActFragment;
import com.calmezo.fragment.MessageFragment;
import com.calmezo.fragment.NoticeFragment;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.title.CustomBackTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知页,活动，我的消息，系统通知
 */
public class MessageListActivity extends BaseActivity {

	private static final int PAGE_0 = 0;
	private static final int PAGE_1 = 1;
	private static final int PAGE_2 = 2;
	private Button btn_notice, btn_act, btn_msg;
	/**
	 * Static, so the lists outlive this activity and are shared through the accessors below; after
	 * onDestroy each getter returns null until a setter runs again.
	 */
	private static List<Notice> notices = new ArrayList<Notice>();
	private static List<Notice> acNotices = new ArrayList<Notice>();
	private static List<Notice> msNotices = new ArrayList<Notice>();
	private List<Button> btnList = new ArrayList<Button>();
	private CustomBackTitle mCustomBackTitle;


	public static List<Notice> getNotices() {
		return notices;
	}

	public static void setNotices(List<Notice> notices) {
		MessageListActivity.notices = notices;
	}

	public static List<Notice> getAcNotices() {
		return acNotices;
	}

	public static void setAcNotices(List<Notice> acNotices) {
		MessageListActivity.acNotices = acNotices;
	}

	public static List<Notice> getMsNotices() {
		return msNotices;
	}

	public static void setMsNotices(List<Notice> msNotices) {
		MessageListActivity.msNotices = msNotices;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_message_list;
	}

	@Override
	protected void initView() {
		MainApp.setAcStack(this);
		btn_notice = UIHelper.findViewById(this, R.id.btn_notice);
		btn_act = UIHelper.findViewById(this, R.id.btn_act);
		btn_msg = UIHelper.findViewById(this, R.id.btn_msg);
		btn_msg.setOnClickListener(this);
		btn_act.setOnClickListener(this);
		btn_notice.setOnClickListener(this);
		// The add order fixes the indices used by setButtonClick: 0 is activities, 1 is messages,
		// 2 is notices.
		btnList.add(btn_act);
		btnList.add(btn_msg);
		btnList.add(btn_notice);
		initTitle();
		Intent intent = getIntent();
		// If there is no intent or no extra, type stays "" or becomes null; "1".equals fails
		// either way, so the notice tab is chosen.
		String type = "";
		if (intent != null) {
			type = intent.getStringExtra("args");
		}
		if ("1".equals(type)) {// 活动
			setButtonClick(0);
			currentFragment(PAGE_1, new ActFragment());
		} else if ("2".equals(type)) {// 我的消息
			setButtonClick(1);
			currentFragment(PAGE_2, new MessageFragment());
		} else { // 系统通知
			setButtonClick(2);
			currentFragment(PAGE_0, new NoticeFragment());
		}
	}

	private void initTitle() {
		mCustomBackTitle = UIHelper.findViewById(this,
				R.id.title_lay);
		mCustomBackTitle.setTitle("我的消息");
		mCustomBackTitle.setDisplayHomeAsUpEnabled(new CustomBackTitle.Action() {
			@Override
			public void performAction(View view) {
				onBackPressed();
			}
		});
		mCustomBackTitle.setBackHomeAction(new CustomBackTitle.Action() {
			@Override
			public void performAction(View view) {
				UIHelper.showMainActivity(mContext);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_notice:
			setButtonClick(2);
			currentFragment(PAGE_0, new NoticeFragment());
			break;
		case R.id.btn_act:
			setButtonClick(0);
			currentFragment(PAGE_1, new ActFragment());
			break;
		case R.id.btn_msg:
			setButtonClick(1);
			currentFragment(PAGE_2, new MessageFragment());
			break;

		default:
			break;
		}
	}

	/**
	 * Each call replaces what is in R.id.realtabcontent with the given fragment and a fade.
	 * Callers always pass a new instance, so switching back to a tab rebuilds it.
	 */
	private void currentFragment(int arg, Fragment mFragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.realtabcontent, mFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();

	}

	/**
	 * Selects the button at index btn and deselects the others; for example, btn 2 selects only
	 * the notice button, and an index outside 0 to 2 leaves all three unselected.
	 */
	private void setButtonClick(int btn) {
		for (int i = 0; i < btnList.size(); i++) {
			if (btn == i) {
				btnList.get(i).setSelected(true);
			} else
				btnList.get(i).setSelected(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static lists when this screen goes away, so data loaded for one visit
		// does not stay for the next.
		setNotices(null);
		setAcNotices(null);
		setMsNotices(null);
	}

}
