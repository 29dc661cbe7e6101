/*
 * Binds each NextPay to a row showing a shortened name and the repayment date as "yyyy-MM-dd".
 * setViewCache finds the two TextViews and tags the row with the holder. getViewCache restores the
 * holder into vh for setValueByViewCache.
 */
package com.calmezo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmezo.activity.R;
import com.calmezo.adapter.base.ABaseAdapter;
import com.calmezo.bean.NextPay;
import com.calmezo.utils.DateUtils;
import com.calmezo.utils.UIHelper;

import java.util.List;

public class NextPayAdapter extends ABaseAdapter<NextPay> {
	private ViewHolder vh = null;

	public NextPayAdapter(Context context, List<NextPay> objects) {
		super(R.layout.list_next_pay, context, objects);
	}

	@Override
	protected void setViewCache(View convertView, int position) {
		vh = new ViewHolder();
		vh.tv_name = UIHelper.findViewById(convertView, R.id.tv_name);
		vh.tv_date = UIHelper.findViewById(convertView, R.id.tv_date);
		convertView.setTag(vh);
	}

	@Override
	protected void getViewCache(View convertView, int position) {
		vh = (ViewHolder) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {
		NextPay np = getItem(position);
		// At most the first four characters of the name are shown; a null name throws.
		String jiename=np.getName().substring(0, Math.min(4, np.getName().length()));
		vh.tv_name.setText(jiename);
		// The repayment time must parse as a long; otherwise NumberFormatException is thrown.
		String date = DateUtils.formatDate(Long.parseLong(np.getRepay_time()), "yyyy-MM-dd");
		 vh.tv_date.setText(date);
		
	}

	@Override
	protected View cacheView(int position, View convertView, ViewGroup parent) {
		return super.cacheView(position, convertView, parent);
	}

	public final static class ViewHolder {
		public TextView tv_name;
		public TextView tv_date;
	}
}
