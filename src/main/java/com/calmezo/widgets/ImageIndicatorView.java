/*
 * An ad banner made of a ViewPager with one page per Advertise and a row of dots below it.
 * setupLayoutByDrawable builds the page views and starts loading each picture, then show() makes
 * the dots, attaches an adapter over those views and marks the first dot. Page changes update
 * currentIndex, the dots and the optional listener. AutoPlayManager reads the index and count and
 * moves pages through setCurrentItem.
 */
package com.calmezo.widgets;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmezo.activity.R;
import com.calmezo.bean.Advertise;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广告轮播：ViewPager 加底部圆点
 */
public class ImageIndicatorView extends RelativeLayout {

	public interface OnItemChangeListener {
		void onPosition(int position, int count);
	}

	private ViewPager viewPager;
	private LinearLayout indicateLayout;
	/**
	 * Page views in ad order; the adapter built in show() reads this list directly.
	 */
	private List<View> viewList = new ArrayList<View>();
	private OnItemChangeListener onItemChangeListener;
	/**
	 * Index of the selected page, updated only by show() and by page selection.
	 */
	private int currentIndex = 0;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.image_indicator_layout, this);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		indicateLayout = (LinearLayout) findViewById(R.id.indicater_layout);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Runs for user swipes and for setCurrentItem, so the stored index and dots follow
				// both.
				currentIndex = position;
				refreshIndicator();
				if (onItemChangeListener != null) {
					// The count passed along is the number of page views.
					onItemChangeListener.onPosition(position, viewList.size());
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		onItemChangeListener = listener;
	}

	/**
	 * 按广告列表生成每一页，图片地址取 getPic()
	 */
	public void setupLayoutByDrawable(List<Advertise> list) {
		// Replaces the old pages; call show() afterwards so the adapter and dots match the new
		// list.
		viewList.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (Advertise ad : list) {
			// Inflated with the pager as parent only for layout params, with attach false; the
			// adapter adds the view later.
			View item = inflater.inflate(R.layout.adver_item, viewPager, false);
			ImageView image = (ImageView) item.findViewById(R.id.ad_image);
			// The image loads in the background and appears when it is ready.
			ImageLoader.getInstance().displayImage(ad.getPic(), image);
			viewList.add(item);
		}
	}

	/**
	 * 生成圆点并显示第一页
	 */
	public void show() {
		indicateLayout.removeAllViews();
		// 3 dp of space on each side of every dot; at density 2 that is 6 px.
		int padding = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < viewList.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(padding, 0, padding, 0);
			indicateLayout.addView(dot);
		}
		// Reset to 0 because a newly set adapter starts on the first page.
		currentIndex = 0;
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = viewList.get(position);
				// Each position uses its stored view, so a page is added back as the same object
				// it was before.
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view from the pager only; it stays in viewList for reuse.
				container.removeView((View) object);
			}
		});
		// Marks the first dot now, without waiting for a page change.
		refreshIndicator();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getTotalCount() {
		return viewList.size();
	}

	public void setCurrentItem(int index) {
		// The pager's default smooth scroll is used, and onPageSelected updates the index and
		// dots.
		viewPager.setCurrentItem(index);
	}

	private void refreshIndicator() {
		// Only the dot at currentIndex is shown focused; every other dot is set to normal.
		for (int i = 0; i < indicateLayout.getChildCount(); i++) {
			((ImageView) indicateLayout.getChildAt(i)).setImageResource(
					i == currentIndex ? R.drawable.ic_dot_focused : R.drawable.ic_dot_normal);
		}
	}
}
