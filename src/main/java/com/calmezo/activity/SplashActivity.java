/*
 * Shows a three-image guide on first launch and refreshes the local product table on every start.
 * initView fires HttpApi.productList first, then checks the isFirst preference: when true it
 * builds the images and binds them to the pager, otherwise it jumps to LaunchActivity. Touching
 * the third image clears the flag and opens MainActivity. mHandler replaces all Product rows in
 * Product.db with the list from a status "1" reply.
 */
package com.calmezo.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.Product;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.utils.UIHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.Header;

/**
 * 
 * 欢迎界面：展示三张图片
 * 
 */
public class SplashActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnTouchListener {
	private static final String TAG = SplashActivity.class.getSimpleName();
	private static final String IS_FIRST="isFirst";
	private List<ImageView> imageViewList;
	private ViewPager mViewPager;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	protected void initView() {
		// Sent before the first-run branch, so the product refresh happens on both paths.
		HttpApi.productList(mHandler);
		// Defaults to true, so a preference never written counts as a first run.
		if (PreferenceUtils.getValue(IS_FIRST, true)) {
			prepareData();
			mViewPager = UIHelper.findViewById(this, R.id.viewpager);
			mViewPager.setAdapter(new ViewPagerAdapter());
			mViewPager.setOnPageChangeListener(this);
			mViewPager.setCurrentItem(0);
		} else {
			skipActivity(SplashActivity.this, LaunchActivity.class);
		}

	}

	/**
	 * 初始化视图
	 */
	private void prepareData() {
		imageViewList = new ArrayList<ImageView>();
		int[] imageResIDs = getImageResIDs();
		for (int i = 0; i < imageResIDs.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(imageResIDs[i]);
			iv.setOnTouchListener(this);
			// Id equals the list index; onTouch relies on it to spot the last page.
			iv.setId(i);
			imageViewList.add(iv);
		}
	}

	/**
	 * 图片资源
	 * 
	 * @return 引导页图片资源ID
	 */
	private int[] getImageResIDs() {
		return new int[] { R.drawable.page1, R.drawable.page2, R.drawable.page3 };
	}

	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Zero pages until prepareData has built the list.
			return (null != imageViewList) ? imageViewList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With three pages, positions run 0 to 2, so the modulo leaves them unchanged, e.g. 2
			// % 3 = 2.
			container.removeView(imageViewList.get(position
					% imageViewList.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViewList.get(position
					% imageViewList.size()));
			// The view itself is the page key that isViewFromObject compares by identity.
			return imageViewList.get(position % imageViewList.size());
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Id 2 is the third image, page3.
		if (v.getId()==2) {
			PreferenceUtils.setValue(IS_FIRST, false);
			skipActivity(SplashActivity.this, MainActivity.class);
		}
		// Returning false leaves the event unconsumed.
		return false;
	}

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String info = new String(responseBody);
			DWLog.i(TAG, info);
			JsonResult jr = JsonResult.getJsonResult(info);
			if (jr != null) {
				if ("1".equals(jr.getStatus())) {			
					List<Product> list=JsonUtils.formJsonList(jr.getData(), new TypeToken<List<Product>>(){}.getType());
					FinalDb fb = FinalDb.create(SplashActivity.this, "Product.db");
					// Cleared first so the table holds exactly the latest list, with no rows left
					// from an older one.
					fb.deleteAll(Product.class);	
					for (Product product : list) {
						fb.save(product);
					}
					
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			// On failure the stored products are left as they were.
			DWLog.e(TAG, "获取产品失败");			
		}
	};

	@Override
	public void onClick(View v) {

		
	}
}
