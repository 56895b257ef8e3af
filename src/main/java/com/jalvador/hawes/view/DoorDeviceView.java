/*
 * Shows a door device as a single-colour tile that sends the value "ON" for the device's code when
 * tapped, either directly or through PasscodeActivity when the device requires a passcode. The
 * tile never changes colour, because refreshLayout has no body, so a successful result leaves the
 * view as the constructor built it.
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

public class DoorDeviceView extends BaseItemView {

    Context context;
    private View view = null;
    RelativeLayout innerView;
    private TextView descriptionView;

    public DoorDeviceView(Context ctx, ModuleDisplay moduleConfig, Device dev) {
        super(ctx);
        currentItem = dev;
        context = ctx;
        view = inflate(ctx, R.layout.view_doordevice, null);
        descriptionView = (TextView) view.findViewById(R.id.doordeviceview_description);
        innerView = (RelativeLayout) view.findViewById(R.id.innerview);
        // The door colour is set only here; no method in this class repaints it.
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_door)));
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
        // The whole tile takes taps, not only an image.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a passcode the request goes out at once; otherwise the code, the value
                // and the stored passcode are handed to PasscodeActivity instead.
                if (!currentItem.requirePasscode) {
                    toggle();
                    return;
                }
                Intent intent = new Intent(context, PasscodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(PasscodeActivity.EXTRA_TYPE, "door");
                intent.putExtra(PasscodeActivity.EXTRA_CODE, currentItem.code);
                // A door is only ever sent "ON", whatever its current value.
                intent.putExtra(PasscodeActivity.EXTRA_VALUE, "ON");
                intent.putExtra(PasscodeActivity.EXTRA_PASSCODE, currentItem.passcode);
                // Only MainActivity and OfflineActivity hosts are named in EXTRA_SOURCE; a context
                // of any other type gets no source extra and no transition override.
                if (context instanceof MainActivity) {
                    intent.putExtra(PasscodeActivity.EXTRA_SOURCE, "MAINACTIVITY");
                } else if (context instanceof OfflineActivity) {
                    intent.putExtra(PasscodeActivity.EXTRA_SOURCE, "OFFLINEACTIVITY");
                }
                context.startActivity(intent);
                // overridePendingTransition(0,0) right after startActivity, together with
                // FLAG_ACTIVITY_NO_ANIMATION, keeps the passcode screen from animating in.
                if (context instanceof MainActivity) {
                    ((MainActivity)context).overridePendingTransition(0,0);
                } else if (context instanceof OfflineActivity) {
                    ((OfflineActivity)context).overridePendingTransition(0,0);
                }

            }
        });
    }

    /**
     * Has no body, so onResult and any other caller change nothing on screen.
     */
    @Override
    public void refreshLayout() {

    }

    @Override
    public void onResult(Object result, int rCode) {
        if (rCode != 1) {
            return;
        }
        refreshLayout();
    }

    /**
     * Errors are ignored; the door tile keeps no pending state to clear.
     */
    @Override
    public void onError(int rCode) {

    }

    public void toggle() {
        BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "ON");
        // useCache is set on the door request before it starts, which none of the other device
        // tiles do.
        req.useCache = true;
        RequestTask task = new RequestTask(req, this, 1, true);
        task.start("");
    }
}
