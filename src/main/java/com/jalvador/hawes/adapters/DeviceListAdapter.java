/*
 * Shows devices in a list that can be narrowed by a name search, drawing each row with a
 * background color and icon chosen by the device's category id. The constructor keeps the caller's
 * list as the full set and a copy as the visible set. getCount, getItem and getView read only the
 * visible set. DeviceFilter rebuilds the visible set from the full set by a case-insensitive name
 * match, then tells the list to redraw. Row taps are cast to MainActivity and forwarded with the
 * key given at construction, so the context must be that activity.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceListAdapter extends ArrayAdapter {

	/**
	 * The full, unfiltered list passed in. Every filter pass starts from this list, so additions
	 * to it appear only after the next pass rebuilds the visible set.
	 */
	private ArrayList<Device> devices;
	private Filter filter = null;
	/**
	 * The rows currently shown. It starts as a copy of devices and is replaced as a whole by
	 * publishResults, so the list only ever sees matched devices.
	 */
	private ArrayList<Device> filteredDevices = null;
	private Context context;
	/**
	 * Handed unchanged to onDeviceSelected with every tapped device.
	 */
	private String key;

	public DeviceListAdapter(Context context, ArrayList<Device> values,String key) {
		super(context, R.layout.listitem_device, values);
		devices = values;
		this.context = context;
		filteredDevices = new ArrayList<Device>(devices);
		filter = new DeviceFilter();
		this.key=key;
	}

	/**
	 * Returns the device at position i of the visible list, or null when i is at or past its size.
	 * i must not be negative, since that bound is not checked before ArrayList.get.
	 */
	public Device getDevice(int i) {
		Device result = null;
		if (filteredDevices != null)
			if (i < filteredDevices.size()) {
				result = (Device) filteredDevices.get(i);
			}
		return result;
	}

	/**
	 * Sizes the list by the filtered rows rather than by the array ArrayAdapter was built with, so
	 * positions here always index filteredDevices.
	 */
	public int getCount() {
		return filteredDevices.size();
	}

	 /**
	  * Hands out the same DeviceFilter created in the constructor on every call.
	  */
	 public Filter getFilter() {
	 return filter;
	 }

	public Object getItem(int i) {
		return getDevice(i);

	}

	/**
	 * Reuses convertView when one is given and otherwise inflates listitem_device. Because a
	 * recycled row may still hold a previous device's icon, photo or indicator text, the
	 * visibilities are reset below on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflator = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflator.inflate(R.layout.listitem_device, parent, false);

		}
		rowView.setClickable(true);
		final Device device = getDevice(position);
		if (device != null) {
			TextView textView = (TextView) rowView
					.findViewById(R.id.rowTextView);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.news_image);
			ImageView devicetypeView = (ImageView) rowView.findViewById(R.id.devicetype);
			RelativeLayout color = (RelativeLayout)rowView.findViewById(R.id.devicecolor);
			TextView indicatorValue = (TextView) rowView.findViewById(R.id.indicator_value);
			textView.setText(device.name);

			// These are the defaults before the category branches: type icon shown, photo and
			// indicator text hidden. Only the indicator branch and the image-path step below
			// change them.
			devicetypeView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			indicatorValue.setVisibility(View.GONE); 


			// The category id picks the background color and icon, and the first matching branch
			// wins. For example, id 14 fails the first test and lands in the socket branch. Any id
			// not listed falls to the last branch, which uses the indicator color and an empty
			// icon.
			if (device.categoryTypeId == 1 || device.categoryTypeId == 6 || device.categoryTypeId == 27) {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_yellow_on));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.switchbulb));

			} else if (device.categoryTypeId == 3) {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_door));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lock));
			} else if (device.categoryTypeId == 2 || device.categoryTypeId == 14) {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_outlet_on));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.socket));
			} else if (device.categoryTypeId == 5) {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_ac));
			} else if (device.categoryTypeId == 9) {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ac_central));
			} else if (device.categoryTypeId == 10) {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_floor_heating));
			} else if (device.categoryTypeId == 32) {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_water_heating));
			} else if (device.categoryTypeId == 34) {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_wp_on));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_water_pump));
			} else if (device.categoryTypeId == 33) {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_engine_on));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_engine));
			} else if (device.categoryTypeId == 35) {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_sound_on));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_sound));
			} else if (device.categoryTypeId == 7) {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_shutter));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_shutter));
			} else if(device.categoryTypeId == 4 || device.categoryTypeId == 8){
				// Indicator categories show the unit text in place of the type icon. For example,
				// a unit of "23.5|x" displays "23.5". device.unit is used without a null check, so
				// it must be non-null for these ids.
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
				devicetypeView.setVisibility(View.GONE);
				indicatorValue.setText(device.unit);
				//only the part before the first "|" is shown
				if(device.unit.contains("|"))
					indicatorValue.setText(device.unit.substring(0, device.unit.indexOf("|")));
				indicatorValue.setVisibility(View.VISIBLE);
			}else if(device.categoryTypeId == 8 || device.categoryTypeId == 16 || device.categoryTypeId == 17 || device.categoryTypeId == 18 || device.categoryTypeId == 19 || device.categoryTypeId == 20 || device.categoryTypeId == 21 || device.categoryTypeId == 22|| device.categoryTypeId == 23 || device.categoryTypeId == 24){
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
				devicetypeView.setImageDrawable(ColorUtils.getSensorIcon(device.categoryTypeId, getContext()));
				devicetypeView.setVisibility(View.VISIBLE);
			} else if (device.categoryTypeId == 15) {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_fan_on));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_fan));
			} else if (device.categoryTypeId == 42) {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_scenario));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_scene));
			}	else {
				color.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
				devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_s_empty));
			}
			//load image from the imagepath
			if(device.imagePath != null ){
				// A path made only of whitespace counts as empty and leaves the photo hidden. The
				// bitmap is cleared first so a recycled row does not keep the previous device's
				// photo. The path sent to the loader has "70x70" inserted by
				// ColorUtils.insertBeforeExtension.
				if(!device.imagePath.trim().isEmpty()){
					imageView.setImageBitmap(null);
					imageView.setVisibility(View.VISIBLE);
					ImageLoader.initInstance(getContext()).display(imageView, null, ColorUtils.insertBeforeExtension(device.imagePath, "70x70"));
				}
			}
			LinearLayout view = (LinearLayout) rowView.findViewById(R.id.view1);
			// A new listener is attached on every bind and captures this row's device, so a
			// recycled row reports the device it now shows rather than an earlier one.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)context).onDeviceSelected(device,key);
				}

			});

			// Swiping is turned off for device rows, so the swipe layout here only gets its show
			// mode.
			SwipeLayout swipeLayout = (SwipeLayout) rowView.findViewById(R.id.viewFlipper);
			swipeLayout.setSwipeEnabled(false);
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		}
		return rowView;
	}
	

	/**
	 * Android's Filter calls performFiltering on a worker thread and publishResults on the UI
	 * thread. Because of this, the visible list is only swapped on the UI thread, while matching
	 * reads devices in the background.
	 */
	private class DeviceFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			// A null or empty query yields a fresh full copy of devices, which clears any earlier
			// search.
			if (constraint == null || constraint.length() == 0||constraint.toString().length()==0) {

				ArrayList<Device> list = new ArrayList<Device>(devices);
				result.values = list;
				result.count = list.size();
			} else {
				// Do the filtering
				ArrayList<Device> list = new ArrayList<Device>();

				for (int i = 0; i < devices.size(); i++) {
					Device actor = devices.get(i);
					// Both sides are lowercased with Locale.US, so a query of "lamp" matches "Desk
					// Lamp". Duplicate devices stay duplicated, and the original order is kept.
					if (actor.name.toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
						list.add(actor);
					}
				}

				result.values = list;
				result.count = list.size();

			}

			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Replacing the field and then notifying makes getCount and getView pick up the new
			// rows. results.values always comes from performFiltering as an ArrayList of devices,
			// which keeps this cast valid.
			filteredDevices = (ArrayList<Device>) results.values;
			DeviceListAdapter.this.notifyDataSetChanged();
			

		}

	}


}
