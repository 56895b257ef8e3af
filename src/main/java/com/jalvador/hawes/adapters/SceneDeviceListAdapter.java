/*
 * Shows the devices that can be added to a scene and lets the user narrow them by name. The
 * caller's list is kept as the full set and copied into a filtered list, which count, item lookup
 * and row binding all read; SceneDeviceFilter swaps that list on each filter run. Each row gets a
 * colour and icon by category id and an optional picture. A tap on the row's add cell calls
 * MainActivity.addDeviceToScene with the adapter's scene and zone, directly or after a
 * confirmation dialog depending on the category id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.imagecache.ImageLoader;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.data.objects.ZoneData;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Raw ArrayAdapter whose count and item lookups are overridden to use the filtered list instead of
 * the list given to the superclass.
 */
public class SceneDeviceListAdapter extends ArrayAdapter {

    /**
     * Full device list; the superclass gets the same reference, and it is the only list the filter
     * searches.
     */
    private ArrayList<Device> items;
    /**
     * Devices visible now, in the order of items. It is a copy, so later changes to items show
     * only after the filter runs again.
     */
    private ArrayList<Device> filteredItems = null;

    /**
     * Cast to MainActivity when a device is added, so any other context makes the tap throw
     * ClassCastException.
     */
    private Context context;
    private SceneDeviceFilter filter = null;
    /**
     * Passed unchanged to addDeviceToScene as the scene receiving the tapped device.
     */
    private SceneData scene;
    /**
     * Passed along with the scene to addDeviceToScene; not read anywhere else here.
     */
    private ZoneData zone;

    public SceneDeviceListAdapter(Context context, ArrayList<Device> items, SceneData scene, ZoneData zone) {

        super(context, R.layout.listitem_addscenedevice, items);
        this.items = items;
        this.context = context;
        // Until a filter runs, every device is visible.
        this.filteredItems = new ArrayList<Device>(this.items);
        this.filter = new SceneDeviceFilter();
        this.zone = zone;
        this.scene =scene;
    }

    /** returns the device at the given position of the filtered list, or null if there is none
     *
     * @param position
     */
    public Device getDevice(int position) {

        // For example, with two visible devices position 2 gives null, and getView then returns
        // the row without binding anything.
        return (filteredItems != null && position<filteredItems.size()) ? filteredItems.get(position) : null;
    }

    @Override
    public int getCount() {
        // Reports the filtered size, so the list view never asks for a position outside
        // filteredItems.
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int arg0) {
        // Goes through getDevice so item lookups follow the same filtered positions as getView.
        return getDevice(arg0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows arrive here still showing the previous device, so the text, images and
        // visibility below are set again on every bind.
        View row = convertView;
        final ImageView imageView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.listitem_addscenedevice, parent, false);
        }
        row.setClickable(true);

        final Device device = getDevice(position);

