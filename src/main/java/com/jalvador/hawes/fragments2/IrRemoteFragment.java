/*
 * Shows an infrared remote for one MediaDevice passed in the fragment arguments, and builds its
 * keypad from the commands the server returns for that device. On view creation it binds all
 * views, hides every key, picks arrow-button or gesture-pad mode from a stored setting, and
 * requests the device's IR commands. onResult then calls showButton for each command, which
 * reveals the matching key and wires its click to send that command's deviceCode with the value
 * "ON". Arrow and enter commands are also kept in fields, so the gesture pad's swipes and taps can
 * send them. A SwipeLayout pulls a menu panel up from the bottom, and that drawer is locked closed
 * when either Apple key is present, a state onResume applies again.
 */
package com.jalvador.hawes.fragments2;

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

/**
 * Receives request results through onResult, where the request id given to RequestTask tells the
 * responses apart: 2 for the command list, 4 for a device list, and 1 for key presses, which fall
 * through to the default branch.
 */
public class IrRemoteFragment extends SignInFragment2 implements RequestListener {

    /**
     * Drawer panel pulled up from the bottom edge; padLayout, the gesture pad, is looked up inside
     * it, so the pad lives in the drawer.
     */
    View menuView;
    View contentView;
    /**
     * Drawer container; its bottom edge reveals menuView, and it is locked closed when the command
     * list contains an Apple key.
     */
    public SwipeLayout swipeLayout;
    /**
     * Bundle key under which the caller stores the MediaDevice to control; onViewCreated reads it
     * with getSerializable, so the stored object must be a MediaDevice or the cast throws.
     */
    public static String ENGINE_OBJECT_KEY = "ENGINEOBJECT";
    /**
     * Device this remote controls; its id selects which IR commands loadRemote fetches, and a
     * device-list response carrying the same id replaces it.
     */
    public MediaDevice currentRemote;
    TextView swipeText;
    TextView buttonsText;
    RelativeLayout padLayout;
    View irMenuView;
    public SwipeGestureListener gestureListener;
    boolean loaded;
    /**
     * Cancelled and cleared in onViewCreated before the new views are wired.
     */
    CancelableTask pendingTask;
    /**
     * Created fresh in each onViewCreated; its queue is cleared there and again in onPause and
     * onResume.
     */
    Handler handler;
    /**
     * Commands for the four directions and enter, saved by showButton so the gesture pad can send
     * them; reset to null on each view creation, so swipes do nothing until the command list
     * arrives.
     */
    IrCommand upCommand;
    IrCommand downCommand;
    IrCommand leftCommand;
    IrCommand rightCommand;
    IrCommand enterCommand;
    /**
     * Last command list received for this device, replaced as a whole on each result, in the order
     * the response lists the items.
     */
    ArrayList<IrCommand> commandList;
    ArrayList<MediaDevice> deviceList;
    ImageView upImage;
    ImageView leftImage;
    ImageView rightImage;
    ImageView downImage;
    Rect hitRect = new Rect();
    /**
     * Arrow hint for the drawer; hidden whenever the bottom swipe is disabled.
     */
    ImageView downImg;
    /**
     * True once the command list contained an Apple key and the drawer was locked closed; onResume
     * uses it to lock the drawer again, and each onViewCreated resets it.
     */
    boolean swipeHidden = false;

