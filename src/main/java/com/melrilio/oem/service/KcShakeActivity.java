/*
 * Runs a shake-to-check-in screen. onCreate fills the heading and explanation from stored config,
 * wires the sign-in button and registers a shake callback. A shake hides the instruction block and
 * shows the two line images. It then moves the upper and lower panels apart and back over 2000 ms,
 * vibrates, and after a matching 2000 ms delay opens KcSigninFirstActivity. Both the button and
 * the delayed step store FirstShake as true, and that activity reads the flag to decide whether to
 * check in as soon as it opens.
 */
package com.melrilio.oem.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalor.base.KcUserConfig;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.commonlyused.KcCommStaticFunction;
import com.velrilin.R;

public class KcShakeActivity extends KcBaseActivity {
	KcShakeListener mShakeListener = null;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private ImageView mImgUpLine;
	private ImageView mImgDnLine;
	private TextView SigninTitleNotice,TitletostFirst,SignContentViewFirst;
	private RelativeLayout mSigninBtn,mInstructionText;
	Vibrator mVibrator;
	/**
	 * Skips the shake and opens the check-in screen directly. The flag is written in the same
	 * main-thread callback, so it is stored before the started activity's onCreate reads it.
	 */
	private View.OnClickListener immediatelySignin=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent accountsingin = new Intent(mContext,KcSigninFirstActivity.class);
			startActivity(accountsingin);
			KcUserConfig.setData(mContext, "FirstShake", true);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_sign_shake);
		initTitleNavBar();
		showLeftNavaBtn();
		// 初始值
		mTitleTextView.setText("每日签到");
		
		String sign_head = KcUserConfig.getDataString(mContext, "sign_header");
		String sign_explain = KcUserConfig.getDataString(mContext, "sign_explain");
		SigninTitleNotice = (TextView) findViewById(R.id.SigninTitleNotice);
        TitletostFirst = (TextView) findViewById(R.id.Titletost_First);
        SignContentViewFirst = (TextView) findViewById(R.id.SignContentView_First);
        
		// Stored text replaces the layout text only when it is non-empty, so an empty value keeps
		// the layout default.
		if(sign_head.length()>0){
        	SigninTitleNotice.setText(KcCommStaticFunction.ToDBC(sign_head));
        	
        }
        if(sign_explain.length()>0){
        	SignContentViewFirst.setText(KcCommStaticFunction.ToDBC(sign_explain));
        	
        }
        
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgUpLine = (ImageView) findViewById(R.id.shakeUpLineImg);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
		mImgDnLine = (ImageView) findViewById(R.id.shakeDownLineImg);
		mInstructionText = (RelativeLayout) findViewById(R.id.textImgLayout);
		mSigninBtn = (RelativeLayout)findViewById(R.id.SignInButton_now_first);
		 mSigninBtn.setOnClickListener(immediatelySignin);
		mShakeListener = new KcShakeListener(this);
		mShakeListener.setOnShakeListener(new KcShakeListener.OnShakeListener() {

			public void onShake() {
				mImgUpLine.setVisibility(View.VISIBLE);
				mImgDnLine.setVisibility(View.VISIBLE);
				mInstructionText.setVisibility(View.GONE);
				startAnim();
				// Stopped as soon as the first shake is handled, so the animation, vibration and
				// delayed launch all start from this one callback. onDestroy calls stop again for
				// a screen left before any shake.
				mShakeListener.stop();
				startVibrato();
				 // The 2000 ms delay equals the full length of startAnim (two 1000 ms legs), so
				 // the panels are back in place when the lines are hidden and the next screen
				 // opens.
				 new Handler().postDelayed(new Runnable(){

			           @Override
			           public void run() {
			               if (isFinishing()) {
			                   return; // the user left within the 2000 ms
			               }
			               mImgUpLine.setVisibility(View.GONE);
			               mImgDnLine.setVisibility(View.GONE);
			               Intent accountsingin = new Intent(mContext,KcSigninFirstActivity.class);
			               startActivity(accountsingin);
			               KcUserConfig.setData(mContext, "FirstShake", true);
			   			mVibrator.cancel();
			           }            
			       }, 2000);  
			}

		});

	}

	// 摇一摇动画函数
	public void startAnim() {

		// Each panel moves in two legs that cancel out. The upper one rises by half its own height
		// over 1000 ms, then the second leg, offset to start at 1000 ms, lowers it by the same
		// half. A 400 px panel therefore goes 200 px up and is back at 0 by 2000 ms. The lower
		// panel mirrors this, down then up, so the two open a gap and close it.
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	// 震动
	public void startVibrato() {
		// The array is read as a start delay followed by alternating on and off times: wait 500
		// ms, vibrate 200 ms, pause 500 ms, vibrate 200 ms. Repeat index -1 plays it once, 1400 ms
		// in all.
		long[] vb = { 500, 200, 500, 200 };
		mVibrator.vibrate(vb, -1);
	}

	public void shake_activity_back(View v) {  // 点击事件返回
		
		finish();
		
	}
	/**
	 * Replays only the panel animation, with no vibration, flag change or navigation.
	 */
	public void linshi(View v){
		startAnim();
	}
		@Override
		protected void onDestroy(){	
			super.onDestroy();
			if(mShakeListener!=null){
			mShakeListener.stop();
			}
		}
	
}
