/*
 * Polls a server on a repeating alarm and turns its JSON replies into notifications through
 * NotificationParser. onCreate calls startService when the saved enable flag is set; startService
 * reloads settings from the "NotificationPrefs" preferences, and ProccessService then re-arms a
 * repeating alarm aimed at RepeatingAlarmService and decides whether this round goes on. proccess
 * chooses between a login request (Init, then ProccessInit) and an events request
 * (ProccessGetEvents); both fetch with GetRequest off the main thread and handle the reply in
 * onPostExecute. Session state is kept in public static fields shared with other classes, and the
 * parser's returned interval can replace the alarm schedule. onStartCommand runs
 * ProccessServiceStart, which handles an intent carrying a notification parameter and brings the
 * game activity forward.
 */
package net.ixrilia.angryheroes.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.ixrilia.angryheroes.plugin.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GameService extends Service {

	/**
	 * Default polling period in milliseconds: 5 * 60 * 1000 = 300000, five minutes.
	 * RestartAlarmService reschedules only when a different interval comes back from the parser.
	 */
	public static int INTERVAL =  5 * 60 * 1000; // 5 		minuts
	
	// GAME STATE 
	public static boolean	SESSION_IS_ACTIVE 	= false;
	/**
	 * SESSION_HS comes from an init reply; SESSION_HS_GAME is loaded from the "hs_game"
	 * preference, and while it is non-empty, events requests use it and its own counter instead.
	 */
	public static String 	SESSION_HS 			= "";
	public static String 	SESSION_HS_GAME 	= "";
    public static String 	BASE_URL 			= "";
    public static String 	DEVICE_ID 			= "";
    public static String 	LOGIN 				= "";
    public static String 	PASS 				= "";
	/**
	 * Both counters are incremented before each events request and hashed into its "cw" parameter;
	 * SESSION_INC_GAME is restored with default -1 and saved after each use.
	 */
	public static int 		SESSION_INC			= 0;
	public static int 		SESSION_INC_GAME	= 0;
    
	/**
	 * In-memory copy of the "isEnableService" preference; the async tasks check it both before and
	 * after network work.
	 */
	public static boolean  _enable = false;
	/**
	 * Assigned in startService; setPrefs reads preferences through it, so it must be set before
	 * setPrefs runs.
	 */
	Context serviceContext;
	Intent serviceIntent;
	
	private AlarmManager alarmManager;
	
	static String 	INIT_URL 			= "init/"; 
	static String 	GET_EVENTS_URL 		= "blank/"; 
	
	/**
	 * Every getBroadcast call uses this code and RepeatingAlarmService as target, so each yields
	 * the same PendingIntent and a cancel finds the alarm set elsewhere.
	 */
	int REQUEST_CODE = 11223344;
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Kept for ProccessServiceStart, which reads and removes its extra on a background thread.
		serviceIntent = intent;
		new ProccessServiceStart().execute("");
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and so resumes polling when enabled.
		return START_STICKY;
	}
	
	/**
	 * We get a data from prefs
	 */
	private void restorePrefs() {
		SharedPreferences 	pref;
		pref  = getApplicationContext().getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE); 
		
		// Missing values fall back to empty strings and false; an empty base URL later ends the
		// round as a disable, and a missing enable flag keeps the service idle.
		BASE_URL	     	= pref.getString("base_url", "");
		DEVICE_ID 			= pref.getString("device_id", "");
		SESSION_INC_GAME  	= pref.getInt("inc_game", -1);
		SESSION_HS_GAME 	= pref.getString("hs_game", "");
		LOGIN 				= pref.getString("login", "");
		PASS  				= pref.getString("pass",  "");
		_enable 			= pref.getBoolean("isEnableService", false);

	}
	
	/**
	 * The type argument picks the put method, and value must be the matching boxed type or the
	 * cast throws ClassCastException; callers pass the literals "String", "int" or "Boolean".
	 */
	private void setPrefs(String key, Object value, String type){
		SharedPreferences 	pref  = serviceContext.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE); 
		
		SharedPreferences.Editor prefEdit = pref.edit();

		if(type == "String"){
			prefEdit.putString(key, (String)value);
		}
		if(type == "int"){
			prefEdit.putInt(key, (Integer)value);
		}
		if(type == "Boolean"){
			prefEdit.putBoolean(key, (Boolean)value); 
		}
		
		// commit writes synchronously, so the value is stored before the caller continues.
		prefEdit.commit(); 
	}

	/**
	 * @see android.app.Service#onCreate()
	 */
    @Override
    public void onCreate() {
        super.onCreate();
        
		SharedPreferences 	pref;

        pref  = getApplicationContext().getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE); 
        // Polling resumes only when the saved flag says the feature is enabled.
        if(pref.getBoolean("isEnableService", false) == true){
        	startService();
        }   
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
	@Override
    public void onDestroy() {
		// Cancels the alarm only if this instance obtained an AlarmManager earlier.
		if (alarmManager != null) {
            Intent intent = new Intent(this, RepeatingAlarmService.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast
            		(this, REQUEST_CODE, intent, 0);
            alarmManager.cancel(pendingIntent);
        }
	
    }
	
	private void startService() {
		if (GameActivity.debug) Log.e("######################## ", "startService()... _enable = " + _enable);
		if(serviceContext == null)
			serviceContext = getApplicationContext();
		restorePrefs();
    	// When disabled, any alarm left from an earlier run is cancelled; the else branch first
    	// fetches the manager and then does the same cancel.
    	if(_enable == false){
    		if (alarmManager != null) {
                Intent intent = new Intent(this, RepeatingAlarmService.class);
                alarmManager.cancel( PendingIntent.getBroadcast 
                		(this, REQUEST_CODE, intent, 0) );
            } else {
            	alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(this, RepeatingAlarmService.class);
                alarmManager.cancel( PendingIntent.getBroadcast 
                		(this, REQUEST_CODE, intent, 0) );
            }
    	}else{
    		// The enabled path goes on in a background task.
    		new ProccessService().execute("");
    	}
    }

	private void RestartAlarmService(int interval) {
		// An interval equal to INTERVAL leaves the current schedule alone. For example, a returned
		// 600000 cancels the old alarm and fires first in ten minutes, then every ten minutes;
		// INTERVAL itself is not updated, so the next ProccessService run re-arms at five minutes.
		if(interval != INTERVAL){	
			if (alarmManager != null) {
	            Intent intent = new Intent(this, RepeatingAlarmService.class);
	            alarmManager.cancel( PendingIntent.getBroadcast 
	            		(this, REQUEST_CODE, intent, 0) );
			}
			
	        Intent intent = new Intent(serviceContext, RepeatingAlarmService.class);
	        PendingIntent pendingIntent = PendingIntent.getBroadcast 
	        		(serviceContext, REQUEST_CODE, intent, 0);
	        alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
	        
	        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
	        // device when due.
	        alarmManager.setRepeating (
	        	AlarmManager.ELAPSED_REALTIME_WAKEUP, 
	        	SystemClock.elapsedRealtime() + interval, 
	        	interval, pendingIntent);
		}
	}
	
	/**
	 * doInBackground returns a token that onPostExecute acts on: "start" runs proccess, "skip"
	 * waits for the next alarm, "stop" saves the service as disabled.
	 */
	private class ProccessService extends AsyncTask<String, Void, String> {

    	@Override
		protected 
		String doInBackground(String... urls) {
			
    		if(_enable == false){
    			return "stop";
    		}else{

    	        Intent intent = new Intent(serviceContext, RepeatingAlarmService.class);
    	        PendingIntent pendingIntent = PendingIntent.getBroadcast 
    	        		(serviceContext, REQUEST_CODE, intent, 0);
    	        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    	        
    	        // The alarm is re-armed before the network check, so polling continues even when
    	        // this round is skipped.
    	        alarmManager.setRepeating (
    	        	AlarmManager.ELAPSED_REALTIME_WAKEUP, 
    	        	SystemClock.elapsedRealtime() + INTERVAL, 
    	        	INTERVAL, pendingIntent);
        		
        		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        		// With no active network the round is skipped without disabling anything.
        		if (netInfo == null){
        			return "skip";
        		}

        		// With no saved server address there is nothing to poll, so this round ends as a
        		// disable.
        		if ("".equals(BASE_URL)){
        			return "stop";
        		}
    			
				return "start";
    		}
    	}
    	
        @Override
        protected 
        void onPostExecute(String result) {
        	if (GameActivity.debug) Log.e("######################## ", "onPostExecute... result = " + result);
        	
        	if (result == "start") {
        		proccess();
        	} else if (result == "skip") {
        		return;
        	} else {
        		 // Only the stored flag is set to false; _enable in memory keeps its value until
        		 // the next restorePrefs.
        		 setPrefs("isEnableService", false, "Boolean");
        	}
        }
    }
	
	public void proccess(){
		SharedPreferences 	pref;
		Context context = getApplicationContext();
		pref  = context.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE); 

		SharedPreferences.Editor prefEdit = pref.edit();
		
		// Read and cleared in one step, so a requested re-login happens at most once;
		// ActivityIsRun sets the flag while the activity is focused, so the next poll after that
		// starts with a fresh login.
		boolean IF_MUST_INIT = pref.getBoolean("StartServiceWhithInit", false);
		prefEdit.putBoolean("StartServiceWhithInit", false);
		prefEdit.commit(); 
		
		if(CanStartInit() && IF_MUST_INIT){ 
			Init(context);
		}else{
			// When ActivityIsRun returns true, no request is made this round.
			if(ActivityIsRun() == false){
				// With neither an init session nor a game session, a login comes first; otherwise
				// events are polled.
				if (SESSION_IS_ACTIVE == false && "".equals(SESSION_HS_GAME)) {
					Init(context);
				} else {
			   		new ProccessGetEvents().execute("");
		    	}
			}
		}
	}
	
	/**
	 * Receives the login URL built by Init as urls[0].
	 */
	private class ProccessInit extends AsyncTask<String, Void, String> {

    	@Override
		protected 
		String doInBackground(String... urls) {
	    	   	
			if (_enable == false){
    			return "";
    		} else {
		   		return GetRequest(urls[0]);
    		}
    	}
    	
        @Override
        protected 
        void onPostExecute(String result) {
        	if (_enable == false) return;
        	
        	// An empty result means the request failed or the service was disabled; nothing
        	// changes.
        	if (result != ""){
    			if (GameActivity.debug) System.out.println("ProccessInit Request ### => " + result);
        		try {
        			if(JsonIsValid(result) == false){
        				return;
        			}
        			JSONTokener tokener = new JSONTokener(result);
        			JSONObject  object = (JSONObject) tokener.nextValue();
        			
        			if(object != null){
        	    			// A reply without "type" clears the session, unless vars.errorID
        	    			// equals 11015, in which case the stored enable flag is set to false
        	    			// and the session is left as is.
        	    			if(object.opt("type") == null){
        	    				if(object.opt("vars") != null){
        	    					JSONObject obj =  object.getJSONObject("vars");
        	    					if(obj.optInt("errorID") == 11015){
        	    						setPrefs("isEnableService", false, "Boolean");
        	    						if (GameActivity.debug) System.out.println("GetRequest ### => errorID = 11015 ShutdownPlugin");
        	    						return;
        	    					}
        	    				}
        	    				
        	    				ResetParams();
        	    			}else{
        	    				
        	    				// getJSONObject throws JSONException when "vars" is missing, which
        	    				// reaches the catch below and resets the session.
        	    				JSONObject objectVars = object.getJSONObject("vars");
	        	    			if(objectVars != null){
	        	    				if(objectVars.opt("init") != null){
	        	    					JSONObject objectInit = objectVars.getJSONObject("init");
	        	    					// The "hs" value becomes the session for later events
	        	    					// requests, and the whole init object goes to the parser,
	        	    					// which returns the next polling interval.
	        	    					SESSION_HS = objectInit.getString("hs");
	        	    					SESSION_IS_ACTIVE = true;
	        	    					int interval = NotificationParser.ParseNotification
	        	    							(objectInit.toString(), getApplicationContext(), true);
	        							RestartAlarmService(interval);
	        							
	                					if (GameActivity.debug) Log.i("NEW INTERVAL", "!!!!! " + interval );
	        	    				}
	    			    		}else{
	    			    			if (GameActivity.debug) System.out.println("######################## INIT  " + "objectVars == null");
	    			    		}
        	    			}
        	    		}
        		} catch (JSONException e) {
        			ResetParams();
        		}
        	}
        }
    }
	

	/**
	 * Clearing these makes the next proccess call log in again; SESSION_INC_GAME and the stored
	 * preferences are untouched.
	 */
	public static void ResetParams(){
		SESSION_HS = "";
		SESSION_HS_GAME = "";
		SESSION_IS_ACTIVE = false;
		SESSION_INC = 0;
	}
	
	
	
	
	/**
	 * Events replies that are empty or fail the shape check leave the alarm schedule unchanged.
	 */
	public void ParseNotifycation(String req){
		if(req == "" || req == null){
			return;
		}
		if(JsonIsValid(req) == false){
			return;
		}
		int interval = NotificationParser.ParseNotification(req, this, false);
		RestartAlarmService(interval);
		if (GameActivity.debug) Log.i("NEW INTERVAL", "!!!!! " + interval );
	}
	

	/**
	 * A shape check, not a parse: the trimmed text must start with "{", end with "}" and hold
	 * equal counts of each brace, including braces inside string values. For example {"a":{}} has
	 * two of each and passes, while {"a":{} has two and one and fails.
	 */
	private boolean JsonIsValid(String req) {

		boolean rez = true;

		req = req.trim();
		if(req == ""){ rez = false; }
		if(req.startsWith("{") == false || req.endsWith("}") == false ){ rez = false; }
		
		char[] chars = req.toCharArray();
		
		int open 	= 0;
		int closed 	= 0;
		
		for(int i = 0; i < chars.length; i++){
			if(chars[i] == '{')
				open++;
			if(chars[i] == '}')
				closed++;
		}
		
		if(open != closed){ rez = false; }
		
		if(req.contains("{") == false || req.contains("}") == false){ rez = false; }
		
		if(!rez && GameActivity.debug){
			Log.i("NOT VALID JSON", req );
		}
		
		return rez;
	}
	
	private class ProccessGetEvents extends AsyncTask<String, Void, String> {

    	@Override
		protected 
		String doInBackground(String... urls) {
	    	
    		
    		if (_enable == false){
    			return "";
    		} else {
        		String url = "";
        		// Without a game session, the init session and its in-memory counter are used;
        		// otherwise the game session and its stored counter.
        		if("".equals(SESSION_HS_GAME)){
        			url = BASE_URL + GET_EVENTS_URL + "?hs=" + 
        		    	SESSION_HS + "&cw=" + GetHash(BASE_URL + GET_EVENTS_URL,(++SESSION_INC));
        		}else{
        			url = BASE_URL + GET_EVENTS_URL + "?hs=" + 
            			    	SESSION_HS_GAME + "&cw=" + GetHash(BASE_URL + GET_EVENTS_URL,(++SESSION_INC_GAME));
        			// Saved right after the increment so that numbering continues from the stored
        			// value after a restart.
        			setPrefs("inc_game", SESSION_INC_GAME, "int");
        		}

    			return GetRequest(url);
    		}
    	}
    	
        @Override
        protected 
        void onPostExecute(String result) {
        	// A reply arriving after the service was disabled is dropped.
        	if (_enable == false) return;

    		ParseNotifycation(result);
    		
    	}
    }
	
	
	

	    /**
	     * Blocks on the network, so it is called only from doInBackground. Lines are joined with
	     * no separator, and any IOException returns "", which callers treat as no data.
	     */
	    public String GetRequest(String address){
	    	String response = "";

	        try {
	        	
        			// The password parameter is masked before logging.
        			if (GameActivity.debug) System.out.println("Get URL ### => " + address.replaceAll("password=[^&]*", "password=***"));
	        		URL url = new URL(address);
	            	InputStreamReader inputStreamReader = new InputStreamReader(url.openStream());
	            	BufferedReader reader = new BufferedReader(inputStreamReader);
	            	
	            	String line; 
	            	while((line = reader.readLine()) != null) {
	            		response += line;
	            		if (GameActivity.debug) System.out.println("GetRequest ### => " + line);
	            	}
	            	reader.close();
	            	inputStreamReader.close();

	        } catch (IOException e) {
	            if (GameActivity.debug) System.out.println("!!!!!!!!!!!!!!!! " + e.getMessage());
	            return "";
	        }
	        
	        return response;
	    }
	 
		   /**
		    * True when no activity instance exists, or when it exists unfocused while enabled;
		    * false when it is focused, or unfocused while disabled.
		    */
		   public boolean CanStartInit(){
			   if(GameActivity.GetInstance() == null){
				   if (GameActivity.debug) Log.e("########### CanStartInit", "Avtivity not running");
				   return true;
			   }else{		
				   if(GameActivity.GetInstance().isFocused){
					   if (GameActivity.debug) Log.e("########### CanStartInit", "Avtivity running and focused");
					   return false;
				   }else if(GameActivity.GetInstance().isFocused == false && _enable){
					   if (GameActivity.debug) Log.e("########### CanStartInit", "Avtivity running but not focused");
					   return true;
				   }
			   }
			   
			   return false;
		   }

		   /**
		    * True when the activity is focused, which also requests a re-login later, or when it
		    * is unfocused while disabled, which cancels notification id 1; false when no instance
		    * exists or it is unfocused while enabled.
		    */
		   public boolean ActivityIsRun(){
			   if(GameActivity.GetInstance() == null){
				   if (GameActivity.debug) Log.e("########### PLUGIN", "Avtivity not running");
				   return false;
			   }else{		
				   if(GameActivity.GetInstance().isFocused){
					   if (GameActivity.debug) Log.e("########### PLUGIN", "Avtivity running and focused");
					   setPrefs("StartServiceWhithInit", true, "Boolean");
					   return true;
				   }else if(GameActivity.GetInstance().isFocused == false && _enable){
					   if (GameActivity.debug) Log.e("########### PLUGIN", "Avtivity running but not focused");
					   return false;
				   }
				   else{
					   ClearNotification();
					   return true;
				   }
			   }
		   }
		   
		   void ClearNotification(){
			   NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			   notificationManager.cancel(1);
		   }

	    /**
	     * Clears the game session in both preferences and memory first, so later events requests
	     * use the session this login returns; login and password are escaped with Uri.encode.
	     */
	    public  void Init(Context context){
	    	setPrefs("hs_game", "", "String");
	    	SESSION_HS_GAME = "";
			String url = BASE_URL + INIT_URL + 
					"?device_ID="	+ DEVICE_ID 
					+ "&type=mail" 
					+ "&mail="		+ Uri.encode(LOGIN) 
					+ "&password="	+ Uri.encode(PASS); 
			if (GameActivity.debug) Log.i("######################## INIT PLUGIN", "Init URL ### => " + url.replaceAll("password=[^&]*", "password=***"));
			new ProccessInit().execute(url);		
	    }
	    	  	
	    /**
	     * MD5 of the URL followed by the counter's decimal text, given as 32 lowercase hex digits;
	     * masking with 0xFF keeps negative bytes at two digits. Returns "" if MD5 is unavailable.
	     */
	    String GetHash(String URl,int idinc){
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update((URl + idinc).getBytes());
				byte messageDigest[] = md.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i=0; i<messageDigest.length; i++)
					hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
				return hexString.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			
			return "";
	    }
	    
	    private class ProccessServiceStart extends AsyncTask<String, Void, String> {
	    	
	    	@Override
			protected 
			String doInBackground(String... urls) {
		    	
	    		String pkgName = getApplicationContext().getPackageName();
	    		// serviceContext is set only by startService, which onCreate calls only when
	    		// enabled, so the extra is handled only in that case.
	    		if(serviceContext != null){	
		    		if (serviceIntent != null) {
		    	        if (serviceIntent.hasExtra("net.ixrilia.angryheroes.param")) {
		    	        	
		    	        	String inputparam = serviceIntent.getStringExtra("net.ixrilia.angryheroes.param");
		    	        	
		    	        	if(inputparam != ""){

			    	    		SharedPreferences 	pref;
			    	    		pref  = serviceContext.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE); 
			    	    		SharedPreferences.Editor prefEdit = pref.edit(); 
			    	    		// The tapped notification's parameter is stored under
			    	    		// "ActiveNotification".
			    	    		prefEdit.putString("ActiveNotification", inputparam);
			    	    		prefEdit.commit(); 
			    	    		
				    			PackageManager pm = getPackageManager();
				    			Intent gameintent = pm.getLaunchIntentForPackage (pkgName);
				    			
			    	            // Removed so a later run on the same stored intent does not handle
			    	            // it again.
			    	            serviceIntent.removeExtra("net.ixrilia.angryheroes.param");
			    	            
			    	            NotificationManager notificationManager = 
			    	            		(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			    	            
			    	            // Game session and counter are reset in preferences only; the
			    	            // static fields keep their values.
			    	            setPrefs("hs_game", "", "String");             
			    	            setPrefs("inc_game", 0, "int");
			    	            
			    	            notificationManager.cancelAll();
	
			    	            if(GameActivity.GetInstance() != null){
			    	            	// Passes the in-memory game counter, as a string, to the Unity
			    	            	// object "ServerHandler" through SetIncrement.
			    	            	UnityPlayer.UnitySendMessage(
			    	            			"ServerHandler", "SetIncrement", 
			    	        				String.valueOf(GameService.SESSION_INC_GAME));
			    	            	
		        	        		// A running instance is brought forward by its explicit
		        	        		// component with launcher flags and a "reopen" extra;
		        	        		// otherwise the package's launch intent is started.
		        	        		Intent intnt = new Intent(Intent.ACTION_MAIN);
		        	        		intnt.addCategory(Intent.CATEGORY_LAUNCHER);
		        	        		intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
		        	        				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
		        	        		
		        	        		ComponentName cn = 
		        	        				new ComponentName
		        	        				(pkgName,"net.ixrilia.angryheroes.plugin.GameActivity");
		        	        		intnt.setComponent(cn);
		        	        		intnt.putExtra("reopen","reopen");
		        	        		startActivity(intnt);
			    	            }else
				    	            startActivity(gameintent);
			    	        }
		    	        }
		    	    }
	    		}
	    		
				// The result is not used; onPostExecute does nothing.
				return "start";
	    		
	    	}
	    	
	        @Override
	        protected 
	        void onPostExecute(String result) {
	        }
	    }
}
