/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the vendor's code:
 * only the types and members this app calls, with no network.
 */
package com.umeng.socialize.media;

import android.content.Context;

/** 分享图片：只记下资源 id */
public class UMImage {
	private final int mResId;

	public UMImage(Context context, int resId) {
		// Only the id is kept, and the context is ignored.
		mResId = resId;
	}

	@Override
	public String toString() {
		return "image#" + Integer.toHexString(mResId);
	}
}
