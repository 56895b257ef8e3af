/*
 * Shows a device's history of discrete readings, one row per DeviceReading, with its timestamp and
 * a message built from the device's category and the reading's state text. The category of the
 * single Device given to the constructor sets the wording for every row, mapping the states OPEN
 * or ON to an alert message and CLOSED or OFF to a normal one. Unknown categories or states leave
 * the message blank, and an exception while building it shows "n/a" instead.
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
import com.jalvador.hawes.data.objects.DeviceReading;

import java.util.ArrayList;

public class DiscreteHistoryAdapter extends ArrayAdapter<DeviceReading>  {
    private ArrayList<DeviceReading> items;
    private Context context;
    /**
     * Shared by all rows; only its categoryTypeId is read.
     */
    private Device device;
    public DiscreteHistoryAdapter(Context context, ArrayList<DeviceReading> items, Device device) {
        super(context, R.layout.listitem_discretehistory, items);
        this.items = items;
        this.context = context;
        this.device = device;
    }

    /**
     * Clears the text first so a reused row never keeps an earlier reading's message; every early
     * return leaves it blank. A null or empty valueText returns before device is read.
     */
    public void setStateText(DeviceReading reading, TextView valueText) {
        String value = "";
        valueText.setText("");
        if (reading.valueText != null && !reading.valueText.isEmpty()) {
            // Category 41 gives "Button was pushed" for any non-empty state; other listed
            // categories map states, e.g. 22 with "ON" gives "Door/Window opened!", with "CLOSED"
            // gives "Door/Window closed", and "on" or any other word gives blank, since matching
            // is case-sensitive.
            switch (device.categoryTypeId) {
                // Written first but still chosen only when no case label matches, so unlisted
                // categories return with blank text.
                default:
                    return;
                case 41: // Button
                    value = "Button was pushed";
                    break;
                case 16: // Thermometer
                    switch (reading.valueText) {
                        case "OPEN":
                        case "ON":
                            value = "Temperature change!";
                            break;
                        case "CLOSED":
                        case "OFF":
                            value = "Temperature normal";
                            break;
                        default:
                            return;
                    }
                    break;
                case 17: // Hygrometer
                    switch (reading.valueText) {
                        case "OPEN":
                        case "ON":
                            value = "Humidity change!";
                            break;
                        case "CLOSED":
                        case "OFF":
                            value = "Humidity normal";
                            break;
                        default:
                            return;
                    }
                    break;
                case 22: // Door/window
                    switch (reading.valueText) {
                        case "OPEN":
                        case "ON":
                            value = "Door/Window opened!";
                            break;
                        case "CLOSED":
                        case "OFF":
                            value = "Door/Window closed";
                            break;
                        default:
                            return;
                    }
                    break;
                // Category 19 falls through to the same motion messages as 20.
                case 19:
                case 20: // Motion
                    switch (reading.valueText) {
                        case "OPEN":
                        case "ON":
                            value = "Motion detected!";
                            break;
                        case "CLOSED":
                        case "OFF":
                            value = "Motion stopped";
                            break;
                        default:
                            return;
                    }
                    break;
                case 23: // Smoke
                    switch (reading.valueText) {
                        case "OPEN":
                        case "ON":
                            value = "Smoke detected!";
                            break;
                        case "CLOSED":
                        case "OFF":
                            value = "No more smoke";
                            break;
                        default:
                            return;
                    }
                    break;
                case 24: // Flood
                    switch (reading.valueText) {
                        case "OPEN":
                        case "ON":
                            value = "Flood detected!";
                            break;
                        case "CLOSED":
                        case "OFF":
                            value = "No more flood";
                            break;
                        default:
                            return;
                    }
                    break;
                case 21: // UV
                    switch (reading.valueText) {
                        case "OPEN":
                        case "ON":
                            value = "UV changed!";
                            break;
                        case "CLOSED":
                        case "OFF":
                            value = "UV normal";
                            break;
                        default:
                            return;
                    }
                    break;
                case 18: // Light
                    switch (reading.valueText) {
                        case "OPEN":
                        case "ON":
                            value = "Light change!";
                            break;
                        case "CLOSED":
                        case "OFF":
                            value = "Light normal";
                            break;
                        default:
                            return;
                    }
                    break;

            }

            // Reached only when both the category and the state matched.
            valueText.setText(value);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_discretehistory, parent, false);
        }

        convertView.setClickable(true);
        // Reads the list passed to the constructor directly, so position must be in its range or
        // get throws.
        final DeviceReading deviceReading = items.get(position);

        // A null entry returns the row freshly inflated or showing whatever it last displayed.
        if (deviceReading == null)
            return convertView;
        final TextView dateText = (TextView)convertView.findViewById(R.id.dateTextView);
        final TextView valueTextView = (TextView)convertView.findViewById(R.id.valueTextView);

        dateText.setText(deviceReading.timestamp);

        // Any exception from building the message, such as a null device, shows "n/a" instead of
        // failing the whole list.
        try {
            setStateText(deviceReading, valueTextView);
        } catch (Exception ex) {
            valueTextView.setText("n/a");
        }
        return convertView;
    }
}
