/*
 * Turns a push-message broadcast into one of three presentations, chosen by its display_type
 * extra. msgcenter and tips messages are stored as notices and followed by a second broadcast.
 * sysbroadcast and pushad become a status-bar notification, and popbox opens a dialog activity.
 * Action names, icon ids and the product name come from KcUserConfig rather than being fixed in
 * code. Any other display_type is ignored.
 */
package com.quadalor.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcNoticeItem;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;

public class KcNoticeBroadcastReceiver extends BroadcastReceiver {
	private NotificationManager m_NotificationManager;
	private Notification        m_Notification;
	/** 指定在点击通知时需要打开的Activity */
	private PendingIntent       m_PendingIntent;

	private static String TAG   = "ConnectionService";

	@Override
	public void onReceive(Context context, Intent intent)	{

		CustomLog.i(TAG, "KcCoreService.isAppOnForeground(mContext)="+KcCoreService.isAppOnForeground(context));

		CustomLog.i(TAG, "NotificationManager onReceive");
		Bundle bundle 			= intent.getExtras();
		String displaytype 		= KcCoreService.rtNoNullString(bundle.getString("display_type"));
		String messagebody 		= KcCoreService.rtNoNullString(bundle.getString("messagebody"));
		// The message type is recorded as 0 whatever the broadcast carries.
		String messagetype 		= "0";
		String messagetitle    	= KcCoreService.rtNoNullString(bundle.getString("messagetitle"));
		String ext_flag    		= KcCoreService.rtNoNullString(bundle.getString("ext_flag"));

		// An empty title falls back to the body, so the notice and notification still have title
		// text.
		if(messagetitle.length()==0)
			messagetitle=messagebody;

		String messagelink 		= KcCoreService.rtNoNullString(bundle.getString("messagelink"));
		String messagebuttontext = KcCoreService.rtNoNullString(bundle.getString("messagebuttontext"));
		String messagelinktype 	= KcCoreService.rtNoNullString(bundle.getString("messagelinktype"));
		String push_id 			= KcCoreService.rtNoNullString(bundle.getString("push_id"));

		// Stores the notice, adds its body to Resource.tips_List, and then sends a broadcast with
		// the update action name read from configuration.
		if(displaytype.equals("msgcenter")||displaytype.equals("tips"))
		{
			KcNoticeItem noticeItem = new KcNoticeItem();

			noticeItem.messageid = push_id;
			noticeItem.messagebody = messagebody;
			noticeItem.messagetype = messagetype;
			noticeItem.messagetitle = messagetitle;
			noticeItem.messagelink = messagelink;
			noticeItem.messagebuttontext = messagebuttontext;
			noticeItem.messagelinktype = messagelinktype;

			KcCoreService.addNoticeMsg(KcApplication.getContext(), noticeItem);

			Resource.tips_List.add(messagebody);

            Intent updateTipsDiaIntent = new Intent();
            updateTipsDiaIntent.setAction(KcUserConfig.getDataString(context, "DfineACTION_UPDATETIPSCONTENT"));
            context.sendBroadcast(updateTipsDiaIntent);


		} else if(displaytype.equals("sysbroadcast")||displaytype.equals("pushad")) {

			// Uses the legacy Notification fields and setLatestEventInfo. sysbroadcast and pushad
			// differ only in the icon key and in the title line shown.
			m_Notification = new Notification();
			m_Notification.tickerText = messagetitle;
			m_Notification.defaults  = Notification.DEFAULT_SOUND;
			m_Notification.flags |=  Notification.FLAG_AUTO_CANCEL;

			if(displaytype.equals("sysbroadcast")){
				m_Notification.icon = KcUserConfig.getDataInt(context, "action_icon_drawablevalue");
			}else if(displaytype.equals("pushad")){
				m_Notification.icon = KcUserConfig.getDataInt(context, "action_news_drawablevalue");
			}

			Intent mInten = new Intent(KcUserConfig.getDataString(context, "DfineSHOWNOTICEACTIVITY"));
			mInten.putExtra("messagelink", messagelink);
			mInten.putExtra("messagebody", messagebody);
			mInten.putExtra("push_id", push_id);
			mInten.putExtra("messagebuttontext", messagebuttontext);
			mInten.putExtra("messagelinktype", messagelinktype);
			mInten.putExtra("ext_flag", ext_flag);
			// Request code 0 with FLAG_UPDATE_CURRENT means a later notice overwrites the extras
			// of the existing PendingIntent instead of creating a second one.
			m_PendingIntent = PendingIntent.getActivity(context, 0, mInten,
														PendingIntent.FLAG_UPDATE_CURRENT);
			if(displaytype.equals("sysbroadcast")){
				m_Notification.setLatestEventInfo(context, KcUserConfig.getDataString(context, "DfineProduct")+"信息", messagetitle, m_PendingIntent);
			}else if(displaytype.equals("pushad")){
				m_Notification.setLatestEventInfo(context, messagetitle, messagetitle, m_PendingIntent);
			}

			m_NotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// cancelAll followed by notify with id 0 leaves only the latest of this app's
			// notifications visible.
			m_NotificationManager.cancelAll();
			m_NotificationManager.notify(0, m_Notification);


		} else if(displaytype.equals("popbox")) {

			Intent dialogIntent = new Intent(KcUserConfig.getDataString(context, "DfineSHOWDIALOG"));

			dialogIntent.putExtra("messagebody", messagebody);
			dialogIntent.putExtra("messagetitle", messagetitle);
			dialogIntent.putExtra("messagelink", messagelink);
			dialogIntent.putExtra("messagebuttontext", messagebuttontext);
			dialogIntent.putExtra("messagelinktype", messagelinktype);
			dialogIntent.putExtra("push_id", push_id);
			dialogIntent.putExtra("ext_flag", ext_flag);
			// NEW_TASK is required because the activity is started from a receiver and application
			// context, not from an Activity.
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			KcApplication.getContext().startActivity(dialogIntent);
		}
	}




}
