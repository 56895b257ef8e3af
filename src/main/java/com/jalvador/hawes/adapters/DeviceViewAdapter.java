/*
 * Binds ViewInfo entries to list rows that show the name, the child count, a fixed colour and type
 * icon, and an optional remote image. getView reads from the list passed to the constructor, which
 * is also ArrayAdapter's backing list, so positions match the adapter's count.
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

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ViewInfo;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;

public class DeviceViewAdapter extends ArrayAdapter<ViewInfo> {

	private ArrayList<ViewInfo> devices;

	private String title;

	private Context context;

	private ModuleDisplay account;

	public DeviceViewAdapter(Context context, ArrayList<ViewInfo> users,
			String title, ModuleDisplay account) {

		// ArrayAdapter gets the same list as devices, so the count it reports matches the indexes
		// getView reads.
		super(context, R.layout.listitem_view, users);
		this.devices = users;
		this.context = context;

		this.title = title;
		this.account = account;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflation happens only for a new row; recycled rows skip it and are rebound below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_view, parent,
					false);

		}

		// A null entry leaves the row as it was inflated or recycled, with no field rebound.
		ViewInfo device = devices.get(position);
		if (device != null) {

			TextView viewName = (TextView) convertView
					.findViewById(R.id.viewTextView);
			ImageView viewImage = (ImageView) convertView
					.findViewById(R.id.view_image);
			ImageView deviceType = (ImageView) convertView
					.findViewById(R.id.devicetype);
			RelativeLayout deviceColor = (RelativeLayout) convertView
					.findViewById(R.id.devicecolor);

			TextView childrenNum = (TextView) convertView.findViewById(R.id.viewchildrenNumTextView);

			viewName.setText(device.viewName);

			// Appending to an empty string turns the int into text; passing the int itself to
			// setText would make it look up a string resource id.
			childrenNum.setText(device.childCount+"");

			// Colour and type icon are the same for every row but are set on each bind.
			deviceColor.setBackgroundColor(getContext().getResources()
					.getColor(R.color.template_hawesview));
			deviceType.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.i_d_view));

			// With a blank URL the image is cleared and hidden, so a recycled row does not keep
			// whatever it last showed.
			if (device.imagePath != null && !device.imagePath.trim().isEmpty()) {
				// Clearing the bitmap first removes the recycled row's old image before the loader
				// is asked for this one.
				viewImage.setImageBitmap(null);
				viewImage.setVisibility(View.VISIBLE);

				ImageLoader.initInstance(getContext()).display(viewImage, null,
						ColorUtils.insertBeforeExtension(device.imagePath, "70x70"));
			} else {
				viewImage.setImageBitmap(null);
				viewImage.setVisibility(View.INVISIBLE);
			}

		}
		return convertView;
	}

}
