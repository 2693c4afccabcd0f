/*
 * Schedules staged local reminder notifications through AlarmManager and keeps all of its progress
 * in KcUserConfig: the stage code, a comma-separated list of randomized fire times, a cursor into
 * that list and a backoff count for the follow-up stages. startT1Alarm, startT2Alarm and
 * startT3Alarm each arm a single delayed alarm. When an alarm arrives, localPushBroadcast is given
 * its code; on the first arrival it builds and stores a fresh list of times, and on each later
 * arrival it posts one notification and arms the next stored time. When a T2 or T3 list runs out,
 * the matching T2_1 or T3_1 alarm takes over, with waits of 2, 4 and then 8 days between rounds.
 * turnOnDeviceRestartAlarm re-arms from the stored state after a reboot, and setRecSucceedState
 * ends the sequence.
 */
package com.quadalor.msg;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcRc4;
import com.quadalor.base.KcUserConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Deprecation warnings are silenced because the class uses Date's hour, minute and second
 * accessors and the field-based Notification API with setLatestEventInfo.
 */
@SuppressWarnings("deprecation")
public class KcLocalPush
{
	/**
	 * Stage codes stored under "jkey_localpushstate". A starter writes 0, 2 or 4 when it arms a
	 * stage's first delayed alarm. The first arrival of that alarm in localPushBroadcast moves the
	 * stage to 1, 3 or 5 while the stored schedule runs. As char constants they are also valid int
	 * case labels in the switches that read the stage back through getDataInt.
	 */
	private static final char KC_ACTION_INSTOREG		=	'\0';
	private static final char KC_ACTION_INSNOREG		=	'\1';
	private static final char KC_ACTION_REGTOEXP		=	'\2';
	private static final char KC_ACTION_REGNOEXP		=	'\3';
	private static final char KC_ACTION_EXPTOREC		=	'\4';
	private static final char KC_ACTION_EXPNOREC		=	'\5';
	/**
	 * Terminal stage, written by setRecSucceedState. Neither closeStartAlarm nor
	 * turnOnDeviceRestartAlarm has a case for 6, so once it is stored nothing is cancelled or
	 * re-armed anymore.
	 */
	private static final char KC_ACTION_RECSUCCEED		=	'\6';	// 充值成功
	
	
	/**
	 * Evaluates to (3 << 3) | 7 = 24 | 7 = 31.
	 */
	private static final char KC_ACTION_REGNOEXP_T2_1		=	('\3' << 3) | '\7';
	/**
	 * This is the character '3', whose numeric value is 51; it is not the value 3 used by
	 * KC_ACTION_REGNOEXP.
	 */
	private static final char KC_ACTION_EXPNOREC_T3_1		=	'3';
	
	/**
	 * Delay from a starter call to the stage's first alarm: 4 h for T1 (14,400,000 ms), 24 h for
	 * T2 and 72 h for T3. The products are computed in int before widening, which holds because
	 * the largest, 72 h, is 259,200,000 ms.
	 */
	private static final long	KC_INSTOREG_DATE		=	4*60*60*1000;
	private static final long	KC_REGTOEXP_DATE		=	24*60*60*1000;
	private static final long	KC_EXPTOREC_DATE		=	72*60*60*1000;	
	/**
	 * Delays from the end of a T3 or T2 list to the first T3_1 (48 h) or T2_1 (5 h) alarm; the log
	 * lines in localPushBroadcast print them as 2880 and 300 minutes.
	 */
	private static final long	KC_T3_1_DATE			=	48*60*60*1000;
	private static final long	KC_T2_1_DATE		=	5 * 60 * 60 * 1000;
	
	
	/**
	 * Base unit of the T2_1/T3_1 backoff. A wait is this value times the stored count times 2, so
	 * count 4 gives 8 days (691,200,000 ms).
	 */
	private static final long	KC_T2_1AndT3_1_CYCLE		=	1*24*60*60*1000;	// 每隔1天
	private static KcLocalPush  sInstance = null;
	/**
	 * Lazily creates the single shared instance on its first call, so the notification fields
	 * below belong to that one object.
	 */
	public static KcLocalPush getInstance(){
		if(sInstance == null){
			sInstance = new KcLocalPush();
		}
		return sInstance;
	}
	
	/**
	 * Alarm codes, used both as the PendingIntent request code and as the "pushaction" extra of
	 * the broadcast. Each stage therefore owns one alarm slot that can be replaced or cancelled on
	 * its own, and localPushBroadcast learns which stage fired from the value it is passed.
	 */
	private static final int AlarmT1 = 0;
	private static final int AlarmT2 = 1;
	private static final int AlarmT3 = 2;
	private static final int AlarmT2_1= 3;	
	private static final int AlarmT3_1= 4;
	
