/*
 * Shows the "More" menu screen, whose rows are shown, hidden and labelled from values stored in
 * KcUserConfig, and whose clicks open other screens, most only when the network is up and some
 * only after a login check. onResume refreshes the dynamic rows: the contact-backup summary, the
 * unread notice badge, and the VIP, sign-in and make-money rows; a broadcast can also trigger the
 * notice refresh. For sign-in, a click compares today's date with the stored "InstallFirstTime".
 * On a new day, upsignininformation and UpSignin send a request through KcCoreService.
 * handleKcBroadcast turns the JSON reply into a handler message, and handleBaseMessage shows a
 * toast, or opens the shake screen and saves today's date. The back key posts statistics and exits
 * the whole application.
 */
package com.melrilio.oem.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import org.json.JSONException;
import org.json.JSONObject;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcBaseLibActivity;
import com.melrilio.oem.KcHtmlActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.recommend.KcMakeMoneyActivity;
import com.melrilio.oem.service.KcBakContactActivity;
import com.melrilio.oem.service.KcFavourableActivity;
import com.melrilio.oem.service.KcNoticeMsgActivity;
import com.melrilio.oem.service.KcSettingActivity;
import com.melrilio.oem.service.KcShakeActivity;
import com.melrilio.oem.service.KcSigninFirstActivity;
import com.melrilio.oem.weibo.WeiboActivity;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KcMoreActivity extends KcBaseActivity
{
	private LinearLayout mMoreFavourateLayout;
	private LinearLayout mMoreNoticeLayout;
	private LinearLayout mMoreBackupContactLayout;
	private LinearLayout mMoreSigninLayout;
	private LinearLayout mMoreSigninLineLayout;
	private LinearLayout mMoreMakemoenyLayout;
	private LinearLayout mMoreShareLayout;
	private LinearLayout mMoreVIPLayout;
	private LinearLayout mMoreVIPLineLayout;
	private LinearLayout mMoreMakemoenyLineLayout;
	private Button mBackupPromptButton;
	private Button mNoticePromptButton;
	private TextView mMoreVIPInfo;
	private TextView mMoreVIPDesc;

	/**
	 * HTML summary of the contact backup state, rebuilt in onResume and parsed with Html.fromHtml
	 * before display.
	 */
	private String ContactString;
	private TextView ContactText;
	private TextView makeMoneyTitle, makeMoneyPrompt, more_notice_titleTv;

	String TAG = "sign_in_front";
	/**
	 * sign_header, sign_explain and sign_mode keep the values copied from the last successful
	 * sign-in reply; the same values are also saved in KcUserConfig under matching keys.
	 */
	String sign_header = "";
	String sign_explain = "";
	String sign_mode = "";
	/**
	 * Default failure text shown in the toast; a server "reason" overwrites it, and because it is
	 * a field that reason stays in place for later failures on this screen.
	 */
	String msgString = "亲，签到人数过多，请稍后再试！";
	/**
	 * Click time in milliseconds, set when a sign-in is started; handleKcBroadcast subtracts it
	 * from the reply time to report how long the request took.
	 */
	private Long startTime;

	/**
	 * Values for Message.what, posted to mBaseHandler by handleKcBroadcast and dispatched in
	 * handleBaseMessage.
	 */
	private final int MSG_ID_Signin_front_Fail_Message = 1;
	private final int MSG_ID_Signin_front_Success_Message = 2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_layout_more);
		initTitleNavBar();
		mTitleTextView.setText("更多");
		showRightNavaBtn();
		init();
		IntentFilter noticeFilter = new IntentFilter();
		// The receiver is registered here and unregistered in onDestroy, so notice updates refresh
		// the badge only while this activity exists.
		noticeFilter.addAction("com.velrilin.updatenoticenum");// 要接受的广播
		registerReceiver(updateNoticeNum, noticeFilter);
		KcApplication.getInstance().addActivity(this);
	}

	/**
	 * Counts the entries with messagetype "0" in the shared KcCoreService list, and shows the
	 * title of the first such entry, cut to 14 characters. For example, types "1","0","0" give num
	 * = 2, the title of the second entry, and badge "2". With no such entry the placeholder text
	 * is shown and the badge hidden.
	 */
	private void loadNoticeNum()
	{
		int num = 0;
		for (int i = 0; i < KcCoreService.noticeViewList.size(); i++)
		{
			if (KcCoreService.noticeViewList.get(i).messagetype
					.equals("0"))
			{
				num++;
			}
		}
		if (KcCoreService.noticeViewList.size() >= 0 && num > 0)
		{
			for (int i = 0; i < KcCoreService.noticeViewList.size(); i++)
			{
				if (KcCoreService.noticeViewList.get(i).messagetype
						.equals("0"))
				{
					if (KcCoreService.noticeViewList.get(i).messagetitle
							.length() > 14)
					{
						more_notice_titleTv
								.setText(KcCoreService.noticeViewList.get(i).messagetitle
										.substring(0, 14));
					} else
					{
						more_notice_titleTv
								.setText(KcCoreService.noticeViewList.get(i).messagetitle);
					}
					break;
				}
			}
		} else
		{
			more_notice_titleTv.setText("目前暂无系统消息");
		}
		if (num > 0)
		{
			// Concatenating with "" passes a String; TextView.setText(int) would treat the number
			// as a resource id.
			mNoticePromptButton.setText("" + num);
			mNoticePromptButton.setVisibility(View.VISIBLE);
		} else
		{
			mNoticePromptButton.setVisibility(View.GONE);
		}

	}

	private BroadcastReceiver updateNoticeNum = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			loadNoticeNum();
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (updateNoticeNum != null)
			unregisterReceiver(updateNoticeNum);
	}

	@Override
	protected void HandleRightNavBtn()
	{
		// Records an analytics event before opening the settings screen.
		MobclickAgent.onEvent(mContext, "hgSettingClick");
		Intent intent = new Intent(mContext, KcSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * Must run after setContentView, since every lookup uses the inflated layout. The listener
	 * fields are set by field initializers when the object is built, so they are already non-null
	 * here.
	 */
	private void init()
	{
		mMoreFavourateLayout = (LinearLayout) findViewById(R.id.more_favourate_id);
		mMoreFavourateLayout.setOnClickListener(mMoreFavourateListener);

		mMoreNoticeLayout = (LinearLayout) findViewById(R.id.more_notice_id);
		mMoreNoticeLayout.setOnClickListener(mMoreNoticeListener);
		mNoticePromptButton = (Button) findViewById(R.id.notice_prompt_id);
		more_notice_titleTv = (TextView) findViewById(R.id.more_notice_title);

		mMoreSigninLayout = (LinearLayout) findViewById(R.id.more_signin_id);
		mMoreSigninLineLayout = (LinearLayout) findViewById(R.id.more_signin_line_id);
		mMoreSigninLayout.setOnClickListener(mMoreSigninListener);

		mMoreMakemoenyLayout = (LinearLayout) findViewById(R.id.more_makemoeny_id);
		mMoreMakemoenyLayout.setOnClickListener(mMoreMakemoenyListener);
		mMoreMakemoenyLineLayout = (LinearLayout) findViewById(R.id.more_makemoney_line_id);
		makeMoneyTitle = (TextView) findViewById(R.id.makemoney_title_id);
		makeMoneyPrompt = (TextView) findViewById(R.id.makemoney_prompt_id);

		ContactText = (TextView) findViewById(R.id.contact_text);
		mMoreBackupContactLayout = (LinearLayout) findViewById(R.id.more_backup_contact_id);
		mMoreBackupContactLayout.setOnClickListener(mMoreBackupContactListener);
		mBackupPromptButton = (Button) findViewById(R.id.backup_prompt_id);

		mMoreVIPLayout = (LinearLayout) findViewById(R.id.more_vip_id);
		mMoreVIPLineLayout = (LinearLayout) findViewById(R.id.more_vip_line_id);
		mMoreVIPInfo = (TextView) findViewById(R.id.more_vip_info);
		mMoreVIPDesc = (TextView) findViewById(R.id.more_vip_desc);
		mMoreVIPLayout.setOnClickListener(mMoreVIPListener);

		mMoreShareLayout = (LinearLayout) findViewById(R.id.more_share_id);
		mMoreShareLayout.setOnClickListener(mMoreShareListener);
	}

	/**
	 * Any "friend_onshow" value other than "no" (any case) shows the row. Title and prompt replace
	 * the layout text only when non-empty; the prompt is parsed as HTML.
	 */
	public void setLayoutMakeMoney()
	{
		if (KcUserConfig.getDataString(mContext, "friend_onshow")
				.equalsIgnoreCase("no"))
		{
			mMoreMakemoenyLayout.setVisibility(View.GONE);
			mMoreMakemoenyLineLayout.setVisibility(View.GONE);
		} else
		{
			mMoreMakemoenyLayout.setVisibility(View.VISIBLE);
			mMoreMakemoenyLineLayout.setVisibility(View.VISIBLE);
			// 赋值标题和描述
			String title = KcUserConfig.getDataString(mContext,
					"friend_title");
			if (title != null && title.length() > 0)
			{
				makeMoneyTitle.setText(title);
			}

			String prompt = KcUserConfig.getDataString(mContext,
					"friend_promot");
			if (prompt != null && prompt.length() > 0)
			{
				makeMoneyPrompt.setText(Html.fromHtml(prompt));
			}
		}
	}

	// 本地推送闹钟已设置且未开启签到显示开关时隐藏签到入口
	public void setLayoutDisplay()
	{
		// When the local-push alarm key holds any text and the show switch is false, the sign-in
		// row is hidden whatever "sign_onshow" says; otherwise it is shown only for "y" in any
		// case.
		if (KcUserConfig.getDataString(mContext,
				"jkey_action_localpush_alarm").length() != 0
				&& !KcUserConfig.getDataBoolean(mContext,
						"jkey_jzadandsigninshowswitch", false))
		{
			mMoreSigninLayout.setVisibility(View.GONE);
			mMoreSigninLineLayout.setVisibility(View.GONE);
		} else
		{
			if (KcUserConfig.getDataString(mContext, "sign_onshow")
					.equalsIgnoreCase("y"))
			{
				mMoreSigninLayout.setVisibility(View.VISIBLE);
				mMoreSigninLineLayout.setVisibility(View.VISIBLE);
			} else
			{
				mMoreSigninLayout.setVisibility(View.GONE);
				mMoreSigninLineLayout.setVisibility(View.GONE);
			}
		}
	}

	public void moreVIPLayout()
	{
		// Only "yes" in any case shows the VIP row; the description is rendered as HTML.
		if (KcUserConfig.getDataString(mContext, "vip_center_onshow")
				.equalsIgnoreCase("yes"))
		{
			mMoreVIPLayout.setVisibility(View.VISIBLE);
			mMoreVIPLineLayout.setVisibility(View.VISIBLE);
			mMoreVIPInfo.setText(KcUserConfig.getDataString(mContext,
					"vip_center_info"));
			mMoreVIPDesc.setText(Html.fromHtml(KcUserConfig
					.getDataString(mContext, "vip_center_desc")));
		} else
		{
			mMoreVIPLayout.setVisibility(View.GONE);
			mMoreVIPLineLayout.setVisibility(View.GONE);
		}

	}

	private View.OnClickListener mMoreFavourateListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			MobclickAgent.onEvent(mContext, "ghCostInfoClick");
			// Each network-gated row shows the same no-network toast instead of opening its
			// screen.
			if (KcNetWorkTools.isNetworkAvailable(mContext))
			{
				Intent morefavoure = new Intent(mContext,
						KcFavourableActivity.class);
				startActivity(morefavoure);
			} else
			{
				mToast.show(getResources().getString(
						R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
		}
	};

	private View.OnClickListener mMoreNoticeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (KcNetWorkTools.isNetworkAvailable(mContext))
			{
				Intent morefavoure = new Intent(mContext,
						KcNoticeMsgActivity.class);
				startActivity(morefavoure);
			} else
			{
				mToast.show(getResources().getString(
						R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
		}
	};

	private View.OnClickListener mMoreSigninListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (KcNetWorkTools.isNetworkAvailable(mContext))
			{
				// Continues only when isLogin returns true; the string resource is the prompt
				// passed for the not-logged-in case.
				if (isLogin(R.string.sign_in_login_prompt))
				{
					// Action 1123 gets the click time in seconds, while startTime keeps
					// milliseconds for the elapsed-time report.
					startTime = System.currentTimeMillis();
					Resource.appendJsonAction(1123,
							startTime / 1000);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					// 当前系统日期
					String installSecondTime = formatter.format(new Date());
					// 上次签到记录的日期
					String installFirstTimepare = KcUserConfig
							.getDataString(mContext,
									"InstallFirstTime");

					// "InstallFirstTime" is written only after a successful sign-in, so a failed
					// request leaves the old date and the next click asks the server again. On the
					// same day, sign_again picks the screen; this class only ever writes false to
					// it.
					if (!installSecondTime.equals(installFirstTimepare))
					{
						// 上传登陆成功后 签到信息
						upsignininformation();
						KcUserConfig.setData(mContext,
								"sign_again", false);
					} else
					{
						if (KcUserConfig.getDataBoolean(
								mContext, "sign_again", false))
						{

							Intent accountsingin = new Intent(mContext,
									KcSigninFirstActivity.class);
							startActivity(accountsingin);

						} else
						{
							Intent accountsingin = new Intent(mContext,
									KcShakeActivity.class);
							startActivity(accountsingin);
						}
					}

				}
			} else
			{
				mToast.show(getResources().getString(
						R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
		}
	};

	private View.OnClickListener mMoreMakemoenyListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			MobclickAgent.onEvent(mContext, "gjMakeMoneyClick");
			// Unlike the other rows, this one checks only the login, not the network.
			if (isLogin(R.string.recommend_friends_prompt))
			{
				Intent accountMackMoenyIntent = new Intent(mContext,
						KcMakeMoneyActivity.class);
				startActivity(accountMackMoenyIntent);
			}
		}
	};

	private View.OnClickListener mMoreBackupContactListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			MobclickAgent.onEvent(mContext, "goContactBackUpClick");
			if (KcNetWorkTools.isNetworkAvailable(mContext))
			{
				Intent intent = new Intent(mContext, KcBakContactActivity.class);
				startActivity(intent);
			} else
			{
				mToast.show(getResources().getString(
						R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
		}
	};
	private View.OnClickListener mMoreVIPListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (KcNetWorkTools.isNetworkAvailable(mContext))
			{
				if (isLogin(R.string.vip_login_prompt))
				{
					Intent intent = new Intent();
					String urlTo = KcUserConfig.getDataString(mContext,
							"vip_center_url");
					CustomLog.i(TAG, "urlTo=" + urlTo);
					String vipValidTime = KcUserConfig.getDataString(mContext,
							"VipValidtime");
					// A stored "VipValidtime" longer than one character sends flag "false"; null,
					// empty or one-character values send "true".
					if ((vipValidTime != null && vipValidTime.length() > 1))
					{
						intent.putExtra("flag", "false");
					} else
					{
						intent.putExtra("flag", "true");
					}
					intent.putExtra("url", urlTo);
					intent.putExtra("title", "VIP会员中心");
					intent.setClass(mContext, KcHtmlActivity.class);
					startActivity(intent);
				}
			} else
			{
				mToast.show(getResources().getString(
						R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}

		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();

		// For example, local 120 and server 100 give baknum 20, the "20 new contacts, back up
		// again" text and badge "20". Server 0 and local 50 give the "50 not backed up" text and
		// badge "50". Local 90 and server 100 give baknum -10, the "100 backed up" text and no
		// badge. The zero-server branch is checked first even when baknum is positive.
		int contactlocalnum = KcUserConfig.getDataInt(mContext,
				"ContactLocalNum");
		int contactservernum = KcUserConfig.getDataInt(mContext,
				"ContactServerNum");
		int baknum = KcUserConfig.getDataInt(mContext, "ContactLocalNum")
				- KcUserConfig.getDataInt(mContext, "ContactServerNum");
		// 如果服务器上的联系人数为0个则提示有多少人未备份
		if (contactservernum == 0)
		{
			ContactString = "有 <font color='red'>" + contactlocalnum
					+ "</font> 联系人尚未备份";
		}
		// 如果备份大于0且联系人差额不大于0表示成功备份了多少联系人
		else if (contactservernum > 0 && baknum <= 0)
		{
			ContactString = "已成功备份<font color='red'>" + contactservernum
					+ "个</font>联系人";
		}
		// 备份了之后又新增了，提示重新备份
		else if (baknum > 0)
		{
			ContactString = "新增<font color='red'>" + baknum
					+ "</font>个联系人，请重新备份";
		}
		ContactText.setText(Html.fromHtml(ContactString));

		if (baknum > 0)
		{
			mBackupPromptButton.setText("" + baknum);
			mBackupPromptButton.setVisibility(View.VISIBLE);
		} else
		{
			mBackupPromptButton.setVisibility(View.GONE);
		}
		// These refreshes run on every resume so the rows follow any config changes made on other
		// screens.
		loadNoticeNum();
		moreVIPLayout();
		setLayoutDisplay();
		setLayoutMakeMoney();

	}

	private void upsignininformation()
	{
		// The dialog is dismissed in handleBaseMessage, or directly on the "-99" path in
		// handleKcBroadcast.
		loadProgressDialog("正在进入,请稍候...");
		String acount = KcUserConfig.getDataString(mContext,
				"PREFS_ID_OF_KC");
		String pwd = KcUserConfig.getDataString(mContext,
				"PREFS_PASSWORD_OF_KC");
		// The stored password is sent as its MD5 hex string. The "sign" value is the MD5 of the
		// account followed by a fixed suffix.
		pwd = KcMd5.md5(pwd);
		String gSign = KcMd5.md5(acount + "SIGN_SALT_PLACEHOLDER");
		Bundle bundle = new Bundle();
		bundle.putString("action", "com.kc.logic.sign_in_front");
		bundle.putString("uid", acount);
		bundle.putString("pwd", pwd);
		bundle.putString("sign", gSign);
		UpSignin(bundle);
	}

	public void UpSignin(Bundle bundle)
	{
		// Called before kcBroadcastReceiver is replaced with a new receiver whose filter matches
		// the action sent in the bundle.
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.sign_in_front");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);
		Intent serviceIntent = new Intent(this, KcCoreService.class);
		serviceIntent.putExtras(bundle);
		startService(serviceIntent);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent)
	{
		super.handleKcBroadcast(context, intent);
		// The reply JSON sits in the "msg" extra. A null or malformed string, or a missing
		// "result" key, falls to the outer catch and posts a failure with the default text.
		String signStr = intent.getStringExtra("msg");
		Message message = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		try
		{
			JSONObject kcSign = new JSONObject(signStr);
			String signResult = kcSign.getString("result");
			Log.i(TAG, "signResult= " + signResult);
			// Action 2124 gets the milliseconds between the click and this reply.
			Resource.appendJsonAction(2124,
					System.currentTimeMillis()
							- startTime);
			// On result "0", each optional key is read in its own try block, so a missing
			// sign_header does not stop sign_explain or sign_mode from being saved.
			if (signResult.equals("0"))
			{
				try
				{
					signResult = kcSign
							.getString("sign_header");
				} catch (Exception e)
				{
					e.printStackTrace();
					signResult = null;
				}
				if (signResult != null)
				{
					sign_header = signResult.toString();
					KcUserConfig.setData(mContext,
							"sign_header", sign_header);
					Log.i(TAG, "sign_header = " + sign_header);
					Log.i(TAG, "KcUserConfig.JKey_sign_header = sign_header");
				}
				try
				{
					signResult = kcSign
							.getString("sign_explain");
					if (signResult != null)
					{
						sign_explain = signResult.toString();
						KcUserConfig.setData(mContext,
								"sign_explain", sign_explain);
						Log.i(TAG, "sign_explain = " + sign_explain);
						Log.i(TAG, "KcUserConfig.JKey_sign_explain = sign_explain");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					signResult = kcSign
							.getString("sign_mode");
					if (signResult != null)
					{
						sign_mode = signResult.toString();
						KcUserConfig.setData(mContext,
								"sign_mode", sign_mode);
						Log.i(TAG, "sign_mode = " + sign_mode);
						Log.i(TAG, "Resource.sign_mode = sign_mode");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				message.what = MSG_ID_Signin_front_Success_Message;

			} else
			{
				// On "-99" the dialog is closed at once. If the network check then fails, the
				// method returns without posting any message, so no toast appears. With the
				// network up it carries on to the reason text.
				if (signResult.equals("-99"))
				{
					dismissProgressDialog();
					if (!KcTestAccessPoint
							.isCurrentNetworkAvailable(mContext))
					{
						return;
					}

				}
				try
				{
					signResult = kcSign.getString("reason");
				} catch (JSONException e)
				{
					e.printStackTrace();
					signResult = null;
				}
				if (signResult != null)
				{
					msgString = signResult.toString();
					Log.i(TAG, "msgString = " + msgString);
				}
				bundle.putString("msgString", msgString);
				message.what = MSG_ID_Signin_front_Fail_Message;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			bundle.putString("msgString", "亲，签到人数过多，请稍后再试！");
			message.what = MSG_ID_Signin_front_Fail_Message;
		}
		// 这几句是将以上的信息封装到message对象里面
		message.setData(bundle);
		mBaseHandler.sendMessage(message);
	}

	@Override
	protected void handleBaseMessage(Message msg)
	{
		super.handleBaseMessage(msg);
		// The progress dialog is dismissed for every message, whatever its what value.
		dismissProgressDialog();
		switch (msg.what)
		{
		case MSG_ID_Signin_front_Fail_Message:
			mToast.show(msg.getData().getString("msgString"),
					Toast.LENGTH_SHORT);
			break;
		case MSG_ID_Signin_front_Success_Message:
			// After opening the shake screen, the current date is saved in "yyyy-MM-dd" form, so
			// later clicks on the same day skip the server request.
			Intent accountsingin = new Intent(mContext, KcShakeActivity.class);
			startActivity(accountsingin);
			Date curDate = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			KcUserConfig.getDataString(KcMoreActivity.this, "InstallFirstTime");
			// 记录本次签到的日期
			String installFirstTime = formatter.format(curDate);
			KcUserConfig.setData(KcMoreActivity.this,
					"InstallFirstTime", installFirstTime);
			break;
		default:
			break;
		}
	}

	private View.OnClickListener mMoreShareListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			// WeiboActivity receives "0", the title text and the HTML award text under the
			// "AboutBusiness" key.
			String[] strArray = new String[]
			{ "0", "分享有礼", weibo_award_str };
			intent.putExtra("AboutBusiness", strArray);
			intent.setClass(mContext, WeiboActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Set when the object is built, before any click can happen, so the listener above sees the
	 * full text even though this field is declared after it.
	 */
	String weibo_award_str = "通过以上方式分享SKY，对方成功激活后，您将获得<font color=red>1.5元/人</font>奖励；"
			+ "对方若成功充值,您还可获得该<font color=red>充值金额10%</font>的奖励。"
			+ "<br/><br/>"
			+ "<font color=#269920>注：对方需通过分享地址注册，登录软件后算激活成功。</font>";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed: statistics are posted and the whole application exits instead of only
		// this screen closing. Other keys go to the superclass.
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// 上传统计并退出
			KcUtil.PostCountAction(mContext);
			KcApplication.getInstance().exit();
			ret = true;
		} else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
