/*
 * Starts GameService when a broadcast arrives, but only while no session is active and the
 * isEnableService flag in NotificationPrefs is true. The flag defaults to false, so the service
 * stays off until the flag is set.
 */
package net.ixrilia.angryheroes.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

// функция, обрабатывающая прием широковещательных сообщений
public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!GameService.SESSION_IS_ACTIVE){

            //проверим в настройках включен или выключен сервис
            SharedPreferences mySharedPreferences = context.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);
            boolean isEnableService = mySharedPreferences.getBoolean("isEnableService", false);
            if (isEnableService){
                // запускаем службу
                Intent myService = new Intent(context, GameService.class);
                context.startService(myService);
            }
        }
    }
}
