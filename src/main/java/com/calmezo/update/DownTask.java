/*
 * Downloads an update package under a modal progress dialog and launches the system installer when
 * done. The constructor builds and shows the dialog. execute(url) then runs onPreExecute to arm
 * the running flag, and doInBackground streams the body to disk while publishing byte counts to
 * onProgressUpdate. onPostExecute closes the dialog and installs the package when a path came
 * back. The dialog's cancel button clears the same flag, which stops the read loop and discards
 * the partial file.
 */
package com.calmezo.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmezo.activity.R;
import com.calmezo.utils.FileUtils;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownTask extends AsyncTask<String, Integer, String> {

	private Context mContext;
	private ProgressBar progreassBar;
	private long length;
	private TextView showDownload;
	private String mPath;
	private AlertDialog dlg;
	private DownTaskCancelListner cancleListener = null;
	/**
	 * Written on the UI thread by onPreExecute and onCancelled and read by the background loop,
	 * hence volatile. The loop stops at its next pass once it sees false.
	 */
	private volatile boolean running = false;
	private TextView mtitle;
	/**
	 * Bytes per megabyte, used to scale the progress text.
	 */
	private int mb = 1048576;

	public interface DownTaskCancelListner {
		void downTaskCancelNotify();
	}

	public DownTask(Context context, String path) {
		this.mContext = context;
		this.mPath = path;
		dlg = new AlertDialog.Builder(context).create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.update_version_dialog);
		progreassBar = (ProgressBar) window.findViewById(R.id.progreassBar);
		showDownload = (TextView) window.findViewById(R.id.progress_text);
		mtitle = (TextView) window.findViewById(R.id.dialog_top);
		Button cancel = (Button) window
				.findViewById(R.id.alert_dialog_confirm_btn);
		mtitle.setText("版本更新中...");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing running through onCancelled ends the read loop at its next pass.
				// doInBackground then deletes the file and returns null, so nothing is installed.
				DownTask.this.onCancelled();
				dlg.dismiss();
				if (cancleListener != null) {
					cancleListener.downTaskCancelNotify();
				}
			}
		});
	}

	public void setCancleListener(DownTaskCancelListner cancleListener) {
		this.cancleListener = cancleListener;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(params[0]);
		InputStream is = null;
		FileOutputStream fos = null;
		File file = null;
		String result = null;
		try {
			// The target file path is built from the URL and the path given to the constructor.
			String fileName = FileUtils.getPath(mContext, params[0], mPath);
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				length = entity.getContentLength();
				progreassBar.setMax((int)length);
				is = entity.getContent();
				if (is != null) {
					file = new File(fileName);
					file.createNewFile();
					fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch = -1;
					int count = 0;
					while (running) {
						ch = is.read(buf);
						if (ch == -1) {
							break;
						}
						fos.write(buf, 0, ch);
						count += ch;
						// With an unknown (-1) or zero content length, no progress is published,
						// so the bar and text stay unchanged.
						if (length > 0) {
							publishProgress(count);
						}
					}
					fos.flush();
					if (fos != null) {
						fos.close();
					}
					// 点击取消就停止下载.
					if (!running) {
						if (file.exists()) {
							file.delete();
						}
						return null;
					}
					File apk = new File(fileName);
					file.renameTo(apk);
					result = fileName;
				}
			} else {
				// A non-200 response goes through the IOException branch below, which deletes any
				// file and posts the failure toast.
				throw new IOException("StatusCode!=200");
			}
		} catch (ClientProtocolException e) {
			if (file != null && file.exists()) {
				file.delete();
			}
			handler.sendEmptyMessage(0);
		} catch (IOException e) {
			if (file != null && file.exists()) {
				file.delete();
			}
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			// Any other failure also posts the toast, but unlike the branches above it leaves any
			// file in place. Every failure path ends with a null result.
			handler.sendEmptyMessage(0);
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	protected void onCancelled() {
		running = false;
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		running = true;
		dlg.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			dlg.dismiss();
		} catch (Exception e) {
		}
		dlg.dismiss();
		if (result != null) {
			installPrograme(result);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progreassBar.setProgress(values[0]);
		// Scales bytes to megabytes; for example, 3145728 bytes / 1048576 gives 3.0 before
		// formatNumber.
		double downLoad = values[0] * 1.0 / mb;
		showDownload.setText("已下载："+StringUtils.formatNumber(downLoad)+"MB"+"/"+StringUtils.formatNumber(length * 1.0 / mb)+"MB");
	}

	/**
	 * 安装
	 */
	protected void installPrograme(String filePath) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		File apkFile = new File(filePath);
		// NEW_TASK is needed to start an activity from a context that may not be an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive"); // File文件
		mContext.startActivity(i);
	}
	
	/**
	 * Bound to the looper of the thread that constructs the task. doInBackground posts what 0
	 * here, so the failure toast is shown on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtils.showToast(mContext, "下载失败、请稍后再试");
				break;
			default:
				break;
			}
		};
	};
}
