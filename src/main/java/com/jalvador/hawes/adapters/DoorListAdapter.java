/*
 * Shows each door Device as a row with only its name. A tap asks the fragment currently shown by
 * MainActivity, which must be a DoorsFragment, to load that door. Any other context or fragment
 * type throws ClassCastException on click.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.models.CameraItem;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.fragments2.DoorsFragment;

import java.util.ArrayList;

public class DoorListAdapter extends ArrayAdapter<Device> {
	private ArrayList<Device> devices;
	private Context context;
	private CameraItem	dataStore;
	
	public DoorListAdapter(Context context, ArrayList<Device> devices, CameraItem dataStore) {
		super(context, R.layout.listitem_door, devices);
		this.devices = devices;
		this.dataStore = dataStore;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;

		if (rowView == null) {
			// Create a new view
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.listitem_door, parent, false);
		}
		rowView.setClickable(true);
		// Reads devices directly; there is no filtering, so positions match the list passed in.
		final Device device = this.devices.get(position);
		if (device != null) {
			TextView textView = (TextView) rowView
					.findViewById(R.id.doorTextView);
			ImageView devicetype = (ImageView) rowView
					.findViewById(R.id.devicetype);
			
			RelativeLayout devicecolor = (RelativeLayout) rowView
					.findViewById(R.id.devicecolor);
			devicetype.setVisibility(View.VISIBLE);
			textView.setText(device.name);
			
			// The listener is replaced on each bind so it captures this row's device.
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					((DoorsFragment)((MainActivity)context).currentFragment()).loadDoor(device);

					
				}
			});
		}
		return rowView;
	}
}
