/*
 * Collects a contact and a problem description and posts them as feedback. The OK button first
 * runs checkIsEmpty, which requires a network connection, then a description, then a contact, and
 * toasts the first one that is missing. Only then does it show the loading dialog and call
 * HttpApi.addSuggest. The handler closes the host activity when the server answers status "1" and
 * shows any server message either way.
 */
package com.calmezo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calmezo.activity.R;
import com.calmezo.fragment.base.BaseFragment;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.UIHelper;
import com.calmezo.widgets.dialog.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class FeedbackFragm extends BaseFragment{
	
	private static final String TAG = FeedbackFragm.class.getSimpleName();
	
	private EditText etContact, etContent;// 联系方式 问题描述
	private LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback, null);
		initView(view);
		return view;
	}
	
	protected void initView(View view) {
		loadingDialog = new LoadingDialog(getActivity());
		etContact = UIHelper.findViewById(view, R.id.et_contact);
		etContent = UIHelper.findViewById(view, R.id.et_content);
		view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkIsEmpty()) {
					String contact = etContact.getText().toString();
					String content = etContent.getText().toString();
					loadingDialog.show();
					HttpApi.addSuggest(contact, content, mHandler);
				}
			}
		});
	}

	/**
	 * Checks in a fixed order and stops at the first failure, so with no network and empty fields
	 * only the network toast appears.
	 */
	private boolean checkIsEmpty() {
		boolean flag = false;
		Activity activity = getActivity();
		if (!NetworkUtils.isNetConnected(activity)) {
			ToastUtils.showToast(activity);
		}else if(StringUtils.isEmpty(etContent.getText().toString())){
			ToastUtils.showToast(activity, R.string.tips_content);
		}else if(StringUtils.isEmpty(etContact.getText().toString())){
			ToastUtils.showToast(activity, R.string.tips_way);
		}else{
			flag= true;
		}
		return flag;
	}
	
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] content) {
			String result = new String(content);
			DWLog.i(TAG,result);
			loadingDialog.hide();
			// Left before the reply: no activity to close or to toast on.
			if (getActivity() == null) {
				return;
			}
			JsonResult jr = JsonResult.getJsonResult(result);
			if ("1".equals(jr.getStatus())) {
				getActivity().finish();
			}
			if (!StringUtils.isEmpty(jr.getMsg())) {
				ToastUtils.showToast(getActivity(), jr.getMsg());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
			// A failure only hides the dialog and logs; the form keeps its text for another try.
			DWLog.i(TAG,"意见反馈失败");
			loadingDialog.hide();
		}
	};
}
