/*
 * Shows the actions of one sensor device, which arrives in the fragment arguments, and lets a
 * caller delete one of them. loadActions and deleteAction each start a RequestTask with this
 * fragment as listener, tagged id 1 or id 2. onResult parses either reply into the action list and
 * rebinds the adapter. The loading flag is set while a request is out and cleared by onSignInDone
 * or onError. onViewCreated reads the flag, so a rebuilt view shows the spinner instead of sending
 * a second load.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.ActionListAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.SceneDeviceAction;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class ActionsFragment extends SignInFragment2 implements RequestListener {

    /**
     * Argument key under which the caller stores the selected Device; onViewCreated reads it back
     * with getSerializable.
     */
    public static String ARG_SELECTED_SENSOR = "SELECTEDSENSOR";
    public Device sensor;
    public boolean loading;
    ListView actionList;
    ProgressBar loadingBar;

    ArrayList<SceneDeviceAction> actions;
    ActionListAdapter actionAdapter;

    /**
     * Casts each parsed item of the reply to SceneDeviceAction. Returns null for a null handler or
     * when the reply has no items list, and an empty list when that list is empty; showActions
     * turns null into an empty list.
     */
    public ArrayList<SceneDeviceAction> parseActions(HawesResponseHandler response) {
        if(response == null) return null;
        ApiResponse itemList = response.getResponse();
        ArrayList<SceneDeviceAction> res = null;
        if(itemList.items != null) {
            res = new ArrayList<SceneDeviceAction>();
            for (ValueParser value : itemList.items) {
                res.add((SceneDeviceAction) value);
            }
        }
        return res;
    }

    @Override
    public void onViewCreated(Bundle bundle, View view) {
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingActions);
        actionList = (ListView)view.findViewById(R.id.actionslistView);
        // sensor must be set before loadActions or deleteAction runs, since both build their
        // request from sensor.deviceId.
        sensor = (Device) getArguments().getSerializable(ARG_SELECTED_SENSOR);

        if(loading)
            showLoading();
        else
            loadActions();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_actions;
    }

    @Override
    public int getContentPaneId() {
        return R.id.actionscontentPane;
    }

    @Override
    public int getPaneId() {
        return R.string.actions;
    }

    @Override
    public void prepareMenu(Menu menu){
        // On this pane the add item is shown and the settings item is hidden.
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
    }

    /**
     * Sends the delete-action request; its reply, id 2, is parsed as the new action list.
     */
    public void deleteAction(SceneDeviceAction action)
    {
        showLoading();
        BaseRequest request = ApiRequests.deleteSensorActionRequest(sensor.deviceId, action.daId);
        RequestTask req = new RequestTask(request, this, 2, true);
        loading = true;
        req.start("");
    }

    @Override
    public void onResult(Object result, int id) {
        // A null result is ignored entirely, so the spinner and the loading flag stay as they are.
        if(result != null) {
            HawesResponseHandler response = (HawesResponseHandler) result;
            if(response.hasError()){
                MainActivity activity = (MainActivity)getActivity();
                // When the fragment is detached this returns before onSignInDone, so loading stays
                // true.
                if(activity == null) return;
                activity.showErrorMessage(response.getErrorMessage());
            } else {
                switch (id) {
                    // Id 1 is the reply to loadActions.
                    case 1:
                        actions = parseActions(response);
                        showActions();
                        break;
                    // Id 2 is the delete reply, which also carries the action list and is parsed
                    // the same way. This case calls onSignInDone itself and then returns, so the
                    // shared call below is skipped.
                    case 2:
                        actions = parseActions(response);
                        showActions();
                        onSignInDone();
                        if((MainActivity)getActivity() != null) ((MainActivity)getActivity()).showMessage(R.string.deleted);
                        return;
                    // Unknown ids return without hiding the spinner.
                    default:
                        return;
                }
            }
            // Reached for id 1 and for error replies, hiding the spinner and clearing the flag.
            onSignInDone();
        }
    }

    @Override
    public void onError(int id) {
        // A failed request of either id ends the same way: the spinner is hidden, the flag is
        // cleared, and the connection error is shown if the fragment is still attached.
        onSignInDone();
        loading = false;
        if((MainActivity)getActivity() != null) ((MainActivity)getActivity()).showMessage(R.string.connectionerror);
    }

    public void loadActions(){
        showLoading();
        BaseRequest request = ApiRequests.sensorActionsRequest(sensor.deviceId);
        RequestTask req = new RequestTask(request, this, 1, true);
        loading = true;
        req.start("");
    }

    public void showLoading(){
        loading = true;
        // Both views are assigned together in onViewCreated, so checking one covers both; before
        // that only the flag changes.
        if(actionList != null) {
            actionList.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if(actionList != null) {
            actionList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }


    /**
     * A null list becomes empty, so the new adapter still replaces any stale rows. The adapter is
     * rebuilt on every call, and binding is skipped when the activity is gone or finishing.
     */
    public void showActions(){
        if(actions == null)
            actions = new ArrayList<SceneDeviceAction>();
        if(actions != null && getActivity() != null && !getActivity().isFinishing()) {
            actionAdapter = new ActionListAdapter(getActivity(), actions, sensor);
            actionList.setAdapter(actionAdapter);
        }
    }
}
