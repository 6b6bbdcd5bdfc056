/*
 * On any broadcast it receives, this receiver schedules BackgroundService on an inexact repeating
 * wall-clock alarm, first about one minute later and then roughly every fifteen minutes.
 */
package com.pellavan.cassy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceStarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, BackgroundService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent every time, so
        // each broadcast replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent =
                PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60 * 1000,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }
}
