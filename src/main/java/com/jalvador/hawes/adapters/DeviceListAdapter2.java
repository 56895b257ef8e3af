/*
 * Binds a list of Device objects to swipeable rows and lets the user narrow that list by name. The
 * constructor keeps the caller's list as the full set and copies it into a filtered list.
 * getCount, getItem and getView all read the filtered list. DeviceFilter replaces that list and
 * notifies the list view each time a filter runs. Each row gets a colour and icon chosen by
 * category id, an optional picture from the image loader, and a right-edge swipe that reveals a
 * remove cell; confirming it hands the zone and device to MainActivity.removeDeviceFromZone.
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
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ZoneData;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Raw ArrayAdapter whose count and item lookups are overridden, so the list view sees the filtered
 * list rather than the list handed to the superclass.
 */
public class DeviceListAdapter2  extends ArrayAdapter {

    /**
     * Full, unfiltered list. The same reference is given to the superclass, and it is the only
     * source DeviceFilter searches.
     */
    private ArrayList<Device> items;
    /**
     * Devices currently shown, in the order they have in items. It starts as a copy, so devices
     * added to or removed from items after construction appear only once the filter runs again.
     */
    private ArrayList<Device> filteredItems = null;

    /**
     * Cast to MainActivity when a removal is confirmed, so it must be that activity or the click
     * throws ClassCastException.
     */
    private Context context;
    private DeviceFilter filter = null;
    /**
     * Handed unchanged, with the chosen device, to removeDeviceFromZone; nothing else in the
     * adapter reads it.
     */
    private ZoneData zone;
    public DeviceListAdapter2(Context context, ArrayList<Device> items,ZoneData zone) {
        super(context, R.layout.listitem_device, items);
        this.items = items;
        this.context = context;
        // With no filter applied yet, every device is visible.
        this.filteredItems = new ArrayList<Device>(this.items);
        this.filter = new DeviceFilter();

        this.zone = zone;
    }

    /** returns the device at the given position of the filtered list, or null if there is none
     *
     * @param position
     */
    public Device getDevice(int position) {
        // Positions at or past the end give null instead of throwing; with three visible devices,
        // position 3 returns null and getView leaves that row unbound.
        return (filteredItems != null && position<filteredItems.size()) ? filteredItems.get(position) : null;
    }

    @Override
    public int getCount() {
        // Counts visible devices, not items, so the list view only asks for positions the filtered
        // list holds.
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int arg0) {
        // Goes through getDevice so the list view's item lookup uses the same filtered positions
        // as getView.
        return getDevice(arg0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row that still carries the last device's text,
        // images and visibility, which is why each of these is reset on every bind.
        View row = convertView;
        final ImageView imageView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.listitem_device, parent, false);
        }
        row.setClickable(true);

        final Device device = getDevice(position);

        // A null device means a position beyond the filtered list; the row is then returned as
        // inflated or recycled, without new content.
        if(device!=null) {
            TextView deviceTextView = (TextView) row
                    .findViewById(R.id.rowTextView);
            imageView = (ImageView) row
                    .findViewById(R.id.news_image);

            ImageView deviceImageView = (ImageView) row
                    .findViewById(R.id.devicetype);
            RelativeLayout deviceColorRL = (RelativeLayout) row
                    .findViewById(R.id.devicecolor);
            TextView indicatorValueTextView = (TextView) row.findViewById(R.id.indicator_value);


            deviceTextView.setText(device.name);
            // Defaults that some category branches below override: the type icon is shown, and the
            // picture and indicator text are hidden.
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
                // This category shows unit text in place of the type icon.
                deviceImageView.setVisibility(View.GONE);
                // For example, a unit of "abc|def" is first set whole and then cut to "abc" by the
                // check below; a unit with no '|' stays whole.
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
                // The icon for these ids comes from ColorUtils.getSensorIcon, which receives the
                // id itself rather than a fixed drawable.
                deviceImageView.setImageDrawable(ColorUtils.getSensorIcon(device.categoryTypeId,getContext()));
                deviceImageView.setVisibility(View.VISIBLE);
            } else if(device.categoryTypeId == 15) {
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_fan_on));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_fan));
            } else if(device.categoryTypeId == 42){
                deviceColorRL.setBackgroundColor(getContext().getResources().getColor(R.color.template_scenario));
                deviceImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_scene));
            }

            // A null, empty or whitespace-only path keeps the picture hidden; any other path makes
            // the picture view visible alongside the category tile.
            if (device.imagePath != null && !device.imagePath.trim().isEmpty()) {
                // Clears any bitmap left from a recycled row before the loader fills the view.
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.VISIBLE);
                // Requests the path that ColorUtils.insertBeforeExtension builds from imagePath
                // with the tag "70x70"; ImageLoader.initInstance is called with the adapter's
                // context on every bind.
                ImageLoader.initInstance(getContext()).display(imageView, null, ColorUtils.insertBeforeExtension(device.imagePath, "70x70"));
            }

            final SwipeLayout viewFlipper =(SwipeLayout)row
                    .findViewById(R.id.viewFlipper);

            // In PullOut mode the hidden remove cell slides in next to the row surface as it is
            // dragged.
            viewFlipper.setShowMode(SwipeLayout.ShowMode.PullOut);


            LinearLayout rl_Remove_Cell = (LinearLayout) row
                    .findViewById(R.id.rl_Remove_Cell);


            // setOnClickListener replaces the listener from any earlier bind, so on a recycled row
            // the button acts on the device bound in this call.
            rl_Remove_Cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(getContext()).setMessage(R.string.confirmdeletefromzone)
                            .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                // Only the positive button removes anything; the activity receives
                                // the zone and the device captured when this row was bound, while
                                // cancelling just closes the dialog.
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MainActivity)context).removeDeviceFromZone(zone, device);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick( DialogInterface dialog, int which ) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();

                }
            });

            // Registers the remove cell as the view revealed by dragging from the right edge.
            viewFlipper.addDrag(SwipeLayout.DragEdge.Right,rl_Remove_Cell);


            viewFlipper.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                }

                @Override
                public void onOpen(SwipeLayout layout) {

                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }

                @Override
                public void onClose(SwipeLayout layout) {

                }
            });
        }



        return row;
    }

    /*********************************************************************************************************
     Private classes
     *********************************************************************************************************/

    private class DeviceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence arg0) {
            FilterResults fr = new FilterResults();

            // A null or empty constraint takes the else branch and returns a full copy of items,
            // which clears the filter.
            if (arg0 != null && arg0.length() != 0 && arg0.toString().length() != 0) {

                final String text = arg0.toString();

                // Built fresh on each run, keeping the order of items; duplicate devices in items
                // stay duplicated.
                final ArrayList<Device> list = new ArrayList<Device>();
                for (int i = 0; i < items.size(); ++i) {
                    final Device lat = items.get(i);

                    // Both sides are lowered under Locale.US, so the match does not depend on the
                    // device's language; for example, "lamp" matches "Kitchen Lamp" but "lamps"
                    // does not.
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
            // Swaps in the new list reference instead of changing the old one;
            // notifyDataSetChanged then makes the list view call getCount and getView again.
            filteredItems = ((ArrayList<Device>) results.values);

            notifyDataSetChanged();
        }
    }
}
