/*
 * Shows a roller-shutter tile with up, stop and down buttons on a shutter-colored background,
 * titled by the module's infoName or, if that is empty, the device name. refresh runs from the
 * constructor and adapts the tile to its size. The icon is hidden when either side is 2, and a
 * height of 2 stacks the three buttons vertically. The buttons call moveUp, stop and moveDown, and
 * only the up button checks the device's requirePasscode flag first.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.BaseItemView;

public class ShutterDeviceView extends BaseItemView {

    private View rootView = null;
    private View innerView = null;

    private TextView descriptionView;
    private ImageView imageView;
    private View upButton;
    private View stopButton;
    private View downButton;
    private LinearLayout commandLayout;

    /**
     * Module tile settings such as title, width and height; the Device itself is held in
     * currentItem.
     */
    ModuleDisplay device;


    Context context;


    public ShutterDeviceView(Context context, ModuleDisplay moduleItem, Device device) {
        super(context);
        this.currentItem = device;
        this.context = context;
        this.device = moduleItem;
        // Inflated without a parent, so layout params are set before addView.
        rootView = inflate(context, R.layout.view_shutterdevice, null);

        descriptionView = (TextView) rootView.findViewById(R.id.shutterdeviceview_description);
        innerView = (View) rootView.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_shutter)));

        imageView     = (ImageView) rootView.findViewById(R.id.shutterdeviceview_image);

        upButton     = rootView.findViewById(R.id.shutterup_image);
        stopButton   = rootView.findViewById(R.id.shutterstop_image);
        downButton   = rootView.findViewById(R.id.shutterdown_image);
        commandLayout = (LinearLayout) rootView.findViewById(R.id.command_ll);

        if(!this.device.infoName.isEmpty())
            descriptionView.setText(this.device.infoName);
        else
            descriptionView.setText(currentItem.name);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        addView(rootView);

        refresh();
    }

    @Override
    protected void refresh() {

        int visibility = View.VISIBLE;
        // Either side equal to 2 hides the icon, e.g. a 2x1 tile; any other size shows it.
        if(this.device.width == 2 || this.device.height == 2)
            visibility = View.GONE;

        imageView.setVisibility(visibility);

        // Listeners are set again on every refresh and replace the previous ones.
        upButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up is ignored when the device requires a passcode; stop and down do no such
                // check.
                if(!currentItem.requirePasscode)
                    moveUp();
            }
        });

        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stop();
            }
        });

        downButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveDown();
            }
        });

        // For height 2, this empties command_ll and re-adds the buttons in up, stop, down order
        // under vertical orientation, so any other children of command_ll are dropped.
        if(this.device.height == 2)
        {
            this.commandLayout.setOrientation(LinearLayout.VERTICAL);
            this.commandLayout.removeAllViews();
            this.commandLayout.addView(upButton);
            this.commandLayout.addView(stopButton);
            this.commandLayout.addView(downButton);
        }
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

    public void moveUp()
    {

    }

    public void moveDown()
    {

    }

    public void stop()
    {

    }

    @Override
    public void refreshLayout(){

    }
}
