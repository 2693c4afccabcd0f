/*
 * Runs a dial screen. A keypad types digits into a number field, and the field's text watcher
 * swaps the call-log list for a filtered contact-match list. It also tells the listener taken in
 * onCreate whether any number is entered. Broadcasts place a call, reload the call log, prefill a
 * number, refresh the reward guide and show tips, while delayed messages on the base handler drive
 * a speaker animation and a per-second reward countdown. onCreate sets up the title bar and views
 * before the code that uses them, and onDestroy unregisters the receivers and releases the tone
 * generator under its lock.
 */
package com.melrilio.oem.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.CustomLog;
import com.quadalor.base.CustomToast;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcContactItem;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.melrilio.oem.CustomDialog;
import com.melrilio.oem.KC2011;
import com.melrilio.oem.KcBaseListActivity;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.commonlyused.KcCommStaticFunction;
import com.melrilio.oem.data.KcCallLogManagement;
import com.melrilio.oem.recommend.KcMakeMoneyActivity;
import com.melrilio.oem.view.adapter.KcCallLogAdapter;
import com.melrilio.oem.view.adapter.KcDialListAdapter;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

/**
 * 
 * @ClassName: KcDialActivity
 * @Description:拨号界面
 * 
 */
public class KcDialActivity extends KcBaseListActivity implements
		IKcOnTabReselectListener, OnClickListener, OnLongClickListener {

	/** inputNumberListener监听 **/
	public static IKcInputNumberListener inputNumberListener;

	/**
	 * Id passed to showDialog when the network message arrives; onCreateDialog handles no ids
	 * itself and defers to the superclass.
	 */
	static final int DIALOG_NETWORK_INVALID = 0;
	/**
	 * Static, so it holds the keypad view of the most recently created instance; onTabReselect and
	 * hidePad toggle it between VISIBLE and GONE.
	 */
	public static LinearLayout mDialLayout;
	public KcDialListAdapter adapter = null;

	private TextView mEmptyView;
	private EditText mEditText;
	private ListView mListView;
	private InputMethodManager imm;
	private ImageButton mDeleteCharacterButton;
	private LinearLayout mDeleteLayout;
	private LinearLayout mEditDiaImgLayout;

	private LinearLayout calldia_title_layout;// 拨号一栏.
	private ListView calllog_listView;// 通话记录列表.
	/**
	 * Set by the text watcher: true while the field holds any text, false once it is empty.
	 */
	public static boolean searchInput = false; /* 输入框输入标志 */
	/**
	 * Message codes for handleBaseMessage, held as char and widened to int when compared with
	 * msg.what; 10001 fits because char spans 0 to 65535.
	 */
	private static final char MSG_TOAST_INVALID_PHONENUMBER = 0;
	private static final char OPERATION_NETWORK_INVALID = 1;
	private static final char MSG_PROGRESS_QUERY_CALLLOG = 2;
	private static final char MSG_PROGRESS_LOADING_COMPLETION = 3;
	private static final char MSG_Speaker_1 = 100;
	private static final char MSG_Speaker_2 = 101;
	private static final char MSG_Speaker_3 = 102;
	private static final char MSG_COUNTDOWN_ID = 10;
	private static final char MSG_CloseTips = 10001;

	private ProgressDialog mProgressBar;
	private KcCallLogAdapter mListAdapter;
	private LinearLayout mUserLeadlLayout; // 用户引导界面
	private ImageView mUserleadlImg; // 用户引导界面的喇叭
	private TextView mUserleadlTextView;
	private LinearLayout mFreeCallTimeLayout; // 注册有奖倒计时
	private LinearLayout mUserleadl_id; // 用户引导入口
	private TextView freeCallMinutesTv, freeCallSecondsTv;// 注册有奖倒计时-分钟、秒
	/**
	 * Stays "valid" until onDestroy sets "invalid", so a late network message does not open a
	 * dialog on a destroyed screen.
	 */
	private String mActivityState = "valid";
	/**
	 * Guards creation in initTonePlayer and release in onDestroy of mToneGenerator.
	 */
	private Object mToneGeneratorLock = new Object();
	private ToneGenerator mToneGenerator;
	private AudioManager audioManager;
	private final String TAG = "KcDialActivity";// 调试使用.

	/**
	 * Lets the superclass handle the message first, then runs the screen's own cases; several
	 * cases repost themselves with a delay, forming loops that keep running.
	 */
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_TOAST_INVALID_PHONENUMBER:
			mToast.show("被叫号码格式不对，请核实后再拨.", Toast.LENGTH_SHORT);
			break;
		case OPERATION_NETWORK_INVALID:
			if ("valid".equals(mActivityState))
				showDialog(DIALOG_NETWORK_INVALID);
			break;
		case MSG_PROGRESS_QUERY_CALLLOG:
			// Refreshes the view list from the stored call logs and attaches a new adapter; both
			// DisplayCallLogTask and the show-calllog broadcast reach this step only by posting
			// this message.
			KcCallLogManagement.copyStaticCallLogsToViewList();
			mListAdapter = new KcCallLogAdapter(mContext, mBaseHandler,
					mUserLeadlLayout);
			calllog_listView.setAdapter(mListAdapter);
			calllog_listView.setDivider(getResources().getDrawable(
					R.drawable.ic_list_dividing_line));
			break;
		case MSG_PROGRESS_LOADING_COMPLETION:
			// Dismisses only when a progress dialog exists, so the message is harmless without
			// one.
			if (mProgressBar != null) {
				mProgressBar.dismiss();
			}
			break;
		case MSG_Speaker_1:

			// The three speaker cases form a cycle of 100 to 101 to 102 and back to 100, swapping
			// the image every 500 ms; initUserLeadl enters it at 101.
			mUserleadlImg.setImageResource(R.drawable.speaker_1);
			mBaseHandler.sendEmptyMessageDelayed(MSG_Speaker_2, 500);
			break;

		case MSG_Speaker_2:

			mUserleadlImg.setImageResource(R.drawable.speaker_2);
			mBaseHandler.sendEmptyMessageDelayed(MSG_Speaker_3, 500);
			break;

		case MSG_Speaker_3:

			mUserleadlImg.setImageResource(R.drawable.speaker_3);
			mBaseHandler.sendEmptyMessageDelayed(MSG_Speaker_1, 500);
			break;

		case MSG_COUNTDOWN_ID:

			// 注册有奖倒计时
			if (countdown_time > 0) {
				// Decrements before display, so the shown value is what remains after this tick:
				// 125 becomes 124, shown as minute "2" and second "4" with no zero padding. At 1
				// it shows 0 and 0 and posts one more tick, which then takes the else branch and
				// stops the chain.
				countdown_time--;
				long minute = countdown_time / 60;
				long second = countdown_time % 60;
				freeCallMinutesTv.setText(minute + "");
				freeCallSecondsTv.setText(second + "");
				mBaseHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_ID, 1000);
			} else {
				// 如果倒计时完成,隐藏安装完即送
				mFreeCallTimeLayout.setVisibility(View.GONE);
				// Once the countdown is used up, the reward banner, its entry and the guide layout
				// are hidden and no further tick is posted.
				mUserleadl_id.setVisibility(View.GONE);
				mUserLeadlLayout.setVisibility(View.GONE);
			}

			break;
		case MSG_CloseTips:

			// Hides the tip bar, restores the small title and drops the first tip, so the next
			// update broadcast shows the following one; any exception is printed and ignored.
			try {
				userLeader.setVisibility(View.GONE);
				small_title.setVisibility(View.VISIBLE);
				if (Resource.tips_List != null && Resource.tips_List.size() > 0) {
					Resource.tips_List.remove(Resource.tips_List.get(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	protected void onResume() {

		super.onResume();

		// Both action codes get the same timestamp in whole seconds, for example 12345678 ms gives
		// 12345.
		Long currentTime = System.currentTimeMillis();
		Resource.appendJsonAction(1021, currentTime / 1000);
		Resource.appendJsonAction(1041, currentTime / 1000);
		
		// Re-announces on every resume whether the field holds text, so the listener matches the
		// field after the user returns to this screen.
		if (mEditText.getText().length() > 0 && inputNumberListener != null) {
			inputNumberListener.OnInputNumber(true);

		} else {
			if (inputNumberListener != null) {
				inputNumberListener.OnInputNumber(false);
			}
		}

	};

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.kc_dial_layout);

		// The cast throws ClassCastException if KC2011.inputThis does not implement
		// IKcInputNumberListener.
		inputNumberListener = (IKcInputNumberListener) KC2011.inputThis;

		initTitleNavBar();

		mTitleTextView.setText("通话记录");

		// The VIP icon appears whenever the stored "VipValidtime" string is non-empty;
		// initUserLeadl may hide it again while the reward banner shows.
		if (KcUserConfig.getDataString(mContext, "VipValidtime").length() > 0) {
			mRightIcon.setVisibility(View.VISIBLE);
			mRightIcon.setImageResource(R.drawable.title_setting_vip);
		}
		
		// Must run before hideDigitsIM and before the receivers are registered, because they use
		// mEditText, mListView and the adapter it sets up.
		setupControlers();
		
		// Reset so the first initUserLeadl call starts the speaker and countdown chains; later
		// calls from the refresh broadcast find it true and start no second chain.
		changeRegTime = false;

		registerReceiver(inituserleadlReceiver, new IntentFilter(
				"com.melrilio.regsendmoeny"));
		initUserLeadl();

		IntentFilter ift = new IntentFilter();

		ift.addAction("com.melrilio.dial.call");
		ift.addAction("com.velrilin.show.calllog");
		registerReceiver(diaOrShowCallLogBr, ift);

		initTonePlayer();
		hideDigitsIM();
		bindBroadcastReceiver();
		// Registers this screen with the application instance, whose exit() is called on Back in
		// onKeyDown.
		KcApplication.getInstance().addActivity(this);
		
		IntentFilter fileFilter = new IntentFilter();

		fileFilter.addAction("com.melrilio.updatetipscontent");
		registerReceiver(closeuserLeader, fileFilter);

	}

	/**
	 * Shows the first tip if any exist, otherwise the small title; either way it schedules
	 * MSG_CloseTips after 3000 ms, which hides the bar and removes that first tip.
	 */
	public void initTipsLayout() {

		if (Resource.tips_List.size() > 0) {
			tipsContent.setText(Resource.tips_List.get(0).toString());
			userLeader.setVisibility(View.VISIBLE);
			small_title.setVisibility(View.GONE);
		} else {
			userLeader.setVisibility(View.GONE);
			small_title.setVisibility(View.VISIBLE);
		}

		mBaseHandler.sendEmptyMessageDelayed(MSG_CloseTips, 3000);

	}

	/**
	 * 初始化用户向导注册和马上送钱
	 */
	private void initUserLeadl() {

		mUserleadl_id = (LinearLayout) findViewById(R.id.userleadl_id);
		mUserleadlImg = (ImageView) findViewById(R.id.userleadl_img);
		mUserLeadlLayout = (LinearLayout) findViewById(R.id.userleadllayout);
		mUserleadlTextView = (TextView) findViewById(R.id.userleadltextview);

		mFreeCallTimeLayout = (LinearLayout) findViewById(R.id.free_call_time);
		freeCallMinutesTv = (TextView) findViewById(R.id.free_call_minutes);
		freeCallSecondsTv = (TextView) findViewById(R.id.free_call_seconds);

		// The reward switch is read from user config each time, with a default of false.
		mRegAwardSwitch = KcUserConfig.getDataBoolean(mContext, "RegAwardSwitch",
				false);

		// Holds the remaining reward seconds read from "RegSurplus"; an empty, null or non-numeric
		// value throws during parsing and leaves 0, which hides the banner below.
		long FirstRegisterDate = 0l;
		try {
			FirstRegisterDate = Long.parseLong(KcUserConfig.getDataString(mContext,
					"RegSurplus"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		countdown_time = FirstRegisterDate;

		CustomLog.i(TAG, "reg_award_switch = " + mRegAwardSwitch);
		CustomLog.i(TAG, "FirstRegisterDate = " + FirstRegisterDate);
		CustomLog.i(TAG, "countdown_time = " + countdown_time);

		// 注册有奖领取按钮显示
		if (mRegAwardSwitch && FirstRegisterDate > 0) {

			// Writes false to "IsSetCallTishi" only while it is still true, so the write happens
			// once.
			if (KcUserConfig.getDataBoolean(mContext, "IsSetCallTishi", true)) {
				KcUserConfig.setData(mContext, "IsSetCallTishi", false);
			}

			// 注册有奖时间显示
			freeCallMinutesTv.setText(countdown_time / 60 + "");
			// Initial display before the first tick: 305 seconds shows "5" minutes and "5"
			// seconds.
			freeCallSecondsTv.setText(countdown_time % 60 + "");

			// 设置赠送多少金额
			String msg = KcUserConfig.getDataString(mContext,
					"RegAwardTip");
			CustomLog.i(TAG, "RegAwardTip = " + msg);
			mUserleadlTextView.setText(msg);
			mUserleadl_id.setVisibility(View.VISIBLE);
			mUserLeadlLayout.setVisibility(View.VISIBLE);

			mFreeCallTimeLayout.setVisibility(View.VISIBLE);

			// The VIP icon is hidden while the reward banner occupies the screen.
			mRightIcon.setVisibility(View.GONE);

			// Guarded by changeRegTime so each chain is started at most once; note that the
			// countdown message is first handled after 1000 ms.
			if (!changeRegTime) {
				changeRegTime = true;
				mBaseHandler.sendEmptyMessageDelayed(MSG_Speaker_2, 500);
				mBaseHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_ID, 1000);
			}

		} else {

			CustomLog.i(TAG, "-------------else-----------");

			mUserleadl_id.setVisibility(View.GONE);
			mUserLeadlLayout.setVisibility(View.GONE);
			mFreeCallTimeLayout.setVisibility(View.GONE);
			// When no reward is active, the VIP icon is restored on the same "VipValidtime" rule
			// that onCreate uses.
			if (KcUserConfig.getDataString(mContext, "VipValidtime").length() > 0) {
				mRightIcon.setVisibility(View.VISIBLE);
				mRightIcon.setImageResource(R.drawable.title_setting_vip);
			}

		}

		// Tapping the entry toggles the guide layout, and tapping the guide itself only hides it.
		mUserleadl_id.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mUserLeadlLayout.getVisibility() == View.VISIBLE) {
					mUserLeadlLayout.setVisibility(View.GONE);
				} else {
					mUserLeadlLayout.setVisibility(View.VISIBLE);
				}

			}
		});

		mUserLeadlLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mUserLeadlLayout.setVisibility(View.GONE);
			}
		});
	}

	/** 注册有奖倒计时 */
	private long countdown_time = 0l;
	/** 注册有奖是否开启 */
	private boolean mRegAwardSwitch = false;
	/**
	 * True once the speaker and countdown chains have been started.
	 */
	private boolean changeRegTime = false;

	/**
	 * 绑定广播接收者
	 */
	private void bindBroadcastReceiver() {
		// 释放之前注册的方法.
		unregisterKcBroadcast();
		// The inherited unregisterKcBroadcast runs first, then the receiver for externally
		// requested numbers is registered.
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.sangcall.action.setcallphone");
		this.registerReceiver(setcallbroadcastreceiver, filter2);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static contact-match list so the next instance starts with no matches.
		Resource.CONTACTIONFOLIST.clear();
		unregisterReceiver(diaOrShowCallLogBr);
		mActivityState = "invalid";
		// 释放之前注册的方法.
		unregisterKcBroadcast();
		if (inituserleadlReceiver != null) {
			this.unregisterReceiver(inituserleadlReceiver);
		}
		unregisterReceiver(closeuserLeader);
		// Release happens under the lock so it cannot interleave with initTonePlayer; setting the
		// field to null makes ThreadPlayTone's null check skip playback.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
	}

	/**
	 * No ids are handled here, so every request, including DIALOG_NETWORK_INVALID, goes to the
	 * superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		}
		return super.onCreateDialog(id);
	}

	private void setupControlers() {
		mToast = new CustomToast(mContext);
		mDialLayout = (LinearLayout) findViewById(R.id.dialpad);

		mListView = getListView();
		mEmptyView = (TextView) findViewById(android.R.id.empty);

		// The task's background step only posts MSG_PROGRESS_QUERY_CALLLOG, so the call-log
		// adapter is actually built in handleBaseMessage.
		new DisplayCallLogTask().execute();

		mEditText = (EditText) findViewById(R.id.PhoneNumberView);

		calllog_listView = (ListView) findViewById(R.id.calllog_list);
		calldia_title_layout = (LinearLayout) findViewById(R.id.title);

		// A pending number in Resource.dialPhoneNumber is used once. TYPE_NULL keeps the soft
		// keyboard away. Because the text watcher is attached only further down, this setText does
		// not trigger filtering.
		if (!"".equals(Resource.dialPhoneNumber)) {
			String tel = KcUtil.getValidPhoneNumber(mContext,
					Resource.dialPhoneNumber);
			if (tel != null) {
				mEditText.setInputType(InputType.TYPE_NULL);
				mEditText.setText(tel);
				mEditText.requestFocus();
				Resource.dialPhoneNumber = "";
			}
		}

		findViewById(R.id.DigitOneButton).setOnClickListener(this);
		findViewById(R.id.DigitTwoButton).setOnClickListener(this);
		findViewById(R.id.DigitThreeButton).setOnClickListener(this);
		findViewById(R.id.DigitFourButton).setOnClickListener(this);
		findViewById(R.id.DigitFiveButton).setOnClickListener(this);
		findViewById(R.id.DigitSixButton).setOnClickListener(this);
		findViewById(R.id.DigitSevenButton).setOnClickListener(this);
		findViewById(R.id.DigitEightButton).setOnClickListener(this);
		findViewById(R.id.DigitNineButton).setOnClickListener(this);
		findViewById(R.id.DigitJingButton).setOnClickListener(this);
		findViewById(R.id.DigitFlagButton).setOnClickListener(this);

		findViewById(R.id.DigitZeroButton).setOnClickListener(this);
		// Zero also takes long clicks, which type "+" instead of "0".
		findViewById(R.id.DigitZeroButton).setOnLongClickListener(this);

		mDeleteCharacterButton = (ImageButton) findViewById(R.id.DeleteCharacterButton);
		mDeleteCharacterButton.setOnClickListener(this);
		// Long-pressing either delete view clears the whole field rather than one character.
		mDeleteCharacterButton.setOnLongClickListener(this);
		mDeleteLayout = (LinearLayout) findViewById(R.id.delete_img_layout);
		mDeleteLayout.setOnClickListener(this);
		mDeleteLayout.setOnLongClickListener(this);

		mEditText.addTextChangedListener(new PhoneNumberTextWatcher());

		adapter = new KcDialListAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setDivider(getResources().getDrawable(
				R.drawable.ic_list_dividing_line));

		mEditDiaImgLayout = ((LinearLayout) findViewById(R.id.edit_dia_img_layout));

		// Passing null still marks the view clickable, so taps on it are consumed without any
		// action.
		mEditDiaImgLayout.setOnClickListener(null);

		// Scrolling either list folds the keypad away through hidePad.
		mListView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hidePad();
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		calllog_listView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hidePad();
				mUserLeadlLayout.setVisibility(View.GONE);
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Tab重选事件监听
	 */
	public void onTabReselect(View view) {

		// Toggles the keypad, then rebuilds the tab icon from the new visibility: GONE picks the
		// "invisibility" drawables. When the keypad is hidden the listener gets false; when shown,
		// it gets true only if the field has text.
		int visibility = mDialLayout.getVisibility();
		if (visibility == View.VISIBLE) {
			mDialLayout.setVisibility(View.GONE);
			if (mDialLayout.getVisibility() == View.GONE) {

			}

			setViewImgTitle(
					view,
					R.drawable.ic_tab_visibility_normal,
					mDialLayout.getVisibility() != View.GONE ? R.drawable.ic_tab_visibility_pressed
							: R.drawable.ic_tab_invisibility_pressed,
					mDialLayout.getVisibility() != View.GONE ? R.drawable.ic_tab_visibility_vip_pressed
							: R.drawable.ic_tab_invisibility_vip_pressed,
					"拨号");
			if (inputNumberListener != null) {
				inputNumberListener.OnInputNumber(false);
			}

		} else if (visibility == View.GONE) {
			mDialLayout.setVisibility(View.VISIBLE);

			if (mDialLayout.getVisibility() == View.GONE) {

			}
			setViewImgTitle(
					view,
					R.drawable.ic_tab_visibility_normal,
					mDialLayout.getVisibility() != View.GONE ? R.drawable.ic_tab_visibility_pressed
							: R.drawable.ic_tab_invisibility_pressed,
					mDialLayout.getVisibility() != View.GONE ? R.drawable.ic_tab_visibility_vip_pressed
							: R.drawable.ic_tab_invisibility_vip_pressed,
					"拨号");
			if (inputNumberListener != null && mEditText != null
					&& mEditText.getText().toString().length() > 0) {
				inputNumberListener.OnInputNumber(true);

			} else {
				if (inputNumberListener != null) {
					inputNumberListener.OnInputNumber(false);
				}
			}

		}

	}

	/**
	 * 设置 拨号Tab选中 未选中图片
	 * 
	 * @param view
	 * @param visibilityNormalResId
	 *            未选中时
	 * @param invisibilityPressedResId
	 *            选中时
	 * @param invisibilityVipPressedResId
	 *            VIP用户选中时
	 * @param title
	 *            标题
	 */
	private void setViewImgTitle(View view, int visibilityNormalResId,
			int invisibilityPressedResId, int invisibilityVipPressedResId,
			CharSequence title) {

		// The selected state uses the VIP or normal pressed image depending on whether
		// "VipValidtime" is non-empty. The empty state set matches every other state, so it is
		// added last, because StateListDrawable uses the first entry that matches.
		ImageView img = (ImageView) view.findViewById(R.id.icon);

		StateListDrawable drawable = new StateListDrawable();

		if (KcUserConfig.getDataString(mContext, "VipValidtime").length() > 0) {

			drawable.addState(new int[] { android.R.attr.state_selected },
					getResources().getDrawable(invisibilityVipPressedResId));

		} else {
			drawable.addState(new int[] { android.R.attr.state_selected },
					getResources().getDrawable(invisibilityPressedResId));
		}

		drawable.addState(new int[] {}, getResources().getDrawable(
				visibilityNormalResId));
		img.setBackgroundDrawable(drawable);

	}

	/**
	 * 隐藏界面用户向导
	 */
	private void CloseUserLeadlLayout() {
		if (mUserLeadlLayout.getVisibility() == View.VISIBLE) {
			mUserLeadlLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true for the handled ids, which consumes the long press so onClick is not also
	 * delivered; other ids return false.
	 */
	public boolean onLongClick(View v) {
		boolean stopTracking = false;
		switch (v.getId()) {

		case R.id.DeleteCharacterButton:
		case R.id.delete_img_layout:

			// Clearing fires the text watcher with empty text, which restores the call-log list;
			// the match list is also cleared here directly.
			mEditText.getText().clear();

			if (mRegAwardSwitch && countdown_time > 0) {
				mUserleadl_id.setVisibility(View.VISIBLE);
				mFreeCallTimeLayout.setVisibility(View.VISIBLE);
			}

			Resource.CONTACTIONFOLIST.clear();
			adapter.notifyDataSetChanged();

			stopTracking = true;
			break;
		case R.id.DigitZeroButton:

			// Types "+" by key event and plays no tone.
			keyPressed(KeyEvent.KEYCODE_PLUS);
			stopTracking = true;
			break;
		}
		return stopTracking;
	}

	/**
	 * Each key types through keyPressed and plays its DTMF tone; delete plays TONE_DTMF_D, star
	 * plays S and pound plays P.
	 */
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.DigitOneButton:
			keyPressed(KeyEvent.KEYCODE_1);
			playTone(ToneGenerator.TONE_DTMF_1);
			break;
		case R.id.DigitTwoButton:
			keyPressed(KeyEvent.KEYCODE_2);
			playTone(ToneGenerator.TONE_DTMF_2);
			break;
		case R.id.DigitThreeButton:
			keyPressed(KeyEvent.KEYCODE_3);
			playTone(ToneGenerator.TONE_DTMF_3);
			break;
		case R.id.DigitFourButton:
			playTone(ToneGenerator.TONE_DTMF_4);
			keyPressed(KeyEvent.KEYCODE_4);
			break;
		case R.id.DigitFiveButton:
			keyPressed(KeyEvent.KEYCODE_5);
			playTone(ToneGenerator.TONE_DTMF_5);
			break;
		case R.id.DigitSixButton:
			keyPressed(KeyEvent.KEYCODE_6);
			playTone(ToneGenerator.TONE_DTMF_6);
			break;
		case R.id.DigitSevenButton:
			keyPressed(KeyEvent.KEYCODE_7);
			playTone(ToneGenerator.TONE_DTMF_7);
			break;
		case R.id.DigitEightButton:
			keyPressed(KeyEvent.KEYCODE_8);
			playTone(ToneGenerator.TONE_DTMF_8);
			break;
		case R.id.DigitNineButton:
			keyPressed(KeyEvent.KEYCODE_9);
			playTone(ToneGenerator.TONE_DTMF_9);
			break;
		case R.id.DigitZeroButton:
			keyPressed(KeyEvent.KEYCODE_0);
			playTone(ToneGenerator.TONE_DTMF_0);
			break;
		case R.id.DeleteCharacterButton:
		case R.id.delete_img_layout:
			keyPressed(KeyEvent.KEYCODE_DEL);
			playTone(ToneGenerator.TONE_DTMF_D);
			break;
		case R.id.DigitFlagButton:
			keyPressed(KeyEvent.KEYCODE_STAR);
			playTone(ToneGenerator.TONE_DTMF_S);
			break;
		case R.id.DigitJingButton:
			keyPressed(KeyEvent.KEYCODE_POUND);
			playTone(ToneGenerator.TONE_DTMF_P);
			break;
		}
	}

	private void initTonePlayer() {
		Settings.System.getInt(getContentResolver(),
				Settings.System.DTMF_TONE_WHEN_DIALING, 1);
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				try {

					// Created at volume 60 on the music stream, and volume keys are pointed at
					// that stream. A RuntimeException from the constructor leaves the field null,
					// and playTone then stays silent.
					mToneGenerator = new ToneGenerator(
							AudioManager.STREAM_MUSIC, 60);
					setVolumeControlStream(AudioManager.STREAM_MUSIC);
				} catch (RuntimeException e) {

					mToneGenerator = null;
				}
			}
		}
	}

	private void playTone(int tone) {

		// Plays only when the keypad-tone setting is on (default off), starting a new thread for
		// each key press.
		if (KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, false)) {
			new ThreadPlayTone(tone).start();
		}
	}

	/**
	 * Hides the guide and reward banner, then sends a synthetic ACTION_DOWN to the EditText so it
	 * inserts or deletes at the cursor like a hardware key.
	 */
	private void keyPressed(int keyCode) {

		CloseUserLeadlLayout();

		mUserleadl_id.setVisibility(View.GONE);
		mFreeCallTimeLayout.setVisibility(View.GONE);

		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);

		mEditText.onKeyDown(keyCode, event);

		// 号码删空时清空联系人匹配列表
		if (keyCode == KeyEvent.KEYCODE_DEL
				&& mEditText.getText().toString().length() <= 0) {
			// When deleting empties the field, the contact-match list is cleared and the adapter
			// is refreshed.
			Resource.CONTACTIONFOLIST.clear();
			adapter.notifyDataSetChanged();
		}
		// The reward banner returns whenever the field is empty and reward seconds remain.
		if (mRegAwardSwitch && countdown_time > 0
				&& mEditText.getText().toString().length() <= 0) {
			mUserleadl_id.setVisibility(View.VISIBLE);
			mFreeCallTimeLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 隐藏软键盘 拨号界面点击EditText时不显示软键盘
	 */
	@SuppressWarnings("unused")
	private void hideDigitsIM() {
		// On each touch, API level 10 and below switches the field to TYPE_NULL. Newer levels hide
		// the soft input for the window and try two method names by reflection, printing and
		// ignoring whichever fails. The listener returns false so the field still handles the
		// touch, such as placing the cursor.
		mEditText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (Build.VERSION.SDK_INT <= 10) {
					mEditText.setInputType(InputType.TYPE_NULL);
				} else {
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

					Class<EditText> cls = EditText.class;
					Method setSoftInputShownOnFocus;
					try {
						setSoftInputShownOnFocus = cls.getMethod(
								"setSoftInputShownOnFocus", boolean.class);
						setSoftInputShownOnFocus.setAccessible(true);
						setSoftInputShownOnFocus.invoke(mEditText, false);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						Method setShowSoftInputOnFocus = cls.getMethod(
								"setShowSoftInputOnFocus", boolean.class);
						setShowSoftInputOnFocus.setAccessible(true);
						setShowSoftInputOnFocus.invoke(mEditText, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return false;
			}
		});

		// Hides any keyboard already showing when the screen is created.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); // 强制隐藏键盘.
	}

	/**
	 * Acts only while the keypad is visible; it hides the pad and the empty view, reports no input
	 * and resets the dial tab icon to the hidden-pad drawables.
	 */
	private void hidePad() {
		if (mDialLayout.getVisibility() == View.VISIBLE) {
			mDialLayout.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
			if (inputNumberListener != null) {
				inputNumberListener.OnInputNumber(false);
			}

			setViewImgTitle(KC2011.dialTabView,
					R.drawable.ic_tab_visibility_normal,
					R.drawable.ic_tab_invisibility_pressed,
					R.drawable.ic_tab_invisibility_vip_pressed, "拨号");

		}
	}

	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Back sends counts through KcUtil and exits through the application, returning true so the
	 * default handling does not run; other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			KcUtil.PostCountAction(mContext);

			KcApplication.getInstance().exit();
			flag = true;

		} else {
			flag = super.onKeyDown(keyCode, event);

		}

		return flag;

	}

	/**
	 * The menu is rebuilt on every open, and its two items appear only while the field is empty;
	 * ids 2 and 3 match the cases in onOptionsItemSelected.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.clear();

		if (mEditText != null && mEditText.getText().toString().length() == 0) {
			menu.add(Menu.NONE, 2, Menu.NONE, "清除所有记录").setIcon(
					R.drawable.menu_delete);
			menu.add(Menu.NONE, 3, Menu.NONE, "推荐给好友").setIcon(
					R.drawable.menu_tjhy);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case 2:
			// A confirmation dialog comes first; only the positive button logs an analytics event
			// and deletes all call logs.
			new CustomDialog.Builder(mContext)
					.setTitle(R.string.lb_alter)
					.setMessage("您确定要清除通话记录吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
									MobclickAgent.onEvent(mContext, "djPhoneMenuDeleteAllClick");
									KcCoreService.delAllCallLog(mContext);

								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {

								}
							}).create().show();

			break;

		case 3:

			Intent MackMoenyIntent = new Intent();
			// Item 3 opens KcMakeMoneyActivity.
			MackMoenyIntent.setClass(this, KcMakeMoneyActivity.class);
			startActivity(MackMoenyIntent);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts the call-log message from the background thread; the handler does the list work.
	 */
	class DisplayCallLogTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... arg0) {
			mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_CALLLOG);
			return null;
		}
	}
	
	/**
	 * Each update broadcast re-runs initTipsLayout, which shows the current first tip and
	 * schedules its removal.
	 */
	BroadcastReceiver closeuserLeader = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initTipsLayout();
		}
	};

	/**
	 * 拨号和通话记录切换
	 */
	private BroadcastReceiver diaOrShowCallLogBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles two actions: the dial action validates and calls the typed number, and the
			// call-log action reloads the list.
			String action = intent.getAction();
			if (action != null && action.equals("com.melrilio.dial.call")) {

				String PhoneNum = mEditText.getText().toString().trim();

				// Rejects numbers shorter than 3 characters or containing "*" or "#": "12" shows a
				// toast, while an empty field is rejected silently.
				if (PhoneNum.length() < 3 || PhoneNum.contains("*")
						|| PhoneNum.contains("#")) {

					if (PhoneNum.length() > 0) {

						Toast.makeText(KcDialActivity.this,
								getResources().getString(R.string.invalide_phone),
								Toast.LENGTH_SHORT).show();
					}

				} else {

					if (PhoneNum.contains("+")) {
						// A "+" is allowed only at index 0: "+123456" passes, and "12+3456" shows
						// a toast and returns before phonecalltype is set.
						if (PhoneNum.indexOf("+") > 0) {
							Toast.makeText(KcDialActivity.this,
									getResources().getString(R.string.invalide_phone),
									Toast.LENGTH_SHORT).show();
							return;

						}
					}

					// 友盟统计~~
					MobclickAgent.onEvent(mContext, "d3GallPhoneClick");

					boolean iscallsuc = false;
					// Hyphens and spaces are removed before checkPhone, so "123-456 7890" becomes
					// "1234567890".
					PhoneNum = PhoneNum.trim().replaceAll("-", "")
							.replaceAll(" ", "");
					if (KcCoreService.checkPhone(PhoneNum)) {

						KcContactItem myContactItem = null;

						try {
							// The first match in the contact list supplies name and affiliation
							// for the call. An item whose mIndex is -10, an empty adapter or any
							// other exception falls back to dialing the raw number.
							myContactItem = (KcContactItem) mListView
									.getAdapter().getItem(0);
							if (myContactItem.mIndex == -10) {
								myContactItem = null;
							}

						} catch (Exception e) {
							myContactItem = null;
						}

						if (myContactItem != null

						)
							iscallsuc = KcCommStaticFunction.callNumber(
									myContactItem.mContactName,
									myContactItem.mContactPhoneNumber,
									myContactItem.mContactBelongTo,
									KcDialActivity.this.mContext);
						else
							iscallsuc = KcCommStaticFunction.callNumber("",
									PhoneNum, "", KcDialActivity.this.mContext);

					} else {
						mToast.show(getResources().getString(R.string.invalide_phone), Toast.LENGTH_SHORT);
					}

					// The field is cleared only when callNumber reports success.
					if (iscallsuc) {
						mEditText.setText("");
					}

				}
				// Set after every dial attempt that passes the "+" check, including ones rejected
				// for length or symbols.
				Resource.phonecalltype = 1026;

			} else if (action.equals("com.velrilin.show.calllog")) {
				mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_CALLLOG);
			}
		}
	};

	/**
	 * 向导刷新广播
	 */
	private BroadcastReceiver inituserleadlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initUserLeadl();
		}
	};

	//接受来自第三方拨打电话
	BroadcastReceiver setcallbroadcastreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the keypad, fills in the "callNumber" extra and moves the cursor after its
			// last character.
			mDialLayout.setVisibility(View.VISIBLE);
			String phone = intent.getStringExtra("callNumber");
			mEditText.setText(phone);
			// 设置光标到最后一个字符的后面
			mEditText.requestFocus();
			mEditText.setSelection(mEditText.length());
		}
	};

	class PhoneNumberTextWatcher implements TextWatcher {

		/**
		 * Enlarges the text to 28 while the field has content and shrinks it to 18 when empty;
		 * typing the exact code string opens KcServiceInfoActivity.
		 */
		public void afterTextChanged(Editable s) {

			String str = s.toString();

			if (str.length() > 0) {
				searchInput = true;
				mEditText.setTextSize(28);
			} else {
				searchInput = false;
				mEditText.setTextSize(18);
			}

			CustomLog.i("KcDialActivity", "输入的内容:" + s.toString());
			if (s.toString().equals("*#*#521125#*#*")) {

				// 打开测试界面
				Intent intent = new Intent();
				intent.setClass(mContext, KcServiceInfoActivity.class);

				startActivity(intent);

			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Non-empty text hides the call log and its title and filters the match adapter by the
		 * text. Empty text restores them, clears matches and may bring back the reward banner.
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			if (str.length() > 0) {
				calllog_listView.setVisibility(View.GONE);
				calldia_title_layout.setVisibility(View.GONE);
				adapter.getFilter().filter(str);

				if (KcUserConfig.getDataBoolean(mContext,
						"RegAwardSwitch", false)) {
					mUserLeadlLayout.setVisibility(View.GONE);
					mUserleadl_id.setVisibility(View.GONE);
					mFreeCallTimeLayout.setVisibility(View.GONE);
				}

			} else {
				if (KcUserConfig.getDataBoolean(mContext,
						"RegAwardSwitch", false) && countdown_time > 0) {
					mUserleadl_id.setVisibility(View.VISIBLE);
					mFreeCallTimeLayout.setVisibility(View.VISIBLE);
				}

				mUserLeadlLayout.setVisibility(View.GONE);
				calllog_listView.setVisibility(View.VISIBLE);
				calldia_title_layout.setVisibility(View.VISIBLE);
				Resource.CONTACTIONFOLIST.clear();
				adapter.notifyDataSetChanged();

			}

			// The listener is told on every change whether the field holds any text.
			if (str.length() > 0 && inputNumberListener != null) {
				inputNumberListener.OnInputNumber(true);

			} else {
				if (inputNumberListener != null) {
					inputNumberListener.OnInputNumber(false);
				}
			}

		}
	}

	/**
	 * Plays one tone off the UI thread; a negative tone plays nothing.
	 */
	class ThreadPlayTone extends Thread {
		int tone = -1;

		public ThreadPlayTone(int t) {
			this.tone = t;
		}

		@Override
		public void run() {
			if (this.tone >= 0) {
				// The audio service is fetched once and kept in the activity field.
				if (audioManager == null) {
					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				}
				int vm = audioManager.getRingerMode();
				// Silent and vibrate ringer modes suppress the tone; otherwise it plays for 100 ms
				// if a generator exists.
				if (vm != AudioManager.RINGER_MODE_SILENT
						&& vm != AudioManager.RINGER_MODE_VIBRATE)
					if (mToneGenerator != null)
						mToneGenerator.startTone(tone, 100);
			}
		}

	}

}
