/*
 * Shows timestamped notification texts as rows, splitting each text at its periods and showing the
 * first part as an action line and the second as scene info next to the time.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.TimedText;

import java.util.ArrayList;

public class OfflineNotificationAdapter extends ArrayAdapter<TimedText> {
    private ArrayList<TimedText> notifications;

    private Context context;
    private Device device;

    public OfflineNotificationAdapter(Context context, ArrayList<TimedText> objects, Device device) {
        super(context, R.layout.listitem_offlinenotif, objects);
        // Same list object handed to ArrayAdapter, read directly by position in getView.
        notifications = objects;
        this.context = context;
        this.device = device;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.listitem_offlinenotif, parent, false);
        }
        rowView.setClickable(true);

        final TimedText notification = notifications.get(position);
        if (notification != null) {

            TextView sensoraction = (TextView) rowView.findViewById(R.id.sensoraction);
            TextView sceneinfo = (TextView) rowView.findViewById(R.id.sceneinfo);
            TextView dateinfo = (TextView) rowView.findViewById(R.id.dateinfo);

            // split takes a regex, so the period is escaped; "Door opened.Night scene" gives "Door
            // opened" and "Night scene", and any part after a second period is not shown.
            String[] splitted = notification.text.split("\\.");
            // Cleared first so a recycled row does not keep old text when the split yields fewer
            // parts.
            sensoraction.setText("");
            sceneinfo.setText("");
            try {
                sensoraction.setText(splitted[0]);
            } catch (Exception exp) {
            }
            // A text with no period gives one part, so index 1 throws and the scene line stays
            // empty.
            try {
                sceneinfo.setText(splitted[1]);
            } catch (Exception exp) {
            }

            dateinfo.setText(notification.time);

        }

        return rowView;
    }
}
