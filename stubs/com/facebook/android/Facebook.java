// Stand-in for the Facebook SDK, a sign-in service that can't be reached here: only the members the
// plug-in calls. It keeps the session it is given; no login or dialog UI can show, so authorize and
// dialog complete with a valid session and are cancelled without one, and request answers with the
// call it was given as JSON.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// Permissions are ignored and an empty bundle reaches onComplete, while the SDK's login
		// hands back the new token values.
		dialog(activity, "oauth", new Bundle(), listener);
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (isSessionValid()) {
			listener.onComplete(parameters);
		} else {
			listener.onCancel();
		}
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws JSONException {
		if (!isSessionValid()) {
			throw new FacebookError("no valid session");
		}
		JSONObject params = new JSONObject();
		for (String key : parameters.keySet()) {
			params.put(key, parameters.getString(key));
		}
		return new JSONObject().put("app_id", appId).put("path", graphPath)
				.put("method", httpMethod).put("params", params).toString();
	}

	public String logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		// Always "true" here; the SDK's logout returns the server's reply to its session-expiry
		// call.
		return "true";
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
