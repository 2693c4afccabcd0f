/*
 * Lets the user pick contacts from the shared lists held in KcCoreService, in one of two modes
 * chosen by the "BATCHREMOVE" extra: gathering phone numbers to hand to KcSmsActivity, or
 * gathering contact ids to delete after a confirmation. The select-all button copies or clears the
 * full lists, and handleBaseMessage adds or removes single entries as SELECT and UNSELECT messages
 * arrive. After each change the confirm button label is rebuilt with the current count. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, refreshes the
 * references to the full lists. Touching the search field suppresses the system keyboard and shows
 * an in-layout keypad, which the hide button, scrolling or the back key close again.
 */
package com.melrilio.oem.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.Resource;
import com.melrilio.oem.KcBaseListActivity;
import com.melrilio.oem.KcUtil;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class KcContactsSelectActivity extends KcBaseListActivity {

	/**
	 * Message ids compared against msg.what in handleBaseMessage; a char widens to int there, so
	 * senders must use these same numeric values.
	 */
	public static final char MSG_ID_UNSELECT_CONTACT = 0x16;
	public static final char MSG_ID_SELECT_CONTACT = 0x0c;
	private Button mSelectAllButton;
	private Button mConfirmButton;
	/**
	 * Phone numbers picked in invite mode; SELECT appends without checking, so a number selected
	 * twice is counted twice.
	 */
	private List<String> listPhone = new ArrayList<String>();
	/**
	 * Holds the same list object KcCoreService exposes when this activity is built, not a copy;
	 * select-all copies its contents into listPhone, and the broadcast receiver swaps in the
	 * service's current reference.
	 */
	private List<String> listAllPhone = KcCoreService.allContactsPhone;
	private boolean batchremove = false;
	/**
	 * Contact ids picked in delete mode, handed to KcUtil.deleteContactByContactId on
	 * confirmation.
	 */
	private ArrayList<String> contactIdList = new ArrayList<String>();
	private ArrayList<String> allContactIdList = KcCoreService.allContactsId;
	/**
	 * Creation time in milliseconds; the confirm handler reports the time elapsed since then.
	 */
	private Long startTime;
	/**
	 * Static so the static onKeyDownListener can reach it, which means it is shared by every
	 * instance and points to the keypad of the most recently created one.
	 */
	private static LinearLayout mInputKeyboard;
	private InputMethodManager imm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContact(false);
		initTitleNavBar();

		// The mode must be read before the buttons are labelled and wired below.
		batchremove = getIntent().getBooleanExtra("BATCHREMOVE", false);
		mInputKeyboard = (LinearLayout) findViewById(R.id.input_keyboard);
		findViewById(R.id.DigitHideButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputKeyboard.setVisibility(View.GONE);

			}
		});
		mSelectContactLayout.setVisibility(View.VISIBLE);
		// Installs the touch handling on the search field that swaps the system keyboard for the
		// keypad.
		hideDigitsIM();

		startTime = System.currentTimeMillis();
		// Logs action 1121 with the start time in whole seconds.
		Resource.appendJsonAction(1121, startTime / 1000);
		mSelectAllButton = (Button) findViewById(R.id.selectAllButton);
		mSelectAllButton.setText("选择全部");
		mSelectAllButton.setOnClickListener(mSelectAllOnclickListener);
		mConfirmButton = (Button) findViewById(R.id.confirmButton);
		// Both lists are empty here, so the label always starts at a count of 0.
		if (batchremove) {
			mConfirmButton.setText("删除(" + contactIdList.size() + ")");
			mConfirmButton.setOnClickListener(mDeleteOnClickListener);
		} else {
			mConfirmButton.setText("短信邀请(" + listPhone.size() + ")");
			mConfirmButton.setOnClickListener(mConfirmOnClickListener);
		}
		// 接受手机通讯录数据广播   
		registerReceiver(PhoneAndIdListUpdate, new IntentFilter("contactphoneandiddataupdate"));
		KcApplication.getInstance().addActivity(this);

		mContactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Highlights the index letter that matches the first visible contact, clearing the
			// previous highlight; oldid holds that letter's view id, or -100 when nothing is
			// highlighted.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (KcCoreService.CONTACTLIST == null) {

				} else {
					int countSize = KcCoreService.CONTACTLIST.size();
					// At the top of the list no letter is current, so the letter view is hidden
					// and any highlight removed.
					if (firstVisibleItem == 0) {
						if (mCurrentLetterView != null) mCurrentLetterView.setVisibility(View.INVISIBLE);
						if (oldid != -100) {
							findViewById(oldid).setBackgroundResource(R.drawable.transparent);
							oldid = -100;
						}
					} else if (KcCoreService.CONTACTLIST == null || mCurrentLetterView == null || countSize <= 0) {

					} else {
						try {
							// List positions are offset by one from CONTACTLIST, so position 1
							// reads element 0; an index or empty-string error is caught below and
							// only logged.
							String contactPinYin = KcCoreService.CONTACTLIST.get(firstVisibleItem - 1).mContactFirstLetter;

							mCurrentLetter = contactPinYin.substring(0, 1);
							// The search starts at index 1, so mAzStr[0] is never matched; with
							// first letter "C", the entry equal to "C" is highlighted unless it
							// already is.
							for (int i = 1; i < mAzStr.length; i++) {
								if (mCurrentLetter.equals(mAzStr[i]) && mAzId[i] != oldid) {
									if (oldid != -100) findViewById(oldid).setBackgroundResource(R.drawable.transparent);
									oldid = mAzId[i];
									findViewById(mAzId[i]).setBackgroundResource(R.drawable.ic_hit_point);
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the keypad.
				mInputKeyboard.setVisibility(View.GONE);
			}
		});
	}

	private View.OnClickListener mSelectAllOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "g3GhooseAllClick");
			// The tag records what the next click does: "yes" selects all and "no" clears, so the
			// button must carry a tag before the first click, as none is set here.
			if (mSelectAllButton.getTag().toString().equals("yes")) {
				if (batchremove) {
					contactIdList.clear();
					// Copies every id, so later UNSELECT messages remove from this full set.
					contactIdList.addAll(allContactIdList);
					mConfirmButton.setText("删除(" + contactIdList.size() + ")");
				} else {
					listPhone.clear();
					listPhone.addAll(listAllPhone);
					mConfirmButton.setText("短信邀请(" + listPhone.size() + ")");
				}

				mSelectAllButton.setTag("no");
				mSelectAllButton.setText("取消全部");
				adapter.allSelect(true);
			} else {
				if (batchremove) {
					contactIdList.clear();
					mConfirmButton.setText("删除(" + contactIdList.size() + ")");
				} else {
					listPhone.clear();
					mConfirmButton.setText("短信邀请(" + listPhone.size() + ")");
				}

				mSelectAllButton.setTag("yes");
				mSelectAllButton.setText("选择全部");
				adapter.allSelect(false);
			}
		}
	};

	private View.OnClickListener mConfirmOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logs action 1122 with the milliseconds since onCreate.
			Resource.appendJsonAction(1122,
					(System.currentTimeMillis() - startTime));
			StringBuilder sbphone = new StringBuilder();
			for (int i = 0; i < listPhone.size(); i++) {
				// Only entries accepted by isPhoneNumber are kept, each followed by ';'.
				if(KcCoreService.isPhoneNumber(listPhone.get(i))){
					sbphone.append(listPhone.get(i) + ";");
				}
			}
			String sendPhonesString = sbphone.toString();
			try {
				// Drops the trailing separator: "a;b;" becomes "a;b". With nothing selected the
				// string stays empty and the SMS screen still opens.
				if (sendPhonesString.endsWith(";")) {
					int lastIndex = sendPhonesString.lastIndexOf(";");
					sendPhonesString = sendPhonesString.substring(0, lastIndex);
				}

			} catch (Exception e) {
			}
			Intent smsintent = new Intent(mContext, KcSmsActivity.class);
			smsintent.putExtra("smscontact", sendPhonesString);
			startActivity(smsintent);
		}
	};

	private View.OnClickListener mDeleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no ids selected the button does nothing.
			if (contactIdList.size() > 0) {
				showYesNoDialog("删除", "删除" + contactIdList.size() + "个联系人？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The selection is cleared only when deletion succeeds, so after a
								// failure the same ids stay selected for another attempt.
								boolean isSuc = KcUtil.deleteContactByContactId(mContext, contactIdList);
								if (isSuc) {
									contactIdList.clear();
									mConfirmButton.setText("删除(" + contactIdList.size() + ")");
								}
							}
						},
						null);
			}
		}
	};

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		// Both values are read whatever the message; a message without them yields null, which the
		// list calls below accept.
		String id = msg.getData().getString("_id");
		String phone = msg.getData().getString("phone");
		// UNSELECT removes an entry from the selection and SELECT adds one. Each message carries
		// both "_id" and "phone"; only the field for the current mode is used.
		switch (msg.what) {
			case MSG_ID_UNSELECT_CONTACT:
				if (batchremove) {
					// remove(Object) drops the first equal entry and is a no-op when the value is
					// absent.
					contactIdList.remove(id);
					mConfirmButton.setText("删除(" + contactIdList.size() + ")");
				} else {
					listPhone.remove(phone);
					mConfirmButton.setText("短信邀请(" + listPhone.size() + ")");
				}

				break;
			case MSG_ID_SELECT_CONTACT:
				if (batchremove) {
					contactIdList.add(id);
					mConfirmButton.setText("删除(" + contactIdList.size() + ")");
				} else {
					listPhone.add(phone);
					mConfirmButton.setText("短信邀请(" + listPhone.size() + ")");
				}

				break;
		}
	}

	/**
	 * 通讯录数据广播
	 */

	private BroadcastReceiver PhoneAndIdListUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the references to the full lists change; the current selection and button label
			// are kept.
			listAllPhone = KcCoreService.allContactsPhone;
			allContactIdList = KcCoreService.allContactsId;
		}
	};

	/**
	 * 隐藏系统键盘
	 */
	private void hideDigitsIM() {

		// Each touch suppresses the system keyboard and shows the keypad; returning false lets the
		// field still handle the touch itself.
		ctsKeywordEdt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// API 10 and below: removing the input type stops the keyboard from opening.
				if (Build.VERSION.SDK_INT <= 10) {
					ctsKeywordEdt.setInputType(InputType.TYPE_NULL);
				} else {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					// Both method names are tried by reflection, so whichever one this platform
					// has is called and the other's lookup failure is only logged.
					try {
						Class<EditText> cls = EditText.class;
						Method setSoftInputShownOnFocus;
						setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
						setSoftInputShownOnFocus.setAccessible(true);
						setSoftInputShownOnFocus.invoke(ctsKeywordEdt, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Class<EditText> cls = EditText.class;
						Method setShowSoftInputOnFocus;
						setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
						setShowSoftInputOnFocus.setAccessible(true);
						setShowSoftInputOnFocus.invoke(ctsKeywordEdt, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mInputKeyboard.setVisibility(View.VISIBLE);
				return false;
			}

		});
		// Hides any keyboard already open for the field's window when the screen is built.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ctsKeywordEdt.getWindowToken(), 0);

	}

	/**
	 * Returns true only when the keypad was showing and has just been hidden.
	 */
	private static boolean onKeyDownListener() {
		boolean ret = false;
		if (mInputKeyboard.getVisibility() == View.VISIBLE) {
			mInputKeyboard.setVisibility(View.GONE);
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a visible keypad and consumes the key; only when the keypad is already
		// gone does it reach the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (!onKeyDownListener()) {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; leaving the receiver registered past
		// destruction would leak it.
		unregisterReceiver(PhoneAndIdListUpdate);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Empties KcCoreService.smscontactphone each time the screen comes to the front, including
		// on return from the SMS screen.
		KcCoreService.smscontactphone.clear();
		super.onResume();
	}
}
