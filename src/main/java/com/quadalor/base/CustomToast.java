/*
 * Shows one toast at a time. Each call cancels the previous toast before making and showing the
 * new one.
 */
package com.quadalor.base;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框, 新的提示替换正在显示的提示
 */
public class CustomToast {
	private final Context mContext;
	private Toast mToast;

	public CustomToast(Context context) {
		mContext = context;
	}

	public void show(String text, int duration) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(mContext, text, duration);
		mToast.show();
	}
}
