/*
 * A ProgressDialog subclass that adds nothing beyond the platform constructor.
 */
package com.melrilio.oem.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带进度条的进度框
 */
public class ProgressDialogBar extends ProgressDialog {
	public ProgressDialogBar(Context context) {
		super(context);
	}
}
