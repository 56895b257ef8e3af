/*
 * Offers three actions on a settings screen: opening the web sign-in screen through MainActivity,
 * clearing the stored smarther code after a yes/no prompt, and checking the remote configuration.
 * Both server calls run through RequestTask with this fragment as the listener. onResult tells
 * them apart by request code: 1 for the clear and 2 for the check. For a check, applyResponse
 * turns the reply into the entries list, and onResult reads that list to choose the message
 * MainActivity shows. A connection failure in either call reaches onError, which shows one generic
 * connection error.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.SettingData;

import java.util.ArrayList;

public class LegrandSettingsFragment extends SignInFragment2 implements RequestListener {

    RelativeLayout authenticateLayout;
    RelativeLayout forgetLayout;
    RelativeLayout checkCodeLayout;

    /**
     * Settings items from the latest check reply. Null when that reply carried no items.
     */
    ArrayList<SettingData> entries;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrandsetting;
    }


    @Override
    public Context getContext() {
        return getActivity();
    }


    /**
     * Runs for both requests in the same way, so a failed clear and a failed check show the same
     * message. The activity check keeps a detached fragment from using a null activity.
     */
    @Override
    public void onError(int code) {
        if (getActivity() != null)
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);

    }



    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        authenticateLayout = (RelativeLayout) v.findViewById(R.id.rl_authenticate);
        forgetLayout = (RelativeLayout) v.findViewById(R.id.rl_forget);

        // Navigation is handed to MainActivity, and the clicked view is passed on unchanged.
        authenticateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).gotoLegrandWebviewFragment(v);
            }
        });
        forgetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the yes button sends the clear request. Choosing no, or dismissing the
                // dialog, leaves the stored code as it is.
                AlertDialog dialog = new AlertDialog.Builder(getContext())

                        .setMessage(R.string.clearlegrandprompt)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int j)
                            {
                                sendClearRequest();
                                dialog.dismiss();
                            }

                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int j)
                            {
                                dialog.dismiss();
                            }

                        }).create();
                dialog.show();

            }
        });


        checkCodeLayout = (RelativeLayout) v.findViewById(R.id.rl_checkcode);
        checkCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCheckCodeRequest();
            }
        });




    }

    @Override
    public void prepareMenu(Menu menu) {

        // Hides and disables both toolbar actions while this screen is shown. findItem must find
        // both ids in the menu, or the chained call has no item to act on.
        menu
                .findItem(R.id.action_settings)
                        .setVisible(false).setEnabled(false);
        menu
                .findItem(R.id.action_add)
                        .setVisible(false).setEnabled(false);
    }



    /**
     * Rebuilds entries from the reply items and casts each one to SettingData, so every item must
     * be a SettingData or the cast throws ClassCastException. A null response leaves entries
     * unchanged. A reply without items sets entries to null, which onResult reports as not
     * configured.
     */
    public void applyResponse(HawesResponseHandler response) {
        if (response == null) return;
        ApiResponse apiRes = response.getResponse();
        if (apiRes.items != null)
        {
            entries = new ArrayList<>();
            for (ValueParser s : apiRes.items)
                entries.add((SettingData) s);
        }else entries  = null;

    }

    @Override
    public void onResult(Object result, int requestCode) {


        if (result != null)
        {
            HawesResponseHandler response = (HawesResponseHandler) result;
            // A server-reported error ends handling here for both request codes, so neither
            // success message is shown.
            if (response.hasError())
            {
                if (getActivity() !=  null)
                    ((MainActivity)getActivity()).showErrorMessage(response.getErrorMessage());
                return;
            }

            switch (requestCode)
            {
                case 1:
                    if (getActivity() !=  null)
                        ((MainActivity)getActivity()).showMessage(R.string.Legrandcleared);
                    else
                        return;
                    break;
                case 2:

                    if (getActivity() !=  null) {
                        // applyResponse replaces this list, so after the call entries is either
                        // the new item list or null.
                        entries = new ArrayList<>();
                        applyResponse(response);
                        // These defaults stay when the reply lacks the matching items. For
                        // example, if only smarther_errorcode with value 401 is present, the shown
                        // text is "Error(401):  undefined error".
                        String errMessage =" undefined error";
                        String errCode = "";



                        if (entries != null && !entries.isEmpty())
                        {
                            // a lone refresh token entry means the configuration is valid
                            if (entries.size() == 1 && entries.get(0).settingsCode.equalsIgnoreCase("smarther_refreshtoken")) {

                                ((MainActivity) getActivity()).showMessage(R.string.allisok);
                            } else
                            {
                                // Scans every entry. If an error code or error message item
                                // appears more than once, the last one wins.
                                for (SettingData data : entries)
                                {
                                    if (data.settingsCode.equalsIgnoreCase("smarther_errorcode"))
                                        errCode = data.actualValue;

                                    if (data.settingsCode.equalsIgnoreCase("smarther_errormessage"))
                                        errMessage = data.actualValue;
                                }

                                ((MainActivity) getActivity()).showErrorMessage("Error("+errCode+"): " + errMessage);
                            }

                        } else {
                            ((MainActivity) getActivity()).showMessage(R.string.isnotconfigured);
                        }
                    } else
                        return;
                    break;
            }

        }
    }

    @Override
    public int getPaneId() {
        return R.string.legrandsettings;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }


    public void sendClearRequest() {
        // Saving an empty code clears the stored code. Request code 1 sends the reply to the
        // "cleared" branch of onResult.
        BaseRequest request = ApiRequests.saveLegrandSmartherCodeRequest("");
        new RequestTask(request, this, 1, true).start("");
    }

    public void sendCheckCodeRequest() {
        // Request code 2 sends the reply to the configuration check in onResult.
        BaseRequest request = ApiRequests.legrandSmartherConfigRequest();
        new RequestTask(request, this, 2, true).start("");
    }


}
