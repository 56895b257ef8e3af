/*
 * A dashboard card for a camera module. It inflates a camera layout into the content view that
 * DeviceView provides, tints its inner panel, and on a tap shows a fixed message through the
 * hosting activity once item is set. The description prefers the module's infoName over item's
 * name and is refreshed when a reply with request code 1 arrives.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.models.CameraItem;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.RequestListener;

public class CameraCard extends DeviceView implements RequestListener {

    ModuleDisplay device2 = null;
    TextView descriptionView = null;
    public CameraItem item;
    RelativeLayout innerView;
    int colorIndex;
 private View rootView;
    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }

    public CameraCard(Context cntxt, Fragment fragment, ModuleDisplay dev) {
        super(cntxt, fragment, dev);

        device2 = dev;
        // Inflated without a parent, then given match-parent params and added to the inherited
        // contentView, which must be a RelativeLayout for the cast.
        rootView = inflate(cntxt, R.layout.view_camera, null);
        descriptionView = (TextView) rootView.findViewById(R.id.cameraview_description);
        innerView = (RelativeLayout) rootView.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_door)));
        colorIndex =device2.typeExtra;

        // A tap anywhere on the card calls refresh.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) contentView).addView(rootView);
    }

    @Override
    public void onError(int requestCode) {

    }


    /**
     * Nothing happens until item is assigned; the context must be a MainDemoActivity or the cast
     * throws.
     */
    public void refresh() {
        if (item != null) {
            ((MainDemoActivity) context).showMessage(R.string.democam);
        }
    }

    /**
     * Non-null results must be an ApiResult for the cast; only request code 1 refreshes the
     * description.
     */
    @Override
    public void onResult(Object results, int requestCode) {
        if(results!=null) {
            ApiResult response = (ApiResult) results;

            switch (requestCode) {
                case 1: {
                    refreshDescription();
                    break;
                }

            }
        }
    }

    /**
     * An empty infoName falls back to item.name, which needs item to be set; infoName itself must
     * not be null.
     */
    public void refreshDescription(){
        if(device2!=null) {
            if(!device2.infoName.isEmpty()){ descriptionView.setText(device2.infoName);}
            else{descriptionView.setText(item.name); }
        }
    }

}
