/*
 * Tests the plug-in's local notifications under Robolectric. schedule() hands LocalNotifications
 * two JSON descriptions: "bonus" is already due and "later" is an hour ahead. The tests then check
 * the stored file, the alarms held by the shadow AlarmManager, the notification posted when the
 * due alarm fires, and how taps, cancel_all and clear change that state. JUnit runs the base
 * class's start_game before forget_tap, so the fields here belong to a fresh activity's
 * application. due_alarm tells the two alarms apart only by whether their trigger time has passed.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drarotra.gcdevicepermissions.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.List;

/** Two notifications of the game's: "bonus" is due, "later" fires in an hour. */
public class LocalNotificationsTest extends PluginTestBase
{
	private Context m_context;
	/**
	 * Robolectric's shadow records the alarms instead of scheduling them, so the tests can list
	 * them and fire them on demand.
	 */
	private ShadowAlarmManager m_alarms;
	private NotificationManager m_notifications;

	@Before
	public void forget_tap() throws Exception
	{
		// The tapped identifier is static and outlives a test. Resetting it by reflection keeps a
		// tap from one test from marking another test's notification pressed. The tap test also
		// calls this method on its own to look like a fresh process.
		Field field = LocalNotifications.class.getDeclaredField("m_tapped_notification_identifier");
		field.setAccessible(true);
		field.set(null, "");
		m_context = RuntimeEnvironment.getApplication();
		m_alarms = shadowOf((AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE));
		m_notifications = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Builds one description in the form schedule_local_notifications takes. The identifier also
	 * forms the title and body, so "bonus" gives "Title bonus" and "Body bonus". The icon name
	 * matches no drawable, and no target class is set.
	 */
	private static String json(String identifier, long fire_time) throws Exception
	{
		return new JSONObject().put("identifier", identifier).put("alert_title", "Title " + identifier)
			.put("alert_body", "Body " + identifier).put("ticker_text", "Ticker").put("icon_name", "no_such_icon")
			.put("channel_id", "rewards").put("channel_title", "Rewards")
			.put("fire_time_ms_since_epoch", fire_time).toString();
	}

	private static void schedule() throws Exception
	{
		// Fire times are relative to now: bonus is 60,000 ms (one minute) in the past, so its
		// alarm is already due, and later is 3,600,000 ms (one hour) ahead, so it stays pending
		// for the whole test.
		long now = System.currentTimeMillis();
		LocalNotifications.schedule_local_notifications(new String[] { json("bonus", now - 60000), json("later", now + 3600000) });
	}

	/**
	 * Returns the first alarm whose trigger time has passed. After schedule() that is bonus's
	 * alarm. It throws when no alarm is due, for example after cancel_all.
	 */
	private ScheduledAlarm due_alarm()
	{
		for (ScheduledAlarm alarm : m_alarms.getScheduledAlarms())
		{
			if (alarm.triggerAtTime < System.currentTimeMillis())
			{
				return alarm;
			}
		}
		throw new AssertionError("no due alarm");
	}

	/** Fires the due alarm through the alarm manager; the broadcast reaches the manifest's receiver. */
	private void fire_due_alarm()
	{
		m_alarms.fireAlarm(due_alarm());
		// idle() runs the work queued on the main looper, so the receiver has run before the
		// caller asserts.
		idle();
	}

	@Test
	public void schedule_stores_both_and_sets_an_alarm_each_once() throws Exception
	{
		schedule();
		// Scheduling the same notifications again replaces their entries and alarms.
		schedule();
		LocalNotification[] stored = NotificationsFileHelper.get_notifications_from_file(m_context);
		// Two notifications scheduled twice must give two entries and two alarms, not four.
		assertEquals(2, stored.length);
		assertEquals(2, m_alarms.getScheduledAlarms().size());
		// An entry is looked up by the String.hashCode of its identifier. The tap intent carries
		// the same number as hash_code.
		LocalNotification bonus = NotificationsFileHelper.get_notification_from_file("bonus".hashCode(), m_context);
		assertEquals("Title bonus", bonus.m_alert_title);
		// json() sets no target class, yet the stored entry names the game's activity.
		assertEquals(GCUnityPlayerActivity.class.getName(), bonus.m_target_class);
		// RTC_WAKEUP counts the trigger in wall-clock milliseconds, so it can be compared directly
		// with fire_time_ms_since_epoch on the next line.
		assertEquals(AlarmManager.RTC_WAKEUP, due_alarm().type);
		assertEquals(bonus.m_fire_time_ms_since_epoch, due_alarm().triggerAtTime);
	}

	@Test
	public void due_alarm_posts_the_notification_whose_tap_opens_the_game() throws Exception
	{
		schedule();
		fire_due_alarm();
		List<Notification> posted = shadowOf(m_notifications).getAllNotifications();
		// Only bonus is posted, because later's alarm has not fired.
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("Title bonus", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Body bonus", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("rewards", notification.getChannelId());
		// The channel is expected to be created from channel_id and channel_title in the JSON.
		assertEquals("Rewards", m_notifications.getNotificationChannel("rewards").getName().toString());
		// "no_such_icon" is no drawable: the default icon stands in.
		assertEquals(R.drawable.default_notification_icon, notification.getSmallIcon().getResId());
		// The shadow keeps the Intent wrapped in the PendingIntent, which is what a tap would
		// deliver.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GCUnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("bonus".hashCode(), tap.getIntExtra("hash_code", 0));
	}

	@Test
	public void tap_is_remembered_in_the_received_list() throws Exception
	{
		schedule();
		fire_due_alarm();
		Intent tap = shadowOf(shadowOf(m_notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

		String[] received = LocalNotifications.get_all_received_local_notifications();
		// Firing alone records the notification as received, with was_pressed still false.
		assertEquals(1, received.length);
		assertEquals("bonus", new JSONObject(received[0]).getString("identifier"));
		assertEquals(false, new JSONObject(received[0]).getBoolean("was_pressed"));

		// Tapped while the game runs.
		m_controller.newIntent(tap);
		assertTrue(new JSONObject(LocalNotifications.get_all_received_local_notifications()[0]).getBoolean("was_pressed"));

		// Tapped while the game was closed: Android starts the activity with the tap intent.
		forget_tap();
		// Clearing the tap and s_activity makes the state look like a fresh process. A new
		// activity launched with the tap intent then covers the start-up path. The received list
		// still holds one entry, so the tap updated bonus instead of adding a second record.
		clear_static(NativeUtilities.class, "s_activity");
		Robolectric.buildActivity(GCUnityPlayerActivity.class, tap).setup();
		received = LocalNotifications.get_all_received_local_notifications();
		assertEquals(1, received.length);
		assertTrue(new JSONObject(received[0]).getBoolean("was_pressed"));
	}

	@Test
	public void cancel_all_cancels_both_alarms_and_the_posted_notification() throws Exception
	{
		schedule();
		// The due notification is shown while both alarms are still set.
		new NotificationAlarmReceiver().onReceive(m_context, shadowOf(due_alarm().operation).getSavedIntent());
		assertEquals(1, shadowOf(m_notifications).size());

		LocalNotifications.cancel_all_local_notifications();
		assertEquals(0, m_alarms.getScheduledAlarms().size());
		assertEquals(0, shadowOf(m_notifications).size());
	}

	@Test
	public void clear_removes_the_file_and_a_fired_alarm_posts_nothing() throws Exception
	{
		schedule();
		LocalNotifications.clear_local_notifications();
		assertEquals(0, NotificationsFileHelper.get_notifications_from_file(m_context).length);
		assertEquals(0, LocalNotifications.get_all_received_local_notifications().length);
		// clear has emptied the file, but an alarm is still set (due_alarm would throw otherwise).
		// Firing that alarm must post nothing.
		fire_due_alarm();
		assertEquals(0, shadowOf(m_notifications).size());
	}
}
