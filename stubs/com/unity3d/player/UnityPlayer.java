// Stand-in for Unity's UnityPlayer (the Unity engine is not rebuilt here): holds the current
// activity, and UnitySendMessage prints each message on one line and keeps them in order, so a
// run can read what the plug-in sent to the game.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static final List<String> s_messages = new ArrayList<String>();

	public static void UnitySendMessage(String game_object, String method, String value)
	{
		String line = game_object + "." + method + "(" + value + ")";
		synchronized (s_messages)
		{
			s_messages.add(line);
		}
		System.out.println("UnitySendMessage: " + line);
	}
}
