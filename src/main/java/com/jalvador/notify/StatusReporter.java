/*
 * Sends the app id, the registration token (encoded) and the status as parameters of one request
 * to a fixed push-notification endpoint.
 */
package com.jalvador.notify;

import com.jalvador.net.BaseRequest;

class StatusReporter {
	
	public static void report(int appId, String registrationId, int status){
		BaseRequest  request = new BaseRequest("http://push.example/notifications/Android.aspx");
		request.addParam("APP", appId);
		request.addEncodedParam("TOKEN", registrationId);
		request.addParam("STATUS", status);
		request.execute();
	}

}
