/*
 * Forwards each alarm broadcast to the KcLocalPush singleton, passing the intent's pushaction
 * extra, or -1 when that extra is absent.
 */
package com.quadalor.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        int pushaction = intent.getIntExtra("pushaction", -1);
		KcLocalPush.getInstance().localPushBroadcast(context, pushaction);
    }
}
