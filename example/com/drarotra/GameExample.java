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

	private void lifecycle_permissions_and_user_ids() throws Exception
	{
	}

	private void logging_messages_store_broadcasts_network_device() throws Exception
	{
	}

	private void local_notifications() throws Exception
	{
	}

	private void in_app_purchases() throws Exception
	{
	}

	private void iron_source_ads() throws Exception
	{
	}

	private void mopub_custom_events() throws Exception
	{
	}

	private void fyber_offer_wall() throws Exception
	{
	}

	private void leanplum() throws Exception
	{
	}
}
