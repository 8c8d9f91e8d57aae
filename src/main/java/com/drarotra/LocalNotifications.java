/*
 * Schedules, cancels and reports local notifications for the hosting activity, and keeps each one
 * in a notification file so the alarm receiver and later queries can look it up by hash code.
 * schedule_local_notifications parses each JSON string, adds the activity class name, saves the
 * notification to the file and sets an RTC_WAKEUP alarm. That alarm's broadcast PendingIntent uses
 * the notification's hash code as its request code, and cancelling rebuilds the same PendingIntent
 * so the alarm manager can match it. onCreate and onNewIntent record which notification opened the
 * app, and get_all_received_local_notifications uses that record to flag the pressed one. The
 * context and alarm manager are fetched once and cached in static fields.
 */
package com.drarotra;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.LinkedList;

import org.json.JSONObject;

public class LocalNotifications
{
	/**
	 * Identifier of the notification the app was opened from, where empty means none.
	 * get_all_received_local_notifications compares against it to set m_was_pressed, and
	 * clear_local_notifications resets it.
	 */
	private static String m_tapped_notification_identifier = "";

	private static AlarmManager s_alarm_manager;
	private static Context s_context;

	public static void cancel_all_local_notifications()
	{
		Context context = get_context();
		if (context == null)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: cancel_all_local_notifications: error getting context object.");
			return;
		}
		AlarmManager alarm_manager = get_alarm_manager(context);
		if (alarm_manager == null)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: cancel_local_notification: error getting alarm manager.");
			return;
		}

		// Only notifications recorded in the file can be cancelled, because each PendingIntent is
		// rebuilt from a stored entry.
		LocalNotification[] local_notifications = NotificationsFileHelper.get_notifications_from_file(context);
		if (local_notifications == null || local_notifications.length == 0)
		{
			return;
		}

		NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "LocalNotifications: cancel_all_local_notifications: cancelling " + local_notifications.length + " notifications.");

		for (int i = 0; i < local_notifications.length; ++i)
		{
			try
			{
				// Built the same way as in schedule_local_notifications, with the same receiver,
				// extras, request code and flags, so the alarm manager can match the rebuilt
				// PendingIntent to the scheduled one.
				Intent intent = new Intent(context, NotificationAlarmReceiver.class);
				intent.putExtra("hash_code", local_notifications[i].hashCode());
				intent.putExtra("context_class_name", local_notifications[i].m_target_class);

				// From Android 12 (API S) a PendingIntent must declare its mutability, so
				// FLAG_IMMUTABLE is added there; older versions get FLAG_ONE_SHOT alone.
				int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE :
					PendingIntent.FLAG_ONE_SHOT;

				PendingIntent alarm_intent = PendingIntent.getBroadcast(
						context, local_notifications[i].hashCode(), intent, flags);

				alarm_manager.cancel(alarm_intent);

			}
			catch (Exception e)
			{
				// A failure on one notification is logged and the loop carries on with the rest.
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: cancel_local_notification: error cancelling notification: " + e.getMessage());
			}
		}

		// Besides the pending alarms, any notifications already shown are also removed.
		NotificationManager notificationManager =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null)
		{
			notificationManager.cancelAll();
		}
	}

	/**
	 * Forgets the tapped identifier and removes the notification file; unlike
	 * cancel_all_local_notifications, it does not cancel alarms already set.
	 */
	public static void clear_local_notifications()
	{
		m_tapped_notification_identifier = "";
		Context context = get_context();
		if (context == null)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: clear_local_notifications: error getting context object.");
			return;
		}
		NotificationsFileHelper.remove_notification_file(context);
	}

	/**
	 * Fetches the system alarm manager once and caches it. On a null context or a failure it
	 * returns null, and because the cache stays null, the next call tries again.
	 */
	private static AlarmManager get_alarm_manager(Context context)
	{
		if (s_alarm_manager == null)
		{
			if (context == null)
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: get_alarm_manager: Can't get alarm manager with null context.");
				return null;
			}

			try
			{
				s_alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
			catch (Exception e)
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: get_alarm_manager: error getting alarm manager: " + e.getMessage());
			}

		}
		return s_alarm_manager;
	}

	public static String[] get_all_received_local_notifications()
	{
		Context context = get_context();
		if (context == null)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: get_all_received_local_notifications: error getting application context.");
			return new String[0];
		}

		LocalNotification[] local_notifications = NotificationsFileHelper.get_notifications_from_file(context);

		LinkedList<String> ret_list = new LinkedList<String>();
		for (int i = 0; i < local_notifications.length; ++i)
		{
			// A notification counts as received once its fire time is earlier than the current
			// time. For example, one due at 1000 ms is reported when the clock reads 1001 ms, and
			// later ones are left out.
			if (local_notifications[i].m_fire_time_ms_since_epoch < System.currentTimeMillis())
			{
				// The flag is set just before to_json, so the returned JSON tells whether this is
				// the notification the app was opened from.
				local_notifications[i].m_was_pressed = local_notifications[i].m_identifier.equals(m_tapped_notification_identifier);
				ret_list.add(local_notifications[i].to_json());
			}
		}
		return ret_list.toArray(new String[ret_list.size()]);
	}

	/**
	 * Caches the application context rather than the activity itself. It returns null if the
	 * activity can't be obtained and retries on the next call.
	 */
	private static Context get_context()
	{
		if (s_context == null)
		{
			try
			{
				s_context = NativeUtilities.get_activity().getApplicationContext();
			}
			catch (Exception e)
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: get_context: error getting application context: " + e.getMessage());
			}
		}
		return s_context;
	}

	public static void initialize()
	{
	}

	// Remembers which notification, if any, the activity was opened from.
	public static void onCreate(Bundle savedInstanceState)
	{
		Intent intent = NativeUtilities.get_activity().getIntent();
		Bundle extras = intent.getExtras();
		if (extras == null)
		{
			return;
		}
		// getInt returns 0 when the key is absent. The identifier changes only when the file holds
		// a notification matching the code.
		int notification_hash_code = extras.getInt("hash_code");

		LocalNotification local_notification = NotificationsFileHelper.get_notification_from_file(notification_hash_code, get_context());
		if (local_notification != null)
		{
			m_tapped_notification_identifier = local_notification.m_identifier;
		}
	}

	/**
	 * Performs the same lookup as onCreate, run when the running activity receives a new intent.
	 */
	public static void onNewIntent(Intent intent)
	{
		Intent app_intent = NativeUtilities.get_activity().getIntent();
		Bundle extras = app_intent.getExtras();
		if (extras == null)
		{
			return;
		}
		int notification_hash_code = extras.getInt("hash_code");

		LocalNotification local_notification = NotificationsFileHelper.get_notification_from_file(notification_hash_code, get_context());
		if (local_notification != null)
		{
			m_tapped_notification_identifier = local_notification.m_identifier;
		}
	}

	public static void schedule_local_notifications(String[] local_notification_json_strings)
	{
		Context context = get_context();
		if (context == null)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: schedule_local_notifications: error getting application context.");
			return;
		}

		AlarmManager alarm_manager = get_alarm_manager(context);
		if (alarm_manager == null)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: schedule_local_notifications: error getting alarm manager.");
			return;
		}
		// This check runs after the context and alarm manager checks, so a null or empty array is
		// reported only when both of those are available.
		if (local_notification_json_strings == null || local_notification_json_strings.length == 0)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: schedule_local_notifications: no notification jsons found.");
			return;
		}


		for (int i = 0; i < local_notification_json_strings.length; ++i)
		{
			try
			{
				//Add app's class name to the notification for use to reopen the app.
				JSONObject notification_json_object = new JSONObject(local_notification_json_strings[i]);
				// The activity class name is stored so NotificationAlarmReceiver can build an
				// intent that reopens this activity when the notification is tapped.
				notification_json_object.put("context_class_name", NativeUtilities.get_activity().getClass().getName());
				LocalNotification notification = new LocalNotification(notification_json_object);

				// The notification is saved to the file before the alarm is set, because the
				// receiver looks it up by hash code when the alarm fires.
				NotificationsFileHelper.add_notification_to_file(notification, context);

				// Create the alarm intent and schedule it for the specified time.
				Intent intent = new Intent(context, NotificationAlarmReceiver.class);
				intent.putExtra("hash_code", notification.hashCode());
				intent.putExtra("context_class_name", notification.m_target_class);

				int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE :
					PendingIntent.FLAG_ONE_SHOT;

				// The hash code serves as the request code, which is how
				// cancel_all_local_notifications can rebuild this exact PendingIntent later.
				PendingIntent alarm_intent = PendingIntent.getBroadcast(context, notification.hashCode(), intent, flags);
				// RTC_WAKEUP takes wall-clock milliseconds since the epoch and wakes the device
				// when the alarm fires.
				alarm_manager.set(AlarmManager.RTC_WAKEUP, notification.m_fire_time_ms_since_epoch, alarm_intent);

			}
			catch (Exception e)
			{
				// A malformed JSON string or a scheduling failure is logged, and the remaining
				// strings are still processed.
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: schedule_local_notifications: error scheduling notification: " + e.getMessage());
			}
		}
	}
}
