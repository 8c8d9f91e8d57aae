/*
 * Turns a fired alarm into a visible notification. onReceive reads the hash code from the
 * broadcast, loads the saved notification from the notification file, and builds a notification
 * whose tap reopens the activity class named in the intent. That launch intent carries the same
 * hash code so the activity can tell which notification was tapped. On Android 8 and later it
 * first creates the notification's channel, and any failure after the lookup is logged with no
 * notification shown.
 */
package com.drarotra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

public class NotificationAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing extra gives 0, and when no stored notification matches, nothing is shown.
        LocalNotification local_notification = NotificationsFileHelper.get_notification_from_file(intent.getIntExtra("hash_code", 0), context);
        if (local_notification == null)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationAlarmReceiver: onReceive: couldn't get notification from file for hash code: " + intent.getIntExtra("hash_code", 0));
            return;
        }

        try
        {
            Bundle extras = intent.getExtras();
            // context_class_name was put in the alarm intent at scheduling time; combined with the
            // package name, it identifies the activity to open.
            ComponentName receiving_class = new ComponentName(context.getPackageName(), extras.getString("context_class_name"));

            Intent launch_intent = new Intent().setComponent(receiving_class);
            launch_intent.putExtra("hash_code", local_notification.hashCode());

            // A mutability flag is required from Android 12. Below that, flags stay 0, so the
            // PendingIntent is neither one-shot nor immutable.
            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                flags |= PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent pending_intent = PendingIntent.getActivity(context,
                    local_notification.hashCode(), launch_intent, flags);

            int icon_id;
            Resources resources = context.getResources();
            // getIdentifier returns 0 when no drawable has that name, in which case the drawable
            // named default_notification_icon is used instead.
            icon_id = resources.getIdentifier(local_notification.m_icon_name, "drawable", context.getPackageName());
            if(icon_id == 0)
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationAlarmReceiver: onReceive: could not find matching icon resource for identifier: " + local_notification.m_icon_name );
                icon_id = resources.getIdentifier("default_notification_icon", "drawable", context.getPackageName());
            }

            NotificationManager notification_manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder notification_builder;

            // Channels are required from Android 8 (O). Calling createNotificationChannel with an
            // existing channel id does not make a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Configure the notification channel.
                NotificationChannel notificationChannel = new NotificationChannel(local_notification.m_channel_id,
                        local_notification.m_channel_title, NotificationManager.IMPORTANCE_HIGH);

                notification_manager.createNotificationChannel(notificationChannel);
                notification_builder = new Notification.Builder(context, local_notification.m_channel_id);
            }
            else
            {
                notification_builder = new Notification.Builder(context);
            }

            notification_builder.setContentTitle(local_notification.m_alert_title);
            notification_builder.setTicker(local_notification.m_ticker_text);
            notification_builder.setContentText(local_notification.m_alert_body);
            notification_builder.setSmallIcon(icon_id);
            notification_builder.setContentIntent(pending_intent);
            // DEFAULT_ALL applies the default sound, vibration and lights, and auto-cancel removes
            // the notification once it is tapped.
            notification_builder.setDefaults(Notification.DEFAULT_ALL);
            notification_builder.setAutoCancel(true);
            

            Notification notification = notification_builder.build();
            // Posting with an id that is already shown replaces that notification.
            notification_manager.notify(local_notification.id(), notification);
        }
        catch(Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationAlarmReceiver: onReceive: error sending notification: " + e);
            e.printStackTrace();
        }
    }
}
