/*
 * Starts an automatic server update and then offers a button to continue. The server update status
 * in HawesSettings picks which of two sections is shown: 0 shows the start section, and any other
 * value shows the proceed section. startUpdate sets the status to 1 before the request runs, so
 * the refreshVisibility call right after the click already switches to the proceed section. The
 * proceed button hands control to MainActivity.proceedAfterServerUpdate, and request results are
 * checked only for an error message.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

public class UpdateServerFragment extends SignInFragment2 implements  RequestListener {

    LinearLayout startUpdateLayout;
    LinearLayout proceedLayout;
    Button updateButton;
    Button proceedButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_updateserver;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        startUpdateLayout = (LinearLayout) view.findViewById(R.id.startupdatell);
        proceedLayout = (LinearLayout) view.findViewById(R.id.proceedll);
        updateButton = (Button) view.findViewById(R.id.updbtn);
        proceedButton = (Button) view.findViewById(R.id.btnproceed);
        // Visibility comes from the stored status before any click, so returning to this screen
        // after an update has started opens on the proceed section.
        refreshVisibility();
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startUpdate();
                refreshVisibility();
            }
        });
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((MainActivity) getActivity() != null ){
                    ((MainActivity) getActivity()).proceedAfterServerUpdate();
                }
            }
        });
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        // The cancel action is made visible, while settings and add are hidden.
        menu.findItem(R.id.action_cancel).setVisible(true).setEnabled(true);
    }

    @Override
    public void onResult(Object object, int requestId) {
        // A null result is ignored. For request 1 only an error is shown; a successful result
        // changes nothing here.
        if (object == null){
            return;
        }
        switch (requestId)
        {
            case 1:
                HawesResponseHandler response = (HawesResponseHandler) object;
                if (response.hasError()){
                    if ((MainActivity) getActivity() != null ){
                        ((MainActivity) getActivity()).showErrorMessage(response.getErrorMessage());
                    }

                }
                break;
        }
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    @Override
    public void onError(int requestId) {
        // A failed request only shows a connection error; the stored update status and the visible
        // section stay as they are.
        if ((MainActivity) getActivity() != null ){
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void refreshVisibility(){
        if (HawesSettings.getServerUpdateStatus() == 0){
            startUpdateLayout.setVisibility(View.VISIBLE);
            proceedLayout.setVisibility(View.GONE);
        } else {
            startUpdateLayout.setVisibility(View.GONE);
            proceedLayout.setVisibility(View.VISIBLE);
        }
    }

    public void startUpdate(){
        BaseRequest request = ApiRequests.startAutoUpdateRequest();
        RequestTask task = new RequestTask(request, this, 1, true);
        // The status is set to 1 whether or not the request later succeeds, and onError does not
        // reset it, so the proceed section stays shown.
        HawesSettings.setServerUpdateStatus(1);
        task.start("");
    }

}
