/*
 * Shows a labelled tile for a phone entry and places a call to its number when tapped. The label
 * and number come from the module's infoName and infoExtra, splitting infoExtra at its first "|".
 * When that split fails, the device's infoExtra is used as the number. The view sends no requests,
 * so its listener callbacks do nothing.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.net.RequestListener;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;

public class PhoneItemView extends DeviceView implements RequestListener {

    ModuleDisplay item = null;
    TextView descriptionText = null;
    private View rootView;
    RelativeLayout innerView;
    String phoneNumber;

    public PhoneItemView(Context context, Fragment fragment, ModuleDisplay item) {
        super(context, fragment, item);
        this.item = item;

        rootView = inflate(context, com.jalvador.hawes.R.layout.view_phone, null);

        innerView = (RelativeLayout) rootView.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils
                .applyAlpha(getResources().getColor(R.color.template_phone)));

        descriptionText = (TextView) rootView
                .findViewById(R.id.phoneview_description);

        // With an infoName, the label is that name and only the number is taken from infoExtra,
        // e.g. "Home|100" gives "100".
        if (!this.item.infoName.isEmpty()) {
            descriptionText.setText(this.item.infoName);

            try {
                // The substring starts at the "|" itself and the bar is then dropped. When
                // there is no "|", indexOf returns -1, substring throws, and the number falls back
                // to device.code.
                phoneNumber = this.item.infoExtra.substring(this.item.infoExtra.indexOf("|"), this.item.infoExtra.length()).substring(1);
            } catch (Exception ex) {
                // device is inherited from DeviceView; its whole infoExtra becomes the number.
                phoneNumber = device.infoExtra;
            }
        } else {
            try {
                // Without an infoName, both parts come from infoExtra: "Home|100" shows "Home" and
                // dials "100". A string with no bar throws here and falls to the catch, which
                // shows the empty infoName.
                descriptionText.setText(this.item.infoExtra.substring(0, this.item.infoExtra.indexOf("|")));
                phoneNumber = this.item.infoExtra.substring(this.item.infoExtra.indexOf("|"), this.item.infoExtra.length()).substring(1);
            } catch (Exception ex) {
                descriptionText.setText(this.item.infoName);
                phoneNumber = device.infoExtra;
            }
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) contentView).addView(rootView);
    }

    /**
     * ACTION_CALL dials at once instead of opening the dialer, which Android allows only with the
     * CALL_PHONE permission.
     */
    public void refresh() {
        Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + phoneNumber));
        context.startActivity(phoneIntent);
    }

    /**
     * This view makes no requests, so results and errors are ignored.
     */
    @Override
    public void onResult(final Object response, int requestHandler) {
    }

    @Override
    public void onError(final int requestHandler) {
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }
}
