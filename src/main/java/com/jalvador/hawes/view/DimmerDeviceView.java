/*
 * Shows one dimmable device as a tile whose background shades from an off colour to an on colour
 * with the level. Tiles larger than 1x1 also get a 0–100 slider, and an image on the tile switches
 * the device on or off. The constructor builds the views and calls refresh, which paints the
 * stored value and attaches the listeners; refreshLayout repaints from currentItem.currentValue
 * after a request result or a device-list update. A tap or a slider release sends a request and
 * sets pending, so checkItemChange skips the next update, while the field on decides which command
 * the next tap sends.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class DimmerDeviceView extends BaseItemView  {

    Context context;
    private View view = null;
    private View innerView = null;
    private TextView descriptionView;
    private SeekBar seekBar;
    ModuleDisplay config;
    private ImageView imageView;
    /**
     * Whether the tile shows the device as lit; toggle reads it to choose between sending "OFF"
     * and "ON".
     */
    boolean on = false;
    /**
     * Set when this tile sends a request; cleared by onError or by the first checkItemChange call
     * that arrives while it is set.
     */
    boolean pending = false;

    public DimmerDeviceView(Context ctx, ModuleDisplay moduleConfig, Device dev) {
        super(ctx);
        context = ctx;
        currentItem = dev;
        config = moduleConfig;
        // Inflated with no parent, so layout params are set by hand before the view is added.
        view = inflate(ctx, R.layout.view_dimmerdevice, null);
        descriptionView = (TextView) view.findViewById(R.id.dimmerdeviceview_description);
        innerView = view.findViewById(R.id.innerview);
        imageView = (ImageView) view.findViewById(R.id.dimmerswitchdeviceview_image);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // SRC_IN tints the slider's progress drawable plain white while keeping its shape.
        seekBar.getProgressDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The module's own label, when set, replaces the device name.
        if (!config.infoName.isEmpty()) {
            descriptionView.setText(config.infoName);
        } else {
            descriptionView.setText(currentItem.name);
        }
        if (HawesSettings.isModuleTextBackgrounds()) {
            descriptionView.setBackgroundColor(getResources().getColor(R.color.command_black));
        } else {
            descriptionView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        if (HawesSettings.isModuleTextBold()) {
            descriptionView.setTypeface(null, Typeface.BOLD);
        } else {
            descriptionView.setTypeface(null, Typeface.NORMAL);
        }
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.addView(view);
        // refresh runs last because it paints and wires the child views looked up above.
        refresh();
    }

    @Override
    protected void refresh() {

        // Any value other than empty, "0" or "OFF" counts as on; "ON" is stored as "100", and any
        // other non-numeric one makes parseInt throw, and the catch then resets the tile to off
        // with value "0".
        if ((!currentItem.currentValue.isEmpty()) && (!currentItem.currentValue.equalsIgnoreCase("0")) && (!currentItem.currentValue.equalsIgnoreCase("OFF"))) {
            try {
                // The full on colour is painted before parsing; at construction no slider listener
                // is attached yet, so a value such as "40" shows full on with the thumb at 40.
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_on)));
                on = true;
                if (currentItem.currentValue.equalsIgnoreCase("ON")) {
                    currentItem.currentValue = "100";
                }
                seekBar.setProgress(Integer.parseInt(currentItem.currentValue));
            } catch (Exception e) {
                currentItem.currentValue = "0";
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_off)));
                on = false;
                seekBar.setProgress(0);
            }
        } else {
            currentItem.currentValue = "0";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_off)));
            on = false;
        }

        // A 1x1 tile has no room for the slider
        if ((config.width == 1) && (config.height == 1)) {
            seekBar.setVisibility(View.GONE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every refresh call, so only the newest pair responds.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress seen, kept so onStopTrackingTouch can send where the drag ended;
            // starts at 0 for each new listener.
            int level = 0;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release below 5 is raised to 5, so the slider never sends 0 or "OFF";
                // releasing at 3 stores and sends 5 while the thumb stays at 3.
                if (level < 5) {
                    currentItem.currentValue = "5";
                    sendLevel(5);
                } else {
                    currentItem.currentValue = "" + level;
                    sendLevel(level);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                level = progress;
                // Runs for drags and for setProgress calls alike, since fromUser is ignored; the
                // level becomes the blend ratio, so 40 passes 0.4 between the off and on colours.
                innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_yellow_off), getResources().getColor(R.color.template_yellow_on), ((float) level) / 100f)));
                // A 1x1 tile only recolours; its label keeps the plain name.
                if ((config.width == 1) && (config.height == 1)) {
                    return;
                }
                if (!config.infoName.isEmpty()) {
                    descriptionView.setText(config.infoName + " " + level + "%");
                } else {
                    descriptionView.setText(currentItem.name + " " + level + "%");
                }
            }
        });
    }

    /**
     * Callers store the level in currentValue first; 0 is the only level sent as "OFF", and any
     * other marks the tile on before a result arrives.
     */
    public void sendLevel(int lvl) {
        BaseRequest req;
        pending = true;
        if (lvl != 0) {
            req = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "" + lvl);
            on = true;
        } else {
            req = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "OFF");
            on = false;
        }
        // Built with 2 where toggle passes 1; onResult repaints only for rCode 1.
        RequestTask task = new RequestTask(req, this, 2, true);
        task.start("");
    }

    @Override
    public void onResult(Object result, int rCode) {
        // Any other code leaves the tile as the user set it.
        if (rCode != 1) {
            return;
        }
        refreshLayout();
    }

    @Override
    public void checkItemChange(ArrayList<Device> updatedList) {
        // Skip updates while the user is dragging or our own request is pending
        if ((seekBar.isPressed()) || (pending)) {
            // Clearing here means exactly one update is skipped after the tile's own request; an
            // update skipped because the slider is pressed is not replayed.
            if (pending) pending = false;
            return;
        }
        for (Device dev: updatedList) {
            // Every entry with a matching id copies its value and repaints, so a repeated id
            // repaints once per copy.
            if (dev.deviceId == currentItem.deviceId) {
                currentItem.currentValue = dev.currentValue;
                refreshLayout();
            }
        }
    }

    public void toggle() {
        BaseRequest req;
        // currentValue takes the command at once but on is left unchanged; the repaint after rCode
        // 1 derives it. From on true: sends "OFF", stores "OFF", then refreshLayout stores "0",
        // sets progress 0 and on false.
        pending = true;
        if (on) {
            req = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "OFF");
            currentItem.currentValue = "OFF";
        } else {
            req = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "ON");
            currentItem.currentValue = "ON";
        }
        RequestTask task = new RequestTask(req, this, 1, true);
        task.start("");
    }

    @Override
    public void refreshLayout() {
        // The slider is hidden on 1x1 tiles, so only the background shows the level.
        if ((config.width == 1) && (config.height == 1)) {
            if ((!currentItem.currentValue.isEmpty()) && (!currentItem.currentValue.equalsIgnoreCase("0")) && (!currentItem.currentValue.equalsIgnoreCase("OFF"))) {
                // Exactly "100" or "ON" in any case is stored as "100" and shown fully on.
                if ((currentItem.currentValue.equalsIgnoreCase("100")) || (currentItem.currentValue.equalsIgnoreCase("ON"))) {
                    currentItem.currentValue = "100";
                    innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_on)));
                    on = true;
                } else {
                    try {
                        // A number becomes the blend ratio, so "25" gives 0.25; text that does not
                        // parse resets the tile to "0" and off.
                        innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_yellow_off), getResources().getColor(R.color.template_yellow_on), ((float) Integer.parseInt(currentItem.currentValue)) / 100f)));
                        on = true;
                    } catch (Exception e) {
                        currentItem.currentValue = "0";
                        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_off)));
                        on = false;
                    }
                }
            } else {
                currentItem.currentValue = "0";
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_off)));
                on = false;
            }
        } else {
            try {
                // contains is case-sensitive, so these tests catch upper-case "ON" or "OFF" and
                // any value containing "100"; everything else goes to parseInt.
                if ((currentItem.currentValue.contains("ON")) || (currentItem.currentValue.contains("100"))){
                    currentItem.currentValue = "100";
                    // When the value changes, setProgress calls the slider listener, which
                    // repaints the background and the "%" label; this branch sets neither
                    // directly.
                    seekBar.setProgress(100);
                    on = true;
                } else {
                    if ((currentItem.currentValue.equalsIgnoreCase("0")) || (currentItem.currentValue.isEmpty()) || (currentItem.currentValue.contains("OFF"))){
                        currentItem.currentValue = "0";
                        seekBar.setProgress(0);
                        on = false;
                    } else {
                        try {
                            // A level such as "60" sets progress 60 and blend ratio 0.6; one that
                            // does not parse shows full on with progress 100 and leaves
                            // currentValue as it was.
                            seekBar.setProgress(Integer.parseInt(currentItem.currentValue));
                            innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_yellow_off), getResources().getColor(R.color.template_yellow_on), ((float) Integer.parseInt(currentItem.currentValue)) / 100f)));
                        } catch (Exception e) {
                            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_on)));
                            seekBar.setProgress(100);
                        }
                        if (!config.infoName.isEmpty()) {
                            descriptionView.setText(config.infoName + " " + currentItem.currentValue + "%");
                        } else {
                            descriptionView.setText(currentItem.name + " " + currentItem.currentValue + "%");
                        }
                        on = true;
                    }
                }
                seekBar.invalidate();
            } catch (Exception e) {
                currentItem.currentValue = "0";
                seekBar.setProgress(0);
                on = false;
            }
        }
    }

    @Override
    public void onError(int rCode) {
        // With pending cleared, the next device-list update repaints the tile from the reported
        // value.
        pending = false;
    }
}
