/*
 * Shows one dimmable device as a tile whose background color follows the level, with a seek bar on
 * tiles larger than 1x1 that sends a new level when released. The constructor builds the layout
 * and calls refresh(), which reads currentItem.currentValue to set the color and isOn, then
 * attaches the listeners. Tapping the image calls toggle(), and releasing the seek bar calls
 * setLevel(); both send a device-value request and set suppressUpdate, so the next
 * checkItemChange() poll is skipped rather than applied. refreshLayout() turns currentValue into
 * "0", "100" or a number string and repaints; it runs on a toggle result and on polled changes.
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

public class DimmerView extends BaseItemView {
    private View rootView = null;
    private View innerView = null;
    private TextView description;
    private SeekBar seekBar;
    private ImageView image;
    ModuleDisplay device;
    Context context;
    /**
     * Whether the device is shown as on; toggle() reads it to choose between sending "OFF" and
     * "ON".
     */
    boolean isOn = false;
    /**
     * Set before each request this view sends. The next checkItemChange() call clears it and
     * returns without applying that poll, and onError() also clears it.
     */
    boolean suppressUpdate = false;

    /**
     * Construct a DimmerView. This consists of a rootView (the layout defined by "view_socketdimmerdevice.xml") and an innerView (whose color follows the dim level)
     * We set the text, the pictures, the colors and the button actions (requests for ON/OFF and the level). Lastly we set this view as the childview of this BaseItemView.
     */
    public DimmerView(Context context, ModuleDisplay device, Device currentitem) {
        super(context);

        this.context = context;
        this.currentItem = currentitem;
        this.device = device;

        rootView = inflate(context, R.layout.view_socketdimmerdevice, null);
        description = (TextView) rootView.findViewById(R.id.socketdimmerdeviceview_description);
        innerView = rootView.findViewById(R.id.innerview);

        image = (ImageView) rootView.findViewById(R.id.dimmersocketdeviceview_image);
        seekBar = (SeekBar) rootView.findViewById(R.id.socketseekBar);

        // SRC_IN keeps the track drawable's shape and replaces its color with white.
        seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        //Set description text
        if (!device.infoName.isEmpty()){
            // A non-empty display name from the module takes the place of the device's own name.
            description.setText(device.infoName);
        } else {
            description.setText(currentItem.name);
        }
        if (HawesSettings.isModuleTextBackgrounds()) description.setBackgroundColor(getResources().getColor(R.color.command_black)); else description.setBackgroundColor(getResources().getColor(R.color.transparent));
        if (HawesSettings.isModuleTextBold()) description.setTypeface(null, Typeface.BOLD); else description.setTypeface(null, Typeface.NORMAL);

        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        this.addView(rootView);

        // refresh() reads currentItem, device and the views, so all of them must be set before
        // this call.
        refresh();
    }

    @Override
    protected void refresh() {
        //Set ON/OFF state and set progress of seekbar
        if (currentItem.currentValue.equalsIgnoreCase("0") || currentItem.currentValue.equalsIgnoreCase("OFF")) {
            // "OFF" is stored as "0"; the seek bar progress is not touched on this path.
            currentItem.currentValue = "0";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_off)));
            isOn = false;
        } else {
            try {
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_on)));
                isOn = true;
                // A value such as "ON" shows as full level; any other value that fails to parse
                // lands in the catch, so here it shows as off.
                seekBar.setProgress(currentItem.currentValue.equalsIgnoreCase("ON") ? 100 : Integer.parseInt(currentItem.currentValue));
            } catch (Exception e) {
                currentItem.currentValue = "0";
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_off)));
                isOn = false;
            }
        }

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // On a 1x1 tile only the color and image remain, so the level can then change only through
        // toggle().
        if (device.width == 1 && device.height == 1) {
            seekBar.setVisibility(View.GONE); //hide seekbar on a 1x1 tile
        } else {
            seekBar.setVisibility(View.VISIBLE); //show progress bar
        }

        // Each refresh() replaces the listener. It is attached after the setProgress call above,
        // so on the first pass from the constructor that call does not reach it. Later setProgress
        // calls from refreshLayout() do reach it, so they also update the label and color.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The last value seen by onProgressChanged, read when the drag ends; it starts at 0
            // for each new listener.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
                // The percentage is added to the label only where the seek bar is visible.
                if (device.width != 1 || device.height != 1) {
                    if (!device.infoName.isEmpty()){
                        description.setText(device.infoName + " " + progress + "%");
                    } else {
                        description.setText(currentItem.name + " " + progress + "%");
                    }
                }
                // The off and on colors are blended by progress / 100f, so progress 40 gives a
                // fraction of 0.4.
                innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_outlet_off), getResources().getColor(R.color.template_outlet_on), progress / 100f)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Levels under 5 are raised to 5, so a drag released at 3 sends "5". The seek bar
                // never sends 0; turning the device off goes through toggle().
                if (progress < 5) {
                    currentItem.currentValue = "5";
                    setLevel(5);
                } else {
                    currentItem.currentValue = "" + progress;
                    setLevel(progress);
                }
            }
        });
    }

    public void setLevel(int level) {
        // Set before sending, so the poll that follows does not move the slider while the request
        // is in flight.
        suppressUpdate = true;
        BaseRequest request;
        // A level of 0 is sent as "OFF" rather than "0". The request uses code 2, which onResult()
        // does not handle, so its result is not followed by a repaint.
        if (level != 0) {
            request = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, Integer.toString(level));
            isOn = true;
        } else {
            request = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "OFF");
            isOn = false;
        }
        (new RequestTask(request, this, 2, true)).start("");
    }

    @Override
    public void onResult(Object result, int requestCode) {
        // Only code 1, sent by toggle(), leads to a repaint.
        switch (requestCode) {
            case 1: //TOGGLE
                refreshLayout();
                break;
        }
    }

    @Override
    public void onError(int errorCode) {
        // Lets the next poll apply the server's value again; currentItem.currentValue keeps the
        // value that was set before sending.
        suppressUpdate = false;
    }

    @Override
    public void checkItemChange(ArrayList<Device> newitems) {
        // A poll is skipped while the user holds the seek bar. Exactly one poll is also skipped
        // after a request from this view, and the flag is cleared on that poll.
        if (seekBar.isPressed() || suppressUpdate) {if (suppressUpdate) suppressUpdate = false; return;}
        for (Device d : newitems) {
            // Every entry with a matching deviceId is applied in list order, so if there are
            // duplicates the last one is what stays shown.
            if (d.deviceId == currentItem.deviceId) {
                currentItem.currentValue = d.currentValue;
                refreshLayout();
            }
        }

    }

    public void toggle() {
        suppressUpdate = true;
        BaseRequest request;
        // currentValue is set to "ON" or "OFF" before the answer arrives. onResult() then calls
        // refreshLayout(), which turns it into "100" or "0" and updates isOn.
        if (isOn) {
            request = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "OFF");
            currentItem.currentValue = "OFF";
        } else {
            request = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "ON");
            currentItem.currentValue = "ON";
        }
        (new RequestTask(request, this, 1, true)).start("");
    }

    @Override
    public void refreshLayout() {
        // On tiles larger than 1x1 the seek bar and label are synced first, and the color block
        // below then runs for every tile size. For example, "ON" or "100" gives progress 100,
        // "OFF" or "0" gives 0, and "45" gives progress 45 with a label ending in " 45%".
        if (device.width != 1 || device.height != 1) {
            try {
                // These contains() checks are case sensitive, unlike the equalsIgnoreCase checks.
                // A value of "on" therefore matches neither branch, fails to parse, and becomes
                // "100" in the catch.
                if (currentItem.currentValue.contains("100") || currentItem.currentValue.contains("ON")) {
                    currentItem.currentValue = "100";
                    seekBar.setProgress(100);
                    isOn = true;
                } else if (currentItem.currentValue.equalsIgnoreCase("0") || currentItem.currentValue.contains("OFF")) {
                    currentItem.currentValue = "0";
                    seekBar.setProgress(0);
                    isOn = false;
                } else {
                    try {
                        seekBar.setProgress(Integer.parseInt(currentItem.currentValue));
                        innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_outlet_off), getResources().getColor(R.color.template_outlet_on), Integer.parseInt(currentItem.currentValue) / 100f)));
                    } catch (Exception e) {
                        // A value that cannot be parsed is shown at full level with the on color.
                        currentItem.currentValue = "100";
                        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_on)));
                    }
                    if (!device.infoName.isEmpty()){
                        description.setText(device.infoName + " " + currentItem.currentValue + "%");
                    } else {
                        description.setText(currentItem.name + " " + currentItem.currentValue + "%");
                    }
                    isOn = true;
                }
                seekBar.invalidate();
            } catch (Exception e) {
                // Any other failure in the block leaves the tile off at 0.
                currentItem.currentValue = "0";
                seekBar.setProgress(0);
                isOn = false;
            }
        }
        // This runs for all tile sizes and is the only part used on a 1x1 tile. There, "ON"
        // becomes "100" with the on color and "45" blends at 0.45. An unparseable value such as
        // "abc" becomes "0" with the off color, unlike the "100" fallback used above on larger
        // tiles.
        if (currentItem.currentValue.equalsIgnoreCase("0") || currentItem.currentValue.equalsIgnoreCase("OFF")) {
            currentItem.currentValue = "0";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_off)));
            isOn = false;
        } else if (currentItem.currentValue.equalsIgnoreCase("100") || currentItem.currentValue.equalsIgnoreCase("ON")) {
            currentItem.currentValue = "100";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_on)));
            isOn = true;
        } else {
            try {
                innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_outlet_off), getResources().getColor(R.color.template_outlet_on), Integer.parseInt(currentItem.currentValue) / 100f)));
                isOn = true;
            } catch (Exception e) {
                currentItem.currentValue = "0";
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_off)));
                isOn = false;
            }
        }
    }
}
