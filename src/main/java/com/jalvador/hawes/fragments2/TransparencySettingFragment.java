/*
 * Shows a preview of four module tiles (lights, sockets, scenes, security) and lets the user set
 * their transparency, bold label text and label backgrounds. The seek bar and the two switches
 * each write their value into HawesSettings and then call refreshState. refreshState recolours the
 * tiles through ColorUtils.applyAlpha and reads the bold and background settings back to restyle
 * every label. onViewCreated has to bind the view fields before refreshState runs, because
 * refreshState uses them without null checks.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.RequestListener;

public class TransparencySettingFragment extends SignInFragment2 implements  RequestListener {

    /**
     * Icon and coloured background pairs for the four preview tiles, bound in onViewCreated and
     * repainted on every refreshState call.
     */
    ImageView lightIcon;
    RelativeLayout lightColorLayout;
    ImageView socketIcon;
    RelativeLayout socketColorLayout;
    ImageView sceneIcon;
    RelativeLayout sceneColorLayout;
    ImageView doorIcon;
    RelativeLayout doorColorLayout;
    /**
     * Labels on the preview tiles; refreshState gives all four the same background colour and
     * typeface style.
     */
    TextView lightDescription;
    TextView socketDescription;
    TextView sceneDescription;
    TextView securityDescription;
    /**
     * Controls for the three settings; each change is saved to HawesSettings and followed by
     * refreshState.
     */
    Switch boldSwitch;
    Switch backgroundSwitch;
    SeekBar alphaSeekBar;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_transparencysetting;
    }

    @Override
    public int getContentPaneId() {
        return R.id.transparencysettingscontentPane;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        lightIcon = (ImageView) view.findViewById(R.id.devicetype1);
        lightColorLayout = (RelativeLayout) view.findViewById(R.id.devicecolor1);
        socketIcon = (ImageView) view.findViewById(R.id.devicetype2);
        socketColorLayout = (RelativeLayout) view.findViewById(R.id.devicecolor2);
        sceneIcon = (ImageView) view.findViewById(R.id.devicetype3);
        sceneColorLayout = (RelativeLayout) view.findViewById(R.id.devicecolor3);
        doorIcon = (ImageView) view.findViewById(R.id.devicetype4);
        doorColorLayout = (RelativeLayout) view.findViewById(R.id.devicecolor4);
        lightDescription = (TextView) view.findViewById(R.id.light_description);
        socketDescription = (TextView) view.findViewById(R.id.socket_description);
        sceneDescription = (TextView) view.findViewById(R.id.scene_description);
        securityDescription = (TextView) view.findViewById(R.id.security_description);
        backgroundSwitch = (Switch) view.findViewById(R.id.switchOnBG);
        boldSwitch = (Switch) view.findViewById(R.id.switchOnBold);
        alphaSeekBar = (SeekBar) view.findViewById(R.id.alfaseekBar);
        alphaSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            // Holds the last value reported while dragging, so the setting is written once, when
            // the touch ends, rather than on every step of the drag.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //nothing to do
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position is saved, and then the preview is repainted with it.
                HawesSettings.setTransparency(progress);
                refreshState();
            }
        });
        // SeekBar calls onProgressChanged when setProgress changes the value, which also updates
        // the progress field kept by the listener above.
        alphaSeekBar.setProgress( HawesSettings.getTransparency());
        // The listener is cleared before setChecked so that restoring the saved state does not
        // fire a change that writes the setting back and repaints.
        boldSwitch.setOnCheckedChangeListener(null);
        boldSwitch.setChecked( HawesSettings.isModuleTextBold());
        boldSwitch.setOnCheckedChangeListener(  new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting takes an int flag: 1 for bold, 0 for normal.
                HawesSettings.setModuleTextBold( boldSwitch.isChecked() ? 1 : 0);
                refreshState();
            }
        });

        backgroundSwitch.setOnCheckedChangeListener(null);
        backgroundSwitch.setChecked( HawesSettings.isModuleTextBackgrounds());
        backgroundSwitch.setOnCheckedChangeListener(  new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HawesSettings.setModuleTextBackgrounds( backgroundSwitch.isChecked() ? 1 : 0);
                refreshState();

            }
        });
        // Paints the preview once with the restored settings, since the switches were set while
        // their listeners were off and the seek bar listener only repaints when a touch ends.
        refreshState();
    }

    /**
     * Hides the settings and add actions while this screen is shown.
     */
    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    @Override
    public void onResult(Object object, int requestId) {

    }

    @Override
    public int getPaneId() {
        return R.string.settings;
    }

    @Override
    public void onError(int requestId) {}

    /**
     * Returns the host activity, which refreshState uses as the Context for colours and drawables;
     * getActivity returns null once the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Each call resets all four tile colours and icons, then gives one background colour and one
     * typeface style to all four labels, so it can follow a change to any single setting.
     */
    public void refreshState()
    {
        // lights
        lightColorLayout.setBackgroundColor( ColorUtils.applyAlpha(getContext().getResources().getColor(R.color.template_yellow_on)));
        lightIcon.setImageDrawable( getContext().getResources().getDrawable(R.drawable.switchbulb));

        // socket
        socketColorLayout.setBackgroundColor( ColorUtils.applyAlpha(getContext().getResources().getColor(R.color.template_outlet_on)));
        socketIcon.setImageDrawable( getContext().getResources().getDrawable(R.drawable.socket));
        // scene
        sceneColorLayout.setBackgroundColor( ColorUtils.applyAlpha( getContext().getResources().getColor(R.color.template_scene)));
        sceneIcon.setImageDrawable( getContext().getResources().getDrawable(R.drawable.i_d_scene));
        // security
        doorColorLayout.setBackgroundColor( ColorUtils.applyAlpha(getContext().getResources().getColor(R.color.template_door)));
        doorIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lock));

        // Label backgrounds are black when the background option is on and transparent otherwise.
        int bgColor = HawesSettings.isModuleTextBackgrounds() ? R.color.command_black : R.color.transparent;
        lightDescription.setBackgroundColor( getResources().getColor(bgColor));
        socketDescription.setBackgroundColor( getResources().getColor(bgColor));
        sceneDescription.setBackgroundColor( getResources().getColor(bgColor));
        securityDescription.setBackgroundColor( getResources().getColor(bgColor));
        // Passing a null typeface keeps the default font family and changes only the style, bold
        // or normal.
        int typeFace = HawesSettings.isModuleTextBold() ? Typeface.BOLD : Typeface.NORMAL;
        lightDescription.setTypeface(null,typeFace);
        socketDescription.setTypeface(null,typeFace);
        sceneDescription.setTypeface(null,typeFace);
        securityDescription.setTypeface(null,typeFace);

    }
}
