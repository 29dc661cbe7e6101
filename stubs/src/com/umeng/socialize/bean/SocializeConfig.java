/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the vendor's code:
 * only the types and members this app calls, with no network.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/** 分享配置：只记下最近设置的 SSO 授权处理器 */
public class SocializeConfig {
	private UMSsoHandler mSsoHandler;

	public void setSsoHandler(UMSsoHandler handler) {
		mSsoHandler = handler;
	}
}
