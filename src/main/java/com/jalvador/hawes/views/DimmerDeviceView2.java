/*
 * Renders a dimmable device as a tile whose background blends between the outlet off and on colors
 * according to a 0–100 level, with a seek bar to set the level and an image that toggles the
 * device. The device's currentValue string is the shared state: refresh and refreshLayout turn it
 * into "0", "100" or a numeric percent, and set the on flag and the bar to match. Releasing the
 * bar or toggling sets ignoreUpdates, so the next checkItemChange poll is dropped once instead of
 * replacing the local value. On a 1x1 tile the bar is hidden and the label carries no percentage.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.BaseItemView;

import java.util.ArrayList;

public class DimmerDeviceView2 extends BaseItemView {
    private View root = null;
    private View innerView = null;
    /**
     * Tile settings: width and height decide whether the bar shows, and a non-empty infoName
     * replaces the device name in the label.
     */
    ModuleDisplay item;
    private SeekBar seekBar;

    private TextView description;
    private ImageView image;
    /**
     * Tracks whether the level is nonzero; toggle reads it to choose the next value, so it must
     * stay in step with currentValue.
     */
    boolean on = false;
    /**
     * Set after a local change and cleared by the next checkItemChange or by onError, so exactly
     * one incoming poll result is skipped rather than reverting the user's choice.
     */
    boolean ignoreUpdates = false;


    public DimmerDeviceView2(Context context, ModuleDisplay item, Device device) {
        super(context);
        this.currentItem = device;
        this.item = item;

        root = inflate(context, R.layout.view_socketdimmerdevice, null);
        description = (TextView) root.findViewById(R.id.socketdimmerdeviceview_description);
        innerView = root.findViewById(R.id.innerview);
        image = (ImageView) root.findViewById(R.id.dimmersocketdeviceview_image);
        seekBar = (SeekBar) root.findViewById(R.id.socketseekBar);
        // Tints the bar's progress drawable white so it stands out on the colored tile.
        seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        if (!this.item.infoName.isEmpty())
            description.setText(this.item.infoName);
        else
            description.setText(this.currentItem.name);


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        root.setLayoutParams(lp);
        addView(root);
        refresh();

    }


    /**
     * Sets the first state from currentValue and attaches the listeners. "0" or "OFF" in any case
     * becomes "0". Any other text must parse as an int, or the catch falls back to "0". For
     * example, "45" gives the full on color with the bar at 45, while "ON" sets the on color,
     * fails parseInt and ends up off. The background here is never blended; blending starts once
     * the bar or refreshLayout changes it.
     */
    @Override
    protected void refresh() {
        if (currentItem.currentValue.equalsIgnoreCase("0") || currentItem.currentValue.equalsIgnoreCase("OFF")) {
            currentItem.currentValue = "0";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_off)));
            on = false;
        } else {
            try {
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_on)));
                on = true;
                seekBar.setProgress(Integer.parseInt(currentItem.currentValue));
            } catch (Exception e) {
                currentItem.currentValue = "0";
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_off)));
                on = false;
            }
        }

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // A 1x1 tile has no room for the bar, so GONE also removes it from layout.
        if (item.width == 1 && item.height == 1) {
            seekBar.setVisibility(View.GONE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
        }


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last value from onProgressChanged so onStopTrackingTouch can commit it.
            private int progress = 0;

            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;
                if (item.width != 1 || item.height != 1) {
                    if (!item.infoName.isEmpty())
                        description.setText(item.infoName + " " + progress + "%");
                    else
                        description.setText(currentItem.name + " " + progress + "%");
                }

                // Passes progress/100 as the blend ratio, so a level of 25 blends with 0.25.
                innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_outlet_off), getResources().getColor(R.color.template_outlet_on), progress / 100f)));

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is committed only on release, so dragging alone leaves currentValue
                // unchanged.
                currentItem.currentValue = "" + progress;
                applyProgress(progress);
            }
        });
    }


    /**
     * Records a level the user picked: flags the next poll to be ignored and sets on for any
     * nonzero level. The caller has already stored the value itself.
     */
    public void applyProgress(int progress) {
        this.ignoreUpdates = true;
        if (progress != 0) {
            on = true;
        } else {
            on = false;
        }
    }


    /**
     * Tag 1 redraws from the current value; other tags do nothing.
     */
    @Override
    public void onResult(Object result, int tag) {
        switch (tag) {
            case 1:
                refreshLayout();
                break;

        }

    }

    /**
     * Applies a polled device list. It is skipped while the bar is pressed, and skipped once after
     * a local change, which also clears the flag. Devices are matched by deviceId, and each match
     * copies the remote value and redraws.
     */
    @Override
    public void checkItemChange(ArrayList<Device> result) {
        if (!seekBar.isPressed() && !ignoreUpdates) {
            for (Device device : result) {
                if (device.deviceId == currentItem.deviceId) {
                    currentItem.currentValue = device.currentValue;
                    refreshLayout();
                }
            }
        } else if (ignoreUpdates)
            ignoreUpdates = false;
    }

    /**
     * A failed request lets polled updates apply again.
     */
    @Override
    public void onError(int tag) {
        ignoreUpdates = false;
    }

    /**
     * Flips the value between "OFF" and "ON" from the on flag, redraws, and stores the result in
     * the shared demo device.
     */
    public void toggle() {
        // Set before the value changes so the following poll cannot undo the toggle.
        ignoreUpdates = true;
        if (on)
            currentItem.currentValue = "OFF";
        else
            currentItem.currentValue = "ON";
        // refreshLayout turns "ON"/"OFF" into "100"/"0", so the normalized value is what gets
        // copied out below.
        refreshLayout();
        for (Device d : MainDemoActivity.items)
            if (d.deviceId == currentItem.deviceId)
                d.currentValue = currentItem.currentValue;
    }


    /**
     * Redraws from currentValue in two stages. On tiles larger than 1x1, the first stage moves the
     * bar and the label. A value containing "100" or "ON" becomes 100, "0" or "OFF" becomes 0, and
     * other text is parsed as a percent, with unparseable text treated as 100. The second stage
     * runs for every tile and sets the background and on flag, blending for values strictly
     * between 0 and 100. For example, "60" puts the bar at 60, labels it "60%" and blends with
     * 0.6.
     */
    @Override
    public void refreshLayout() {
        if (!(item.width == 1 && item.height == 1)) {
            try {
                if (currentItem.currentValue.contains("100") || currentItem.currentValue.contains("ON")) {
                    currentItem.currentValue = "100";
                    seekBar.setProgress(100);
                    on = true;
                } else if (currentItem.currentValue.equalsIgnoreCase("0") || currentItem.currentValue.contains("OFF")) {
                    currentItem.currentValue = "0";
                    seekBar.setProgress(0);
                    on = false;
                } else {
                    try {
                        seekBar.setProgress(Integer.parseInt(currentItem.currentValue));
                        innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_outlet_off), getResources().getColor(R.color.template_outlet_on), Integer.parseInt(currentItem.currentValue) / 100f)));
                    } catch (Exception e) {
                        currentItem.currentValue = "100";
                        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_on)));
                    }


                    if (!item.infoName.isEmpty())
                        description.setText(item.infoName + " " + currentItem.currentValue + "%");
                    else
                        description.setText(currentItem.name + " " + currentItem.currentValue + "%");

                    on = true;
                }
                seekBar.invalidate();
            } catch (Exception e) {
                currentItem.currentValue = "0";
                seekBar.setProgress(0);
                on = false;
            }
        }

        // Each recognized case returns early. Only text that fails to parse falls through to the
        // off state at the end, so "abc" on a 1x1 tile ends at "0".
        if (currentItem.currentValue.equalsIgnoreCase("0") || currentItem.currentValue.equalsIgnoreCase("OFF")) {
            currentItem.currentValue = "0";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_off)));
            on = false;
            return;
        } else if (currentItem.currentValue.equalsIgnoreCase("100") || currentItem.currentValue.equalsIgnoreCase("ON")) {
            currentItem.currentValue = "100";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_on)));
            on = true;
            return;
        } else {
            try {
                innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_outlet_off), getResources().getColor(R.color.template_outlet_on), Integer.parseInt(currentItem.currentValue) / 100f)));
                on = true;
                return;
            } catch (Exception e) {
            }
        }
        currentItem.currentValue = "0";
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_off)));
        on = false;

    }

}
