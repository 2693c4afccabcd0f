/*
 * Declares one callback that receives the View whose tab was selected again.
 */
package com.melrilio.oem.view;

import android.view.View;

public interface IKcOnTabReselectListener {
	/**
	 * 重新选择tab页时回调
	 */
    void onTabReselect(View view);
}
