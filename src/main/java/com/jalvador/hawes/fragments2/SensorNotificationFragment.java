/*
 * Lists users, each with a notification switch, for one SceneDeviceAction passed in the arguments.
 * loadUsers (id 1) fetches the users, and setUserPermission (id 2) saves one user's choice. Both
 * replies are stored through DataCache.setModuleTypes, and showUsers reads them back with
 * DataCache.getModuleTypes to rebuild the adapter. The loading flag and spinner are set while a
 * request is out and cleared in onSignInDone or onError.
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
import com.jalvador.hawes.adapters.GroupPermissionAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.SceneDeviceAction;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class SensorNotificationFragment extends SignInFragment2 implements RequestListener {

    public static String ARG_ACTION_SELECTED = "ACTIONSELECTED";
    public SceneDeviceAction action;
    public boolean loading;
    ListView userList;
    ProgressBar loadingBar;

    ArrayList<UserData> users;
    GroupPermissionAdapter userAdapter;

    @Override
    public void onViewCreated(Bundle bundle, View view) {
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingsnUsers);
        userList = (ListView)view.findViewById(R.id.snuserslistView);
        // action must be set before any request, since loadUsers and setUserPermission both use
        // action.daId.
        action = (SceneDeviceAction)getArguments().getSerializable(ARG_ACTION_SELECTED);

        if(loading)
            showLoading();
        else
            loadUsers();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sensornotificationpermission;
    }

    @Override
    public int getContentPaneId() {
        return R.id.snuserscontentPane;
    }

    @Override
    public int getPaneId() {
        return R.string.notifications;
    }

    @Override
    public void prepareMenu(Menu menu){
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    /**
     * The allow flag is sent as the string "1" or "0", with the action identified by its daId and
     * the user by its userId.
     */
    public void setUserPermission(UserData user, boolean allow)
    {
        showLoading();
        BaseRequest request = ApiRequests.saveUserNotificationEnabledRequest(action.daId, user.userId, allow ? "1" : "0");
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
                // On error the spinner is cleared as well, through onSignInDone.
                onSignInDone();
                if((MainActivity)getActivity() != null) ((MainActivity)getActivity()).showErrorMessage(response.getErrorMessage());
            } else {
                switch (id) {
                    case 1:
                    case 2:
                        // The reply goes into the shared DataCache rather than a field, so
                        // showUsers depends on this call running first. The save reply is handled
                        // as a fresh user list.
                        DataCache.setModuleTypes(response);
                        showUsers();
                        onSignInDone();
                        break;
                    // Other ids leave the spinner showing.
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onError(int id) {
        onSignInDone();
        loading = false;
        if((MainActivity)getActivity() != null) ((MainActivity)getActivity()).showMessage(R.string.connectionerror);
    }

    public void loadUsers(){
        showLoading();
        BaseRequest request = ApiRequests.usersWithNotificationRequest(action.daId);
        RequestTask req = new RequestTask(request, this, 1, true);
        loading = true;
        req.start("");
    }

    public void showLoading(){
        loading = true;
        if(userList != null) {
            userList.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if(userList != null) {
            userList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void showUsers(){
        // When the cache holds nothing, users keeps its earlier value: a null list binds nothing,
        // and an earlier list is bound again.
        if(DataCache.hasModuleTypes())
            users = DataCache.getModuleTypes();
        if(users != null && getActivity() != null && !getActivity().isFinishing()) {
            userAdapter = new GroupPermissionAdapter(getActivity(), users);
            userList.setAdapter(userAdapter);
        }
    }
}
