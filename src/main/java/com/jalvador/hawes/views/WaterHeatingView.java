/*
 * Shows one water-heating device as a tile whose inner area is colored by the device's ON/OFF
 * state and which toggles when clicked. The constructor sets the label, adds the inflated layout
 * and calls refresh, which sets the starting color and installs the click listener. A click runs
 * toggleSharedDevices, which flips the matching entries in the shared device list and then this
 * tile through flipState.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.BaseItemView;

public class WaterHeatingView extends BaseItemView
{
    private View rootView = null;
    private TextView description;
    private View innerView = null;

    public WaterHeatingView(Context context, com.jalvador.hawes.data.objects.ModuleDisplay measurement, com.jalvador.hawes.data.objects.Device device)
    {
        super(context);

        this.currentItem = device;

        rootView = inflate(context, R.layout.view_waterheating, null);

        description = (TextView) rootView.findViewById(R.id.whdeviceview_description);
        innerView  = rootView.findViewById(R.id.innerview);

        // The module display's infoName wins when it is non-empty; otherwise the device's own name
        // is shown.
        if (!measurement.infoName.isEmpty())
        {
            description.setText(measurement.infoName);
        } else
        {
            description.setText((this.currentItem).name);
        }

        rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        addView(rootView);
        // Must run after rootView and innerView are assigned, because refresh colors innerView and
        // attaches the click listener to rootView.
        refresh();
    }

    @Override
    protected void refresh()
    {
        // The match here ignores case, so "on" or "On" also picks the on color.
        if (currentItem.currentValue.equalsIgnoreCase("ON"))
        {
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wh_on)));
        } else
        {
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wh_off)));
        }

        rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                toggleSharedDevices();
            }
        });
    }

    @Override
    public void onResult(Object data, int userCode)
    {
        switch (userCode)
        {
            // Only code 1 flips the state; any other code leaves the tile unchanged.
            case 1:
            {
                flipState();

                break;
            }
        }
    }

    public void toggleSharedDevices()
    {
        // Every entry in MainDemoActivity.items with the same deviceId is flipped, so repeated
        // entries for one device stay in step: a value containing "ON" becomes "OFF", and anything
        // else becomes "ON".
        for (com.jalvador.hawes.data.objects.Device d : MainDemoActivity.items) {
            if (d.deviceId == currentItem.deviceId)
            {
                boolean b = d.currentValue.contains("ON");
                d.currentValue = (b ? "OFF" : "ON");
            }
        }

        // update this
        flipState();
    }

    int pending = 0;

    @Override
    public void refreshLayout()
    {
        // With pending at 0 the state flips; a nonzero pending is only cleared, so that call skips
        // one flip.
        if (pending == 0)
        {
            flipState();
        }
        else
        {
            pending = 0;
        }
    }

    @Override
    public void onError(int userCode)
    {
        pending = 0;
    }

    public void flipState()
    {
        // contains is case-sensitive, unlike the check in refresh, so "on" counts as off here and
        // becomes "ON"; the stored value and the color always change together.
        if (currentItem.currentValue.contains("ON"))
        {
            currentItem.currentValue = ("OFF");
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wh_off)));
        } else
        {
            currentItem.currentValue = ("ON");
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wh_on)));
        }
    }
}
