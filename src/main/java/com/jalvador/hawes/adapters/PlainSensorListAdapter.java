/*
 * Shows each device as a row with its name and, when its notification count is above zero, that
 * count as a badge. Rows read the list passed to the constructor by position, and tapping a row
 * does nothing.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;

import java.util.ArrayList;

public class PlainSensorListAdapter extends
ArrayAdapter<Device> {


	private ArrayList<Device> sensors;
	private Context context;

	public PlainSensorListAdapter(Context context, ArrayList<Device> values) {
		super(context, R.layout.listitem_securitysensor, values);
		sensors = values;
		this.context = context;

	}



	public View getView(int position, View convertview, ViewGroup parent) {
		View rowView = convertview;

		if (rowView == null) {
			LayoutInflater inflator = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflator.inflate(R.layout.listitem_securitysensor, parent, false);

		}
		rowView.setClickable(true);
		// This is the same list handed to ArrayAdapter, so every position the list asks for is
		// within its size.
		Device sensor = sensors.get(position);
		if (sensor != null) {
			TextView textView = (TextView) rowView
					.findViewById(R.id.nameTextView);

			TextView notfiText = (TextView) rowView
					.findViewById(R.id.notifTextView);
			textView.setText(sensor.name);

			// Both text and visibility are set on each branch because a recycled row may still
			// show an earlier badge. A count of 0 or less hides it.
			if( sensor.notifCount > 0) {
				notfiText.setText(sensor.notifCount+"");
				notfiText.setVisibility(View.VISIBLE);
			} else {
				notfiText.setText("");
				notfiText.setVisibility(View.GONE);
			}

			LinearLayout view = (LinearLayout) rowView.findViewById(R.id.view1);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}

			});

		}
		return rowView;
	}

}
