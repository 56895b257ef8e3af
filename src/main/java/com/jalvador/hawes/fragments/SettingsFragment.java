/*
 * Settings menu screen. onViewCreated makes the configuration and scheduler rows and their headers
 * visible, then attaches click handlers. Only the templates row and the logout row forward to
 * MainDemoActivity, and each checks that the activity is attached first. Both menu actions are
 * hidden.
 */
package com.jalvador.hawes.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.fragments2.SignInFragment2;

public class SettingsFragment extends SignInFragment2 {

    RelativeLayout hawesProfilesLayout;
    RelativeLayout templatesLayout;
    RelativeLayout devicesLayout;
    RelativeLayout scenesLayout;
    RelativeLayout schedulersLayout;
    RelativeLayout logoutLayout;
    RelativeLayout configurationHeader;
    RelativeLayout schedulersHeader;



    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_maindemosettings;
    }

    @Override
    public void onViewCreated(Bundle data, View contentView)
    {

        hawesProfilesLayout = (RelativeLayout) contentView.findViewById(R.id.rl_hawes_profiles);
        templatesLayout = (RelativeLayout) contentView.findViewById(R.id.rl_Templates);
        devicesLayout = (RelativeLayout) contentView.findViewById(R.id.rl_Devices);
        scenesLayout = (RelativeLayout) contentView.findViewById(R.id.rl_Scenes);
        schedulersLayout = (RelativeLayout) contentView.findViewById(R.id.rl_Schedulers);
        logoutLayout = (RelativeLayout) contentView.findViewById(R.id.rl_Logout);
        configurationHeader = (RelativeLayout) contentView.findViewById(R.id.rl_configuation_header);
        schedulersHeader = (RelativeLayout) contentView.findViewById(R.id.rl_schedulers_header);


        // Forces these rows and headers visible whatever the layout file declares.
        templatesLayout.setVisibility(View.VISIBLE);
        devicesLayout.setVisibility(View.VISIBLE);
        scenesLayout.setVisibility(View.VISIBLE);
        schedulersLayout.setVisibility(View.VISIBLE);
        configurationHeader.setVisibility(View.VISIBLE);
        schedulersHeader.setVisibility(View.VISIBLE);

        templatesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the clicked row view on to setMyHawesTemplates.
                if((MainDemoActivity) getActivity() != null)
                ((MainDemoActivity) getActivity()).setMyHawesTemplates(v);
            }
        });

        devicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        scenesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        schedulersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout goes through abortToResult on the host activity.
                if((MainDemoActivity) getActivity() != null)
                    ((MainDemoActivity) getActivity()).abortToResult();


            }
        });

    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    @Override
    public int getPaneId() {
        return R.string.settings;
    }

    @Override
    public int getContentPaneId(){return R.id.contentPane;}
}
