/*
 * Runs DeviceUtilities against Robolectric's shadow Android. Device state is set through shadows,
 * then results are checked against it. PluginTestBase supplies m_activity, idle() and messages().
 * The dialog test compares the messages() list with the callback strings the plug-in sends.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.view.InputEvent;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowUiAutomation;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

public class DeviceUtilitiesTest extends PluginTestBase
{
	@Test
	@Config(qualifiers = "hdpi")
	public void dip_is_scaled_by_the_density_and_truncated()
	{
		// The hdpi qualifier gives density 1.5. 48 * 1.5 = 72 exactly, while 5 * 1.5 = 7.5 is
		// truncated to 7, not rounded to 8.
		assertEquals(72, DeviceUtilities.convert_pixel_to_dip(48));
		assertEquals(7, DeviceUtilities.convert_pixel_to_dip(5));
	}

	@Test
	public void data_folder_is_copied_to_external_files_only_when_writable() throws Exception
	{
		// A file in a subfolder checks that the copy keeps the folder structure below files/.
		File save = new File(m_activity.getFilesDir(), "save/slot1.dat");
		save.getParentFile().mkdirs();
		Files.write(save.toPath(), "progress".getBytes());

		// With read-only external storage, no internal_copy folder may appear.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		DeviceUtilities.copy_internal_files_to_external_storage(null, null);
		assertFalse(new File(m_activity.getExternalFilesDir(null), "internal_copy").exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Once storage is writable, the internal files land under
		// getExternalFilesDir("internal_copy")/files. So save/slot1.dat becomes
		// internal_copy/files/save/slot1.dat with the same bytes.
		DeviceUtilities.copy_internal_files_to_external_storage(null, null);
		File copy = new File(m_activity.getExternalFilesDir("internal_copy"), "files/save/slot1.dat");
		assertEquals("progress", new String(Files.readAllBytes(copy.toPath())));
	}

	@Test
	public void space_network_type_storage_paths_and_volume_are_read_from_the_device()
	{
		String path = m_activity.getFilesDir().getAbsolutePath();
		// The arguments are 100 total blocks, 20 free and 10 available. Available space follows
		// the 10 available blocks, not the 20 free ones.
		ShadowStatFs.registerStats(path, 100, 20, 10);
		assertEquals(100L * ShadowStatFs.BLOCK_SIZE, DeviceUtilities.get_total_space_in_bytes(path));
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, DeviceUtilities.get_available_space_in_bytes(path));
		// The check is strict: one byte below the available size passes, while exactly the
		// available size fails.
		assertTrue(DeviceUtilities.is_enough_space_available(path, 10L * ShadowStatFs.BLOCK_SIZE - 1));
		assertFalse(DeviceUtilities.is_enough_space_available(path, 10L * ShadowStatFs.BLOCK_SIZE));

		// Robolectric's default active network counts as mobile here. Swapping in a connected wifi
		// network turns the result to non-mobile.
		assertEquals(DeviceUtilities.NETWORK_TYPE_MOBILE, DeviceUtilities.get_current_network_type());
		ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(DeviceUtilities.NETWORK_TYPE_NON_MOBILE, DeviceUtilities.get_current_network_type());

		assertEquals(m_activity.getExternalFilesDir(null).getAbsolutePath(), DeviceUtilities.get_external_storage_path());
		assertEquals(path, DeviceUtilities.get_internal_storage_path());

		AudioManager am = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(am).setStreamMinVolume(1);
		shadowOf(am).setStreamMaxVolume(15);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// With minimum 1, maximum 15 and current 5, the result is (5 - 1) / (15 - 1) = 4/14, about
		// 0.286. The percentage is thus a 0 to 1 fraction of the range above the minimum.
		assertEquals(4f / 14f, DeviceUtilities.get_media_volume_percentage(), 1e-6f);
	}

	@Test
	public void player_prefs_are_listed_with_decoded_keys_and_types()
	{
		// With no entries in the prefs file, the result is an empty string rather than an empty
		// JSON object.
		assertEquals("", DeviceUtilities.get_player_prefs_and_metadata());
		// Only this named prefs file is read. Keys are URL-decoded, so My%20Key is expected back
		// as My Key.
		m_activity.getSharedPreferences("com.drarotra.v2.playerprefs", Context.MODE_PRIVATE).edit()
			.putString("My%20Key", "Hello World").putInt("coins", 123).putFloat("speed", 1.5f)
			.putBoolean("flag", true).putString("bad%zz", "undecodable").commit();

		// The boolean and the key that fails to decode (bad%zz) are left out. Ints and floats come
		// back as strings tagged with their type. Comparing parsed JSON makes key order
		// irrelevant.
		assertEquals(JsonParser.parseString("{\"My Key\":{\"type\":\"string\",\"value\":\"Hello World\"},"
			+ "\"coins\":{\"type\":\"int\",\"value\":\"123\"},\"speed\":{\"type\":\"float\",\"value\":\"1.5\"}}"),
			JsonParser.parseString(DeviceUtilities.get_player_prefs_and_metadata()));
	}

	@Test
	public void dialog_buttons_send_the_request_id()
	{
		// Request id 7 with an empty positive label: the positive button falls back to OK, the
		// negative label is set as styled text, and the dialog is not cancelable.
		DeviceUtilities.show_generic_dialog_activity(7, "Title", "Message", "", "No", true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() instanceof Spanned);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// With a null negative label, no negative button is shown.
		DeviceUtilities.show_generic_dialog_activity(8, "Title", "Message", "Yes", null);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle() runs any pending main-thread work before the callbacks are checked. Both clicks
		// must appear in order, each carrying its own request id, 7 then 8.
		idle();

		assertEquals(Arrays.asList("NativeUtilitiesCallbackManager.onGenericDialogButtonClickedNegative(7)",
			"NativeUtilitiesCallbackManager.onGenericDialogButtonClickedPositive(8)"), messages());
	}

	/**
	 * Robolectric has no input dispatcher: its input manager service drops injected events. The
	 * test plays that part through the framework's test session hook, handing each injected event
	 * to the focused window on the main thread, as Android does.
	 */
	@Test
	public void back_button_reaches_the_activity() throws Exception
	{
		// injectInputEventToTarget is answered by posting the event to the main looper for
		// ShadowUiAutomation, returning Handler.post's result. Other boolean methods return false
		// and all remaining methods return null.
		IInputManager dispatcher = (IInputManager) Proxy.newProxyInstance(IInputManager.class.getClassLoader(), new Class<?>[] { IInputManager.class }, (proxy, method, args) ->
			method.getName().equals("injectInputEventToTarget") ? new Handler(Looper.getMainLooper()).post(() -> ShadowUiAutomation.injectInputEvent((InputEvent) args[0]))
				: (method.getReturnType() == boolean.class ? (Object) false : null));
		// Try-with-resources closes the session, so the real input manager returns once the test
		// leaves this block.
		try (InputManagerGlobal.TestSession session = InputManagerGlobal.createTestSession(dispatcher))
		{
			// sendKeyDownUpSync refuses the main thread, which the test thread is here.
			Thread game_thread = new Thread(DeviceUtilities::simulate_back_button);
			// join waits only for simulate_back_button to return; the event itself is still only
			// queued on the main looper.
			game_thread.start();
			game_thread.join();
		}
		// Before idle() the back press is still queued, so the activity is not finishing. After
		// idle() delivers it, the activity's back handling finishes it.
		assertFalse(m_activity.isFinishing());
		idle();
		assertTrue(m_activity.isFinishing());
	}
}
