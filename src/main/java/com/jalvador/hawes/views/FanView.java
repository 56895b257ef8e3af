/*
 * Fan tile showing a name and a background colour for its on/off state. refresh paints the colour
 * from currentItem.currentValue and wires the tap handler. A tap flips ON/OFF on every entry in
 * the shared MainDemoActivity.items list with the same deviceId, then flips the tile's own item
 * and colour through toggleFan. refreshLayout also toggles unless pendingToggle is set, and
 * onError clears that flag.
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

/**
 * Fan device view
 *
 */
public class FanView extends BaseItemView {

    private View rootView = null;
    private View innerView = null;
    private TextView descriptionView;
    /**
     * When nonzero, refreshLayout skips one toggle and clears it. Within this class the field is
     * only ever set to 0.
     */
    int pendingToggle = 0;

    public FanView(Context context, ModuleDisplay device, Device item) {
        super(context);
        currentItem = item;
        rootView = inflate(context, R.layout.view_fan, null);
        descriptionView = (TextView)rootView.findViewById(R.id.fandeviceview_description);

        innerView = rootView.findViewById(R.id.innerview);

        // A non-empty infoName label takes precedence over the device's own name.
        if(!device.infoName.isEmpty())
            descriptionView.setText(device.infoName);
        else
            descriptionView.setText(currentItem.name);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(rootView);
        refresh();
    }

    @Override
    protected void refresh(){
        // Only a value equal to "ON", ignoring case, shows the on colour. A null item or value
        // shows the off colour.
        if(currentItem != null && currentItem.currentValue != null && currentItem.currentValue.equalsIgnoreCase("ON"))
        {
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_fan_on)));
        }else{
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_fan_off)));
        }

        // Each refresh installs a fresh listener, replacing the previous one.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSharedState();
            }
        });
    }

    @Override
    public void onResult(Object result, int requestType) {
        // Only request type 1 toggles; other successful requests are ignored.
        if(requestType == 1){
            toggleFan();
        }
    }

    public void toggleSharedState() {
        for(Device d : MainDemoActivity.items) {
            if(d.deviceId == currentItem.deviceId) {
                // Any value containing "ON" becomes "OFF" and everything else becomes "ON". A null
                // currentValue on a matching entry throws.
                d.currentValue = d.currentValue.contains("ON") ? "OFF" : "ON";
            }
        }
        toggleFan();
    }

    @Override
    public void refreshLayout() {
        if(pendingToggle == 0)
            toggleFan();
        else
            pendingToggle = 0;
    }

    @Override
    public void onError(int requestType) {
        pendingToggle = 0;
    }

    public void toggleFan(){
            // Uses contains rather than equalsIgnoreCase, so "ON" turns "OFF" and any other value,
            // including lowercase "on", turns "ON". The colour is set to match.
            if(this.currentItem.currentValue.contains("ON")){
                currentItem.currentValue = "OFF";
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_fan_off)));
            }else{
                currentItem.currentValue = "ON";
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_fan_on)));
            }
    }
}
