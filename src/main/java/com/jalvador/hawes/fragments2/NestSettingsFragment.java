/*
 * Offers two actions on a settings screen: opening the web sign-in page through MainActivity, and,
 * after a yes/no dialog, sending a request that saves an empty pin code. The reply comes back to
 * onResult under request id 1 and shows either the server's error message or a confirmation toast;
 * network failures reach onError and show a connection toast. The callbacks return early when the
 * fragment is no longer attached to an activity.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

public class NestSettingsFragment extends SignInFragment2 implements RequestListener {

    RelativeLayout authenticateButton;
    RelativeLayout forgetButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nestsetting;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        authenticateButton = (RelativeLayout) v.findViewById(R.id.rl_authenticate);
        forgetButton = (RelativeLayout) v.findViewById(R.id.rl_forget);

        authenticateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click can arrive after the fragment is detached, so navigation is skipped
                // then.
                if ( getActivity() != null) {
                    MainActivity act = (MainActivity)getActivity();
                    act.gotoNestWebviewFragment(v);
                }
            }
        });

        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Yes clears the pin and then closes the dialog; no only closes it.
                new AlertDialog.Builder(getContext()).setMessage(R.string.clearnestprompt)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                clearNest();

                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem( R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem( R.id.action_add).setVisible(false).setEnabled(false);
    }

    @Override
    public void onResult(Object result, int requestId) {

        if (result == null ) return;

        // Every non-null result is taken to be a HawesResponseHandler; a null result is ignored
        // with no message.
        HawesResponseHandler response = (HawesResponseHandler) result;

        // An error shows the response's error message; otherwise the "cleared" toast is shown.
        if (response.hasError()) {

            if (getActivity() == null) {
                return;
            }
            ((MainActivity) getActivity()).showMessage(response.getErrorMessage());
            return;
        }
        // Request id 1 is the one clearNest sends.
        switch (requestId) {
            case  1:
                if ( getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).showToast(R.string.nestcleared);
                break;
        }
    }



    @Override
    public int getPaneId() {
        // The pane id here is a string resource, not a view id.
        return R.string.nestsettings;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    @Override
    public void onError(int errorId) {
        if (getActivity() == null) return;

        ((MainActivity)getActivity()).showToast(R.string.connectionerror);
    }

    /**
     * Saves an empty string as the pin code under request id 1, which onResult answers with the
     * cleared toast.
     */
    public void clearNest() {
        BaseRequest rq = ApiRequests.saveNestPinCodeRequest("");
        RequestTask requestTask = new RequestTask(rq, NestSettingsFragment.this, 1, true);
        requestTask.start("");
    }

    @Override
    public Context getContext() {
        return getActivity();
    }
}
