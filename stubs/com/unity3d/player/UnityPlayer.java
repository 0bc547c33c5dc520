// Stand-in for the Unity engine's player, the host that loads this plug-in: only the members the
// plug-in calls. The game's activity sets currentActivity; messages to the game's scripts are logged.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", object + "." + method + "(" + message + ")");
	}
}
