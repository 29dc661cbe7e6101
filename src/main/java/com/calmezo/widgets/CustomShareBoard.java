/*
 * Shows a full-width bottom popup of share targets and posts the configured text, link and invite
 * code through the app-wide social controller. A tap goes through onClick to a per-platform
 * method. The two WeChat paths build a media object with the fixed title, URL, text and launcher
 * icon. The two Weibo paths install an SSO handler, authorize first if needed, then post the
 * joined text from shareContent. Every post reports to mSnsPostListener, which closes the popup
 * when posting starts and shows a toast with the result. The share text, URL and code are read at
 * tap time, so their setters must run before the user taps.
 */
package com.calmezo.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmezo.MainApp;
import com.calmezo.activity.R;
import com.calmezo.utils.StringUtils;
import com.calmezo.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 自定义的底部分享菜单
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
	private UMSocialService mController = null;
	private Activity mActivity;
	private TextView share_text;
	private String shareContent;
	private String shareUrl;
	private String code;           //邀请码
	/**分享内容监听器*/
	private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
			// Posting has begun, so the popup closes here; if authorization fails or is cancelled
			// this is never reached and the popup stays open.
			dismiss();
		}
		
		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			// 200 is success; any other code is a failure, and 5014 adds an authorization note, so
			// 5014 gives "分享失败没有授权".
			if (stCode == 200) {
				ToastUtils.showToast(mActivity, "分享成功");
			} else {
				String eMsg = "";
				if (stCode == 5014) {
					eMsg = "没有授权";
				}
				ToastUtils.showToast(mActivity, "分享失败"+eMsg);
			}
		}
	};

	public CustomShareBoard(Activity activity) {
		super(activity);
		mActivity = activity;
		initView(activity);
	}
	
	/**
	 * 初始化分享界面
	 * @param context
	 */
	private void initView(Context context) {
		// The controller belongs to the application, so content and media set on it here are
		// shared with every other user of it.
		mController = MainApp.getInstance().mController;
		View view = LayoutInflater.from(context).inflate(R.layout.custom_board, null);
		view.findViewById(R.id.sina).setOnClickListener(this);
		view.findViewById(R.id.wechat).setOnClickListener(this);
		view.findViewById(R.id.wxcircle).setOnClickListener(this);
		view.findViewById(R.id.tx).setOnClickListener(this);
		view.findViewById(R.id.sms).setOnClickListener(this);
		view.findViewById(R.id.gmail).setOnClickListener(this);
		view.findViewById(R.id.close_bn).setOnClickListener(this);
		
		share_text = (TextView) view.findViewById(R.id.share_text);
		
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// PopupWindow needs a background drawable before touches outside it or the back key can
		// close it on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		// Default text on the shared controller; the Weibo paths replace it in shareContent before
		// posting.
		MainApp.getInstance().mController.setShareContent("好借好还分享");
	}
	
	public void setShareTitleText(String title) {
		share_text.setText(title);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.sina:
			shareToSinaWeibo(SHARE_MEDIA.SINA);   //新浪微博
			break;
		case R.id.wechat:
			shareToWeiChat(SHARE_MEDIA.WEIXIN);   //微信
			break;
		case R.id.wxcircle:
			shareToWeiChatCircle(SHARE_MEDIA.WEIXIN_CIRCLE);   //微信朋友圈
			break;
		case R.id.tx:
			shareToTencentWeibo(SHARE_MEDIA.TENCENT);
			break;
		case R.id.close_bn:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 分享到微信朋友圈
	 * @param media
	 */
	private void shareToWeiChatCircle(SHARE_MEDIA media) {
		// A new handler is created and registered on each tap; setToCircle makes it target Moments
		// instead of a chat.
		UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(getShareTitle());
		circleMedia.setTargetUrl(getShareUrl());
		circleMedia.setShareContent(getShareContent());
		circleMedia.setShareImage(new UMImage(mActivity, R.drawable.ic_launcher));
		mController.setShareMedia(circleMedia);
		mController.postShare(mActivity, media, mSnsPostListener);
	}
	
	/**
	 * 分享到微信
	 * @param media
	 */
	private void shareToWeiChat(SHARE_MEDIA media) {
		// Registers a chat handler on each tap, with the same registration as the Moments path but
		// without setToCircle.
		UMWXHandler wxHandler = new UMWXHandler(mActivity, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(getShareContent());
		weixinContent.setTitle(getShareTitle());
		weixinContent.setTargetUrl(getShareUrl());
		weixinContent.setShareImage(new UMImage(mActivity, R.drawable.ic_launcher));
		mController.setShareMedia(weixinContent);
		mController.postShare(mActivity, media, mSnsPostListener);
	}
	
	/**
	 * 分享到新浪微博
	 * @param media
	 */
	private void shareToSinaWeibo(SHARE_MEDIA media) {
		// The SSO handler is replaced on every call, so the shared config keeps whichever Weibo
		// handler was set last.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// If already authorized, post at once; otherwise post only from the OAuth onComplete
		// callback, and errors or cancels do nothing.
		if(OauthHelper.isAuthenticated(mActivity, media)) {
			shareContent(media);
		} else {
			mController.doOauthVerify(mActivity, media, new SocializeListeners.UMAuthListener() {
				@Override
				public void onStart(SHARE_MEDIA platform) {						
				}
				
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {						
				}
				
				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					shareContent(platform);
				}
				
				@Override
				public void onCancel(SHARE_MEDIA platform) {						
				}
			});
		}
	}
	
	/**
	 * 分享到腾讯微博
	 * @param media
	 */
	private void shareToTencentWeibo(SHARE_MEDIA media) {
		// Same flow as the Sina path, with the Tencent SSO handler installed on the shared config.
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		if(OauthHelper.isAuthenticated(mActivity, media)) {
			shareContent(media);
		} else {
			mController.doOauthVerify(mActivity, media, new SocializeListeners.UMAuthListener() {
				@Override
				public void onStart(SHARE_MEDIA platform) {						
				}
				
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {						
				}
				
				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					shareContent(platform);
				}
				
				@Override
				public void onCancel(SHARE_MEDIA platform) {						
				}
			});
		}
	}
	
	private void shareContent(SHARE_MEDIA media) {
		// Joins the three stored strings. For example, content "A", setShareUrl("x") and
		// setShareCode("9") give "A下载地址：x邀请码：9". The code part is dropped when StringUtils says it
		// is empty.
		if(!StringUtils.isEmpty(getShareCode())) {
			mController.setShareContent(getShareContent() + getShareUrl() + getShareCode());
		} else {
			mController.setShareContent(getShareContent() + getShareUrl());
		}
		mController.postShare(mActivity, media, mSnsPostListener);
	}
	
	public String getShareContent() {
		return shareContent;
	}

	/**
	 * 分享内容
	 * @param shareContent
	 */
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
	
	/**
	 * 分享地址，前面加上“下载地址：”
	 * @param shareUrl
	 */
	public void setShareUrl(String shareUrl) {
		// The prefix is stored with the value, so getShareUrl returns the prefixed text to every
		// caller.
		this.shareUrl = "下载地址："+shareUrl;
	}
	
	public String getShareUrl() {
		return shareUrl;
	}
	
	public String getShareTitle() {
		// Fixed title used by both WeChat media objects.
		return "好借好还";
	}
	
	/**
	 * 分享邀请码
	 * @param code
	 */
	public void setShareCode(String code) {
		// The label is stored with the value, so getShareCode returns it already prefixed.
		this.code = "邀请码："+code;
	}
	
	public String getShareCode() {
		return code;
	}
}