    @Override
    public int getLayoutId() {
        // Every id found in onViewCreated and bindViews must exist in this layout, since the
        // lookups are cast and used without null checks.
        return R.layout.fragment_irremote;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View content) {
        // padLayout and irMenuView are looked up inside menuView, so menuView must be found before
        // them.
        swipeLayout = (SwipeLayout) content.findViewById(R.id.viewFlipper);
        menuView = content.findViewById(R.id.menu_view);
        contentView = content.findViewById(R.id.view1);
        irMenuView = menuView.findViewById(R.id.ir_remote_menu_view);

        this.handler = new Handler();
        handler.removeCallbacksAndMessages(null);
        // Any pendingTask left from an earlier view is cancelled and dropped before the new views
        // are wired.
        if (pendingTask != null) {
            pendingTask.cancel();
        }
        pendingTask = null;
        loaded = true;

        swipeText = (TextView) content.findViewById(R.id.swipe);
        buttonsText = (TextView) content.findViewById(R.id.buttons);
        padLayout = (RelativeLayout) menuView
                .findViewById(R.id.padlayout);

        // setupGesture reads padLayout, buttonsText and swipeText, so it has to run after the
        // lookups above.
        setupGesture();


        // The two text tabs switch between gesture-pad mode and arrow-button mode; each switch
        // also stores the choice in HawesSettings.
        swipeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSwipePanel();
            }
        });
        buttonsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showButtonsPanel();
            }
        });
        // Only a drag from the bottom edge reveals menuView, pulled out from under the content;
        // the right-edge drag is turned off.
        swipeLayout.setBottomSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Bottom, menuView);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        // loadRemote at the end reads currentRemote.id, so the caller must put a MediaDevice under
        // ENGINE_OBJECT_KEY.
        if (getArguments() != null) {
            currentRemote = (MediaDevice) getArguments().getSerializable(ENGINE_OBJECT_KEY);
            if (currentRemote != null) {
                getActivity().setTitle(currentRemote.name);
            }
        }
        // Clearing the stored commands keeps the gesture pad from sending a command of an earlier
        // device before this device's list arrives.
        upCommand = null;
        downCommand = null;
        leftCommand = null;
        enterCommand = null;
        rightCommand = null;
        // The hint arrow and swipeHidden start in the unlocked state; onResult locks the drawer
        // again if the new list has an Apple key.
        downImg = (ImageView) content.findViewById(R.id.downImg);
        downImg.setVisibility(View.VISIBLE);
        swipeHidden = false;
        swipeLayout.getHitRect(hitRect);
        // bindViews must run before hideAllButtons and the panel switch, which use the fields it
        // fills.
        bindViews(content);

        // Every key starts hidden, and only the ones whose command arrives in onResult are shown
        // again. The mode then follows the stored flag: 1, written by showSwipePanel, restores
        // gesture mode, and 0 restores arrow mode, where showButtonsPanel makes the four arrows
        // and enter visible straight away, before any command has arrived.
        hideAllButtons();
        if (HawesSettings.isModuleTextBoldEnabled()) {
            showSwipePanel();
        }
        else
            showButtonsPanel();
        // Started last, once every view is bound, because onResult applies its result to those
        // views.
        loadRemote();
    }

    @Override
    public void prepareMenu(Menu menu) {
        // The settings item is shown only for user types 1 and 2, and only when the device's
        // typeId is 1; every other case hides and disables it. For example, user type 2 with
        // typeId 3 gets no settings item.
        if (HawesSettings.getUserType() == 1 ||
                HawesSettings.getUserType() == 2) {
            if (currentRemote != null && currentRemote.typeId == 1)
                menu.findItem(R.id.action_settings).setVisible(true).setEnabled(true);
            else
                menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        } else
            menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);

        // Unlike onViewCreated, this path checks getActivity and currentRemote for null before
        // setting the title.
        if (getActivity() != null && currentRemote != null)
            getActivity().setTitle(currentRemote.name);
    }

    /**
     * Key views filled by bindViews; hideAllButtons hides each one, and showButton reveals it when
     * the matching command type arrives.
     */
    RelativeLayout menuLayout;
    RelativeLayout digitPadLayout;
    RelativeLayout enterLayout;
    RelativeLayout infoLayout;
    RelativeLayout exitLayout;
    RelativeLayout toolsLayout;
    RelativeLayout backLayout;
    TextView progressText;
    TextView volumeText;
    RelativeLayout digit0Layout;
    RelativeLayout digit1Layout;
    RelativeLayout digit2Layout;
    RelativeLayout digit3Layout;
    RelativeLayout digit4Layout;
    RelativeLayout digit5Layout;
    RelativeLayout digit6Layout;
    RelativeLayout digit7Layout;
    RelativeLayout digit8Layout;
    RelativeLayout digit9Layout;
    RelativeLayout hubLayout;
    RelativeLayout muteLayout;
    RelativeLayout stopLayout;
    RelativeLayout rewLayout;
    RelativeLayout prevLayout;
    RelativeLayout playLayout;
    RelativeLayout pauseLayout;
    RelativeLayout frwLayout;
    RelativeLayout nextLayout;
    RelativeLayout sourceLayout;
    ImageView volumeUpImage;
    ImageView volumeDownImage;
    ImageView progressUpImage;
    ImageView progressDownImage;
    RelativeLayout menuAppleLayout;
    RelativeLayout playPauseAppleLayout;
    RelativeLayout appleLayout;

    /**
     * Looks up every key view in the inflated layout and stores it in a field; a cast fails if an
     * id maps to a view of another type.
     */
    public void bindViews(View view) {
        // menuLayout is assigned twice in this method; the later lookup of rl_menu_btn replaces
        // this rl_menu0 one, so the MENU key and hideAllButtons act on rl_menu_btn.
        menuLayout = (RelativeLayout) view.findViewById(R.id.rl_menu0);
        digitPadLayout = (RelativeLayout) view.findViewById(R.id.rl_onoff);
        upImage = (ImageView) view.findViewById(R.id.iv_up);
        enterLayout = (RelativeLayout) view.findViewById(R.id.rl_center);
        leftImage = (ImageView) view.findViewById(R.id.iv_left);
        rightImage = (ImageView) view.findViewById(R.id.iv_right);
        downImage = (ImageView) view.findViewById(R.id.iv_down);

        infoLayout = (RelativeLayout) view.findViewById(R.id.rl_info);
        exitLayout = (RelativeLayout) view.findViewById(R.id.rl_exit);
        toolsLayout = (RelativeLayout) view.findViewById(R.id.rl_tools);
        backLayout = (RelativeLayout) view.findViewById(R.id.rl_back0);
        progressText = (TextView) view.findViewById(R.id.prog);
        volumeText = (TextView) view.findViewById(R.id.vol);
        digit0Layout = (RelativeLayout) view.findViewById(R.id.rl_0);
        digit1Layout = (RelativeLayout) view.findViewById(R.id.rl_1);
        digit2Layout = (RelativeLayout) view.findViewById(R.id.rl_2);
        digit3Layout = (RelativeLayout) view.findViewById(R.id.rl_3);
        digit4Layout = (RelativeLayout) view.findViewById(R.id.rl_4);
        digit5Layout = (RelativeLayout) view.findViewById(R.id.rl_5);
        digit6Layout = (RelativeLayout) view.findViewById(R.id.rl_6);
        digit7Layout = (RelativeLayout) view.findViewById(R.id.rl_7);
        digit8Layout = (RelativeLayout) view.findViewById(R.id.rl_8);
        digit9Layout = (RelativeLayout) view.findViewById(R.id.rl_9);
        hubLayout = (RelativeLayout) view.findViewById(R.id.rl_hub);
        muteLayout = (RelativeLayout) view.findViewById(R.id.rl_mute);

        stopLayout = (RelativeLayout) view.findViewById(R.id.rl_stop);
        rewLayout = (RelativeLayout) view.findViewById(R.id.rl_rew);
        prevLayout = (RelativeLayout) view.findViewById(R.id.rl_prev);
        playLayout = (RelativeLayout) view.findViewById(R.id.rl_play);
        pauseLayout = (RelativeLayout) view.findViewById(R.id.rl_pause);
        frwLayout = (RelativeLayout) view.findViewById(R.id.rl_frw);
        nextLayout = (RelativeLayout) view.findViewById(R.id.rl_next);
        sourceLayout = (RelativeLayout) view.findViewById(R.id.rl_source);
        menuLayout = (RelativeLayout) view.findViewById(R.id.rl_menu_btn);
        menuAppleLayout = (RelativeLayout) view.findViewById(R.id.rl_menu_apple);
        playPauseAppleLayout = (RelativeLayout) view.findViewById(R.id.rl_plpa);
        appleLayout = (RelativeLayout) view.findViewById(R.id.rl_apple);

        volumeUpImage = (ImageView) view.findViewById(R.id.iv_add);
        volumeDownImage = (ImageView) view.findViewById(R.id.iv_sub);
        progressUpImage = (ImageView) view.findViewById(R.id.iv_add_prog);
        progressDownImage = (ImageView) view.findViewById(R.id.iv_sub_prog);
    }

    /**
     * Sends one key press. useCache is set on the request before it starts, and request id 1 is
     * used, which onResult does not handle, so the response to a key press changes nothing on
     * screen.
     */
    public void sendRequest(BaseRequest request) {
        request.useCache = true;
        new RequestTask(request, this, 1, true).start("");
    }

    private AlertDialog dialog = null;

    /**
     * Reveals the key for one command and binds its click. commandType is checked against every
     * branch in turn, ignoring case, so "up" and "UP" both land in the UP branch; a type that
     * matches no branch leaves the screen unchanged. Each listener captures the final parameter
     * and sends that command's own deviceCode with the fixed value "ON".
     */
    public void showButton(final IrCommand command) {
        if (command.commandType.equalsIgnoreCase("MENU2")) {
            // Either Apple key makes appleLayout visible; onResult checks that layout after the
            // loop to decide whether to lock the drawer.
            appleLayout.setVisibility(View.VISIBLE);
            menuAppleLayout.setVisibility(View.VISIBLE);
            menuAppleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("PLAYPAUSE2")) {
            appleLayout.setVisibility(View.VISIBLE);
            playPauseAppleLayout.setVisibility(View.VISIBLE);
            playPauseAppleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        // Arrow and enter commands are also stored for the gesture pad. Their buttons are made
        // visible only in arrow mode, when the stored flag is off, but the click listener is bound
        // in both modes, so a later switch to arrow mode shows a working button.
        if (command.commandType.equalsIgnoreCase("UP")) {
            upCommand = command;
            if (!HawesSettings.isModuleTextBoldEnabled())
                upImage.setVisibility(View.VISIBLE);
            upImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("MENU")) {
            menuLayout.setVisibility(View.VISIBLE);
            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        // A command of type ON reveals digitPadLayout.
        if (command.commandType.equalsIgnoreCase("ON")) {
            digitPadLayout.setVisibility(View.VISIBLE);
            digitPadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("ENTER")) {
            enterCommand = command;
            if(!HawesSettings.isModuleTextBoldEnabled())
                enterLayout.setVisibility(View.VISIBLE);
            enterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("LEFT")) {
            leftCommand = command;
            if (!HawesSettings.isModuleTextBoldEnabled())
                leftImage.setVisibility(View.VISIBLE);
            leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("RIGHT")) {
            rightCommand = command;
            if (!HawesSettings.isModuleTextBoldEnabled())
                rightImage.setVisibility(View.VISIBLE);
            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("DOWN")) {
            downCommand = command;
            if (!HawesSettings.isModuleTextBoldEnabled())
                downImage.setVisibility(View.VISIBLE);
            downImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("INFO")) {
            infoLayout.setVisibility(View.VISIBLE);
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("EXIT")) {
            exitLayout.setVisibility(View.VISIBLE);
            exitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("TOOLS")) {
            toolsLayout.setVisibility(View.VISIBLE);
            toolsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("RETURN")) {
            backLayout.setVisibility(View.VISIBLE);
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        // Digit types are the strings "0" to "9", each mapped to its own layout.
        if (command.commandType.equalsIgnoreCase("0")) {
            digit0Layout.setVisibility(View.VISIBLE);
            digit0Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("1")) {
            digit1Layout.setVisibility(View.VISIBLE);
            digit1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("2")) {
            digit2Layout.setVisibility(View.VISIBLE);
            digit2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("3")){
            digit3Layout.setVisibility(View.VISIBLE);
            digit3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("4")) {
            digit4Layout.setVisibility(View.VISIBLE);
            digit4Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("5")) {
            digit5Layout.setVisibility(View.VISIBLE);
            digit5Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("6")) {
            digit6Layout.setVisibility(View.VISIBLE);
            digit6Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("7")) {
            digit7Layout.setVisibility(View.VISIBLE);
            digit7Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("8")) {
            digit8Layout.setVisibility(View.VISIBLE);
            digit8Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("9")){
            digit9Layout.setVisibility(View.VISIBLE);
            digit9Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("SMART")) {
            hubLayout.setVisibility(View.VISIBLE);
            hubLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("MUTE")) {
            muteLayout.setVisibility(View.VISIBLE);
            muteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("STOP")) {
            stopLayout.setVisibility(View.VISIBLE);
            stopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("PREVIOUS")) {
            prevLayout.setVisibility(View.VISIBLE);
            prevLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("REWIND")) {
            rewLayout.setVisibility(View.VISIBLE);
            rewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("PLAY")) {
            playLayout.setVisibility(View.VISIBLE);
            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("PAUSE")) {
            pauseLayout.setVisibility(View.VISIBLE);
            pauseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("FORWARD")) {
            frwLayout.setVisibility(View.VISIBLE);
            frwLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("NEXT")) {
            nextLayout.setVisibility(View.VISIBLE);
            nextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("SOURCE")) {
            sourceLayout.setVisibility(View.VISIBLE);
            sourceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("MENU")) {
            menuLayout.setVisibility(View.VISIBLE);
            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        // VOLP is matched here and again below; both blocks bind the same listener, and the later
        // one also shows volumeText.
        if (command.commandType.equalsIgnoreCase("VOLP")) {

            volumeUpImage.setVisibility(View.VISIBLE);
            volumeUpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        // Either volume command shows the shared volumeText label, and either channel command
        // below shows progressText, so each label appears when at least one command of its pair
        // exists.
        if (command.commandType.equalsIgnoreCase("VOLM")) {
            volumeText.setVisibility(View.VISIBLE);
            volumeDownImage.setVisibility(View.VISIBLE);
            volumeDownImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("VOLP")) {

            volumeUpImage.setVisibility(View.VISIBLE);
            volumeText.setVisibility(View.VISIBLE);
            volumeUpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("CHP")) {
            progressUpImage.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressUpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
        if (command.commandType.equalsIgnoreCase("CHM")) {
            progressDownImage.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressDownImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(command.deviceCode, "ON"));
                }
            });
        }
    }

    boolean requested = false;

    @Override
    public void onResult(Object result, int requestId) {
        // A null result is ignored for every request id.
        if (result != null) {
            switch (requestId) {
                // Command list from loadRemote. Keys are revealed on top of the hidden state set
                // in onViewCreated. After the loop, if an Apple key was shown, the drawer is
                // closed without animation and its swipe disabled, and swipeHidden records this
                // for onResume.
                case 2: {
                    commandList = getCommands((ApiResult) result);
                    for (IrCommand command : commandList) {
                        showButton(command);
                    }
                    if (appleLayout.getVisibility() == View.VISIBLE) {
                        swipeHidden = true;
                        swipeLayout.close(false);
                        swipeLayout.setSwipeEnabled(false);
                        downImg.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        swipeHidden = false;
                        downImg.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // A device list replaces currentRemote with the entry whose id matches, so later
                // reads, such as name and typeId in prepareMenu, see that entry; with no match it
                // stays unchanged, and if two entries share the id the last one wins.
                case 4: {
                    deviceList = DataCache.toDeviceList((ApiResult) result);
                    for (MediaDevice device : deviceList)
                        if (device.id == currentRemote.id)
                            currentRemote = device;
                    break;
                }
                // Key-press responses from sendRequest, id 1, end here.
                default:
                    break;
            }
        }
    }

    /**
     * Failures of the command load and of key presses both end here without action, so the screen
     * keeps the keys it already shows.
     */
    @Override
    public void onError(int code) {

    }

    /**
     * Requests the IR commands of currentRemote with request id 2, which onResult uses to build
     * the keys; requested records that a load was started.
     */
    public void loadRemote() {
        BaseRequest request = ApiRequests.irCodesForMediaEngineRequest(currentRemote.id);
        RequestTask task = new RequestTask(request, this, 2, true);
        requested = true;
        task.start("");
    }

    /**
     * Turns a result into a list of IrCommand. A null result, or a response without items, gives
     * an empty list, so onResult shows no keys; every item must be an IrCommand or the cast throws
     * ClassCastException.
     */
    public static ArrayList<IrCommand> getCommands(ApiResult result) {
        if (result == null)
            return new ArrayList<>();
        ApiResponse response = result.getResponse();
        if (response.items != null) {
            ArrayList<IrCommand> commands = new ArrayList<>();
            for (ValueParser o : response.items)
                commands.add((IrCommand) o);
            return commands;
        }
        return new ArrayList<>();
    }

    /**
     * Switches to arrow mode: highlights the buttons tab, shows the four arrows and enter, hides
     * the gesture pad, and stores flag 0 so the next view opens in this mode. The arrows are shown
     * even for directions without a command; such a button gets no listener from showButton, and
     * tapping it sends nothing.
     */
    public void showButtonsPanel()
    {
        buttonsText.setBackgroundColor(getResources().getColor(R.color.command_black_sel));
        swipeText.setBackgroundColor(getResources().getColor(R.color.black));

        upImage.setVisibility(View.VISIBLE);
        enterLayout.setVisibility(View.VISIBLE);
        leftImage.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.VISIBLE);
        downImage.setVisibility(View.VISIBLE);
        padLayout.setVisibility(View.INVISIBLE);
        HawesSettings.setModuleTextBoldFlag(0);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Switches to gesture mode, the reverse of showButtonsPanel: arrows and enter are hidden, the
     * swipe pad is shown, and flag 1 is stored.
     */
    public void showSwipePanel()
    {
        swipeText.setBackgroundColor(getResources().getColor(R.color.command_black_sel));
        buttonsText.setBackgroundColor(getResources().getColor(R.color.black));

        upImage.setVisibility(View.INVISIBLE);
        enterLayout.setVisibility(View.INVISIBLE);
        leftImage.setVisibility(View.INVISIBLE);
        rightImage.setVisibility(View.INVISIBLE);
        downImage.setVisibility(View.INVISIBLE);
        padLayout.setVisibility(View.VISIBLE);
        HawesSettings.setModuleTextBoldFlag(1);
    }

    /**
     * Builds the gesture pad. Each swipe sends the stored command for its direction, and a tap
     * sends the enter command; each one checks for null, so gestures before the list arrives, or
     * for directions the device lacks, send nothing. The pad starts hidden and the tabs start
     * unhighlighted until onViewCreated picks a mode.
     */
    public void setupGesture() {
        padLayout.setVisibility(View.INVISIBLE);
        buttonsText.setBackgroundColor(getResources().getColor(R.color.command_black));
        swipeText.setBackgroundColor(getResources().getColor(R.color.black));
        gestureListener = new SwipeGestureListener(getActivity()) {

            @Override
            public void onSwipeUp() {
                if (upCommand != null) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(upCommand.deviceCode, "ON"));
                }
            }

            @Override
            public void onSwipeRight() {
                if (rightCommand != null) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(rightCommand.deviceCode, "ON"));
                }
            }

            @Override
            public void onSwipeLeft() {
                if (leftCommand != null) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(leftCommand.deviceCode, "ON"));
                }
            }

            @Override
            public void onSwipeDown() {
                if (downCommand != null) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(downCommand.deviceCode, "ON"));
                }
            }

            @Override
            public void onTap() {
                if (enterCommand != null) {
                    sendRequest(ApiRequests.applyDeviceValueRequest(enterCommand.deviceCode, "ON"));
                }
            }
        };
        // The same listener handles touches on the pad and is registered as a swipe denier, so it
        // can stop the SwipeLayout from starting its drawer drag for those touches.
        padLayout.setOnTouchListener(gestureListener);
        swipeLayout.addSwipeDenier(gestureListener);
    }

    /**
     * Hides every key and label. INVISIBLE rather than GONE keeps each view's space, so the keys
     * shown later stay in their fixed layout positions.
     */
    public void hideAllButtons()
    {
        menuLayout.setVisibility(View.INVISIBLE);
        digitPadLayout.setVisibility(View.INVISIBLE);
        upImage.setVisibility(View.INVISIBLE);
        enterLayout.setVisibility(View.INVISIBLE);
        leftImage.setVisibility(View.INVISIBLE);
        rightImage.setVisibility(View.INVISIBLE);
        downImage.setVisibility(View.INVISIBLE);
        infoLayout.setVisibility(View.INVISIBLE);
        exitLayout.setVisibility(View.INVISIBLE);
        toolsLayout.setVisibility(View.INVISIBLE);
        backLayout.setVisibility(View.INVISIBLE);
        digit0Layout.setVisibility(View.INVISIBLE);
        digit1Layout.setVisibility(View.INVISIBLE);
        digit2Layout.setVisibility(View.INVISIBLE);
        digit2Layout.setVisibility(View.INVISIBLE);
        digit3Layout.setVisibility(View.INVISIBLE);
        digit4Layout.setVisibility(View.INVISIBLE);
        digit5Layout.setVisibility(View.INVISIBLE);
        digit6Layout.setVisibility(View.INVISIBLE);
        digit7Layout.setVisibility(View.INVISIBLE);
        digit8Layout.setVisibility(View.INVISIBLE);
        digit9Layout.setVisibility(View.INVISIBLE);
        hubLayout.setVisibility(View.INVISIBLE);
        muteLayout.setVisibility(View.INVISIBLE);
        stopLayout.setVisibility(View.INVISIBLE);
        rewLayout.setVisibility(View.INVISIBLE);
        prevLayout.setVisibility(View.INVISIBLE);
        playLayout.setVisibility(View.INVISIBLE);
        pauseLayout.setVisibility(View.INVISIBLE);
        frwLayout.setVisibility(View.INVISIBLE);
        nextLayout.setVisibility(View.INVISIBLE);
        sourceLayout.setVisibility(View.INVISIBLE);
        menuLayout.setVisibility(View.INVISIBLE);
        volumeUpImage.setVisibility(View.INVISIBLE);
        volumeDownImage.setVisibility(View.INVISIBLE);
        progressUpImage.setVisibility(View.INVISIBLE);
        progressDownImage.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        volumeText.setVisibility(View.INVISIBLE);
        appleLayout.setVisibility(View.INVISIBLE);
        menuAppleLayout.setVisibility(View.INVISIBLE);
        playPauseAppleLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        if(swipeHidden) {
            swipeLayout.close(false);
            swipeLayout.setSwipeEnabled(false);
            downImg.setVisibility(View.INVISIBLE);
        }
        else
            downImg.setVisibility(View.VISIBLE);
    }

    @Override
    public int getPaneId() {
        return R.string.remote;
    }

    @Override
    public int getContentPaneId() {
        return R.id.IRremotecontrolcontentPane;
    }
    /**
     * Runnable with a cancel flag; cancel only sets the flag, so run must read it to skip its
     * work.
     */
    public abstract class CancelableTask implements Runnable {
        private boolean cancelled;

        public final void cancel() {
            this.cancelled = true;
        }
    }
}
