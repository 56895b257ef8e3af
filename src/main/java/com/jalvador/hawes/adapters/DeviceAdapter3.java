/*
 * Binds Device objects to rows showing a name, a formatted value and a unit; tapping a row opens a
 * dialog or a panel through MainActivity, chosen by categoryTypeId. displayValue turns
 * currentValue into display text. Numeric strings become one-decimal numbers, and ON/OPEN or
 * OFF/CLOSED become alert or "A-OK" text for certain categories. Anything it cannot render leaves
 * the field empty. Exceptions that escape displayValue are caught in getView and shown as "n/a",
 * and category 41 shows neither value nor unit.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;

import java.util.ArrayList;

public class DeviceAdapter3 extends ArrayAdapter<Device> {

    private ArrayList<Device> devices;

    private Context context;


    public DeviceAdapter3(Context context, ArrayList<Device> _items) {
        super(context, R.layout.listitem_dbdevice, _items);

        this.devices = _items;

        this.context = context;

    }

    // Show the device's config panel
    public void showDevice(Device device) {

        // Categories 4, 19, 20, 22, 23 and 24 go to showDeviceDialog and 8, 16, 17, 18 and 21 go
        // to showDevicePanel; any other id, such as 41, opens nothing.
        switch (device.categoryTypeId) {

            case 4:
            case 19:
            case 20:
            case 22:
            case 23:
            case 24: {
                ((MainActivity) context).showDeviceDialog(device);
                break;
            }

            case 8:
            case 16:
            case 17:
            case 18:
            case 21: {
                ((MainActivity) context).showDevicePanel(device);
                break;
            }

            default:
                break;

        }

    }

    /**
     * The text is cleared first, so a recycled row never keeps another device's value and every
     * early return leaves the field empty.
     */
    public void displayValue(Device device, TextView valueTextView) {


            valueTextView.setText("");

            // Category 41 returns with an empty field; getView also blanks its unit.
            if (device.categoryTypeId != 41) {
                if (device.currentValue == null || device.currentValue.isEmpty())
                    return;



                String value = "";

                // A String switch compares with equals and is case sensitive, so "on" takes the
                // default branch, fails to parse and leaves the field empty.
                switch (device.currentValue) {
                    case "ON":
                    case "OPEN": {
                        switch (device.categoryTypeId) {

                            // In this branch currentValue is "ON" or "OPEN", so parseDouble throws
                            // NumberFormatException. It is not caught here and reaches getView,
                            // which shows "n/a".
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

                            // Categories not listed, such as 4 or 8, leave the field empty.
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

                            case 19:
                            case 20:
                            case 22:
                            case 23:
                            case 24: {
                                // Each alert category shows "A-OK" in the off or closed state.
                                value = "A-OK";
                                break;
                            }

                            default: {
                                return;
                            }
                        }


                        valueTextView.setText(value);
                        break;
                    }

                    default: {

                        try {
                            // "21.456" becomes "21.5" and "-3" becomes "-3.0", formatted with the
                            // default locale's decimal separator. A non-numeric string such as
                            // "STANDBY" throws, is caught, and leaves the field empty.
                            value = String.format("%.1f", Double.parseDouble(device.currentValue));


                            valueTextView.setText(value);
                        } catch (Exception e) {
                            return;
                        }
                        break;
                    }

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
                // Catches anything displayValue throws, such as the parse error for "ON" with a
                // numeric category, and shows "n/a" instead.
                displayValue(device, valueTV);
            } catch (Exception e) {
                valueTV.setText("n/a");
            }

            // Set unit
            unitTV.setText((device.currentValue == null || device.currentValue.isEmpty()) || device.categoryTypeId == 41 ? "" : device.unit);

            // Set on click events to the linear layout
            LinearLayout mainCell = (LinearLayout) v.findViewById(R.id.view1);
            // The listener is replaced on every bind, so the device it captures matches the row's
            // current position.
            mainCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    showDevice(device);

                }
            });

        }

        return v;

    }

}
