/*
 * Shows devices in a searchable list for adding to a zone; each row gives the name, a category
 * colour and icon or indicator text, an optional picture and how many zones the device belongs to.
 * The search filter rebuilds filteredDevices from devices, and getCount, getItem and getView read
 * only that filtered list. Tapping a row passes the device, together with the ZoneData given at
 * construction, to MainActivity.onDeviceSelected, so the context must be a MainActivity.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.imagecache.ImageLoader;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ZoneData;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceAdapter2 extends ArrayAdapter {
        /**
         * Source list for every filter pass; filtering never adds to or removes from it.
         */
        private ArrayList<Device> devices;
        private Context context;
        /**
         * Passed unchanged to onDeviceSelected on each tap and not read anywhere else here.
         */
        private ZoneData listener;

        public DeviceAdapter2(Context context, ArrayList<Device> devices, ZoneData listener) {
            super(context, R.layout.listitem_addzonedevice, devices);
            this.devices = devices;
            this.context = context;
            // The field initializers declared below run before this constructor body, so these
            // assignments are not reset to null.
            this.filteredDevices = new ArrayList<Device>(this.devices);
            this.filter = new DeviceFilter();
            this.listener = listener;
        }

        private Filter filter = null;
        /**
         * Replaced as a whole by publishResults; after construction it always holds a list, never
         * null.
         */
        private ArrayList<Device> filteredDevices = null;

        /**
         * Keeps devices whose name contains the constraint, with both lower-cased under Locale.US.
         */
        private class DeviceFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<Device> filteredItems;//search results

                // A null or empty constraint returns every device; "kit" keeps "Kitchen Light" but
                // not "Hall Lamp".
                if (constraint != null && constraint.length() != 0 && constraint.toString().length() != 0) { //if some letters were input

                    filteredItems = new ArrayList<Device>();
                    Device device = null; //currently inspected device

                    for (int i = 0; i < devices.size(); i++) {
                        device = devices.get(i);

                        if (device.name.toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
                            filteredItems.add(device);
                        }
                    }

                    results.values = filteredItems;
                    results.count = filteredItems.size();

                } else {
                    // A copy, so the filtered list never shares its reference with the source
                    // list.
                    filteredItems = new ArrayList<Device>(devices);

                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; the new list and notifyDataSetChanged together drive the
                // redraw.
                filteredDevices = (ArrayList<Device>) results.values;
                notifyDataSetChanged();
            }
        }

        /**
         * Returns null for a position at or past the end of the filtered list, e.g. position 4
         * with two matches, and getView then binds nothing.
         */
        public Device getDevice(int position) {
            if (filteredDevices != null && position < filteredDevices.size()) {
                return filteredDevices.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Follows the filtered list, so the row count shrinks and grows with the search.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // Recycled rows keep their old state, which is why every view setting below is applied
            // on each call.
            if (itemView == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = vi.inflate(R.layout.listitem_addzonedevice, parent, false);

            }
            itemView.setClickable(true);
            final Device device = getDevice(position);
            if (device != null) {

                TextView name_textView = (TextView)itemView.findViewById(R.id.devTextView);
                final ImageView image_view = (ImageView)itemView.findViewById(R.id.addzonedevice_image);
                TextView zones_count = (TextView)itemView.findViewById(R.id.addzonedevice_zones);
                ImageView deviceType = (ImageView)itemView.findViewById(R.id.devicetype);
                RelativeLayout devicecolor = (RelativeLayout)itemView.findViewById(R.id.devicecolor);
                TextView tv_indicator = (TextView)itemView.findViewById(R.id.indicator_value);
                name_textView.setText(device.name);

                // Defaults before the category branches: icon visible, picture and indicator text
                // hidden.
                deviceType.setVisibility(View.VISIBLE);
                image_view.setVisibility(View.GONE);
                tv_indicator.setVisibility(View.GONE);
                {
                    // Each category id picks a background colour and an icon; an id matched by no
                    // branch keeps whatever colour and icon the row already had.
                    Drawable d;
                    if (device.categoryTypeId == 1 || device.categoryTypeId == 6 || device.categoryTypeId == 27) { //bulb
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_yellow_on));


                        d = getContext().getResources().getDrawable(R.drawable.switchbulb);
                        deviceType.setImageDrawable(d);
                    } else if (device.categoryTypeId == 3) { //door lock
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_door));
                        d = getContext().getResources().getDrawable(R.drawable.lock);
                        deviceType.setImageDrawable(d);
                    } else if (device.categoryTypeId == 2 || device.categoryTypeId == 14) { //outlet or relay
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_outlet_on));
                        d = getContext().getResources().getDrawable(R.drawable.socket);
                        deviceType.setImageDrawable(d);
                    } else if (device.categoryTypeId == 5) { //split ac
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
                        d = getContext().getResources().getDrawable(R.drawable.i_d_ac);
                        deviceType.setImageDrawable(d);
                    }else if (device.categoryTypeId == 9) { //central ac
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
                        d = getContext().getResources().getDrawable(R.drawable.ac_central);
                        deviceType.setImageDrawable(d);
                    }else if (device.categoryTypeId == 10) { //floor heating
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
                        d = getContext().getResources().getDrawable(R.drawable.i_d_floor_heating);
                        deviceType.setImageDrawable(d);
                    }else if (device.categoryTypeId == 32) { // hot water
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
                        d = getContext().getResources().getDrawable(R.drawable.i_d_water_heating);
                        deviceType.setImageDrawable(d);
                    } else if (device.categoryTypeId == 34) { //hot water pump
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_wp_on));
                        d = getContext().getResources().getDrawable(R.drawable.i_d_water_pump);
                        deviceType.setImageDrawable(d);
                    } else if (device.categoryTypeId == 33) {
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_engine_on));
                        d = getContext().getResources().getDrawable(R.drawable.i_d_engine);
                        deviceType.setImageDrawable(d);
                    }
                    else if (device.categoryTypeId == 35) {
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_sound_on));
                        d = getContext().getResources().getDrawable(R.drawable.i_d_sound);
                        deviceType.setImageDrawable(d);
                    }else if (device.categoryTypeId == 7) { //shutter
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_shutter));
                        d = getContext().getResources().getDrawable(R.drawable.i_d_shutter);
                        deviceType.setImageDrawable(d);
                    } else if (device.categoryTypeId == 4 || device.categoryTypeId == 8) { //indicator
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
                        deviceType.setVisibility(View.GONE);
                        tv_indicator.setText(device.unit);
                        if(device.unit.contains("|")){
                            tv_indicator.setText(device.unit.substring(0,device.unit.indexOf("|")));
                        }
                        tv_indicator.setVisibility(View.VISIBLE);
                    } else if (device.categoryTypeId == 8 || device.categoryTypeId == 16 || device.categoryTypeId==17 || device.categoryTypeId==18 || device.categoryTypeId==19|| device.categoryTypeId==20|| device.categoryTypeId==21|| device.categoryTypeId==22|| device.categoryTypeId==23|| device.categoryTypeId==24) {//indicator
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
                        deviceType.setImageDrawable(ColorUtils.getSensorIcon(device.categoryTypeId, getContext()));
                        deviceType.setVisibility(View.VISIBLE);
                    } else if(device.categoryTypeId==15 ){//fan
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_fan_on));
                        d = getContext().getResources().getDrawable(R.drawable.i_d_fan);
                        deviceType.setImageDrawable(d);
                    }else if(device.categoryTypeId==42 ){//scene
                        devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_scenario));
                        d = getContext().getResources().getDrawable(R.drawable.i_d_scene);
                        deviceType.setImageDrawable(d);
                    }

                }


                // Singular only for exactly one: 1 gives "1 Zone", while 0 and 3 give "0 Zones"
                // and "3 Zones".
                String suffix = (device.zoneCount == 1) ? "Zone" : "Zones";
                zones_count.setText(device.zoneCount + " "+suffix);


                // A non-blank imagePath overlays the picture; the bitmap is cleared first so a
                // recycled row does not keep the previous device's picture before ImageLoader
                // displays the "70x70" path from ColorUtils.insertBeforeExtension.
                if (device.imagePath != null
                        && device.imagePath.trim().isEmpty() == false) {

                    image_view.setImageBitmap(null);
                    image_view.setVisibility(View.VISIBLE);
                    ImageLoader.initInstance(getContext()).display(image_view,null,ColorUtils.insertBeforeExtension(device.imagePath,"70x70"));

                }

                // when this item in the list is clicked...

                RelativeLayout rl_adddevice = (RelativeLayout)itemView.findViewById(R.id.rl_adddevice);

                // The listener is replaced on every bind, so a recycled row reports the device it
                // now shows; the cast requires the context to be MainActivity.
                rl_adddevice.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ((MainActivity)context).onDeviceSelected(listener, device);
                    }
                });

            }

            return itemView;
        }
    }
