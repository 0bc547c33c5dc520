/*
 * Static helpers called from Unity that control a background GameService and report device and
 * install details. Settings for the service are written to the private "NotificationPrefs"
 * preferences file before it is started or stopped. The session values are held in two places:
 * GameService static fields and the same preferences file. getActiveNotification hands back a
 * stored notification once and then clears it, cancelling shown notifications. Most methods
 * refresh _activity and _context from Unity's current activity before use, so these statics only
 * hold the last references used.
 */
package net.ixrilia.angryheroes.notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

public class GameNotification {
	private static Activity _activity = null;
	private static Context _context = null;
	
	/**
	 * Always starts with the init flag off; ResetParams runs here and again in the overload it
	 * calls.
	 */
	public static void startService(String base_url, String device_id, String login, String pass){
		GameService.ResetParams();
		startService(base_url, device_id, false, login, pass);
	}
	
	/**
	 * commit writes synchronously, so every setting is stored before the start intent is sent.
	 */
	public static void startService(String base_url, String device_id, boolean whithInit, String login, String pass){
        _activity = com.unity3d.player.UnityPlayer.currentActivity;
        GameService.ResetParams();
		_context = _activity.getApplicationContext();
		
		SharedPreferences prefs = _context.getSharedPreferences("NotificationPrefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putBoolean("isEnableService", true);
		prefEdit.putBoolean("StartServiceWhithInit", whithInit);
		prefEdit.putString("base_url", base_url);
		prefEdit.putString("device_id", device_id);
		prefEdit.putString("login", login);
		prefEdit.putString("pass", pass);
		prefEdit.commit();
				
		_context.startService(new Intent(_context, GameService.class));
	}
	
	/**
	 * Only the enable flag is turned off; URL, device id and credentials stay in the preferences.
	 */
	public static void stopService(){	
        _activity = com.unity3d.player.UnityPlayer.currentActivity;
        GameService.ResetParams();
		_context = _activity.getApplicationContext();
		
		SharedPreferences prefs = _context.getSharedPreferences("NotificationPrefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putBoolean("isEnableService", false);
		prefEdit.commit();
		
		_context.stopService(new Intent(_context, GameService.class));
	}
	
	/**
	 * Updates the running GameService field immediately and also stores the value under "hs_game".
	 */
	public static void setSessionHS(String hs){
		GameService.SESSION_HS_GAME = hs;
		
		_context = com.unity3d.player.UnityPlayer.currentActivity.getApplicationContext();
		SharedPreferences prefs = _context.getSharedPreferences("NotificationPrefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putString("hs_game", hs);
		prefEdit.commit();
	}
	
	/**
	 * Same dual write as setSessionHS, stored under "inc_game".
	 */
	public static void setPacketInc(int inc){
		GameService.SESSION_INC = inc;
		
		_context = com.unity3d.player.UnityPlayer.currentActivity.getApplicationContext();
		SharedPreferences prefs = _context.getSharedPreferences("NotificationPrefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putInt("inc_game", inc);
		prefEdit.commit();
	}
	
	/**
	 * One-shot read: the value is returned and then overwritten with "" and the timer with -1, so
	 * a second call returns "". A missing key also gives "".
	 */
	public static String getActiveNotification(){
		String rez = "";
		_activity = com.unity3d.player.UnityPlayer.currentActivity;
		_context = _activity.getApplicationContext();
		SharedPreferences prefs = _context.getSharedPreferences("NotificationPrefs",Context.MODE_PRIVATE);
		if (prefs.contains("ActiveNotification"))
			rez = prefs.getString("ActiveNotification", "");
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putString("ActiveNotification", "");
		prefEdit.putInt("timer", -1);
		prefEdit.commit();
		NotificationManager nm =
				(NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted, not just the one returned.
		nm.cancelAll();
		return rez;
	}
	
	/**
	 * Counts activities able to handle a text/html send; 0 means none is installed.
	 */
	public static int getMailClients(){
		Intent intent;
        _activity = com.unity3d.player.UnityPlayer.currentActivity;

		intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        List<ResolveInfo> info = _activity.getPackageManager().queryIntentActivities(intent, 0);
		return info.size();
	}
	
	/**
	 * Counts activities that can open an smsto URI; 0 means none is available.
	 */
	public static int checkSMSEnable(){
		Intent intent;
        _activity = com.unity3d.player.UnityPlayer.currentActivity;

		intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("smsto:xxxxxxxxxxxxxxxxxxxxxxxxxxx"));
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        List<ResolveInfo> info = _activity.getPackageManager().queryIntentActivities(intent, 0);
		return info.size();
	}
	
	public static boolean isExternal(){
		boolean res=false;
        _activity = com.unity3d.player.UnityPlayer.currentActivity;
        PackageManager pm = _activity.getPackageManager();
        String THIS_PACKAGE = _activity.getPackageName();
		int mask = ApplicationInfo.FLAG_EXTERNAL_STORAGE;
	    try {
	      ApplicationInfo ai = pm.getApplicationInfo(THIS_PACKAGE, 0);
	      // True only when the external-storage bit is set in the flags; a NameNotFoundException
	      // leaves the result false.
	      if ( (ai.flags&mask) == mask ) {
	        res = true;
	      }
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	  
		return res;
	}
	
	/**
	 * Returns the launch intent's data URI as text, or "" when the intent carries none.
	 */
	public static  String getStartIntent(){
        _activity = com.unity3d.player.UnityPlayer.currentActivity;

        Intent intent = _activity.getIntent();
		Uri u = intent.getData();
		String res = "";
		if (u!=null){
			res = u.toString();
		}
		return res;
	}
	
	/**
	 * equals is called on the literal, so a null installer yields false rather than throwing.
	 */
	public static boolean isInstalledFromMarket(){
        _activity = com.unity3d.player.UnityPlayer.currentActivity;
        String market="com.android.vending";
        String installer=_activity.getPackageManager().getInstallerPackageName("net.ixrilia.angryheroes");
        return market.equals(installer);
	}
	
	public static void setReferral(String invid) {
		setReferral(com.unity3d.player.UnityPlayer.currentActivity, invid);
	}
	
	/**
	 * Takes any Context and keeps its application context, so it works without Unity's activity.
	 */
	public static void setReferral(Context context, String invid) {
		_context = context.getApplicationContext();
		SharedPreferences prefs = _context.getSharedPreferences("NotificationPrefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putString("referral", invid);
		prefEdit.commit();
	}
	
	/**
	 * Returns "" when no referral has been stored.
	 */
	public static String getReferral() {
        _activity = com.unity3d.player.UnityPlayer.currentActivity;
		_context = _activity.getApplicationContext();
		SharedPreferences prefs = _context.getSharedPreferences("NotificationPrefs",Context.MODE_PRIVATE);
		return prefs.getString("referral", "");
	}
	
	/**
	 * Clears only the init flag, leaving the service enabled and its settings intact.
	 */
	public static void ResetStartInitFlag(){
        _activity = com.unity3d.player.UnityPlayer.currentActivity;
        GameService.ResetParams();
		_context = _activity.getApplicationContext();
		
		SharedPreferences prefs = _context.getSharedPreferences("NotificationPrefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putBoolean("StartServiceWhithInit", false);
		prefEdit.commit();
	}
	
	/**
	 * Deletes agref.txt from the external storage root only when the root is writable and the file
	 * exists. The delete result is ignored, and the "referral" preference is not touched.
	 */
	public static void clearReferral() {
        File root = Environment.getExternalStorageDirectory();

        if (root.canWrite()){
        	File reffile = new File(root, "agref.txt");
        	if (reffile.exists()){
        		reffile.delete();
        	}
        }
	}
	
	public static void sendEmail(String subject, String content){
		Intent i = new Intent(Intent.ACTION_SEND);
		_activity = com.unity3d.player.UnityPlayer.currentActivity;
		i.setType("text/html");
	    // An empty recipient array opens the chosen app with no address filled in.
	    i.putExtra(Intent.EXTRA_EMAIL, new String[0]);
	    i.putExtra(Intent.EXTRA_SUBJECT, subject);
	    i.putExtra(Intent.EXTRA_TEXT, content);
	    _activity.startActivity(Intent.createChooser(i, "Select message application."));
	}
	
}
