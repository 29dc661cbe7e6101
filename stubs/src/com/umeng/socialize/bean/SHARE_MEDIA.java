/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the vendor's code:
 * only the types and members this app calls, with no network.
 */
package com.umeng.socialize.bean;

/** 分享平台 */
public enum SHARE_MEDIA {
	SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE
}
