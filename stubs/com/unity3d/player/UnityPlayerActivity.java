// Stand-in for Unity's UnityPlayerActivity (the Unity engine is not rebuilt here): a plain
// Activity that makes itself UnityPlayer.currentActivity when it is created and makes a new
// intent its own (setIntent), as Unity's does.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}
}
