/*
 * Handles the product list response. On status "1" it parses the data into Product objects and
 * replaces every stored Product in the local Product.db with them. A failed request is only
 * logged.
 */
package com.calmezo.utils;

import android.content.Context;

import com.calmezo.bean.Product;
import com.calmezo.net.JsonResult;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import net.tsz.afinal.FinalDb;

import org.apache.http.Header;

import java.util.List;

/**
 * 产品列表的返回处理：把产品保存到本地Product.db
 */
public class ProAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	private static final String TAG = ProAsyncHttpResponseHandler.class.getSimpleName();
	private Context mContext;

	public ProAsyncHttpResponseHandler(Context context) {
		mContext = context;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		JsonResult jr = JsonResult.getJsonResult(new String(responseBody));
		// Anything other than status "1", or a response that could not be parsed, leaves the
		// stored products untouched.
		if (jr != null && "1".equals(jr.getStatus())) {
			List<Product> list = JsonUtils.formJsonList(jr.getData(),
					new TypeToken<List<Product>>() {}.getType());
			FinalDb fb = FinalDb.create(mContext, "Product.db");
			// Deleting before saving makes the table hold exactly the latest list, not the old
			// rows plus the new ones.
			fb.deleteAll(Product.class);
			for (Product product : list) {
				fb.save(product);
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// The database keeps its previous contents when the request fails.
		DWLog.e(TAG, "获取产品失败");
	}
}
