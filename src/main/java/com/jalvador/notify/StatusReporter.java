package com.jalvador.notify;

import com.jalvador.net.BaseRequest;

class StatusReporter {
	
	/**
	 * Sends one status report with the app id, registration token and status as request
	 * parameters; the call blocks on send, so callers run it off the main thread.
	 */
	public static void report(int appId, String registrationId, int status){
		BaseRequest  request = new BaseRequest("http://push.example/notifications/Android.aspx");
		request.addIntParam("APP", appId);
		request.addStringParam("TOKEN", registrationId);
		request.addIntParam("STATUS", status);
		request.send();
	}

}
