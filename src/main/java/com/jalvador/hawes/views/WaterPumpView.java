/*
 * Shows one water-pump device as a tile whose inner area takes an on or off color from the
 * device's current value and which toggles when clicked. The constructor sets the label, adds the
 * inflated layout and calls refresh for the first coloring and the click listener. A click goes
 * through toggleSharedDevices, which updates the shared device list before flipState changes this
 * tile's own value and color.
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

public class WaterPumpView extends BaseItemView
{
    private View rootView = null;
    private TextView description;
    private View innerView = null;

    public WaterPumpView(Context context, com.jalvador.hawes.data.objects.ModuleDisplay measurement, com.jalvador.hawes.data.objects.Device device)
    {
        super(context);

        this.currentItem = device;

        rootView = inflate(context, R.layout.view_waterpump, null);

        description = (TextView) rootView.findViewById(R.id.wpdeviceview_description);
        innerView  = rootView.findViewById(R.id.innerview);

        // A non-empty infoName from the module display is used as the label; otherwise the device
        // name is used.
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
        // Runs last, once innerView and rootView exist, since refresh needs both.
        refresh();
    }

    @Override
    protected void refresh()
    {
        // equalsIgnoreCase means "on" and "ON" both give the on color.
        if (currentItem.currentValue.equalsIgnoreCase("ON"))
        {
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wp_on)));
        } else
        {
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wp_off)));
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
            // Code 1 is the only case; other codes are ignored.
            case 1:
            {
                flipState();

                break;
            }
        }
    }

    public void toggleSharedDevices()
    {
        // Flips each list entry whose deviceId matches this tile's device, turning a value
        // containing "ON" into "OFF" and any other value into "ON".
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
        // pending at 0 means flip now; any other value is reset to 0 without flipping.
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
        // contains is case-sensitive here, so a value such as "on" is treated as off and set to
        // "ON", with the matching color applied in the same step.
        if (currentItem.currentValue.contains("ON"))
        {
            currentItem.currentValue = ("OFF");
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wp_off)));
        } else
        {
            currentItem.currentValue = ("ON");
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wp_on)));
        }
    }
}
