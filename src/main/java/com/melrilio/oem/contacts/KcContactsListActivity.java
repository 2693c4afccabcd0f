/*
 * Contact list built on KcBaseListActivity and embedded as the full-list child of the collection
 * screen, with an in-app number keypad (mInputKeyboard) used in place of the system soft keyboard
 * for the search field. The keypad view, context and selected-tab flag are static, so the host can
 * drive them through static methods, which need onCreate to have run first. Every show or hide of
 * the keypad is reported to inputNumberListener, taken from KC2011.inputThis. While scrolling, the
 * first letter of the contact above the first visible row highlights the matching entry in the
 * alphabet index.
 */
package com.melrilio.oem.contacts;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.melrilio.oem.KC2011;
import com.melrilio.oem.KcBaseListActivity;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.view.IKcInputNumberListener;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

public class KcContactsListActivity extends KcBaseListActivity {
	private static Context mContext;
	/**
	 * Starts true and is set by onCotactsTabsListener; onTabContactReselect opens the keypad only
	 * while it is true.
	 */
	private static boolean isAllContacts=true;
	private static LinearLayout mInputKeyboard  ;
	private InputMethodManager imm;
	public static IKcInputNumberListener inputNumberListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		initContact(true);
		mInputKeyboard = (LinearLayout) findViewById(R.id.input_keyboard);
	
