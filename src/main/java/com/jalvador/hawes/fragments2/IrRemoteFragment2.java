/*
 * Shows an infrared remote control for one media device as a tab: the device comes from the
 * fragment arguments, its IR commands are fetched from the server, and each command type found
 * switches on the matching button and wires it to send that command's device code with the value
 * ON. onViewCreated binds the views, hides every button, picks swipe or buttons mode from
 * HawesSettings and calls requestData; onResult with code 2 then runs bindCommand once per
 * command. Up, down, left, right and enter commands are also stored in fields so the gesture pad
 * built by initGestures can send them by swipe and tap. When a MENU2 or PLAYPAUSE2 command is
 * present, hasAppleButtons keeps the pull-out bottom menu closed and locked, and onResume and
 * setUserVisibleHint reapply that state.
 */
package com.jalvador.hawes.fragments2;

import com.jalvador.core.fragments.AbstractFragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.IrCommand;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.utils.SwipeGestureListener;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class IrRemoteFragment2 extends TemplateTabFragment implements RequestListener {

    /**
     * Argument key under which the caller stores the MediaDevice as a Serializable; onViewCreated
     * reads currentRemote back from it.
     */
    public static String engineKey = "ENGINEOBJECT";

    /**
     * Device whose IR codes are loaded; its name becomes the activity title and its id builds the
     * request in requestData, so it must be set before requestData runs.
     */
    public MediaDevice currentRemote;

    /**
     * Created fresh in onViewCreated; the rest of the class only clears its queued callbacks and
     * messages, in onPause, onResume and setUserVisibleHint, and the null checks there cover calls
     * made before any view exists.
     */
    Handler handler;

    /**
     * Cancelled and cleared at the start of onViewCreated so no earlier task outlives a rebuilt
     * view.
     */
    IrRemoteFragment.CancelableTask pendingTask;
    /**
     * Commands from the latest code-2 result, in server order; each one is passed to bindCommand.
     */
    ArrayList<IrCommand> objectList;

    /**
     * Device list from a code-4 result, searched by id to refresh currentRemote.
     */
    ArrayList<MediaDevice> remoteList;

    /**
     * Tabs that switch between swipe mode and buttons mode; the selected one gets the
     * command_black_sel colour and the other black.
     */
    TextView swipeTab, buttonsTab;

    /**
     * Commands kept for the gesture pad. They are reset to null in onViewCreated and set by
     * bindCommand, so a swipe before the command list arrives, or for a type the device lacks,
     * sends nothing.
     */
    IrCommand upObject;
    IrCommand downObject;
    IrCommand leftObject;
    IrCommand rightObject;
    IrCommand enterObject;

    /**
     * Holds the remote surface, with menuView registered as the view that pulls out from its
     * bottom edge.
     */
    public SwipeLayout swipeLayout;

    View menuView, irRemoteMenuView;
    View firstView;

    /**
     * Views found by bindViews; all start INVISIBLE and are shown by bindCommand when the device
     * has a command for them.
     */
    ImageView upButton;
    RelativeLayout enterButton;
    ImageView leftButton;
    ImageView rightButton;
    ImageView downButton;

    RelativeLayout menuButton;
    RelativeLayout powerButton;
    RelativeLayout infoButton;
    RelativeLayout exitButton;
    RelativeLayout toolsButton;
    RelativeLayout backButton;
    TextView progressText;
    TextView volumeText;
    RelativeLayout digit0Button;
    RelativeLayout digit1Button;
    RelativeLayout digit2Button;
    RelativeLayout digit3Button;
    RelativeLayout digit4Button;
    RelativeLayout digit5Button;
    RelativeLayout digit6Button;
    RelativeLayout digit7Button;
    RelativeLayout digit8Button;
    RelativeLayout digit9Button;
    RelativeLayout hubButton;
    RelativeLayout muteButton;
    RelativeLayout stopButton;
    RelativeLayout rewindButton;
    RelativeLayout previousButton;
    RelativeLayout playButton;
    RelativeLayout pauseButton;
    RelativeLayout forwardButton;
    RelativeLayout nextButton;
    RelativeLayout sourceButton;
    RelativeLayout appleMenuButton;
    RelativeLayout playPauseButton;
    RelativeLayout appleButton;
    ImageView volumeUpButton;
    ImageView volumeDownButton;
    ImageView channelUpButton;
    ImageView channelDownButton;

    /**
     * True once a MENU2 or PLAYPAUSE2 command was bound; while true, the bottom menu is closed,
     * swiping is disabled and downImage hidden.
     */
    boolean hasAppleButtons = false;

    /**
     * Touch area for swipe mode, visible only in that mode, with gestureListener as its touch
     * listener.
     */
    RelativeLayout padLayout;
    public SwipeGestureListener gestureListener;

    /**
     * Hint image for the pull-out bottom menu; hidden whenever that menu is locked or the tab is
     * not visible.
     */
    ImageView downImage;

    boolean viewReady;

    /**
     * Filled with swipeLayout's hit rectangle, in its parent's coordinates, during onViewCreated.
     */
    Rect hitRect = new Rect();

    private AlertDialog dialog = null;


    /**
     * Turns an ApiResult into a list of IR commands. A null result, or a response whose items are
     * null, yields an empty list; otherwise every item is cast to IrCommand, so the response must
     * hold only IrCommand instances or the cast throws. The response itself is read without a
     * check, so getResponse must not return null.
     */
    public static ArrayList<IrCommand> extractObjects(ApiResult result) {

        ArrayList<IrCommand> results = new ArrayList<>();
        if (result == null) return results;
        ApiResponse resp = result.getResponse();

        if (resp.items != null) {
            ArrayList<IrCommand> items = new ArrayList<>();
            for (ValueParser v : resp.items) {
                items.add((IrCommand) v);
            }
            return items;
        }

        return results;
    }

    boolean requested = false;
    /**
     * Starts loading the IR codes of currentRemote with request code 2, the code that onResult's
     * case 2 turns into buttons. currentRemote must be non-null here, since its id is read first.
     */
    public void requestData() {
        BaseRequest req = ApiRequests.irCodesForMediaEngineRequest(currentRemote.id);
        RequestTask t = new RequestTask(req, this, 2, true);
        requested = true;
        t.start("");
    }

    /**
     * Rebuilds the remote for a new view. The order matters: padLayout is found before
     * initGestures attaches the gesture listener to it, bindViews runs before hideAllButtons and
     * the mode switch touch those buttons, and requestData comes last so every button is hidden
     * before onResult starts showing the ones the device supports.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {

        // The SwipeLayout comes from the viewFlipper id; irRemoteMenuView and padLayout are looked
        // up inside menuView, not the whole view.
        swipeLayout = (SwipeLayout) v.findViewById(R.id.viewFlipper);
        menuView = v.findViewById(R.id.menu_view);
        firstView = v.findViewById(R.id.view1);
        irRemoteMenuView = menuView.findViewById(R.id.ir_remote_menu_view);

        handler = new Handler();


        handler.removeCallbacksAndMessages(null);

        // Cancel whatever task an earlier view left pending and drop the reference.
        if (pendingTask != null) {
            pendingTask.cancel();
        }
        pendingTask = null;

        viewReady = true;



        swipeTab = (TextView) v.findViewById(R.id.swipe);
        buttonsTab = (TextView) v.findViewById(R.id.buttons);
        padLayout = (RelativeLayout) menuView.findViewById(R.id.padlayout);

        // Needs padLayout, swipeTab and buttonsTab found above; it also hides the pad and sets
        // both tab colours before a mode is chosen.
        initGestures();


        swipeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwipeMode();
            }
        });

        buttonsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showButtonsMode();
            }
        });


        // Only the bottom edge drags: menuView is registered as the bottom drag view, and in
        // PullOut mode the surface slides along with it as it comes out; right swipes are off.
        swipeLayout.setBottomSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);

        swipeLayout.addDrag(SwipeLayout.DragEdge.Bottom, menuView);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        // The device comes from the arguments under engineKey; with no arguments or no stored
        // device, currentRemote keeps its previous value and the title is not changed.
        if (getArguments() != null) {
            currentRemote = (MediaDevice) getArguments().getSerializable(engineKey);
            if (currentRemote != null) {
                getActivity().setTitle(currentRemote.name);
            }
        }

        // Clear the gesture commands from any earlier view so swipes send nothing until the new
        // command list is bound.
        upObject = null;
        downObject = null;
        leftObject = null;
        enterObject = null;
        rightObject = null;

        // The hint image starts visible; onResult hides it again if the device turns out to have
        // the extra buttons.
        downImage = (ImageView) v.findViewById(R.id.downImg);
        downImage.setVisibility(View.VISIBLE);

        // Reset before the new command list arrives, since only bindCommand sets it true.
        hasAppleButtons = false;

        swipeLayout.getHitRect(hitRect);

        bindViews(v);

        // Every button starts invisible; bindCommand shows only those the device has commands for.
        // INVISIBLE keeps each button's layout space, so the grid does not shift as buttons
        // appear.
        hideAllButtons();

        // The mode comes from HawesSettings.isModuleTextBoldEnabled(): true gives swipe mode,
        // false buttons mode. Buttons mode makes the five direction buttons visible at once,
        // before any commands arrive.
        if (HawesSettings.isModuleTextBoldEnabled() ) {
            showSwipeMode();
        } else {
            showButtonsMode();
        }

        requestData();
    }

    /**
     * Shows the settings item only when the user type is 1 or 2 and the device is non-null and
     * flagged isDefaultVideoServer; for example type 2 on such a device shows and enables it,
     * while type 3, or a null device, hides and disables it. The add item is hidden and disabled
     * in every case.
     */
    @Override
    public void updateMenu(Menu menu, MediaDevice device) {

        boolean userCanEdit = ((HawesSettings.getUserType() == 1 ||
                HawesSettings.getUserType() == 2)
                && device != null && device.isDefaultVideoServer);

        if (userCanEdit) {
            menu.findItem(R.id.action_settings).setVisible(true).setEnabled(true);
        } else {
            menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        }

        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    /**
     * Looks up every remote button in v by id; it must run before hideAllButtons, bindCommand or
     * either mode method, all of which dereference these fields. Each field is replaced on every
     * call, so the buttons belong to the latest view passed in.
     */
    public void bindViews(View v) {
        this.menuButton = (RelativeLayout) v.findViewById(R.id.rl_menu0);
        this.powerButton = (RelativeLayout) v.findViewById(R.id.rl_onoff);
        this.upButton = (ImageView) v.findViewById(R.id.iv_up);
        this.enterButton = (RelativeLayout) v.findViewById(R.id.rl_center);
        this.leftButton = (ImageView) v.findViewById(R.id.iv_left);
        this.rightButton = (ImageView) v.findViewById(R.id.iv_right);
        this.downButton = (ImageView) v.findViewById(R.id.iv_down);
        this.infoButton = (RelativeLayout) v.findViewById(R.id.rl_info);
        this.exitButton = (RelativeLayout) v.findViewById(R.id.rl_exit);
        this.toolsButton = (RelativeLayout) v.findViewById(R.id.rl_tools);
        this.backButton = (RelativeLayout) v.findViewById(R.id.rl_back0);

        // Labels that bindCommand reveals together with the channel and volume buttons.
        this.progressText = (TextView) v.findViewById(R.id.prog);
        this.volumeText = (TextView) v.findViewById(R.id.vol);
        this.digit0Button = (RelativeLayout) v.findViewById(R.id.rl_0);
        this.digit1Button = (RelativeLayout) v.findViewById(R.id.rl_1);
        this.digit2Button = (RelativeLayout) v.findViewById(R.id.rl_2);
        this.digit3Button = (RelativeLayout) v.findViewById(R.id.rl_3);
        this.digit4Button = (RelativeLayout) v.findViewById(R.id.rl_4);
        this.digit5Button = (RelativeLayout) v.findViewById(R.id.rl_5);
        this.digit6Button = (RelativeLayout) v.findViewById(R.id.rl_6);
        this.digit7Button = (RelativeLayout) v.findViewById(R.id.rl_7);
        this.digit8Button = (RelativeLayout) v.findViewById(R.id.rl_8);
        this.digit9Button = (RelativeLayout) v.findViewById(R.id.rl_9);

        this.hubButton = (RelativeLayout) v.findViewById(R.id.rl_hub);
        this.muteButton = (RelativeLayout) v.findViewById(R.id.rl_mute);
        this.stopButton = (RelativeLayout) v.findViewById(R.id.rl_stop);
        this.rewindButton = (RelativeLayout) v.findViewById(R.id.rl_rew);
        this.previousButton = (RelativeLayout) v.findViewById(R.id.rl_prev);
        this.playButton = (RelativeLayout) v.findViewById(R.id.rl_play);
        this.pauseButton = (RelativeLayout) v.findViewById(R.id.rl_pause);
        this.forwardButton = (RelativeLayout) v.findViewById(R.id.rl_frw);
        this.nextButton = (RelativeLayout) v.findViewById(R.id.rl_next);

        this.sourceButton = (RelativeLayout) v.findViewById(R.id.rl_source);

        // the menu button bound above is replaced by rl_menu_btn
        this.menuButton = (RelativeLayout) v.findViewById(R.id.rl_menu_btn);


        // Buttons for the MENU2 and PLAYPAUSE2 commands; appleButton is shown by bindCommand for
        // either one.
        this.appleMenuButton = (RelativeLayout) v.findViewById(R.id.rl_menu_apple);

        this.playPauseButton = (RelativeLayout) v.findViewById(R.id.rl_plpa);

        this.appleButton = (RelativeLayout) v.findViewById(R.id.rl_apple);



        this.volumeUpButton = (ImageView) v.findViewById(R.id.iv_add);
        this.volumeDownButton = (ImageView) v.findViewById(R.id.iv_sub);
        this.channelUpButton = (ImageView) v.findViewById(R.id.iv_add_prog);
        this.channelDownButton = (ImageView) v.findViewById(R.id.iv_sub_prog);
    }

    /**
     * Sends one command request with caching turned on for it and request code 1. onResult has no
     * case for code 1 and onError is empty, so the answer to a button press changes nothing on
     * screen.
     */
    public void sendRequest(BaseRequest req) {
        req.useCache = true;
        RequestTask t = new RequestTask(req, this, 1, true);
        t.start("");
    }

    /**
     * Shows the button for one IR command and makes its click send that command's deviceCode with
     * the value ON. Types are matched case-insensitively, so up and UP both reach the up button; a
     * type matching no check is ignored. A second command of the same type replaces the earlier
     * click listener and stored field, so the last one in the list wins.
     */
    public void bindCommand(final IrCommand command) {

        // MENU2 and PLAYPAUSE2 each show appleButton plus their own button and set
        // hasAppleButtons, which onResult then uses to lock the bottom menu.
        if (command.commandType.equalsIgnoreCase("MENU2")) {
            appleButton.setVisibility(View.VISIBLE);
            hasAppleButtons = true;
            appleMenuButton.setVisibility(View.VISIBLE);
            appleMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }

        if (command.commandType.equalsIgnoreCase("PLAYPAUSE2")) {
            appleButton.setVisibility(View.VISIBLE);
            hasAppleButtons = true;
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }


        // The four arrows and enter are also stored for the gesture pad. In swipe mode their
        // buttons stay hidden, yet the listener is still set so they work once the user switches
        // to buttons mode.
        if (command.commandType.equalsIgnoreCase("UP")) {
            upObject = command;
            if (!HawesSettings.isModuleTextBoldEnabled()) {
                upButton.setVisibility(View.VISIBLE);
            }
            upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        // A MENU command passes this check and the later MENU check too; both target menuButton,
        // which bindViews took from rl_menu_btn, so the second listener replaces the first with
        // the same action.
        if (command.commandType.equalsIgnoreCase("MENU")) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        // The ON type drives the power button.
        if (command.commandType.equalsIgnoreCase("ON")) {
            powerButton.setVisibility(View.VISIBLE);
            powerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("ENTER")) {
            enterObject = command;
            if (!HawesSettings.isModuleTextBoldEnabled()) {
                enterButton.setVisibility(View.VISIBLE);
            }
            enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("LEFT")) {
            leftObject = command;
            if (!HawesSettings.isModuleTextBoldEnabled()) {
                leftButton.setVisibility(View.VISIBLE);
            }
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }

        if (command.commandType.equalsIgnoreCase("RIGHT")) {
            rightObject = command;
            if (!HawesSettings.isModuleTextBoldEnabled()) {
                rightButton.setVisibility(View.VISIBLE);
            }
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("DOWN")) {
            downObject = command;
            if (!HawesSettings.isModuleTextBoldEnabled()) {
                downButton.setVisibility(View.VISIBLE);
            }
            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("INFO")) {
            infoButton.setVisibility(View.VISIBLE);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("EXIT")) {
            exitButton.setVisibility(View.VISIBLE);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("TOOLS")) {
            toolsButton.setVisibility(View.VISIBLE);
            toolsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("RETURN")) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        // Digit types are the strings 0 to 9, each showing its own digit button.
        if (command.commandType.equalsIgnoreCase("0")) {
            digit0Button.setVisibility(View.VISIBLE);
            digit0Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("1")) {
            digit1Button.setVisibility(View.VISIBLE);
            digit1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("2")) {
            digit2Button.setVisibility(View.VISIBLE);
            digit2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("3")) {
            digit3Button.setVisibility(View.VISIBLE);
            digit3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("4")) {
            digit4Button.setVisibility(View.VISIBLE);
            digit4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("5")) {
            digit5Button.setVisibility(View.VISIBLE);
            digit5Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("6")) {
            digit6Button.setVisibility(View.VISIBLE);
            digit6Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("7")) {
            digit7Button.setVisibility(View.VISIBLE);
            digit7Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("8")) {
            digit8Button.setVisibility(View.VISIBLE);
            digit8Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("9")) {
            digit9Button.setVisibility(View.VISIBLE);
            digit9Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("SMART")) {
            hubButton.setVisibility(View.VISIBLE);
            hubButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("MUTE")) {
            muteButton.setVisibility(View.VISIBLE);
            muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        // Playback types STOP, PREVIOUS, REWIND, PLAY, PAUSE, FORWARD and NEXT each map to one
        // button.
        if (command.commandType.equalsIgnoreCase("STOP")) {
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("PREVIOUS")) {
            previousButton.setVisibility(View.VISIBLE);
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("REWIND")) {
            rewindButton.setVisibility(View.VISIBLE);
            rewindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("PLAY")) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("PAUSE")) {
            pauseButton.setVisibility(View.VISIBLE);
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("FORWARD")) {
            forwardButton.setVisibility(View.VISIBLE);
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("NEXT")) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("SOURCE")) {
            sourceButton.setVisibility(View.VISIBLE);
            sourceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("MENU")) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }

        // VOLP also matches the check further down, which reveals volumeText as well, so after a
        // VOLP command the label is shown whether or not a VOLM command exists.
        if (command.commandType.equalsIgnoreCase("VOLP")) {
            volumeUpButton.setVisibility(View.VISIBLE);
            volumeUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        // VOLM shows the volume label as well as the down button.
        if (command.commandType.equalsIgnoreCase("VOLM")) {
            volumeText.setVisibility(View.VISIBLE);
            volumeDownButton.setVisibility(View.VISIBLE);
            volumeDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("VOLP")) {
            volumeUpButton.setVisibility(View.VISIBLE);
            volumeText.setVisibility(View.VISIBLE);
            volumeUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        // CHP and CHM each show their arrow and also progressText, the label shared by both.
        if (command.commandType.equalsIgnoreCase("CHP")) {
            channelUpButton.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            channelUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("CHM")) {
            channelDownButton.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            channelDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
    }

    /**
     * Handles request codes 4 and 2; any other code, including 1 from sendRequest, and a null
     * result return without effect.
     */
    @Override
    public void onResult(Object result, int requestCode) {
        if (result == null) return;

        switch (requestCode) {
            // Code 4: replace currentRemote with the entry from the device list that has the same
            // id, so later requests use its refreshed fields; with several matches the last wins,
            // with none currentRemote stays as is. currentRemote must be non-null here, since its
            // id is compared.
            case 4:

                remoteList = DataCache.toDeviceList((ApiResult) result);
                for (MediaDevice m : remoteList) {
                    if (m.id == (currentRemote.id)) {
                        currentRemote = m;
                    }
                }

                break;
            // Code 2: bind every returned command, then lock or leave the bottom menu depending on
            // whether any bound command set hasAppleButtons. For example, a list with UP, DOWN and
            // MENU2 shows the two arrows and the apple buttons, then closes the menu and disables
            // swiping.
            case 2:
                objectList = extractObjects((ApiResult) result);
                for (IrCommand c : objectList) {
                    bindCommand(c);
                }

                // devices with the extra apple buttons keep the bottom menu closed
                if (hasAppleButtons) {

                    // close(false) shuts the menu without animation before swiping is turned off,
                    // so it is not left open with no way to drag it back.
                    swipeLayout.close(false);
                    swipeLayout.setSwipeEnabled(false);
                    downImage.setVisibility(View.INVISIBLE);
                } else {
                    hasAppleButtons = false;
                    // Devices without those buttons keep the hint image shown.
                    downImage.setVisibility(View.VISIBLE);
                }


                break;
        }
    }

    /**
     * Failures of both the code-list request and command requests are dropped; the buttons stay as
     * they were, all hidden if the list never loaded.
     */
    @Override
    public void onError(int requestCode) {

    }

    /**
     * Switches to buttons mode: highlights buttonsTab, shows the five direction buttons and hides
     * the swipe pad, then writes 0 with setModuleTextBoldFlag. The five buttons are shown even if
     * the device has no matching command; such a button has no click listener set by this class.
     */
    public void showButtonsMode() {

        buttonsTab.setBackgroundColor(getResources().getColor(R.color.command_black_sel));
        swipeTab.setBackgroundColor(getResources().getColor(R.color.black));
        upButton.setVisibility(View.VISIBLE);
        enterButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        downButton.setVisibility(View.VISIBLE);

        padLayout.setVisibility(View.INVISIBLE);


        HawesSettings.setModuleTextBoldFlag(0);



    }

    /**
     * Mirror of showButtonsMode: highlights swipeTab, hides the five direction buttons, shows the
     * pad and writes 1, so the pad's swipes and tap now send the stored commands.
     */
    public void showSwipeMode() {
        swipeTab.setBackgroundColor(getResources().getColor(R.color.command_black_sel));
        buttonsTab.setBackgroundColor(getResources().getColor(R.color.black));
        upButton.setVisibility(View.INVISIBLE);
        enterButton.setVisibility(View.INVISIBLE);
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        downButton.setVisibility(View.INVISIBLE);

        padLayout.setVisibility(View.VISIBLE);

        HawesSettings.setModuleTextBoldFlag(1);
    }

    /**
     * Builds the gesture listener that turns swipes and taps on padLayout into commands. Each
     * callback reads the stored field when the gesture happens, not when the listener is built, so
     * commands bound after this call still take effect; a null field means the gesture sends
     * nothing. The pad starts hidden, and the tab colours set here are replaced as soon as a mode
     * method runs.
     */
    public void initGestures() {
        padLayout.setVisibility(View.INVISIBLE);

        buttonsTab.setBackgroundColor(getResources().getColor(R.color.command_black));
        swipeTab.setBackgroundColor(getResources().getColor(R.color.black));
        gestureListener = new SwipeGestureListener(getActivity()) {
            @Override
            public void onSwipeUp() {
                if (upObject != null) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(upObject.deviceCode, "ON"));
                }
            }

            @Override
            public void onSwipeRight() {
                if (rightObject != null) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(rightObject.deviceCode, "ON"));
                }
            }

            @Override
            public void onSwipeLeft() {
                if (leftObject != null) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(leftObject.deviceCode, "ON"));
                }
            }

            @Override
            public void onSwipeDown() {
                if (downObject != null) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(downObject.deviceCode, "ON"));
                }
            }

            @Override
            public void onTap() {
                if (enterObject != null) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(enterObject.deviceCode, "ON"));
                }
            }
        };


        // The same listener handles touches on the pad and is registered as a swipe denier,
        // through which swipeLayout asks it whether to refuse a drag.
        padLayout.setOnTouchListener(gestureListener);
        swipeLayout.addSwipeDenier(gestureListener);
    }

    /**
     * Sets every button and label to INVISIBLE, keeping their layout space, so only those later
     * revealed by bindCommand or a mode method are seen. It must run after bindViews, since each
     * field is dereferenced.
     */
    public void hideAllButtons() {
        menuButton.setVisibility(View.INVISIBLE);
        powerButton.setVisibility(View.INVISIBLE);
        upButton.setVisibility(View.INVISIBLE);
        enterButton.setVisibility(View.INVISIBLE);
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        downButton.setVisibility(View.INVISIBLE);
        infoButton.setVisibility(View.INVISIBLE);
        exitButton.setVisibility(View.INVISIBLE);
        toolsButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        digit0Button.setVisibility(View.INVISIBLE);
        digit1Button.setVisibility(View.INVISIBLE);
        digit2Button.setVisibility(View.INVISIBLE);
        digit2Button.setVisibility(View.INVISIBLE);
        digit3Button.setVisibility(View.INVISIBLE);
        digit4Button.setVisibility(View.INVISIBLE);
        digit5Button.setVisibility(View.INVISIBLE);
        digit6Button.setVisibility(View.INVISIBLE);
        digit7Button.setVisibility(View.INVISIBLE);
        digit8Button.setVisibility(View.INVISIBLE);
        digit9Button.setVisibility(View.INVISIBLE);

        hubButton.setVisibility(View.INVISIBLE);
        muteButton.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.INVISIBLE);
        rewindButton.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.INVISIBLE);
        forwardButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        sourceButton.setVisibility(View.INVISIBLE);
        menuButton.setVisibility(View.INVISIBLE);
        volumeUpButton.setVisibility(View.INVISIBLE);
        volumeDownButton.setVisibility(View.INVISIBLE);
        channelUpButton.setVisibility(View.INVISIBLE);
        channelDownButton.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        volumeText.setVisibility(View.INVISIBLE);
        appleButton.setVisibility(View.INVISIBLE);
        appleMenuButton.setVisibility(View.INVISIBLE);
        playPauseButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the hosting activity, which getActivity gives as null before attach or after detach.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Layout inflated for this tab; it must contain every id looked up in onViewCreated and
     * bindViews, since those lookups are used without null checks.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_templateirremotetab;
    }

    /**
     * Drops any callbacks queued on the handler; handler is null until the first view is created.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reapplies the bottom-menu lock from hasAppleButtons each time the fragment resumes. It reads
     * swipeLayout and downImage without checks, so it relies on onViewCreated having run first.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (hasAppleButtons) {
            swipeLayout.close(false);
            swipeLayout.setSwipeEnabled(false);
            downImage.setVisibility(View.INVISIBLE);
        } else {
            downImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs when the tab becomes visible or hidden in a pager. Visible and resumed: clear the
     * handler, reapply the menu lock and redo the saved mode, so switching back to the tab
     * restores swipe or buttons mode. Otherwise, including visible but not yet resumed, only hide
     * downImage, checked for null since this can be called before the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && this.isResumed()) {

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            if (hasAppleButtons) {
                swipeLayout.close(false);
                swipeLayout.setSwipeEnabled(false);
                downImage.setVisibility(View.INVISIBLE);
            } else {
                downImage.setVisibility(View.VISIBLE);
            }

            // Redo the mode to refresh the tab colours, pad and direction buttons for the current
            // setting.
            if(HawesSettings.isModuleTextBoldEnabled()){
                showSwipeMode();
            } else {
                showButtonsMode();
            }


        } else {
            if(downImage != null){
                downImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
