/*
 * Turns a scheduled broadcast into a posted system notification.
 */
package com.misalix.entry;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The alarms DoodleGame.setNotification sets: posts the notification the intent carries ("id",
 * "title", "msg"); touching it opens the game.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id becomes 0; the id is both the notification id and the pending intent's
		// request code, so a newer alarm with the same id replaces the older notification.
		int id = intent.getIntExtra("id", 0);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// FLAG_UPDATE_CURRENT reuses a matching pending intent with the same request code and
		// refreshes its extras instead of making a new one.
		PendingIntent open = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new Notification.Builder(context)
			.setSmallIcon(android.R.drawable.sym_def_app_icon)
			.setContentTitle(intent.getStringExtra("title"))
			.setContentText(intent.getStringExtra("msg"))
			.setContentIntent(open)
			.setAutoCancel(true)
			.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, n);
	}
}
