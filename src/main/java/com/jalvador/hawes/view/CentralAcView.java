/*
 * Shows one central air-conditioning device as a grid tile and turns taps on its controls into
 * value requests sent through ApiRequests and RequestTask. The zone's shape picks the layout: only
 * square zones get the mode text, the heat/cool switch and the fan icon, while other shapes get a
 * hidden action image instead. bindValues stores the current temperature, speed, mode, fan and
 * power values and their addresses, and builds ThresholdTable lookups for speed and mode.
 * refreshLayout and the update* methods then paint those fields onto the views. Temperature taps
 * read the number back from the displayed text, so the view text is the source for the next
 * setpoint.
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
import com.jalvador.hawes.data.objects.TextLayoutConfig;
import com.jalvador.hawes.data.objects.ThresholdTable;
import com.jalvador.hawes.data.objects.ThresholdValue;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class CentralAcView extends BaseItemView {

    /**
     * Built from the mode attribute string in bindValues or updateTempText; cycleTemp walks it to
     * pick the next mode entry.
     */
    ThresholdTable modeSetpoints;
    ThresholdTable speedSetpoints;

    private View rootView = null;
    private View innerView = null;
    String unitCode = "";
    String value = "";
    String speed = "";

    String tempAddress = "";
    String speedAddress = "";
    String speedAttribute = "";
    String powerState = "";
    String powerAddress = "";

    String fanState = "";
    String fanAddress = "";
    String modeName = "";


    String modeAttribute = "";
    String setpointValue = "";
    String modeAddress = "";

    /**
     * Holds the mode passed to bindValues; the wind buttons check it against 6 to choose raw-value
     * stepping over entry stepping.
     */
    int modeCode = -1;

    /**
     * Cached current entries: updateSpeedText and updateTempText show these directly while they
     * are non-null and do a fresh table lookup only when they are null.
     */
    ThresholdValue speedItem = null;
    ThresholdValue tempItem = null;
    /**
     * Gives the unit text appended to the temperature, plus the lower bound and start value
     * (getHeight), upper bound (getWidth) and step (getScale) used by the temperature buttons.
     */
    TextLayoutConfig units = null;
    Context context;
    ModuleDisplay zone;

    private TextView descriptionView;

    private ImageView acImage;
    private ImageView tempUpImage;
    private ImageView tempDownImage;
    private ImageView windUpImage;
    private ImageView windDownImage;
    private TextView tempView;
    private TextView windView;
    private TextView modeView;
    private ImageView heatSwitchImage;

    private ImageView fanImage;

    private ImageView actionImage;

    public CentralAcView(Context context, ModuleDisplay zone, Device currentDevice) {
        super(context);
        this.context = context;
        this.currentItem = currentDevice;
        this.zone = zone;

        // A zone taller than wide gets the portrait layout, wider than tall the landscape layout,
        // and a square zone the extended layout; every pair of ints matches one branch, so
        // rootView is always set.
        if (zone.height > zone.width) {
            rootView = inflate(context, R.layout.view_centralac, null);
        } else if (zone.height < zone.width) {
            rootView = inflate(context, R.layout.view_centralac_lscp, null);
        } else if (zone.height == zone.width) {
            rootView = inflate(context, R.layout.view_centralac_ext, null);
        }

        tempItem = null;

        descriptionView = (TextView) rootView.findViewById(R.id.centraldeviceview_description);
        innerView = rootView.findViewById(R.id.innerview);

        acImage = (ImageView) rootView.findViewById(R.id.centralacview_image);

        tempUpImage = (ImageView) rootView.findViewById(R.id.centralactempup_image);
        tempDownImage = (ImageView) rootView.findViewById(R.id.centralactempdown_image);
        windUpImage = (ImageView) rootView.findViewById(R.id.centralacwindup_image);
        windDownImage = (ImageView) rootView.findViewById(R.id.centralacwinddown_image);

        tempView = (TextView) rootView.findViewById(R.id.centralacview_temp);
        windView = (TextView) rootView.findViewById(R.id.centralacwindview_value);

        // modeView, heatSwitchImage and fanImage are looked up only for square zones and stay null
        // otherwise, so any code that touches them has to stay behind the same height == width
        // check.
        if (zone.height == zone.width) {
            modeView = (TextView) rootView.findViewById(R.id.centralacview_mode);
            heatSwitchImage = (ImageView) rootView.findViewById(R.id.centralacheatswitchview_image);
            fanImage = (ImageView) rootView.findViewById(R.id.centralacview_fan);

        } else {
            actionImage = (ImageView) rootView.findViewById(R.id.centralacactionview_image);
            actionImage.setVisibility(INVISIBLE);
        }

        // An empty infoName falls back to the device name, so the tile always has a title.
        if (!zone.infoName.isEmpty()) {
            descriptionView.setText(zone.infoName);
        } else {
            descriptionView.setText(currentDevice.name);
        }

        if (HawesSettings.isModuleTextBackgrounds()) {
            descriptionView.setBackgroundColor(getResources().getColor(R.color.command_black));
        } else {
            descriptionView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        int textFormat = HawesSettings.isModuleTextBold() ? Typeface.BOLD : Typeface.NORMAL;
        descriptionView.setTypeface(null, textFormat);

        // The inflated layout fills this view before refresh, which reads currentItem and zone
        // already set above, attaches the click listeners.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(rootView);
        refresh();
    }

    @Override
    protected void refresh() {
        // Starts with an empty unit config so the temperature buttons have bounds before
        // bindValues supplies the real unit code.
        units = new TextLayoutConfig("");

        updatePowerColor();

        tempUpImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                increaseTemp();
            }
        });

        tempDownImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                decreaseTemp();
            }
        });

        // speedAttribute is still empty when the constructor calls refresh, so speed text is
        // painted here only on later calls after bindValues.
        if (speedAttribute != null && !speedAttribute.isEmpty()) {
            updateSpeedText();
        }

        // Square zones also wire the fan, heat switch and mode controls; both branches make the AC
        // image toggle the device, through the passcode screen when the device needs one.
        if (zone.height == zone.width) {
            updateTempText();

            acImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPasscode();
                }
            });

            fanImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFan();
                }
            });

            heatSwitchImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    togglePower();
                }
            });

            modeView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cycleTemp();
                }
            });
        } else {
            acImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPasscode();
                }
            });
        }


        windDownImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no speed table the down button just sends OFF to the speed address instead
                // of stepping through entries.
                if (speedSetpoints == null || speedSetpoints.getEntries().isEmpty()) {
                    speedOff();
                    return;
                }

                // mode 6 steps from the raw speed value instead of the current entry
                if (modeCode == 6) {
                    stepSpeedDown();
                } else {
                    decreaseSpeed();
                }
            }
        });

        windUpImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no speed table the up button sends ON to the speed address.
                if (speedSetpoints == null || speedSetpoints.getEntries().isEmpty()) {
                    speedOn();
                    return;
                }

                // As with the down button, mode 6 looks up the entry above the raw speed number
                // rather than the one after the cached entry.
                if (modeCode == 6) {
                    stepSpeedUp();
                } else {
                    increaseSpeed();
                }
            }
        });
    }

    /**
     * Stores every bound value and address and resolves the speed and mode table entries; only
     * square zones keep power, fan and mode data, so other zones clear those fields to empty
     * strings.
     */
    @Override
    public void bindValues(String value, String address, String speedAddress, String speed, String unit, String speedAttribute, int mode, String modeAttribute, String modeValue, String modeAddress, String modeName, String fanStatus, String fanAddress, String powerStatus, String powerAddress) {
        this.unitCode = unit;
        units = new TextLayoutConfig(unitCode);

        this.value = value;
        this.speed = speed;

        this.modeCode = mode;

        this.tempAddress = address;
        this.speedAddress = speedAddress;
        this.speedAttribute = speedAttribute;


        // The table is rebuilt on each bind, so a changed attribute string takes effect on the
        // next call.
        speedSetpoints = new ThresholdTable(speedAttribute);

        // Any exception while finding the entry for the current speed or reading its value clears
        // speedItem and shows "...", so updateSpeedText will try the lookup again.
        if (speedAttribute != null && !speedAttribute.isEmpty()) {
            try {
                speedItem = speedSetpoints.findByThreshold(speed);
                windView.setText(speedItem.value);
            } catch (Exception e) {
                speedItem = null;
                windView.setText("...");
            }
        }

        if (zone.height == zone.width) {
            this.powerState = powerStatus;
            this.powerAddress = powerAddress;

            this.fanState = fanStatus;
            this.fanAddress = fanAddress;
            this.modeName = modeName;

            this.modeAttribute = modeAttribute;
            this.setpointValue = modeValue;
            this.modeAddress = modeAddress;
            modeSetpoints = new ThresholdTable(modeAttribute);

            // Same lookup for the mode: the bound modeValue is matched in the mode table and its
            // entry text is shown, or "..." on failure.
            try {
                tempItem = modeSetpoints.findByThreshold(this.setpointValue);
                modeView.setText(tempItem.value);
            } catch (Exception e) {
                tempItem = null;
                modeView.setText("...");
            }

        } else {
            // Empty strings rather than null keep the isEmpty checks in the send methods from
            // running for non-square zones.
            this.powerState = "";
            this.powerAddress = "";

            this.fanState = "";
            this.fanAddress = "";

            this.modeAttribute = "";
            this.modeName = "";
            this.setpointValue = "";
            this.modeAddress = "";
        }

    }

    /**
     * Both callbacks are empty, so the flag numbers given to RequestTask do not change anything
     * here and no reply updates the view.
     */
    @Override
    public void onResult(Object result, int flag) {
    }

    @Override
    public void onError(int flag) {
    }

    @Override
    public void checkItemChange(ArrayList<Device> devices) {
        for (Device newItem : devices) {
            // Only currentValue is copied from the matching device, and refreshLayout runs once
            // for each matching entry in the list.
            if (newItem.deviceId == currentItem.deviceId) {
                currentItem.currentValue = newItem.currentValue;
                refreshLayout();
            }
        }
    }

    /**
     * Repaints every view from the stored fields; nothing is painted while currentItem is null.
     */
    @Override
    public void refreshLayout() {
        if (currentItem != null) {
            tempView.setText("");

            try {
                if (value != null && !value.isEmpty()) {

                    // Example: value "21.456" with unit text "C" shows "21.5 C"; a value that does
                    // not parse leaves the text blank, because it was cleared just above.
                    double roundedTemp = Double.parseDouble(value);
                    // String.format uses the default locale, so the decimal mark can be a comma;
                    // the temperature buttons turn a comma back into a dot before parsing.
                    tempView.setText(String.format("%.1f", roundedTemp) + " " + ((units != null) ? units.getText() : ""));
                }

            } catch (Exception e) {
            }

            if (zone.height == zone.width) {
                try {
                    if (setpointValue != null && !setpointValue.isEmpty() && tempItem != null) {
                        modeView.setText(tempItem.value);
                    }
                } catch (Exception e) {
                }
            }

            // Without a speed table the raw speed is shown with "speed" removed in any case, for
            // example "Speed 2" becomes "2".
            if (speedAttribute == null || speedAttribute.isEmpty()) {
                windView.setText(speed.toLowerCase().replace("speed", "").trim());
            }

            updatePowerColor();

            // These views exist only in square zones, so their icon updates are limited to that
            // case.
            if (zone.height == zone.width) {
                updateFanIcon();
                updateModeIcon();

                updateTempText();
            }

            if (speedAttribute != null && !speedAttribute.isEmpty()) {
                updateSpeedText();
            }
        }
    }

    /**
     * Flips powerState between ON and OFF and sends the new value to powerAddress; an empty or
     * null powerState does nothing, and any value other than ON counts as OFF.
     */
    public void toggleFan() {
        if (powerState != null && !powerState.isEmpty()) {
            if (powerState.equalsIgnoreCase("ON")) {
                powerState = "OFF";
                powerOff();
            } else {
                powerState = "ON";
                powerOn();
            }
        }
    }

    /**
     * Flips fanState between ON and OFF and sends the new value to fanAddress; an empty or null
     * fanState does nothing.
     */
    public void togglePower() {
        if (fanState != null && !fanState.isEmpty()) {
            if (fanState.equalsIgnoreCase("ON")) {
                fanState = "OFF";
                fanOff();
            } else {
                fanState = "ON";
                fanOn();
            }
        }
    }

    /**
     * Toggles at once when no passcode is required; otherwise it opens PasscodeActivity carrying
     * the device code, the opposite command and the passcode.
     */
    public void openPasscode() {
        if (!currentItem.requirePasscode) {
            toggleDevice();
        } else {
            Intent intentPasscode = new Intent(context, PasscodeActivity.class);
            intentPasscode.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intentPasscode.putExtra(PasscodeActivity.EXTRA_CASE, "hvac");
            intentPasscode.putExtra(PasscodeActivity.EXTRA_DEVICE_CODE, currentItem.code);

            // currentItem.currentValue is flipped as soon as the passcode screen opens, before
            // that screen runs.
            if (currentItem.currentValue.equalsIgnoreCase("ON")) {
                intentPasscode.putExtra(PasscodeActivity.EXTRA_COMMAND, "OFF");
                currentItem.currentValue = "OFF";
            } else {
                intentPasscode.putExtra(PasscodeActivity.EXTRA_COMMAND, "ON");
                currentItem.currentValue = "ON";
            }

            intentPasscode.putExtra(PasscodeActivity.EXTRA_PASSCODE, currentItem.passcode);

            // EXTRA_CONTEXT tells the passcode screen which of the two activities started it; any
            // other context sends no such extra.
            if (context instanceof MainActivity) {
                intentPasscode.putExtra(PasscodeActivity.EXTRA_CONTEXT, "MAINACTIVITY");
            } else if (context instanceof OfflineActivity) {
                intentPasscode.putExtra(PasscodeActivity.EXTRA_CONTEXT, "OFFLINEACTIVITY");
            }
            context.startActivity(intentPasscode);

            // Along with FLAG_ACTIVITY_NO_ANIMATION, passing 0, 0 turns off the switch animation
            // on both supported activities.
            if (context instanceof MainActivity) {
                ((MainActivity) context).overridePendingTransition(0, 0);
            } else if (context instanceof OfflineActivity) {
                ((OfflineActivity) context).overridePendingTransition(0, 0);
            }
        }

    }

    /**
     * Flips the cached currentValue first and then sends the matching ON or OFF request for the
     * device code.
     */
    public void toggleDevice() {
        if (currentItem != null) {
            if (currentItem.currentValue.equalsIgnoreCase("ON")) {
                currentItem.currentValue = "OFF";
                deviceOff();
            } else {
                currentItem.currentValue = "ON";
                deviceOn();
            }
        }
    }

    /**
     * Fills the mode text for square zones, from the cached tempItem if there is one, or else by
     * rebuilding the mode table and looking up setpointValue; every missing input or failed lookup
     * shows "..." and clears tempItem.
     */
    public void updateTempText() {
        if (tempItem != null) {
            modeView.setText(tempItem.value);
            return;
        }

        if (modeAttribute != null && !modeAttribute.isEmpty()) {
            modeSetpoints = new ThresholdTable(modeAttribute);
            if (modeSetpoints != null && modeSetpoints.getEntries() != null && !modeSetpoints.getEntries().isEmpty()) {
                if (setpointValue != null && !setpointValue.isEmpty()) {
                    try {
                        tempItem = modeSetpoints.findByThreshold(setpointValue);
                        modeView.setText(tempItem.value);
                    } catch (Exception e) {
                        tempItem = null;
                        modeView.setText("...");
                    }
                } else {
                    modeView.setText("...");
                    tempItem = null;
                }
            } else {
                modeView.setText("...");
                tempItem = null;
            }
        } else {
            modeView.setText("...");
            tempItem = null;
        }
    }

    /**
     * Same as updateTempText but for the wind text: cached speedItem first, then a fresh lookup of
     * the speed value in a rebuilt table, with "..." whenever that fails.
     */
    public void updateSpeedText() {
        if (speedItem != null) {
            windView.setText(speedItem.value);
            return;
        }

        if (speedAttribute != null && !speedAttribute.isEmpty()) {
            speedSetpoints = new ThresholdTable(speedAttribute);
            if (speedSetpoints != null && speedSetpoints.getEntries() != null && !speedSetpoints.getEntries().isEmpty()) {
                if (speed != null && !speed.isEmpty()) {
                    try {
                        speedItem = speedSetpoints.findByThreshold(speed);
                        windView.setText(speedItem.value);
                    } catch (Exception e) {
                        speedItem = null;
                        windView.setText("...");
                    }
                } else {
                    windView.setText("...");
                    speedItem = null;
                }
            } else {
                windView.setText("...");
                speedItem = null;
            }
        } else {
            windView.setText("...");
            speedItem = null;
        }
    }

    /**
     * Picks the tile background from the device value: ON uses the on colour and, in non-square
     * zones, the stop icon; OFF uses the off colour and the play icon. Any other value leaves both
     * unchanged, and a null value makes the String switch throw.
     */
    public void updatePowerColor() {

        switch (currentItem.currentValue) {
            case "ON":
                if (zone.height != zone.width) {
                    actionImage.setBackgroundResource(R.drawable.stop);
                }
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_split_on)));
                break;
            case "OFF":
                if (zone.height != zone.width) {
                    actionImage.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
                }
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_split_off)));
                break;

        }
    }

    /**
     * The icon is chosen from fanState and modeName: ON with a mode name starting "COOL" shows the
     * cool icon and other ON cases the heat icon, while OFF shows the opposite icon; other values
     * leave it unchanged.
     */
    public void updateModeIcon() {
        switch (fanState) {
            case "ON":
                if (modeName.startsWith("COOL")) {
                    heatSwitchImage.setBackgroundResource(R.drawable.i_d_ac_cool);
                    break;
                }
                heatSwitchImage.setBackgroundResource(R.drawable.i_d_ac_heat);
                break;
            case "OFF":
                if (modeName.startsWith("COOL")) {
                    heatSwitchImage.setBackgroundResource(R.drawable.i_d_ac_heat);
                    break;
                }
                heatSwitchImage.setBackgroundResource(R.drawable.i_d_ac_cool);
                break;
        }
    }

    /**
     * The fan icon follows powerState: ON shows the running fan, OFF the stopped fan, and any
     * other value leaves the icon as it is.
     */
    public void updateFanIcon() {
        switch (powerState) {
            case "ON":
                fanImage.setBackgroundResource(R.drawable.i_d_fan);
                break;
            case "OFF":
                fanImage.setBackgroundResource(R.drawable.i_d_fan_off);
                break;

        }
    }


    /**
     * The power and fan senders only run when their address is set, which holds only for square
     * zones after bindValues.
     */
    public void powerOn() {
        if (powerAddress != null && !powerAddress.isEmpty()) {
            BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, powerAddress, "ON");
            req.useCache = true;
            RequestTask task = new RequestTask(req, this, 6, true);
            task.start("");
        }
    }

    public void powerOff() {
        if (powerAddress != null && !powerAddress.isEmpty()) {
            BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, powerAddress, "OFF");
            req.useCache = true;
            RequestTask task = new RequestTask(req, this, 7, true);
            task.start("");
        }
    }

    public void fanOn() {
        if (fanAddress != null && !fanAddress.isEmpty()) {
            BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, fanAddress, "ON");
            req.useCache = true;
            RequestTask task = new RequestTask(req, this, 8, true);
            task.start("");
        }
    }

    public void fanOff() {
        if (fanAddress != null && !fanAddress.isEmpty()) {
            BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, fanAddress, "OFF");
            req.useCache = true;
            RequestTask task = new RequestTask(req, this, 9, true);
            task.start("");
        }
    }

    /**
     * Reads the number from the displayed temperature, strips the unit text, adds one step and
     * caps at the upper bound; for example, "22.0 C" with step 0.5 and upper bound 30 sends
     * "22.5".
     */
    public void increaseTemp() {
        String currentTempText = (tempView != null) ? tempView.getText().toString().trim() : "";

        if (units != null && !units.getText().isEmpty()) {
            currentTempText = currentTempText.replace(units.getText(), "").trim();
        }

        // The lower bound is the starting value, used when no temperature is shown.
        double newTemp = units.getHeight();
        if (currentTempText != null && !currentTempText.isEmpty()) {
            double currentTemp;
            try {
                // Commas become dots so text formatted in a comma locale still parses; unparseable
                // text counts as 0 and then gets the step added.
                currentTemp = Double.parseDouble(currentTempText.replace(',', '.'));
            } catch (Exception e) {
                currentTemp = 0;
            }

            newTemp = currentTemp + units.getScale();

            if (newTemp > units.getWidth()) {
                newTemp = units.getWidth();
            }
        } else {
            // With no temperature on screen the lower bound is shown and sent as the new setpoint.
            tempView.setText(String.format("%.1f", units.getHeight()));
        }

        if (tempAddress != null && !tempAddress.isEmpty()) {
            // The double is turned into text with string concatenation, so a whole number is sent
            // as, for example, "23.0".
            BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, tempAddress, newTemp + "");
            req.useCache = true;
            RequestTask task = new RequestTask(req, this, 1, true);
            task.start("");
        }
    }

    /**
     * Device ON/OFF requests go to the device code, not to one of the bound addresses.
     */
    public void deviceOff() {
        BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "OFF");
        req.useCache = true;
        RequestTask task = new RequestTask(req, this, 2, true);
        task.start("");
    }

    public void deviceOn() {
        BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "ON");
        req.useCache = true;
        RequestTask task = new RequestTask(req, this, 3, true);
        task.start("");
    }

    /**
     * Used by the wind buttons only when there is no speed table; note that the speed address is
     * not checked here.
     */
    public void speedOn() {
        BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, speedAddress, "ON");
        req.useCache = true;
        RequestTask task = new RequestTask(req, this, 5, true);
        task.start("");
    }

    public void speedOff() {
        BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, speedAddress, "OFF");
        req.useCache = true;
        RequestTask task = new RequestTask(req, this, 6, true);
        task.start("");
    }

    /**
     * Mirror of increaseTemp: one step is subtracted and the result is kept at or above the lower
     * bound, so "16.0" with lower bound 16 and step 0.5 sends "16.0".
     */
    public void decreaseTemp() {
        String currentTempText = (tempView != null) ? tempView.getText().toString().trim() : "";

        if (units != null && !units.getText().isEmpty()) {
            currentTempText = currentTempText.replace(units.getText(), "").trim();
        }

        double newTemp = units.getHeight();
        if (currentTempText != null && !currentTempText.isEmpty()) {
            double currentTemp;
            try {
                currentTemp = Double.parseDouble(currentTempText.replace(',', '.'));
            } catch (Exception e) {
                currentTemp = 0;
            }
            newTemp = currentTemp - units.getScale();


            if (newTemp < units.getHeight()) {
                newTemp = units.getHeight();
            }
        } else {
            tempView.setText(String.format("%.1f", units.getHeight()));
        }

        if (tempAddress != null && !tempAddress.isEmpty()) {
            BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, tempAddress, newTemp + "");
            req.useCache = true;
            RequestTask task = new RequestTask(req, this, 4, true);
            task.start("");
        }
    }


    /**
     * Moves the mode to the entry after tempItem in the mode table, shows its text and sends that
     * entry's threshold to modeAddress; with no table or no current entry it only shows "...".
     */
    public void cycleTemp() {

        if (modeSetpoints != null && !modeSetpoints.getEntries().isEmpty() && tempItem != null) {
            try {
                tempItem = modeSetpoints.nextAfter(tempItem);

                modeView.setText(tempItem.value);
            } catch (Exception e) {
                modeView.setText("...");
            }

            // If nextAfter throws, tempItem keeps its old entry and that threshold is still sent;
            // if it yields null, reading its text fails, "..." shows and nothing is sent.
            if (tempItem != null && modeAddress != null && !modeAddress.isEmpty()) {
                BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, modeAddress, tempItem.threshold + "");
                req.useCache = true;
                RequestTask task = new RequestTask(req, this, 8, true);
                task.start("");

            }
        } else {
            modeView.setText("...");
        }
    }

    /**
     * Steps to the next speed entry and sends its threshold; since speedItem is updated here,
     * repeated taps keep moving up the table.
     */
    public void increaseSpeed() {
        if (speedSetpoints != null && !speedSetpoints.getEntries().isEmpty() && speedItem != null) {
            try {
                speedItem = speedSetpoints.nextAfter(speedItem);

                windView.setText(speedItem.value);
            } catch (Exception e) {
                windView.setText("...");
            }

            if (speedItem != null && speedAddress != null && !speedAddress.isEmpty()) {
                BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, speedAddress, speedItem.threshold + "");
                req.useCache = true;
                RequestTask task = new RequestTask(req, this, 8, true);
                task.start("");

            }
        } else {
            windView.setText("...");
        }
    }

    /**
     * Steps to the previous speed entry and sends its threshold; without a current entry it only
     * shows "...".
     */
    public void decreaseSpeed() {
        if (speedSetpoints != null && !speedSetpoints.getEntries().isEmpty() && speedItem != null) {
            try {
                speedItem = speedSetpoints.previousBefore(speedItem);

                windView.setText(speedItem.value);
            } catch (Exception e) {
                windView.setText("...");
            }

            if (speedItem != null && speedAddress != null && !speedAddress.isEmpty()) {
                BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, speedAddress, speedItem.threshold + "");
                req.useCache = true;
                RequestTask task = new RequestTask(req, this, 8, true);
                task.start("");

            }
        } else {
            windView.setText("...");
        }
    }

    /**
     * Used in mode 6: it still requires a current speedItem, but looks up the entry above the raw
     * bound speed number instead of stepping from that entry.
     */
    public void stepSpeedUp() {
        if (speedSetpoints != null && !speedSetpoints.getEntries().isEmpty() && speedItem != null) {
            try {
                // For example speed "Speed 3" parses to 3.0; because the speed field is only set
                // in bindValues, repeated taps look up from the same number until the next bind.
                speedItem = speedSetpoints.lookupAbove(Double.parseDouble(speed.toLowerCase().replace("speed", "").trim()));

                windView.setText(speedItem.value);
            } catch (Exception e) {
                windView.setText("...");
            }

            if (speedItem != null && speedAddress != null && !speedAddress.isEmpty()) {
                BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, speedAddress, speedItem.threshold + "");
                req.useCache = true;
                RequestTask task = new RequestTask(req, this, 8, true);
                task.start("");
            }
        } else {
            windView.setText("...");
        }
    }

    /**
     * Mode 6 counterpart of stepSpeedUp, looking up the entry below the raw speed number and
     * sending its threshold.
     */
    public void stepSpeedDown() {
        if (speedSetpoints != null && !speedSetpoints.getEntries().isEmpty() && speedItem != null) {
            try {
                speedItem = speedSetpoints.lookupBelow(Double.parseDouble(speed.toLowerCase().replace("speed", "").trim()));

                windView.setText(speedItem.value);
            } catch (Exception e) {
                windView.setText("...");
            }

            if (speedItem != null && speedAddress != null && !speedAddress.isEmpty()) {
                BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, speedAddress, speedItem.threshold + "");
                req.useCache = true;
                RequestTask task = new RequestTask(req, this, 8, true);
                task.start("");
            }
        } else {
            windView.setText("...");
        }
    }
}
