// Stand-in for the Fyber SDK's AdFormat (the Fyber SDK is not served here): the format named in
// onAdNotAvailable; the plug-in only receives it, and this stand-in never answers "not available".
package com.fyber.ads;

public enum AdFormat
{
}
