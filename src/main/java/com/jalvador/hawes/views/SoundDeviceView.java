/*
 * Renders a sound device as a tile whose background blends between the sound off and on colors
 * according to a 0–100 volume level, with a seek bar to set it and an image that toggles it. The
 * device's currentValue string is the shared state; refresh and refreshLayout normalize it to "0",
 * "100" or a numeric percent and keep the on flag and the bar in step. An empty value counts as
 * off throughout. After a bar release or a toggle, ignoreUpdates makes the next checkItemChange
 * poll be dropped once. On a 1x1 tile the bar is hidden and the label shows no percentage.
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

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.BaseItemView;

import java.util.ArrayList;

public class SoundDeviceView extends BaseItemView {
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
     * Tracks whether the volume is nonzero; toggle reads it to pick "ON" or "OFF".
     */
    boolean on = false;
    /**
     * Set after a local change and cleared by the next checkItemChange or by onError, so one
     * polled result is dropped instead of overwriting the local value.
     */
    boolean ignoreUpdates = false;


    public SoundDeviceView(Context context, ModuleDisplay item, Device device) {
        super(context);
        this.currentItem = device;
        this.item = item;
        root = inflate(context, R.layout.view_sound, null);
        description = (TextView) root.findViewById(R.id.dimmerdeviceview_description);
        innerView = root.findViewById(R.id.innerview);
        image = (ImageView) root.findViewById(R.id.sounddeviceview_image);
        seekBar = (SeekBar) root.findViewById(R.id.seekBar);
        // Tints the bar's progress drawable white against the colored tile.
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
     * Sets the first state and attaches the listeners. Empty text, "0" or "OFF" in any case
     * becomes "0" with the off color. Any other text must parse as an int for the bar. For
     * example, "70" gives the full on color and a bar at 70, while "ON" fails parsing and is reset
     * to "0" with the bar at 0.
     */
    @Override
    protected void refresh() {
        if (!currentItem.currentValue.isEmpty()) {
            if (currentItem.currentValue.equalsIgnoreCase("0") || currentItem.currentValue.equalsIgnoreCase("OFF")) {
                currentItem.currentValue = "0";
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_sound_off)));
                on = false;
            } else {
                try {
                    innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_sound_on)));
                    on = true;
                    seekBar.setProgress(Integer.parseInt(currentItem.currentValue));
                } catch (Exception e) {
                    currentItem.currentValue = "0";
                    innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_sound_off)));
                    on = false;
                    seekBar.setProgress(0);
                }
            }
        } else {
            currentItem.currentValue = "0";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_sound_off)));
            on = false;
        }

        // A 1x1 tile has no room for the bar, so GONE also removes it from layout.
        if (item.width == 1 && item.height == 1) {
            seekBar.setVisibility(View.GONE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
        }

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();

            }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last value from onProgressChanged so the release handler can commit it.
            private int progress = 0;

            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;
                // Passes progress/100 as the blend ratio, so a volume of 40 blends with 0.4.
                innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_sound_off), getResources().getColor(R.color.template_sound_on), progress / 100f)));

                if (item.width != 1 || item.height != 1) {
                    if (!item.infoName.isEmpty())
                        description.setText(item.infoName + " " + progress + "%");
                    else
                        description.setText(currentItem.name + " " + progress + "%");
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is committed only when the touch ends, so intermediate drag positions
                // never reach currentValue.
                currentItem.currentValue = "" + progress;
                applyProgress(progress);
            }
        });
    }


    /**
     * Records a volume the user picked: flags the next poll to be skipped and sets on for any
     * nonzero level. The caller has already stored the value.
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
     * Tag 1 redraws from the current value; other tags are ignored.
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
     * Applies a polled device list. It is skipped while the bar is held, and skipped once after a
     * local change, which also clears the flag. Each device with a matching deviceId has its value
     * copied in, followed by a redraw.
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
     * Flips currentValue between "ON" and "OFF" from the on flag and flags the next poll to be
     * skipped. Nothing is redrawn here; the tile changes when refreshLayout next runs, for example
     * through onResult with tag 1.
     */
    public void toggle() {
        ignoreUpdates = true;
        if (on)
            currentItem.currentValue = "OFF";
        else
            currentItem.currentValue = "ON";
    }


    /**
     * Redraws from currentValue, with separate paths for large and 1x1 tiles. On larger tiles, a
     * value containing "ON" or "100" becomes 100, and "0", empty text or text containing "OFF"
     * becomes 0. These two branches only move the bar and set no background; the bar's change
     * listener repaints it when setProgress changes the level. Other text is parsed as a percent.
     * On 1x1 tiles only the background and flag change, and text that does not parse ends up at
     * "0".
     */
    @Override
    public void refreshLayout() {
        if (!(item.width == 1 && item.height == 1)) {
            try {
                if (currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("100")) {
                    currentItem.currentValue = "100";
                    seekBar.setProgress(100);
                    on = true;
                } else if (currentItem.currentValue.equalsIgnoreCase("0") || currentItem.currentValue.isEmpty() || currentItem.currentValue.contains("OFF")) {
                    currentItem.currentValue = "0";
                    seekBar.setProgress(0);
                    on = false;
                } else {
                    try {
                        seekBar.setProgress(Integer.parseInt(currentItem.currentValue));
                        innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_sound_off), getResources().getColor(R.color.template_sound_on), Integer.parseInt(currentItem.currentValue) / 100f)));
                    } catch (Exception e) {
                        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_sound_on)));
                        seekBar.setProgress(100);
                    }


                    if (!item.infoName.isEmpty())
                        description.setText(item.infoName + " " + currentItem.currentValue + "%");
                    else
                        description.setText(currentItem.name + " " + currentItem.currentValue + "%");

                    on = true;
                }
                seekBar.invalidate();
                return;
            } catch (Exception e) {
                currentItem.currentValue = "0";
                seekBar.setProgress(0);
                on = false;
                return;
            }
        } else if (currentItem.currentValue.isEmpty() || currentItem.currentValue.equalsIgnoreCase("0") || currentItem.currentValue.equalsIgnoreCase("OFF")) {
            currentItem.currentValue = "0";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_sound_off)));
            on = false;
            return;
        } else if (currentItem.currentValue.equalsIgnoreCase("100") || currentItem.currentValue.equalsIgnoreCase("ON")) {
            currentItem.currentValue = "100";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_sound_on)));
            on = true;
            return;
        } else {
            try {
                innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_sound_off), getResources().getColor(R.color.template_sound_on), Integer.parseInt(currentItem.currentValue) / 100f)));
                on = true;
                return;
            } catch (Exception e) {
            }
        }

        // Reached only when the 1x1 parse fails; for example, "abc" ends here as "0" with the off
        // color.
        currentItem.currentValue = "0";
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_sound_off)));
        on = false;

    }

}
