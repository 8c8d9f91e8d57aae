// Stand-in for the IronSource mediation SDK's ImpressionData (the SDK is not served here): what
// the SDK tells of one shown ad, as JSON.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData
{
	private final JSONObject m_all_data;

	public ImpressionData(JSONObject all_data)
	{
		m_all_data = all_data;
	}

	public JSONObject getAllData()
	{
		return m_all_data;
	}
}
