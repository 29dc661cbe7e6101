/*
 * Binds each BorrowTender to a row showing the user name, the amount with a 元 suffix and the add
 * time as "yyyy-MM-dd HH:mm". setViewCache builds the holder and stores it as the view's tag, and
 * getViewCache reads it back. The shared vh field then carries the holder into
 * setValueByViewCache, so binding relies on one of the first two having run for the same view.
 */
package com.calmezo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmezo.activity.R;
import com.calmezo.adapter.base.ABaseAdapter;
import com.calmezo.bean.BorrowTender;
import com.calmezo.utils.DateUtils;
import com.calmezo.utils.UIHelper;

import java.util.List;

public class BorrowInvestRecordAdapter extends ABaseAdapter<BorrowTender> {
	private ViewHolder vh = null;

	public BorrowInvestRecordAdapter(Context context, List<BorrowTender> objects) {
		super(R.layout.list_borrow_invest_record, context, objects);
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
		BorrowTender bt = getItem(position);
		vh.tv_username.setText(bt.getUsername());
		vh.tv_money.setText(bt.getMoney() + "元");
		// The add time must be a numeric string; null or non-digit text makes Long.parseLong throw
		// NumberFormatException.
		String date = DateUtils.formatDate(Long.parseLong(bt.getAddtime()), "yyyy-MM-dd HH:mm");
		vh.tv_date.setText(date);
	}

	@Override
	protected View cacheView(int position, View convertView, ViewGroup parent) {
		// Only delegates to the superclass.
		return super.cacheView(position, convertView, parent);
	}

	public static class ViewHolder {
		public TextView tv_username;
		public TextView tv_money;
		public TextView tv_date;

		ViewHolder(View view) {
			tv_username = UIHelper.findViewById(view, R.id.tv_username);
			tv_money = UIHelper.findViewById(view, R.id.tv_money);
			tv_date = UIHelper.findViewById(view, R.id.tv_date);
		}
	}
}
