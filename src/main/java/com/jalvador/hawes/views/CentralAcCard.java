/*
 * A card for a central air-conditioning unit that shows its name, set temperature and fan speed,
 * with up and down buttons for the temperature. The constructor picks a portrait or landscape
 * layout, fills the views with default text and calls refresh, which colors the panel, sets the
 * action icon from the device's currentValue and wires the temperature buttons. setState only
 * stores values as strings; refreshLayout formats them into the views. The temperature buttons
 * read the number back from the text view, step it by one within 16 to 32, and write both the
 * temperature field and the view.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.BaseItemView;

import java.util.Locale;

public class CentralAcCard extends BaseItemView {

    ModuleDisplay device;
    private TextView nameView;
    private ImageView acIcon;
    private ImageView tempUpIcon;
    private ImageView actionIcon;
    private ImageView windUpIcon;
    private ImageView tempDownIcon;
    private ImageView windDownIcon;
    private TextView tempView;
    private TextView windView;

    /**
     * Defaults shown until setState and refreshLayout run; with an empty unit the constructor
     * shows a bare "18" and "3".
     */
    String unit = "";
    String temperature = "18";
    String windSpeed = "3";
    String mode = "";
    String fanLabel = "";

    private View rootView = null;
    private View innerView=null;

    public CentralAcCard(Context context, ModuleDisplay dev, Device device) {
        super(context);
        // A module taller than it is wide, for example height 2 and width 1, gets view_centralac;
        // otherwise it gets the landscape variant.
        rootView = inflate(context, dev.height > dev.width ? R.layout.view_centralac : R.layout.view_centralac_lscp, null);
        currentItem = device;
        this.device = dev;
        nameView = (TextView) rootView.findViewById(R.id.centraldeviceview_description);
        innerView = rootView.findViewById(R.id.innerview);
        acIcon = (ImageView) rootView.findViewById(R.id.centralacview_image);
        tempUpIcon = (ImageView) rootView.findViewById(R.id.centralactempup_image);
        actionIcon = (ImageView) rootView.findViewById(R.id.centralacactionview_image);
        tempDownIcon = (ImageView) rootView.findViewById(R.id.centralactempdown_image);
        windUpIcon = (ImageView) rootView.findViewById(R.id.centralacwindup_image);
        windDownIcon = (ImageView) rootView.findViewById(R.id.centralacwinddown_image);
        tempView = (TextView) rootView.findViewById(R.id.centralacview_temp);
        windView = (TextView) rootView.findViewById(R.id.centralacwindview_value);
        tempView.setVisibility(View.VISIBLE);
        windView.setVisibility(View.VISIBLE);
        tempView.setText(temperature);
        windView.setText(windSpeed);
        // The module's infoName, when present, takes precedence over the device name.
        if (!this.device.infoName.isEmpty()) {
            nameView.setText(this.device.infoName);
        } else {
            nameView.setText(currentItem.name);
        }

        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(rootView);

        // Must come after the views are looked up, since refresh sets listeners on them.
        refresh();
    }


    @Override
    protected void refresh() {
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_split_on)));
        updateActionIcon();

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

    }

    @Override
    public void onResult(Object result, int requestCode) {
    }

    /**
     * Stores the values only; nothing is redrawn until refreshLayout runs.
     */
    public void setState(String temp,String fanmode,String fanl,String windspeed, String unitMeasure)
    {
        this.unit= unitMeasure;
        this.temperature = temp;
        windSpeed = windspeed;
        this.mode=fanmode;
        fanLabel = fanl;
    }

    /**
     * ON shows the stop icon with the on color, OFF the play icon with the off color; any other
     * value leaves both unchanged.
     */
    public void updateActionIcon(){
        switch (currentItem.currentValue) {
            case "ON":
                actionIcon.setBackgroundResource(R.drawable.stop);
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_split_on)));

                break;
            case "OFF":
                actionIcon.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_split_off)));
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshLayout() {

        if (currentItem != null) {
            // Cleared first, so a temperature that fails to parse leaves the view blank.
            tempView.setText("");
            try {

             if (temperature != null && !temperature.isEmpty()) {
                  // For temperature "21" and unit "°C" the view shows "21.0 °C".
                  String temp =  String.format("%.1f",Double.parseDouble(temperature));
                   tempView.setText(temp + " " + unit);
            }
            }catch (Exception s){}
            // For "Speed 3" this lower-cases to "speed 3", drops "speed" and trims to "3".
            windView.setText(windSpeed.toLowerCase().replace("speed", "").trim());
            updateActionIcon();
        }
    }

    @Override
    public void onError(int requestCode) {

    }
    /**
     * Reads the shown text rather than the temperature field, strips the unit, then adds one:
     * "21.0 °C" becomes "22.0 °C". Empty text shows "16.0" without a unit and leaves the field
     * unchanged.
     */
    public void increaseTemp()
    {
        String currentTemp = "";
        if (tempView != null && !tempView.getText().toString().isEmpty()) {
            currentTemp = tempView.getText().toString().trim();
        }

       if(!(unit==null || unit.isEmpty())){currentTemp = currentTemp.replace(unit,"").trim();}

        if(!(currentTemp==null || currentTemp.isEmpty())) {
            double currentTempInt = 0;
            try { currentTempInt  = Double.parseDouble(currentTemp); }catch (Exception s){}

           double newtemp = currentTempInt+1;
           // Rejects steps above 32 with no change, so from 31.5 the next step of 32.5 is refused
           // and 32 is never reached.
           if(newtemp > 32){
               return;}
           temperature = String.valueOf(newtemp);
           tempView.setText(String.format(Locale.US, "%.1f", newtemp) + " " + unit);

        }else{tempView.setText("16.0");}

    }

    /**
     * Mirrors increaseTemp, subtracting one: "21.0 °C" becomes "20.0 °C".
     */
    public void decreaseTemp()
    {
        String currentTemp = "";
        if (tempView != null && !tempView.getText().toString().isEmpty()) {
            currentTemp = tempView.getText().toString().trim();
        }

        if(!(unit==null || unit.isEmpty())){currentTemp = currentTemp.replace(unit,"").trim();}

        if(!(currentTemp==null || currentTemp.isEmpty())) {
            double currentTempInt = 0;
            try { currentTempInt  = Double.parseDouble(currentTemp); }catch (Exception s){}
            double newtemp = currentTempInt-1;
            // Rejects steps below 16 with no change; from 16.0 or 16.5 nothing happens.
            if(newtemp < 16){
                return;}
            temperature = String.valueOf(newtemp);
            tempView.setText(String.format(Locale.US, "%.1f", newtemp) + " " + unit);
        }else{tempView.setText("16.0");}



    }



}
