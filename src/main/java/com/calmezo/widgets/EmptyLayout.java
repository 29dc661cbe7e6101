/*
 * A placeholder layout that switches between network error, loading, no data, and hidden, and
 * starts hidden. Each type sets the icon or spinner, the text, and whether a tap reaches the
 * listener set with setOnLayoutClickListener. That listener is always given this layout as its
 * view.
 */
package com.calmezo.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmezo.activity.R;

/**
 * 网络加载提示布局：网络错误、加载中、无数据，默认隐藏
 */
public class EmptyLayout extends LinearLayout {

	/** 网络错误，点击重试 */
	public static final int NETWORK_ERROR = 1;
	/** 加载中 */
	public static final int NETWORK_LOADING = 2;
	/** 无数据 */
	public static final int NODATA = 3;
	/** 隐藏 */
	public static final int HIDE_LAYOUT = 4;
	/** 加载失败或无数据，可点击 */
	public static final int NODATA_ENABLE_CLICK = 5;

	private ImageView img;
	private TextView tv;
	private View animProgress;
	/**
	 * Set by each type; true only for the network error and click-to-reload states.
	 */
	private boolean clickEnable = true;
	private View.OnClickListener listener;

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		// Inflates view_error_layout straight into this layout, so the views found next are its
		// children.
		LayoutInflater.from(getContext()).inflate(R.layout.view_error_layout, this, true);
		img = (ImageView) findViewById(R.id.img_error_layout);
		tv = (TextView) findViewById(R.id.tv_error_layout);
		animProgress = findViewById(R.id.animProgress);
		// 整个布局可点击，回调时传入本布局（id为error_layout）
		super.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are dropped while loading or showing plain no-data, and when no listener is
				// set.
				if (clickEnable && listener != null) {
					listener.onClick(EmptyLayout.this);
				}
			}
		});
		// Hidden until setErrorType shows it.
		setVisibility(View.GONE);
	}

	public void setOnLayoutClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 覆盖当前类型的提示文字
	 */
	public void setErrorMessage(String msg) {
		// setErrorType sets its own text again, so call this after it.
		tv.setText(msg);
	}

	public void setErrorType(int type) {
		// Every type first makes the layout visible; the hide branch then turns it off again.
		setVisibility(View.VISIBLE);
		switch (type) {
		case NETWORK_ERROR:
			show(R.drawable.page_icon_network, R.string.error_view_network_error_click_to_refresh, true);
			break;
		case NETWORK_LOADING:
			img.setVisibility(View.GONE);
			animProgress.setVisibility(View.VISIBLE);
			tv.setText(R.string.error_view_loading);
			// Taps are disabled while loading, so the listener cannot start a second load.
			clickEnable = false;
			break;
		case NODATA:
			show(R.drawable.page_icon_empty, R.string.error_view_no_data, false);
			break;
		case NODATA_ENABLE_CLICK:
			show(R.drawable.page_icon_empty, R.string.error_view_load_error_click_to_refresh, true);
			break;
		case HIDE_LAYOUT:
		// Unknown type values hide the layout, like HIDE_LAYOUT.
		default:
			setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Shows the icon and hides the spinner, so leaving the loading state always swaps them back.
	 */
	private void show(int imgRes, int textRes, boolean clickable) {
		img.setImageResource(imgRes);
		img.setVisibility(View.VISIBLE);
		animProgress.setVisibility(View.GONE);
		tv.setText(textRes);
		clickEnable = clickable;
	}
}
