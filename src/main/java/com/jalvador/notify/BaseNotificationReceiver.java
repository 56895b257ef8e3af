/*
 * Turns each incoming cloud message broadcast into a system notification and sends a launcher
 * badge-count broadcast along with it. onReceive stores the context first, so getContext and the
 * default large icon can use it while showNotification builds the notification. Subclasses supply
 * the badge number, the activity a tap opens, the icon and the title resource. Send-error and
 * deleted-messages broadcasts are acknowledged without showing anything.
 */
package com.jalvador.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

public abstract class BaseNotificationReceiver extends BroadcastReceiver {

	private NotificationManager notificationManager;
	/**
	 * Null until onReceive runs; getContext and getLargeIcon depend on it.
	 */
	Context context;

	/**
	 * Does nothing when this package has no launcher activity; otherwise it broadcasts the count
	 * together with the package and launcher class, which launchers that listen for this action
	 * use to badge the icon.
	 */
	public static void setBadgeCount(Context context, int count) {
		String launcherClassName = findLauncherActivity(context);
		if (launcherClassName == null)
			return; // Launcher activity not found

		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}

	/**
	 * The value is used as the badge count, not as the id passed to notify.
	 */
	public abstract int getNotificationId(); 

	public abstract Class<?> getActivityClass();

	public abstract int getIconResId();
	
	/**
	 * Decodes the small icon resource as the large icon, and returns null when the resource id is
	 * 0.
	 */
	public Bitmap getLargeIcon(){
		if(getIconResId() != 0)
			return  BitmapFactory.decodeResource(context.getResources(), getIconResId());
		else
			return null;
	}

	public abstract int getAppNameResId();

	/**
	 * Returns the first launcher activity whose package matches this app's package, compared
	 * ignoring case, or null when none is found.
	 */
	public static String findLauncherActivity(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
		for (final ResolveInfo resolveInfo : resolveInfos) {
			if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
				return resolveInfo.activityInfo.name;
		}
		return null;
	}
	
	public Context getContext(){
		return context;
	}

	private void showNotification(Context context, String message, String customData) {

		notificationManager = (NotificationManager) context
		     .getSystemService(Context.NOTIFICATION_SERVICE);
		// A tap opens the subclass's activity, with the custom payload under "GCMNOTIF_CUSTOM"
		// when one was sent.
		Intent intent = new Intent(context,getActivityClass());
		if(customData!=null){
			intent.putExtra("GCMNOTIF_CUSTOM", customData);
		}
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				   intent, 
				   Intent.FLAG_ACTIVITY_NEW_TASK);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setAutoCancel(true)
				.setContentTitle(context.getResources().getString(getAppNameResId()))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setGroup("" + System.currentTimeMillis())
				.setContentText(message);
				
		// The small icon is set only when the subclass returns a non-zero resource id.
		if(getIconResId()!= 0){
			builder.setSmallIcon(getIconResId(),0);
		}
		Bitmap largeIcon = getLargeIcon();
		if(largeIcon!=null){
			builder.setLargeIcon(largeIcon);
		}
		
		builder.setContentIntent(contentIntent);
		
		builder.setOnlyAlertOnce(true);
		Uri defaultSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(defaultSound);

		Notification notif = builder.build();
		// With a large icon present, the framework view named "right_icon" is hidden in the normal
		// view, and from Lollipop on also in the heads-up and expanded views, each only when it
		// exists.
		if (largeIcon != null) {
			int id = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
			if (id != 0) {
				if ((notif.contentIntent != null) && (notif.contentView != null))
					notif.contentView.setViewVisibility(id, View.INVISIBLE);
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (notif.headsUpContentView != null)
						notif.headsUpContentView.setViewVisibility(id, View.INVISIBLE);
					if (notif.bigContentView != null)
						notif.bigContentView.setViewVisibility(id, View.INVISIBLE);
				}
			}
		}
		// Each notification asks the subclass for a new count, so the badge advances by one per
		// message in the hawes receiver.
		setBadgeCount(context, getNotificationId());
		// The id comes from the current time cast to int, which keeps its low 32 bits, so
		// notifications posted in different milliseconds do not replace one another.
		notificationManager.notify((int) System.currentTimeMillis() ,notif);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		this.context = context;
		
		// get message type
		String messageType = gcm.getMessageType(intent);
		// Only these two message types are skipped; any other type, including none, produces a
		// notification.
		if (!"send_error".equals(messageType)
				&& !"deleted_messages".equals(messageType)) {
			showNotification(context, intent.getExtras().getString("message"),intent.getExtras().getString("custom"));
		}

		// Marks the broadcast as handled for senders that read an ordered-broadcast result.
		setResultCode(Activity.RESULT_OK);

	}
}
