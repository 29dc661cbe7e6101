/*
 * Builds the home screen: a vertical ViewFlipper with one page per borrow, a top bar whose buttons
 * jump to the borrow tabs, and an error layout that retries on click. Borrows come from the cache
 * when a cache entry exists and MainApp reports the home data as loaded. Otherwise they come from
 * borrowlist type 0, whose success caches the JSON, sets that flag and fills the flipper. Touches
 * reach mGestureDetector through a listener that setViewData registers with MainActivity and
 * onDestroyView removes, and vertical flings step currentItem through the pages.
 */
package com.calmezo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.reflect.TypeToken;
import com.calmezo.MainApp;
import com.calmezo.activity.AppOnTouchListener;
import com.calmezo.activity.BorrowDetailActivity;
import com.calmezo.activity.MainActivity;
import com.calmezo.activity.R;
import com.calmezo.bean.Borrow;
import com.calmezo.cache.CacheManager;
import com.calmezo.fragment.base.BaseFragment;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.TDevice;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.EmptyLayout;
import com.calmezo.widgets.TopNavButton;
import com.calmezo.widgets.dialog.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 首页的主fragment
 */
public class MainFragment extends BaseFragment implements
		GestureDetector.OnGestureListener {

	private final static String TAG = MainFragment.class.getSimpleName();
	/**
	 * 滑动处理者
	 */
	private GestureDetector mGestureDetector = null;
	/**
	 * 滑动界面实例
	 */
	private ViewFlipper mViewFlipper;

	/**
	 * Index of the flipper child shown, kept within 0 to borrows.size() - 1 by onFling and reset
	 * with each new flipper.
	 */
	private int currentItem = 0;

	private AppOnTouchListener listener;
	/**
	 * 首页可投标列表
	 */
	private List<Borrow> borrows = null;

	/**
	 * 加载层
	 */
	private LoadingDialog loadingDialog;

	private TopNavButton mTopNavButton;
	/**
	 * 错误信息层
	 */
	private EmptyLayout mEmptyLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		loadingDialog = new LoadingDialog(getActivity());

		View mView = inflater
				.inflate(R.layout.fragment_mian, null);
		setViewData(mView);
		return mView;
	}

	/**
	 * Unregisters the same listener instance that setViewData registered, so MainActivity stops
	 * passing touches to this fragment's detector.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((MainActivity) getActivity()).unRegisterListener(listener);
	}

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int code, Header[] headers, byte[] data) {
			String result = new String(data);
			DWLog.i(TAG, result);
			loadingDialog.hide();
			// Left before the reply: no activity to show it in.
			if (getActivity() == null) {
				return;
			}

			JsonResult jr = JsonResult.getJsonResult(result);
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {

					// The cache and the flipper are touched only when parsing gives a list. If
					// parsing gives null, the screen stays as it was.
					borrows = JsonUtils.formJsonList(jr.getData(),
							new TypeToken<List<Borrow>>() {

							}.getType());
					if (borrows != null) {
						MainApp.setIsloadHome(true);
						CacheManager.saveJsonObject(getActivity(), jr.getData()
								.getBytes(), getCacheKey());// 缓存首页数据
						setViewFlipper();// 填充滑动界面

					}

				} else {
					if (!StringUtils.isEmpty(jr.getMsg())) {
						ToastUtils.showToast(getActivity(), jr.getMsg());
					}
				}
			}
		}

		@Override
		public void onFailure(int code, Header[] headers, byte[] data,
				Throwable tr) {
			DWLog.i(TAG, "获取首页可投标失败");
			loadingDialog.hide();

		}

	};

	/**
	 * The same key is used for saving and reading. Example: if TDevice.getPageSize() returns 20,
	 * the key is mianborrow_1_20.
	 */
	private String getCacheKey() {
		return new StringBuffer("mian").append("borrow").append("_")
				.append("1").append("_")
				.append(TDevice.getPageSize()).toString();
	}

	private void setViewData(View view) {

		// Resets the saved tab to -1 each time the home view is built. Only the top bar buttons
		// here store 0 to 2, which IndexFragment reads under the same key.
		PreferenceUtils.setValue("index_top_tab", -1);

		// 实例化对滑动的处理
		mGestureDetector = new GestureDetector(getActivity(), this);
		listener = new AppOnTouchListener() {
			@Override
			public void onTouchEvent(MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
			}
		};
		((MainActivity) getActivity()).registerListener(listener);

		mTopNavButton = UIHelper.findViewById(view, R.id.top_nav_btn);
		// 获取滑动界面的Instance
		mViewFlipper = UIHelper.findViewById(view, R.id.viewFlipper);
		// Starts at the first page to match the freshly found flipper.
		currentItem = 0;
		mEmptyLayout = UIHelper.findViewById(view, R.id.error_layout);
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendRequestBorrowlist();

			}
		});
		initTitle();// 初始化头部导航栏

		// 在缓存中读取数据
		if (CacheManager.isExistDataCache(getActivity(), getCacheKey())
				&& MainApp.isloadHome()) {
			borrows = CacheManager.getCacheListObject(
					getActivity(), getCacheKey());

			setViewFlipper();
		} else {
			sendRequestBorrowlist();
		}
	}

	private void sendRequestBorrowlist() {
		if (NetworkUtils.isNetConnected(getActivity())) {
			loadingDialog.show();
			HttpApi.borrowlist("0", mHandler);
		} else {
			ToastUtils.showToast(getActivity());
			mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
		}
	}

	private void setViewFlipper() {

		// Hides the error layout and appends one page per borrow. Children already in the flipper
		// are kept.
		mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);

		for (final Borrow b : borrows) {

			View view = View.inflate(getActivity(), R.layout.index_item, null);
			TextView tv_name = UIHelper.findViewById(view, R.id.tv_name);
			TextView tv_year_rate = UIHelper.findViewById(view, R.id.tv_year_rate);
			TextView tv_surplus_money = UIHelper.findViewById(view, R.id.tv_surplus_money);
			TextView tv_time_limit = UIHelper.findViewById(view, R.id.tv_time_limit);
			ImageView condition_home_btn_rotate = UIHelper.findViewById(view, R.id.condition_home_btn_rotate);
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.mian_condition_home_btn_rotate);
			condition_home_btn_rotate.setAnimation(anim);
			tv_name.setText(b.getName());
			double money;
			// The remaining amount is shown only when both values are present. Example: account
			// 10000 and account_yes 2500 give 7500.0元. Otherwise the view keeps its layout text.
			if (!StringUtils.isEmpty(b.getAccount())
					&& !StringUtils.isEmpty(b.getAccount_yes())) {
				money = Double.parseDouble(b.getAccount())
						- Double.parseDouble(b.getAccount_yes());

				tv_surplus_money.setText(money + "元");
			}
			tv_time_limit.setText("期限" + b.getBorrow_time());
			tv_year_rate.setText(b.getApr());
			// Each page's button opens the detail screen for that page's borrow, captured through
			// the final loop variable b.
			condition_home_btn_rotate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(), BorrowDetailActivity.class);
					intent.putExtra("args", b.getBorrow_id());
					intent.putExtra("type_name",  b.getName());
					getActivity().startActivity(intent);

				}
			});
			mViewFlipper.addView(view);

		}

	}

	private void initTitle() {

		mTopNavButton.setButtonTitle(getActivity());
		// 产品投资
		mTopNavButton.setYltButtonClick(new TopNavButton.Action() {

			@Override
			public void performAction(View view) {
				// Stores which borrow tab to show, marks it on the top bar, then switches
				// MainActivity's tab host to tab 3. The other two buttons do the same with 1 and
				// 2.
				PreferenceUtils.setValue("index_top_tab", 0);
				mTopNavButton.onTaoNavChanged(0);
				MainActivity.getTabHost().setCurrentTab(3);

			}
		});
		// 车易贷
		mTopNavButton.setCdbButtonClick(new TopNavButton.Action() {

			@Override
			public void performAction(View view) {
				PreferenceUtils.setValue("index_top_tab", 1);
				mTopNavButton.onTaoNavChanged(1);
				MainActivity.getTabHost().setCurrentTab(3);

			}
		});
		// 活动抽奖
		mTopNavButton.setHdyButtonClick(new TopNavButton.Action() {

			@Override
			public void performAction(View view) {
				PreferenceUtils.setValue("index_top_tab", 2);
				mTopNavButton.onTaoNavChanged(2);
				MainActivity.getTabHost().setCurrentTab(3);

			}
		});

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * 滑动处理
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		boolean result = false;
		// A fling up of more than 100 pixels with vertical speed over 30 shows the next page, and
		// a fling down shows the previous one. Example: with 3 borrows and currentItem 2, a fling
		// up changes nothing but is still consumed.
		if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 30) {
			Animation inAnima = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_down_in);
			if (borrows != null && currentItem < borrows.size() - 1) {

				currentItem++;
				mViewFlipper.setInAnimation(inAnima);
				mViewFlipper.showNext();
			}

			result = true;
		} else if (e1.getY() - e2.getY() < -100 && Math.abs(velocityY) > 30) {
			// The animation is loaded even at the first page, where the currentItem check leaves
			// the flipper unchanged.
			Animation inAnima = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_up_in);

			if (currentItem > 0) {

				currentItem--;
				mViewFlipper.setInAnimation(inAnima);
				mViewFlipper.showPrevious();
			}

			result = true;
		}

		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

}
