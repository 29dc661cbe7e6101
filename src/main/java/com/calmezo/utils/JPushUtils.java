/*
 * Passes a push alias and its request sequence number straight to JPushInterface.setAlias.
 */
package com.calmezo.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送工具
 */
public class JPushUtils {

	/**
	 * 设置推送别名，alias 为空串时清除别名
	 * @param ctx
	 * @param sequence 请求序号
	 * @param alias
	 */
	public static void setTagAlias(Context ctx, int sequence, String alias) {
		JPushInterface.setAlias(ctx, sequence, alias);
	}
}
