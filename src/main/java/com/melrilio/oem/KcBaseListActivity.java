package com.melrilio.oem;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalor.base.CustomToast;
import com.velrilin.R;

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

	/** 设置联系人列表界面; allContacts 为 false 时为多选模式 (SKELETON: issue 6) */
	protected void initContact(boolean allContacts) {
	}

	/** 联系人列表适配器 (SKELETON: issue 6) */
	protected class KcContactsAdapter extends BaseAdapter {
		public void allSelect(boolean select) {
		}

		public int getCount() {
			return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			return convertView;
		}
	}
}
