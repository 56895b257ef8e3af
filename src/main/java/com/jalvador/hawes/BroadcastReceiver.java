/*
 * Supplies the app-specific parts the base notification receiver asks for: a rising number used as
 * the launcher badge count, SignInActivity as the screen a tapped notification opens, and the app
 * icon and app name.
 */
package com.jalvador.hawes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvador.notify.BaseNotificationReceiver;

public class BroadcastReceiver extends BaseNotificationReceiver{
	
   /**
    * Static, so the count is shared by every receiver instance in the process and starts again at
    * zero when the process restarts.
    */
   public  static  int badgeCount;
	
   @Override
	public int getNotificationId() {
	   try{
		   badgeCount = Integer.parseInt(badgeCount+"");
	   }
	   catch(Exception EX){
		   badgeCount = 0;
	   }
		// Each call adds one before returning, so successive notifications report badge counts 1,
		// 2, 3 and so on.
		badgeCount++;
		return badgeCount;
	}
   
	@Override
	public Class getActivityClass() {
		return SignInActivity.class;
	}

	@Override
	public int getIconResId() {
		return R.drawable.icon;
	}

	@Override
	public Bitmap getLargeIcon() {
		return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon);
	}

	@Override
	public int getAppNameResId() {
		return R.string.app_name;
	}
}
