/*
 * Fills each loan row of a product list with its name, rate, term, progress and remaining amount,
 * and wires the row's buttons. ABaseAdapter.getView first calls setViewCache or getViewCache,
 * which point the shared vh field at the row's holder, and only then setValueByViewCache, which
 * reads vh; binding depends on that order. Clicks read the amount typed in the row's own EditText
 * and then do one of three things: pass it to IndexFragment.verifyUserData, send it to
 * HttpApi.counter (whose reply goes to mHandler1), or pass it to BorrowDetailActivity.
 */
package com.calmezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmezo.activity.BorrowDetailActivity;
import com.calmezo.activity.R;
import com.calmezo.adapter.base.ABaseAdapter;
import com.calmezo.bean.Borrow;
import com.calmezo.bean.BorrowCount;
import com.calmezo.fragment.IndexFragment;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.RoundProgressBar;
import com.calmezo.widgets.dialog.CreateDialog;
import com.calmezo.widgets.dialog.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Binds each Borrow row of the list_pro layout. The view holder is an adapter-wide field; the
 * typed amount is read from the clicked row's own field.
 */
public class TypeAdapter extends ABaseAdapter<Borrow> {

	/**
	 * Reset to an empty string on each bind; the click listeners declare their own money locals
	 * and never read this field.
	 */
	private String money;
	/**
	 * Points at the holder of the row most recently prepared by getView, so it is only meaningful
	 * within one bind.
	 */
	private ViewHolder vh = null;
	/**
	 * Holds the last calculator reply parsed by mHandler1 and is overwritten on each status "1"
	 * response.
	 */
	private BorrowCount borrowCount = null;
	/**
	 * Hidden on a failed calculator request when it has been set.
	 */
	protected LoadingDialog loadingDialog; 
	private Context context;

	public TypeAdapter(Context context, List<Borrow> objects) {
		super(R.layout.list_pro, context, objects);
		this.context = context;
	}

	@Override
	protected void setViewCache(View convertView, int position) {
		// Runs only for a freshly inflated row; storing the holder as the view's tag lets
		// getViewCache recover it when the row is recycled.
		this.vh = new ViewHolder();
		this.vh.tvName = UIHelper.findViewById(convertView, R.id.tv_name);
		this.vh.tv_rate = UIHelper.findViewById(convertView, R.id.tv_rate);
		this.vh.tv_date = UIHelper.findViewById(convertView, R.id.tv_date);
		this.vh.iv_calc = UIHelper.findViewById(convertView, R.id.iv_calc);
		this.vh.tv_invest_money = UIHelper.findViewById(convertView, R.id.tv_invest_money);
		this.vh.progressBar = UIHelper.findViewById(convertView, R.id.progressBar);
		this.vh.btn_invest = UIHelper.findViewById(convertView, R.id.btn_invest);
		this.vh.tv_percent = UIHelper.findViewById(convertView, R.id.tv_percent);
		this.vh.mLinearLayout=UIHelper.findViewById(convertView, R.id.yuelitong_lay);
		this.vh.tv_full = UIHelper.findViewById(convertView, R.id.tv_full);
		this.vh.rl_invest = UIHelper.findViewById(convertView, R.id.rl_invest);
		this.vh.iv_car = UIHelper.findViewById(convertView, R.id.iv_car);
		this.vh.zhengtiao=UIHelper.findViewById(convertView,R.id.zhengtiao);
        
		convertView.setTag(vh);
	}

