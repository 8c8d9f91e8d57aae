/*
 * Reports to a C# callback whether any network currently has validated internet access. initialize
 * stores the callback, registers a system callback for networks with internet capability, and runs
 * one immediate check. Each later availability or loss event schedules another check about a
 * second later on a one-shot timer thread. A check looks at every known network, counts the device
 * as connected when any network's capabilities include validation, and reports that result, or
 * false if the lookup throws.
 */
package com.drarotra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.Timer;
import java.util.TimerTask;

public class GCNetworkState
{
	private static GCNetworkState s_instance = null;
	/**
	 * initialize has to set this before any check runs, because every check calls it, including
	 * from timer threads.
	 */
	private GCNetworkStateAndroidCallback m_callback_object = null;
	private final int CONNECTION_CHECK_DELAY_MS = 1000;

	/**
	 * Each call creates its own Timer, cancelled once its check has run. The check runs on that
	 * timer's thread about 1000 ms later, not on the UI thread.
	 */
	private void delayed_check_current_connection()
	{
		Timer timer = new Timer();

		TimerTask check_task = new TimerTask()
		{
			public void run()
			{
				check_current_connection();
				// The timer is used once: its thread ends here.
				timer.cancel();
			}
		};

		timer.schedule(check_task, CONNECTION_CHECK_DELAY_MS);
	}

	// singleton accessor
	public static GCNetworkState instance()
	{
		if (s_instance == null)
		{
			s_instance  = new GCNetworkState();
		}
		return s_instance;
	}

	/**
	 * Both network events ignore the network passed in and rescan all networks after the delay.
	 */
	private void on_network_lost(Network network)
	{
		delayed_check_current_connection();
	}

	private void on_new_network_available(Network network)
	{
		delayed_check_current_connection();
	}

	public void check_current_connection()
	{
		ConnectivityManager cm = (ConnectivityManager) NativeUtilities.get_activity().getSystemService(Context.CONNECTIVITY_SERVICE);

		try
		{
			boolean is_connected = false;
			String extra_logging = "";

			Network[] networks = cm.getAllNetworks();
			// Null networks and networks without capabilities are skipped, and one validated
			// network is enough for true.
			for (Network current_network : networks)
			{
				if (current_network == null)
				{
					continue;
				}
				NetworkCapabilities capabilities = cm.getNetworkCapabilities(current_network);
				if (capabilities != null)
				{
					boolean has_internet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
					is_connected = (is_connected || has_internet);
					extra_logging += "\n  " + current_network.toString() + " " + capabilities.toString() + " " + has_internet;
				}
			}

			// The callback fires before the log line, so a callback that throws skips the log and
			// lands in the catch, which reports false.
			m_callback_object.network_change_callback(is_connected);
			NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCNetworkState: check_current_connection: network states: Connected: " + is_connected + extra_logging);
		}
		catch (Exception ex)
		{
			m_callback_object.network_change_callback(false);
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCNetworkState: check_current_connection: Exception when checking networks: " + ex.toString());
		}
	}

	public void initialize(GCNetworkStateAndroidCallback callback_object)
	{
		m_callback_object = callback_object;

		final ConnectivityManager.NetworkCallback main_callback = new ConnectivityManager.NetworkCallback()
		{
			public void onAvailable(Network network)
			{
				on_new_network_available(network);
			}

			public void onLost(Network network)
			{
				on_network_lost(network);
			}
		};

		NetworkRequest.Builder builder = new NetworkRequest.Builder();
		builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

		// A registration failure reports false but still falls through to the immediate check
		// below.
		try
		{
			ConnectivityManager cm = (ConnectivityManager) NativeUtilities.get_activity().getSystemService(Context.CONNECTIVITY_SERVICE);
			cm.registerNetworkCallback(builder.build(), main_callback);
		}
		catch (Exception ex)
		{
			m_callback_object.network_change_callback(false);
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCNetworkState: initialize: Exception when setting up main network callbacks: " + ex.toString());
		}

		check_current_connection();
	}
}
