/*
 * Binds each AccountLog to a row with an icon chosen by type, the name, a timestamp as "yyyy-MM-dd
 * HH:mm:ss" and the amount. setViewCache finds the four views and tags the row with the holder.
 * getViewCache restores it into vh, which setValueByViewCache uses to fill the row.
 */
package com.calmezo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmezo.activity.R;
import com.calmezo.adapter.base.ABaseAdapter;
import com.calmezo.bean.AccountLog;
import com.calmezo.utils.DateUtils;
import com.calmezo.utils.UIHelper;

import java.util.List;

public class TransactionRecordAdapter extends ABaseAdapter<AccountLog> {
	private ViewHolder vh = null;

	public TransactionRecordAdapter(Context context, List<AccountLog> objects) {
		super(R.layout.list_transaction_record, context, objects);
	}

	@Override
	protected void setViewCache(View convertView, int position) {
		vh = new ViewHolder();
		vh.iv_icon = UIHelper.findViewById(convertView, R.id.iv_icon);
		vh.tv_content = UIHelper.findViewById(convertView, R.id.tv_content);
		vh.tv_date = UIHelper.findViewById(convertView, R.id.tv_date);
		vh.tv_money = UIHelper.findViewById(convertView, R.id.tv_money);
		convertView.setTag(vh);
	}

	@Override
	protected void getViewCache(View convertView, int position) {
		vh = (ViewHolder) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {
		AccountLog ac = getItem(position);
		// 按记录类型选择图标
		if("1".equals( ac.getType())){
			// A type other than "1", "2" or "3" clears the image. The literal-first equals also
			// keeps a null type from throwing.
			vh.iv_icon.setImageResource(R.drawable.get);
		}else if("2".equals(ac.getType())){
			vh.iv_icon.setImageResource(R.drawable.frost);
		}else if("3".equals(ac.getType())){
			vh.iv_icon.setImageResource(R.drawable.pay);
		}else{
			// Clearing matters on recycled rows: without it, a row reused from a type "1" entry
			// would keep the previous icon.
			vh.iv_icon.setImageDrawable(null);
		}
		
		vh.tv_content.setText(ac.getName());
		// A non-numeric add time throws NumberFormatException from Long.parseLong.
		String date = DateUtils.formatDate(Long.parseLong(ac.getAddtime()), "yyyy-MM-dd HH:mm:ss");
		vh.tv_date.setText(date);
		// The amount string is shown as it is, with no 元 suffix, unlike the other adapters.
		vh.tv_money.setText(ac.getMoney());
		
	}

	public final static class ViewHolder {
		public TextView tv_content;
		public TextView tv_money;
		public ImageView iv_icon;
		public TextView tv_date;
	}
}
