/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the vendor's code:
 * only the types and members this app calls, with no network.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

/** 微信平台：添加后即可分享（微信不需要另外授权） */
public class UMWXHandler {
	private final Context mContext;
	private boolean mToCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		// appId and appSecret are ignored, while the SDK uses them to register with WeChat.
		mContext = context;
	}

	/** true 表示分享到朋友圈，false 表示分享给好友 */
	public void setToCircle(boolean toCircle) {
		mToCircle = toCircle;
	}

	/** 添加平台：之后向该平台分享回调 200 */
	public void addToSocialSDK() {
		OauthHelper.setAuthenticated(mContext,
				mToCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN);
	}
}
