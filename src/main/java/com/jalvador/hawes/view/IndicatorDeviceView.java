/*
 * Shows a read-only tile with a device's current reading and a label. Devices with categoryId 1
 * are treated as switches or contacts. Their unit text can hold an "onLabel|offLabel" pair that is
 * picked by whether the value contains ON/OPEN or OFF/CLOSE. Other devices show a number followed
 * by the unit. The constructor and refreshLayout compute the same text, and checkItemChange copies
 * new values in from a device list before it redraws. A tap opens notifications, or the device
 * editor in edit mode, through MainActivity, but only when the device has pending notifications.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;

public class IndicatorDeviceView extends BaseItemView {

    private View rootView = null;
    private TextView descriptionView;
    private TextView valueView;

    /**
     * Last successfully parsed reading; a failed parse keeps the previous number, which starts at
     * 0.
     */
    float numericValue = 0;

    String unit = "";

    Context context;

    RelativeLayout innerLayout;

    /**
     * Grid item whose inEditMode flag decides what a tap opens.
     */
    GridItemView parent;

    public IndicatorDeviceView(Context context, ModuleDisplay item, Device device, GridItemView parent){
        super(context);
        this.context = context;

        this.currentItem = device;
        this.parent = parent;

        rootView = RelativeLayout.inflate(context, R.layout.view_indicatordevice, null);
        innerLayout = (RelativeLayout)rootView.findViewById(R.id.innerview);
        // The tile background is a fixed indicator colour, with alpha applied by ColorUtils.
        innerLayout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_indicator)));

        descriptionView = (TextView)rootView.findViewById(R.id.indicatordeviceview_description);
        valueView = (TextView)rootView.findViewById(R.id.indicatordeviceview_value);

        // A module with its own infoName also supplies the unit from infoExtra. Otherwise, the
        // device's name and unit are used.
        if(!item.infoName.isEmpty()){
            descriptionView.setText(item.infoName);
            unit = item.infoExtra;
        }
        else{
            unit = currentItem.unit;
            descriptionView.setText(currentItem.name);
        }

        if(HawesSettings.isModuleTextBackgrounds()){
            descriptionView.setBackgroundColor(getResources().getColor(R.color.command_black));
        }
        else{
            descriptionView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        if(HawesSettings.isModuleTextBold()){
            descriptionView.setTypeface(null, Typeface.BOLD);
        }
        else{
            descriptionView.setTypeface(null, Typeface.NORMAL);
        }

        // Non-numeric values such as "ON" fail to parse here, and the earlier number is kept.
        try{
            numericValue = Float.valueOf(currentItem.currentValue);
        }
        catch(Exception e){}

        valueView.setText("");
        if(currentItem.categoryId == 1 && unit != null){
            // A pipe splits the unit into labels, for example "Open|Closed". A value containing ON
            // or OPEN shows "Open", one containing OFF or CLOSE shows "Closed", and anything else
            // leaves the text blank.
            if(unit.contains("|")){
                if(currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("OPEN")){
                    valueView.setText((""+unit.substring(0, unit.indexOf("|"))).trim());
                }
                else if(currentItem.currentValue.contains("OFF") || currentItem.currentValue.contains("CLOSE")){
                    valueView.setText((""+unit.substring(unit.indexOf("|")+1, unit.length())).trim());
                }
            }
            else{
                // Without a pipe, the unit text is shown only for the on/open state, and the off
                // state stays blank.
                if(currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("OPEN")){
                    valueView.setText((""+unit).trim());
                }
            }

            // With no unit at all, the on/open state falls back to the literal "ON".
            if(unit.isEmpty() && (currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("OPEN"))){
                valueView.setText("ON");
            }
        }
        else{
            // Non-switch devices show the float followed by the unit, for example "21.5 C". trim
            // drops the trailing space when the unit is empty.
            valueView.setText((numericValue + " " + unit).trim());
        }

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick2();
            }
        });

        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(rootView);

        refresh();

    }

    /**
     * Called by the constructor; it does nothing, because the constructor has already drawn the
     * value.
     */
    @Override
    protected void refresh() {

    }

    /**
     * Code 1 is the only result code that redraws this tile.
     */
    @Override
    public void onResult(Object result, int resultCode) {
        switch(resultCode){
            case 1:
                refreshLayout();
                break;
        }
    }

    /**
     * Every device whose deviceId matches overwrites the shared currentValue and triggers a
     * redraw.
     */
    @Override
    public void checkItemChange(ArrayList<Device> devices){
        for(Device device : devices){
            if(device.deviceId == currentItem.deviceId){
                currentItem.currentValue = device.currentValue;
                refreshLayout();
            }
        }
    }

    /**
     * The tap does nothing unless notifCount is above zero. The context must be a MainActivity for
     * either action.
     */
    public void onClick2(){
        if(currentItem.notifCount > 0){
            if(parent.inEditMode){
                ((MainActivity) context).editDevice(currentItem);
            }
            else {
                ((MainActivity) context).openDeviceNotifications(currentItem);
            }
        }
    }

    /**
     * Repeats the constructor's display rules so that the text follows the latest currentValue.
     * The text is cleared first, so unmatched switch states show blank.
     */
    @Override
    public void refreshLayout() {
        try{
            numericValue = Float.valueOf(currentItem.currentValue);
        }
        catch(Exception e){}

        valueView.setText("");
        if(currentItem.categoryId == 1 && unit != null){
            if(unit.contains("|")){
                if(currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("OPEN")){
                    valueView.setText((""+unit.substring(0, unit.indexOf("|"))).trim());
                }
                else if(currentItem.currentValue.contains("OFF") || currentItem.currentValue.contains("CLOSE")){
                    valueView.setText((""+unit.substring(unit.indexOf("|")+1, unit.length())).trim());
                }
            }
            else{
                if(currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("OPEN")){
                    valueView.setText((""+unit).trim());
                }
            }

            if(unit.isEmpty() && (currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("OPEN"))){
                valueView.setText("ON");
            }
        }
        else{
            valueView.setText((numericValue + " " + unit).trim());
        }

    }

    @Override
    public void onError(int resultCode) {

    }
}
