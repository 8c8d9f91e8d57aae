// Stand-in for the Fyber SDK's entry point (the Fyber SDK is not served here): with(app_id,
// activity).withUserId(..).withSecurityToken(..).start() starts the SDK and gives its Settings; the
// started Settings are kept for the requesters. Nothing goes to a network.
package com.fyber;

import android.app.Activity;

public class Fyber
{
	static Settings s_settings = null;

	private final String m_app_id;
	private String m_user_id;
	private String m_security_token;

	private Fyber(String app_id)
	{
		m_app_id = app_id;
	}

	public static Fyber with(String app_id, Activity activity)
	{
		return new Fyber(app_id);
	}

	public Fyber withUserId(String user_id)
	{
		m_user_id = user_id;
		return this;
	}

	public Fyber withSecurityToken(String security_token)
	{
		m_security_token = security_token;
		return this;
	}

	public Settings start()
	{
		s_settings = new Settings(m_app_id, m_user_id, m_security_token);
		return s_settings;
	}

	/** The started SDK's settings, or null before start. */
	public static Settings started_settings()
	{
		return s_settings;
	}

	public static class Settings
	{
		public final String m_app_id;
		public String m_user_id;
		public final String m_security_token;
		public boolean m_notify_on_completion = true;
		public boolean m_notify_on_reward = true;

		Settings(String app_id, String user_id, String security_token)
		{
			m_app_id = app_id;
			m_user_id = user_id;
			m_security_token = security_token;
		}

		public Settings notifyUserOnCompletion(boolean notify)
		{
			m_notify_on_completion = notify;
			return this;
		}

		public Settings notifyUserOnReward(boolean notify)
		{
			m_notify_on_reward = notify;
			return this;
		}

		public Settings updateUserId(String user_id)
		{
			m_user_id = user_id;
			return this;
		}
	}
}
