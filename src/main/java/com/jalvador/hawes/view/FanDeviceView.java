/*
 * Shows a fan device as an on/off tile coloured by whether currentItem.currentValue equals "ON",
 * ignoring case. A tap either calls toggle, which sends the opposite value, or opens
 * PasscodeActivity with that opposite value when the device needs a passcode. After a successful
 * request onResult flips the stored value and colour locally. The pendingState flag, set by
 * toggle, makes the next refreshLayout skip its own flip so the tile is not inverted twice, and
 * onError clears it.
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

public class FanDeviceView extends BaseItemView {

    Context context;

    private View view = null;
    private View innerView = null;
    private TextView descriptionView;

    public FanDeviceView(Context ctx, ModuleDisplay moduleConfig, Device dev) {
        super(ctx);
        context = ctx;
        context = ctx;
        currentItem = dev;
        view = inflate(ctx, R.layout.view_fan, null);
        descriptionView = (TextView) view.findViewById(R.id.fandeviceview_description);
        innerView = view.findViewById(R.id.innerview);
        if (!moduleConfig.infoName.isEmpty()) {
            descriptionView.setText(moduleConfig.infoName);
        } else {
            descriptionView.setText(currentItem.name);
        }
        if (HawesSettings.isModuleTextBackgrounds()) {
            descriptionView.setBackgroundColor(getResources().getColor(R.color.command_black));
        } else {
            descriptionView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        if (HawesSettings.isModuleTextBold()) {
            descriptionView.setTypeface(null, Typeface.BOLD);
        } else {
            descriptionView.setTypeface(null, Typeface.NORMAL);
        }
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.addView(view);
        refresh();
    }

    @Override
    protected void refresh() {
        // A missing device or missing value shows the off colour, as does any value other than
        // "ON" in any case.
        if ((currentItem != null) && (currentItem.currentValue != null)) {
            if (currentItem.currentValue.equalsIgnoreCase("ON")) {
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_fan_on)));
            } else {
                innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_fan_off)));
            }
        } else {
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_fan_off)));
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a passcode the request goes out at once; otherwise everything toggle
                // would send, plus the stored passcode, is handed to PasscodeActivity.
                if (!currentItem.requirePasscode) {
                    toggle();
                    return;
                }
                Intent intent = new Intent(context, PasscodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(PasscodeActivity.EXTRA_TYPE, "fan");
                intent.putExtra(PasscodeActivity.EXTRA_CODE, currentItem.code);
                // Only MainActivity and OfflineActivity hosts are named as source and have their
                // transition turned off.
                if (context instanceof MainActivity) {
                    intent.putExtra(PasscodeActivity.EXTRA_SOURCE, "MAINACTIVITY");
                } else if (context instanceof OfflineActivity) {
                    intent.putExtra(PasscodeActivity.EXTRA_SOURCE, "OFFLINEACTIVITY");
                }
                // The passcode screen gets the value toggle would send, the opposite of the
                // current one.
                if (currentItem.currentValue.equalsIgnoreCase("ON")) {
                    intent.putExtra(PasscodeActivity.EXTRA_VALUE, "OFF");
                } else {
                    intent.putExtra(PasscodeActivity.EXTRA_VALUE, "ON");
                }
                intent.putExtra(PasscodeActivity.EXTRA_PASSCODE, currentItem.passcode);
                // overridePendingTransition(0,0) right after startActivity, together with
                // FLAG_ACTIVITY_NO_ANIMATION, keeps the passcode screen from animating in.
                context.startActivity(intent);
                if (context instanceof MainActivity) {
                    ((MainActivity)context).overridePendingTransition(0,0);
                } else if (context instanceof OfflineActivity) {
                    ((OfflineActivity)context).overridePendingTransition(0,0);
                }
            }
        });
    }

    @Override
    public void onResult(Object result, int rCode) {
        // Only rCode 1 flips the state; toggle builds its task with 1.
        if (rCode != 1) {
            return;
        }
        switchState();
    }

    /**
     * 1 from the moment toggle sends a request until onError or the next refreshLayout sets it
     * back to 0; onResult leaves it as it is.
     */
    int pendingState = 0;

    // The first refresh after our own request is skipped, as onResult already switched the state
    @Override
    public void refreshLayout() {
        // With nothing pending it inverts the tile rather than reading a new value, so "ON"
        // becomes "OFF" with the off colour.
        if (pendingState == 0) {
            switchState();
        } else {
            pendingState = 0;
        }
    }

    @Override
    public void onError(int rCode) {
        // Nothing was flipped on failure; with the flag cleared, the next refreshLayout flips the
        // state as usual.
        pendingState = 0;
    }

    public void toggle() {
        BaseRequest req = null;
        if (currentItem.currentValue.equalsIgnoreCase("ON")) {
            req = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "OFF");
        } else {
            req = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "ON");
        }
        // Trace from "ON": toggle sends "OFF" and sets 1, onResult stores "OFF" and paints off,
        // and the next refreshLayout only resets the flag to 0.
        pendingState = 1;
        RequestTask task = new RequestTask(req, this, 1, true);
        task.start("");
    }

    /**
     * Flips between exactly "ON" and "OFF" and repaints; any stored value other than "ON", such as
     * "", becomes "ON".
     */
    public void switchState() {
        // equalsIgnoreCase is used here as in toggle, so a lower-case "on" counts as on in both.
        if (currentItem.currentValue.equalsIgnoreCase("ON")) {
            currentItem.currentValue = "OFF";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_fan_off)));
        } else {
            currentItem.currentValue = "ON";
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_fan_on)));
        }
    }


}
