// Stand-in for the Fyber SDK's RequestError (the Fyber SDK is not served here): why a request
// could not be made.
package com.fyber.requesters;

public class RequestError
{
	private final String m_description;

	public RequestError(String description)
	{
		m_description = description;
	}

	public String getDescription()
	{
		return m_description;
	}
}
