/*
 * Renders a floor-heating tile whose state icon switches the device ON or OFF and whose arrows
 * step a target temperature up or down. The constructor builds the views and calls refresh, which
 * wires the click handlers and paints the tile. Taps send offline-aware value requests through
 * RequestTask. Results come back to onResult under request codes, and onResult redraws the tile.
 * Display values come from bindValues, and checkItemChange copies in outside state changes. The
 * shared Device's currentValue drives the background colour, and only the strings "ON" and "OFF"
 * change it.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.PasscodeActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;
import java.util.Locale;

public class FloorHeatingView extends BaseItemView {

    private View rootView = null;
    private ImageView stateView;
    private ImageView tempUpView;
    private ImageView tempDownView;
    private TextView descriptionView;
    private TextView tempView;

    private View innerView = null;

    /**
     * Unit label appended after the temperature; it stays empty until bindValues runs.
     */
    String unit = "";

    /**
     * Raw temperature text from bindValues; refreshLayout parses it as a double.
     */
    String value = "";

    /**
     * Command code for temperature requests; while it is empty or null, the arrow taps send
     * nothing.
     */
    String commandKey = "";

    ModuleDisplay item;

    Context context;

    /**
     * The tile shows blank temperature text until bindValues supplies value and unit and something
     * calls refreshLayout again, because bindValues does not redraw on its own.
     */
    public FloorHeatingView(Context context, ModuleDisplay item, Device device){
        super(context);
        this.context = context;

        this.currentItem = device;
        this.item = item;

        int rh = this.item.height;
        int rw = this.item.width;

        rootView = RelativeLayout.inflate(context, R.layout.view_floorheating, null);

        descriptionView = (TextView)rootView.findViewById(R.id.fhdeviceview_description);
        innerView = rootView.findViewById(R.id.innerview);

        tempUpView = (ImageView)rootView.findViewById(R.id.fhtempup_image);
        stateView = (ImageView)rootView.findViewById(R.id.fhview_image);
        tempDownView = (ImageView)rootView.findViewById(R.id.fhtempdown_image);

        tempView = (TextView)rootView.findViewById(R.id.fhview_temp);

        // A non-empty infoName on the module overrides the device's own name.
        if(!this.item.infoName.isEmpty()){
            descriptionView.setText(this.item.infoName);
        }
        else{
            descriptionView.setText(this.currentItem.name);
        }

        // The global settings choose a black or transparent label background and a bold or normal
        // label font.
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

        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(rootView);

        // This call attaches the click listeners, so the buttons do nothing until it has run.
        refresh();

    }

    /**
     * Each call replaces the three click listeners and repaints the colour and the text.
     */
    @Override
    protected void refresh() {

        updateStateColor();
        refreshLayout();

        tempUpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                raiseTemperature();
            }
        });

        tempDownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                lowerTemperature();
            }
        });

        // The state icon either toggles directly or routes the change through a passcode screen,
        // depending on the device's requirePasscode flag.
        stateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!currentItem.requirePasscode) {
                    toggle();
                }
                else{
                    // The passcode screen gets the device code, the opposite command and the
                    // expected passcode, so that it can send the command itself.
                    Intent intent3 = new Intent(context, PasscodeActivity.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent3.putExtra(PasscodeActivity.EXTRA_CASE, "floorheater");
                    intent3.putExtra(PasscodeActivity.EXTRA_DEVICE_CODE, currentItem.code);

                    // The local value flips before the passcode is entered, so the next toggle
                    // proposes the reverse command.
                    if(currentItem.currentValue.equalsIgnoreCase("ON")){
                        intent3.putExtra(PasscodeActivity.EXTRA_COMMAND, "OFF");
                        currentItem.currentValue = "OFF";
                    }
                    else{
                        intent3.putExtra(PasscodeActivity.EXTRA_COMMAND, "ON");
                        currentItem.currentValue = "ON";
                    }

                    // This tag tells the passcode screen which activity launched it; any other
                    // context type sends no tag.
                    if(context instanceof MainActivity){
                        intent3.putExtra(PasscodeActivity.EXTRA_CONTEXT, "MAINACTIVITY");
                    }
                    else if(context instanceof OfflineActivity){
                        intent3.putExtra(PasscodeActivity.EXTRA_CONTEXT, "OFFLINEACTIVITY");
                    }
                    intent3.putExtra(PasscodeActivity.EXTRA_PASSCODE, currentItem.passcode);
                    context.startActivity(intent3);
                    // Together with FLAG_ACTIVITY_NO_ANIMATION, overridePendingTransition(0,0)
                    // suppresses the transition animation for the two known activity types.
                    if(context instanceof MainActivity){
                        ((MainActivity)context).overridePendingTransition(0,0);
                    }
                    else if(context instanceof OfflineActivity){
                        ((OfflineActivity)context).overridePendingTransition(0,0);
                    }
                }
            }
        });

    }

    /**
     * Request code 1 comes from raiseTemperature, 2 from sendOff and 3 from sendOn, and each of
     * these redraws the tile.
     */
    @Override
    public void onResult(Object result, int resultCode) {
        switch(resultCode){
            case 1:
            case 2:
            case 3:
                refreshLayout();
                break;
        }
    }

    /**
     * Stores the values only and does not redraw.
     */
    @Override
    public void bindValues(String extraValue, String commandKey, String unit){
        this.unit = unit;
        this.value = extraValue;
        this.commandKey = commandKey;
    }

    /**
     * Every device whose deviceId matches copies its currentValue into the shared Device and
     * triggers a redraw.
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
     * The request goes out first, and then the local value flips at once, without waiting for the
     * response. For example, "on" in any letter case sends OFF and sets the value to "OFF".
     */
    public void toggle(){
        if(currentItem != null){
            if(currentItem.currentValue.equalsIgnoreCase("ON")){
                sendOff();
                currentItem.currentValue = "OFF";
            }
            else{
                sendOn();
                currentItem.currentValue = "ON";
            }
        }
    }

    @Override
    public void refreshLayout() {
        if(currentItem != null){
            // The text is cleared first, so an empty or unparsable value leaves the label blank.
            tempView.setText("");
            try{
                if(value != null && !value.isEmpty()){
                    double temperature = Double.parseDouble(value);
                    // Locale.US forces a period decimal separator, so the text can be parsed back
                    // by the arrow handlers. For example, value "21" with unit "C" displays "21.0
                    // C".
                    String tempFormatted = String.format(Locale.US, "%.1f", temperature);
                    tempView.setText(tempFormatted + " " + unit);
                }
            }
            catch(Exception e){}
            // The colour is repainted as well, since currentValue may have changed.
            updateStateColor();
        }
    }

    @Override
    public void onError(int resultCode) {
        refreshLayout();
    }

    /**
     * The match is case-sensitive and exact, so any value other than "ON" or "OFF" keeps the
     * previous background.
     */
    public void updateStateColor(){
        switch(currentItem.currentValue){
            case "ON":
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wh_on)));
                break;
            case "OFF":
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wh_off)));
                break;
        }
    }

    /**
     * The handler reads the current temperature back from the displayed text, not from the bound
     * value. For example, "21.0 C" becomes "21.0" after the unit is stripped, and "22.0" is sent.
     */
    public void raiseTemperature(){
        String currentTemp = "";
        if(tempView != null && !tempView.getText().toString().isEmpty()) {
            currentTemp = tempView.getText().toString().trim();
        }

        // The unit is removed so that only the number is left for parsing.
        if(unit != null && !unit.isEmpty()){
            currentTemp = currentTemp.replace(unit, "").trim();
        }

        double value = 0.0;

        if(currentTemp != null && !currentTemp.isEmpty()){
            try{
                value = Double.parseDouble(currentTemp);
            }
            catch(Exception e){}

            // One degree per tap, between 16.0 and 32.0, e.g. 31.5 -> 32.0. If the text fails to
            // parse, value stays 0.0 and the 16.0 floor is sent.
            value = value + 1.0;

            if(value > 32.0){
                value = 32.0;
            }
            else if(value < 16.0){
                value = 16.0;
            }
        }
        else{
            // If no temperature is shown, the handler starts at the 16.0 floor and displays it.
            value = 16.0;
            tempView.setText("16.0");
        }

        // value+"" sends Java's double text, for example "22.0".
        if(commandKey != null && !commandKey.isEmpty()){
            BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, commandKey, value+"");
            req.useCache = true;
            new RequestTask(req, this, 1, true).start("");
        }

    }

    /**
     * Request code 2 tells onResult that this was the OFF request; sendOn uses code 3 the same
     * way.
     */
    public void sendOff(){
        BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "OFF");
        req.useCache = true;
        new RequestTask(req, this, 2, true).start("");
    }

    public void sendOn(){
        BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "ON");
        req.useCache = true;
        new RequestTask(req, this, 3, true).start("");
    }

    /**
     * Only the 16.0 floor is applied here. For example, 16.5 becomes 15.5 and is then raised to
     * 16.0.
     */
    public void lowerTemperature(){
        String currentTemp = "";
        if(tempView != null && !tempView.getText().toString().isEmpty()) {
            currentTemp = tempView.getText().toString().trim();
        }

        if(unit != null && !unit.isEmpty()){
            currentTemp = currentTemp.replace(unit, "").trim();
        }

        // The value starts at 16.0, so unparsable text gives 15.0, which the floor lifts back to
        // 16.0.
        double value = 16.0;

        if(currentTemp != null && !currentTemp.isEmpty()){
            try{
                value = Double.parseDouble(currentTemp);
            }
            catch(Exception e){}

            value = value - 1.0;

            if(value < 16.0){
                value = 16.0;
            }
        }
        else{
            // With no temperature shown, 16.0 is displayed and sent unchanged, with no step
            // applied.
            tempView.setText("16.0");
        }

        if(commandKey != null && !commandKey.isEmpty()){
            BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, commandKey, value+"");
            req.useCache = true;
            // This request uses code 4.
            new RequestTask(req, this, 4, true).start("");
        }

    }
}
