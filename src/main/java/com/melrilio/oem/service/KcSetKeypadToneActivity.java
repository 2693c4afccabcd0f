/*
 * Shows the stored keypad tone setting and lets the user toggle it. init loads the flag from
 * KcUserConfig and posts a redraw message. handleBaseMessage renders the label and image from
 * keypadToneSwitch, and each tap on the layout flips the flag, saves it and posts the same
 * message.
 */
package com.melrilio.oem.service;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcUserConfig;
import com.melrilio.oem.KcBaseActivity;
import com.velrilin.R;

public class KcSetKeypadToneActivity extends KcBaseActivity {
	private LinearLayout keypadToneLayout;
	private TextView keypadToneStateTv;
	private ImageView keypadToneSwitchIv;
	/**
	 * A copy of the stored setting, which defaults to false when it was never saved.
	 */
	private boolean keypadToneSwitch = false;
	
	private static final char MSG_SET_KEYPAD_TONE_BUTTON_IMG = 0x00;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_set_keypad_tone);
		
		initTitleNavBar();
		mTitleTextView.setText("拨号按键音");
		showLeftNavaBtn();

		init();

		KcApplication.getInstance().addActivity(this);
	}
	
	private void init() {
		keypadToneStateTv = (TextView) findViewById(R.id.set_keypad_tone_state);
		keypadToneSwitchIv = (ImageView) findViewById(R.id.keypad_tone_switch);
		keypadToneLayout = (LinearLayout) findViewById(R.id.keypad_tone_layout);
		keypadToneSwitch = KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, false);
		// The first render goes through the handler, the same path each toggle uses.
		mBaseHandler.sendEmptyMessage(MSG_SET_KEYPAD_TONE_BUTTON_IMG);
		keypadToneLayout.setOnClickListener(new KeypadToneSwitchListener());
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch(msg.what) {
		case MSG_SET_KEYPAD_TONE_BUTTON_IMG:
			// True shows "(enabled)" with choose_yes; false shows "(disabled)" with choose_no.
			if(keypadToneSwitch) {
				keypadToneStateTv.setText("(已启用)");
				keypadToneSwitchIv.setImageDrawable(getResources().getDrawable(
						R.drawable.choose_yes));
			} else {
				keypadToneStateTv.setText("(已关闭)");
				keypadToneSwitchIv.setImageDrawable(getResources().getDrawable(
						R.drawable.choose_no));
			}
			break;
		}
	}
	
	private class KeypadToneSwitchListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The flag is flipped and saved before the redraw, so the stored value and the drawn
			// state agree.
			keypadToneSwitch = !keypadToneSwitch;
			KcUserConfig.setData(mContext, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, keypadToneSwitch);
			mBaseHandler.sendEmptyMessage(MSG_SET_KEYPAD_TONE_BUTTON_IMG);
		}
	}
}
