/*
 * Binds each TenderList investment to a row with name, status, invested, received and outstanding
 * amounts, a due-date line, and a link that opens BorrowPayActivity for the row's borrow id. As in
 * the other adapters, the holder is cached as the view's tag and handed to the binding step
 * through the shared vh field.
 */
package com.calmezo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmezo.activity.BorrowPayActivity;
import com.calmezo.activity.R;
import com.calmezo.adapter.base.ABaseAdapter;
import com.calmezo.bean.TenderList;
import com.calmezo.utils.DateUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.UIHelper;

import java.util.List;

public class InvestRecordAdapter extends ABaseAdapter<TenderList> {
	private ViewHolder vh = null;

	public InvestRecordAdapter(Context context, List<TenderList> objects) {
		super(R.layout.list_invest_record, context, objects);
	}

	@Override
	protected void setViewCache(View convertView, int position) {
		vh = new ViewHolder();
		vh.tvName = UIHelper.findViewById(convertView, R.id.tv_name);
		vh.tv_status = UIHelper.findViewById(convertView, R.id.tv_status);
		vh.tv_invest_money = UIHelper.findViewById(convertView,
				R.id.tv_invest_money);
		vh.tv_received_money = UIHelper.findViewById(convertView,
				R.id.tv_received_money);
		vh.tv_due_in_money = UIHelper.findViewById(convertView,
				R.id.tv_due_in_money);
		vh.tv_date = UIHelper.findViewById(convertView, R.id.tv_date);
		vh.tv_plan = UIHelper.findViewById(convertView, R.id.tv_plan);
		vh.zhuangtai = UIHelper.findViewById(convertView, R.id.zhuangtai);
		convertView.setTag(vh);
	}

	@Override
	protected void getViewCache(View convertView, int position) {
		vh = (ViewHolder) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {
		final TenderList tl = getItem(position);
		vh.tvName.setText(tl.getName());
		vh.tv_status.setText(tl.getBorrow_status());
		vh.tv_invest_money.setText(tl.getAccount() + "元");
		vh.tv_received_money.setText(tl.getRepayment_yesaccount() + "元");
		// Only the exact string "0" counts as finished: "0" shows 已完成, while "150.00" or "0.00"
		// shows 待收金额. Both branches print the same amount text, and a null wait amount throws
		// here.
		if( tl.getWait_account().equals("0")){
			vh.tv_due_in_money.setText(tl.getWait_account() + "元");
			vh.zhuangtai.setText("已完成");
		}else{
			vh.tv_due_in_money.setText(tl.getWait_account() + "元");
			vh.zhuangtai.setText("待收金额");
		}
		// An empty or missing end time leaves the date blank, so the line still reads "到期日期："
		// followed by the settlement note.
		String date="";
		if (!StringUtils.isEmpty(tl.getEnd_time()))
			date = DateUtils.formatDate(Long.parseLong(tl.getEnd_time()),
					"yyyy-MM-dd");
		vh.tv_date.setText("到期日期：" + date + "\n（3—5工作日到账）");
		// A new listener is set on every bind and replaces the old one. Because it captures the
		// final tl, a recycled row opens the borrow id of the item it currently shows.
		vh.tv_plan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showActivity(getContext(), BorrowPayActivity.class,tl.getBorrow_id());
			}
		});
	}

	@Override
	protected View cacheView(int position, View convertView, ViewGroup parent) {
		return super.cacheView(position, convertView, parent);
	}

	public final static class ViewHolder {
		public TextView tvName;
		public TextView tv_status;
		public TextView tv_invest_money;
		public TextView tv_received_money;
		public TextView tv_due_in_money;
		public TextView tv_date;
		public TextView tv_plan;
		public TextView zhuangtai;
	}
}
