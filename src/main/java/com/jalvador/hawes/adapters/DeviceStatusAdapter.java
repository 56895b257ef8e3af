/*
 * Shows devices in the same row layout as DeviceAdapter3, binding name, value and unit the same
 * way. There is no category 41 exception, so every device gets its value and unit. Tapping a cell
 * does nothing. displayValue turns currentValue into one-decimal numbers or status text, leaving
 * the field empty when it cannot, and getView shows "n/a" for anything that throws.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;

import java.util.ArrayList;

public class DeviceStatusAdapter extends ArrayAdapter<Device> {

    private ArrayList<Device> devices;

    private Context context;


    public DeviceStatusAdapter(Context context, ArrayList<Device> _items) {
        super(context, R.layout.listitem_dbdevice, _items);

        this.devices = _items;

        this.context = context;

    }

    /**
     * The text is cleared first, so recycled rows and every early return end with an empty field.
     */
    public void displayValue(Device device, TextView valueTextView) {


        valueTextView.setText("");

        // A null or empty value leaves the field blank, and getView blanks the unit for the same
        // condition.
        if (device.currentValue == null || device.currentValue.isEmpty())
            return;


        String value = "";

        // Matching is case sensitive by equals; any other string, such as "on" or "12.34", takes
        // the default branch.
        switch (device.currentValue) {
            case "ON":
            case "OPEN": {

                switch (device.categoryTypeId) {

                    // Here currentValue is "ON" or "OPEN", so parseDouble throws
                    // NumberFormatException, which escapes this method and becomes "n/a" in
                    // getView.
                    case 16: {
                        value = String.format("%.1f", Double.parseDouble(device.currentValue));
                        break;
                    }

                    case 17: {
                        value = String.format("%.1f", Double.parseDouble(device.currentValue));
                        break;
                    }

                    case 18: {
                        value = String.format("%.1f", Double.parseDouble(device.currentValue));
                        break;
                    }

                    case 21: {
                        value = String.format("%.1f", Double.parseDouble(device.currentValue));
                        break;
                    }

                    case 19: {
                        value = "MOTION !";
                        break;
                    }

                    case 23: {
                        value = "SMOKE !";
                        break;
                    }

                    case 20: {
                        value = "VIBRATION !";
                        break;
                    }

                    case 22: {
                        value = "OPEN !";
                        break;
                    }

                    case 24: {
                        value = "FLOOD !";
                        break;
                    }

                    // Any category not listed leaves the field empty.
                    default: {
                        return ;
                    }
                }

                valueTextView.setText(value);
                break;
            }

            case "OFF":
            case "CLOSED": {
                switch (device.categoryTypeId) {

                    case 16: {
                        value = String.format("%.1f", Double.parseDouble(device.currentValue));
                        break;
                    }

                    case 17: {
                        value = String.format("%.1f", Double.parseDouble(device.currentValue));
                        break;
                    }

                    case 18: {
                        value = String.format("%.1f", Double.parseDouble(device.currentValue));
                        break;
                    }

                    case 21: {
                        value = String.format("%.1f", Double.parseDouble(device.currentValue));
                        break;
                    }

                    // Alert categories 19, 20, 22, 23 and 24 share "A-OK" when off or closed; 21
                    // falls in the numeric group above.
                    case 19:
                    case 20:
                    case 22:
                    case 23:
                    case 24: {
                        value = "A-OK";
                        break;
                    }

                    default: {
                        return ;
                    }
                }


                valueTextView.setText(value);
                break;
            }

            default: {

                try {
                    // "12.34" becomes "12.3" and "7" becomes "7.0", using the default locale's
                    // decimal separator. A non-numeric string such as "IDLE" throws, is caught,
                    // and leaves the field empty.
                    value = String.format("%.1f", Double.parseDouble(device.currentValue));


                    valueTextView.setText(value);
                } catch (Exception e) {
                    return;
                }
                break;
            }

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.listitem_dbdevice, parent, false);
        }

        v.setClickable(true);

        final Device device = devices.get(position);


        if (device != null) {

            // Define text views
            TextView nameTV = (TextView) v.findViewById(R.id.nameTextView);
            TextView valueTV = (TextView) v.findViewById(R.id.valueTextView);
            TextView unitTV = (TextView) v.findViewById(R.id.unitTextView);

            // Set name
            nameTV.setText(device.name);

            // Set value
            try {
                // Catches anything displayValue throws, such as the parse error for "OFF" with
                // category 16, and shows "n/a".
                displayValue(device, valueTV);
            } catch (Exception e) {
                valueTV.setText("n/a");
            }

            // Set unit
            unitTV.setText((device.currentValue == null || device.currentValue.isEmpty()) ? "" : device.unit);

            // Set on click events to the linear layout
            LinearLayout mainCell = (LinearLayout) v.findViewById(R.id.view1);
            // setOnClickListener makes the cell clickable, so taps on it are consumed with no
            // action.
            mainCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                // dummy
                }
            });

        }

        return v;

    }

}