        // A null device leaves the row as inflated or recycled, with no content or click handler
        // set in this call.
        if(device!=null) {
            TextView deviceTextView = (TextView) row
                    .findViewById(R.id.addscenedevTextView);
            imageView = (ImageView) row
                    .findViewById(R.id.addscenedevice_image);

            ImageView deviceImageView = (ImageView) row
                    .findViewById(R.id.devicetype);
            RelativeLayout deviceColorRL = (RelativeLayout) row
                    .findViewById(R.id.devicecolor);
            TextView indicatorValueTextView = (TextView) row.findViewById(R.id.indicator_value);


            deviceTextView.setText(device.name);
            // Defaults for each bind: type icon shown, picture and indicator text hidden, until a
            // branch below changes them.
            deviceImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            indicatorValueTextView.setVisibility(View.GONE);
            // tile colour and icon depend on the device category id
            if (device.categoryTypeId == 1 || device.categoryTypeId == 6 || device.categoryTypeId == 27) {
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_yellow_on));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.switchbulb));
            } else if (device.categoryTypeId == 3) {
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_door));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lock));
            } else if (device.categoryTypeId == 2 || device.categoryTypeId == 14){
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_outlet_on));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.socket));
            } else if(device.categoryTypeId == 5){
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_ac));
            } else if(device.categoryTypeId == 9){
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ac_central));
            } else if(device.categoryTypeId == 10){
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_floor_heating));
            } else if(device.categoryTypeId == 32) {
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_water_heating));
            } else if(device.categoryTypeId == 34) {
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_wp_on));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_water_pump));
            } else if(device.categoryTypeId == 33) {
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_engine_on));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_engine));
            } else if(device.categoryTypeId == 35) {
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_sound_on));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_sound));
            } else if(device.categoryTypeId == 7) {
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_shutter));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_shutter));
            } else if(device.categoryTypeId == 4) {
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
                // This category replaces the icon with the unit text.
                deviceImageView.setVisibility(View.GONE);

                // A unit such as "abc|def" is set whole first and then trimmed to "abc" below; a
                // unit without '|' is left whole.
                indicatorValueTextView.setText(device.unit);

                // only the part before the first '|' is shown
                if(device.unit.contains("|")){
                    indicatorValueTextView.setText(device.unit.substring(0, device.unit.indexOf("|")));
                }
                indicatorValueTextView.setVisibility(View.VISIBLE);

            } else if( device.categoryTypeId == 8 || device.categoryTypeId == 16 ||
                    device.categoryTypeId == 17 || device.categoryTypeId == 18 ||
                    device.categoryTypeId == 19 || device.categoryTypeId == 20 ||
                    device.categoryTypeId == 21 || device.categoryTypeId == 22 ||
                    device.categoryTypeId == 23 || device.categoryTypeId == 24) {
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
                // ColorUtils.getSensorIcon picks the icon from the id itself for this whole group
                // of ids.
                deviceImageView.setImageDrawable(ColorUtils.getSensorIcon(device.categoryTypeId,getContext()));
                deviceImageView.setVisibility(View.VISIBLE);
            } else if(device.categoryTypeId == 15) {
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_fan_on));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_fan));
            } else if(device.categoryTypeId == 42){
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_scenario));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_scene));
            }

            // Only a path with non-whitespace content shows the picture; null or blank paths keep
            // it hidden.
            if (device.imagePath != null && !device.imagePath.trim().isEmpty()) {
                // Removes any bitmap a recycled row still holds before the new load.
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.VISIBLE);
                // Loads the path produced by ColorUtils.insertBeforeExtension from imagePath and
                // "70x70", through the loader instance for this context.
                ImageLoader.initInstance(getContext()).display(imageView, null, ColorUtils.insertBeforeExtension(device.imagePath, "70x70"));
            }

            RelativeLayout rl_addscenedevice = (RelativeLayout)row
                    .findViewById(R.id.rl_addscenedevice);

            // The whole add cell is the tap target. Setting the listener replaces one from an
            // earlier bind, so a recycled row adds the device bound now.
            rl_addscenedevice.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // door contacts need a confirmation before being added
                                              if(device.categoryTypeId!= 3) {
                                                  ((MainActivity) context).addDeviceToScene(scene, zone, device);
                                              }else{
                                                  // Confirmation path for category id 3:
                                                  // addDeviceToScene runs only from the positive
                                                  // button.
                                                  new AlertDialog.Builder(getContext()).setMessage(R.string.adddoor)
                                                          .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                                              // Uses the scene, zone and device captured when the
                                                              // row was bound, not values read at the moment of
                                                              // the tap.
                                                              public void onClick(DialogInterface dialog, int which) {
                                                                  ((MainActivity) context).addDeviceToScene(scene, zone, device);
                                                                  dialog.dismiss();
                                                              }
                                                          })
                                                          .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                              // Cancelling only closes the dialog; the scene is
                                                              // left unchanged.
                                                              public void onClick( DialogInterface dialog, int which ) {
                                                                  dialog.dismiss();
                                                              }
                                                          })
                                                          .create()
                                                          .show();
                                              }
                                          }
                                      }
            );
        }
        return row;
    }

    /*********************************************************************************************************
     Private classes
     *********************************************************************************************************/

    private class SceneDeviceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence arg0) {
            FilterResults fr = new FilterResults();

            // A null or empty constraint returns a copy of every item, which undoes any earlier
            // narrowing.
            if (arg0 != null && arg0.length() != 0 && arg0.toString().length() != 0) {

                final String text = arg0.toString();

                final ArrayList<Device> list = new ArrayList<Device>();
                for (int i = 0; i < items.size(); ++i) {
                    final Device lat = items.get(i);

                    // Case-insensitive substring test, with both strings lowered under Locale.US;
                    // "fan" matches "Ceiling Fan", while "fans" does not.
                    if (lat.name.toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) {
                        list.add(lat);
                    }
                }

                fr.values = list;
                fr.count = list.size();
            } else {

                final ArrayList<Device> list = new ArrayList<Device>(items);

                fr.values = list;
                fr.count = list.size();
            }

            return fr;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Replaces the reference rather than editing the shown list, then notifyDataSetChanged
            // has the list view call getCount and getView again.
            filteredItems = ((ArrayList<Device>) results.values);

            notifyDataSetChanged();
        }
    }
}
