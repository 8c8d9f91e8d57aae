// Stand-in for the Fyber SDK's User (the Fyber SDK is not served here): keeps the player's GDPR
// consent in the app's shared preferences ("fyber_user", key "gdpr_consent").
package com.fyber.user;

import android.content.Context;

public class User
{
	public static final String PREFERENCES = "fyber_user";
	public static final String KEY_GDPR_CONSENT = "gdpr_consent";

	public static void clearGdprConsentData(Context context)
	{
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(KEY_GDPR_CONSENT).apply();
	}

	public static void setGdprConsent(boolean consent, Context context)
	{
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_GDPR_CONSENT, consent).apply();
	}
}
