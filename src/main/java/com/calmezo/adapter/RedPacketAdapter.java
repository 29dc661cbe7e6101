/*
 * Binds each RedPacket to a row of event text, value with a 元 suffix, and valid time as
 * "yyyy-MM-dd". setViewCache fills the holder and tags the row with it. getViewCache reads it back
 * into the vh field that the binding step uses.
 */
package com.calmezo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calmezo.activity.R;
import com.calmezo.adapter.base.ABaseAdapter;
import com.calmezo.bean.RedPacket;
import com.calmezo.utils.DateUtils;
import com.calmezo.utils.UIHelper;

import java.util.List;

public class RedPacketAdapter extends ABaseAdapter<RedPacket> {
	private ViewHolder vh = null;

	public RedPacketAdapter(Context context, List<RedPacket> objects) {
		super(R.layout.list_red_packet, context, objects);
	}

	@Override
	protected void setViewCache(View convertView, int position) {
		vh = new ViewHolder();
		vh.tv_name = UIHelper.findViewById(convertView, R.id.tv_name);
		vh.tv_money = UIHelper.findViewById(convertView, R.id.tv_money);
		vh.tv_date = UIHelper.findViewById(convertView, R.id.tv_date);
		convertView.setTag(vh);
	}

	@Override
	protected void getViewCache(View convertView, int position) {
		vh = (ViewHolder) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {
		RedPacket rp = getItem(position);
		// The event text goes into the view named tv_name.
		vh.tv_name.setText(rp.getEvent());
		// Concatenation gives "null元" for a missing value instead of throwing.
		vh.tv_money.setText(rp.getValue() + "元");
		// The valid time must be numeric; null or other text throws NumberFormatException.
		String date = DateUtils.formatDate(Long.parseLong(rp.getValidtime()), "yyyy-MM-dd");
		 vh.tv_date.setText(date);
		
	}

	public static class ViewHolder {
		public TextView tv_name;
		public TextView tv_money;
		public TextView tv_date;
	}
}
