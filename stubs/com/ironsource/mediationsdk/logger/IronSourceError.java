// Stand-in for the IronSource mediation SDK's IronSourceError (the SDK is not served here): the
// code and message of a failed load or show.
package com.ironsource.mediationsdk.logger;

public class IronSourceError
{
	private final int m_error_code;
	private final String m_error_message;

	public IronSourceError(int error_code, String error_message)
	{
		m_error_code = error_code;
		m_error_message = error_message;
	}

	public int getErrorCode()
	{
		return m_error_code;
	}

	public String getErrorMessage()
	{
		return m_error_message;
	}
}
