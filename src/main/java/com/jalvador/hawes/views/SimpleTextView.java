/*
 * Shows a read-only text tile: the module's infoExtra on a black background, added inside the
 * content container from DeviceView.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.RequestListener;

public class SimpleTextView  extends DeviceView implements RequestListener {

    ModuleDisplay item = null;

    TextView textView = null;
    private View rootView;
    RelativeLayout innerView;

    public SimpleTextView(Context con, Fragment fragment, ModuleDisplay item)
    {
        super(con, fragment, item);
        this.item = item;

        rootView = inflate(con, R.layout.view_simple_text, null);
        textView = (TextView)rootView.findViewById(R.id.simpletext_value);
        innerView = (RelativeLayout) rootView.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.command_black)));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        ((RelativeLayout)contentView).addView(rootView);

        refresh();
    }

    public void refresh()
    {
        // refresh the text in the textviews
        if(textView != null)
            textView.setText(item.infoExtra);

    }


    // result que bij requests wordt teruggestuurd
    @Override
    public void onResult(Object result, int action)
    {
    }

    @Override
    public void onError(int action)
    {
    }

    @Override
    protected int getContentResourceId()
    {
        // Overrides the base class hook with the shared default item layout; the text layout is
        // inflated separately in the constructor.
        return R.layout.view_defaultitem;
    }
}
