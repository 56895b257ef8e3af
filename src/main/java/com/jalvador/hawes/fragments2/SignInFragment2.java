package com.jalvador.hawes.fragments2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.hawes.R;

/**
 * Base fragment using the sign-in layout in the main content pane, with swiping turned off.
 */
public class SignInFragment2 extends AbstractFragment {
    @Override
    public int getLayoutId(){
        return R.layout.fragment_signin;
    }

    @Override
    public int getContentPaneId(){
        return R.id.contentPane;
    }

    @Override
    public boolean isSwipeEnabled(){
        return false;
    }

    public void onSignInDone(){
    }

    /**
     * Drops the tabs of an earlier round, which the child manager keeps while another screen is
     * shown: a new pager adapter would reuse them by position and never build its own.
     */
    protected void dropChildFragments() {
        FragmentTransaction drop = getChildFragmentManager().beginTransaction();
        for (Fragment tab : getChildFragmentManager().getFragments())
            drop.remove(tab);
        drop.commitNowAllowingStateLoss();
    }
}
