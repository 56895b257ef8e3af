/*
 * Shows a two-state split device as a tile in the split on or off color and toggles it on a tap
 * anywhere on the tile. toggle flips the matching device's value in MainDemoActivity.items by
 * deviceId, then calls applyState. applyState inverts the view's own currentValue instead of
 * reading it as the target, so each call switches the displayed state. onResult with tag 1 and
 * refreshLayout also call it. pressCount is reset by onError and refreshLayout; while it is
 * nonzero, refreshLayout skips one redraw.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.BaseItemView;

public class SplitDeviceView extends BaseItemView {
    private View root = null;
    private View innerView = null;


    private TextView description;

    /**
     * When nonzero, refreshLayout resets it and skips its next redraw.
     */
    int pressCount = 0;

    public SplitDeviceView(Context context, ModuleDisplay item, Device device) {
        super(context);
        this.currentItem = device;
        root = inflate(context, R.layout.view_splitdevice, null);
        innerView = root.findViewById(R.id.innerview);
        description = (TextView) root.findViewById(R.id.splitdeviceview_description);
        if (!item.infoName.isEmpty())
            description.setText(item.infoName);
        else
            description.setText(this.currentItem.name);


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(lp);
        addView(root);
        refresh();
    }


    /**
     * Only "ON" in any case, or text containing "100", keeps the on color. Anything else is
     * normalized to "OFF".
     */
    @Override
    protected void refresh() {
        if (currentItem.currentValue.equalsIgnoreCase("ON") || currentItem.currentValue.contains("100"))
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_split_on)));
        else {
            currentItem.currentValue = "OFF";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_split_off)));
        }
        // The click listener covers the whole tile, not just an icon.
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }


    @Override
    public void onResult(Object result, int tag) {
        switch (tag) {
            case 1:
                applyState();
                break;

        }

    }

    @Override
    public void onError(int tag) {
        // A failed request clears pressCount so the next refreshLayout redraws.
        pressCount = 0;

    }


    public void toggle() {
        for (Device device : MainDemoActivity.items) {
            if (device.deviceId == currentItem.deviceId) {

                // contains is case-sensitive, so a lower-case "on" counts as off and becomes "ON".
                if (device.currentValue.contains("ON"))
                    device.currentValue = "OFF";
                else
                    device.currentValue = "ON";
            }
        }
        applyState();

    }

    @Override
    public void refreshLayout() {
        // With pressCount at 0 this flips the displayed state. Otherwise it skips the redraw and
        // resets the counter.
        if (pressCount == 0)
            applyState();
        else
            pressCount = 0;
    }

    /**
     * Contains-matching treats "ON", "100" or any text holding them as on and switches it to "OFF"
     * with the off color. Everything else, including empty text, becomes "ON" with the on color.
     */
    public void applyState() {
        if (currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("100")) {
            currentItem.currentValue = "OFF";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_split_off)));
        } else {
            currentItem.currentValue = "ON";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_split_on)));
        }

    }
}
