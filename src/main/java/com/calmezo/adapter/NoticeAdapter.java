/*
 * Binds each Notice to a row showing its formatted add time and its title. The ViewHolder
 * constructor looks up the views once per inflated row, and the holder travels as the row's tag.
 * The shared vh field then hands the holder to setValueByViewCache.
 */
package com.calmezo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmezo.activity.R;
import com.calmezo.adapter.base.ABaseAdapter;
import com.calmezo.bean.Notice;
import com.calmezo.utils.DateUtils;
import com.calmezo.utils.UIHelper;

import java.util.List;

public class NoticeAdapter extends ABaseAdapter<Notice> {
	private ViewHolder vh = null;

	public NoticeAdapter(Context context, List<Notice> objects) {
		super(R.layout.list_notice, context, objects);
	}

	@Override
	protected void setViewCache(View convertView, int position) {
		vh = new ViewHolder(convertView);
		convertView.setTag(vh);
	}

	@Override
	protected void getViewCache(View convertView, int position) {
		vh = (ViewHolder) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {
		Notice notice = getItem(position);
		// The add time goes into the view named tv_form, formatted like "yyyy年MM月dd日 HH:mm"; a
		// non-numeric value makes Long.parseLong throw.
		vh.tv_form.setText(DateUtils.formatDate(Long.parseLong(notice.getAddtime()), "yyyy年MM月dd日 HH:mm"));
		vh.tv_title.setText(notice.getTitle());
	}

	@Override
	protected View cacheView(int position, View convertView, ViewGroup parent) {
		return super.cacheView(position, convertView, parent);
	}

	public static class ViewHolder {
		public TextView tv_form;

		public TextView tv_title;

		public LinearLayout ll_layout;

		/**
		 * Runs only from setViewCache, so each inflated row does its view lookups once and later
		 * binds reuse them through the tag.
		 */
		ViewHolder(View view) {
			tv_form = UIHelper.findViewById(view, R.id.tv_form);
			tv_title = UIHelper.findViewById(view, R.id.tv_title);
			ll_layout = UIHelper.findViewById(view, R.id.ll_layout);
		}
	}
}
