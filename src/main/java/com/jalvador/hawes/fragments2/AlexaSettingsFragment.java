/*
 * Shows a two-row settings pane inside the frame of SignInFragment2, whose layout and pane ids
 * come from the three getters. onViewCreated wires the rows, and prepareMenu hides the host's
 * settings and add actions. The devices row hands over to the host activity. The discovery row
 * launches the app named by ALEXA_PACKAGE, or shows a reminder when it cannot be launched.
 */
package com.jalvador.hawes.fragments2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;

/**
 * Alexa menu: the devices and scenes Alexa may control, and the discovery that makes Alexa learn
 * them (the host offers it again when the user leaves the device list).
 */
public class AlexaSettingsFragment extends SignInFragment2 {

    /**
     * The Alexa app, which runs the discovery.
     */
    public static final String ALEXA_PACKAGE = "com.amazon.dee.app";

    RelativeLayout devicesRow;
    RelativeLayout discoveryRow;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alexasetting;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    @Override
    public int getPaneId() {
        return R.string.amazonalexa;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        devicesRow = (RelativeLayout) view.findViewById(R.id.rl_alexa_devices);
        discoveryRow = (RelativeLayout) view.findViewById(R.id.rl_alexa_discovery);
        devicesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment is detached, when getActivity gives null.
                // The cast relies on the host being MainActivity.
                if (getActivity() != null)
                    ((MainActivity) getActivity()).gotoAlexaDevices(v);
            }
        });
        discoveryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDiscovery();
            }
        });
    }

    @Override
    public void prepareMenu(Menu menu) {
        // Both actions are hidden and disabled, so neither shows nor fires while this pane is up.
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    /**
     * Opens the Alexa app, where the discovery runs; without it the user is told to ask Alexa.
     */
    public void openDiscovery() {
        if (getActivity() == null)
            return;
        // getLaunchIntentForPackage gives null when the package is not installed or has no launch
        // activity, and that null selects the reminder branch.
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(ALEXA_PACKAGE);
        if (intent != null) {
            startActivity(intent);
        } else {
            ((MainActivity) getActivity()).showMessage(R.string.discoveryreminder);
        }
    }
}
