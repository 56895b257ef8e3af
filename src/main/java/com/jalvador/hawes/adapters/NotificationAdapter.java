/*
 * Shows a sensor's notification history, one row per SceneNotificationData, with every row worded
 * against the single Device given at construction. getView inflates or reuses a row and turns the
 * first line red when status is 0. It then calls bindText, which builds sentences from the
 * device's sensorType, categoryId and unit and the notification's condition, values, scene and
 * date. Each row also has a swipe-out remove panel. After a confirmation dialog it asks the
 * SensorHistoryFragment currently shown by MainActivity to delete that notification.
 */
package com.jalvador.hawes.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.SceneNotificationData;
import com.jalvador.hawes.fragments2.SensorHistoryFragment;

import java.util.ArrayList;

public class NotificationAdapter extends ArrayAdapter<SceneNotificationData> {
	private Context context;
	private ArrayList<SceneNotificationData> items; 
	/**
	 * One device for all rows, so every notification uses the same sensorType, categoryId and
	 * unit.
	 */
	private Device device;

	public NotificationAdapter(Context context, ArrayList<SceneNotificationData> items, Device device) 
	{
		super(context, R.layout.listitem_sensornotification, items);
		this.items = items;
		this.context = context;
		this.device = device;
	}

	// Fills the description, scene and date rows of a sensor notification
	public void bindText(Context c, TextView t1, TextView t2, TextView t3, SceneNotificationData not, Device device) {
		String firstrow = "";
		// Type 41 is tested first and wins over both category branches; a device that matches no
		// branch leaves the first row empty.
		if (device.sensorType == 41) {
			firstrow = "Button was pushed";
		} else if (device.categoryId == 1) {
			firstrow = "Sensor";
			if (not.condition == 1) {
				firstrow += " detected";
			}
			if (not.condition == 0) {
				firstrow += " stopped detecting";
			}
			switch (device.sensorType) {
			case 16: 
				firstrow += " a change in temperature";
				break;
			case 17: 
				firstrow += " a change in humidity";
				break;
			case 18: 
				firstrow += " a change in light";
				break;
			case 19: 
				firstrow += " motion";
				break;
			case 20: 
				firstrow += " vibrations";
				break;
			case 21: 
				firstrow += " a change in UV";
				break;
			case 22: 
				firstrow += " an open door";
				break;
			case 23: 
				firstrow += " smoke";
				break;
			case 24: 
				firstrow += " water";
				break;		
			}			
		} else if (device.categoryId == 4) {
			switch (device.sensorType) {
			case 16: 
				firstrow = "Temperature value";
				break;
			case 17: 
				firstrow = "Humidity value";
				break;
			case 18: 
				firstrow = "Light value";
				break;
			case 19: 
				firstrow = "Motion value";
				break;
			case 20: 
				firstrow = "Vibration value";
				break;
			case 21: 
				firstrow = "UV value";
				break;
			case 22: 
				firstrow = "Door value";
				break;
			case 23: 
				firstrow = "Smoke value";
				break;
			case 24: 
				firstrow = "Flood value";
				break;		
			}
			if (not.condition == 1) {
				firstrow += " was bigger than ";
			}
			if (not.condition == 0) {
				firstrow += " was smaller than ";
			}			
			// The threshold and unit are appended even when no label or comparison matched, so an
			// unknown type or condition still ends with them.
			firstrow += not.daValue + device.unit +  ".";
			// The measured value is optional; null or empty drops the "It was" clause.
			if (not.deviceValue != null && !not.deviceValue.isEmpty()) {
				firstrow += " It was " + not.deviceValue + device.unit;
			}
		}
		String secondrow = "";

		// A sceneId of 0 means no scene is linked; any other id shows sceneName in quotes.
		if (not.sceneId != 0) {
			secondrow += "The scene '" + not.sceneName + "' was triggered";
		} else {
			secondrow += "No scene assigned";
		}

		t2.setText(secondrow); //scene
		t1.setText(firstrow);
		t3.setText(not.dateTriggered); //date
	}	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View listView;
		// If convertView is not null, then it can be reused; otherwise we
		// must inflate
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// item is not recycled; need to inflate
			listView = inflater.inflate(R.layout.listitem_sensornotification, parent, false);
		} else {
			// item is recycled, reuse it
			listView = convertView;
		}

		listView.setClickable(true);

		final SceneNotificationData not = items.get(position);
		if (not != null) {
			TextView sensoraction = (TextView) listView.findViewById(R.id.sensoraction);
			TextView sceneinfo = (TextView) listView.findViewById(R.id.sceneinfo);
			TextView dateinfo = (TextView) listView.findViewById(R.id.dateinfo);
			// Both branches set a colour, so a recycled row never keeps the previous row's red.
			if (not.status == 0) {
				sensoraction.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				sensoraction.setTextColor(context.getResources().getColor(R.color.command_black_sel));
			}
			// Passes the adapter's shared device, not anything stored on the notification.
			bindText(context, sensoraction, sceneinfo, dateinfo, not, device);
			LinearLayout view1 = (LinearLayout) listView.findViewById(R.id.view1);

			// PullOut mode with the remove panel on the right edge makes the panel slide in from
			// the right as the row is dragged.
			final SwipeLayout swipeLayout = (SwipeLayout) listView.findViewById(R.id.viewFlipper);
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			LinearLayout remove = (LinearLayout) listView.findViewById(R.id.rl_Remove_Cell);
			// Rebuilt on each bind and captures the final notification, so the dialog always
			// refers to the row currently shown.
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					new AlertDialog.Builder(getContext())
					.setMessage(R.string.confirmdeleteaction)
					.setPositiveButton(R.string.proceed, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((SensorHistoryFragment)((MainActivity) context).currentFragment()).deleteNotification(not);
							dialog.dismiss();
						}})
						.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
				}
			});
			swipeLayout.addDrag(SwipeLayout.DragEdge.Right, remove);
			// Every callback is empty, so swiping does nothing beyond revealing the panel.
			swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
				@Override
				public void onStartOpen(SwipeLayout layout) {
				}

				@Override
				public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
					//when user's hand released. 
				}

				@Override
				public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
					//you are swiping. 
				}

				@Override
				public void onOpen(SwipeLayout layout) {
				}

				@Override
				public void onStartClose(SwipeLayout layout) {
				}

				@Override
				public void onClose(SwipeLayout layout) {
				}
			});
		}
		return listView;
	}
}
