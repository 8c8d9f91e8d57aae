/*
 * Static helpers that a native layer calls for device facts and actions: converting units from
 * display metrics, reading storage paths and free space, copying the app's private data to its
 * external files folder, checking network metering and music volume, dumping the player-prefs
 * store as JSON, showing a two-button alert and simulating a back key. Most methods fetch the
 * current activity from NativeUtilities.get_activity() each time they are called instead of
 * caching it. Many failures are logged through NativeLogger and turned into a default return value
 * such as an empty string, zero or -1 instead of being thrown. Dialog clicks are reported back as
 * string messages through NativeUtilities.send_message.
 */
package com.drarotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.core.text.HtmlCompat;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class DeviceUtilities
{
	/**
	 * Labels returned by get_current_network_type, which returns only the MOBILE or NON_MOBILE
	 * value.
	 */
	public static final String NETWORK_TYPE_INVALID = "Invalid";
	public static final String NETWORK_TYPE_MOBILE = "Mobile";
	public static final String NETWORK_TYPE_NON_MOBILE = "NonMobile";

	/**
	 * Appended to the package name to form the SharedPreferences file name read by
	 * get_player_prefs_and_metadata, so package "a.b" gives "a.b.v2.playerprefs".
	 */
	private static final String UNITY_PLAYERPREFS_FILENAME_SUFFIX = ".v2.playerprefs";

	// The input is treated as density independent pixels and the return value is the matching size in pixels.
	public static int convert_pixel_to_dip(int p_dips)
	{
		// For COMPLEX_UNIT_DIP, applyDimension multiplies by the display density, so at density
		// 2.0 an input of 10 gives 20.0, and at density 1.5 an input of 3 gives 4.5.
		float result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, p_dips, get_display_resolution());

		// The cast truncates toward zero, so 4.5 becomes 4 instead of rounding up.
		return (int)result;
	}

	/**
	 * Recursively mirrors src into dsc: a directory becomes a directory with each child copied
	 * under the same name, and a file is copied byte for byte. Errors are logged and stop only the
	 * branch they happen in, so siblings are still copied.
	 */
	private static void copy_files(File src, File dsc)
	{
		if (src == null || dsc == null)
		{
			return;
		}

		if (!src.exists())
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: copy_file: src does not exist: " + src.getAbsolutePath());

			return;
		}

		if (src.isDirectory())
		{
			if (!dsc.exists())
			{
				// mkdir creates one level only, so the parent of dsc must already exist; on
				// failure nothing below this directory is copied.
				if (!dsc.mkdir())
				{
					NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to make directory: " + dsc.getAbsolutePath());

					return;
				}
			}

			String[] list = src.list();
			for (String item : list)
			{
				File src2 = new File(src, item);
				File dsc2 = new File(dsc, item);

				copy_files(src2, dsc2);
			}
		}
		else
		{
			// FileOutputStream truncates an existing destination file before the copy starts. Both
			// streams are closed when the copy ends, also on an error.
			try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dsc))
			{
				byte[] buffer = new byte[4096];
				int l = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((l = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, l);
				}
			}
			catch (Exception p_ex)
			{
				// A failed file can leave a partial or empty destination, and the walk goes on
				// with the next entry.
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to copy file: " + p_ex.getMessage());
			}
		}
	}

	/**
	 * Copies a directory from the app's private data folder into a named subfolder of its
	 * app-specific external files folder.
	 */
	public static void copy_internal_files_to_external_storage(String p_relative_path, String p_dir_name)
	{
		if (is_external_storage_writeable() == false)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "DeviceUtilities: External storage not available for writing!");

			return;
		}

		Activity activity = NativeUtilities.get_activity();

		// A non-empty relative path gets a leading slash so it appends to the data folder; an
		// empty one copies the whole data folder.
		p_relative_path = (TextUtils.isEmpty(p_relative_path) ? "" : "/" + p_relative_path);
		p_dir_name = (TextUtils.isEmpty(p_dir_name) ? "internal_copy" : p_dir_name);

		// getFilesDir().getParent() is the app's data directory, so "shared_prefs" resolves to
		// <data dir>/shared_prefs.
		File fsrc = new File(activity.getFilesDir().getParent() + p_relative_path);
		// getExternalFilesDir creates the named subfolder when needed and returns null when
		// external storage is unavailable, which is checked below.
		File fdsc = activity.getExternalFilesDir(p_dir_name);

		// Only an existing directory is accepted as the source; a path to a single file is
		// rejected here.
		if (fsrc.exists() == false || fsrc.isDirectory() == false)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to get internal storage path: " + fsrc.getAbsolutePath());

			return;
		}

		if (fdsc == null)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to get external storage path!");

			return;
		}

		copy_files(fsrc, fdsc);
	}

	public static long get_available_space_in_bytes(String path)
	{
		// Stays 0 when StatFs throws, for example for a path that does not exist, so callers see
		// no free space.
		long availableBytes = 0;
		try
		{
			StatFs stats = new StatFs(path);

			availableBytes = stats.getAvailableBytes();
		}
		catch (Exception p_ex)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_available_space_in_bytes: Encountered exception making new StatFs: " + p_ex.getMessage());
		}

		return availableBytes;
	}

	public static String get_current_network_type()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)NativeUtilities.get_activity().getSystemService(Activity.CONNECTIVITY_SERVICE);

		// Metered connections are reported as mobile and all others, including unmetered cellular,
		// as non-mobile; the result does not depend on whether a network is connected.
		if (connectivityManager.isActiveNetworkMetered())
		{
			return NETWORK_TYPE_MOBILE;
		}

		return NETWORK_TYPE_NON_MOBILE;
	}

	public static DisplayMetrics get_display_resolution()
	{
		return NativeUtilities.get_activity().getResources().getDisplayMetrics();
	}

	public static String get_external_storage_path()
	{
		String result = "";
		try
		{
			// getExternalFilesDir(null) returns null when storage is unavailable; the resulting
			// NullPointerException is caught and the empty string is returned.
			result = NativeUtilities.get_activity().getExternalFilesDir(null).getAbsolutePath();
		}
		catch (Exception p_ex)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "DeviceUtilities: Could not get external storage path");
		}

		return result;
	}

	public static String get_internal_storage_path()
	{
		String result = "";
		try
		{
			result = NativeUtilities.get_activity().getFilesDir().getAbsolutePath();
		}
		catch (Exception p_ex)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Could not get internal storage path!");
		}

		return result;
	}

	public static float get_media_volume_percentage()
	{
		AudioManager am = (AudioManager)NativeUtilities.get_activity().getSystemService(Context.AUDIO_SERVICE);

		if (am == null)
		{
			// -1 marks that no audio manager was available and lies outside the normal 0 to 1
			// range.
			return -1.0f;
		}

		float currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		float minimumVolume = 0.0f;
		float maximumVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			//	min volume is only supported for api 28 and up
			minimumVolume = am.getStreamMinVolume(AudioManager.STREAM_MUSIC);
		}

		// The result is a fraction from 0 to 1, not 0 to 100: current 5, minimum 1 and maximum 15
		// give (5-1)/(15-1) ≈ 0.29, while below API 28 the minimum stays 0 and gives 5/15 ≈ 0.33.
		return (currentVolume - minimumVolume) / (maximumVolume - minimumVolume);
	}

	/**
	 * Returns a string of json containing all the playerprefs used by Unity and their metadata.
	 * We return info per pref:
	 * - Key
	 * - Type (int, string, float)
	 * - Value (in string form)
	 * e.x. {"Key1": {"type": "int", "value": "123"}, "Key2": {"type":"string","value":"Hello World"}}
	 *
	 * @return a Json string containing all of unity's playerPrefs and their metadata
	 */
	public static String get_player_prefs_and_metadata()
	{
		Activity activity = NativeUtilities.get_activity();
		Context context = activity.getApplicationContext();

		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + UNITY_PLAYERPREFS_FILENAME_SUFFIX, Context.MODE_PRIVATE);

		Map<String, ?> keys = prefs.getAll();

		// With no prefs stored the result is the empty string, not "{}".
		if (keys.size() == 0)
		{
			return "";
		}

		NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_player_prefs_and_metadata: Found  " + keys.size() + " prefs in PlayerPrefs.");

		Map<String, Map<String, String>> map_to_gson = new HashMap<>();

		for (Map.Entry<String, ?> entry : keys.entrySet())
		{
			// The decoded key becomes the top level item in the Json
			String key = "";
			try
			{
				// Keys are URL-decoded, so "My%20Key" becomes "My Key", and a "+" also becomes a
				// space.
				key = URLDecoder.decode(entry.getKey(), "UTF-8");
			}
			catch (Exception p_ex)
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_player_prefs_and_metadata: Failed to decode Key: " + key + " with exception " + p_ex);
				// A key that cannot be decoded is skipped instead of failing the whole export.
				continue;
			}

			// Metadata is the submap holding the type and the value.
			Map<String, String> metadata_map = new HashMap<>();

			Object value = entry.getValue();

			if (value instanceof String)
			{
				metadata_map.put("type", "string");
			}
			else if (value instanceof Integer)
			{
				metadata_map.put("type", "int");
			}
			else if (value instanceof Float)
			{
				metadata_map.put("type", "float");
			}
			else
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_player_prefs_and_metadata: Detected a value that wasn't a string, int, or float! Key: " + key);
				// Booleans, longs and string sets get no type tag and are left out of the JSON.
				continue;
			}

			// String.valueOf gives Java text forms, so 1.5f becomes "1.5" and 123 becomes "123".
			metadata_map.put("value", String.valueOf(value));

			// Two raw keys that decode to the same text share one slot, and whichever is visited
			// later wins.
			map_to_gson.put(key, metadata_map);
		}

		Gson gson = new Gson();

		String result = gson.toJson(map_to_gson);

		return result;
	}

	public static long get_total_space_in_bytes(String path)
	{
		long totalBytes = 0;
		try
		{
			StatFs stats = new StatFs(path);

			totalBytes = stats.getTotalBytes();
		}
		catch (Exception p_ex)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_total_space_in_bytes: Encountered exception making new StatFs: " + p_ex.getMessage());
		}

		return totalBytes;
	}

	public static boolean is_enough_space_available(String p_path, long p_bytes_needed)
	{
		// The check is strictly greater, so needing exactly the available amount returns false,
		// and a path StatFs cannot read counts as 0 free bytes.
		return get_available_space_in_bytes(p_path) > p_bytes_needed;
	}

	/* Checks if external storage is available for read and write. */
	public static boolean is_external_storage_writeable()
	{
		String state = Environment.getExternalStorageState();
		// MEDIA_MOUNTED_READ_ONLY and every other state return false.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			return true;
		}
		return false;
	}

	public static void show_generic_dialog_activity(final int request_id, final String title, final String message, String positive_text, String negative_text)
	{
		// Defaults to plain-text button labels.
		show_generic_dialog_activity(request_id, title, message, positive_text, negative_text, false);
	}

	public static void show_generic_dialog_activity(final int request_id, final String title, final String message, String positive_text, String negative_text, final boolean is_html_text)
	{
		// With no current activity nothing is shown and no message is sent.
		Activity a = NativeUtilities.get_activity();

		if (a == null)
		{
			return;
		}

		if (TextUtils.isEmpty(positive_text))
		{
			positive_text = "OK";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		builder.setTitle(title);
		builder.setMessage(message);
		// Not cancelable, so back presses and outside taps cannot dismiss it; every close goes
		// through a button and produces a message.
		builder.setCancelable(false);
		builder.setPositiveButton(positive_text, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// request_id is sent back as text so the caller can match the click to its dialog.
				NativeUtilities.send_message("onGenericDialogButtonClickedPositive", String.valueOf(request_id));
			}
		});

		// The negative button exists only when text is given, and is_html_text affects only this
		// label, which it shows in bold.
		if (!TextUtils.isEmpty(negative_text))
		{
			builder.setNegativeButton((is_html_text) ? HtmlCompat.fromHtml("<b>" + negative_text + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY) : negative_text, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					NativeUtilities.send_message("onGenericDialogButtonClickedNegative", String.valueOf(request_id));
				}
			});
		}

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	public static void simulate_back_button()
	{
		// sendKeyDownUpSync injects a back key press and release and waits for them;
		// Instrumentation rejects this call on the main thread.
		new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
	}
}
