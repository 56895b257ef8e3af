/*
 * Lists the notification history of one sensor device, taken from the fragment arguments, and lets
 * a caller delete one entry or clear them all. Loading, deleting one and clearing all start
 * RequestTasks with ids 1, 2 and 3. Every successful reply is parsed as the remaining notification
 * list and rebound to the adapter. The loading flag and the showLoading and onSignInDone pair work
 * as in ActionsFragment: set while a request is out, and read by onViewCreated so a rebuilt view
 * shows the spinner instead of loading again.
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
import com.jalvador.hawes.adapters.NotificationAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.SceneNotificationData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class SensorHistoryFragment extends SignInFragment2 implements RequestListener {

    public static String ARG_SELECTED_SENSOR = "SELECTEDSENSOR";
    public static String ARG_NAVIGATION_MODE = "NAVIGATIONMODE";
    Device sensor;
    public boolean loading;
    ListView notificationList;
    ProgressBar loadingBar;

    ArrayList<SceneNotificationData> notifications;
    NotificationAdapter notificationAdapter;

    /**
     * Returns null for a null handler or when the reply has no items; showNotifications replaces
     * null with an empty list.
     */
    public ArrayList<SceneNotificationData> parseNotifications(HawesResponseHandler result) {
        if(result == null) return null;
        ApiResponse itemList = result.getResponse();
        ArrayList<SceneNotificationData> res = null;
        if(itemList.items != null) {
            res = new ArrayList<SceneNotificationData>();
            for (ValueParser value : itemList.items) {
                res.add((SceneNotificationData) value);
            }
        }
        return res;
    }

    @Override
    public void onViewCreated(Bundle bundle, View view) {
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingNotifications);
        notificationList = (ListView)view.findViewById(R.id.notificationslistView);
        // sensor must be set before any request, since each one is built from sensor.deviceId.
        sensor = (Device) getArguments().getSerializable(ARG_SELECTED_SENSOR);

        if(loading)
            showLoading();
        else
            loadNotifications();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sensorhistory;
    }

    @Override
    public int getContentPaneId() {
        return R.id.notificationscontentPane;
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    @Override
    public void prepareMenu(Menu menu){
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        // The clear item is shown here and the settings item is hidden.
        menu.findItem(R.id.action_clear).setVisible(true).setEnabled(true);
    }

    public void deleteNotification(SceneNotificationData notification)
    {
        showLoading();
        // The entry is identified by the sensor's deviceId together with the notification's
        // sensorNodeId.
        BaseRequest request = ApiRequests.deleteSensorNotificationRequest(sensor.deviceId, notification.sensorNodeId);
        RequestTask req = new RequestTask(request, this, 2, true);
        loading = true;
        req.start("");
    }

    @Override
    public void onResult(Object result, int id) {
        // A null result is ignored, so the spinner keeps showing.
        if(result != null) {
            HawesResponseHandler response = (HawesResponseHandler) result;
            if(response.hasError()){
                MainActivity activity = (MainActivity)getActivity();
                // A detached fragment returns before onSignInDone, so loading stays true.
                if(activity == null) return;
                activity.showErrorMessage(response.getErrorMessage());
            } else {
                // Replies to ids 1, 2 and 3 all carry the current notification list.
                switch (id) {
                    case 1:
                        notifications = parseNotifications(response);
                        showNotifications();
                        break;
                    // Deleting one (id 2) and clearing all (id 3) share this branch: rebind, hide
                    // the spinner, and show the deleted message. The return skips the onSignInDone
                    // below.
                    case 2:
                    case 3:
                        notifications = parseNotifications(response);
                        showNotifications();
                        onSignInDone();
                        if((MainActivity)getActivity() != null) ((MainActivity)getActivity()).showMessage(R.string.deleted);
                        return;
                    // Unknown ids return without hiding the spinner.
                    default:
                        return;
                }
            }
            // Reached for id 1 and for error replies.
            onSignInDone();
        }
    }

    @Override
    public void onError(int id) {
        // A failed request of any id hides the spinner and shows the connection error if the
        // fragment is still attached.
        onSignInDone();
        loading = false;
        if((MainActivity)getActivity() != null) ((MainActivity)getActivity()).showMessage(R.string.connectionerror);
    }

    public void loadNotifications(){
        showLoading();
        BaseRequest request = ApiRequests.sensorNotificationsRequest(sensor.deviceId);
        RequestTask req = new RequestTask(request, this, 1, true);
        loading = true;
        req.start("");
    }

    public void showLoading(){
        loading = true;
        // Both views are assigned together in onViewCreated, so checking one covers both.
        if(notificationList != null) {
            notificationList.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onSignInDone() {
        loading = false;
        if(notificationList != null) {
            notificationList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }


    /**
     * A null list becomes empty, so old rows are replaced. The adapter is rebuilt on every call
     * and is not bound when the activity is gone or finishing.
     */
    public void showNotifications(){
        if(notifications == null)
            notifications = new ArrayList<SceneNotificationData>();
        if(notifications != null && getActivity() != null && !getActivity().isFinishing()) {
            notificationAdapter = new NotificationAdapter(getActivity(), notifications, sensor);
            notificationList.setAdapter(notificationAdapter);
        }
    }

    /**
     * Removes every notification for the sensor; the reply, id 3, goes through the same branch in
     * onResult as a single delete.
     */
    public void clearNotifications()
    {
        showLoading();
        BaseRequest request = ApiRequests.deleteDeviceNotificationsRequest(sensor.deviceId);
        RequestTask req = new RequestTask(request, this, 3, true);
        loading = true;
        req.start("");
    }
}
