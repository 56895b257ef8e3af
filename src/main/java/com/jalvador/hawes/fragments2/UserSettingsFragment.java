/*
 * Builds the settings screen as a list of rows, each of which forwards a tap to a matching
 * navigation method on MainActivity. Which rows show depends on HawesSettings: the user type
 * decides five of the rows, and the reported version can then hide the Nest and Legrand rows
 * whatever the user type. The transparency row is never hidden by this code. The menu setup hides
 * both the settings and add actions on this screen.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;

public class UserSettingsFragment extends SignInFragment2 {
    RelativeLayout sonosRow;
    RelativeLayout transparencyRow;
    RelativeLayout securityRow;
    RelativeLayout alexaRow;
    RelativeLayout nestRow;
    RelativeLayout legrandRow;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_usersettings;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        sonosRow = (RelativeLayout) view.findViewById(R.id.rl_sonos_settings);
        transparencyRow = (RelativeLayout) view.findViewById(R.id.rl_transparency_setting);
        securityRow = (RelativeLayout) view.findViewById(R.id.rl_security_setting);
        alexaRow = (RelativeLayout) view.findViewById(R.id.rl_alexa_setting);
        nestRow = (RelativeLayout) view.findViewById(R.id.rl_nest_setting);
        legrandRow = (RelativeLayout) view.findViewById(R.id.rl_legrand_setting);

        // user types 2 and 3 do not see these rows, type 1 does
        if (HawesSettings.getUserType() == 3 || HawesSettings.getUserType() == 2) {
            sonosRow.setVisibility(View.GONE);
            securityRow.setVisibility(View.GONE);
            alexaRow.setVisibility(View.GONE);
            nestRow.setVisibility(View.GONE);
            legrandRow.setVisibility(View.GONE);
        }
        // A user type other than 1, 2 or 3 matches neither check, so those rows keep whatever
        // visibility the layout gives them.
        if (HawesSettings.getUserType() == 1) {
            sonosRow.setVisibility(View.VISIBLE);
            securityRow.setVisibility(View.VISIBLE);
            alexaRow.setVisibility(View.VISIBLE);
            nestRow.setVisibility(View.VISIBLE);
            legrandRow.setVisibility(View.VISIBLE);
        }

        sonosRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is null once the fragment is detached, and this check keeps a late
                // tap from throwing. The cast assumes the host is always MainActivity.
                if (((MainActivity) getActivity()) != null) {
                    ((MainActivity) getActivity()).gotoSonosSettings(view);
                }
            }
        });
        transparencyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((MainActivity) getActivity()) != null) {
                    ((MainActivity) getActivity()).gotoTransparencySettings(view);
                }
            }
        });
        securityRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((MainActivity) getActivity()) != null) {
                    ((MainActivity) getActivity()).gotoSecuritySettings(view);
                }
            }
        });
        alexaRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((MainActivity) getActivity()) != null) {
                    ((MainActivity) getActivity()).gotoAlexaSettings(view);
                }
            }
        });
        // This runs after the user-type block, so it can override it: a type 1 user with version
        // 18 sees the Nest row, while the Legrand row is still hidden because 18 < 20. A hidden
        // row also gets no click listener.
        if (HawesSettings.getHawesVersion() < 17) {
            nestRow.setVisibility(View.GONE);
        } else {
            nestRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((MainActivity) getActivity()) != null) {
                        ((MainActivity) getActivity()).gotoNestSettingsFragment(view);
                    }
                }
            });
        }
        // The same rule applies with a threshold of 20: at version 19 the row is gone, and at 20
        // it is shown (for type 1) and wired to gotoLegrandSettingsFragment.
        if (HawesSettings.getHawesVersion() < 20) {
            legrandRow.setVisibility(View.GONE);
        } else {
            legrandRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((MainActivity) getActivity()) != null) {
                        ((MainActivity) getActivity()).gotoLegrandSettingsFragment(view);
                    }
                }
            });
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        // Both actions are hidden and disabled here. findItem returns null if the inflated menu
        // lacks either id, so this relies on the menu defining both.
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    @Override
    public int getPaneId() {
        return R.string.settings;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }
}