	@Override
	protected void getViewCache(View convertView, int position) {
		this.vh = (ViewHolder) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {
		// Cleared on every bind because a recycled row still shows the text typed into its
		// previous item.
		money="";
		vh.tv_invest_money.setText(money);
		// Captured as a final local so each listener reads the EditText of the row it was attached
		// to, not whatever vh points at when the click happens.
		final EditText field = vh.tv_invest_money;
		final Borrow borrow = getItem(position);
		this.vh.tvName.setText(borrow.getName());
		DecimalFormat df = new DecimalFormat("0.0");
		// getApr must parse as a number; for example "8.5" formats to "8.5" and shows as "8.5%",
		// with ".5%" shrunk by setFontZoom.
		String res = df.format(Double.parseDouble(borrow.getApr()));
		String strApr = res + "%";
		Log.e("dfgfd", strApr);
		this.vh.tv_rate.setText(setFontZoom(strApr,"."));
		
		// Type "2" terms are counted in days, e.g. "15天"; any other type uses months, e.g. "3个月",
		// and the unit from its first character on is shrunk.
		if("2".equals(borrow.getBorrow_type())){
			String vTime = borrow.getTime_limit_day() +"天";
			this.vh.tv_date.setText(setFontZoom(vTime,"天"));
		}else{
			String vTime = borrow.getTime_limit() + "个月";
			this.vh.tv_date.setText(setFontZoom(vTime,"个"));
		}
		
		// Only the exact string "100" counts as fully funded: the full label replaces the invest
		// area, and the invest button gets no new listener.
		if("100".equals(borrow.getBorrow_schedule())){
			this.vh.tv_full.setVisibility(View.VISIBLE);
			this.vh.rl_invest.setVisibility(View.GONE);
		}else{
			this.vh.tv_full.setVisibility(View.GONE);
			this.vh.rl_invest.setVisibility(View.VISIBLE);
			vh.btn_invest.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String money = field.getText().toString();
					if(!StringUtils.isEmpty(money)){
						IndexFragment.verifyUserData(borrow.getBorrow_id(),money);
					}else{
						Toast.makeText(context, "请输入投资金额", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		
		// Type "3" rows show the car icon; the else branch hides it again on a recycled row.
		if("3".equals(borrow.getBorrow_type())){
			this.vh.iv_car.setVisibility(View.VISIBLE);
		}else{
			this.vh.iv_car.setVisibility(View.GONE);
		}
		
		//设置进度条颜色与进度
		vh.progressBar.setRoundProgressColor(context.getResources().getColor(R.color.r_blue));
		vh.progressBar.setTextColor(context.getResources().getColor(R.color.r_blue));
		// getBorrow_schedule must parse as a number here and below, or binding throws
		// NumberFormatException.
		vh.progressBar.setProgress(Float.parseFloat(borrow.getBorrow_schedule()));
		
		DecimalFormat df1 = new DecimalFormat("0.0");
		String res1 = df1.format(Double.parseDouble(borrow.getBorrow_schedule()));
		// For example a schedule of "45" shows as "45.0%", with only the "%" shrunk.
		vh.tv_percent.setText(setFontZoom(res1 + "%","%"));
		
		// The remaining amount is account minus account_yes; for example 10000 - 2500 gives the
		// hint "剩余可投资金额:7500.0元".
		if(!StringUtils.isEmpty(borrow.getAccount())&&!StringUtils.isEmpty(borrow.getAccount_yes())){
			double money = Double.parseDouble(borrow.getAccount())-Double.parseDouble(borrow.getAccount_yes());
			vh.tv_invest_money.setHint("剩余可投资金额:"+String.valueOf(money)+"元");
		}
		vh.iv_calc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String money = field.getText().toString();
				if(!StringUtils.isEmpty(money)){
					// The reply arrives in the single mHandler1, so one handler serves the
					// calculator of every row.
					HttpApi.counter(borrow.getBorrow_id(), money, mHandler1);
				}else{
					ToastUtils.showToast(context, "请先输入投资金额");
				}
			}
		});
		// This layout and zhengtiao open the same detail screen with the borrow id, the name and
		// the typed amount, which may be empty.
		vh.mLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String money = field.getText().toString();
				Intent intent=new Intent(context,BorrowDetailActivity.class);
				intent.putExtra("args", borrow.getBorrow_id());
				intent.putExtra("type_name", borrow.getName());
				intent.putExtra("money",money);
				context.startActivity(intent);
			}
		});
		vh.zhengtiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String money = field.getText().toString();
				Intent intent=new Intent(context,BorrowDetailActivity.class);
				intent.putExtra("args", borrow.getBorrow_id());
				intent.putExtra("type_name", borrow.getName());
				intent.putExtra("money",money);
				context.startActivity(intent);
			}
		});
	}

	@Override
	protected View cacheView(int position, View convertView, ViewGroup parent) {
	
		return super.cacheView(position, convertView, parent);
	}
	
	/**
	 * One per inflated row, kept in that row view's tag.
	 */
	static class ViewHolder {
		public TextView tvName;
		public TextView tv_rate;
		public TextView tv_date;
		public ImageView iv_calc;
		public EditText tv_invest_money;
		public RoundProgressBar progressBar;
		public Button btn_invest;
		public TextView tv_percent;
		private LinearLayout mLinearLayout;
		public TextView tv_full;
		private RelativeLayout rl_invest;
		public ImageView iv_car;
		public RelativeLayout zhengtiao;
	}
	
	/**
	 * Only status "1" is treated as success. Its data is mapped to BorrowCount, and the account is
	 * shown; any other status toasts the server's message.
	 */
	private AsyncHttpResponseHandler mHandler1 = new AsyncHttpResponseHandler() {
		public void onSuccess(int code, org.apache.http.Header[] headers,
				byte[] data) {
			// Json解析
			String result = new String(data);
			DWLog.i("dsfgfdsgf32222222", result);
			JsonResult jr = JsonResult.getJsonResult(result);
			// The data is parsed only when the status is "1"; any other status with an empty
			// message shows nothing.
			if ("1".equals(jr.getStatus())) {
				borrowCount = JsonUtils.formJsonObject(jr.getData(),
						BorrowCount.class);
				Log.e("borow1", borrowCount.getAccount());
				CreateDialog.createTipsDialog(context, borrowCount.getAccount());
			} else if (!StringUtils.isEmpty(jr.getMsg())) {
				ToastUtils.showToast(context, jr.getMsg());
			}
		}

		@Override
		public void onFailure(int code, org.apache.http.Header[] headers,
				byte[] data, Throwable tr) {
			// A network failure shows no toast; the only action is hiding the loading dialog when
			// one is set.
			if (loadingDialog != null) {
				loadingDialog.hide();
			}
		}
	};
	
	/**
	 * Shrinks the text to 70% size from the first occurrence of rex to the end, e.g. "8.5%" with
	 * "." shrinks ".5%"; value must contain rex, because indexOf returns -1 otherwise, which is
	 * not a valid span start.
	 */
	private SpannableString setFontZoom(String value,String rex){
		SpannableString spn = StringUtils.getSpannableString(value);
		spn.setSpan(new RelativeSizeSpan(0.7f), value.indexOf(rex), value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spn;
	}
}
