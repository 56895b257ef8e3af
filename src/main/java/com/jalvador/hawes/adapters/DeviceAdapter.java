/*
 * Shows devices in a list, each row with a passcode switch, a category colour strip and an icon,
 * and filters the rows by name. The full list passed in stays in devices, and filteredDevices
 * holds the rows actually shown. getCount, getItem and getDevice all read filteredDevices, and
 * DeviceFilter replaces it with each published result. Flipping a row's switch sends the new state
 * to the DevicesFragment that MainActivity reports as current, so the adapter must be built with a
 * MainActivity context showing that fragment.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.fragments2.DevicesFragment;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceAdapter extends ArrayAdapter {

    /**
     * Unfiltered source list that DeviceFilter scans on every pass; rows added here appear only
     * after the next filter run, because the display reads filteredDevices.
     */
    private ArrayList<Device> devices;
    /**
     * Rows currently displayed; positions given to getView, getItem and getDevice index into this
     * list, not into devices.
     */
    private ArrayList<Device> filteredDevices = null;

    private Context context;
    private Filter filter = null;

    /**
     * filteredDevices starts as a copy of devices, so every device shows until a filter is
     * applied, and later edits to devices do not reach the copy.
     */
    public DeviceAdapter(Context context, ArrayList<Device> devices) {
        super(context, R.layout.listitem_passcodedevice, devices);
        this.devices = devices;
        this.context = context;
        this.filteredDevices = new ArrayList<>(this.devices);
        this.filter = new DeviceFilter();
    }

    /**
     * Returns null instead of throwing when position is at or past the end of the displayed rows,
     * e.g. position 3 with three rows shown; getView then skips binding.
     */
    public Device getDevice(int position) {
        if (filteredDevices != null && position < filteredDevices.size()) {
            return filteredDevices.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return filteredDevices.size();
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * Delegates to getDevice so item lookups and getView resolve a position against the same
     * filtered list.
     */
    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates only when the ListView has no recycled row to reuse; every later step rebinds
        // the row, because a reused view still carries the previous device's state.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listitem_passcodedevice, parent, false);
        }
        view.setClickable(true);

        final Device device = getDevice(position);
        if (device != null) {

            TextView titleTextView = (TextView) view.findViewById(R.id.passcodedeviceTextView);
            ImageView deviceImage = (ImageView) view.findViewById(R.id.passcodedevice_image);
            ImageView imageView = (ImageView) view.findViewById(R.id.devicetype);
            RelativeLayout deviceColor = (RelativeLayout) view.findViewById(R.id.devicecolor);
            TextView indicatorValueTextView = (TextView) view.findViewById(R.id.indicator_value);
            final Switch scheduledSwitch = (Switch) view.findViewById(R.id.switchPasscode);

            // The listener is removed before setChecked so that the listener left on a recycled
            // row, which is bound to another device, does not fire for this programmatic change.
            scheduledSwitch.setOnCheckedChangeListener(null);
            scheduledSwitch.setChecked(device.requirePasscode);
            scheduledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // setDeviceState runs only when the switch differs from the stored flag, so a
                    // state that already matches the device sends nothing. The casts require a
                    // MainActivity context whose current fragment is a DevicesFragment.
                    if (device.requirePasscode != scheduledSwitch.isChecked()) {
                        ((DevicesFragment) ((MainActivity)context).currentFragment()).setDeviceState(device, scheduledSwitch.isChecked());
                    }
                }
            });

            titleTextView.setText(device.name);

            // Resets these three views on each bind; the category branches below change only what
            // they need, e.g. the indicator branch hides imageView and shows the value text.
            imageView.setVisibility(View.VISIBLE);
            deviceImage.setVisibility(View.GONE);
            indicatorValueTextView.setVisibility(View.GONE);

            Drawable d = null;
            // indicators and unknown types leave the type icon untouched
            boolean hasIcon = true;
            // Each categoryTypeId branch sets the colour strip and chooses the icon, and ids
            // grouped in one branch share both, as 1, 6 and 27 do here.
            if (device.categoryTypeId == 1 || device.categoryTypeId == 6 || device.categoryTypeId == 27) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_yellow_on));
                d = getContext().getResources().getDrawable(R.drawable.switchbulb);
            } else if (device.categoryTypeId == 3) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_door));
                d = getContext().getResources().getDrawable(R.drawable.lock);
            } else if (device.categoryTypeId == 2 || device.categoryTypeId == 14) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_outlet_on));
                d = getContext().getResources().getDrawable(R.drawable.socket);
            } else if (device.categoryTypeId == 5) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
                d = getContext().getResources().getDrawable(R.drawable.i_d_ac);
            } else if (device.categoryTypeId == 9) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
                d = getContext().getResources().getDrawable(R.drawable.ac_central);
            } else if (device.categoryTypeId == 10) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
                d = getContext().getResources().getDrawable(R.drawable.i_d_floor_heating);
            } else if (device.categoryTypeId == 32) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
                d = getContext().getResources().getDrawable(R.drawable.i_d_water_heating);
            } else if (device.categoryTypeId == 34) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_wp_on));
                d = getContext().getResources().getDrawable(R.drawable.i_d_water_pump);
            } else if (device.categoryTypeId == 33) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_engine_on));
                d = getContext().getResources().getDrawable(R.drawable.i_d_engine);
            } else if (device.categoryTypeId == 35) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_sound_on));
                d = getContext().getResources().getDrawable(R.drawable.i_d_sound);
            } else if (device.categoryTypeId == 7) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_shutter));
                d = getContext().getResources().getDrawable(R.drawable.i_d_shutter);
            } else if (device.categoryTypeId == 4) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
                imageView.setVisibility(View.GONE);
                // The indicator text is device.unit up to its first '|', e.g. a unit of "a|b"
                // shows "a"; a unit without '|' is shown whole.
                indicatorValueTextView.setText(device.unit);
                if (device.unit.contains("|")) {
                    indicatorValueTextView.setText(device.unit.substring(0, device.unit
                            .indexOf("|")));
                }
                indicatorValueTextView.setVisibility(View.VISIBLE);
                hasIcon = false;
            } else if (device.categoryTypeId == 8
                    || device.categoryTypeId == 16
                    || device.categoryTypeId == 17
                    || device.categoryTypeId == 18
                    || device.categoryTypeId == 19
                    || device.categoryTypeId == 20
                    || device.categoryTypeId == 21
                    || device.categoryTypeId == 22
                    || device.categoryTypeId == 23
                    || device.categoryTypeId == 24) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
                imageView.setVisibility(View.GONE);
                // For ids 8 and 16 through 24 the drawable comes from ColorUtils.getSensorIcon
                // keyed by the id, not from a fixed resource.
                d = ColorUtils.getSensorIcon(device.categoryTypeId, getContext());
            } else if (device.categoryTypeId == 15) {
                deviceColor.setBackgroundColor(getContext().getResources().getColor(R.color.template_fan_on));
                d = getContext().getResources().getDrawable(R.drawable.i_d_fan);
            } else {
                hasIcon = false;
            }
            if (hasIcon) {
                imageView.setImageDrawable(d);
            }

            // A null, empty or whitespace-only imagePath leaves deviceImage hidden by the reset
            // above. Otherwise the old bitmap is cleared first, so a reused row does not show the
            // previous picture while the new one loads.
            if (device.imagePath != null && !device.imagePath.trim().isEmpty()) {
                deviceImage.setImageBitmap(null);
                deviceImage.setVisibility(View.VISIBLE);
                ImageLoader imageLoader;
                imageLoader = ImageLoader.initInstance(getContext());
                String path = device.imagePath;
                // The loader receives the stored path passed through
                // ColorUtils.insertBeforeExtension with "70x70", not the stored path itself.
                path = ColorUtils.insertBeforeExtension(path, "70x70");
                imageLoader.display(deviceImage, null, path);
            }

        }
        return view;
    }

    // matches devices whose name contains the constraint, ignoring case
    private class DeviceFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0 || constraint.toString().length() == 0) {
                ArrayList<Device> originals = new ArrayList<>(devices);
                results.values = originals;
                results.count = originals.size();
            } else {
                ArrayList<Device> filtered = new ArrayList<>();
                for (int i = 0; i < devices.size(); i++) {
                    Device device = devices.get(i);
                    if (device.name.toLowerCase(Locale.US)
                            .contains(constraint.toString().toLowerCase(Locale.US))) {
                        filtered.add(device);
                    }
                }
                results.values = filtered;
                results.count = filtered.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Swapping the list reference and then calling
            // notifyDataSetChanged makes getCount and getView use the new rows. The stored list is
            // the one built in performFiltering, which is separate from devices.
            filteredDevices = (ArrayList<Device>) results.values;
            notifyDataSetChanged();
        }
    }

}
