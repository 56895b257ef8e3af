/*
 * Binds a list of Device objects to swipeable list rows, each showing the device name, a category
 * colour with an icon or a sensor value, an optional remote thumbnail and a child count. The
 * adapter keeps the full list it was given and a separate filtered copy. getCount, getItem and
 * getView all read the filtered copy, which the inner name filter replaces before refreshing the
 * list. Tapping a row's main area passes the device to MainActivity.showDevice, and the swiped-out
 * remove panel asks for confirmation before MainActivity.deleteDevice is called, so the Context
 * must be a MainActivity.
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
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceListAdapter3 extends ArrayAdapter {
    /**
     * Unfiltered source list, also handed to ArrayAdapter; filtering only reads it and never
     * changes it.
     */
    private ArrayList<Device> devices;
    private Context context;
    private Filter filter = null;
    /**
     * What the list actually shows: it starts as a copy of devices and is replaced by each filter
     * pass, so positions in getView index this list, not devices.
     */
    private ArrayList<Device> filteredDevices = null;
    /**
     * Passed through to showDevice; the value "edit_template" (any case) turns off the
     * swipe-to-remove gesture.
     */
    private String mode;
    private ModuleDisplay callback;
    public DeviceListAdapter3(Context context, ArrayList<Device> devices, String mode, ModuleDisplay callback) {
        super(context, R.layout.listitem_device, devices);
        this.devices = devices;
        this.context = context;
        // Separate copy, so the visible list starts with every device, and later changes to
        // devices appear only after filtering again.
        filteredDevices = new ArrayList<Device>(this.devices);
        filter = new DeviceFilter();
        this.mode = mode;
        this.callback = callback;
    }

    /**
     * Returns null instead of throwing when position is at or past the end of the filtered list; a
     * negative position is not checked and throws from ArrayList.get.
     */
    public Device getDevice(int position) {
        Device device = null;
        if (filteredDevices != null && position < filteredDevices.size()) {
            device = (Device) filteredDevices.get(position);
        }
        return device;
    }

    @Override
    public int getCount() {
        // Counts the filtered list, not the list held by the ArrayAdapter superclass.
        return filteredDevices.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {

        // Check if an existing view is being reused, otherwise inflate the view
        View itemView = convertView;

        // A reused row keeps the visibility, text and listeners from the device it showed before,
        // so every widget below is reset or overwritten on each bind.
        if (itemView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.listitem_device, parent, false);
        }

        itemView.setClickable(true);
        final Device device =  getDevice(position);

        // Only happens for a position outside the filtered list; the row is returned freshly
        // inflated or as last bound.
        if (device == null)
            return itemView;
        final TextView textView = (TextView)itemView.findViewById(R.id.rowTextView);

        final ImageView image = (ImageView)itemView.findViewById(R.id.news_image);
        final ImageView deviceImage = (ImageView)itemView.findViewById(R.id.devicetype);
        final RelativeLayout deviceColor = (RelativeLayout)itemView.findViewById(R.id.devicecolor);
        final TextView valueText = (TextView)itemView.findViewById(R.id.indicator_value);
        final TextView childCountText = (TextView)itemView.findViewById(R.id.childcount);

        textView.setText( device.name);

        // Defaults for every bind: icon shown, thumbnail and value text hidden; the category
        // branches below change these.
        deviceImage.setVisibility(View.VISIBLE);
        image.setVisibility(View.GONE);
        valueText.setVisibility(View.GONE);
        // categoryTypeId picks the background colour and icon, for example 2 or 14 gives the
        // outlet colour and socket icon; any id not listed falls to the last branch with the
        // indicator colour and an empty icon.
        if (device.categoryTypeId == 1 || device.categoryTypeId == 6 || device.categoryTypeId == 27) {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_yellow_on));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.switchbulb));
        } else if (device.categoryTypeId == 3) {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_door));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lock));
        } else if (device.categoryTypeId == 2  || device.categoryTypeId == 14) {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_outlet_on));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.socket));
        } else if (device.categoryTypeId == 5) {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_ac));
        } else if (device.categoryTypeId == 9) {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ac_central));
        } else if (device.categoryTypeId == 10) {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_floor_heating));
        } else if (device.categoryTypeId == 32) {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_water_heating));
        } else if (device.categoryTypeId == 34) {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_wp_on));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_water_pump));
        } else if (device.categoryTypeId == 33) {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_engine_on));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_engine));
        } else if (device.categoryTypeId == 35) {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_sound_on));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_sound));
        } else if (device.categoryTypeId == 42) {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_scenario));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_scene));
        } else if (device.categoryTypeId == 7) {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_shutter));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_shutter));
        }  else if (device.categoryTypeId == 4 || device.categoryTypeId == 8
                || device.categoryTypeId == 22 ||
                device.categoryTypeId == 19 ||
                device.categoryTypeId == 16 ||
                device.categoryTypeId == 17 ||
                device.categoryTypeId == 23 ||
                device.categoryTypeId == 24 ||
                device.categoryTypeId == 21 ||
                device.categoryTypeId == 18 ||
                device.categoryTypeId == 20) {
            // Indicators show their current value instead of an icon when one is known
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
            // Sensor-type ids: category 4 gets no icon, and the others get one from
            // ColorUtils.getSensorIcon, which a known unit value then replaces.
            deviceImage.setVisibility(View.GONE);
            if (device.categoryTypeId != 4) {
                deviceImage.setImageDrawable(ColorUtils.getSensorIcon(device.categoryTypeId, getContext()));
                deviceImage.setVisibility(View.VISIBLE);
            }
            // unit must be non-null here. Only the text before the first "|" is shown, e.g.
            // "21.5|C" shows "21.5"; without "|" the whole string is shown, and an empty unit
            // leaves the value text INVISIBLE so it still takes up space.
            if (!device.unit.isEmpty()) {
                valueText.setText( device.unit);
                if (device.unit.contains("|")) {
                    valueText.setText(device.unit.substring(0, device.unit.indexOf("|")));
                }
                valueText.setVisibility(View.VISIBLE);
                deviceImage.setVisibility(View.GONE);
            } else
                valueText.setVisibility(View.INVISIBLE);
        } else if (device.categoryTypeId == 15) {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_fan_on));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_fan));
        } else {
            deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
            deviceImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_s_empty));
        }

        // Null, blank or whitespace-only paths leave the thumbnail hidden. The bitmap is cleared
        // first so a reused row does not show the previous device's picture while the new one
        // loads; the path is passed through ColorUtils.insertBeforeExtension with "70x70" before
        // loading.
        if (device.imagePath != null && !device.imagePath.trim().isEmpty()) {
            image.setImageBitmap(null);
            image.setVisibility(View.VISIBLE);
            ImageLoader.initInstance(getContext()).display(image, null,
                    ColorUtils.insertBeforeExtension(device.imagePath, "70x70"));
        }

        // Zero or negative counts show empty text rather than a number.
        childCountText.setText(device.childCount > 0 ? device.childCount + "" : "");

        final LinearLayout view1 = (LinearLayout) itemView.findViewById(R.id.view1);
        // Set again on every bind so the listener captures this row's current device, not one from
        // an earlier use of the view.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)context).showDevice(device, mode, callback);
            }
        });

        final SwipeLayout swipeLayout = (SwipeLayout) itemView.findViewById(R.id.viewFlipper);
        // mode must be non-null; the comparison ignores case, so "EDIT_TEMPLATE" also disables
        // swiping.
        swipeLayout.setSwipeEnabled(!mode.equalsIgnoreCase("edit_template"));
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        final LinearLayout removeLayout = (LinearLayout) itemView.findViewById(R.id.rl_Remove_Cell);
        // Deletion happens only on the positive button; the adapter does not remove the device
        // from either of its own lists, which is left to MainActivity.deleteDevice.
        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                    .setMessage(R.string.confirmdelete)
                    .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ((MainActivity)context).deleteDevice(device);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

            }
        });

        // Registers the remove panel as the content dragged in from the right edge; with the
        // PullOut mode set above it slides in beside the row content.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, removeLayout);
        // All callbacks are empty, so swiping has no side effect beyond revealing the remove
        // panel.
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
            }
            @Override
            public void onUpdate(SwipeLayout swipeLayout, int side, int status) {
            }
            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float horiz, float percentOpen) {
            }
            @Override
            public void onOpen(SwipeLayout swipeLayout) {
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {
            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {

            }
        });

        return itemView;
    }

    /**
     * Filter work runs off the UI thread and reads only devices. A row matches when its name
     * contains the constraint, both lowercased with Locale.US, so "kit" matches "Kitchen Light"; a
     * null or empty constraint returns a copy of the whole list, and each device.name must be
     * non-null.
     */
    private class DeviceFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0 || constraint.toString().length() == 0) {
                ArrayList<Device> filterList = new ArrayList<Device>(devices);
                results.values = filterList;
                results.count = filterList.size();
            } else {
                ArrayList<Device> filterList = new ArrayList<Device>();
                for (int i = 0; i < devices.size(); i++) {
                    Device device = (Device) devices.get(i);
                    if ((device.name).toLowerCase(Locale.US).contains(
                            constraint.toString().toLowerCase(Locale.US))) {
                        filterList.add(device);
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread: the result list becomes the visible list, and the notify call
            // redraws the rows from it.
            filteredDevices = (ArrayList<Device>) results.values;
            notifyDataSetChanged();
        }
    }
}
