/*
 * Shows which users may use a template and lets the permission be switched per user.
 * loadPermissions requests the user list for the template id with code 1, and setUserPermission
 * sends one user's flag as "1" or "0" with code 2. Both results take the same path through
 * onResult: the response is stored in DataCache, showUsers rebuilds the list from the cache, and
 * then the spinner is hidden. showLoading and onSignInDone toggle the loading flag and switch
 * between the list and the progress bar.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.net.RequestTask;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.UserPermissionAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.UserData;

import java.util.ArrayList;

public class TemplatePermissionFragment extends SignInFragment2 implements RequestListener {
    // arguments
    public static String TEMPLATE_ARG = "TEMPLATESELECTED";

    public boolean loading;
    public ModuleType template;
    ListView userList;
    ProgressBar loadingBar;
    UserPermissionAdapter userAdapter;
    ArrayList<UserData> users;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_templatepermission;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        // setup views
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingtpUsers);
        userList = (ListView) view.findViewById(R.id.tpuserslistView);

        // get arguments
        Bundle args = getArguments();
        // The arguments must hold a ModuleType, because loadPermissions and setUserPermission read
        // template.typeId without a null check.
        template = (ModuleType) args.getSerializable(TEMPLATE_ARG);

        // check if loading
        if (loading)
            showLoading();
        else
            loadPermissions();
    }

    // Update the menu for adding
    @Override
    public void prepareMenu(Menu menu) {
        // hide settings and add
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    public void setUserPermission(UserData userData, boolean hasPermission)
    {
        // The list is hidden before the request is sent, so it cannot be tapped again until
        // onResult or onError shows it.
        showLoading();

        BaseRequest request = ApiRequests.saveUserTemplatePermissionRequest(template.typeId, userData.userId, hasPermission ? "1" : "0");
        RequestTask task = new RequestTask(request, this, 2, true);
        loading = true;
        task.start("");
    }

    @Override
    public void onResult(Object objResponse, int code) {
        if (objResponse != null)
        {
            HawesResponseHandler response = (HawesResponseHandler) objResponse;

            // check for error
            if (response.hasError())
            {
                onSignInDone();
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null)
                    mainActivity.showMessage(response.getErrorMessage());
            }
            else
            {
                switch (code) {
                    case 1:
                    case 2:
                        // Both codes store the response and build a new adapter, so after a
                        // permission change the whole list is drawn again from the response just
                        // cached.
                        DataCache.setModuleTypes(response);

                        showUsers();
                        // Runs after showUsers, so the list becomes visible only once its new
                        // adapter is set.
                        onSignInDone();
                        break;
                }
            }
        }
    }

    @Override
    public int getPaneId() {
        return R.string.templatepermissions;
    }

    @Override
    public int getContentPaneId() {
        return R.id.tpuserscontentPane;
    }

    @Override
    public void onError(int code) {
        // Shows the list again on failure, leaving the previous adapter in place.
        onSignInDone();
        loading = false;
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity != null)
        {
            mainActivity.showToast(R.string.connectionerror);
        }
    }

    public void loadPermissions()
    {
        showLoading();

        BaseRequest request = ApiRequests.usersWithTemplatePermissionsRequest(template.typeId);
        RequestTask task = new RequestTask(request, this, 1, true);
        loading = true;
        task.start("");
    }

    public void showLoading()
    {
        loading = true;
        if (userList != null)
        {
            userList.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    // called when sign in is complete
    @Override
    public void onSignInDone()
    {
        loading = false;
        if (userList != null)
        {
            userList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void showUsers()
    {
        // get users from data cache and do null check
        if (DataCache.hasModuleTypes())
            users = DataCache.getModuleTypes();
        // When the cache is empty, users keeps the list from the last call; nothing is drawn if
        // there has never been a list or if the activity is gone or finishing.
        if (users == null || getActivity() == null || getActivity().isFinishing())
            return;

        // Create the adapter
        userAdapter = new UserPermissionAdapter(getActivity(), users);

        // Assign adapter to ListView
        userList.setAdapter(userAdapter);
    }
}
