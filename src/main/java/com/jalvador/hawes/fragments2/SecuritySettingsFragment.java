/*
 * A static settings pane with two rows that hand off to MainActivity: one opens passcode setup and
 * the other the passcode devices list. It sends no requests. The host activity is looked up on
 * each tap, and the tap is dropped when the fragment is detached. The settings and add menu items
 * are both hidden.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;

public class SecuritySettingsFragment extends SignInFragment2 {

    RelativeLayout setPasscodeRow;
    RelativeLayout passcodeDevicesRow;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_securitysetting;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    @Override
    public int getPaneId() {
        return R.string.Security;
    }

    @Override
    public void onViewCreated(Bundle bundle, View view) {
        setPasscodeRow = (RelativeLayout)view.findViewById(R.id.rl_setpasscode);
        passcodeDevicesRow = (RelativeLayout)view.findViewById(R.id.rl_passcodedevices);
        setPasscodeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is cast to MainActivity, and the tapped view is passed through to it.
                MainActivity activity = (MainActivity) getActivity();
                if(activity != null)
                    activity.gotoSetPasscode(view);
            }
        });
        passcodeDevicesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if(activity != null)
                    activity.gotoPasscodeDevices(view);
            }
        });
    }

    @Override
    public void prepareMenu(Menu menu){
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }
}
