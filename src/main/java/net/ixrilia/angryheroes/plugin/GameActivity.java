/*
 * Holds a static handle to the live activity and whether its window has focus, so plug-in code can
 * reach the running game; onCreate publishes it here and to UnityPlayer.
 */
package net.ixrilia.angryheroes.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The game's launcher activity. The plug-in asks it whether the game is running and has focus.
 */
public class GameActivity extends Activity {
	public static boolean debug = false;
	private static GameActivity instance = null;
	public boolean isFocused = false;

	public static GameActivity GetInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		UnityPlayer.currentActivity = this;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isFocused = hasFocus;
	}

	@Override
	protected void onDestroy() {
		// Clears the handle only if it still points here, so a newer activity's handle survives an
		// older one's late destroy.
		if (instance == this) instance = null;
		super.onDestroy();
	}
}
