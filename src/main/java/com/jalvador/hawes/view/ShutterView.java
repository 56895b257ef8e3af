/*
 * Shows a shutter tile with up, stop and down buttons. Each button sends a device-value command
 * directly, or first opens PasscodeActivity when the item requires a passcode. When
 * currentItem.inverted is set, UP and DOWN are swapped both in the direct requests and in the
 * command handed to the passcode screen. The constructor builds the layout with a fixed shutter
 * color and calls refresh(), which fits the tile size and attaches the button listeners. No state
 * comes back from the device: refreshLayout(), onResult() and onError() are empty, so the tile
 * looks the same whatever the result.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ShutterView extends BaseItemView {

    private View rootView = null;
    private View innerView = null;
    private TextView description;
    private ImageView image;
    private View upButton, downButton, stopButton;
    private LinearLayout commandLayout;
    Context context;
    ModuleDisplay device;

    /**
     * Construct a ShutterView. This consists of a rootView (the layout defined by "view_shutterdevice.xml") and an innerView (because we apply a color to it)
     * We set the text here, then the image visibility and the button actions (in refresh()). Lastly we set this view as the childview of this BaseItemView.
     */
    public ShutterView(Context context, ModuleDisplay device, Device currentitem) {
        super(context);
        this.currentItem = currentitem;
        this.context = context;
        this.device = device;

        rootView = inflate(context, R.layout.view_shutterdevice, null);
        description = (TextView) rootView.findViewById(R.id.shutterdeviceview_description);
        innerView = rootView.findViewById(R.id.innerview);
        // The color is set only here; nothing later in this class changes it.
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_shutter)));
        image = (ImageView) rootView.findViewById(R.id.shutterdeviceview_image);

        upButton = rootView.findViewById(R.id.shutterup_image);
        stopButton = rootView.findViewById(R.id.shutterstop_image);
        downButton = rootView.findViewById(R.id.shutterdown_image);

        commandLayout = (LinearLayout) rootView.findViewById(R.id.command_ll);

        //Set description text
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

        //Set UI elements by tile size
        if (device.width == 2 || device.height == 2) {
            // A tile with width or height 2, such as 2x1 or 1x2, hides the image; a 1x1 tile keeps
            // it.
            image.setVisibility(View.GONE); //hide shutter image
        } else {
            image.setVisibility(View.VISIBLE); //show shutter image
        }
        // Each refresh() sets new listeners, and setOnClickListener replaces the earlier ones.
        upButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentItem.requirePasscode) {
                    sendUp();
                } else {
                    // The passcode screen receives the device code, the command this button stands
                    // for and the stored passcode, with EXTRA_CASE "shutter" naming the kind of
                    // tile.
                    Intent i = new Intent(context, PasscodeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra(PasscodeActivity.EXTRA_CASE, "shutter");
                    i.putExtra(PasscodeActivity.EXTRA_DEVICE_CODE, currentItem.code);
                    // The command is swapped for an inverted shutter here, just as in sendUp(), so
                    // the passcode screen receives the already-swapped value.
                    if (!currentItem.inverted) {
                        i.putExtra(PasscodeActivity.EXTRA_COMMAND, "UP");
                    } else {
                        i.putExtra(PasscodeActivity.EXTRA_COMMAND, "DOWN");
                    }
                    // The activity type is passed as a string; a context of any other type adds no
                    // EXTRA_CONTEXT.
                    if (context instanceof MainActivity) {
                        i.putExtra(PasscodeActivity.EXTRA_CONTEXT, "MAINACTIVITY");
                    }
                    else if (context instanceof OfflineActivity) {
                        i.putExtra(PasscodeActivity.EXTRA_CONTEXT, "OFFLINEACTIVITY");
                    }
                    i.putExtra(PasscodeActivity.EXTRA_PASSCODE, currentItem.passcode);
                    context.startActivity(i);
                    // Passing 0 and 0 right after startActivity turns off the transition
                    // animation. Only the two known activity types are cast, so any other context
                    // keeps the default transition.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).overridePendingTransition(0, 0);
                    } else if (context instanceof OfflineActivity) {
                        ((OfflineActivity) context).overridePendingTransition(0, 0);
                    }
                }
            }
        });

        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentItem.requirePasscode) {
                    sendStop();
                } else {
                    // Unlike the up handler, this intent carries no EXTRA_CONTEXT, and neither
                    // does the down handler's.
                    Intent i = new Intent(context, PasscodeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra(PasscodeActivity.EXTRA_CASE, "shutter");
                    i.putExtra(PasscodeActivity.EXTRA_DEVICE_CODE, currentItem.code);
                    i.putExtra(PasscodeActivity.EXTRA_COMMAND, "STOP");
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

        downButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentItem.requirePasscode) {
                    sendDown();
                } else {
                    Intent i = new Intent(context, PasscodeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra(PasscodeActivity.EXTRA_CASE, "shutter");
                    i.putExtra(PasscodeActivity.EXTRA_DEVICE_CODE, currentItem.code);
                    // An inverted shutter sends "UP" from the down button, mirroring sendDown().
                    if (!currentItem.inverted) {
                        i.putExtra(PasscodeActivity.EXTRA_COMMAND, "DOWN");
                    } else {
                        i.putExtra(PasscodeActivity.EXTRA_COMMAND, "UP");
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

        // On a tile two cells high the buttons are stacked top to bottom as up, stop, down.
        // removeAllViews() comes first so the buttons, when they are children of commandLayout,
        // are detached before being added again, because Android does not add a view that still
        // has a parent.
        if (device.height == 2) {
            commandLayout.setOrientation(LinearLayout.VERTICAL);
            commandLayout.removeAllViews();
            commandLayout.addView(upButton);
            commandLayout.addView(stopButton);
            commandLayout.addView(downButton);
        }
    }

    /**
     * A shutter doesn't need to refresh its view :)
     */
    @Override
    public void refreshLayout() {}

    @Override
    public void onResult(Object result, int requestCode) {
    }

    /**
     * Request codes 1, 2 and 3 mark up, stop and down, but onResult() handles none of them.
     */
    public void sendUp() {
        BaseRequest request;
        if (currentItem.inverted == false) {
            request = ApiRequests.deviceValueOfflineAwareRequest(this.context, currentItem.code, "UP");
        } else {
            request = ApiRequests.deviceValueOfflineAwareRequest(this.context, currentItem.code, "DOWN");
        }
        (new RequestTask(request, this, 1, true)).start("");
    }

    public void sendStop() {
        // STOP is the same whether or not the shutter is inverted.
        BaseRequest request = ApiRequests.deviceValueOfflineAwareRequest(this.context, currentItem.code, "STOP");
        (new RequestTask(request, this, 2, true)).start("");
    }

    public void sendDown() {
        BaseRequest request;
        if (currentItem.inverted == false) {
            request = ApiRequests.deviceValueOfflineAwareRequest(this.context, currentItem.code, "DOWN");
        } else {
            request = ApiRequests.deviceValueOfflineAwareRequest(this.context, currentItem.code, "UP");
        }
        (new RequestTask(request, this, 3, true)).start("");
    }

    @Override
    public void onError(int errorCode) {
    }
}
