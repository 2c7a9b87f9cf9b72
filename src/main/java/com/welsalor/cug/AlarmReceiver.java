/*
 * Turns a bill-reminder broadcast into a status bar notification. It reads the ROWID, AMMOUNT, DUE
 * and CATEGORY extras and builds text with the amount in the default locale's currency and the due
 * date as "MMM dd". Tapping opens HomeScreen with a BILL flag. The row id is used as the
 * notification id, so a repeat broadcast for the same row replaces the earlier notice. Any
 * exception is printed and swallowed.
 */
package com.welsalor.cug;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import java.text.NumberFormat;

public class AlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		try {

			Bundle bundle = intent.getExtras();

			long id = bundle.getLong("ROWID");
			double ammount = bundle.getDouble("AMMOUNT");
			long due = bundle.getLong("DUE");
			String cat = bundle.getString("CATEGORY");
		
			String ns = Context.NOTIFICATION_SERVICE;
		
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
			int icon = R.drawable.kwrite;
			CharSequence tickerText = "Spensa";
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);

			// Removes the notification when the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			CharSequence contentTitle = "Bill " + cat;
			CharSequence contentText = "Bill for " + NumberFormat.getCurrencyInstance().format(ammount) + " due on "
					+ DateFormat.format("MMM dd", due);
			
			Intent notificationIntent = new Intent(context, HomeScreen.class);
			// Clears activities above an existing HomeScreen instead of stacking a new one on top.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("BILL", true);
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

			// The cast keeps only the low 32 bits of the row id.
			mNotificationManager.notify((int) id, notification);

		} catch (Exception e) {

			e.printStackTrace();

		}
	}
}
