/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface, not the vendor's code:
 * only the members this app calls. There is no push service: calls are recorded and logged.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/** 极光推送接口（替身） */
public class JPushInterface {
	private static final String TAG = "JPushInterface";
	/** 当前别名，空串表示没有别名 */
	private static String sAlias = "";

	public static void init(Context context) {
		// Only logs, while the JPush SDK starts its push service here.
		Log.i(TAG, "init (stand-in: no push service)");
	}

	/** 设置别名；空串清除别名 */
	public static void setAlias(Context context, int sequence, String alias) {
		sAlias = alias;
		Log.i(TAG, "setAlias #" + sequence + ": \"" + sAlias + "\"");
	}
}
