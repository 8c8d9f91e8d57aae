package com.drarotra;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scheduled notification: the game's JSON plus "context_class_name", the activity class a tap
 * opens. hashCode() comes from the identifier alone, so it is the same in every run and after a
 * round trip through NotificationsFileHelper's file.
 */
public class LocalNotification
{
	public String m_identifier;
	public String m_alert_title;
	public String m_alert_body;
	public String m_ticker_text;
	public String m_icon_name;
	public String m_channel_id;
	public String m_channel_title;
	public long m_fire_time_ms_since_epoch;
	public String m_target_class;
	public boolean m_was_pressed;

	public LocalNotification(JSONObject json) throws JSONException
	{
		m_identifier = json.getString("identifier");
		m_alert_title = json.optString("alert_title");
		m_alert_body = json.optString("alert_body");
		m_ticker_text = json.optString("ticker_text");
		m_icon_name = json.optString("icon_name");
		m_channel_id = json.optString("channel_id");
		m_channel_title = json.optString("channel_title");
		m_fire_time_ms_since_epoch = json.getLong("fire_time_ms_since_epoch");
		m_target_class = json.optString("context_class_name");
		m_was_pressed = json.optBoolean("was_pressed");
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof LocalNotification && m_identifier.equals(((LocalNotification) other).m_identifier);
	}

	@Override
	public int hashCode()
	{
		return m_identifier.hashCode();
	}

	/** The id the notification is posted under, so posting it again replaces the shown one. */
	public int id()
	{
		return hashCode();
	}

	public String to_json()
	{
		try
		{
			return new JSONObject()
				.put("identifier", m_identifier)
				.put("alert_title", m_alert_title)
				.put("alert_body", m_alert_body)
				.put("ticker_text", m_ticker_text)
				.put("icon_name", m_icon_name)
				.put("channel_id", m_channel_id)
				.put("channel_title", m_channel_title)
				.put("fire_time_ms_since_epoch", m_fire_time_ms_since_epoch)
				.put("context_class_name", m_target_class)
				.put("was_pressed", m_was_pressed)
				.toString();
		}
		catch (JSONException e)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotification: to_json: " + e.getMessage());
			return "{}";
		}
	}
}
