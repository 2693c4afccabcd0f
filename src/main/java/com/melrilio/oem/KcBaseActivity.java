package com.melrilio.oem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalor.base.CustomToast;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.velrilin.R;

/**
 * 界面基类: 标题栏、提示、进度框和对话框
 */
public class KcBaseActivity extends KcBaseLibActivity {

	protected TextView mTitleTextView;
	protected ImageView mRightIcon;
	protected TextView title_right_txt;
	protected View mBtnNavLeft;
	protected CustomToast mToast;
	protected ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToast = new CustomToast(this);
	}

	/** 在 setContentView 之后绑定标题栏 */
	protected void initTitleNavBar() {
		mTitleTextView = (TextView) findViewById(R.id.sys_title_txt);
		mBtnNavLeft = findViewById(R.id.btn_nav_left);
		mRightIcon = (ImageView) findViewById(R.id.btn_nav_right);
		title_right_txt = (TextView) findViewById(R.id.title_right_txt);
		mBtnNavLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HandleLeftNavBtn();
			}
		});
		View.OnClickListener right = new View.OnClickListener() {
			public void onClick(View v) {
				HandleRightNavBtn();
			}
		};
		mRightIcon.setOnClickListener(right);
		title_right_txt.setOnClickListener(right);
	}

	protected void showLeftNavaBtn() {
		mBtnNavLeft.setVisibility(View.VISIBLE);
	}

	protected void showRightNavaBtn() {
		mRightIcon.setVisibility(View.VISIBLE);
	}

	protected void showRightTxtBtn() {
		title_right_txt.setVisibility(View.VISIBLE);
	}

	protected void HandleLeftNavBtn() {
		finish();
	}

	protected void HandleRightNavBtn() {
	}

	protected void loadProgressDialog(String message) {
		loadProgressDialog(message, true);
	}

	protected void loadProgressDialog(String message, boolean cancelable) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	/** 关闭进度框, 可在任意线程调用 */
	protected void dismissProgressDialog() {
		final ProgressDialog dialog = mProgressDialog;
		mProgressDialog = null;
		if (dialog != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	protected boolean isLogin() {
		return KcUserConfig.checkHasAccount(mContext);
	}

	/** 已登录返回 true, 否则提示进入登录界面 */
	protected boolean isLogin(int msgId) {
		return KcUtil.isLogin(msgId, mContext);
	}

	protected void setEditTextTextSize(EditText editText) {
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Resource.TEXT_SIZE_DEFAULT);
	}

	protected void showMessageDialog(String title, String message) {
		showMessageDialog(title, message, false);
	}

	/** 单按钮提示; finishOnOk 为 true 时确定后关闭界面 */
	protected void showMessageDialog(String title, String message, final boolean finishOnOk) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (finishOnOk) {
					finish();
				}
			}
		});
		builder.create().show();
	}

	protected void showMessageDialog(int titleResId, String message, int dialogId,
			DialogInterface.OnClickListener okBtmListener, Context context, String okbutton) {
		KcUtil.showMessageDialog(titleResId, message, dialogId, okBtmListener, context, okbutton, null);
	}

	protected void showYesNoDialog(String title, String message, String okText, String cancelText,
			DialogInterface.OnClickListener okBtmListener, DialogInterface.OnClickListener cancelBtnListener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, okBtmListener);
		builder.setNegativeButton(cancelText, cancelBtnListener);
		builder.create().show();
	}

	protected void showYesNoDialog(int titleRes, int messageRes, DialogInterface.OnClickListener okBtmListener,
			DialogInterface.OnClickListener cancelBtnListener) {
		KcUtil.showYesNoDialog(titleRes, messageRes, okBtmListener, cancelBtnListener, mContext);
	}
}
