package com.melrilio.oem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilio.oem.contacts.KcContactDetailsActivity;
import com.melrilio.oem.recommend.KcContactsSelectActivity;
import com.melrilio.oem.recommend.KcSearchEngine;
import com.quadalor.base.CustomToast;
import com.quadalor.base.KcContactItem;
import com.quadalor.base.KcCoreService;
import com.velrilin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表界面基类: 标题栏、提示条和联系人列表
 */
public class KcBaseListActivity extends KcBaseLibListActivity {

	protected TextView mTitleTextView;
	protected ImageView mRightIcon;
	protected CustomToast mToast;

	/** 标题栏提示条 */
	protected View userLeader;
	protected View small_title;
	protected TextView tipsContent;

	/** 联系人列表 (initContact) */
	protected ListView mContactListView;
	protected EditText ctsKeywordEdt;
	protected View mSelectContactLayout;
	protected View mCurrentLetterView;
	protected String mCurrentLetter = "";
	protected String[] mAzStr;
	protected int[] mAzId;
	protected int oldid = -100;
	protected KcContactsAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToast = new CustomToast(this);
	}

	/** 在 setContentView 之后绑定标题栏 */
	protected void initTitleNavBar() {
		mTitleTextView = (TextView) findViewById(R.id.sys_title_txt);
		mRightIcon = (ImageView) findViewById(R.id.btn_nav_right);
		small_title = mTitleTextView;
		userLeader = findViewById(R.id.title_tips_layout);
		tipsContent = (TextView) findViewById(R.id.title_tips_content);
	}

	protected void showYesNoDialog(String title, String message, DialogInterface.OnClickListener okBtmListener,
			DialogInterface.OnClickListener cancelBtnListener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", okBtmListener);
		builder.setNegativeButton("取消", cancelBtnListener);
		builder.create().show();
	}

	/** 设置联系人列表界面 (搜索框、A-Z 索引、数字键盘), 数据取自 KcCoreService.CONTACTLIST; allContacts 为 false 时为多选模式 */
	protected void initContact(boolean allContacts) {
		setContentView(R.layout.kc_contacts_list);
		mContactListView = getListView();
		ctsKeywordEdt = (EditText) findViewById(R.id.contacts_keyword_edt);
		mSelectContactLayout = findViewById(R.id.contacts_select_layout);
		mCurrentLetterView = findViewById(R.id.contacts_current_letter);
		adapter = new KcContactsAdapter(allContacts);
		if (!allContacts) {
			adapter.allSelect(false);
		}
		setListAdapter(adapter);
		mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.onItemClick(position);
			}
		});
		initAzIndex((LinearLayout) findViewById(R.id.contacts_az_index));
		initKeyboard((ViewGroup) findViewById(R.id.input_keyboard));
		ctsKeywordEdt.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				adapter.refresh();
			}
		});
		contactsUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				adapter.refresh();
			}
		};
		registerReceiver(contactsUpdateReceiver, new IntentFilter("contactphoneandiddataupdate"));
	}

	private BroadcastReceiver contactsUpdateReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contactsUpdateReceiver != null) {
			unregisterReceiver(contactsUpdateReceiver);
			contactsUpdateReceiver = null;
		}
	}

	/** A-Z 索引 (mAzStr[0] 为 "#", 排在最后), 点击字母跳到该字母的第一个联系人 */
	private void initAzIndex(LinearLayout indexLayout) {
		mAzStr = new String[27];
		mAzId = new int[27];
		for (int k = 1; k <= 27; k++) {
			int i = k % 27;
			mAzStr[i] = i == 0 ? "#" : String.valueOf((char) ('A' + i - 1));
			mAzId[i] = View.generateViewId();
			TextView letterView = new TextView(this);
			letterView.setId(mAzId[i]);
			letterView.setText(mAzStr[i]);
			letterView.setGravity(Gravity.CENTER);
			letterView.setTextSize(10);
			letterView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String letter = ((TextView) v).getText().toString();
					for (int p = 0; p < adapter.getCount(); p++) {
						if (letter.equals(((KcContactItem) adapter.getItem(p)).mContactFirstLetter)) {
							mContactListView.setSelection(p);
							break;
						}
					}
					((TextView) mCurrentLetterView).setText(letter);
					mCurrentLetterView.setVisibility(View.VISIBLE);
					mCurrentLetterView.postDelayed(new Runnable() {
						public void run() {
							mCurrentLetterView.setVisibility(View.INVISIBLE);
						}
					}, 1000);
				}
			});
			indexLayout.addView(letterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	/** 数字键盘: 带 tag 的按键, tag 为数字时输入, 为 "del" 时删除一位 */
	private void initKeyboard(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View key = group.getChildAt(i);
			if (key instanceof ViewGroup) {
				initKeyboard((ViewGroup) key);
			} else if (key.getTag() != null) {
				key.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Editable text = ctsKeywordEdt.getText();
						if (!"del".equals(v.getTag())) {
							text.append(v.getTag().toString());
						} else if (text.length() > 0) {
							text.delete(text.length() - 1, text.length());
						}
					}
				});
			}
		}
	}

	/**
	 * 联系人列表适配器: 无关键字时为 KcCoreService.CONTACTLIST (按首字母分组), 否则为 KcSearchEngine 的结果;
	 * 浏览模式点击打开联系人详情, 多选模式勾选发送 what=0x0c (选中) / 0x16 (取消), 带 "_id" 和 "phone"
	 */
	protected class KcContactsAdapter extends BaseAdapter {
		private boolean browse;
		private List<KcContactItem> items = KcCoreService.CONTACTLIST;

		public KcContactsAdapter(boolean browse) {
			this.browse = browse;
		}

		/** 按搜索框的内容重新取数据 */
		public void refresh() {
			String keyword = ctsKeywordEdt.getText().toString().trim();
			if (keyword.length() == 0) {
				items = KcCoreService.CONTACTLIST;
			} else {
				items = KcSearchEngine.searchItems(new ArrayList<KcContactItem>(KcCoreService.CONTACTLIST), keyword);
			}
			notifyDataSetChanged();
		}

		public void allSelect(boolean select) {
			for (KcContactItem item : KcCoreService.CONTACTLIST) {
				item.isSelect = select;
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.kc_contacts_list_item, parent, false);
			}
			KcContactItem item = items.get(position);
			TextView letterView = (TextView) convertView.findViewById(R.id.contacts_item_letter);
			letterView.setText(item.mContactFirstLetter);
			boolean newGroup = items == KcCoreService.CONTACTLIST && (position == 0
					|| !item.mContactFirstLetter.equals(items.get(position - 1).mContactFirstLetter));
			letterView.setVisibility(newGroup ? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.contacts_item_name)).setText(item.mContactName);
			((TextView) convertView.findViewById(R.id.contacts_item_number)).setText(item.mContactPhoneNumber);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.contacts_item_check);
			check.setVisibility(browse ? View.GONE : View.VISIBLE);
			check.setChecked(item.isSelect);
			return convertView;
		}

		public void onItemClick(int position) {
			KcContactItem item = items.get(position);
			if (browse) {
				Intent intent = new Intent(mContext, KcContactDetailsActivity.class);
				intent.putExtra("CONTACTID", item.mContactId);
				intent.putExtra("NUMS", item.phoneNumList);
				intent.putExtra("NAME", item.mContactName);
				intent.putExtra("LOCALS", item.localNameList);
				startActivity(intent);
			} else {
				item.isSelect = !item.isSelect;
				notifyDataSetChanged();
				Message msg = mBaseHandler.obtainMessage(item.isSelect
						? KcContactsSelectActivity.MSG_ID_SELECT_CONTACT : KcContactsSelectActivity.MSG_ID_UNSELECT_CONTACT);
				Bundle data = new Bundle();
				data.putString("_id", item.mContactId);
				data.putString("phone", item.mContactPhoneNumber);
				msg.setData(data);
				msg.sendToTarget();
			}
		}
	}
}
