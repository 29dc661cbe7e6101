/*
 * Title bar view with help and message image buttons, a title text and a new-message indicator
 * image, inflated from its own layout. Help and message clicks reach caller callbacks through the
 * buttons' tags: each setter stores the Action as the tag and registers this view as the listener,
 * and onClick runs it. setMessageIcon toggles the indicator separately from the message action.
 */
package com.calmezo.widgets.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmezo.activity.R;

public class CustomMoreTitle extends RelativeLayout implements View.OnClickListener {
    private LayoutInflater mInflater;

    private ImageButton mBtnHelp;
    private ImageButton mBtnMsg;
    private TextView mTvTitle;
    private ImageView iv_new_msg;

    public CustomMoreTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.custom_more_title, null);
        this.addView(v);
        mBtnHelp = (ImageButton) findViewById(R.id.btn_help);
        mBtnMsg = (ImageButton) findViewById(R.id.btn_msg);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        iv_new_msg = (ImageView) findViewById(R.id.iv_new_msg);
    }

    public void setHelpAction(Action act) {
        mBtnHelp.setOnClickListener(this);
        mBtnHelp.setTag(act);
    }

    /**
     * 设置消息提示图标
     * @param flag true---设置消息显示，false---消息隐藏
     */
    public void setMessageIcon(boolean flag) {
        // Hiding uses INVISIBLE, not GONE, so the indicator keeps its space and the surrounding
        // layout does not shift when it toggles.
        if (flag) {
            iv_new_msg.setVisibility(VISIBLE);
        } else {
            iv_new_msg.setVisibility(INVISIBLE);
        }
    }

    public void setMessageAction(Action act) {
        mBtnMsg.setOnClickListener(this);
        mBtnMsg.setTag(act);
    }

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
