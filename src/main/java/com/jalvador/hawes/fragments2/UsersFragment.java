/*
 * Shows the account's users in a list, loads them from the server and deletes them on request.
 * loadUsers and deleteUser each send an asynchronous request with this fragment as listener,
 * tagging it with code 1 or 2. onResult stores the returned list in DataCache and rebuilds the
 * adapter from it. The loading flag, together with showLoading and onSignInDone, switches between
 * the spinner and the list. The flag survives view recreation, so a pending request is not sent
 * twice.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.UserAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.UserData;

import java.util.ArrayList;

public class UsersFragment extends SignInFragment2 implements RequestListener {

    UserAdapter adapter;
    ArrayList<UserData> users;
    ListView usersList;
    ProgressBar loadingBar;
    /**
     * Set when a request starts and cleared in onSignInDone or onError. onViewCreated reads it to
     * choose between resuming the spinner and starting a new load.
     */
    public boolean loading;
    private TextView loggedInLabel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_users;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        //loading
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingUsers);

        //controls
        usersList = (ListView) view.findViewById(R.id.userslistView);
        loggedInLabel = (TextView) view.findViewById(R.id.userslabel);
        loggedInLabel.setText(getResources().getString(R.string.loggedinas) + " " + HawesSettings.getUsername());

        //show loading only after controls are found
        if (loading) {
            showLoading();
        } else {
            loadUsers();
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
    }

    public void deleteUser(UserData user) {
        showLoading();
        BaseRequest request = ApiRequests.deleteUserRequest(user.userId);
        // Code 2 routes the response to the delete branch of onResult, which reloads the list from
        // the response and shows the deleted message.
        RequestTask task = new RequestTask(request, this, 2, true);
        loading = true;
        task.start("");
    }

    @Override
    public void onResult(Object result, int code) {
        if (result != null) {
            HawesResponseHandler response = (HawesResponseHandler) result;
            if (response.hasError()) {
                // With no activity attached, the method returns before onSignInDone, so the
                // loading flag stays set.
                if (((MainActivity) getActivity()) == null) {
                    return;
                }
                ((MainActivity) getActivity()).showErrorMessage(response.getErrorMessage());
            } else {
                switch (code) {
                    case 1:
                        DataCache.setModuleTypes(response);
                        refreshList();
                        break;
                    case 2:
                        DataCache.setModuleTypes(response);
                        refreshList();
                        onSignInDone();
                        if (((MainActivity) getActivity()) != null) {
                            ((MainActivity) getActivity()).showMessage(R.string.deleted);
                        }
                        return;
                    // Any other code returns without hiding the spinner or clearing the loading
                    // flag.
                    default:
                        return;
                }
            }
            // Reached by case 1 and by an error shown on an attached activity; it hides the
            // spinner and clears the flag. A null result skips all of this.
            onSignInDone();
        }
    }

    @Override
    public int getPaneId() { return R.string.users; }

    @Override
    public int getContentPaneId() { return R.id.userscontentPane;  }

    @Override
    public void onError(int code) {
        onSignInDone();
        loading = false;
        if (((MainActivity) getActivity()) != null) {
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
        }
    }

    public void loadUsers() {
        showLoading();
        BaseRequest request = ApiRequests.usersRequest();
        RequestTask task = new RequestTask(request, this, 1, true);
        loading = true;
        task.start("");
    }

    public void showLoading() {
        loading = true;
        // Before onViewCreated the views are null, so only the flag is set; onViewCreated then
        // sees the flag and shows the spinner.
        if (usersList != null) {
            usersList.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if (this.usersList != null) {
            this.usersList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void refreshList() {
        // Falls back to an empty list when the cache has nothing, so users is never null here and
        // the adapter always gets a list. The bind is skipped while the activity is gone or
        // finishing.
        users = DataCache.hasModuleTypes() ? DataCache.getModuleTypes() : new ArrayList<UserData>();

        if (users != null && getActivity() != null && !getActivity().isFinishing()) {
            adapter = new UserAdapter(getActivity(), users);
            usersList.setAdapter(adapter);
        }
    }
}
