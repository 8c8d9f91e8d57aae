/*
 * Drives the plug-in end to end under Robolectric the way the game's C# side would. play() runs
 * eight scenarios in a fixed order against the one activity held by PluginTestBase. Each scenario
 * first sets Android's side through Robolectric shadows (ids, permissions, disk, alarms, installed
 * packages), then calls the plug-in's static or singleton entry points and prints what comes back.
 * Callbacks are lambdas, an anonymous class or java.lang.reflect.Proxy handlers that only print,
 * so the printed output is the record of the run. Where answers come from other threads, the
 * scenarios poll with sleep loops.
 */
package com.drarotra;

import org.junit.Test;

/**
 * Plays the game's C# side: Android (Robolectric) launches GCUnityPlayerActivity from the
 * manifest, then the game calls the plug-in's entry points as it would, with callback objects that
 * print what they receive. The Unity messages are printed as they are sent.
 * Start: mvn -q test -Dtest=GameExample
 */
public class GameExample extends PluginTestBase
{
	/**
	 * All scenarios share one activity and the plug-in's singletons, so what one leaves behind
	 * carries into the next: the granted storage permission, the ERROR log level, the broadcast
	 * receiver, and the GCIronSourceAndroid instance that iron_source_ads initialises and
	 * mopub_custom_events uses again.
	 */
	@Test
	public void play() throws Exception
	{
		System.out.println("GameExample: GCUnityPlayerActivity started and resumed");
		lifecycle_permissions_and_user_ids();
		logging_messages_store_broadcasts_network_device();
		local_notifications();
		in_app_purchases();
		iron_source_ads();
		mopub_custom_events();
		fyber_offer_wall();
		leanplum();
		System.out.println("GameExample: done");
	}

