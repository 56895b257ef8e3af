/*
 * Backs a searchable list of devices in which each row shows the device's name, a category colour
 * and icon or an indicator value, an optional picture, and controls for exposing the device to
 * Alexa under an editable name. The constructor copies the given list into filteredDevices.
 * getCount, getItem and getView read only that copy, which AlexaDeviceFilter replaces with a fresh
 * list of matches each time a filter result is published. The switch and the rename button change
 * Device.alexaIntegrate in place and pass the device to the current AlexaFragment, so the hosting
 * context must be a MainActivity whose current fragment is an AlexaFragment.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvador.imagecache.ImageLoader;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.fragments2.AlexaFragment;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Locale;

public class AlexaDeviceAdapter extends ArrayAdapter {
    /**
     * Full source list, also handed to the super constructor; filtering reads from it but never
     * adds to or removes from it.
     */
    private ArrayList<Device> devices;
    /**
     * Rows actually displayed; publishResults replaces it as a whole, and after construction it is
     * never null.
     */
    private ArrayList<Device> filteredDevices;
    private Context context;
    private Filter filter = null;

    public AlexaDeviceAdapter(Context context, ArrayList<Device> devices) {
        super(context, R.layout.listitem_alexadevice, devices);
        this.filteredDevices = null;
        this.devices = devices;
        this.context = context;
        // Because this is a copy, devices added to the caller's list later do not appear until a
        // filter pass rebuilds this list from devices.
        this.filteredDevices = new ArrayList<Device>(this.devices);
        this.filter = new AlexaDeviceFilter();


    }

    /**
     * Case-insensitive substring search on Device.name over the full devices list.
     */
    private class AlexaDeviceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            ArrayList<Device> filteredItems;//search results

            // A null or empty constraint yields every device; otherwise a device matches when its
            // name, lower-cased with Locale.US, contains the lower-cased constraint, so "liv" and
            // "LIV" both match "Living Room".
            if (constraint != null && constraint.length() != 0 && constraint.toString().length() != 0) { //if some letters were input

                // A new list on each pass keeps the result separate from the list currently on
                // screen.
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
                // A copy rather than devices itself, so filteredDevices never aliases the source
                // list.
                filteredItems = new ArrayList<Device>(devices);

                results.values = filteredItems;
                results.count = filteredItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs this on the UI thread after performFiltering; swapping the reference
            // before notifying lets getCount and getView see the new matches together.
            filteredDevices = (ArrayList<Device>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the filtered row at position, or null when position is at or past the end, e.g.
     * position 5 with three matches; getView then binds nothing for that row.
     */
    public Device getDevice(int position) {
        if (filteredDevices != null && position < filteredDevices.size()) {
            return filteredDevices.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Counts the filtered list rather than ArrayAdapter's own list, so the row count follows
        // the latest search.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row may be passed in, so each piece of view state below has to be set
        // explicitly for every position.
        View itemView = convertView;
        if (itemView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = vi.inflate(R.layout.listitem_alexadevice, parent, false);

        }
        itemView.setClickable(true);
        final Device device = getDevice(position);
        if (device != null) {

            TextView name_textView = (TextView) itemView.findViewById(R.id.alexadeviceTextView);
            ImageView image_view = (ImageView) itemView.findViewById(R.id.alexadevice_image);

            Button rename = (Button) itemView.findViewById(R.id.setbtn);

            final LinearLayout lytName = (LinearLayout) itemView.findViewById(R.id.alexanamelayout);

            final EditText edtName = ((EditText) itemView.findViewById(R.id.edtName));

            ImageView deviceType = (ImageView)itemView.findViewById(R.id.devicetype);
            RelativeLayout devicecolor = (RelativeLayout)itemView.findViewById(R.id.devicecolor);

            TextView tv_indicator = (TextView)itemView.findViewById(R.id.indicator_value);

            Switch swtblnm = (Switch) itemView.findViewById(R.id.switchAlexa);
            // Detaching the old listener before setChecked stops a recycled row's previous
            // listener from firing for its old device while the checked state is restored.
            swtblnm.setOnCheckedChangeListener(null);
            swtblnm.setChecked(!device.alexaIntegrate.isEmpty());

            // Integration counts as on exactly when alexaIntegrate is non-empty; the name editor
            // is shown only then, prefilled with the stored Alexa name.
            if(!device.alexaIntegrate.isEmpty())
            {
                edtName.setText("" + device.alexaIntegrate);
                lytName.setVisibility(View.VISIBLE);
            }
            else
            {
                edtName.setText("");
                lytName.setVisibility(View.GONE);
            }

            // Rename starts disabled when the field equals the device name or the stored Alexa
            // name, ignoring case; for a device that is off, the field "" equals alexaIntegrate
            // "", so the button is disabled. This check runs after setText because on a reused row
            // the previous watcher is still attached during that setText and has just enabled the
            // button.
            if(edtName.getText().toString().equalsIgnoreCase(device.name) || edtName.getText().toString().equalsIgnoreCase(device.alexaIntegrate))
            {
                rename.setEnabled(false);
            }
            else
            {
                rename.setEnabled(true);
            }

            // A reused row swaps out its previous watcher, and any text change, including
            // setText, enables rename.
            TextWatcher oldWatcher = (TextWatcher) edtName.getTag(R.id.edtName);
            if (oldWatcher != null) {
                edtName.removeTextChangedListener(oldWatcher);
            }
            TextWatcher watcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    rename.setEnabled(true);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            edtName.addTextChangedListener(watcher);
            edtName.setTag(R.id.edtName, watcher);

            swtblnm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Toggles from the stored value, not from isChecked: an empty alexaIntegrate
                    // becomes the device name, e.g. "Lamp", and a non-empty one is cleared, so
                    // updateDevice receives true or false to match.
                    if(device.alexaIntegrate.isEmpty()){
                        // This setText fires the watcher and enables rename; the redraw from
                        // notifyDataSetChanged finds the field equal to alexaIntegrate and
                        // disables it again.
                        edtName.setText(device.name);
                        device.alexaIntegrate=device.name;
                    } else {
                        edtName.setText("");
                        device.alexaIntegrate="";
                    }
                    ((AlexaFragment)(((MainActivity) context).currentFragment())).updateDevice(device, !device.alexaIntegrate.isEmpty());
                    // Redraws so that the name editor appears or hides to match the new
                    // alexaIntegrate.
                    notifyDataSetChanged();
                }
            });

            // Passes the field's current text as typed to renameDevice; this adapter itself does
            // not change alexaIntegrate on rename.
            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AlexaFragment)(((MainActivity) context).currentFragment())).renameDevice(device, edtName.getText().toString());
                }
            });

            name_textView.setText(device.name);

            // Defaults before the category branches: icon visible, picture and indicator text
            // hidden; the branches and the picture check below override these.
            deviceType.setVisibility(View.VISIBLE);
            image_view.setVisibility(View.GONE);
            tv_indicator.setVisibility(View.GONE);


            {
                // Each category id selects a background colour and an icon; an id matched by no
                // branch leaves whatever colour and icon the view already had.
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
                } else if (device.categoryTypeId == 4) { //indicator
                    // Category 4 shows unit text instead of an icon: the part before the first "|"
                    // when there is one, e.g. "on|off" shows "on", otherwise the whole unit.
                    devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
                    deviceType.setVisibility(View.GONE);
                    tv_indicator.setText(device.unit);
                    if(device.unit.contains("|")){
                        tv_indicator.setText(device.unit.substring(0,device.unit.indexOf("|")));
                    }
                    tv_indicator.setVisibility(View.VISIBLE);
                } else if (device.categoryTypeId == 8 || device.categoryTypeId == 16 || device.categoryTypeId==17 || device.categoryTypeId==18 || device.categoryTypeId==19|| device.categoryTypeId==20|| device.categoryTypeId==21|| device.categoryTypeId==22|| device.categoryTypeId==23|| device.categoryTypeId==24) {//indicator
                    // The icon from ColorUtils.getSensorIcon is assigned to deviceType, which this
                    // branch has just set to GONE.
                    devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
                    deviceType.setVisibility(View.GONE);
                    d = ColorUtils.getSensorIcon(device.categoryTypeId, getContext());
                    deviceType.setImageDrawable(d);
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


            // A non-blank imagePath shows the picture over the icon; the bitmap is cleared first
            // so a recycled row does not keep the previous device's picture before ImageLoader
            // displays the path with "70x70" inserted by ColorUtils.insertBeforeExtension.
            if (device.imagePath != null
                    && device.imagePath.trim().isEmpty() == false) {

                image_view.setImageBitmap(null);
                image_view.setVisibility(View.VISIBLE);
                ImageLoader.initInstance(getContext()).display(image_view,null,ColorUtils.insertBeforeExtension(device.imagePath,"70x70"));

            }

        }

        return itemView;
    }
}
