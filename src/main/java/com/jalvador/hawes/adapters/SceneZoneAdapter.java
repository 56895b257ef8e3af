/*
 * Lists zones whose devices can be added to a scene, in rows of R.layout.listitem_scenezone.
 * getView fills each row with the zone name, an optional device count, a fixed zone colour and
 * icon, and an optional remote image. It then wires two actions: tapping the row calls
 * MainActivity.openZone, and the add button asks for confirmation before adding devices to the
 * scene. At position 0 the button calls addAllDevicesToScene, and at any other position it calls
 * addZoneDevicesToScene for that row's zone. The context must be a MainActivity, because every
 * click path casts it.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.data.objects.ZoneData;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter class to hold scene zone items
 */
public class SceneZoneAdapter extends ArrayAdapter<ZoneData> {

    /**
     * The same list given to the super constructor; getView reads each row's zone from it by
     * position.
     */
    private ArrayList<ZoneData> zones;
    private Context             context;
    /**
     * The target scene, passed to every MainActivity call made from this adapter.
     */
    private SceneData           scene = null;

    public SceneZoneAdapter(Context context, ArrayList<ZoneData> zones, SceneData scene) {
        super(context, R.layout.listitem_scenezone, zones);
        this.zones = zones;
        this.context = context;
        this.scene = scene;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        if (null == rowView) {
            // no row provided, so create a new one, otherwise, use the
            // provided row
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.listitem_scenezone, parent, false);
        }

        rowView.setClickable(true);

        // set values for the row
        final ZoneData zone = zones.get(position);

        if (zone != null) {
            TextView labelText = (TextView) rowView.findViewById(R.id.scenezoneTextView);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.scenezone_image);
            TextView noDevicestext = (TextView) rowView.findViewById(R.id.scenezonesDeviceNum);
            ImageView type = (ImageView) rowView.findViewById(R.id.devicetype);
            RelativeLayout color = (RelativeLayout) rowView.findViewById(R.id.devicecolor);

            // Reset on each bind so a recycled row shows the icon again unless this zone has its
            // own image.
            type.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            labelText.setText(zone.zoneName);
            // Enabled zones show an empty count, and others show childCount; for example,
            // enabled=false with childCount 3 shows "3".
            noDevicestext.setText(zone.enabled?"":""+zone.childCount);

            color.setBackgroundColor(getContext().getResources().getColor(R.color.template_zone));
            Drawable myIcon = getContext().getResources().getDrawable(R.drawable.i_d_zone);
            type.setImageDrawable(myIcon);

            // Null or blank paths keep the icon. Clearing the bitmap first stops a recycled row
            // from showing the previous zone's image while this one loads through the "70x70" path
            // from ColorUtils.insertBeforeExtension.
            if (zone.zoneImagePath != null && !zone.zoneImagePath.trim().isEmpty()) {
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.initInstance(getContext()).display(imageView, null,ColorUtils.insertBeforeExtension(zone.zoneImagePath, "70x70"));
            }

            RelativeLayout view1 = (RelativeLayout) rowView.findViewById(R.id.view1);
            // The listener is set on every bind and captures this position's final zone, so a
            // recycled row opens the zone it now shows.
            view1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MainActivity) context).openZone(scene, zone);
                }
            });

            ImageView addButton = (ImageView)rowView.findViewById(R.id.add_button);
            // Both branches call setOnClickListener, which replaces any earlier listener. A row
            // recycled between position 0 and another position therefore always gets the action
            // for its current position.
            if(position == 0) {
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Add all child devices to scene
                        new AlertDialog.Builder(getContext()).setMessage(R.string.addalldevicescenelabel)
                                .setPositiveButton(R.string.adddevices, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MainActivity) context).addAllDevicesToScene(scene);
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
            } else {
                // On confirmation, only the devices of this row's zone are added to the scene;
                // Cancel just dismisses the dialog.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Add devices of a zone to the scene
                        new AlertDialog.Builder(getContext()).setMessage(R.string.addzonedevicescenelabel)
                                .setPositiveButton(R.string.adddevices,new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MainActivity) context).addZoneDevicesToScene(scene, zone);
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
            }
        }

        return rowView;
    }

}
