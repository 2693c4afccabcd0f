/*
 * Single-line text that scrolls as a marquee; a repeat limit of -1 makes it repeat without end.
 */
package com.melrilio.oem.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行滚动显示的文字 (跑马灯, 不需要取得焦点)
 */
public class CustomTextView extends TextView {
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// Reporting focus at all times lets the marquee run without the view having real focus.
		return true;
	}
}
