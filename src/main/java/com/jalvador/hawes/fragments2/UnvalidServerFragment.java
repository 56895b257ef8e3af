/*
 * Shows a fixed screen from the fragment_unvalidserver layout with no view handling, hides the
 * settings and offline menu actions and returns the emptystring resource from getPaneId.
 */
package com.jalvador.hawes.fragments2;

import android.view.Menu;

import com.jalvador.hawes.R;

public class UnvalidServerFragment extends SignInFragment2 {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_unvalidserver;
    }



    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_offline).setVisible(false).setEnabled(false);
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }
}
