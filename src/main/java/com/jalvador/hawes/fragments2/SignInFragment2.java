package com.jalvador.hawes.fragments2;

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
}
