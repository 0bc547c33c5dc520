/*
 * Reads a JSON snapshot of the player's state, compares it with flags kept in the "myPrefs"
 * SharedPreferences from the previous poll, posts at most one visible notification, and returns
 * the delay in milliseconds before the next poll. ParseNotification stores the static context, and
 * every other method reads resources and prefs through it, so it must run first. Entries from
 * last_events and init_events are tried before the built-in kinds (fights, life, messages, wheel,
 * in that priority). Notification icon and text come from string resources named after the kind,
 * each in the form "icon;message".
 */
package net.ixrilia.angryheroes.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

import net.ixrilia.angryheroes.plugin.GameActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationParser {

    /**
     * Set on each ParseNotification call and shared by all static helpers below.
     */
    static Context _context;

    /**
     * withInit starts a new baseline: it recomputes the wheel cooldown, takes the current message
     * count as already seen, and clears the fights and life flags. If current_user or user is
     * missing, the default INTERVAL is returned before any pref is written. A JSONException is
     * caught, and the interval reached so far is returned.
     */
    static public int ParseNotification(String inputstring, Context context, boolean withInit)
    {
        if (GameActivity.debug)
            Log.i("ParseNotification !!!", inputstring);

        _context = context;

        // Values saved by the previous poll, so this poll can detect a change rather than a steady
        // state.
        boolean lifeInProcess = GetBooleanValue("lifeInProcess", false);
        boolean figtsInProcess = GetBooleanValue("figtsInProcess", false);
        int lastNewMessages = GetIntValue("lastNewMessages", 0);
        long nextWheelTime = GetLongValue("nextWheel", 0L);
        int interval = GameService.INTERVAL;

        try {
            boolean wheel = false;
            boolean fights = false;
            boolean life = false;
            boolean messages = false;

            // The top-level value must be a JSON object for this cast to succeed.
            JSONObject object = (JSONObject) new JSONTokener(inputstring).nextValue();

            if (object.opt("current_user")==null) return interval;
            JSONObject user = object.getJSONObject("current_user");
            if (user.opt("user")==null) return interval;
            JSONObject currentUser = user.getJSONObject("user");


            if (withInit){
                //проверяем кулдаун
                long now = object.optLong("time", 0);
                double wheel_last_play_time = currentUser.optDouble("wheel_last_play_time", 0);

                // Both times are in seconds and the cooldown lasts 86400 seconds (one day).
                // Example: now=1000 and last play=500 gives 86400+500-1000=85900 seconds left.
                if (now > 0 && wheel_last_play_time > 0) {
                    if (now < (wheel_last_play_time + 86400)){
                        //кулдаун
                        if (GameActivity.debug) Log.e("######### fortune", " next " + ((wheel_last_play_time + 86400) - now));

                        Calendar nextWheel = Calendar.getInstance();
                        // Adds the remaining seconds to the device clock, so later checks compare
                        // against local time and never need the server time again.
                        nextWheel.add(Calendar.SECOND, (int)((wheel_last_play_time + 86400) - now));
                        nextWheelTime = nextWheel.getTimeInMillis();
                        SetLongValue("nextWheel", nextWheelTime);
                        SetBooleanValue("wheelInProcess", true);

                    }else{
                        //выключаем кулдаун
                        SetBooleanValue("wheelInProcess", false);
                    }
                } else{
                    //выключаем кулдаун
                    SetBooleanValue("wheelInProcess", false);
                }
            }

            if (withInit) {
                if (GameActivity.debug)
                    System.out.println("######################## PARSE WITH INIT");

                // The count at init becomes the baseline, so messages that were already unread do
                // not trigger a notification.
                SetIntValue("lastNewMessages", currentUser.optInt("new_message_count"));
                lastNewMessages = currentUser.optInt("new_message_count");

                // Cleared so that a stat that is already full at init is not reported as newly
                // refilled.
                SetBooleanValue("lifeInProcess", false);
                SetBooleanValue("figtsInProcess", false);

                lifeInProcess = false;
                figtsInProcess = false;
            }


            // Fires once when the stored wheel time has passed. Clearing the flag stops the
            // notification from repeating on the next poll.
            if (GetBooleanValue("wheelInProcess", false)){

                if (GameActivity.debug)
                    Log.e("######### fortune", " next "+ (nextWheelTime - Calendar.getInstance().getTimeInMillis()));

                if (GameActivity.debug)
                    Log.e("######### fortune", " nextWheelTime = "+ nextWheelTime);

                if (GameActivity.debug)
                    Log.e("######### fortune", " NOW = "+ Calendar.getInstance().getTimeInMillis());

                if (nextWheelTime < Calendar.getInstance().getTimeInMillis()){
                    wheel = true;
                    SetBooleanValue("wheelInProcess", false);
                };
            }

            // Reported only on a transition. Example: poll 1 sees fights 3 of 5 and sets the flag
            // at the next check; poll 2 sees 5 of 5 with the flag set, so fights=true and the flag
            // is cleared. The local flag holds the value from before this poll, so the flag
            // written below is only seen on the next poll.
            if (currentUser.optInt("fights") == currentUser.optInt("max_fights") && figtsInProcess){
                fights = true;
                SetBooleanValue("figtsInProcess", false);
            }

            if (currentUser.optInt("fights") != currentUser.optInt("max_fights")){
                SetBooleanValue("figtsInProcess", true);
            }

            // Same transition rule as fights, for life reaching max_life.
            if (currentUser.optInt("life") == currentUser.optInt("max_life") && lifeInProcess){
                life = true;
                SetBooleanValue("lifeInProcess", false);
            }

            if (currentUser.optInt("life") != currentUser.optInt("max_life")){
                SetBooleanValue("lifeInProcess", true);
            }

            // Notifies when the count rises above the stored baseline, then raises the baseline so
            // the same count is not reported again.
            if (currentUser.optInt("new_message_count") > lastNewMessages) {
                messages = true;
                SetIntValue("lastNewMessages", currentUser.optInt("new_message_count"));
            }
            //reset the stored counter when new_message_count is missing
            if (currentUser.opt("new_message_count")==null){
                SetIntValue("lastNewMessages", 0);
            }

            //set once an event notification has been shown, so no custom one follows
            boolean notShowFlag = false;

            // Each list stops at its first event that actually posted a notification. Both lists
            // can post, but every notification uses id 1, so the later one replaces the earlier
            // one.
            if (object.opt("last_events")!=null) {
                JSONArray lastEvents = object.getJSONArray("last_events");
                if (lastEvents!=null && lastEvents.length() >0) {
                    for (int j = 0; j < lastEvents.length(); j++) {
                        if (ShowNotification(lastEvents.getJSONObject(j))){
                            notShowFlag = true;
                            break;
                        }
                    }
                }
            }

            if (object.opt("init_events")!=null) {
                JSONArray initEvents = object.getJSONArray("init_events");
                if (initEvents!=null && initEvents.length() >0) {
                    for (int j = 0; j < initEvents.length(); j++) {
                        if (ShowNotification(initEvents.getJSONObject(j))){
                            notShowFlag = true;
                            break;
                        }
                    }
                }
            }

            // Only the highest-priority custom kind is shown. The flags of lower kinds were
            // already cleared above, so their transition is not reported later.
            if (!notShowFlag){
                if (fights){
                    // Negative kinds map to resources "id_1" to "id_4". The empty name replaces
                    // any "#name" placeholder with nothing.
                    ShowCustomNotification(-1, "", "");
                }else{
                    if (life){
                        ShowCustomNotification(-2, "", "");
                    }else{
                        if (messages){
                            ShowCustomNotification(-3, "", "");
                        }else{
                            if (wheel){
                                ShowCustomNotification(-4, "", "");
                            }

                        }
                    }
                }
            }


            interval = GameService.INTERVAL;

            // Timers are in seconds. A timer shorter than the current interval sets the interval
            // to the timer plus a 5000 ms margin, and each later check compares against the
            // updated value. Example: guard 30 s gives 35000 ms; then quest 20 s (20000 < 35000)
            // gives 25000 ms.
            if (currentUser.opt("guard_timer")!=null && currentUser.optInt("guard_timer")*1000 < interval)
                interval = currentUser.optInt("guard_timer")*1000 + 5000;

            if (currentUser.opt("quest_timer")!=null && currentUser.optInt("quest_timer")*1000 < interval)
                interval = currentUser.optInt("quest_timer")*1000 + 5000;

            if (currentUser.opt("shrooms_cave_timer")!=null && currentUser.optInt("shrooms_cave_timer")*1000 < interval)
                interval = currentUser.optInt("shrooms_cave_timer")*1000 + 5000;

            if (currentUser.opt("fight_timer")!=null && currentUser.optInt("fight_timer")*1000 < interval)
                interval = currentUser.optInt("fight_timer")*1000 + 5000;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return interval;
    }

    /**
     * Показ нотификации для одного события
     */
    static public boolean ShowNotification(JSONObject inevnt)
    {
        //events
        boolean result = true;

        if (inevnt==null)
            return false;

        // result stays true if "event" or "kind" is missing, so a malformed entry still counts as
        // shown and ends the caller's loop.
        try {
            JSONObject evnt = inevnt.getJSONObject("event");

            // optString returns "" for a missing key, so the user_name fallback applies both when
            // name is absent and when it is empty.
            String evntName = (evnt.optString("name").equals("")) ? evnt.getString("user_name"): evnt.optString("name");


            int kind = evnt.getInt("kind");

            if (GameActivity.debug)
                Log.i("ShowNotification !!!", " kind = "+ kind);

            // The whole event JSON travels as the payload, so the service opened from the
            // notification can read it.
            result = ShowCustomNotification(kind, evntName, evnt.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Показ нотификации по типу с именем
     */
    static public boolean ShowCustomNotification(int inkind, String name, String param)
    {
        boolean result = false;

        // Builds the resource key: kind 5 becomes "id5" and kind -2 becomes "id_2".
        String evntkind = "id";

        if (inkind < 0) {
            evntkind = evntkind + "_" + Math.abs(inkind);
        }
        else
        {
            evntkind = evntkind + inkind;
        }

        if (GameActivity.debug)
            Log.i("ShowCustomNotification !!!", " kindID = "+ evntkind);

        // getIdentifier returns 0 when no such string exists; that kind then shows nothing and the
        // method returns false.
        int resID = _context.getResources().getIdentifier (evntkind, "string", _context.getPackageName());

        String Game_Name = _context.getResources().getString(_context.getResources().getIdentifier("GAME_NAME", "string", _context.getPackageName()));

        if (resID != 0) {
            // The resource must split on ";" into exactly two parts, an icon name and a message;
            // any other count shows nothing.
            String[] notifyparts = _context.getString(resID).split(";");

            if (notifyparts.length == 2) {
                String icoName = notifyparts[0].trim();
                String notifyMess = notifyparts[1].trim();

                int resIDIco = _context.getResources().getIdentifier (icoName, "drawable", _context.getPackageName());

                if (notifyMess != "" && resIDIco != 0)
                {
                    notifyMess = notifyMess.replace("#name", name);

                    NotificationManager mNotificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

                    Notification mNotification = new Notification(resIDIco, notifyMess, System.currentTimeMillis() );

                    Intent serviceIntent = new Intent(_context, GameService.class);
                    // The extra has the form "kind^payload". Example: kind 7 with payload {"a":1}
                    // gives 7^{"a":1}.
                    param = String.valueOf(inkind) + "^" + param;
                    serviceIntent.putExtra("net.ixrilia.angryheroes.param", param);


                    // resID is the request code, so each kind has its own PendingIntent, and each
                    // one fires only once, with the latest event's payload.
                    PendingIntent pIntent = PendingIntent.getService(_context, resID, serviceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                    // The notification is removed from the status bar when the user taps it.
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                    mNotification.setLatestEventInfo(_context, Game_Name, notifyMess, pIntent);

                    // Uses the default sound, vibration and lights.
                    mNotification.defaults = Notification.DEFAULT_ALL;

                    if (GameActivity.debug)
                        Log.i("ShowCustomNotification !!!", " param = " + param);
                    // The fixed id 1 means each new notification replaces the one before it.
                    mNotificationManager.notify(1, mNotification);

                    result = true;
                }

            }
        }

        return result;
    }

    /**
     * Booleans are stored as int 1 or 0, so keys written by SetBooleanValue must be read back with
     * this method.
     */
    static public boolean GetBooleanValue(String valueName, boolean defValue)
    {
        SharedPreferences prefs = _context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        return prefs.getInt(valueName, defValue ? 1 : 0) == 1;
    }

    static public int GetIntValue(String valueName, int defValue)
    {
        SharedPreferences prefs = _context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        return prefs.getInt(valueName, defValue);
    }

    static public String GetStringValue(String valueName, String defValue)
    {
        SharedPreferences prefs = _context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        return prefs.getString(valueName, defValue);
    }

    static public long GetLongValue(String valueName, Long defValue)
    {
        SharedPreferences prefs = _context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        return prefs.getLong(valueName, defValue);
    }

    static public void SetBooleanValue(String valueName, boolean value)
    {
        SharedPreferences mySharedPreferences = _context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(valueName, value ? 1: 0);
        // commit writes synchronously, so the next Get in the same poll sees the value.
        editor.commit();
    }

    static public void SetLongValue(String valueName, long value)
    {
        SharedPreferences mySharedPreferences = _context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putLong(valueName, value);
        editor.commit();
    }

    static public void SetIntValue(String valueName, int value)
    {
        SharedPreferences mySharedPreferences = _context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(valueName, value);
        editor.commit();
    }

    static public void SetStringValue(String valueName, String value)
    {
        SharedPreferences mySharedPreferences = _context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(valueName, value);
        editor.commit();
    }


}
