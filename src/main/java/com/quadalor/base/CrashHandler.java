/*
 * Installs a single shared instance as the default uncaught-exception handler. It logs the stack
 * trace with the device tag, then passes the exception to the handler that was installed before
 * it.
 */
package com.quadalor.base;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理: 记录日志后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String mDeviceTag = "";

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String deviceTag) {
		mDeviceTag = deviceTag;
		// Without this check, a second init would save this object as its own previous handler,
		// and uncaughtException would call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		CustomLog.e("CrashHandler", mDeviceTag + " " + Log.getStackTraceString(ex));
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
