/*
 * Lists the devices of one scene, with a name search that narrows what the list shows. The
 * constructor copies the full items list into filteredItems, and getCount, getItem and getView all
 * read that copy, so the list only ever sees the current search result. DeviceFilter rebuilds the
 * copy from the full list and calls notifyDataSetChanged. Each row shows the device name, a "will
 * ..." status line, a colour and icon chosen by categoryTypeId, and an optional remote image.
 * Tapping a row calls MainActivity.openDeviceSettings, and a confirmed swipe-remove calls
 * MainActivity.removeDeviceFromScene; both cast the context to MainActivity.
 */
package com.jalvador.hawes.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class SceneDeviceAdapter extends ArrayAdapter {
    /**
     * The full device list, also given to the super constructor. DeviceFilter always searches this
     * list, never the filtered one.
     */
    private ArrayList<Device>                 items;
    /**
     * The devices currently shown. It starts as a copy of items and is replaced as a whole, not
     * edited, by DeviceFilter.publishResults.
     */
    private ArrayList<Device>                 filteredItems  = null;
    private Context                            context;
    private Filter                            filter         = null;
    /**
     * The scene these devices belong to; it is passed back to MainActivity when a device is opened
     * or removed.
     */
    private SceneData                          scene          = null;

    public SceneDeviceAdapter(Context context, ArrayList<Device> items, SceneData scene) {
        super(context, R.layout.listitem_scenedevice, items);
        this.items = items;
        this.context = context;
        filteredItems = new ArrayList<Device>(this.items);
        filter = new DeviceFilter();
        this.scene = scene;
    }

    /**
     * Returns null instead of throwing when position is at or past the end of filteredItems; for
     * example, position 3 with three shown items gives null.
     */
    public Device getFilteredItem(int position) {
        if (filteredItems != null && position < filteredItems.size()) {
            return filteredItems.get(position);
        }

        return null;
    }

    // getCount() and getItem() are overridden so that data from
    // filteredItems is rendered to
    // the list instead of the list of complete data
    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // Returns the one DeviceFilter built in the constructor, so every search reuses it.
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getFilteredItem(position);
    }

    /**
     * Swipe listener whose callbacks are all empty, so registering it adds no behaviour.
     */
    class SwipeActionAdapter implements SwipeLayout.SwipeListener {

        @Override
        public void onStartOpen(SwipeLayout swipeLayout) {

        }

        @Override
        public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {

        }

        @Override
        public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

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
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        if (null == rowView) {
            // no row provided, so create a new one, otherwise, use the
            // provided row
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.listitem_scenedevice, parent, false);
        }

        rowView.setClickable(true);

        // set values for the row
        final Device device = getFilteredItem(position);

        if (device != null) {
            TextView labelText = (TextView) rowView.findViewById(R.id.scenedeviceTextView);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.scenedevice_image);
            TextView statusText = (TextView) rowView.findViewById(R.id.valueTextView);
            ImageView type = (ImageView) rowView.findViewById(R.id.devicetype);
            RelativeLayout color = (RelativeLayout) rowView.findViewById(R.id.devicecolor);
            TextView indicatorText = (TextView) rowView.findViewById(R.id.indicator_value);

            labelText.setText(device.name);
            // The status text is cleared first and set again only when currentValue is set, so a
            // reused row does not keep the status text of the device it showed before.
            statusText.setText("");
            if (device.currentValue != null && !device.currentValue.isEmpty()) {
                String valueText = "";
                // For categoryTypeId 4, currentValue is parsed as a float and shown in float form,
                // so "21" gives "will be set to 21.0". If parsing fails, value stays 0.0, so "abc"
                // gives "will be set to 0.0".
                if (device.categoryTypeId == 4) {
                    float value = 0.0f;
                    try {
                        value = Float.valueOf(device.currentValue);
                    } catch (Exception e) {
                        //Nothing to do
                    }

                    valueText = "will be set to " + value;
                } else {
                    // Every other category shows the device's value field, not currentValue, even
                    // though this branch is only reached when currentValue is non-empty.
                    valueText = "will be set to " + device.value;
                }

                statusText.setText(valueText);
            }

            // The three views are reset on each bind; the category branches below then show or
            // hide them for this device.
            type.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            indicatorText.setVisibility(View.GONE);

            // assign icon as per the device type
            if (device.categoryTypeId == 1 || device.categoryTypeId == 6 || device.categoryTypeId == 27) {
                // Each branch sets a colour and icon for one or more categoryTypeId values. An id
                // that matches no branch changes neither the colour nor the icon.
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_yellow_on));
                Drawable myIcon = getContext().getResources().getDrawable(R.drawable.switchbulb);
                type.setImageDrawable(myIcon);

            } else if (device.categoryTypeId == 3) {
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_door));
                Drawable myIcon = getContext().getResources().getDrawable(R.drawable.lock);
                type.setImageDrawable(myIcon);
                // Categories 3 and 42 overwrite the status line set above with fixed text,
                // whatever currentValue held.
                String valueText = "will open";
                statusText.setText(valueText);
            } else if (device.categoryTypeId == 2 || device.categoryTypeId == 14) {
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_outlet_on));
                Drawable myIcon = getContext().getResources().getDrawable(R.drawable.socket);
                type.setImageDrawable(myIcon);
            } else if (device.categoryTypeId == 5) {
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
                Drawable myIcon = getContext().getResources().getDrawable(R.drawable.i_d_ac);
                type.setImageDrawable(myIcon);
            } else if (device.categoryTypeId == 9) {
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
                Drawable myIcon = getContext().getResources().getDrawable(R.drawable.ac_central);
                type.setImageDrawable(myIcon);
            } else if (device.categoryTypeId == 10) {
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
                Drawable myIcon = getContext().getResources().getDrawable(R.drawable.i_d_floor_heating);
                type.setImageDrawable(myIcon);
            } else if (device.categoryTypeId == 32) {
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
                Drawable myIcon = getContext().getResources().getDrawable(R.drawable.i_d_water_heating);
                type.setImageDrawable(myIcon);
            } else if (device.categoryTypeId == 34) {
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_wp_on));
                Drawable myIcon = getContext().getResources().getDrawable(R.drawable.i_d_water_pump);
                type.setImageDrawable(myIcon);
            } else if (device.categoryTypeId == 33) {
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_engine_on));
                Drawable myIcon = getContext().getResources().getDrawable(R.drawable.i_d_engine);
                type.setImageDrawable(myIcon);
            } else if (device.categoryTypeId == 35) {
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_sound_on));
                Drawable myIcon = getContext().getResources().getDrawable(R.drawable.i_d_sound);
                type.setImageDrawable(myIcon);
            } else if (device.categoryTypeId == 7) {
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_shutter));
                Drawable myIcon = getContext().getResources().getDrawable(R.drawable.i_d_shutter);
                type.setImageDrawable(myIcon);
            } else if (device.categoryTypeId == 4) {
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
                // Category 4 shows text instead of an icon: the unit up to its first "|", or the
                // whole unit if it has none. For example, "kWh|total" shows "kWh".
                type.setVisibility(View.GONE);
                indicatorText.setText(device.unit);
                if (device.unit.contains("|")) {
                    indicatorText.setText(device.unit.substring(0, device.unit.indexOf("|")));
                }

                indicatorText.setVisibility(View.VISIBLE);
            } else if (device.categoryTypeId == 8 || device.categoryTypeId == 16 || device.categoryTypeId == 17 || device.categoryTypeId == 18
                    || device.categoryTypeId == 19 || device.categoryTypeId == 20 || device.categoryTypeId == 21 || device.categoryTypeId == 22
                    || device.categoryTypeId == 23 || device.categoryTypeId == 24) {
                // For these ids the icon view is hidden and is given the drawable that
                // ColorUtils.getSensorIcon returns for the id.
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
                type.setVisibility(View.GONE);
                Drawable myIcon = ColorUtils.getSensorIcon(device.categoryTypeId,getContext());
                type.setImageDrawable(myIcon);
            } else if (device.categoryTypeId == 15) {
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_fan_on));
                Drawable myIcon = getContext().getResources().getDrawable(R.drawable.i_d_fan);
                type.setImageDrawable(myIcon);
            } else if (device.categoryTypeId == 42) {
                color.setBackgroundColor(getContext().getResources().getColor(R.color.template_scenario));
                Drawable myIcon = getContext().getResources().getDrawable(R.drawable.i_d_scene);
                type.setImageDrawable(myIcon);
                String valueText = "will be activated";
                statusText.setText(valueText);
            }

            // A non-blank imagePath shows a remote image, loaded from the path after
            // ColorUtils.insertBeforeExtension with "70x70". The bitmap is cleared first so a
            // recycled row does not briefly show another device's image.
            if (device.imagePath != null && !device.imagePath.trim().isEmpty()) {
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader
                        .initInstance(getContext()).display(imageView,
                        null, ColorUtils.insertBeforeExtension(device.imagePath, "70x70"));
            }

            LinearLayout view1 = (LinearLayout) rowView.findViewById(R.id.view1);
            // Listeners are set on each bind and capture this row's final device, so recycled rows
            // act on the device they now show.
            view1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MainActivity) context).openDeviceSettings(scene, null, device);
                }
            });

            SwipeLayout sampleItem = (SwipeLayout) rowView.findViewById(R.id.viewFlipper);

            sampleItem.setShowMode(SwipeLayout.ShowMode.PullOut);

            LinearLayout remove = (LinearLayout) rowView.findViewById(R.id.rl_Remove_Cell);
            remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // removeDeviceFromScene runs only when Proceed is pressed; Cancel just
                    // dismisses the dialog.
                    new AlertDialog.Builder(getContext()).setMessage(R.string.confirmdeletefromscene)
                            .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Remove a device from the scene
                                    ((MainActivity) context).removeDeviceFromScene(scene, device);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

                }
            });

            // A right-edge drag reveals the remove cell in PullOut mode.
            sampleItem.addDrag(SwipeLayout.DragEdge.Right, remove);
            SwipeActionAdapter cListener = new SwipeActionAdapter();
            sampleItem.addSwipeListener(cListener);

        }

        return rowView;

    }

    /**
     * Searches items by device name. Filter runs performFiltering off the UI thread and
     * publishResults on it, so only publishResults changes filteredItems and notifies the view.
     */
    private class DeviceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults newFilterResults = new FilterResults();
            int count = 0;
            // A null or empty constraint returns a fresh copy of every item, which clears the
            // search.
            if (constraint != null && constraint.length() != 0 && constraint.toString().length() != 0) {
                ArrayList<Device> tempList = new ArrayList<Device>();

                // search device names in the complete list
                for (int i = 0; i < items.size(); i++) {
                    Device data = items.get(i);
                    // Case-insensitive substring match, lowercasing both sides with Locale.US;
                    // "LAMP" matches "Desk lamp" but not "Lantern".
                    if (data.name.toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
                        tempList.add(data);
                    }
                }

                newFilterResults.values = tempList;
                count = tempList.size();
            } else {
                ArrayList<Device> tempList = new ArrayList<Device>(items);
                newFilterResults.values = tempList;
                count = tempList.size();
            }
            newFilterResults.count = count;
            return newFilterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Swaps in the new list and notifies the view, so getCount then returns the result
            // size.
            filteredItems = (ArrayList<Device>) results.values;
            notifyDataSetChanged();
        }

    }
}
