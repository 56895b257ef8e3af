/*
 * Shows the module's infoExtra text on a dark tile inside the content view that GridItemView
 * provides. The layout id for that content view comes from getContentResourceId(). The request
 * callbacks do nothing, so the text changes only when updateText() is called again.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.RequestListener;

public class SimpleTextView extends GridItemView implements RequestListener {

    ModuleDisplay device = null;
    TextView valueView = null;
    private View rootView;
    RelativeLayout innerLayout;

    public SimpleTextView(Context context, Fragment parent, ModuleDisplay device) {
        super(context, parent, device);
        this.device = device;
        rootView = inflate(context, R.layout.view_simple_text, null);
        valueView = (TextView) rootView.findViewById(R.id.simpletext_value);
        innerLayout = (RelativeLayout) rootView.findViewById(R.id.innerview);
        // The tile is always dark; no state of the module changes this color.
        innerLayout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.command_black)));
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout)contentView).addView(rootView);

        // updateText() can be called again after device.infoExtra changes; the null check keeps it
        // harmless before valueView exists.
        updateText();
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }

    public void updateText() {
        if (valueView != null) {
            valueView.setText(device.infoExtra);
        }
    }

    @Override
    public void onResult(Object result, int requestCode) {

    }

    @Override
    public void onError(int errorCode) {

    }
}
