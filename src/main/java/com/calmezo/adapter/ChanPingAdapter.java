/*
 * Binds each Detail to a row of name, invested amount, performance amount (both with a 元 suffix)
 * and add date as "yyyy-MM-dd". setViewCache looks up the four TextViews and stores the holder as
 * the view's tag. getViewCache restores it into the shared vh field, which setValueByViewCache
 * writes through.
 */
package com.calmezo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calmezo.activity.R;
import com.calmezo.adapter.base.ABaseAdapter;
import com.calmezo.bean.Detail;
import com.calmezo.utils.DateUtils;
import com.calmezo.utils.UIHelper;

import java.util.List;

public class ChanPingAdapter extends ABaseAdapter<Detail> {
	private ViewHolder vh = null;

	public ChanPingAdapter(Context context, List<Detail> objects) {
		super(R.layout.ylt_list_item, context, objects);
	}

	@Override
	protected void setViewCache(View convertView, int position) {
		vh = new ViewHolder();
		vh.tv_name = UIHelper.findViewById(convertView, R.id.tv_name);
		// The holder field tv_money is mapped to the view id tv_touzimoney.
		vh.tv_money = UIHelper.findViewById(convertView, R.id.tv_touzimoney);
		vh.tv_myfenchen = UIHelper.findViewById(convertView, R.id.tv_myfenchen);
		vh.tv_date = UIHelper.findViewById(convertView, R.id.tv_date);
		convertView.setTag(vh);
	}

	@Override
	protected void getViewCache(View convertView, int position) {
		vh = (ViewHolder) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {
		Detail detail = getItem(position);
		// At most the first four characters of the name are shown; a null name throws.
		vh.tv_name.setText(detail.getName().substring(0, Math.min(4, detail.getName().length())));
		// String concatenation turns a null account into the text "null元" instead of throwing.
		vh.tv_money.setText(detail.getAccount() + "元");
		vh.tv_myfenchen.setText(detail.getPerformance() +"元");
		// A non-numeric or null add time throws NumberFormatException from Long.parseLong.
		String date = DateUtils.formatDate(Long.parseLong(detail.getAddtime()), "yyyy-MM-dd");
		vh.tv_date.setText(date);
	}

	public static class ViewHolder {
		public TextView tv_name;
		public TextView tv_money;
		public TextView tv_myfenchen;
		public TextView tv_date;
	}
}
