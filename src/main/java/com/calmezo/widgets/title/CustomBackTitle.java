/*
 * Title bar view with back and home image buttons and a title text, inflated from its own layout.
 * Button clicks are forwarded to callbacks supplied by the caller. Each setter tags its button
 * with the callback and registers this view as the listener, and onClick runs whichever Action the
 * clicked button carries.
 */
package com.calmezo.widgets.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmezo.activity.R;

public class CustomBackTitle extends RelativeLayout implements View.OnClickListener {
    private LayoutInflater mInflater;

    private ImageButton mBtnBack;
    private ImageButton mBtnHome;
    private TextView mTvTitle;

    public CustomBackTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.custom_backtitle, null);
        this.addView(v);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnHome = (ImageButton) findViewById(R.id.btn_home);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * Only attaches act to the back button as its click callback; the button's visibility is left
     * as the layout set it.
     */
    public void setDisplayHomeAsUpEnabled(Action act) {
        mBtnBack.setOnClickListener(this);
        mBtnBack.setTag(act);
    }

    public void setBackHomeAction(Action act) {
        mBtnHome.setOnClickListener(this);
        mBtnHome.setTag(act);
    }

    public void setTitle(int resid) {
        if (mTvTitle != null) {
            mTvTitle.setText(resid);
        }
    }

    /**
     * title must not be null, since startsWith is called on it. Any title that begins with the
     * fixed prefix is shown as the fixed replacement text, so that prefix followed by any suffix
     * still displays only the replacement.
     */
    public void setTitle(String title) {
        if (mTvTitle != null) {
            if (title.startsWith("票据质押")) {
                mTvTitle.setText("详情");
            } else {
                mTvTitle.setText(title);
            }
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
