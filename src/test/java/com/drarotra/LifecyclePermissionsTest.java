/*
 * Tests the activity lifecycle hooks, the runtime permission flow and the device id helpers.
 * Permissions go by the plug-in's own codes: code 22 requests READ_EXTERNAL_STORAGE, and code 24
 * follows the advertising id's ad tracking flag. A static callback records each result as
 * "code:state". answer() feeds a permission result into the activity the way the framework does,
 * and a denial with rationale instead opens DialogPermissionRationaleActivity, whose buttons
 * either request again or tell Unity. user_ids drives ANDROID_ID and the Wi-Fi MAC through
 * Robolectric shadows to follow the id fallbacks.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class LifecyclePermissionsTest extends PluginTestBase
{
	private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
	/**
	 * Permission results as "code:state"; 1 for a denial and 2 for a grant in the checks below.
	 */
	private final List<String> m_results = new ArrayList<String>();

	@Before
	public void set_callback()
	{
		// The callback is static, so it is set again before each test to report into this test's
		// list.
		GCDevicePermissions.set_request_callback(new PermissionRequestCallback()
		{
			@Override
			public void request_permission_result_callback(int permission_code, int permission_state)
			{
				m_results.add(permission_code + ":" + permission_state);
			}
		});
	}

	/** Android's answer to a permission request, delivered as the system does. */
	private void answer(int result)
	{
		// These extras are the names the framework reads when it delivers permission results to an
		// activity.
		Intent data = new Intent()
			.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{STORAGE})
			.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
		// dispatchRequestPermissionsResult is hidden, so it is called by reflection with request
		// code 22, as if the storage request had been answered.
		ReflectionHelpers.callInstanceMethod(m_activity, "dispatchRequestPermissionsResult",
			ClassParameter.from(int.class, 22), ClassParameter.from(Intent.class, data));
	}

	private static void await_advertising_id() throws Exception
	{
		// Waits up to about ten seconds for the advertising id that onCreate started reading.
		for (int i = 0; i < 1000 && GooglePlayServicesActivityListener.get_google_advertising_id() == null; ++i)
		{
			Thread.sleep(10);
		}
	}

	@Test
	public void lifecycle_reaches_helper_and_resume_hides_bars() throws Exception
	{
		int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		// Resuming leaves the fullscreen, hide-navigation and layout-stable flags set on the decor
		// view.
		assertEquals(flags, m_activity.getWindow().getDecorView().getSystemUiVisibility() & flags);

		// onCreate started the advertising id read; code 24 follows its ad tracking flag.
		await_advertising_id();
		// 36 characters is the textual UUID form the advertising id takes: 32 hex digits and 4
		// hyphens.
		assertEquals(36, GCUserIDs.get_advertiser_id().length());
		assertTrue(GCDevicePermissions.is_permission_granted(24));
		assertFalse(GCDevicePermissions.can_request_permission(24));

		// onRequestPermissionsResult reaches the helper and the callback; the rest run through.
		answer(PackageManager.PERMISSION_GRANTED);
		assertEquals("[22:2]", m_results.toString());
		// The remaining lifecycle calls are run through so each hook is reached at least once.
		m_controller.newIntent(new Intent()).pause().stop().restart().resume().pause().stop().destroy();
	}

	@Test
	public void permission_request_grant_rationale_and_denial()
	{
		Application app = m_activity.getApplication();
		ShadowActivity shadow_activity = shadowOf(m_activity);
		assertTrue(GCDevicePermissions.can_request_permission(22));
		assertFalse(GCDevicePermissions.can_request_permission(2)); // CAMERA is not declared

		GCDevicePermissions.request_permission(22);
		assertEquals(22, shadow_activity.getLastRequestedPermission().requestCode);
		assertEquals(STORAGE, shadow_activity.getLastRequestedPermission().requestedPermissions[0]);

		// Denied with rationale: the dialog opens with the code, no callback yet.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		answer(PackageManager.PERMISSION_DENIED);
		Intent dialog_intent = shadow_activity.getNextStartedActivity();
		assertEquals(DialogPermissionRationaleActivity.class.getName(), dialog_intent.getComponent().getClassName());
		assertTrue(m_results.isEmpty());

		// "Try again" re-requests on the game's activity; "No thanks" tells Unity.
		DialogPermissionRationaleActivity dialog = Robolectric.buildActivity(DialogPermissionRationaleActivity.class, dialog_intent).setup().get();
		ShadowActivity.PermissionsRequest first_request = shadow_activity.getLastRequestedPermission();
		// "Try again" makes a new request with the same code 22 and finishes the dialog.
		dialog.findViewById(com.drarotra.gcdevicepermissions.R.id.button_try_again).performClick();
		assertNotSame(first_request, shadow_activity.getLastRequestedPermission());
		assertEquals(22, shadow_activity.getLastRequestedPermission().requestCode);
		assertTrue(dialog.isFinishing());
		dialog = Robolectric.buildActivity(DialogPermissionRationaleActivity.class, dialog_intent).setup().get();
		// A fresh dialog is built from the same intent, as the first one has finished.
		dialog.findViewById(com.drarotra.gcdevicepermissions.R.id.button_no_thanks).performClick();
		// "No thanks" sends Unity a denied message carrying the code.
		assertEquals("[NativeUtilitiesCallbackManager.onRequestPermissionsResultDenied(22)]", messages().toString());

		// Plain denial reaches the callback as DENIED; the grant as AUTHORIZED.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
		answer(PackageManager.PERMISSION_DENIED);
		// The permission is granted before the answer so that the later state check reads
		// authorized.
		shadowOf(app).grantPermissions(STORAGE);
		answer(PackageManager.PERMISSION_GRANTED);
		assertEquals("[22:1, 22:2]", m_results.toString());
		// Once granted, the permission can no longer be requested.
		assertFalse(GCDevicePermissions.can_request_permission(22));
		assertEquals(GCDevicePermissions.PERMISSION_STATE_AUTHORIZED, GCDevicePermissions.get_permission_state(22));
	}

	@Test
	public void open_device_settings_only_for_ad_tracking()
	{
		// Code 22 opens nothing; only code 24 opens the privacy settings.
		GCDevicePermissions.open_device_settings(22);
		assertNull(shadowOf(m_activity).getNextStartedActivity());
		GCDevicePermissions.open_device_settings(24);
		assertEquals(Settings.ACTION_PRIVACY_SETTINGS, shadowOf(m_activity).getNextStartedActivity().getAction());
	}

	private static String md5(String s) throws Exception
	{
		// BigInteger with signum 1 reads the digest as unsigned, and "%032x" pads it back to 32
		// hex digits, keeping leading zeros.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	@Test
	public void user_ids() throws Exception
	{
		Application app = m_activity.getApplication();
		String android_id_key = Settings.Secure.ANDROID_ID;
		Settings.Secure.putString(app.getContentResolver(), android_id_key, "0123456789ABCDEF");
		// The id is returned lower-cased; the vendor id hashes it with the "gc_" prefix and the
		// device identifier hashes it bare.
		assertEquals("0123456789abcdef", GCUserIDs.get_android_id(m_activity));
		assertEquals(md5("gc_0123456789abcdef"), GCUserIDs.get_vendor_id());
		assertEquals(md5("0123456789abcdef"), GCUserIDs.system_info_device_unique_identifier());

		// Short and fixed ids are absent: the MAC is next, and only with ACCESS_WIFI_STATE.
		Settings.Secure.putString(app.getContentResolver(), android_id_key, "0123456789abcd");
		assertNull(GCUserIDs.get_android_id(m_activity));
		Settings.Secure.putString(app.getContentResolver(), android_id_key, "9774D56D682E549C");
		assertNull(GCUserIDs.get_android_id(m_activity));
		WifiInfo wifi_info = ShadowWifiInfo.newInstance();
		shadowOf(wifi_info).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi_info);
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		assertNull(GCUserIDs.get_wifi_mac_address(m_activity));
		// With no usable Android id and no MAC the identifier falls back to the hash of 32 zeros.
		assertEquals(md5("00000000000000000000000000000000"), GCUserIDs.system_info_device_unique_identifier());
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		// With ACCESS_WIFI_STATE granted the MAC becomes the source and is hashed as given.
		assertEquals(md5("aa:bb:cc:dd:ee:ff"), GCUserIDs.system_info_device_unique_identifier());
	}
}