		// The click listener set here is replaced later in onCreate by mDigintHindeButtonListener,
		// which also notifies inputNumberListener.
		findViewById(R.id.DigitHideButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputKeyboard.setVisibility(View.GONE);
			}
		});
		
		mContactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if (inputNumberListener != null) {
					// Only a drag with the finger hides the keypad; flinging or settling to idle
					// leave it as it is.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						
						mInputKeyboard.setVisibility(View.GONE);
						inputNumberListener.OnContactsInputNumber(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				if(KcCoreService.CONTACTLIST!=null) {
					int countSize=KcCoreService.CONTACTLIST.size();
					
					// At the top of the list the letter overlay is hidden and any highlight is
					// cleared; oldid equal to -100 means no index entry is highlighted.
					if (firstVisibleItem == 0) {
						if(mCurrentLetterView!=null){
							mCurrentLetterView.setVisibility(View.INVISIBLE);
						}
						if(oldid!=-100) {
							findViewById(oldid).setBackgroundResource(R.drawable.transparent);
							oldid = -100;
						}
					} else {
						if(KcCoreService.CONTACTLIST!=null&&mCurrentLetterView!=null){	
							if(countSize>0) {
								try {
                                    // Reads the contact one before firstVisibleItem; for example,
                                    // firstVisibleItem 5 takes contact 4. An index out of range or
                                    // an empty letter string throws and is caught below.
                                    String contactPinYin = KcCoreService.CONTACTLIST.get(
                                            firstVisibleItem - 1).mContactFirstLetter;
                                    mCurrentLetter = contactPinYin.substring(0, 1);
                                    // Starts at index 1, so mAzStr[0] never matches. Stops at the
                                    // first match; if that entry is already highlighted, nothing
                                    // changes.
                                    for (int i = 1; i < mAzStr.length; i++) {
                                        if (mCurrentLetter.equals(mAzStr[i]) && mAzId[i] != oldid) {
                                            if (oldid != -100) {
                                                findViewById(oldid).setBackgroundResource(
                                                        R.drawable.transparent);
                                            }
                                            oldid = mAzId[i];
                                            findViewById(mAzId[i]).setBackgroundResource(
                                                    R.drawable.ic_hit_point);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
							}
						}
					}
				}
			}
		});
		
		// When inputThis is null the listener stays null; every call to it is guarded.
		inputNumberListener = (IKcInputNumberListener)KC2011.inputThis;
		View mDigitHindeButton = findViewById(R.id.DigitHideButton);
		mDigitHindeButton.setOnClickListener(mDigintHindeButtonListener);

		initTitleNavBar();
		// 用数字键盘代替系统软键盘
		hideDigitsIM();
		KcApplication.getInstance().addActivity(this);
	}
	
	private void hideDigitsIM() {
		ctsKeywordEdt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// SDK 10 and below: input type TYPE_NULL blocks the soft keyboard. Newer SDKs try
				// both focus methods by reflection, each in its own try, so a method that is
				// missing does not stop the other.
				if (Build.VERSION.SDK_INT <= 10) {
					ctsKeywordEdt.setInputType(InputType.TYPE_NULL);
				}else {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					try {
					    Class<EditText> cls = EditText.class;
					    Method setSoftInputShownOnFocus;
					    setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
					    setSoftInputShownOnFocus.setAccessible(true);
					    setSoftInputShownOnFocus.invoke(ctsKeywordEdt, false);
				    }catch (Exception e) {
					    e.printStackTrace();
				    }
				    try {
					    Class<EditText> cls = EditText.class;
					    Method setShowSoftInputOnFocus;
					    setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
					    setShowSoftInputOnFocus.setAccessible(true);
					    setShowSoftInputOnFocus.invoke(ctsKeywordEdt, false);
				     }catch(Exception e){
					    e.printStackTrace();
				     }
				}
				
				if (inputNumberListener != null) {
					inputNumberListener.OnContactsInputNumber(true);
				}
				mInputKeyboard.setVisibility(View.VISIBLE);
				// Returns false so the EditText still handles the touch and keeps focus and
				// cursor.
				return false;
			}
		});
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		//系统软键盘，隐藏
		imm.hideSoftInputFromWindow(ctsKeywordEdt.getWindowToken(), 0);
	}
	
	
	/**
	 * 如果再次选择联系人TAB ,且当前选择的是全部联系人TAB,显示数字键盘
	 */
	public static void onTabContactReselect(){
		// Uses static fields, so it throws if onCreate has not yet set mInputKeyboard.
		int visibility = mInputKeyboard.getVisibility();	 
		if (isAllContacts && visibility == View.GONE) {
			MobclickAgent.onEvent(mContext,"efContactSearchTimes");
			mInputKeyboard.setVisibility(View.VISIBLE);
			if (inputNumberListener != null) {
				inputNumberListener.OnContactsInputNumber(true);
			}
		}
	}
	/**
	 * 根据选择的TAB 显示对应的布局
	 * @param isAllContact  true为选择全部联系人，否则为常用联系人
	 */
	public static void onCotactsTabsListener(boolean isAllContact){
		int visibility;
		isAllContacts=isAllContact;
		// On the full-list tab the listener is told the keypad's current visibility; on the
		// frequent tab it is told hidden, but the keypad view itself is not changed.
		if (isAllContact) {
			visibility = mInputKeyboard.getVisibility();
			if (visibility == View.VISIBLE) {
				if (inputNumberListener != null) {
					inputNumberListener.OnContactsInputNumber(true);
				}
				
			}else {
				if (inputNumberListener != null) {
					inputNumberListener.OnContactsInputNumber(false);
				}
			}
		}else {
			if (inputNumberListener != null) {
				inputNumberListener.OnContactsInputNumber(false);
			}
			
		}
	}
	
	/**
	 * 按Back 键隐藏键盘
	 */
	public static boolean onKeyDownListener()  {
		
		int visibility = mInputKeyboard.getVisibility();
		boolean isFlag = false;
		// Returns true only when it actually hid the keypad, so callers know whether the back
		// press was used up.
		if (visibility == View.VISIBLE) {
			
			mInputKeyboard.setVisibility(View.GONE);
			if (inputNumberListener != null) {
				inputNumberListener.OnContactsInputNumber(false);
			}
			isFlag = true;
		}
		return isFlag;
		
	}
	/**
	 * 键盘隐藏
	 */
	private View.OnClickListener mDigintHindeButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (inputNumberListener != null) {
				inputNumberListener.OnContactsInputNumber(false);
			}
			mInputKeyboard.setVisibility(View.GONE);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The first back press closes an open keypad; a back press with the keypad closed
			// posts counts and exits the application.
			if (!onKeyDownListener()) {
				KcUtil.PostCountAction(mContext);
				KcApplication.getInstance().exit();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onResume() {
		// The SMS contact list is cleared before super.onResume, so it is empty every time the
		// list comes back to the front.
		KcCoreService.smscontactphone.clear();
		super.onResume();
	}
}
