/*
 * Schedules local notifications and shows them when the alarm fires. pushNotificationAfterSeconds
 * puts the text into an intent aimed back at this receiver and wraps it in a PendingIntent keyed
 * by the push type. It then sets a wake-up alarm with AlarmManager. When the alarm broadcast
 * arrives, onReceive takes the text out and posts a notification that opens SplashActivity.
 */
package com.evsara.apphelper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	static final int TYPE_FREESPIN = 1;
	static final int TYPE_REFILL_LIVES = 2;
	static final int TYPE_CLOCK_REWARD = 3;
	static final int TYPE_CLOCK_LIMIT_TIME = 4;

	public static void pushNotificationAfterSeconds(Activity act, String content, int afterSeconds, int pushType){
		// Calls with a null activity, null text or a negative delay are dropped silently; a delay
		// of 0 fires at once.
		if(act != null && content != null && afterSeconds >= 0){
			Intent intent = new Intent(act, AlarmReceiver.class); // 创建Intent对象
			intent.putExtra("content", content);
			// The push type is the request code, so each TYPE_ value has one slot.
			// FLAG_UPDATE_CURRENT together with the cancel below means a second TYPE_FREESPIN call
			// replaces both the text and the time of the first.
			PendingIntent sender = PendingIntent.getBroadcast(act, pushType, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// 使用Calendar获取时间
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, afterSeconds);

			AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE); // 获取AlarmManager对象
			am.cancel(sender);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		}
	}

	private static void showPushNotification(Context context, String content) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Icon and app name are looked up by name at runtime because this package has no compiled
		// R for the host app.
		int resId_icon = AppBaseActivity.resourceId("R$drawable.icon", context.getPackageName());
        Notification notification = new Notification(resId_icon, content, System.currentTimeMillis());
        
	    notification.defaults = Notification.DEFAULT_ALL;
		notification.icon = resId_icon;
        notification.tickerText = content;
        notification.when = System.currentTimeMillis();

        Intent notificationIntent = new Intent(context, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        
		int appnameId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
		String appName= context.getResources().getString(appnameId);
        
        notification.setLatestEventInfo(context, appName, content, pendingIntent);
	    // The notification ID is fixed, so each new notification replaces the one already shown
	    // instead of stacking.
	    mNotificationManager.notify(1000, notification); 
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String content = intent.getStringExtra("content");
		showPushNotification(context, content);
	}
}