	/**
	 * Rewritten by every sendNotificon call; they hold the last notification built and are read
	 * nowhere else.
	 */
	private Notification m_Notification;
	private NotificationManager m_NotificationManager;
	private PendingIntent m_PendingIntent;
	/**
	 * 设置T1推送时间点
	 * @param mContext
	 * @param installtime 计算推送时间点所用的基准时间
	 */
	private void setT1PushDate(Context mContext, long installtime){
		// Builds four fire times from two daily windows, 11:00–15:00 and 18:00–23:00, taken on the
		// day of installtime, and keeps only windows not yet over. Each time is a uniform random
		// point in its window, Math.round(random*span)+start; a window already in progress draws
		// from now to its end instead.
		ArrayList<Long> PushDate = new ArrayList<Long>();
		long date1 = createLongTypeDate(installtime, 11, 0, 0);
		long date2 = createLongTypeDate(installtime, 15, 0, 0);
		long date3 = createLongTypeDate(installtime, 18, 0, 0);
		long date4 = createLongTypeDate(installtime, 23, 0, 0);
		long curDate = System.currentTimeMillis();
		
		// Example: at 16:00 the third branch applies, giving one time in today's 18–23 window, one
		// each in tomorrow's 11–15 and 18–23 windows, and one in 11–15 the day after. A current
		// time exactly equal to a boundary matches no branch because every test is strict, and the
		// list stays empty.
		if(curDate<date1){
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3+1*24*60*60*1000);
		}else if(curDate>date1 &&curDate<date2){
			PushDate.add(Math.round(Math.random()*(date2-curDate))+curDate);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3+1*24*60*60*1000);
		}else if(curDate>date2 &&curDate<date3){
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+2*24*60*60*1000);
		}else if(curDate>date3 &&curDate<date4){
			PushDate.add(Math.round(Math.random()*(date4-curDate))+curDate);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+2*24*60*60*1000);
		}else if(curDate>date4){
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+2*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3+2*24*60*60*1000);
		}
		
		try{
			// The list is stored as "t0,t1,t2,t3," under the one key shared by every stage,
			// replacing any older list. String.split drops the trailing empty piece, so readers
			// see exactly the entries written. Only positive times are appended.
			StringBuffer saveDate = new StringBuffer();
			for(int i=0; i<PushDate.size(); i++){
				if(PushDate.get(i)>0){
					CustomLog.i("PUSH", i+" = "+new Date(PushDate.get(i)).toString());
					saveDate.append(String.valueOf(PushDate.get(i))+",");
				}
			}	
			CustomLog.i("PUSH", "date = "+saveDate.toString());
			KcUserConfig.setData(mContext, "jkey_localpushdates", saveDate.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置T2或T3推送时间点
	 * @param mContext
	 * @param regtime 计算推送时间点所用的基准时间
	 */
	private void setT2OrT3PushDate(Context mContext, long regtime){
		// Uses the same two windows as setT1PushDate but keeps only the next two open slots, so
		// each T2 or T3 schedule yields two notifications. Example: at 19:30 the fourth branch
		// draws one time between now and 23:00 and one in tomorrow's 11–15 window.
		ArrayList<Long> PushDate = new ArrayList<Long>();
		long date1 = createLongTypeDate(regtime, 11, 0, 0);
		long date2 = createLongTypeDate(regtime, 15, 0, 0);
		long date3 = createLongTypeDate(regtime, 18, 0, 0);
		long date4 = createLongTypeDate(regtime, 23, 0, 0);
		long curDate = System.currentTimeMillis();
		
		if(curDate<date1){
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3);
		}else if(curDate>date1 &&curDate<date2){
			PushDate.add(Math.round(Math.random()*(date2-curDate))+curDate);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3);
			
		}else if(curDate>date2 &&curDate<date3){
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
		}else if(curDate>date3 &&curDate<date4){
			PushDate.add(Math.round(Math.random()*(date4-curDate))+curDate);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
		}else if(curDate>date4){
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3+1*24*60*60*1000);
		}
		
		try{
			StringBuffer saveDate = new StringBuffer();
			for(int i=0; i<PushDate.size(); i++){
				if(PushDate.get(i)>0){
					CustomLog.i("PUSH", i+" = "+new Date(PushDate.get(i)).toString());
					saveDate.append(String.valueOf(PushDate.get(i))+",");
				}
			}	
			CustomLog.i("PUSH", "date = "+saveDate.toString());
			KcUserConfig.setData(mContext, "jkey_localpushdates", saveDate.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置T2_1或T3_1推送时间点
	 * @param mContext
	 * @param regtime 计算推送时间点所用的基准时间
	 */
	private void setT2_1OrT3_1PushDate(Context mContext, long regtime){
		// Seven boundaries mark four daily windows, 8–10, 11–15, 16–19 and 19–23, where the last
		// window begins where the third ends. The branches pick the next four windows not yet
		// over; a running window starts at now, and later windows roll to the next day.
		ArrayList<Long> PushDate = new ArrayList<Long>();
		long date1 = createLongTypeDate(regtime, 8, 0, 0);
		long date2 = createLongTypeDate(regtime, 10, 0, 0);
		long date3 = createLongTypeDate(regtime, 11, 0, 0);
		long date4 = createLongTypeDate(regtime, 15, 0, 0);
		long date5 = createLongTypeDate(regtime, 16, 0, 0);
		long date6 = createLongTypeDate(regtime, 19, 0, 0);
		long date7 = createLongTypeDate(regtime, 23, 0, 0);		
		
		long curDate = System.currentTimeMillis();
		
		// Example: at 10:30 (between date2 and date3) the list is today's 11–15, 16–19 and 19–23
		// plus tomorrow's 8–10. At 12:00 the first entry instead lies between now and 15:00.
		if(curDate<date1){
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3);
			PushDate.add(Math.round(Math.random()*(date6-date5))+date5);
			PushDate.add(Math.round(Math.random()*(date7-date6))+date6);
		}else if(curDate>date1 &&curDate<date2){
			PushDate.add(Math.round(Math.random()*(date2-curDate))+curDate);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3);
			PushDate.add(Math.round(Math.random()*(date6-date5))+date5);
			PushDate.add(Math.round(Math.random()*(date7-date6))+date6);
		}else if(curDate>date2 &&curDate<date3){			
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3);
			PushDate.add(Math.round(Math.random()*(date6-date5))+date5);
			PushDate.add(Math.round(Math.random()*(date7-date6))+date6);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
		}else if(curDate>date3 &&curDate<date4){			
			PushDate.add(Math.round(Math.random()*(date4-curDate))+curDate);
			PushDate.add(Math.round(Math.random()*(date6-date5))+date5);
			PushDate.add(Math.round(Math.random()*(date7-date6))+date6);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
		}else if(curDate>date4 &&curDate<date5){			
			PushDate.add(Math.round(Math.random()*(date6-date5))+date5);
			PushDate.add(Math.round(Math.random()*(date7-date6))+date6);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3+1*24*60*60*1000);
		}else if(curDate>date5 &&curDate<date6){			
			PushDate.add(Math.round(Math.random()*(date6-curDate))+curDate);
			PushDate.add(Math.round(Math.random()*(date7-date6))+date6);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3+1*24*60*60*1000);
		}else if(curDate>date6 &&curDate<date7){			
			PushDate.add(Math.round(Math.random()*(date7-curDate))+curDate);
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date6-date5))+date5+1*24*60*60*1000);			
		}else if(curDate>date7){
			PushDate.add(Math.round(Math.random()*(date2-date1))+date1+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date4-date3))+date3+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date6-date5))+date5+1*24*60*60*1000);
			PushDate.add(Math.round(Math.random()*(date7-date6))+date6+1*24*60*60*1000);			
		}

		try{
			StringBuffer saveDate = new StringBuffer();
			for(int i=0; i<PushDate.size(); i++){
				if(PushDate.get(i)>0){
					CustomLog.i("PUSH", i+" = "+new Date(PushDate.get(i)).toString());
					saveDate.append(String.valueOf(PushDate.get(i))+",");
				}
			}	
			CustomLog.i("PUSH", "date = "+saveDate.toString());
			KcUserConfig.setData(mContext, "jkey_localpushdates", saveDate.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	
	
	/**
	 * 生成时间 long 型
	 * @param datelong date.gettime()类型时间
	 * @param hours 时
	 * @param minute 分
	 * @param second 秒
	 * @return long 型时间
	 */
	
	private long createLongTypeDate(long datelong, int hours, int minute, int second) {
		// Returns 0 for a base of 0; otherwise a time on the same local calendar day with hour,
		// minute and second replaced. Milliseconds are kept from datelong because these setters
		// leave them alone, so a base of 14:37:12.345 with (11,0,0) gives 11:00:00.345 that day.
		if(datelong==0) return 0;
		Date retdate = new Date(datelong);
		retdate.setHours(hours);// 设置几点
		retdate.setMinutes(minute);// 设置几分
		retdate.setSeconds(second);// 设置几秒
		return retdate.getTime();
	}
	
	private void setAlarmTime(Context context, long timeInMillis, int requestCode){
		CustomLog.i("PUSH", "----PUSH时间点："+new Date(timeInMillis).toString());
		// Records the readable fire time of the most recent alarm under JKey_PushAlarmStartDate;
		// nothing in this class reads it back.
		KcUserConfig.setData(context, "JKey_PushAlarmStartDate", new Date(timeInMillis).toString());
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(KcUserConfig.getDataString(context, "jkey_action_localpush_alarm"));
		intent.putExtra("pushaction", requestCode);
		// With flags 0, an existing PendingIntent for the same action and request code is returned
		// as it is, and AlarmManager.set replaces any alarm already set for it. Each code
		// therefore has at most one pending alarm, and re-arming a stage moves that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, 0);
		// RTC_WAKEUP uses wall-clock time and wakes the device. Such alarms are lost on reboot,
		// and turnOnDeviceRestartAlarm re-arms them from the stored state.
		alarm.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
	}
	
	private void closeAlarm(Context context, int requestCode){
		// Rebuilds a PendingIntent equal to the one setAlarmTime made (same action and request
		// code; extras do not count for matching), which lets cancel find the pending alarm.
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(KcUserConfig.getDataString(context, "jkey_action_localpush_alarm"));
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, 0);
		alarm.cancel(sender);
	}
	
	/**
	 * Maps the stored stage to the alarm that stage owns. Stages 0/1 use T1, 2/3 use T2, 4/5 use
	 * T3, 31 uses T2_1 and 51 uses T3_1; stage 3 (5) also arms T2_1 (T3_1) once its schedule runs
	 * out, so that alarm is cancelled with it. Stage 6 and unknown values cancel nothing.
	 */
	private void closeStartAlarm(Context context){
		int localPushState = KcUserConfig.getDataInt(context, "jkey_localpushstate");
		
		switch(localPushState){
		case KC_ACTION_INSTOREG://T1
		case KC_ACTION_INSNOREG://T1
			closeAlarm(context, AlarmT1);
			break;	
		case KC_ACTION_REGTOEXP://T2
		case KC_ACTION_REGNOEXP://T2
			closeAlarm(context, AlarmT2);
			closeAlarm(context, AlarmT2_1);
			break;
		case KC_ACTION_EXPTOREC://T3
		case KC_ACTION_EXPNOREC://T3
			closeAlarm(context, AlarmT3);
			closeAlarm(context, AlarmT3_1);
			break;				
		case KC_ACTION_REGNOEXP_T2_1://T2_1
			closeAlarm(context, AlarmT2_1);
			break;
		case KC_ACTION_EXPNOREC_T3_1://T3_1
			closeAlarm(context, AlarmT3_1);
			break;			
		}
	}
	
	/**
	 * 启动T1定时器
	 * @param mContext
	 */
	public void startT1Alarm(Context mContext){
		// As in the other starters and in the restart, success and reboot methods, nothing happens
		// unless "jkey_action_localpush_alarm" holds an action. The cursor is reset to 0 so that
		// the first arrival builds a new T1 list, the stage becomes 0, and one alarm is set 4
		// hours out. Unlike the T2 and T3 starters, this one cancels no alarm of another stage.
		if(KcUserConfig.getDataString(mContext, "jkey_action_localpush_alarm").length()>0){
			KcUserConfig.setData(mContext, KcUserConfig.JKey_PushSendIndex, 0);
			KcUserConfig.setData(mContext, "jkey_localpushstate", KC_ACTION_INSTOREG);
			setAlarmTime(mContext, System.currentTimeMillis()+KC_INSTOREG_DATE, AlarmT1);
			CustomLog.i("PUSH", "启动T1定时器：240分钟");
		}		
	}
	
	/**
	 * 启动T2定时器
	 * @param mContext
	 */
	public void startT2Alarm(Context mContext){
		if(KcUserConfig.getDataString(mContext, "jkey_action_localpush_alarm").length()>0){
			// closeStartAlarm reads the stage that is still stored to decide what to cancel, so it
			// must run before the stage is set to 2. After it runs, the old stage's alarm,
			// including any pending follow-up alarm, is gone.
			closeStartAlarm(mContext);
			KcUserConfig.setData(mContext, KcUserConfig.JKey_PushSendIndex, 0);
			KcUserConfig.setData(mContext, "jkey_localpushstate", KC_ACTION_REGTOEXP);
			setAlarmTime(mContext, System.currentTimeMillis()+KC_REGTOEXP_DATE, AlarmT2);
			CustomLog.i("PUSH", "启动T2定时器：1440分钟");
		}		
	}
	
	/**
	 * 启动T3定时器
	 * @param mContext
	 */
	public void startT3Alarm(Context mContext){
		if(KcUserConfig.getDataString(mContext, "jkey_action_localpush_alarm").length()>0){
			closeStartAlarm(mContext);
			// Same order as in startT2Alarm: cancel by the old stage first, then store stage 4,
			// reset the cursor and arm T3 72 hours out.
			KcUserConfig.setData(mContext, KcUserConfig.JKey_PushSendIndex, 0);			
			KcUserConfig.setData(mContext, "jkey_localpushstate", KC_ACTION_EXPTOREC);
			setAlarmTime(mContext, System.currentTimeMillis()+KC_EXPTOREC_DATE, AlarmT3);
			CustomLog.i("PUSH", "启动T3定时器：4320分钟");
		}		
	}
	
	/**
	 * 重启T2_1或T3_1定时器
	 * @param mContext
	 */
	public void restartT2_1OrT3_1Alarm(Context mContext){
		if(KcUserConfig.getDataString(mContext, "jkey_action_localpush_alarm").length()>0){
			// Acts only in the follow-up stages 31 and 51; any other stage leaves the alarms
			// untouched.
			int pushState = KcUserConfig.getDataInt(mContext, "jkey_localpushstate");
			if(KC_ACTION_REGNOEXP_T2_1 == pushState){
				int count = KcUserConfig.getDataInt(mContext, KcUserConfig.JKey_AlarmT2_1PushSendCount);
				if(count < 8){
					KcUserConfig.setData(mContext, KcUserConfig.JKey_PushSendIndex, 0);			
					// Doubles the backoff count and arms a wait of count*2 days from now,
					// replacing the pending alarm of that code; the cursor reset makes the next
					// arrival build a fresh schedule. Example: count 2 waits 4 days and stores 4,
					// and count 4 waits 8 days and stores 8; at 8 nothing is armed. A count of 0
					// gives a wait of 0 and stays 0.
					setAlarmTime(mContext, System.currentTimeMillis()+KC_T2_1AndT3_1_CYCLE*count*2, AlarmT2_1);				
					CustomLog.i("PUSH", "动作触发重启T2_1定时器："+count*2*KC_T2_1AndT3_1_CYCLE/1000/60+"分钟");
					KcUserConfig.setData(mContext, KcUserConfig.JKey_AlarmT2_1PushSendCount, count*2);
				}				
			}else if(KC_ACTION_EXPNOREC_T3_1 == pushState){
				int count = KcUserConfig.getDataInt(mContext, KcUserConfig.JKey_AlarmT3_1PushSendCount);
				if(count < 8){
					KcUserConfig.setData(mContext, KcUserConfig.JKey_PushSendIndex, 0);			
					setAlarmTime(mContext, System.currentTimeMillis()+KC_T2_1AndT3_1_CYCLE*count*2, AlarmT3_1);				
					CustomLog.i("PUSH", "动作触发重启T3_1定时器："+count*2*KC_T2_1AndT3_1_CYCLE/1000/60+"分钟");
					KcUserConfig.setData(mContext, KcUserConfig.JKey_AlarmT3_1PushSendCount, count*2);
				}				
			}			
		}		
	}
	
	/**
	 * 设置 充值成功状态
	 * @param context
	 */
	public void setRecSucceedState(Context context){
		if(KcUserConfig.getDataString(context, "jkey_action_localpush_alarm").length()>0){
			// Cancels by the current stage before overwriting it with 6, and sets the same
			// jzadandsigninshowswitch flag that every T2 and T3 arrival sets.
			closeStartAlarm(context);
			KcUserConfig.setData(context, "jkey_localpushstate", KC_ACTION_RECSUCCEED);
			KcUserConfig.setData(context, "jkey_jzadandsigninshowswitch", true);
			CustomLog.i("PUSH", "充值成功状态");
		}		
	}
	
	/**
	 * 重启手机后，定时器重新设置
	 * @param context
	 */
	public void turnOnDeviceRestartAlarm(Context context){
		CustomLog.i("PUSH", "重启手机后，设置本地PUSH闹钟");
		if(KcUserConfig.getDataString(context, "jkey_action_localpush_alarm").length()>0){
			// push_date ends as the first stored time still in the future, or 0 if there is none.
			// i ends as its position, or as the list length when none is found. An empty stored
			// list splits to one empty piece, which the length check skips.
			long push_date = 0;
			String pushDate = KcUserConfig.getDataString(context, "jkey_localpushdates");
			String[] ppushdate = pushDate.split(",");
			CustomLog.i("PUSH", "pushDatepushDate="+ppushdate.toString());
			int i=0;
			for(; ppushdate!=null && ppushdate.length>i; i++){
				CustomLog.i("PUSH", "------"+i+"-------"+ppushdate[i]);
				if(ppushdate[i]!=null && ppushdate[i].length()>0 && Long.parseLong(ppushdate[i])>System.currentTimeMillis()){
					push_date = Long.parseLong(ppushdate[i]);
					break;
				}
			}
			CustomLog.i("PUSH", "-------------"+push_date);						
			// Stages 0, 2 and 4 had only their first delay pending, so they restart that full
			// delay from now. Running stages arm the found time and set the cursor to i+1, the
			// same convention localPushBroadcast uses after arming entry i. For example, with t0
			// and t1 already passed, t2 is armed and the cursor becomes 3, so the next arrival
			// notifies and arms t3.
			switch(KcUserConfig.getDataInt(context, "jkey_localpushstate")){
			case KC_ACTION_INSTOREG:				
				KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, 0);
				setAlarmTime(context, System.currentTimeMillis()+KC_INSTOREG_DATE, AlarmT1);
				break;
			case KC_ACTION_INSNOREG:
				// In stage 1 with no future time left, the T1 list is used up and nothing is
				// armed, matching how localPushBroadcast ends T1.
				if(push_date != 0){
					setAlarmTime(context, push_date, AlarmT1);
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, i+1);
				}
				break;
			case KC_ACTION_REGTOEXP:				
				KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, 0);			
				setAlarmTime(context, System.currentTimeMillis()+KC_REGTOEXP_DATE, AlarmT2);
				break;
			case KC_ACTION_REGNOEXP:
				if(push_date != 0){
					setAlarmTime(context, push_date, AlarmT2);
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, i+1);
				}else{
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, 0);			
					// With no future time left in stage 3, and likewise in stage 5 below, this
					// repeats the step localPushBroadcast takes at the end of a list: cursor 0,
					// count 1, and the follow-up alarm 5 hours (48 hours for T3_1) from now.
					setAlarmTime(context, System.currentTimeMillis()+KC_T2_1_DATE, AlarmT2_1);
					KcUserConfig.setData(context, KcUserConfig.JKey_AlarmT2_1PushSendCount, 1);
				}
				break;
			case KC_ACTION_REGNOEXP_T2_1:
				// If no future time is left and the cursor is nonzero, nothing is armed; that is
				// also the state after the backoff has reached count 8.
				if(push_date != 0){
					setAlarmTime(context, push_date, AlarmT2_1);
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, i+1);
				}else if(KcUserConfig.getDataInt(context, KcUserConfig.JKey_PushSendIndex) == 0){
					// Index 0 means the backoff wait is armed; the stored count is that wait in days.
					setAlarmTime(context, System.currentTimeMillis()+KC_T2_1AndT3_1_CYCLE*KcUserConfig.getDataInt(context, KcUserConfig.JKey_AlarmT2_1PushSendCount), AlarmT2_1);
				}
				break;
			case KC_ACTION_EXPTOREC:				
				KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, 0);			
				setAlarmTime(context, System.currentTimeMillis()+KC_EXPTOREC_DATE, AlarmT3);
				break;
			case KC_ACTION_EXPNOREC:
				if(push_date != 0){
					setAlarmTime(context, push_date, AlarmT3);
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, i+1);
				}else{
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, 0);			
					setAlarmTime(context, System.currentTimeMillis()+KC_T3_1_DATE, AlarmT3_1);
					KcUserConfig.setData(context, KcUserConfig.JKey_AlarmT3_1PushSendCount, 1);
				}
				break;	
			case KC_ACTION_EXPNOREC_T3_1:
				if(push_date != 0){
					setAlarmTime(context, push_date, AlarmT3_1);
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, i+1);
				}else if(KcUserConfig.getDataInt(context, KcUserConfig.JKey_PushSendIndex) == 0){
					setAlarmTime(context, System.currentTimeMillis()+KC_T2_1AndT3_1_CYCLE*KcUserConfig.getDataInt(context, KcUserConfig.JKey_AlarmT3_1PushSendCount), AlarmT3_1);
				}
				break;
			}
		}	
	}
	
	/**
	 * 定时器启动响应广播，执行本地推送
	 * @param context
	 * @param action 广播请求
	 */
	public void localPushBroadcast(Context context, int action){
		try{
			// Each branch first stores the stage the arrival moves to. It then either builds a new
			// list (cursor 0, no notification) or posts one notification (cursor above 0), and
			// finally arms list entry [cursor] and advances the cursor. Example for T1: the first
			// arrival, 4 hours after startT1Alarm, stores four times and arms t0 with cursor 1.
			// The arrivals at t0 through t3 each notify, and the one at t3 finds no entry [4], so
			// T1 ends after four notifications.
			if(action == AlarmT1){
				KcUserConfig.setData(context, "jkey_localpushstate", KC_ACTION_INSNOREG);
				int index = KcUserConfig.getDataInt(context, KcUserConfig.JKey_PushSendIndex);//获取推送次数标识
				CustomLog.i("PUSH", "---------T1--------------index = "+index);						
				if(index==0){
					setT1PushDate(context, System.currentTimeMillis());
				}else{
					sendNotificon(context, "您还有30分钟免费通话时长哦，快来使用吧！", "500");
				}
				
				String pushDate = KcUserConfig.getDataString(context, "jkey_localpushdates");
				String[] ppushdate = pushDate.split(",");
				// The cursor is compared with the split length, which counts only the written
				// entries because split drops the trailing empty piece.
				if(ppushdate!=null && ppushdate.length>index){					
					setAlarmTime(context, Long.parseLong(ppushdate[index]), AlarmT1);
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, index+1);
				}
				
			}else if(AlarmT2 == action){
				// Every T2 arrival also sets jzadandsigninshowswitch to true.
				KcUserConfig.setData(context, "jkey_localpushstate", KC_ACTION_REGNOEXP);
				KcUserConfig.setData(context, "jkey_jzadandsigninshowswitch", true);
				int index = KcUserConfig.getDataInt(context, KcUserConfig.JKey_PushSendIndex);//获取推送次数标识
				CustomLog.i("PUSH", "---------T2--------------index = "+index);						
				if(index==0){
					setT2OrT3PushDate(context, System.currentTimeMillis());
				}else{
					// getHours reads local time, so 11 through 15 covers 11:00 to 15:59. Arrivals
					// from the 11–15 window get the product message, and those from the 18–23
					// window get the charge package text from getChargePak.
					int hours = new Date(System.currentTimeMillis()).getHours();
					if(hours >= 11 && hours <= 15){
						sendNotificon(context, "用"+KcUserConfig.getDataString(context, "DfineProduct")+"即可免费拨打电话，长途也免费哦！", "000");
					}else{
						String chargepak = getChargePak(context);
						sendNotificon(context, chargepak, "200");
					}	
				}
					
				String pushDate = KcUserConfig.getDataString(context, "jkey_localpushdates");
				String[] ppushdate = pushDate.split(",");
				// A T2 list holds two times, so the third arrival lands here: the cursor goes back
				// to 0, the backoff count starts at 1, and T2_1 is armed 5 hours later. The first
				// T2_1 arrival then builds a four-time list with setT2_1OrT3_1PushDate.
				if(ppushdate!=null && ppushdate.length>index){					
					setAlarmTime(context, Long.parseLong(ppushdate[index]), AlarmT2);
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, index+1);
				}else{
					CustomLog.i("PUSH", "------+++--"+new Date(System.currentTimeMillis()));
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, 0);
					setAlarmTime(context, System.currentTimeMillis()+KC_T2_1_DATE, AlarmT2_1);
					CustomLog.i("PUSH", "启动T2-1定时器:"+300+"分钟");
					KcUserConfig.setData(context, KcUserConfig.JKey_AlarmT2_1PushSendCount, 1);
				}
			}else if(AlarmT3 == action){
				// T3 mirrors T2, with one fixed message and a 48-hour hand-over to T3_1.
				KcUserConfig.setData(context, "jkey_localpushstate", KC_ACTION_EXPNOREC);
				KcUserConfig.setData(context, "jkey_jzadandsigninshowswitch", true);
				int index = KcUserConfig.getDataInt(context, KcUserConfig.JKey_PushSendIndex);//获取推送次数标识
				CustomLog.i("PUSH", "---------T3--------------index = "+index);						
				if(index==0){
					setT2OrT3PushDate(context, System.currentTimeMillis());
				}else{
					sendNotificon(context, "每月为你节省80%的话费，长途更是超省！", "200");
				}					
								
				String pushDate = KcUserConfig.getDataString(context, "jkey_localpushdates");
				String[] ppushdate = pushDate.split(",");
				if(ppushdate!=null && ppushdate.length>index){					
					setAlarmTime(context, Long.parseLong(ppushdate[index]), AlarmT3);
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, index+1);
				}else{
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, 0);			
					setAlarmTime(context, System.currentTimeMillis()+KC_T3_1_DATE, AlarmT3_1);
					CustomLog.i("PUSH", "启动T3-1定时器:"+2880+"分钟");
					KcUserConfig.setData(context, KcUserConfig.JKey_AlarmT3_1PushSendCount, 1);
				}
			}else if(AlarmT2_1 == action){
				// The T2_1 and T3_1 branches differ only in their alarm code, stage and count key.
				// A stored count below 8 doubles, so after the first round the waits between
				// four-notification rounds are 2, 4 and 8 days, and no alarm follows the round
				// after the 8-day wait.
				KcUserConfig.setData(context, "jkey_localpushstate", KC_ACTION_REGNOEXP_T2_1);
				int index = KcUserConfig.getDataInt(context, KcUserConfig.JKey_PushSendIndex);//获取推送次数标识
				CustomLog.i("PUSH", "---------T2_1--------------index = "+index);						
				if(index==0){
					setT2_1OrT3_1PushDate(context, System.currentTimeMillis());
				}else{
					// The hour bands follow the four windows of setT2_1OrT3_1PushDate. Hours 8–10,
					// 11–15 and 16–18 by getHours each get a fixed message, while 19 onward and
					// any hour before 8 fall to the charge package text.
					int hours = new Date(System.currentTimeMillis()).getHours();
					if(hours >= 8 && hours <= 10){
						sendNotificon(context, "每日轻松一点，最高5分钟话费等你拿哦！", "302");
					}else if(hours >= 11 && hours <= 15){
						sendNotificon(context, "邀请好友使用就送超过100分钟话费，赶紧行动吧！", "303");
					}else if(hours >= 16 && hours < 19){
						sendNotificon(context, "每天优惠大赠送，惊喜不断！", "305");
					}else{
						String chargepak = getChargePak(context);
						sendNotificon(context, chargepak, "200");
					}								
				}					
								
				String pushDate = KcUserConfig.getDataString(context, "jkey_localpushdates");
				String[] ppushdate = pushDate.split(",");
				if(ppushdate!=null && ppushdate.length>index){					
					setAlarmTime(context, Long.parseLong(ppushdate[index]), AlarmT2_1);
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, index+1);
				}else{
					int count = KcUserConfig.getDataInt(context, KcUserConfig.JKey_AlarmT2_1PushSendCount);
					if(count < 8){
						KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, 0);			
						setAlarmTime(context, System.currentTimeMillis()+KC_T2_1AndT3_1_CYCLE*count*2, AlarmT2_1);				
						CustomLog.i("PUSH", "重启T2-1定时器:"+count*2*KC_T2_1AndT3_1_CYCLE/1000/60+"分钟");
						KcUserConfig.setData(context, KcUserConfig.JKey_AlarmT2_1PushSendCount, count*2);
					}				
				}
			}else if(AlarmT3_1 == action){
				KcUserConfig.setData(context, "jkey_localpushstate", KC_ACTION_EXPNOREC_T3_1);
				int index = KcUserConfig.getDataInt(context, KcUserConfig.JKey_PushSendIndex);//获取推送次数标识
				CustomLog.i("PUSH", "---------T3_1--------------index = "+index);						
				if(index==0){
					setT2_1OrT3_1PushDate(context, System.currentTimeMillis());
				}else{
					int hours = new Date(System.currentTimeMillis()).getHours();
					if(hours >= 8 && hours <= 10){
						sendNotificon(context, "每日轻松一点，最高5分钟话费等你拿哦！", "302");
					}else if(hours >= 11 && hours <= 15){
						sendNotificon(context, "邀请好友使用就送超过100分钟话费，赶紧行动吧！", "303");
					}else if(hours >= 16 && hours < 19){
						sendNotificon(context, "每天优惠大赠送, 惊喜不断！", "305");
					}else{
						String chargepak = getChargePak(context);
						sendNotificon(context, chargepak, "200");
					}									
				}					
								
				String pushDate = KcUserConfig.getDataString(context, "jkey_localpushdates");
				String[] ppushdate = pushDate.split(",");
				if(ppushdate!=null && ppushdate.length>index){					
					setAlarmTime(context, Long.parseLong(ppushdate[index]), AlarmT3_1);
					KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, index+1);
				}else{
					int count = KcUserConfig.getDataInt(context, KcUserConfig.JKey_AlarmT3_1PushSendCount);
					if(count < 8){
						KcUserConfig.setData(context, KcUserConfig.JKey_PushSendIndex, 0);			
						setAlarmTime(context, System.currentTimeMillis()+KC_T2_1AndT3_1_CYCLE*count*2, AlarmT3_1);				
						CustomLog.i("PUSH", "重启T3-1定时器:"+count*2*KC_T2_1AndT3_1_CYCLE/1000/60+"分钟");
						KcUserConfig.setData(context, KcUserConfig.JKey_AlarmT3_1PushSendCount, count*2);
					}				
				}
			}
		}catch(NumberFormatException e){
			// Only a NumberFormatException from parsing a stored time is caught here, and the
			// stage and cursor already written stay as they are.
			e.printStackTrace();
		}
	}
	/**
	 * 展示通知栏图标
	 * @param mContext
	 * @param title 通知内容
	 * @param link 消息链接
	 */
	public void sendNotificon(Context mContext, String title, String link){
		// Builds a notification with the default sound that is cancelled when tapped. A tap opens
		// the activity action stored under "DfineSHOWNOTICEACTIVITY", with the link code as
		// "messagelink" and localpush set to true.
		m_Notification = new Notification();
		m_Notification.tickerText = title;
		m_Notification.defaults = Notification.DEFAULT_SOUND;
		m_Notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// The stored id serves as both the notification id and the PendingIntent request code, and
		// it is incremented after posting. Each notice therefore gets a new slot instead of
		// replacing the previous one, and FLAG_UPDATE_CURRENT refreshes a slot's extras if an id
		// repeats.
		int local_push_id = KcUserConfig.getDataInt(mContext, "jkey_localpushid");
		CustomLog.i("PUSH", "local_push_id = "+local_push_id);
		m_Notification.icon = KcUserConfig.getDataInt(mContext, "action_icon_drawablevalue");
		Intent intent = new Intent(KcUserConfig.getDataString(mContext, "DfineSHOWNOTICEACTIVITY"));
		intent.putExtra("localpush", true);
		intent.putExtra("messagelink", link);
		m_PendingIntent = PendingIntent.getActivity(mContext, local_push_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The title is the product name from "DfineProduct" plus a fixed suffix; the text passed
		// in serves as both ticker and body.
		m_Notification.setLatestEventInfo(mContext, KcUserConfig.getDataString(mContext, "DfineProduct")+"送话费", title, m_PendingIntent);
		m_NotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		m_NotificationManager.notify(local_push_id, m_Notification);
		KcUserConfig.setData(mContext, "jkey_localpushid", local_push_id+1);//更新通知id
	}
	
	/**
	 * 获取指定充值套餐
	 * @param context
	 * @return
	 */
	private String getChargePak(Context context){
		// Returns the name of the first package whose recommend_flag is "y" followed by
		// "，超值套餐，可别错过哟！"; failing that, the name of the first package; failing that, a fixed
		// sentence. Example: [{"name":"A","recommend_flag":"n"},{"name":"B","recommend_flag":"y"}]
		// gives B with the suffix.
		String recharge = "";
		try{
			String regInfo = KcUserConfig.getDataString(context, "RechargeNewGoodsInfo");
			JSONArray jsonArray=new JSONArray(regInfo);
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jobj=(JSONObject)jsonArray.get(i);
				if("y".equals(jobj.getString("recommend_flag"))){
					recharge=jobj.getString("name");
					break;
				}
			}
			// Falls back to element 0 only when the loop found no flagged package. A JSONException
			// from bad text or a missing field skips to the default below, while any name already
			// found is kept.
			if("".equals(recharge) && jsonArray.length()>0){
				JSONObject jobj=(JSONObject)jsonArray.get(0);
				recharge=jobj.getString("name");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		if (recharge.equals("")) {
			recharge = "每月为你节省80%的话费，长途更是超省！";
		} else {
			recharge = recharge + "，超值套餐，可别错过哟！";
		}
		return recharge;
	}
	
	/**
	 * 判断推送状况
	 * @param context
	 * @param filename 保存账号信息的文件
	 * @param key 解密密钥
	 * @return 是否需要启动推送，true启动
	 */
	public static boolean isStartLocalPush(Context context, String filename, String key){
		// Reads the stored account file, decodes it through KcRc4.decry_RC4 with key, and takes
		// the text after the three-character labels "账号:" and "密码:". The account runs from after
		// its label to one character before the password label, and the password from after its
		// label up to the last character. Example: "账号:123\n密码:abc\n" gives "123" and "abc". Any
		// exception while reading or cutting leaves both null, and the method returns true unless
		// both are non-empty.
		String kcid = null;
		String pwd = null;
		try{
			String kccfgstr = KcCoreService.readFromFile(context, filename);
			String fileContent = KcRc4.decry_RC4(kccfgstr, key);
			if(fileContent!=null && fileContent.length()>0){
				String filekcid = "账号:";
				String filepwd = "密码:";
				int startid = fileContent.indexOf(filekcid);
				int startpwd = fileContent.indexOf(filepwd);
				kcid = fileContent.substring(startid+3, startpwd-1);
				pwd = fileContent.substring(startpwd+3, fileContent.length()-1);
			}
		}catch(Exception e)	{
			e.printStackTrace();
		}
		if(kcid==null || kcid.length()<=0 || pwd==null || pwd.length()<=0){
			return true;//本地无账号密码，启动PUSH
		}
		
		return false;
	}
}
