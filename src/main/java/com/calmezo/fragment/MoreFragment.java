/*
 * Builds the settings screen: rows for gestures, about, security, feedback, update checks, sharing
 * and calling, plus a push toggle, a login/logout button and a rotating advertisement banner.
 * initView finds the views, restores the toggle and button state from PreferenceUtils and starts
 * the banner request. onClick routes every row through one switch on the view id. Banner items
 * come either from HttpApi through aHandler, which also caches the raw JSON under getCacheKey, or
 * from that cache, and refreshAdvertisePicture displays them. onResume re-reads user_id so the
 * button label follows logins made on other screens.
 */
package com.calmezo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calmezo.MainApp;
import com.calmezo.activity.InputPhoneActivity;
import com.calmezo.activity.MessageListActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.page.SimpleBackPage;
import com.calmezo.bean.Advertise;
import com.calmezo.cache.CacheManager;
import com.calmezo.fragment.base.BaseFragment;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.update.UpdateAgent;
import com.calmezo.utils.AppUtils;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JPushUtils;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.AutoPlayManager;
import com.calmezo.widgets.CustomShareBoard;
import com.calmezo.widgets.ImageIndicatorView;
import com.calmezo.widgets.title.CustomMoreTitle;
import com.calmezo.widgets.tooglebutton.ToggleButton;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的模块
 */
public class MoreFragment extends BaseFragment {
	private static final String TAG = MoreFragment.class.getSimpleName();
	private RelativeLayout rlAbout;
	private RelativeLayout rlGesture;
	private RelativeLayout rlSecurity;
	private RelativeLayout rlFeedback;
	private RelativeLayout rlUpdate;
	private RelativeLayout rl_share;
	private RelativeLayout ll_tel;
	private TextView tvTel;
	private ToggleButton mToggleButton;
	private CustomMoreTitle mCustomMoreTitle; // 自定义标题
	private Button btn_logout;
	private ImageView iv_new;
	private ImageIndicatorView autoImageIndicatorView;
	private TextView tv_version;
	/**
	 * Banner items. Once filled, a rebuilt view skips the network request and reads the cached
	 * copy instead.
	 */
	private List<Advertise> adList = new ArrayList<Advertise>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		rlAbout = UIHelper.findViewById(view, R.id.ll_about);
		rlGesture = UIHelper.findViewById(view, R.id.ll_gesture);
		rlSecurity = UIHelper.findViewById(view, R.id.ll_security);
		rlFeedback = UIHelper.findViewById(view, R.id.ll_feedback);
		rlUpdate = UIHelper.findViewById(view, R.id.ll_update);
		rl_share = UIHelper.findViewById(view, R.id.ll_share);
		ll_tel = UIHelper.findViewById(view, R.id.ll_tel);
		mToggleButton = UIHelper.findViewById(view, R.id.msg_push_tb);
		mCustomMoreTitle = UIHelper.findViewById(view, R.id.title_lay);
		btn_logout = UIHelper.findViewById(view, R.id.btn_logout);
		// Login state is read as user_id being empty or not. The label set from it is read back in
		// onClick to choose between logging out and opening the login screen.
		String user_id = PreferenceUtils.getValue("user_id","");
		//是否显示登出,当user_id为空,登出为正常登录
		if(user_id.equals("")) {
			btn_logout.setText("正常登录");
		}else {
			btn_logout.setText("退出登录");
		}
		tvTel = UIHelper.findViewById(view, R.id.tv_tel);
		tv_version = UIHelper.findViewById(view, R.id.tv_version);
		iv_new = UIHelper.findViewById(view, R.id.iv_new);
		autoImageIndicatorView = UIHelper.findViewById(view, R.id.indicate_view);

