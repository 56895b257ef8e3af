/*
 * A card for a zone module. It inflates the zone layout into the inherited content view, tints it,
 * and shows the module's infoName or, failing that, the zone name from zoneInfo. A tap calls
 * refresh, whose body is empty.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ZoneData;
import com.jalvador.hawes.utils.ColorUtils;

public class ZoneCard extends DeviceView {

    /**
     * Read by refreshDescription only as the fallback when infoName is empty.
     */
    ZoneData zoneInfo;
    ModuleDisplay device3 = null;
    TextView descriptionView = null;

    RelativeLayout innerView;
    private View rootView;
    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }

    public ZoneCard(Context cntxt, Fragment fragment, ModuleDisplay dev) {
        super(cntxt, fragment, dev);

        device3 = dev;
        rootView = inflate(cntxt, R.layout.view_zone, null);
        descriptionView = (TextView) rootView.findViewById(R.id.zoneview_description);
        innerView = (RelativeLayout) rootView.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_zone)));

      rootView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
              refresh();
          }
      });

        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) contentView).addView(rootView);

        // Called from the constructor, where zoneInfo is still unset, so a module with an empty
        // infoName shows no description.
        refreshDescription();
    }

    public void refresh() {

    }

    /**
     * Non-null results must be a HawesResponseHandler or the cast throws; no view is updated here.
     */
    @Override
    public void onResult(Object results, int requestCode) {
        if(results!=null) {
            HawesResponseHandler responses = (HawesResponseHandler) results;
        }
    }

    /**
     * infoName must not be null. With an empty infoName and no zoneInfo, the view keeps the text
     * from the layout.
     */
    public void refreshDescription() {
            if (!device3.infoName.isEmpty()) {
                descriptionView.setText(device3.infoName);
            } else if (zoneInfo != null) {
                descriptionView.setText(zoneInfo.zoneName);
            }
    }



    @Override
    public void onError(int requestCode) {

    }
}
