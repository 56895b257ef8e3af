/*
 * Shows each device as a row with its name and a notification badge. A tap passes the device to
 * MainActivity.onSensorSelected, so the context must be that activity. Rows read the constructor's
 * list by position, and that list is the same one ArrayAdapter counts.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;

import java.util.ArrayList;

public class SensorListAdapter extends
		ArrayAdapter<Device> {


	private ArrayList<Device> sensors;
	private Context context;

	public SensorListAdapter(Context context, ArrayList<Device> values) {
		super(context, R.layout.listitem_securitysensor, values);
		sensors = values;
		this.context = context;

	}



	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflator = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflator.inflate(R.layout.listitem_securitysensor, parent, false);

		}
		rowView.setClickable(true);
		// Declared final so the tap listener below captures the device for this row.
		final Device sensor = sensors.get(position);
		if (sensor != null) {
			TextView textView = (TextView) rowView
					.findViewById(R.id.nameTextView);

			TextView notfiText = (TextView) rowView
					.findViewById(R.id.notifTextView);
			textView.setText(sensor.name);

			// Both branches set text and visibility because a recycled row may still show a badge
			// from an earlier sensor. A count of 0 or less hides the badge.
			if( sensor.notifCount > 0) {
				notfiText.setText(sensor.notifCount+"");
				notfiText.setVisibility(View.VISIBLE);
			} else {
				notfiText.setText("");
				notfiText.setVisibility(View.GONE);
			}

			LinearLayout view = (LinearLayout) rowView.findViewById(R.id.view1);
			// A new listener is made on every bind, so a recycled row reports the sensor it now
			// shows.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) context).onSensorSelected(sensor);
				}

			});
		}
		return rowView;
	}

}