		// The fragment itself listens to the seven rows and the button, and onClick dispatches on
		// the view id.
		rlAbout.setOnClickListener(this);
		rlGesture.setOnClickListener(this);
		rlSecurity.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		rlUpdate.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		initTitle();
		// 初始化消息推送的状态
		boolean is_open = PreferenceUtils.getValue("is_open_push",
				false);
		// The toggle is only switched on here when the stored flag is true; otherwise it keeps its
		// initial state.
		if (is_open) {
			mToggleButton.setToggleOn();
		}
		// 让新版标识不显示
		if (!UpdateAgent.isUpdate()) {
			iv_new.setVisibility(View.INVISIBLE);
		}
		Log.e("版本", AppUtils.getVersion(getActivity()));
		tv_version.setText("当前版本" + AppUtils.getVersion(getActivity()));	
		autoImageIndicatorView.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {
			@Override
			public void onPosition(int position, int count) {
			}
		});
		// The preference is written before the push alias changes, so the stored flag follows the
		// toggle; turning it off sets an empty alias.
		mToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				PreferenceUtils.setValue("is_open_push", on);
				if (on) {
					mToggleButton.setToggleOn();
					JPushUtils.setTagAlias(getActivity(), 1, "hjhh");
				} else {
					mToggleButton.setToggleOff();
					JPushUtils.setTagAlias(getActivity(), 1, "");
				}
			}
		});
		// 广告图片获取
		sendRequestAdvertisePicture();
	}

	/**
	 * 发送广告图片的请求
	 */
	private void sendRequestAdvertisePicture() {
		// A request goes out only when the device is online and nothing is loaded yet. Otherwise,
		// offline included, the cached list is shown if CacheManager allows reading it, and if not
		// the banner is left untouched.
		if (NetworkUtils.isNetConnected(getActivity()) && adList.size() == 0) {
			HttpApi.advertisePicture(aHandler);
		} else {
			if (CacheManager.isReadDataCache(getActivity(), getCacheKey())) {
				adList = CacheManager.getCacheAdvListObject(getActivity(),
						getCacheKey());
				refreshAdvertisePicture();
			}
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		mCustomMoreTitle.setTitle(R.string.title_more);
		// The message icon mirrors MainApp's new-message flag; opening the message list clears
		// both the flag and the icon.
		mCustomMoreTitle.setMessageIcon(MainApp.isNewMsg());
		mCustomMoreTitle.setHelpAction(new CustomMoreTitle.Action() {
			@Override
			public void performAction(View view) {
				Bundle bundle =new Bundle();
				// The type_url value tells the opened page which content to load, as it does for
				// the about and security pages.
				bundle.putString("type_url", "helpcenter");
				UIHelper.showSimpleBack(getActivity(), SimpleBackPage.HELP, bundle);
			}
		});
		mCustomMoreTitle.setMessageAction(new CustomMoreTitle.Action() {
			@Override
			public void performAction(View view) {
				MainApp.setNewMsg(false);
				mCustomMoreTitle.setMessageIcon(false);
				UIHelper.showActivity(getActivity(), MessageListActivity.class);

			}
		});

	}



	private String getCacheKey() {
		// The key is always the fixed text adv_data, so each save replaces the previous banner
		// cache.
		return new StringBuffer("adv").append( "_data")
				.toString();
	}

	private AsyncHttpResponseHandler aHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int code, Header[] header, byte[] data) {
			String result = new String(data);
			DWLog.i(TAG, result);
			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {
					adList = JsonUtils.formJsonList(jr.getData(),
							new TypeToken<List<Advertise>>() {
							}.getType());
					// The raw data text is saved under the same key that
					// sendRequestAdvertisePicture reads, so a later rebuild can show the last
					// banner without a request.
					CacheManager.saveJsonObject(getActivity(), jr.getData()
							.getBytes(), getCacheKey());
					refreshAdvertisePicture();
				}
			}
		}

		@Override
		public void onFailure(int code, Header[] header, byte[] data,
				Throwable tr) {
			DWLog.e(TAG, "获取广告图片失败");
		}
	};

	private void refreshAdvertisePicture() {
		autoImageIndicatorView.setupLayoutByDrawable(adList);
		autoImageIndicatorView.show();

		// A new AutoPlayManager is created on each refresh, with both timing values set to 3 *
		// 1000 ms.
		AutoPlayManager autoBrocastManager = new AutoPlayManager(autoImageIndicatorView);
		autoBrocastManager.setBroadcastEnable(true);
		autoBrocastManager.setBroadcastTimeIntevel(3 * 1000, 3 * 1000);
		autoBrocastManager.loop();
	}
	@Override
	public void onClick(View v) {
		Bundle bundle=new Bundle();
		switch (v.getId()) {
			case R.id.ll_gesture:
				// With no saved pattern, any lock state is cleared and the create-pattern page
				// opens; with one, the unlock screen is shown first, passing 2.
				if(!MainApp.getInstance().getLockPatternUtils().savedPatternExists()) {
					MainApp.getInstance().getLockPatternUtils().clearLock();
					UIHelper.showSimpleBack(getActivity(), SimpleBackPage.CREATEUNLOCK);
				}else {
					UIHelper.UnlockGesturePwd(getActivity(), 2);
				}
				break;
			case R.id.ll_about:
				bundle.putString("type_url", "about_us");
				UIHelper.showSimpleBack(getActivity(), SimpleBackPage.ABOUT, bundle);
				break;
			case R.id.ll_security:
				bundle.putString("type_url", "safety");
				UIHelper.showSimpleBack(getActivity(), SimpleBackPage.SAFETYCONTROL, bundle);
				break;
			case R.id.ll_tel:
				// The number is read from the displayed tv_tel text, trimmed. ACTION_CALL dials at
				// once rather than opening the dialer, and it needs the call permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel://" + tvTel.getText().toString().trim()));
				startActivity(intent);
				break;
			case R.id.ll_feedback:
			/* 跳转页面 */
				UIHelper.showSimpleBack(getActivity(), SimpleBackPage.FEEDBACK);
				String userid = PreferenceUtils.getValue("user_id", "");
				Log.e("userid",userid);
				break;
			case R.id.ll_share:
				setShare();
				break;
			case R.id.ll_update:
				cheeckVerUpdate();
				break;
			case R.id.btn_logout:
				PreferenceUtils.getValue("user_id", "");
				// 按钮文字为退出登录时清除登录状态，否则进入登录页
				if (btn_logout.getText().toString().trim().equals("退出登录")) {
					btn_logout.setText("正常登录");
					PreferenceUtils.setValue("user_id", "");
				} else {
					Intent login = new Intent(getActivity(), InputPhoneActivity.class);
					startActivity(login);
				}
				break;
		default:
			break;
		}
	}

	/**
	 * 分享
	 */
	private void setShare() {
		// The board is anchored at the bottom of the activity's decor view with no offset, and
		// only then given its title, code, URL and content.
		CustomShareBoard shareBoard = new CustomShareBoard(getActivity());
		shareBoard.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// 设置分享数据
		shareBoard.setShareTitleText("分享");
		shareBoard.setShareCode("");
		shareBoard.setShareUrl("http://www.lendapp.example/");
		shareBoard.setShareContent("好借好还");
	}



	private void cheeckVerUpdate() {
		// A toast announces the check first; UpdateAgent.checkUpdateVersion performs it, with the
		// tag "update".
		ToastUtils.showToast(getActivity(), "新版本检测中...");
		UpdateAgent.checkUpdateVersion(getActivity(), "update");
		Log.e("1", "执行了我");

	}
	/**
	 * 可见时根据登录状态刷新登出按钮的文字
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Re-reading user_id here keeps the label correct after a return from the login screen
		// opened by this button, which onClick depends on.
		String user_id = PreferenceUtils.getValue("user_id", "");
		if(user_id.equals("")) {
			btn_logout.setText("正常登录");
		}else {
			btn_logout.setText("退出登录");
		}
	}
}
