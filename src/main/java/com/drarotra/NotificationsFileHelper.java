/*
 * Every add is a read-modify-write of the whole file. It reads the object, puts one entry and
 * rewrites everything. The getters read the file back and rebuild LocalNotification objects from
 * the stored entries. Each method catches and logs its exceptions instead of throwing, so a
 * failure shows only as a skipped write, a null, or a shorter array.
 */
package com.drarotra;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Keeps the scheduled notifications in one JSON file in the app's files folder: an object whose
 * keys are the notifications' hashCode() and whose values are their to_json().
 */
public class NotificationsFileHelper
{
	private static final String FILE_NAME = "local_notifications.json";

	public static void add_notification_to_file(LocalNotification local_notification, Context context)
	{
		try
		{
			JSONObject notifications = read_file(context);
			// The key is the identifier's hash, so adding a notification whose identifier is
			// already stored replaces that entry. The value is stored as a nested object, not as a
			// string.
			notifications.put(String.valueOf(local_notification.hashCode()), new JSONObject(local_notification.to_json()));
			// MODE_PRIVATE truncates the file, which is why the whole merged object is written and
			// not just the new entry.
			FileOutputStream stream = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			stream.write(notifications.toString().getBytes("UTF-8"));
			stream.close();
		}
		catch (Exception e)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: add_notification_to_file: " + e.getMessage());
		}
	}

	public static LocalNotification get_notification_from_file(int hash_code, Context context)
	{
		try
		{
			// optJSONObject gives null for a missing key. An entry lacking identifier or
			// fire_time_ms_since_epoch makes the constructor throw, and the catch also returns
			// null.
			JSONObject json = read_file(context).optJSONObject(String.valueOf(hash_code));
			return json == null ? null : new LocalNotification(json);
		}
		catch (Exception e)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: get_notification_from_file: " + e.getMessage());
			return null;
		}
	}

	public static LocalNotification[] get_notifications_from_file(Context context)
	{
		ArrayList<LocalNotification> list = new ArrayList<LocalNotification>();
		try
		{
			JSONObject notifications = read_file(context);
			// Key order is unspecified. An entry that fails to parse ends the loop, but
			// notifications built before it are still returned.
			for (Iterator<String> keys = notifications.keys(); keys.hasNext(); )
			{
				list.add(new LocalNotification(notifications.getJSONObject(keys.next())));
			}
		}
		catch (Exception e)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: get_notifications_from_file: " + e.getMessage());
		}
		// Never null: a missing or unreadable file gives an empty array.
		return list.toArray(new LocalNotification[list.size()]);
	}

	public static void remove_notification_file(Context context)
	{
		// Removes every stored notification at once; with no file there, deleteFile simply returns
		// false.
		context.deleteFile(FILE_NAME);
	}

	// An absent file reads as an empty object.
	private static JSONObject read_file(Context context) throws Exception
	{
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists())
		{
			return new JSONObject();
		}
		FileInputStream stream = new FileInputStream(file);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reads 4096-byte chunks until read returns -1 at end of file, then decodes the whole
		// buffer as UTF-8, matching the encoding add_notification_to_file writes.
		byte[] buffer = new byte[4096];
		for (int count; (count = stream.read(buffer)) != -1; )
		{
			bytes.write(buffer, 0, count);
		}
		stream.close();
		// Malformed content throws JSONException, which each public caller catches and logs.
		return new JSONObject(bytes.toString("UTF-8"));
	}
}
