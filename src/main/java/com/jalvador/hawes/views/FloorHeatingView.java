/*
 * Floor-heating tile with a power icon, a temperature readout and up/down buttons. bindValues
 * stores the current temperature string, a target device code and a unit. refreshLayout renders
 * them to one decimal and repaints the on/off colour. The up and down buttons parse the shown
 * text, step it by 1.0, redraw, and copy the result into every shared MainDemoActivity.items entry
 * whose code matches the target. The power icon flips currentItem.currentValue between ON and OFF.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.BaseItemView;

/**
 * Floor heating types
 *
 */
public class FloorHeatingView extends BaseItemView {

    private View rootView = null;
    private View innerView = null;
    private TextView descriptionView;
    private TextView tempView;
    private ImageView stateIcon;
    private ImageView tempUpIcon;
    private ImageView tempDownIcon;

    String unit = "";
    String currentValue = "";
    String target = "";
    ModuleDisplay device;

    public FloorHeatingView(Context context, ModuleDisplay device, Device item) {
        super(context);
        currentItem = item;
        this.device = device;
        int templateWidth = 0;
        int templateHeight = this.device.height;
        templateWidth = this.device.width;

        rootView = inflate(context, R.layout.view_floorheating, null);
        descriptionView = (TextView)rootView.findViewById(R.id.fhdeviceview_description);
        innerView = rootView.findViewById(R.id.innerview);

        tempUpIcon = (ImageView)rootView.findViewById(R.id.fhtempup_image);
        stateIcon = (ImageView)rootView.findViewById(R.id.fhview_image);
        tempDownIcon = (ImageView)rootView.findViewById(R.id.fhtempdown_image);

        tempView = (TextView)rootView.findViewById(R.id.fhview_temp);

        if(!this.device.infoName.isEmpty())
            descriptionView.setText(this.device.infoName);
        else
            descriptionView.setText(currentItem.name);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(rootView);
        refresh();
    }

    @Override
    protected void refresh(){
        // Runs from the constructor, before bindValues can have been called, so the first render
        // has an empty currentValue and shows no temperature.
        updateColor();
        refreshLayout();
        tempUpIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseTemp();
            }
        });
        tempDownIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseTemp();
            }
        });
        stateIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePower();
            }
        });
    }

    @Override
    public void onResult(Object result, int requestType) {
        // Request types 1 to 3 all redraw from the stored values; other types do nothing.
        switch (requestType) {
            case 1:
            case 2:
            case 3:
                refreshLayout();
                break;
        }
    }

    @Override
    public void bindValues(String currentValue, String target, String unit){
        this.unit = unit;
        this.currentValue = currentValue;
        this.target = target;
    }
    public void togglePower(){
        // "ON", ignoring case, becomes "OFF" and anything else becomes "ON". The colour is not
        // repainted here.
        if(currentItem != null){
            if(currentItem.currentValue.equalsIgnoreCase("ON")){
                turnOn();
                currentItem.currentValue = "OFF";
            }
            else {
                turnOff();
                currentItem.currentValue = "ON";
            }
        }
    }

    @Override
    public void refreshLayout() {
        // With a null item nothing changes, not even the colour.
        if(currentItem != null){
            tempView.setText("");
            try {
                if (currentValue != null && !currentValue.isEmpty()) {
                    // For example, currentValue "21" with unit "°C" renders "21.0 °C". A value
                    // that fails to parse leaves the text empty.
                    double value = Double.parseDouble(currentValue);
                    String formatted = String.format("%.1f", value);
                    tempView.setText(formatted+" "+unit);
                }
            } catch (Exception ex) {
            }
            updateColor();
        }
    }

    @Override
    public void onError(int requestType) {
        refreshLayout();
    }

    public void updateColor(){
        // Unlike refreshLayout, this needs a non-null item and value, because switching on a null
        // String throws. Only exact "ON" or "OFF" change the colour, and any other value keeps the
        // previous one.
        switch (currentItem.currentValue){
            case "ON":
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wh_on)));
                break;
            case "OFF":
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wh_off)));
                break;
            default:
                break;
        }
    }

    public void increaseTemp(){
        String value = "";
        if(tempView != null && !tempView.getText().toString().isEmpty())
            value = tempView.getText().toString().trim();
        // Strips the unit from the shown text, for example "21.5 °C" becomes "21.5"; unparseable
        // text counts as 0.0. The new value is shown and stored in the shared demo device.
        if(unit != null && !unit.isEmpty())
            value = value.replace(unit, "").trim();
        // For example, shown text "21.0 °C" becomes 22.0, so currentValue is "22.0" and the
        // readout becomes "22.0 °C". Empty text after stripping shows "16.0" instead, leaving
        // currentValue unchanged.
        if(value != null && !value.isEmpty()) {
            double currentValue = 0.0;
            try {
                currentValue = Double.parseDouble(value);
            }catch(Exception ex) {}
            currentValue+=1.0;
            this.currentValue = "" + currentValue;
            refreshLayout();
        }else{
            // Set without a unit. The next press parses "16.0" and steps from there.
            tempView.setText("16.0");
        }
        // Copies currentValue into every item whose code equals target, ignoring case. This also
        // happens in the "16.0" branch, which copies the unchanged value.
        if(target != null && !target.isEmpty()) {
            for (Device d : MainDemoActivity.items)
                if (d.code.equalsIgnoreCase(target))
                    d.currentValue = this.currentValue;
        }
    }

    /**
     * Power hooks called from togglePower. Both bodies are empty here.
     */
    public void turnOn(){
    }
    public void turnOff(){
    }

    public void decreaseTemp(){
        String value = "";
        if(tempView != null && !tempView.getText().toString().isEmpty())
            value = tempView.getText().toString().trim();
        // Same parsing, display and storing as increaseTemp.
        if(unit != null && !unit.isEmpty())
            value = value.replace(unit, "").trim();
        if(value != null && !value.isEmpty()) {
            double currentValue = 0.0;
            try {
                currentValue = Double.parseDouble(value);
            }catch(Exception ex) {}
            // No lower bound applies, so "16.0 °C" steps down to 15.0.
            currentValue-=1.0;
            this.currentValue = "" + currentValue;
            refreshLayout();
        }else{
            tempView.setText("16.0");
        }
        if(target != null && !target.isEmpty()) {
            for (Device d : MainDemoActivity.items)
                if (d.code.equalsIgnoreCase(target))
                    d.currentValue = this.currentValue;
        }
    }
}
