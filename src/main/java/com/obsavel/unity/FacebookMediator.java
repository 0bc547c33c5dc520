/*
 * Bridges Unity scripts to a Facebook SDK session for login, logout, Graph requests and dialogs.
 * The constructor captures Unity's current activity, and initialize must run before any call that
 * touches _facebook. authorize and dialog post their work to the UI thread and return at once,
 * while request blocks on the calling thread. Every outcome goes through sendMessage, which stores
 * a result string and sets the completion flag. Callers can poll isCompleted and getResult, or
 * register a Unity object and method with setResultDelegate to receive the string as a message.
 */
package com.obsavel.unity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.unity3d.player.UnityPlayer;

public class FacebookMediator {
	private Activity _activity = null;
	private Facebook _facebook = null;
	private String[] _permissions = null;
	/**
	 * Volatile because listeners write it on the UI thread while Unity code may poll it from
	 * another thread.
	 */
	private volatile String _result = null;
	private String _callbackObject = null;
	private String _callbackMethod = null;
	/**
	 * Set only after _result, so a poller that sees true also sees the matching result.
	 */
	private volatile boolean _completed = false;
	
	public FacebookMediator(){
		Log.d("FacebookMediator", "constructor");
		_activity = com.unity3d.player.UnityPlayer.currentActivity;
	}
	
	public void initialize(String appId) {
		Log.d("FacebookMediator", "initialize");
	    _facebook = new Facebook(appId);
	}
	
	public void setResultDelegate(String callbackObject, String callbackMethod){
		Log.d("FacebookMediator", "setResultDelegate");

		_callbackObject = callbackObject;
		_callbackMethod = callbackMethod;
	}
	
    public void authorize(final int requestCode, String[] permissions) {
		Log.d("FacebookMediator", "authorize");
		// Cleared first so a poller cannot mistake the previous operation's outcome for this
		// one's.
		_completed = false;
		_result = null;
		// Kept in a field because the Runnable reads it later, so a second authorize before the
		// first runs would replace it.
		_permissions = permissions;
		
		_activity.runOnUiThread(new Runnable() {
			public void run() {
	        	_facebook.authorize(_activity, _permissions, new Facebook.DialogListener() {
	                public void onCancel() {
	                    sendMessage("cancelled");
	                }
	                public void onComplete(Bundle values) {
	                    sendMessage("completed");
	                }
	                public void onError(DialogError e) {
	                    sendMessage("error");
	                }
	                public void onFacebookError(FacebookError e) {
	                    sendMessage("error");
	                }
	            });	     
			}
		});
    }

    public void logout() {
        try {
            _facebook.logout(_activity);
        } catch (Exception e) {
        	
        }
    }
	
	public String getResult() {
		return _result;
	}
    
    public boolean isSessionValid() {
        return _facebook.isSessionValid();
    }
    
    /**
     * Runs on the caller's thread; the raw response string becomes the result, and any exception
     * becomes "error".
     */
    public void request(String graphPath, String[] params, String method) {
		Log.d("FacebookMediator", "request");
		_completed = false;
		_result = null;
		
        Bundle bundle = BundleFromStringArray(params);
		try {
		    sendMessage(_facebook.request(graphPath, bundle, method));
		} catch (Exception e) {
            sendMessage("error");
		}
    }

    public void dialog(final String action, String[] params) {
		Log.d("FacebookMediator", "dialog");
		
		final Bundle bundle = BundleFromStringArray(params);
		
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				_facebook.dialog(_activity, action, bundle, new Facebook.DialogListener() {
			        public void onCancel() {
			            sendMessage("cancelled");
			        }
			        
			        public void onComplete(Bundle values) {
			            sendMessage("completed");
			        }
			        
			        public void onError(DialogError e) {
			            sendMessage("error");
			        }
			        
			        public void onFacebookError(FacebookError e) {
			            sendMessage("error");
			        }
			    });		    
			}
		});
    }
    
    public String getAccessToken() {
    	return _facebook.getAccessToken();
    }
    
    public long getAccessExpires() {
    	return _facebook.getAccessExpires();
    }
    
    public void setAccessToken(String token) {
    	_facebook.setAccessToken(token);
    }
    
    public void setAccessExpires(long expires) {
    	_facebook.setAccessExpires(expires);
    }
    
    public boolean isCompleted() {
    	return _completed;
    }
    
    /**
     * The write order (result, then flag) is what lets polling callers read a consistent pair.
     */
    private void sendMessage(String result) {
    	Log.d("FacebookMediator", "sendMessage");
    	_result = result;
		_completed = true;
		
		// Without a registered delegate the outcome is only available by polling.
		if (_callbackObject != null && _callbackMethod != null) {
	    	UnityPlayer.UnitySendMessage(_callbackObject, _callbackMethod, result);
		}
    }
    
    // Reads key/value pairs; a trailing unpaired element is ignored.
    private Bundle BundleFromStringArray(String[] src) {
        // A null or empty array yields an empty Bundle.
        Bundle bundle = new Bundle();
        if (src != null && src.length != 0) {
	        // Rounds down to an even count, so five elements read pairs 0–1 and 2–3 and drop the
	        // fifth.
	        int pairedLength = (src.length / 2) * 2;
	        for (int i = 0; i < pairedLength;) {
	            String key = src[i++];
	            String val = src[i++];
	            bundle.putString(key, val);
	        }
        }
        return bundle;
    }
}
