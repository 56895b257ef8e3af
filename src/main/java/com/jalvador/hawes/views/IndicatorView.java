/*
 * Read-only indicator tile showing a label and either a state word or a number with its unit. The
 * constructor chooses the unit, from infoExtra when infoName is set and otherwise from the item's
 * unit. It then renders once with the same rules refreshLayout later repeats. Category 1 items
 * show a state label picked from the unit text, while all others show the parsed number and unit.
 * Rendering is repeated after a type 1 request result, and whenever checkItemChange finds a
 * changed device with the same deviceId.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.BaseItemView;

import java.util.ArrayList;

/**
 * A view for generic indicator types (e.g. temperature, pressure, humidity, etc).
 *
 */
public class IndicatorView extends BaseItemView {

    private View rootView = null;
    private TextView descriptionView;
    DeviceView owner;
    Context context;

    /**
     * Holds the last value that parsed as a float. A parse failure keeps the previous number,
     * starting at 0.0.
     */
    float numericValue = 0.0f;
    String unit = "";
    RelativeLayout innerView;
    private TextView valueView;

    public IndicatorView(Context context, ModuleDisplay device, Device item, DeviceView owner) {
        super(context);
        this.context = context;
        currentItem = item;
        this.owner = owner;

        rootView = inflate(context, R.layout.view_indicatordevice, null);
        innerView = (RelativeLayout) rootView.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_indicator)));

        descriptionView = (TextView) rootView.findViewById(R.id.indicatordeviceview_description);
        valueView = (TextView) rootView.findViewById(R.id.indicatordeviceview_value);

        // A non-empty infoName supplies both the label and infoExtra as the unit. Otherwise the
        // item's name and unit are used.
        if (!device.infoName.isEmpty()) {
            descriptionView.setText(device.infoName);
            unit = device.infoExtra;
        } else {
            unit = currentItem.unit;
            descriptionView.setText(currentItem.name);
        }
        try {
            numericValue = Float.valueOf(currentItem.currentValue);
        }catch(Exception ex) {}
        // Cleared first so a state matching none of the rules below shows blank.
        valueView.setText("");

        // For example, unit "On|Off" shows "On" for "ON" or "OPEN" values and "Off" for "OFF" or
        // "CLOSE". A value matching neither leaves the text blank.
        if(currentItem.categoryId == 1 && unit != null) {
            if(unit.contains("|")){
                /**
                 * In case of opposite values ON|OFF or OPEN|CLOSE
                 * there will be some way to distinguish them
                 */
                if(currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("OPEN"))
                    valueView.setText(("" + unit.substring(0, unit.indexOf("|"))).trim());
                else if(currentItem.currentValue.contains("OFF") || currentItem.currentValue.contains("CLOSE"))
                    valueView.setText(("" + unit.substring(unit.indexOf("|") + 1, unit.length())).trim());
            }else{
                // With a single unit word, only on/open states show it, and off states stay blank.
                if(currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("OPEN"))
                    valueView.setText((""+unit).trim());
            }
            // An empty unit cannot label the state, so on/open shows a literal "ON".
            if(unit.isEmpty() && (currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("OPEN")))
                valueView.setText("ON");
        }else {
            // For example, value "21.5" with unit "°C" shows "21.5 °C". With an empty unit, trim
            // removes the trailing space to give "21.5".
            valueView.setText((numericValue + " " + unit).trim());
        }

        rootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onTapped();
            }
        });
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(rootView);
        refresh();
    }

    @Override
    protected void refresh() {
    }

    @Override
    public void onResult(Object result, int requestType) {
        switch (requestType) {
            case 1:
                refreshLayout();
                break;
        }
    }

    @Override
    public void checkItemChange(ArrayList<Device> changeItems) {
        // Each matching entry overwrites the value and redraws. With duplicates, the last one
        // wins.
        for(Device d : changeItems) {
            if(d.deviceId == currentItem.deviceId) {
                currentItem.currentValue = d.currentValue;
                refreshLayout();
            }
        }
    }

    public void onTapped() {
        int notifCount = currentItem.notifCount;
    }

    @Override
    public void refreshLayout() {
        try {
            numericValue = Float.valueOf(currentItem.currentValue);
        }catch(Exception ex) {}

        valueView.setText("");
        if(currentItem.categoryId == 1 && unit != null) {
            if(unit.contains("|")){
                /**
                     * In case of opposite values ON|OFF or OPEN|CLOSE
                     * there will be some way to distinguish them
                     */
                if(currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("OPEN"))
                    valueView.setText(("" + unit.substring(0, unit.indexOf("|"))).trim());
                else if(currentItem.currentValue.contains("OFF") || currentItem.currentValue.contains("CLOSE"))
                    valueView.setText(("" + unit.substring(unit.indexOf("|") + 1, unit.length())).trim());
            }else{
                if(currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("OPEN"))
                    valueView.setText((""+unit).trim());
            }
            if(unit.isEmpty() && (currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("OPEN")))
                valueView.setText("ON");
        }else {
            valueView.setText((numericValue + " " + unit).trim());
        }
    }

    @Override
    public void onError(int requestType) {
    }
}
