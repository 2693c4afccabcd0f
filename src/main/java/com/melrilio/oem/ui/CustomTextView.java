package com.melrilio.oem.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * SKELETON: filled in by issue 7
 */
public class CustomTextView extends TextView {
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
