/*
 * Lists monthly device readings, one row per month, showing the month name and year with the
 * reading rounded to one decimal and followed by a unit shared by the whole list. Tapping a row
 * passes its reading to the DashboardDetailFragment shown by MainActivity and asks it to load that
 * month, so the adapter's context must be that activity.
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
import com.jalvador.hawes.data.objects.DeviceReading;
import com.jalvador.hawes.fragments2.DashboardDetailFragment;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class MonthValueAdapter extends ArrayAdapter<DeviceReading> {
    private Context context;
    private ArrayList<DeviceReading> monthValues;
    /**
     * Appended after every formatted value; the same for all rows.
     */
    private String unit;

    public MonthValueAdapter(Context context, ArrayList<DeviceReading> monthValues, String unit) {
        super(context, R.layout.listitem_monthvalue, monthValues);
        this.monthValues = monthValues;
        this.context = context;
        this.unit = unit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_monthvalue, parent, false);
        }

        convertView.setClickable(true);

        final DeviceReading monthValue = monthValues.get(position);
        if (monthValue != null) {

            TextView nametv = (TextView) convertView.findViewById(R.id.nameTextView);
            TextView valuetv = (TextView) convertView.findViewById(R.id.valueTextView);

            // Month is 1-based and indexes the English month names, so month 3 of 2021 shows
            // "March 2021"; the code expects a month from 1 to 12.
            nametv.setText(new DateFormatSymbols(Locale.ENGLISH).getMonths()[monthValue.month - 1] + " " + monthValue.year);
            try {
                // A reading that fails to parse, including a null text, lands in the catch and
                // shows n/a. A value such as "12.345" shows as "12.3" then the unit, with the
                // decimal mark of the device's default locale.
                double currentvalue = Double.parseDouble(monthValue.valueText);
                if (monthValue.valueText != null) valuetv.setText(String.format("%.1f", currentvalue) + " " + unit);
            }
            catch (Exception e)
            {
                valuetv.setText("n/a");
            }


            LinearLayout actioncontrol = (LinearLayout) convertView.findViewById(R.id.view1);
            actioncontrol.setOnClickListener(new View.OnClickListener() {
                // The selection is set before loadSelectedMonth so the fragment loads the tapped
                // reading.
                @Override
                public void onClick(View v) {

                    ((DashboardDetailFragment) ((MainActivity) context).getCurrentFragment()).setSelectedValue(monthValue);
                    ((DashboardDetailFragment) ((MainActivity) context).getCurrentFragment()).loadSelectedMonth();

                }
            });
        }


        return convertView;
    }

}
