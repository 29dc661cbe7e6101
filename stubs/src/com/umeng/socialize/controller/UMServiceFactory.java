/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the vendor's code:
 * only the types and members this app calls, with no network.
 */
package com.umeng.socialize.controller;

/** 分享服务工厂 */
public class UMServiceFactory {

	/** 每次调用返回一个新的分享服务（本应用只在 MainApp 里调用一次） */
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
