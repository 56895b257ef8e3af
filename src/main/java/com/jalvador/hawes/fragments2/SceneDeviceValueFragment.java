/*
 * Lets the user pick the value a device should take in a scene and builds the request that adds
 * it. onViewCreated binds the views and reads the scene, the device and an optional zone from the
 * arguments. It then shows on/off buttons, up/down buttons or a seek bar depending on the device's
 * category, and seeds `value`. The select methods and the seek bar listener keep `value` and
 * valueText in step, and buildRequest reads `value`, returning null while it is null or empty.
 * prepareMenu offers save when a zone was passed and update otherwise, while showLoading and
 * onSignInDone toggle the progress bar.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.data.objects.ZoneData;
import com.jalvador.net.BaseRequest;

public class SceneDeviceValueFragment extends SignInFragment2 {

    public static String SCENE_SELECTED_KEY = "SCENESELECTED";
    public static String DEVICE_SELECTED_KEY = "DEVICESELECTED";
    public static String ZONE_SELECTED_KEY = "ZONESELECTED";
    public boolean loading;
    private ProgressBar progressBar;
    public TextView sceneNameText;
    public TextView deviceNameText;
    public SeekBar valueSeekBar;
    /**
     * Static, so it is shared by every instance of this fragment and survives any one of them; it
     * is written only when the user lifts their finger off the seek bar.
     */
    private static int savedProgress=0;
    /**
     * Text sent by buildRequest: "ON", "OFF", "UP", "DOWN" or the seek bar progress as decimal
     * digits; it stays null if no category branch in onViewCreated matches and the user taps
     * nothing.
     */
    public String value;

    public SceneData scene;
    public Device device;

    public LinearLayout onOffLayout;
    public LinearLayout upDownLayout;
    public RelativeLayout onLayout;
    public TextView onText;
    public RelativeLayout offLayout;
    public TextView offText;
    public RelativeLayout upLayout;
    public TextView upText;
    public RelativeLayout downLayout;
    public TextView downText;
    public TextView valueText;
    public ZoneData zone;
    /**
     * Sets the value and gives On the selected drawable with white text while resetting Off to
     * unselected with blue text, so exactly one of the pair looks selected after any call.
     */
    private void selectOn()
    {
        value="ON";
        valueText.setText(value);
        onLayout.setBackgroundResource(R.drawable.i_btn_sug_today_sel);
        onText.setTextColor(getResources().getColor(R.color.color_white));

        offLayout.setBackgroundResource(R.drawable.i_btn_sug_month);
        offText.setTextColor(getResources().getColor(R.color.color_blue));

    }
    private void selectOff()
    {
        value="OFF";
        valueText.setText(value);
        offLayout.setBackgroundResource(R.drawable.i_btn_sug_month_sel);
        offText.setTextColor(getResources().getColor(R.color.color_white));

        onLayout.setBackgroundResource(R.drawable.i_btn_sug_today);
        onText.setTextColor(getResources().getColor(R.color.color_blue));
    }
    /**
     * The up/down pair reuses the same drawables as the on/off pair, with Up styled like On and
     * Down styled like Off.
     */
    private void selectUp()
    {
        value="UP";
        valueText.setText(value);
        upLayout.setBackgroundResource(R.drawable.i_btn_sug_today_sel);
        upText.setTextColor(getResources().getColor(R.color.color_white));

        downLayout.setBackgroundResource(R.drawable.i_btn_sug_month);
        downText.setTextColor(getResources().getColor(R.color.color_blue));
    }
    private void selectDown()
    {
        value="DOWN";
        valueText.setText(value);
        downLayout.setBackgroundResource(R.drawable.i_btn_sug_month_sel);
        downText.setTextColor(getResources().getColor(R.color.color_white));

        upLayout.setBackgroundResource(R.drawable.i_btn_sug_today);
        upText.setTextColor(getResources().getColor(R.color.color_blue));

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scenedevicevalue;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {

        progressBar = (ProgressBar)view.findViewById(R.id.loadingSceneDevicesValue);
        sceneNameText = (TextView)view.findViewById(R.id.scenenamedevicevalue);
        deviceNameText = (TextView)view.findViewById(R.id.devicenamedevicevalue);
        onOffLayout = (LinearLayout)view.findViewById(R.id.ll_onoff);
        upDownLayout = (LinearLayout)view.findViewById(R.id.ll_updown);

        onLayout = (RelativeLayout)view.findViewById(R.id.rl_on);
        onText = (TextView)view.findViewById(R.id.txt_on);
        offLayout = (RelativeLayout)view.findViewById(R.id.rl_off);
        offText = (TextView)view.findViewById(R.id.txt_off);
        upLayout = (RelativeLayout)view.findViewById(R.id.rl_up);
        upText = (TextView)view.findViewById(R.id.txt_up);
        downLayout = (RelativeLayout)view.findViewById(R.id.rl_down);
        downText =  (TextView)view.findViewById(R.id.txt_down);
        valueText =  (TextView)view.findViewById(R.id.value);
        valueSeekBar =  (SeekBar) view.findViewById(R.id.confseekBar);
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The latest progress is kept in the listener and copied into `value` only when
            // tracking stops; dragging to 40 shows "40" in valueText at once, but buildRequest
            // sends "40" only after the touch ends.
            int progress=0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress=progresValue;
                // Display the value in textview
                valueText.setText(progress+"");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the released position is recorded, so intermediate positions during a drag
                // never reach `value`.
                savedProgress=progress;
                value=progress+"";
            }
        });
        // Scene and device must be present in the arguments, because their fields are read below
        // without null checks; the zone may be absent and is then null.
        scene = (SceneData)getArguments().getSerializable(SCENE_SELECTED_KEY);
        device = (Device)getArguments().getSerializable(DEVICE_SELECTED_KEY);
        zone = (ZoneData)getArguments().getSerializable(ZONE_SELECTED_KEY);

        deviceNameText.setText(device.name);
        sceneNameText.setText(scene.sceneName);

        // These are independent ifs, not an else-if chain, so a later match overrides an earlier
        // one; for example, categoryId 1 with categoryTypeId 42 first shows on/off, then the last
        // block hides everything and forces ON.
        if(device.categoryId==1 ) {
            onOffLayout.setVisibility(View.VISIBLE);
            upDownLayout.setVisibility(View.GONE);
            valueSeekBar.setVisibility(View.GONE);
            // The comparison ignores case; any value other than "OFF", such as "on" or "50",
            // selects ON, and a null device.value throws here.
            if(device.value.equalsIgnoreCase("OFF"))
                selectOff();
            else
                selectOn();
        }
        if(device.categoryId==2 ) {
            onOffLayout.setVisibility(View.GONE);
            upDownLayout.setVisibility(View.VISIBLE);
            valueSeekBar.setVisibility(View.GONE);
            if(device.value.equalsIgnoreCase("DOWN"))
                selectDown();
            else
                selectUp();
        }
        // Seek bar devices always start at "0", whatever the device's current value, and the seek
        // bar position is not set to match.
        if(device.categoryId==4 || device.categoryId==3){
            onOffLayout.setVisibility(View.GONE);
            upDownLayout.setVisibility(View.GONE);
            valueSeekBar.setVisibility(View.VISIBLE);
            value="0";
        }
        // Checked last on purpose so it wins over any category branch: every control is hidden and
        // the value is fixed at ON.
        if(device.categoryTypeId==3 ||device.categoryTypeId==42) {
            onOffLayout.setVisibility(View.GONE);
            upDownLayout.setVisibility(View.GONE);
            valueSeekBar.setVisibility(View.GONE);
            selectOn();
        }

        // Repeats the text set by a select method; for a seek bar device it shows "0" until the
        // bar moves.
        valueText.setText(value);
        // Listeners are attached to all four buttons, but the hidden layout's buttons can't be
        // tapped, so only the shown pair changes the value.
        onLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectOn();
            }
        });
        offLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               selectOff();
            }
        });
        upLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               selectUp();
            }
        });

        downLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               selectDown();
            }
        });


    }



    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);


        // A passed zone selects the save action; without one, update is shown instead.
        if(zone!=null) {
            menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
        }
        else {
            menu.findItem(R.id.action_save).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_update).setVisible(true).setEnabled(true);
        }
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    /**
     * Returns null when no value is chosen, otherwise it picks the last two arguments by zone: no
     * zone gives (0, 0), an enabled zone gives (sceneId, 0) and a disabled zone gives (sceneId,
     * zoneId); for example, scene 7 with disabled zone 3 passes 7 and 3.
     */
    public BaseRequest buildRequest() {
        if(value!=null && value.length()>0) {
            if(zone==null)
                return ApiRequests.addDeviceToSceneRequest(scene.sceneId, device.deviceId, value, 0, 0);
            else {
                if(zone.enabled)
                    return ApiRequests.addDeviceToSceneRequest(scene.sceneId, device.deviceId, value, scene.sceneId, 0);
                else
                    return ApiRequests.addDeviceToSceneRequest(scene.sceneId, device.deviceId, value, scene.sceneId, zone.zoneId);

            }
        }
        else
            return null;
    }

    /**
     * Needs onViewCreated to have run, because progressBar is bound there and isn't null-checked
     * here.
     */
    public void showLoading() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSignInDone() {
        loading = false;
        progressBar.setVisibility(View.GONE);
    }



}
