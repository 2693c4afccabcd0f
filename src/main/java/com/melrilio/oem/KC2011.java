package com.melrilio.oem;

import android.view.View;

import com.melrilio.oem.view.IKcInputNumberListener;

/**
 * 主界面 (SKELETON: filled in by issue 4)
 */
public class KC2011 extends KcBaseLibTabActivity implements IKcInputNumberListener {
	public static Object inputThis;
	public static View dialTabView;
	public static boolean isEnterCallScreen = false;

	public static void changeTab(int index) {
	}

	public void OnInputNumber(boolean m) {
	}

	public void OnContactsInputNumber(boolean m) {
	}
}
