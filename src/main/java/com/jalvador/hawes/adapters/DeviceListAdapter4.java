/*
 * Shows a list of Device rows that can be filtered by name, giving each row a color strip, an icon
 * or unit text, an optional image, a child count, a click action and swipe-to-delete. The
 * constructor copies the devices into filteredDevices, and getCount, getItem and getDevice read
 * only that copy. DeviceFilter always searches the full devices list, then swaps the matches into
 * filteredDevices and calls notifyDataSetChanged, which makes the list call getView again for the
 * new subset. Row clicks and confirmed deletes call MainDemoActivity, so the context passed in
 * must be one.
 */
package com.jalvador.hawes.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceListAdapter4 extends ArrayAdapter {
	/**
	 * Built once in the constructor and handed out by getFilter, so repeated filtering reuses the
	 * same DeviceFilter.
	 */
	private Filter filter = null;
	/**
	 * Full, unfiltered list; the filter always searches this one, so a new query does not narrow
	 * the result of the previous one.
	 */
	private ArrayList<Device> devices;
	/**
	 * Subset that is shown; every position handed to the list indexes into this list, not into
	 * devices.
	 */
	private ArrayList<Device> filteredDevices = null;
	private Context context;
	/**
	 * Passed on to showDeviceDialog; the value "edit_template" (any case) turns swiping off.
	 */
	private String mode;
	private ModuleDisplay options;

	public DeviceListAdapter4(Context context, ArrayList<Device> devices, String mode, ModuleDisplay options) {
		super(context, R.layout.listitem_device, devices);
		this.devices = devices;
		this.context = context;
		// A shallow copy, so adding to or removing from devices later shows up only after the
		// filter runs again.
		this.filteredDevices = new ArrayList<>(this.devices);
		filter = new DeviceFilter();
		this.mode = mode;
		this.options = options;
	}
	
	
	/**
	 * Positions at or past the filtered size return null, and getView then leaves the row unbound;
	 * a negative position is not checked and ArrayList.get throws.
	 */
	public Device getDevice(int position) {
		if ((this.filteredDevices != null) && (position < this.filteredDevices.size())) {
			Device device = this.filteredDevices.get(position);
			return device;
		}
		return null;
	}
	
	@Override
		public int getCount() {
			return this.filteredDevices.size();
		}
		
	public Filter getFilter()
		{
			return filter;
		}
		
	/**
	 * Delegates so getItem and getCount both use the filtered list.
	 */
	public Object getItem(int position) {
			return getDevice(position);
		}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so each visible property set below must be set again on every call or
		// it keeps the previous device's state.
		View rowView = convertView;

		if (rowView == null) {
			// Create a new view
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.listitem_device, parent, false);
		}
		rowView.setClickable(true);
		final Device device = getDevice(position);

		if (device != null) {
			TextView textView = (TextView) rowView
					.findViewById(R.id.rowTextView);
			ImageView icon = (ImageView) rowView.findViewById(R.id.news_image);
			ImageView devicetype = (ImageView) rowView
					.findViewById(R.id.devicetype);

			RelativeLayout devicecolor = (RelativeLayout) rowView
					.findViewById(R.id.devicecolor);
			
			TextView indicatorValue = (TextView) rowView
					.findViewById(R.id.indicator_value);
			
			TextView childcount = (TextView) rowView.findViewById(R.id.childcount);
			textView.setText(device.name);
			
			// Resets the icon, image and unit text before the category branches, because a
			// recycled row may have had any of them hidden or shown.
			devicetype.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);
			indicatorValue.setVisibility(View.GONE);
			// categoryTypeId picks the strip color and icon; an id that matches no branch leaves
			// both as the recycled row last had them.
			if ((device.categoryTypeId == 1 || device.categoryTypeId == 6 || device.categoryTypeId == 27)) {
				devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_yellow_on));
				devicetype.setImageDrawable(getContext().getResources().getDrawable(R.drawable.switchbulb));
			} else if (device.categoryTypeId == 3) {
				devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_door));
				devicetype.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lock));			
			} else if ((device.categoryTypeId == 2 || device.categoryTypeId == 14)) {
				devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_outlet_on));
				devicetype.setImageDrawable(getContext().getResources().getDrawable(R.drawable.socket));
			} else if (device.categoryTypeId == 5) {
				devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
				devicetype.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_ac));
			} else if (device.categoryTypeId == 9) {
				devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
				devicetype.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ac_central));
			} else if (device.categoryTypeId == 10) {
				devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
				devicetype.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_floor_heating));
			} else if (device.categoryTypeId == 32) {
				devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
				devicetype.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_water_heating));
			} else if (device.categoryTypeId == 34) {
				devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_wp_on));
				devicetype.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_water_pump));
			} else if (device.categoryTypeId == 33) {
				devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_engine_on));
				devicetype.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_engine));
			} else if (device.categoryTypeId == 35) {
				devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_sound_on));
				devicetype.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_sound));
			} else if (device.categoryTypeId == 7) {
				devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_shutter));
				devicetype.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_shutter));
			} else if (device.categoryTypeId == 4 || device.categoryTypeId == 8 || device.categoryTypeId == 16 || device.categoryTypeId == 17 || device.categoryTypeId == 18 || device.categoryTypeId == 19 || device.categoryTypeId == 20 || device.categoryTypeId == 21 || device.categoryTypeId == 22 || device.categoryTypeId == 23 || device.categoryTypeId == 24) {
				// Indicator categories show their unit value in place of the icon when one is set
				devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
				
				devicetype.setVisibility(View.GONE);
				
				// Category 4 keeps the type icon hidden; the other indicator ids get a sensor icon
				// that ColorUtils looks up by id.
				if (device.categoryTypeId != 4) {
					devicetype.setImageDrawable(ColorUtils.getSensorIcon(device.categoryTypeId, getContext()));
					devicetype.setVisibility(View.VISIBLE);
				}
				
				// A unit string replaces the icon; only the text before the first "|" is shown, so
				// "kW|x" displays "kW", and a unit with no "|" is shown whole.
				if (!device.unit.isEmpty()) {
					indicatorValue.setText(device.unit);
					if (device.unit.contains("|")) {
						indicatorValue.setText(device.unit.substring(0, device.unit.indexOf("|")));
					}
					indicatorValue.setVisibility(View.VISIBLE);
					devicetype.setVisibility(View.GONE);
				} else {
					// INVISIBLE rather than GONE keeps the unit slot's space, so rows without a
					// unit line up with rows that have one.
					indicatorValue.setVisibility(View.INVISIBLE);
				}
				
				
			} else if (device.categoryTypeId == 15) {
				// Fan category of the device
				devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_fan_on));
				devicetype.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_fan));
			}

			// The bitmap is cleared first so a recycled row does not flash the previous image
			// while the new one loads; ColorUtils inserts "70x70" before the extension to pick the
			// sized image. A blank path leaves the icon GONE from the reset above.
			if (device.imagePath != null && !device.imagePath.trim().isEmpty()) {
				icon.setImageBitmap(null);
				icon.setVisibility(View.VISIBLE);
				ImageLoader imageLoader = ImageLoader.initInstance(getContext());
				imageLoader.display(icon, null, ColorUtils.insertBeforeExtension(device.imagePath, "70x70"));
			}
			
			// A count of zero or less shows nothing instead of "0".
			childcount.setText(device.childCount > 0 ? device.childCount + "" : "");
			
			LinearLayout ll = (LinearLayout) rowView
					.findViewById(R.id.view1);
			// A new listener on each bind replaces the old one, so the click always reaches the
			// device now bound to this row.
			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					((MainDemoActivity) context).showDeviceDialog(device,
							mode, options);
				}
			});
			
			
			
			
			
			
			
			
			
			SwipeLayout swipeLayout = (SwipeLayout) rowView.findViewById(R.id.viewFlipper);
			
			// Swiping is off in "edit_template" mode and on in every other mode.
			swipeLayout.setSwipeEnabled(!mode.equalsIgnoreCase("edit_template"));
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

			LinearLayout removeView = (LinearLayout) rowView.findViewById(R.id.rl_Remove_Cell);
			removeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
										
					// deleteDevice runs only after Proceed; this adapter does not remove the
					// device from its own lists here.
					new AlertDialog.Builder(getContext())
					.setMessage(R.string.confirmdelete).setPositiveButton(
							R.string.proceed, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id)
								{
									((MainDemoActivity)context).deleteDevice(device);
									dialog.dismiss();

								}
							}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();

								}
							}).create()
							.show();
				}
			});
			
			
			// Dragging from the right edge pulls the remove cell into view.
			swipeLayout.addDrag(SwipeLayout.DragEdge.Right, removeView);
			swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

				@Override
				public void onClose(SwipeLayout layout) {
				}

				@Override
				public void onStartClose(SwipeLayout layout) {
				}

				@Override
				public void onOpen(SwipeLayout layout) {
				}

				@Override
				public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
				}

				@Override
				public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
				}

				@Override
				public void onStartOpen(SwipeLayout layout) {
				}
			});
		}
		return rowView;
	}


	
	
	/**
	 * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
	 * thread, so filteredDevices is only replaced on the UI thread.
	 */
	private class DeviceFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Initiate our results object
			FilterResults results = new FilterResults();
			
			// No prefix is sent to filter by so we're going to send back a copy of the original array
			if (constraint == null || constraint.length() == 0 || constraint.toString().length() == 0) {
				ArrayList<Device> devList = new ArrayList<>(devices);
				results.values = devList;
				results.count = devList.size();
			}
			else {
				// Local to here so we're not changing actual array
				final ArrayList<Device> list = new ArrayList<>();
				
				for(int i = 0;i < devices.size();i++) {
					Device device = devices.get(i);
					// Compare lower case strings
					String filterableString = device.name;
					// Case-insensitive substring match with US-locale lowercasing: the query "kit"
					// matches "Kitchen Light" and "Skit".
					if (filterableString.toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US)))
					{
						list.add(device);
					}
				}
								
				// Set values and count
				results.values = list;
				results.count = list.size();
			}	
			// Return our FilterResults object
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// The reference is replaced, not the list contents, then the list is told to redraw
			// from the new subset.
			filteredDevices = (ArrayList<Device>)results.values;
			notifyDataSetChanged();
			}
		}

}
