/*
 * Shows a power-outlet tile whose background marks on or off, and flips it on tap. refresh colors
 * the tile from currentItem.currentValue and attaches the click handler. toggle flips the matching
 * entries in MainDemoActivity.items and then calls applyState, which also runs for action 1
 * results and for refreshLayout. The pending counter lets refreshLayout skip one state change: a
 * nonzero value is reset to 0 instead of being applied, and onError resets it as well.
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

public class SocketDeviceView extends BaseItemView {

    private View rootView = null;
    private View innerView = null;

    private TextView statusText;
    int pending = 0;

    public SocketDeviceView(Context context, ModuleDisplay moduleItem, Device device) {
        super(context);
        this.currentItem = device;
        rootView = inflate(context, R.layout.view_socketdevice, null);

        statusText = (TextView) rootView.findViewById(R.id.socketdeviceview_description);
        innerView = (View) rootView.findViewById(R.id.innerview);

        if(!moduleItem.infoName.isEmpty())
            statusText.setText(moduleItem.infoName);
        else
            statusText.setText(currentItem.name);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        addView(rootView);

        refresh();
    }



    @Override
    protected void refresh() {

        // Only "ON" in any case gives the on color here; any other value, e.g. "100", gives the
        // off color.
        if(currentItem.currentValue.equalsIgnoreCase("ON"))
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_on)));
        else
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_off)));

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();

            }
        });
    }
    // result que bij requests wordt teruggestuurd
    @Override
    public void onResult(Object result, int action)
    {
        switch (action) {
            case 1: // get switch state
                applyState();
                break;

        }
    }


    public void toggle() {
        // Flips each shared entry with this device id: a value containing "ON" becomes "OFF" and
        // anything else becomes "ON"; "OFF" does not contain "ON".
        for(Device d : MainDemoActivity.items) {
            if(d.deviceId == currentItem.deviceId)
                d.currentValue = d.currentValue.contains("ON") ? "OFF" : "ON";
        }

        applyState();

    }

    @Override
    public void refreshLayout(){
        // When pending is 0 the state is flipped through applyState; otherwise this call only
        // clears pending.
        if (pending == 0)
            applyState();
        else
            pending = 0;
    }

    @Override
    public void onError(int action) {
        pending = 0;
    }

    public void applyState() {
        // Flips currentItem instead of only reading it: a value containing "ON" or "100"
        // (case-sensitive) becomes "OFF" with the off color, and any other, e.g. "OFF" or "0",
        // becomes "ON" with the on color.
        if(currentItem.currentValue.contains("ON")|| currentItem.currentValue.contains("100"))
        {
            currentItem.currentValue =  "OFF";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_off)));
        }
        else
        {
            currentItem.currentValue =    "ON";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_on)));
        }

    }

}
