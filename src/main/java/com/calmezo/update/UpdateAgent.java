/*
 * Asks the server whether a different app version exists and, if so, offers to download and
 * install it through DownTask. checkUpdateVersion stores the context and optional type in static
 * fields and sends the current version to HttpApi.checkAppVersion. The shared static handler
 * parses the reply, fills isUpdate and apk_download_url, and shows the prompt. Because this state
 * is static, a second check made before the reply arrives replaces the context and type used by
 * the first.
 */
package com.calmezo.update;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.calmezo.bean.Version;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.AppUtils;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.DialogUtils;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.utils.ToastUtils;
import com.calmezo.utils.ValidateUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class UpdateAgent {
	public static final String TAG = UpdateAgent.class.getSimpleName();
	/**
	 * Starts true. setNoUpdate and downAppFile clear it, and isUpdate(Context) shows the prompt
	 * only while it is true.
	 */
	private static boolean isUpdate = true;
	private static String apk_download_url;
	public static final String IS_YES = "1";
	private static Context mContext;
	private static String mType;

	public static boolean isUpdate() {
		return isUpdate;
	}

	public static void setIsUpdate(boolean isUpdate) {
		UpdateAgent.isUpdate = isUpdate;
	}

	public static String getApk_download_url() {
		return apk_download_url;
	}

	public static void setApk_download_url(String apk_download_url) {
		UpdateAgent.apk_download_url = apk_download_url;
	}

	/**
	 * 删除应用路径下保存的文件
	 */
	public static void deleteFile(Context cxt) {
		String path = PreferenceUtils.getInstance(cxt).getAppPath();
		if (path != null) {
			File file = new File(path);
			deleteFile(file);
		}
	}

	/**
	 * 递归方式删除目录下的所有文件
	 * 
	 * @param file
	 */
	public static void deleteFile(File file) {
		// Depth-first: children are removed before their directory, so a directory a holding file
		// b deletes b, then a. A null listFiles result is treated like an empty directory.
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				deleteFile(f);
			}
			file.delete();
		}
	}

	private static AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String jsonStr = new String(responseBody);
			Log.i("updater", jsonStr);
			JsonResult res = JsonResult.getJsonResult(jsonStr);
			// A reply that fails to parse leaves the flag and the URL unchanged.
			if (res != null) {
				String status = res.getStatus();
				if (IS_YES.equals(status)) {
					if (!ValidateUtils.isEmpty(res.getData())) {
						Version ver = JsonUtils.formJsonObject(
								res.getData(), Version.class);
						// Any difference between the version strings counts as an update, not only
						// a higher number.
						if (!AppUtils.getVersion(mContext).equals(
								ver.getVersion_number())) {
							Log.i("updater", AppUtils.getVersion(mContext) + "---"
									+ ver.getVersion_number());
							// 判断该版本是否更新
							setIsUpdate(true);
							setApk_download_url(ver.getAndroid());
							isUpdate(mContext);

						} else {
							setNoUpdate();
						}
					} else {
						DWLog.e(TAG, "下载地址为空");
						setNoUpdate();
					}
				} else {
					// Only the overload given a non-empty type reports that the app is already the
					// latest version; the one-argument check stays silent.
					if (!ValidateUtils.isEmpty(mType)) {
						ToastUtils.showToast(mContext, "已是最新版本V"+AppUtils.getVersion(mContext));
					}
					setNoUpdate();
				}
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			DWLog.e(TAG, "检测版本失败");
			setNoUpdate();
		}

	};

	/**
	 * 检测版本
	 * 
	 * @param context
	 */
	public static void checkUpdateVersion(Context context) {
		mContext = context;
		mType = null;
		if (NetworkUtils.isNetConnected(context)) {
			String version = AppUtils.getVersion(context);
			HttpApi.checkAppVersion(version, mHandler);
		}
	}

	/**
	 * 带type类型的版本检测更新
	 * 
	 * @param context
	 * @param type
	 */
	public static void checkUpdateVersion(Context context, String type) {
		mContext = context;
		mType = type;
		if (NetworkUtils.isNetConnected(context)) {
			String version = AppUtils.getVersion(context);
			HttpApi.checkAppVersion(version, mHandler);
		}
	}

	private static void setNoUpdate() {
		setIsUpdate(false);
		setApk_download_url("");
	}

	/**
	 * 提示用户是否更新版本
	 * 
	 * @param context
	 */
	public static void isUpdate(final Context context) {
		if (isUpdate()) {
			// 弹窗提示用户更新
			DialogUtils.showAlertDialogChoose(context, "版本更新", "发现新版本，是否立即更新？",
					"以后再说", "立即更新", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// BUTTON_NEGATIVE starts the download. BUTTON_POSITIVE only dismisses
							// the dialog and leaves isUpdate true.
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE :
								dialog.dismiss();
								downAppFile(context);
								break;
							case DialogInterface.BUTTON_POSITIVE :
								dialog.dismiss();
								setIsUpdate(true);
								break;
							}
						}
					});
		}
	}

	/**
	 * 下载最新版本apk
	 * 
	 */
	private static void downAppFile(Context context) {
		// The flag is cleared first so the prompt is not shown again. The URL comes from the last
		// successful check and is empty after setNoUpdate.
		setIsUpdate(false);
		String downPath = getApk_download_url();
		DownTask dt = new DownTask(context, "/hjhh/apk/");
		dt.execute(downPath);
	}

}
