/*
 * Shows an on/off socket as a tile colored by currentItem.currentValue and toggles it on tap. A
 * tap either sends the opposite command at once through sendToggle() or, when a passcode is
 * required, opens PasscodeActivity with that command. pendingCount links a sent toggle to the
 * refresh that follows it. The toggle's own result flips the shown state through setOn(), and the
 * next refreshLayout() call is then skipped once so the state is not flipped twice. Only "ON", in
 * any case, counts as on; every other value is shown as off.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.PasscodeActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestTask;

public class SocketView extends BaseItemView {
    private View rootView = null;
    private View innerView = null;
    private TextView description;
    /**
     * Set to 1 while a toggle from this view waits for its refresh. refreshLayout() or onError()
     * sets it back to 0.
     */
    int pendingCount = 0;
    Context context;

    /**
     * Construct a SocketView. This consists of a rootView (the layout defined by "view_socketdevice.xml") and an innerView (colored by the ON/OFF state)
     * We set the text, and the button actions (requests for ON/OFF). Lastly we set this view as the childview of this BaseItemView.
     */
    public SocketView(Context context, ModuleDisplay device, Device currentItem) {
        super(context);

        this.context = context;
        this.currentItem = currentItem;

        rootView = inflate(context, R.layout.view_socketdevice, null);
        description = (TextView) rootView.findViewById(R.id.socketdeviceview_description);
        innerView = rootView.findViewById(R.id.innerview);


        // device is used only here, for the label, and is not kept as a field.
        if (!device.infoName.isEmpty()){
            description.setText(device.infoName);
        } else {
            description.setText(currentItem.name);
        }
        if (HawesSettings.isModuleTextBackgrounds()) description.setBackgroundColor(getResources().getColor(R.color.command_black)); else description.setBackgroundColor(getResources().getColor(R.color.transparent));
        if (HawesSettings.isModuleTextBold()) description.setTypeface(null, Typeface.BOLD); else description.setTypeface(null, Typeface.NORMAL);

        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        this.addView(rootView);

        refresh();
    }

    @Override
    protected void refresh() {

        //Set innerView background color to appropiate color based on device state: ON or OFF
        if (currentItem.currentValue.equalsIgnoreCase("ON")) {
            // Any other value, such as "OFF" or "1", is painted with the off color.
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_on)));
        } else {
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_off)));
        }

        // The whole tile is the click target, and each refresh() replaces the earlier listener.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentItem.requirePasscode) {
                    sendToggle();
                } else {
                    Intent i = new Intent(context, PasscodeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra(PasscodeActivity.EXTRA_CASE, "socket");
                    i.putExtra(PasscodeActivity.EXTRA_DEVICE_CODE, currentItem.code);
                    // The command is the opposite of the current value, chosen the same way as in
                    // sendToggle().
                    if (currentItem.currentValue.equalsIgnoreCase("ON")) {
                        i.putExtra(PasscodeActivity.EXTRA_COMMAND, "OFF");
                    } else {
                        i.putExtra(PasscodeActivity.EXTRA_COMMAND, "ON");
                    }
                    if (context instanceof MainActivity) {
                        i.putExtra(PasscodeActivity.EXTRA_CONTEXT, "MAINACTIVITY");
                    } else if (context instanceof OfflineActivity) {
                        i.putExtra(PasscodeActivity.EXTRA_CONTEXT, "OFFLINEACTIVITY");
                    }
                    i.putExtra(PasscodeActivity.EXTRA_PASSCODE, currentItem.passcode);
                    context.startActivity(i);
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).overridePendingTransition(0, 0);
                    } else if (context instanceof OfflineActivity) {
                        ((OfflineActivity) context).overridePendingTransition(0, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onResult(Object result, int requestCode) {
        switch (requestCode) {
            case 1: //TOGGLE
                // The state and color change only once the request succeeds; on failure the tile
                // keeps its old state.
                setOn();
                break;
        }
    }

    public void sendToggle() {
        BaseRequest request;
        if (currentItem.currentValue.equalsIgnoreCase("ON")) {
            request = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "OFF");
        } else {
            request = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "ON");
        }
        // Marks this toggle so the refresh after it does not flip the state a second time once
        // setOn() has flipped it.
        pendingCount = 1;
        (new RequestTask(request, this, 1, true)).start("");
    }

    /**
     * Flips the shown state, unless this is the first refresh after a toggle request sent by this view.
     */
    @Override
    public void refreshLayout() {
        if (pendingCount == 0) {
            setOn();
        } else {
            pendingCount = 0;
        }
    }

    @Override
    public void onError(int errorCode) {
        // Clears the mark, so later refreshes flip the state as usual.
        pendingCount = 0;
    }

    /**
     * Despite the name, this flips the state: "ON" in any case becomes "OFF", as refresh() and
     * sendToggle() read it, and anything else becomes "ON".
     */
    public void setOn() {
        if (currentItem.currentValue.equalsIgnoreCase("ON")) {
            currentItem.currentValue = "OFF";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_off)));
        } else {
            currentItem.currentValue = "ON";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_outlet_on)));
        }
    }

}
