/*
 * A form for creating or renaming a user profile through one name field. A UserProfileData in the
 * arguments switches it to update mode, pre-fills the name and shows Update in place of Save.
 * createProfile and updateProfile build the request through buildRequest and start it with ids 1
 * and 2. On success, onResult returns to the previous screen, and for id 2 it also hands the reply
 * to DataCache.setProfiles. showLoading and onSignInDone swap the form and spinner around each
 * request.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.UserProfileData;

public class ProfileFragment extends SignInFragment2 implements RequestListener  {

    public static String PROFILE_OBJECT_KEY = "PROFILEOBJECT";
    ProgressBar progressBar;
    EditText nameInput;
    LinearLayout contentPane;
    /**
     * The profile being edited, or null when creating; it decides the menu items and which request
     * buildRequest returns.
     */
    public UserProfileData profile;
    public boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_newprofile;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        contentPane = (LinearLayout) view.findViewById(R.id.contentPaneExtra);
        nameInput = (EditText) view.findViewById(R.id.edtProfileName);
        progressBar = (ProgressBar) view.findViewById(R.id.loadingNewProfile);

        // The profile comes only from the arguments, so without them the fragment stays in create
        // mode.
        if (this.getArguments() != null) {
            profile = (UserProfileData) getArguments().getSerializable(PROFILE_OBJECT_KEY);
            if (profile != null) {
                nameInput.setText(profile.upName);
            }
        }
    }

    @Override
    public void prepareMenu(Menu menu){
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        // Create mode shows only Save and edit mode shows only Update.
        if(profile == null){
            menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
            return;
        }

        menu.findItem(R.id.action_update).setVisible(true).setEnabled(true);
        menu.findItem(R.id.action_save).setVisible(false).setEnabled(false);
    }

    @Override
    public void onResult(Object response, int contextId) {
        if(response == null) return;
        HawesResponseHandler resp = (HawesResponseHandler)response;

        // Error replies restore the form and show the server's message, and the id is not checked.
        if(resp.hasError()){
            onSignInDone();
            if(((MainActivity)getActivity()) != null)
                ((MainActivity)getActivity()).showErrorMessage(resp.getErrorMessage());
            return;
        }

        // contextId 1 is create and 2 is update; only the update reply is stored in DataCache
        // before going back.
        switch (contextId){
            case 1:
                onSignInDone();
                if(((MainActivity)getActivity()) != null) {
                    ((MainActivity)getActivity()).BackBut_Clicked(null);
                    ((MainActivity)getActivity()).showMessage(R.string.saved);
                }
                break;
            case 2:
                DataCache.setProfiles(resp);
                onSignInDone();
                if(((MainActivity)getActivity()) != null) {
                    ((MainActivity)getActivity()).BackBut_Clicked(null);
                    ((MainActivity)getActivity()).showMessage(R.string.saved);
                }
                break;
        }
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    @Override
    public int getContentPaneId() {
        return R.id.newProfileLayout;
    }

    @Override
    public void onError(int contextId) {
        // Clears the spinner for either request id and shows a connection error.
        onSignInDone();
        loading = false;
        if(((MainActivity)getActivity()) != null)
            ((MainActivity)getActivity()).showMessage(R.string.connectionerror);
    }

    /**
     * Missing data shows missingdataerror and sends nothing; otherwise the keyboard is hidden, the
     * spinner shown, and request id 1 started.
     */
    public void createProfile(){
        BaseRequest request = buildRequest();
        if(request == null){
            if(((MainActivity)getActivity()) != null)
                ((MainActivity)getActivity()).showMessage(R.string.missingdataerror);
            return;
        }
        if(getActivity() != null)
            ((MainActivity)getActivity()).hideKeyboard();
        showLoading();

        RequestTask task = new RequestTask(request, this, 1, true);
        loading = true;
        task.start("");
    }

    /**
     * Same checks as createProfile, but with request id 2, which onResult uses to refresh
     * DataCache.
     */
    public void updateProfile(){
        BaseRequest request = buildRequest();
        if(request == null){
            if(((MainActivity)getActivity()) != null)
                ((MainActivity)getActivity()).showMessage(R.string.missingdataerror);
            return;
        }
        showLoading();

        RequestTask task = new RequestTask(request, this, 2, true);
        loading = true;
        task.start("");
    }

    @Override
    public void onSignInDone() {
        loading = false;
        // The null check covers calls that arrive before onViewCreated has found the views.
        if(contentPane != null){
            contentPane.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void showLoading(){
        loading = true;
        if(contentPane != null){
            contentPane.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the keyboard and returns null for a blank or whitespace-only name. In create mode the
     * name goes out with an empty second argument; in edit mode customUrlRequest gets the
     * profile's upId and the new name.
     */
    public BaseRequest buildRequest(){
        ((MainActivity)getActivity()).hideKeyboard();
        String name = nameInput.getText().toString().trim();
        if(name == null || name.length() <= 0)
            return null;

        if(profile == null)
            return ApiRequests.saveUserProfileRequest(name, "");
        return ApiRequests.customUrlRequest(profile.upId, name);
    }
}
