/*
 * Stores and checks a gesture password as the MD5 of its cell sequence in the private preferences
 * file lock_pattern. Save, check and clear all use the same key. The raw pattern is never stored.
 */
package com.calmezo.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmezo.utils.Encode;

import java.util.List;

/**
 * 手势密码的保存与校验：只存图案格子序列的 MD5，保存在私有 SharedPreferences 里，重启后仍在
 */
public class LockPatternUtils {
	private static final String PREFS_NAME = "lock_pattern";
	private static final String KEY_PATTERN = "pattern_md5";
	private final SharedPreferences mPrefs;

	public LockPatternUtils(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 是否已保存手势密码 */
	public boolean savedPatternExists() {
		// Tests only whether the key exists, not whether its value is valid.
		return mPrefs.contains(KEY_PATTERN);
	}

	/** 删除已保存的手势密码 */
	public void clearLock() {
		mPrefs.edit().remove(KEY_PATTERN).commit();
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		mPrefs.edit().putString(KEY_PATTERN, patternToHash(pattern)).commit();
	}

	/** 与保存的图案比较，没有保存过时返回 false */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = mPrefs.getString(KEY_PATTERN, null);
		// With no saved pattern the result is false, even for an empty pattern.
		return saved != null && saved.equals(patternToHash(pattern));
	}

	private static String patternToHash(List<LockPatternView.Cell> pattern) {
		StringBuilder cells = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			// Each cell becomes one digit 0..8, row*3+column; an L shape (0,0),(1,0),(2,0),(2,1)
			// gives 0367, and that string is hashed.
			cells.append(cell.getRow() * 3 + cell.getColumn());
		}
		return Encode.getMd5Value(cells.toString());
	}
}
