/*
 * Registers the device for cloud messaging once and reports the result to a push server. Calls
 * must come in order: initialize stores the client and preferences, configure sets the sender and
 * app ids, and register then works in the background. The registration id is cached in
 * preferences, so later runs skip the network registration but still send a status report.
 */
package com.jalvador.notify;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class PushRegistration{
	
	private static String senderId;
	private static String regId;
	private static int status;
	private static int appId;
	private static SharedPreferences prefs;
 	private static GoogleCloudMessaging client;
	
	public static void initialize(Activity activity){
		client = GoogleCloudMessaging.getInstance(activity);
		// The preference file is named after the activity's simple class name, so
		// getRegistrationId only sees ids stored after initialize was called from the same
		// activity class.
		prefs = activity.getSharedPreferences(activity.getClass().getSimpleName(), 0);
	}
	
	public static void configure(String gcmSenderId, int appIdNo){
		senderId = gcmSenderId;
		appId = appIdNo;
	}
	
	public static String getRegistrationId(){
		if (prefs != null)
			return prefs.getString("notif_reg_id", null);
		else
			return null;
	}
	
	public static void register(){
		
		// in case of emulator do not call registration
		if (Build.BRAND.equalsIgnoreCase("generic"))
			return;
		
		new AsyncTask() {

			@Override
			protected String doInBackground(Object... params) {
				String msg = "";
				regId = prefs.getString("notif_reg_id", null);
				// Status defaults to 1 when nothing has been stored yet.
				status = prefs.getInt("notif_status",1);
				try {
					if(regId ==null){
						regId = client.register(senderId);
						msg = "Device registered, registration id=" + regId;
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("notif_reg_id", regId);
						editor.putInt("notif_status", status);
						editor.commit();
					}
				} catch (IOException ex) {
					// On failure regId stays null, and that null is still reported below.
					msg = "Error :" + ex.getMessage();
				}
				// Runs on every call, whether or not a new id was obtained.
				StatusReporter.report(appId, regId, status);
				return msg;
			}
		}.execute(null, null, null);
	}

}
