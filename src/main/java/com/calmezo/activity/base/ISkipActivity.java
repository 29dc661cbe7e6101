package com.calmezo.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 界面跳转接口
 */
public interface ISkipActivity {

	/**
	 * 跳转到下一个Activity
	 * 
	 * @param from
	 * @param targetClass
	 */
	void skipActivity(Activity from, Class<?> targetClass);

	/**
	 * 跳转到下一个Activity
	 * 
	 * @param from
	 * @param it
	 */
	void skipActivity(Activity from, Intent it);

	/**
	 * 跳转到下一个Activity
	 * 
	 * @param from
	 * @param targetClass
	 * @param bundle
	 */
	void skipActivity(Activity from, Class<?> targetClass, Bundle bundle);

	/**
	 * 跳转到下一个Activity
	 * 
	 * @param from
	 * @param targetClass
	 */
	void showActivity(Activity from, Class<?> targetClass);

	/**
	 * 跳转到下一个Activity
	 * 
	 * @param from
	 * @param it
	 */
	void showActivity(Activity from, Intent it);

	/**
	 * 跳转到下一个Activity
	 * 
	 * @param from
	 * @param targetClass
	 * @param bundle
	 */
	void showActivity(Activity from, Class<?> targetClass, Bundle bundle);

}