	/**
	 * Takes permission code 22 (READ_EXTERNAL_STORAGE in AndroidDangerousPermissions) through a
	 * denial, the rationale dialog and a grant. It then reads every user identifier once the
	 * advertising id is ready.
	 */
	private void lifecycle_permissions_and_user_ids() throws Exception
	{
		// Android's side: the device's android id, its Wi-Fi connection, and the user's answers.
		android.app.Application app = m_activity.getApplication();
		// A fixed ANDROID_ID and Wi-Fi MAC make get_android_id and get_wifi_mac_address print
		// known values. ACCESS_WIFI_STATE is granted because Android needs it before the Wi-Fi
		// connection info can be read.
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "3f2a9c41d07be615");
		android.net.wifi.WifiInfo wifi_info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		org.robolectric.Shadows.shadowOf(wifi_info).setMacAddress("a4:5e:60:d2:11:3b");
		org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi_info);
		org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_WIFI_STATE);
		String storage = android.Manifest.permission.READ_EXTERNAL_STORAGE;
		org.robolectric.shadows.ShadowActivity shadow_activity = org.robolectric.Shadows.shadowOf(m_activity);
		// Stands in for the system dialog returning. It calls Activity's hidden
		// dispatchRequestPermissionsResult by reflection with request code 22, the same number
		// passed to request_permission, and the two extras Android puts on the result intent.
		// These carry one permission name and the result given, so each call reaches
		// onRequestPermissionsResult as one answer from the user.
		java.util.function.IntConsumer user_answers = result -> org.robolectric.util.ReflectionHelpers.callInstanceMethod(m_activity, "dispatchRequestPermissionsResult",
			org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 22), org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Intent.class, new android.content.Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{storage}).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result})));

		System.out.println("system UI flags after resume: 0x" + Integer.toHexString(m_activity.getWindow().getDecorView().getSystemUiVisibility()));
		GCDevicePermissions.set_request_callback((code, state) -> System.out.println("PermissionRequestCallback: code " + code + ", state " + state));
		// Code 2 is CAMERA in AndroidDangerousPermissions and, as the label says, is not in the
		// manifest. Together the two answers show the declared case and the undeclared case.
		System.out.println("can_request_permission(22): " + GCDevicePermissions.can_request_permission(22) + ", (2, undeclared CAMERA): " + GCDevicePermissions.can_request_permission(2));
		GCDevicePermissions.request_permission(22);
		// Robolectric records the names passed to requestPermissions, so index 0 shows which
		// permission the plug-in mapped code 22 to.
		System.out.println("Android asked for: " + shadow_activity.getLastRequestedPermission().requestedPermissions[0]);
		// The user denies and Android wants a rationale; in the dialog the user taps "Try again", then grants.
		org.robolectric.Shadows.shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
		// With the rationale flag on, the denial should open the rationale dialog. The next
		// started intent is read as that dialog, and it should carry the permission code under
		// PERMISSION_CODE_KEY; -1 is printed if the key is absent.
		user_answers.accept(android.content.pm.PackageManager.PERMISSION_DENIED);
		android.content.Intent dialog_intent = shadow_activity.getNextStartedActivity();
		System.out.println("started " + dialog_intent.getComponent().getShortClassName() + " for code " + dialog_intent.getIntExtra(DialogPermissionRationaleActivity.PERMISSION_CODE_KEY, -1));
		// The dialog is built from that same intent so it sees the code, and "Try again" is
		// tapped. The grant and the second answer after it stand for the user accepting the
		// request that follows.
		org.robolectric.Robolectric.buildActivity(DialogPermissionRationaleActivity.class, dialog_intent).setup().get()
			.findViewById(com.drarotra.gcdevicepermissions.R.id.button_try_again).performClick();
		org.robolectric.Shadows.shadowOf(app).grantPermissions(storage);
		user_answers.accept(android.content.pm.PackageManager.PERMISSION_GRANTED);

		// Loops with no upper bound until the id is non-null.
		while (GCUserIDs.get_advertiser_id() == null)
		{
			Thread.sleep(10); // the advertising id is read off the main thread since onCreate
		}
		// AndroidDangerousPermissions maps code 24, ad tracking, to no manifest permission.
		System.out.println("is_permission_granted(24, ad tracking): " + GCDevicePermissions.is_permission_granted(24));
		// The queue of started intents is emptied so that each getNextStartedActivity below
		// returns only what its own open_device_settings call started. For 24 the action is read
		// directly, so that call must start an activity.
		shadow_activity.clearNextStartedActivities();
		GCDevicePermissions.open_device_settings(22);
		System.out.println("open_device_settings(22) started: " + shadow_activity.getNextStartedActivity());
		GCDevicePermissions.open_device_settings(24);
		System.out.println("open_device_settings(24) started: " + shadow_activity.getNextStartedActivity().getAction());
		System.out.println("advertiser id: " + GCUserIDs.get_advertiser_id() + ", android id: " + GCUserIDs.get_android_id(m_activity) + ", vendor id: " + GCUserIDs.get_vendor_id());
		System.out.println("wifi MAC: " + GCUserIDs.get_wifi_mac_address(m_activity) + ", device unique identifier: " + GCUserIDs.system_info_device_unique_identifier());
	}

	/**
	 * Runs through logging, Unity messages, store links, broadcasts, network state, device
	 * utilities and automation. Each block sets the Android state its calls read before making
	 * them.
	 */
	private void logging_messages_store_broadcasts_network_device() throws Exception
	{
		// Logging: warnings reach the game's callback; Android's logcat is read back for the split.
		NativeLogger.initialize(json -> System.out.println("GameExample: native log callback: " + json));
		// Both messages below are sent at level 3 and differ only in their system name. Any
		// difference in their output therefore comes from the status given for "Ads".
		NativeLogger.set_log_level(NativeLogger.LOG_LEVEL.DEBUG.getValue());
		NativeLogger.update_system_statuses(new String[] { "Ads" }, new String[] { "4" });
		NativeLogger.log_msg(3, "Store", "receipt missing");
		NativeLogger.log_msg(3, "Ads", "dropped: Ads logs errors only");
		// new char[4500] is all '\0', and the replace turns it into 4500 'x' characters. Each
		// logcat entry under GameLog is printed with its first 20 characters and its length, so
		// the counts show how log_raw cuts long text.
		NativeLogger.log_raw(new String(new char[4500]).replace('\0', 'x'), "GameLog");
		for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("GameLog"))
			System.out.println("GameExample: logcat GameLog: " + item.msg.substring(0, 20) + "... (" + item.msg.length() + " chars)");
		System.out.println("GameExample: trim -> " + NativeLogger.trim("  [Player] ", " []"));
		// Later scenarios run with only errors logged.
		NativeLogger.set_log_level(NativeLogger.LOG_LEVEL.ERROR.getValue());

		// Unity messages and MD5.
		NativeUtilities.send_message("onReady", "1");
		System.out.println("GameExample: md5(player42) = " + NativeUtilities.md5_hash("player42"));

		// Store links: Android has one other app installed; a missing one opens the store page.
		android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
		other.packageName = "com.example.other";
		// Only com.example.other is registered. com.example.missing never is, so
		// launch_application goes to the store, and the URI of that store page is the data of the
		// next started intent.
		org.robolectric.Shadows.shadowOf(m_activity.getPackageManager()).installPackage(other);
		System.out.println("GameExample: com.example.other installed: " + MarketUtilities.is_application_installed("com.example.other"));
		MarketUtilities.launch_application("com.example.missing", true);
		System.out.println("GameExample: Android started " + org.robolectric.Shadows.shadowOf(m_activity).getNextStartedActivity().getData());

		// Broadcasts, network state.
		AndroidBroadcastHandler.instance().add_intent_receiver("com.example.GIFT", "Inbox", "onGift", true);
		AndroidBroadcastHandler.instance().broadcast_intent("com.example.GIFT", "{\"gems\":5}");
		AndroidBroadcastHandler.instance().broadcast_intent("com.example.GIFT", "{\"gems\":6}");
		idle();
		GCNetworkState.instance().initialize(is_connected -> System.out.println("GameExample: network connected: " + is_connected));

		// Device utilities: Android's disk has 1000 blocks, 250 free; Unity saved two PlayerPrefs.
		String files = DeviceUtilities.get_internal_storage_path();
		// StatFs for the internal files path reports 1000 total blocks, 250 free and 250
		// available. The free and total byte counts printed below come from these block counts
		// multiplied by the block size StatFs reports.
		org.robolectric.shadows.ShadowStatFs.registerStats(files, 1000, 250, 250);
		java.nio.file.Files.write(new java.io.File(files, "save.dat").toPath(), "level=3".getBytes());
		// External storage is marked mounted before the copy, because the check after it looks for
		// save.dat under getExternalFilesDir("backup").
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		m_activity.getSharedPreferences("com.drarotra.v2.playerprefs", 0).edit().putInt("High%20Score", 1200).putString("name", "Ann").commit();
		// Copies the internal "files" folder, which now holds save.dat, to the external "backup"
		// folder.
		DeviceUtilities.copy_internal_files_to_external_storage("files", "backup");
		System.out.println("GameExample: dip(48) = " + DeviceUtilities.convert_pixel_to_dip(48) + ", free " + DeviceUtilities.get_available_space_in_bytes(files)
			+ " of " + DeviceUtilities.get_total_space_in_bytes(files) + " bytes, network " + DeviceUtilities.get_current_network_type() + ", volume " + DeviceUtilities.get_media_volume_percentage());
		System.out.println("GameExample: internal " + files + ", external " + DeviceUtilities.get_external_storage_path()
			+ ", backup has save.dat: " + new java.io.File(m_activity.getExternalFilesDir("backup"), "save.dat").exists());
		System.out.println("GameExample: PlayerPrefs " + DeviceUtilities.get_player_prefs_and_metadata());
		DeviceUtilities.show_generic_dialog_activity(12, "Quit?", "Progress is saved.", "Yes", "No");
		// Answers dialog 12 by pressing its negative button, "No".
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		// Automation stays behind the QA toolkit check; the Kotlin factories build new objects.
		System.out.println("GameExample: automation enabled: " + GCAutomation.is_enabled());
		System.out.println("GameExample: AdData builder " + androidx.lifecycle.ReportFragmentApiModelOutline0.newAdDataBuilder());
	}

	/**
	 * Schedules two notifications: one already due (now - 1000 ms) and one an hour ahead (now +
	 * 3600000 ms). It fires the due alarm, taps the notification shown, then checks what
	 * cancel_all and clear leave behind.
	 */
	private void local_notifications() throws Exception
	{
		long now = System.currentTimeMillis();
		// Identifier, title, body and ticker are filled from %s, and the fire time from %d in
		// milliseconds since the epoch.
		String format = "{\"identifier\":\"%s\",\"alert_title\":\"%s\",\"alert_body\":\"%s\",\"ticker_text\":\"%s\","
			+ "\"icon_name\":\"app_icon\",\"channel_id\":\"rewards\",\"channel_title\":\"Rewards\",\"fire_time_ms_since_epoch\":%d}";
		LocalNotifications.schedule_local_notifications(new String[] {
			String.format(format, "daily_bonus", "Daily bonus", "Your bonus is waiting", "Bonus!", now - 1000),
			String.format(format, "energy_full", "Energy full", "Come back and play", "Energy!", now + 3600000) });
		// Android's part: the due alarm fires, the notification is shown, the player taps it.
		android.content.Context context = m_activity.getApplicationContext();
		org.robolectric.shadows.ShadowAlarmManager alarms = org.robolectric.Shadows.shadowOf((android.app.AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE));
		System.out.println("GameExample: alarms set: " + alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		android.app.Notification shown = org.robolectric.Shadows.shadowOf(manager).getAllNotifications().get(0);
		System.out.println("GameExample: shown: " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
		// The notification's content intent is delivered to the running activity as a new intent,
		// which is how a tap reaches it. The received list printed next should include that
		// notification.
		m_controller.newIntent(org.robolectric.Shadows.shadowOf(shown.contentIntent).getSavedIntent());
		System.out.println("GameExample: received: " + java.util.Arrays.toString(LocalNotifications.get_all_received_local_notifications()));
		LocalNotifications.cancel_all_local_notifications();
		// shadowOf(manager).size() counts the notifications still shown.
		System.out.println("GameExample: after cancel_all: alarms " + alarms.getScheduledAlarms().size() + ", shown " + org.robolectric.Shadows.shadowOf(manager).size());
		LocalNotifications.clear_local_notifications();
		System.out.println("GameExample: after clear: received " + LocalNotifications.get_all_received_local_notifications().length);
	}

	/**
	 * Starts the IAP plug-in with two product ids and waits up to 500 rounds of 10 ms, about 5 s,
	 * for the inventory callback. It then buys gems_100 and tries to consume it.
	 */
	private void in_app_purchases() throws Exception
	{
		// A placeholder for the game's public key: the store stand-in answers unpaid, so nothing is verified here.
		String public_key = "GAME_PUBLIC_KEY";
		// The inventory callback sets this flag from another thread, and AtomicBoolean makes the
		// change visible to the polling loop.
		final java.util.concurrent.atomic.AtomicBoolean inventory = new java.util.concurrent.atomic.AtomicBoolean();
		GCIAPCallback callback = new GCIAPCallback()
		{
			public void purchase_succeeded(String json) { System.out.println("IAP purchase_succeeded: " + json); }
			public void purchase_failed(String json) { System.out.println("IAP purchase_failed: " + json); }
			public void purchase_failed() { System.out.println("IAP purchase_failed"); }
			public void consume_purchase_succeeded(String json) { System.out.println("IAP consume_purchase_succeeded: " + json); }
			public void consume_purchase_failed(String json) { System.out.println("IAP consume_purchase_failed: " + json); }
			public void consume_purchase_failed() { System.out.println("IAP consume_purchase_failed"); }
			public void query_inventory_succeeded(String json) { System.out.println("IAP query_inventory_succeeded: " + json); inventory.set(true); }
			public void query_purchases_succeeded(String json) { System.out.println("IAP query_purchases_succeeded: " + json); }
		};
		GCIAPPlugin.Instance().init(public_key, new String[]{"com.drarotra.gems_100", "com.drarotra.no_ads"}, callback);
		// The store answers on the main thread; the inventory comes from another thread.
		for(int i = 0; i < 500 && !inventory.get(); ++i)
		{
			idle();
			Thread.sleep(10);
		}
		GCIAPPlugin.Instance().purchase_product("com.drarotra.gems_100");
		idle();
		System.out.println("IAP consume_product(com.drarotra.gems_100): not owned, nothing consumed");
		GCIAPPlugin.Instance().consume_product("com.drarotra.gems_100");
		idle();
	}

	/**
	 * Every method of the proxy callback prints its name and args[0]. Each method of
	 * GCIronSourceAndroidCallback must therefore take at least one argument. Init with the user id
	 * and callback comes first, then consent, logging and the three ad types, each followed by a
	 * request or show.
	 */
	private void iron_source_ads() throws Exception
	{
		// The game's GCIronSourceAndroidCallback: prints each callback and its JSON.
		GCIronSourceAndroidCallback callback = (GCIronSourceAndroidCallback) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { GCIronSourceAndroidCallback.class },
				(proxy, method, args) -> {
					System.out.println("GCIronSourceAndroidCallback." + method.getName() + ": " + args[0]);
					return null;
				});
		GCIronSourceAndroid iron_source = GCIronSourceAndroid.instance();
		iron_source.init("player-42", callback);
		iron_source.specify_gdpr_consent(true);
		iron_source.enable_sdk_logging();
		iron_source.init_incent_video("example-app-key", true);
		iron_source.init_interstitial("example-app-key");
		iron_source.init_offerwall("example-app-key");
		idle();
		iron_source.request_incent_video("extra_coins", "DefaultRewardedVideo", false);
		idle();
		iron_source.request_interstitial("level_end", "DefaultInterstitial", false);
		idle();
		iron_source.show_offerwall("shop_offers");
		idle();
		iron_source.create_banner(0, "DefaultBanner");
		idle();
		iron_source.destroy_banner();
		System.out.println("GameExample: IronSource banner destroyed");
	}

	/**
	 * MoPub's side is played by calling the custom event classes directly, with Proxy listeners
	 * that print what they hear.
	 */
	private void mopub_custom_events() throws Exception
	{
		// MoPub's part: its SDK calls the custom events of the ad unit, naming the provider in server extras.
		GCIronSourceAndroid.instance().init_interstitial("example_app_key");
		// One handler serves both listener types. It prints the method name, and the arguments
		// when there are any; a Proxy passes null args for a method that takes none.
		java.lang.reflect.InvocationHandler heard = (proxy, method, args) -> {
			System.out.println("GameExample: MoPub heard " + method.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
			return null;
		};
		java.util.Map<String, String> extras = new java.util.HashMap<String, String>();
		extras.put("GC_PROVIDER_NAME", "IronSource");
		extras.put("GC_PLACEMENT_ALIAS", "MainMenu");
		GCCustomBanner banner = new GCCustomBanner();
		banner.loadBanner(m_activity, (com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener.class }, heard), new java.util.HashMap<String, Object>(), extras);
		idle();
		banner.onInvalidate();
		// The interstitial's placement alias is set on GCMoPubInterstitial before the load, apart
		// from the MainMenu alias in the extras.
		GCMoPubInterstitial.instance().set_current_interstitial_placement_alias("LevelEnd");
		GCCustomInterstitial interstitial = new GCCustomInterstitial();
		interstitial.loadInterstitial(m_activity, (com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener.class }, heard), new java.util.HashMap<String, Object>(), extras);
		idle();
		interstitial.showInterstitial();
		idle();
		interstitial.onInvalidate();
		// The game's own interstitial requests are heard again.
		GCIronSourceAndroid.instance().request_interstitial("level_start", "DefaultInterstitial", true);
		idle();
	}

	/**
	 * Sets up the Fyber offer wall, opens it, and returns an OK result to the activity as if the
	 * player had closed it, then checks the account.
	 */
	private void fyber_offer_wall() throws Exception
	{
		GCFyberOfferwallAndroid fyber = GCFyberOfferwallAndroid.instance();
		fyber.set_callback_object("FyberOfferwall");
		fyber.set_transaction_delegate(id -> System.out.println("GameExample: Fyber set_last_transaction_id(" + id + ")"));
		fyber.initialize("game-app-id", "player-1", "security-token");
		fyber.specify_gdpr_consent(true);
		fyber.initialize_offerwall(true, "none");
		fyber.set_user_id("player-2");
		fyber.show_offerwall("main_menu");
		org.robolectric.shadows.ShadowActivity.IntentForResult started;
		// Skips started-for-result entries until one has request code 7. If none does,
		// getNextStartedActivityForResult returns null and the loop throws a NullPointerException.
		do started = org.robolectric.Shadows.shadowOf(m_activity).getNextStartedActivityForResult(); while (started.requestCode != 7);
		android.content.Intent wall = started.intent;
		System.out.println("GameExample: Fyber offer wall started: " + wall + " " + wall.getExtras());
		// Robolectric matches this result to the request that started this intent, so it arrives
		// as request 7 with RESULT_OK and an empty data intent.
		org.robolectric.Shadows.shadowOf(m_activity).receiveResult(wall, android.app.Activity.RESULT_OK, new android.content.Intent());
		fyber.check_offerwall_account();
		System.out.println("GameExample: Fyber account checked");
	}

	/**
	 * Points Leanplum at a local server, declares four typed variables, initialises, and waits for
	 * both callbacks. It then makes the state, event, attribute, user id, timeout and pause calls
	 * before reading the values again.
	 */
	private void leanplum() throws Exception
	{
		// Leanplum's server, played on this machine by its stand-in.
		com.leanplum.standin.LeanplumServer server = new com.leanplum.standin.LeanplumServer();
		com.leanplum.Leanplum.setApiConnectionSettings("localhost:" + server.get_port(), "api", false);

		GCLeanplumAndroid leanplum = GCLeanplumAndroid.instance();
		java.util.HashMap<String, Object> variables = new java.util.HashMap<String, Object>();
		// Each key carries its .NET type name after "~~", and each value is of the matching Java
		// type: Integer, Float, String and Boolean.
		variables.put("lives~~System.Int32", 3);
		variables.put("speed~~System.Single", 1.5f);
		variables.put("name~~System.String", "Hero");
		variables.put("on~~System.Boolean", true);
		// The latch counts down once for the variables callback and once for initialisation. The
		// loop below waits up to 200 rounds of 50 ms, about 10 s, for both.
		final java.util.concurrent.CountDownLatch answered = new java.util.concurrent.CountDownLatch(2);
		leanplum.init_variables(variables, () -> { System.out.println("GCLeanplumABTestAndroidCallback.on_variables_updated_event"); answered.countDown(); });
		System.out.println("GameExample: Leanplum variables: " + leanplum.get_current_variable_values());
		java.util.HashMap<String, Object> attributes = new java.util.HashMap<String, Object>();
		attributes.put("level", 4);
		leanplum.init("example-app-id", "example-dev-key", true, "", "device-1", "player-1", attributes,
			() -> { System.out.println("GCLeanplumAndroidCallback.on_system_initialized_event"); answered.countDown(); });
		for (int i = 0; i < 200 && answered.getCount() > 0; i++)
		{
			idle();
			Thread.sleep(50);
		}
		java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("coins", 20);
		leanplum.advance_to_state("Level 2", "from map", params);
		leanplum.track_event("level_won", 20.0, params);
		leanplum.set_user_attributes(attributes);
		leanplum.set_user_id("player-2");
		leanplum.set_variable_download_network_timeout(-1, 30);
		leanplum.set_pause_state(true);
		leanplum.set_pause_state(false);
		leanplum.request_new_values_from_server();
		System.out.println("GameExample: Leanplum user id " + com.leanplum.Leanplum.getUserId() + ", variables " + leanplum.get_current_variable_values());
		server.stop();
	}
}
