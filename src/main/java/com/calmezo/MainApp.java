/*
 * Holds process-wide state for the app: a static reference to itself and its application context,
 * set in onCreate, along with push, image-loader and lock-pattern setup. It also keeps three
 * static flags and a stack of registered activities that can all be finished together.
 * getInstance, getContext and getLockPatternUtils return null until onCreate has run.
 * finishAcStack finishes the activities in the order setAcStack added them and then drops the
 * stack.
 */
package com.calmezo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.calmezo.image.ImageLoaderConfig;
import com.calmezo.view.LockPatternUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.Stack;

public class MainApp extends Application {
	public final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private LockPatternUtils mLockPatternUtils;
	private static MainApp mInstance = null;
	private static Stack<Activity> acStack = null;
	// 用来标记登陆界面是否首页跳转过来
	private static boolean isloadHome = false;
	// 是否有新的消息
	private static boolean isNewMsg = false;
	// 是否锁屏
	private static boolean isScreenOff = false;

	public static boolean isloadHome() {
		return isloadHome;
	}

	public static void setIsloadHome(boolean isloadHome) {
		MainApp.isloadHome = isloadHome;
	}

	public static boolean isNewMsg() {
		return isNewMsg;
	}

	public static void setNewMsg(boolean isNewMsg) {
		MainApp.isNewMsg = isNewMsg;
	}

	public static boolean isScreenOff() {
		return isScreenOff;
	}

	public static void setScreenOff(boolean isScreenOff) {
		MainApp.isScreenOff = isScreenOff;
	}

	public static Context _context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both static references are set here first, so code that runs later in startup can
		// already reach them.
		mInstance = this;
		_context = getApplicationContext();
		JPushInterface.init(_context);
		// 初始化ImageloaderConfig
		ImageLoaderConfig.initImageLoader(_context, "/hjhh/images/");
		
		mLockPatternUtils = new LockPatternUtils(this);
		
	}

	@Override
	public void onLowMemory() {
		// Only the in-memory image cache is dropped here; nothing else is released on low memory.
		super.onLowMemory();
		// 清除内存缓存
		ImageLoader.getInstance().clearMemoryCache();
	}

	
	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}

	public static MainApp getInstance() {
		return mInstance;
	}
	
	public static synchronized MainApp getContext() {

		// This casts the context saved in onCreate, so it returns null before onCreate has run.
		return (MainApp) _context;
	}


	// 关闭所有已记录的Activity并清空
	public static void finishAcStack() {
		if (acStack != null) {
			// The size is read once, and the loop goes from index 0 (the first activity added)
			// upward, skipping null entries.
			int length = acStack.size();
			for (int i = 0; i < length; i++) {
				if (acStack.get(i) != null) {
					acStack.get(i).finish();
				}
			}
			acStack.clear();
		}
		// The stack is set to null even when it was already null, so the next setAcStack starts a
		// fresh one.
		acStack = null;
	}

	public static void setAcStack(Activity act) {
		// Created lazily, because finishAcStack sets the stack to null after finishing everything.
		if (acStack == null) {
			acStack = new Stack<Activity>();
		}
		acStack.add(act);
	}

	

}
