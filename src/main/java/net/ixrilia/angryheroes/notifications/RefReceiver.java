/*
 * Forwards the referrer string extra of an incoming broadcast to GameNotification.setReferral, and
 * ignores intents where it is missing or null.
 */
package net.ixrilia.angryheroes.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.hasExtra("referrer")) {
		    String refstr = intent.getStringExtra("referrer");
		    if (refstr != null)
		    	GameNotification.setReferral(context, refstr);
		}
    }

}
