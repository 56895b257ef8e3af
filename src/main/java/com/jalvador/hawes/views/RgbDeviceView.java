/*
 * Displays an RGB light tile with two seek bars: one sets brightness and the other picks a hue,
 * and together they drive the color swatch and the tile background. Device values arrive through
 * bindValues and checkItemChange. applyColors parses them into bar positions, and refreshLayout
 * draws them. User drags go the other way, through updateRgbFields into the red, green and blue
 * strings. The isAdjusting flag is shared by all these paths: a finished drag sets it, and
 * onResult or onError clears it, so incoming values cannot move the bars in between.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.BaseItemView;

import java.util.ArrayList;

public class RgbDeviceView extends BaseItemView {

    private View rootView = null;
    private View innerView = null;

    private TextView descriptionView;
    private ImageView switchImage;

    ModuleDisplay item;
    private SeekBar brightnessBar;
    SeekBar rgbBar;
    ImageView colorView;

    /**
     * Mirrors whether currentValue reads as on; toggle uses it to pick the next state, and a
     * released brightness drag sets it from the bar position.
     */
    boolean isOn = false;
    /**
     * Brightness as a percentage from 0 to 100; applyHue and updateRgbFields divide it by 100 to
     * get the HSV value, and applyColors sets it from the parsed color.
     */
    int brightness;
    /**
     * Set true when a bar drag ends; it blocks bindValues, applyColors and checkItemChange from
     * overwriting the user's choice until onResult or onError clears it.
     */
    boolean isAdjusting = false;

    // channel strings are always stored, the values only while the user is not adjusting
    String redChannel = "";
    String greenChannel = "";
    String blueChannel = "";
    String extraChannel = "";

    /**
     * Component strings filled by bindValues or, after a drag, by updateRgbFields; applyColors
     * parses them.
     */
    String red = "";
    String green = "";
    String blue = "";
    String extraValue = "";

    public RgbDeviceView(Context context, ModuleDisplay moduleItem, Device device) {
        super(context);
        this.currentItem = device;
        this.item = moduleItem;
        // Inflated without a parent, so layout params are set explicitly before addView.
        rootView = inflate(context, R.layout.view_rgbdevice, null);

        descriptionView = (TextView) rootView.findViewById(R.id.dimmerdeviceview_description);
        innerView = (View) rootView.findViewById(R.id.innerview);
        switchImage = (ImageView) rootView.findViewById(R.id.dimmerswitchdeviceview_image);

        brightnessBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        // SRC_IN keeps the progress drawable's shape but paints it white.
        brightnessBar.getProgressDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

        colorView = (ImageView) rootView.findViewById(R.id.rgbcolorview_image);
        colorView.setVisibility(View.VISIBLE);

        rgbBar = (SeekBar) rootView.findViewById(R.id.rgbseekBar);
        rgbBar.getProgressDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

        // The tile title falls back to the device name when the module has no infoName.
        if (!item.infoName.isEmpty())
            descriptionView.setText(item.infoName);
        else
            descriptionView.setText(currentItem.name);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        addView(rootView);

        refresh();
    }

    @Override
    protected void refresh() {
        // Runs before the listeners below are attached, so on the first call the bar changes it
        // makes reach no listener.
        applyColors();

        // set switch button to correct state
        if (currentItem.currentValue.equalsIgnoreCase("0") || currentItem.currentValue.equalsIgnoreCase("OFF") || currentItem.currentValue.isEmpty())
        {
            isOn = false;
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_off)));
        }
        else
        {
            isOn = true;
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_on)));
        }

        switchImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
                brightness = progresValue;

                int color1 = getResources().getColor(R.color.template_yellow_off);
                int color2 = getResources().getColor(R.color.template_yellow_on);

                //Blend them together %
                float proportion = progress / (float)100;
                int value = ColorUtils.blendColors(color1, color2, proportion);

                innerView.setBackgroundColor(ColorUtils.applyAlpha(value));

                // Re-tints the swatch with the current hue at the new brightness.
                applyHue(rgbBar.getProgress());

                // skip updating the text if the view is 1x1
                if(item.width == 1 && item.height == 1)
                    return;

                if (!item.infoName.isEmpty())
                    descriptionView.setText(item.infoName + " " + progress + "%");
                else
                    descriptionView.setText(currentItem.name + " " + progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                brightness = progress;

                isAdjusting = true;

                // Releasing the bar at 0 counts as off; any other position counts as on.
                if (progress == 0)
                    isOn = false;
                else
                    isOn = true;

                // Turns the current hue and the new brightness into the component strings.
                updateRgbFields(rgbBar.getProgress());

            }
        });


        rgbBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
                // While the user drags, this only previews the hue on the swatch; the strings
                // change when the bar is released.
                applyHue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isAdjusting = true;

                updateRgbFields(progress);

            }
        });
    }

    public void applyHue(int value)
    {
        float[] valueHsv = new float[3];
        // Full saturation, with the hue taken as degrees and the value as brightness/100; e.g.
        // value 120 at brightness 50 gives a green at half intensity.
        valueHsv[0] = value;
        valueHsv[1] = 1;
        valueHsv[2] = 1;

        valueHsv[2] = ((float)brightness)/100;

        int color = Color.HSVToColor(valueHsv);

        int red =  (Color.red(color));
        int green =  (Color.green(color));
        int blue = (Color.blue(color));

        colorView.setBackgroundColor(color);
    }

    @Override
    public void onResult(Object result, int action)
    {
        // Action 1 ends the adjustment and redraws from the device state; action 2 only ends it
        // and drops through to default.
        switch (action) {
            case 1:
                isAdjusting = false;
                refreshLayout();
                break;
            case 2:
                isAdjusting = false;

            default:
                break;
        }
    }

    @Override
    public void bindValues(String redChannel,String r,String greenChannel,String g,String blueChannel,String b,String extraChannel,String extra)
    {

        this.redChannel = redChannel;
        this.greenChannel = greenChannel;
        this.blueChannel = blueChannel;
        this.extraChannel = extraChannel;

        if(!isAdjusting)
        {
            this.red = r;
            this.green = g;
            this.blue = b;

            this.extraValue = extra;

            // Moves both bars to the newly bound values.
            applyColors();
        }
    }




    @Override
    public void checkItemChange(ArrayList<Device> items) {

        // skip while the user is changing the values of this view
        if ((!brightnessBar.isPressed() && !rgbBar.isPressed()) && !isAdjusting) {

            // Each device with a matching id overwrites currentValue and triggers its own redraw.
            for (Device d : items) {
                if (d.deviceId == currentItem.deviceId) {
                    currentItem.currentValue = d.currentValue;
                    refreshLayout();
                }
            }
        }
    }

    /**
     * Flips brightness between 0 and 100, redraws, and stores the value in the shared demo device.
     */
    public void toggle() {
        // Picks the opposite of the last known state: on goes to "0" with brightness 0, and off
        // goes to "100" with brightness 100.
        if (isOn) {
            currentItem.currentValue =  "0";
            brightness = 0;
        } else {
            currentItem.currentValue =  "100";
            brightness = 100;
        }
        refreshLayout();
        // Copies the new value into each shared demo entry that has the same device id.
        for (Device d : MainDemoActivity.items)
            if (d.deviceId == currentItem.deviceId)
                d.currentValue = currentItem.currentValue;
    }

    public void updateRgbFields(int hue)
    {
        float[] valueHsv = new float[3];
        valueHsv[0] = hue;
        valueHsv[1] = 1;
        valueHsv[2] = 1;

        valueHsv[2] = ((float)brightness)/100;

        // Builds the same HSV color as applyHue but also stores it: components come out in 0–255,
        // e.g. hue 0 at brightness 100 stores "255", "0", "0".
        int color = Color.HSVToColor(valueHsv);

        colorView.setBackgroundColor(color);

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        red = r+"";
        green = g+"";
        blue = b+"";
    }

    public void applyColors()
    {
        if(!isAdjusting)
        {
            try {
                // Each string is read as a percentage and scaled to 0–255: "50" gives 50*255/100 =
                // 127.5, truncated to 127. A string that does not parse throws and lands in the
                // catch.
                int r = (int) (Float.parseFloat(red) * 255 / 100);
                int g = (int) (Float.parseFloat(green) * 255 / 100);
                int b = (int) (Float.parseFloat(blue) * 255 / 100);

                //Set correct value to Colorwheel Color
                int rgb = Color.rgb(r, g, b);
                colorView.setBackgroundColor(rgb);

                //calc hue
                float[] hsv = new float[3];
                hsv[0] = 0;
                hsv[1] = 0;
                hsv[2] = 0;

                // Converts back to HSV to place the bars: the hue in degrees goes to rgbBar and
                // value*100 to brightness; e.g. "0", "100", "0" gives rgb(0,255,0), hue 120,
                // brightness 100.
                Color.colorToHSV(rgb, hsv);

                brightness = (int) (hsv[2] * 100);


                rgbBar.setProgress((int) hsv[0]);

                brightnessBar.setProgress(brightness);

            } catch (Exception e) {
                // Values that cannot be parsed reset both bars to 0.
                rgbBar.setProgress(0);
                brightnessBar.setProgress(0);
            }
        }

    }

    @Override
    public void refreshLayout() {
        // Uses the same off rule as refresh: "0", "OFF" or an empty value.
        if (currentItem.currentValue.equalsIgnoreCase("0") || currentItem.currentValue.equalsIgnoreCase("OFF") || currentItem.currentValue.isEmpty())
        {
            isOn = false;

            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_off)));
        }
        else
        {
            isOn = true;

            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_on)));
        }


        // Bars and text are redrawn only when the hue bar is not held and no drag is pending; the
        // background above is updated in every case.
        if((!rgbBar.isPressed() && !isAdjusting))
        {
            applyColors();

            // A brightness of 0 leaves the bar where it is and keeps the plain on or off
            // background.
            if (brightness != 0) {
                try {
                    brightnessBar.setProgress(brightness);
                    if (isOn) {
                        int color1 = getResources().getColor(R.color.template_yellow_off);
                        int color2 = getResources().getColor(R.color.template_yellow_on);

                        float proportion = brightness / (float) 100;
                        int value = ColorUtils.blendColors(color1, color2, proportion);

                        innerView.setBackgroundColor(ColorUtils.applyAlpha(value));
                    }

                } catch (Exception e) {


                    // If the step above throws, an on tile gets the full on color and the bar
                    // jumps to 100.
                    if (isOn) {
                        int color = getResources().getColor(R.color.template_yellow_on);
                        innerView.setBackgroundColor(ColorUtils.applyAlpha(color));
                    }

                    brightnessBar.setProgress(100);



                }
            }

            brightnessBar.invalidate();

            // Unlike the drag listener, this sets the percentage text for every tile size,
            // including 1x1.
            if (!item.infoName.isEmpty())
                descriptionView.setText(item.infoName + " " + brightness + "%");
            else
                descriptionView.setText(currentItem.name + " " + brightness + "%");
        }
    }

    @Override
    public void onError(int action) {
        // A failed request also ends the adjustment, but nothing is redrawn here.
        isAdjusting = false;
    }
}
