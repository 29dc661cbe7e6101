/*
 * Title bar view that inflates a layout holding a title text and two buttons, and forwards button
 * clicks to callbacks supplied by the caller. Each action setter stores its callback as the
 * button's tag and makes this view the button's click listener. onClick reads the tag back and
 * runs it, so one listener serves both buttons.
 */
package com.calmezo.widgets.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmezo.activity.R;

public class CustomAssetTitle extends RelativeLayout implements View.OnClickListener {
    private LayoutInflater mInflater;

    private Button mBtnPay;
    private Button mBtnCash;
    private TextView mTvTitle;

    public CustomAssetTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.custom_asset_title, null);
        this.addView(v);
        mBtnPay = (Button) findViewById(R.id.btn_pay);
        mBtnCash = (Button) findViewById(R.id.btn_cash);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * Calling this again replaces the earlier callback because the tag is overwritten. A null act
     * leaves the button wired, but its clicks then do nothing.
     */
    public void setPayAction(Action act) {
        mBtnPay.setOnClickListener(this);
        mBtnPay.setTag(act);
    }

    public void setCashAction(Action act) {
        mBtnCash.setOnClickListener(this);
        mBtnCash.setTag(act);
    }

    /**
     * Does nothing if the inflated layout had no tv_title view.
     */
    public void setTitle(int resid) {
        if (mTvTitle != null) {
            mTvTitle.setText(resid);
        }
    }

    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Action) {
            Action act = (Action) tag;
            act.performAction(v);
        }
    }

    /**
     * 按钮相应接口
     * 
     */
    public interface Action {
        void performAction(View view);
    }

}
