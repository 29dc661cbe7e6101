/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the vendor's code:
 * the common part of the WeChat share contents this app builds.
 */
package com.umeng.socialize.media;

/** 图文分享内容：标题、文字、链接、图片 */
public abstract class BaseShareContent {
	private String mTitle;
	private String mContent;
	private String mTargetUrl;
	private UMImage mImage;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setShareContent(String content) {
		mContent = content;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public void setShareImage(UMImage image) {
		mImage = image;
	}

	@Override
	public String toString() {
		return mTitle + " | " + mContent + " | " + mTargetUrl + " | " + mImage;
	}
}
