/*
 * Binds ZoneData entries to swipeable rows that show the zone name, its device count, a fixed zone
 * colour and icon, and an optional picture. There is no filter; the list given to the constructor
 * is also the superclass's backing list, and getView reads it by position. Tapping a row's main
 * area asks MainActivity to open the zone with the adapter's mode and template. A right-edge swipe
 * reveals a remove cell that calls MainActivity.removeZone once confirmed.
 */
package com.jalvador.hawes.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ZoneData;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;

public class ZoneListAdapter extends ArrayAdapter<ZoneData> {

    /**
     * Same reference given to the superclass, so the inherited count matches the positions getView
     * reads.
     */
    private ArrayList<ZoneData> zones;

    /**
     * Cast to MainActivity on open and remove, so it must be that activity.
     */
    private Context context;
    /**
     * Compared case-insensitively with "edit_template" on each bind to switch swiping off, and
     * forwarded to openZone; it must be non-null, since equalsIgnoreCase is called on it.
     */
    private String mode;
    /**
     * Not read here; forwarded with mode to MainActivity.openZone.
     */
    private ModuleDisplay template;

    public ZoneListAdapter(Context context, ArrayList<ZoneData> zones, String mode, ModuleDisplay template) {
        super(context, R.layout.listitem_zone, zones);
        this.zones = zones;
        this.context = context;
        this.mode = mode;
        this.template = template;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ImageView imageView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.listitem_zone, parent, false);
        }
        row.setClickable(true);

        // Reads the list directly; the null check below covers null entries stored in it.
        final ZoneData zone = zones.get(position);

        if(zone!=null) {


            TextView zoneTextView = (TextView) row
                    .findViewById(R.id.zoneTextView);
            imageView = (ImageView) row
                    .findViewById(R.id.zone_image);
            TextView childrenNumTextView = (TextView) row.findViewById(R.id.childrenNumTextView);
            ImageView devicetype = (ImageView) row
                    .findViewById(R.id.devicetype);
            RelativeLayout devicecolor = (RelativeLayout) row
                    .findViewById(R.id.devicecolor);


            // Reset on every bind because a recycled row may still show the previous zone's
            // picture.
            devicetype.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            zoneTextView.setText(zone.zoneName);
            // Singular only for exactly one: 1 gives "1 device", while 0 and 3 give "0 devices"
            // and "3 devices".
            childrenNumTextView.setText(""+zone.childCount + (zone.childCount == 1 ? " device" : " devices"));

            // Every zone row uses the same colour and icon.
            devicecolor.setBackgroundColor(getContext().getResources().getColor(R.color.template_zone));
            devicetype.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_zone));


            // A null or blank path keeps the picture hidden; otherwise the old bitmap is cleared
            // and the path built by insertBeforeExtension with "70x70" is loaded.
            if (zone.zoneImagePath != null && !zone.zoneImagePath.trim().isEmpty()) {
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.initInstance(getContext()).display(imageView, null, ColorUtils.insertBeforeExtension(zone.zoneImagePath, "70x70"));
            }

            LinearLayout view1 = (LinearLayout) row.findViewById(R.id.view1);

            // The open action is tied to view1, with the current mode and template, separately
            // from the remove cell's listener.
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)context).openZone(zone, mode, template);
                }
            });

            final SwipeLayout viewFlipper =(SwipeLayout)row
                    .findViewById(R.id.viewFlipper);

            // zones cannot be swiped away while a template is being edited
            viewFlipper.setSwipeEnabled(!mode.equalsIgnoreCase("edit_template"));


            // In PullOut mode the remove cell slides in next to the row as it is dragged.
            viewFlipper.setShowMode(SwipeLayout.ShowMode.PullOut);


            LinearLayout rl_Remove_Cell = (LinearLayout) row
                    .findViewById(R.id.rl_Remove_Cell);


            rl_Remove_Cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setOnClickListener replaces any earlier listener, so a recycled row's remove
                    // button always targets the zone bound in this call.
                    new AlertDialog.Builder(ZoneListAdapter.this.getContext()).setMessage(R.string.confirmdeletezone)
                            .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                // Only the positive button calls removeZone; cancelling closes the
                                // dialog and leaves the zone in place.
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MainActivity)context).removeZone(zone);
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

            // Makes the remove cell the view revealed by a drag from the right edge.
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
}
