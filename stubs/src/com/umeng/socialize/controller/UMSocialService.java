/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the vendor's code:
 * only the types and members this app calls. Nothing goes to the network: a post is
 * written to the log and answered on the main thread.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.utils.OauthHelper;

/** 分享服务 */
public class UMSocialService {
	private static final String TAG = "UMSocialService";
	/** 未授权的状态码 */
	private static final int NOT_AUTHORISED = 5014;

	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent;
	private BaseShareContent mShareMedia;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/** 文字内容（微博用） */
	public void setShareContent(String content) {
		mShareContent = content;
	}

	/** 图文内容（微信、朋友圈用） */
	public void setShareMedia(BaseShareContent media) {
		mShareMedia = media;
	}

	/**
	 * 授权：立刻完成，记下该平台已授权，然后回调 onComplete。
	 */
	public void doOauthVerify(Activity activity, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		OauthHelper.setAuthenticated(activity, platform);
		// Both callbacks run on the caller's thread before this method returns, and onError or
		// onCancel is never called. In the SDK, the result comes later, after the user logs in to
		// the platform.
		listener.onComplete(new Bundle(), platform);
	}

	/**
	 * 分享：不联网，把内容写进日志。平台已授权（微博）或已添加（微信）时回调 200，
	 * 否则 5014。回调在主线程上：先 onStart，再 onComplete。
	 */
	public void postShare(Activity activity, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		final int code = OauthHelper.isAuthenticated(activity, platform) ? 200 : NOT_AUTHORISED;
		boolean wx = platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE;
		Log.i(TAG, "postShare " + platform + " -> " + code + ": "
				+ (wx && mShareMedia != null ? mShareMedia : mShareContent));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, code, null);
			}
		});
	}
}
