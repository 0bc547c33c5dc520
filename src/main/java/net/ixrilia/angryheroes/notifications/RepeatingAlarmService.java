/*
 * Restarts GameService each time its alarm broadcast arrives, stopping the service before starting
 * it again.
 */
package net.ixrilia.angryheroes.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RepeatingAlarmService extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        //перезапускаем GameService при срабатывании будильника

        Intent serv = new Intent().setClassName(context, GameService.class.getName());
        context.stopService(serv);
        context.startService(serv);
    }
}
