/*
 * Top navigation bar of three text buttons, kept in btnList in the fixed order ylt, cdb, hdy. Each
 * setter stores an Action in a button's tag, and onClick runs that Action. setButtonTitle labels
 * the buttons by index from locally stored products, or starts a product-list request when fewer
 * than three are stored. onTaoNavChanged marks one button selected by the same index.
 */
package com.calmezo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmezo.activity.R;
import com.calmezo.bean.Product;
import com.calmezo.net.HttpApi;
import com.calmezo.utils.ProAsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class TopNavButton extends LinearLayout implements View.OnClickListener {
	private TextView btnylt, btncdb, btnhdy;
	private LayoutInflater mInflater;
	private List<TextView> btnList = new ArrayList<TextView>();

	public TopNavButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added, so the findViewById calls below must come
		// after addView to find the buttons.
		View view = mInflater.inflate(R.layout.top_nav, null);
		addView(view);

		btnylt = (TextView) findViewById(R.id.btn_ylt);
		btncdb = (TextView) findViewById(R.id.btn_cdb);
		btnhdy = (TextView) findViewById(R.id.btn_hdy);
		btnList.add(btnylt);
		btnList.add(btncdb);
		btnList.add(btnhdy);

	}

	/**
	 * The Action rides in the view tag; calling this again replaces the previous action.
	 */
	public void setYltButtonClick(Action onClickListener) {
		btnylt.setOnClickListener(this);
		btnylt.setTag(onClickListener);
	}

	public void setCdbButtonClick(Action onClickListener) {
		btncdb.setOnClickListener(this);
		btncdb.setTag(onClickListener);
	}

	public void setHdyButtonClick(Action onClickListener) {
		btnhdy.setOnClickListener(this);
		btnhdy.setTag(onClickListener);
	}

	/**
	 * 设置按钮上的文字
	 * @param context
	 */
	public void setButtonTitle(Context context) {
		FinalDb db = FinalDb.create(context, "Product.db");
		List<Product> list = db.findAll(Product.class);
		// Needs at least as many products as buttons; product i labels button i in findAll order,
		// so extra products are ignored.
		if(list != null && list.size() >= btnList.size()){
			for(int i=0;i<btnList.size();i++){
				btnList.get(i).setText(list.get(i).getProduct_name());
			}
		}else{
			HttpApi.productList(new ProAsyncHttpResponseHandler(context));
		}
	}

	/**
	 * tab状态变化
	 * 
	 * @param btnId
	 */
	public void onTaoNavChanged(int btnId) {
		// -1 leaves the selection as it is; any other index outside 0 to 2 deselects all three,
		// for example 5 matches no button.
		if (btnId == -1)
			return;
		for (int i = 0; i < btnList.size(); i++) {
			if (i == btnId) {
				btnList.get(btnId).setSelected(true);
			} else {
				btnList.get(i).setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		// A button whose tag holds no Action does nothing on click.
		if (obj instanceof Action) {
			Action action = (Action) obj;
			action.performAction(v);
		}
	}

	public static interface Action {
		void performAction(View v);
	}
}
