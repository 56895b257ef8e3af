/*
 * Form for adding a new camera or editing an existing one through the API. When a CameraItem is
 * passed in the arguments, onViewCreated fills the fields from it, and prepareMenu then offers
 * "update" instead of "save". saveCamera and updateCamera both use buildCameraRequest, which
 * validates the fields. They then hide the form and run the request under code 1 or 2. onResult
 * and onError restore the form; on success they also go back and show a "saved" message.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.models.CameraItem;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

public class CameraInfoFragment extends SignInFragment2 implements RequestListener {
    /**
     * Same key string as in CameraDetailFragment, so the same argument bundle works for both
     * screens.
     */
    public static String selectedCameraKey = "SELECTEDCAMERA";
    /**
     * Set by showProgress and cleared by onSignInDone and onError; marks a request in flight.
     */
    public boolean saving;
    LinearLayout contentPane;
    ProgressBar loadingProgress;
    EditText nameField, ipField, portField, protocolField, realmField, usernameField, passwordField, channelField, widthField;
    /**
     * Null means a new camera; buildCameraRequest and prepareMenu both pick save or update from
     * it.
     */
    public CameraItem camera;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_camerainfo;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        contentPane = (LinearLayout) view.findViewById(R.id.innercontentPane);
        nameField = (EditText) view.findViewById(R.id.edtName);
        ipField = (EditText) view.findViewById(R.id.edtIP);
        portField = (EditText) view.findViewById(R.id.edtPort);
        protocolField = (EditText) view.findViewById(R.id.edtProtocol);
        realmField = (EditText) view.findViewById(R.id.edtRealm);
        usernameField = (EditText) view.findViewById(R.id.edtUsername);
        passwordField = (EditText) view.findViewById(R.id.edtPassword);
        channelField = (EditText) view.findViewById(R.id.edtChannel);
        widthField = (EditText) view.findViewById(R.id.edtWidth);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingCameraInfo);

        // this fragment can be initialized with one camera item object
        if (getArguments() != null) {
            camera = (CameraItem) getArguments().getSerializable(selectedCameraKey);
            if (camera != null) {
                nameField.setText(camera.name);
                ipField.setText(camera.ip);
                portField.setText(camera.port + "");
                protocolField.setText(camera.protocol);
                realmField.setText(camera.realm);
                usernameField.setText(camera.username);
                passwordField.setText(camera.password);
                channelField.setText(camera.channel);
                // The width field shows and edits refreshDelay; buildCameraRequest sends its text
                // as the "width" parameter.
                widthField.setText(camera.refreshDelay + "");
            }
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        // The menu offers exactly one of save or update, matching the request buildCameraRequest
        // will build.
        if (camera == null) {
            // save option
            menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
        } else {
            // update option
            menu.findItem(R.id.action_update).setVisible(true).setEnabled(true);
            menu.findItem(R.id.action_save).setVisible(false).setEnabled(false);
            // the door this camera watches is picked from the doors list (80)
            menu.findItem(R.id.action_door).setVisible(true).setEnabled(true);
        }
    }

    @Override
    public void onResult(Object obj, int requestCode) {
        if (obj != null) {
            ApiResult result = (ApiResult) obj;
            if (result.hasError()) {
                // this object holds an error
                onSignInDone();
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorMessage(result.getErrorMessage());
            } else {
                switch (requestCode) {
                    case 1:
                        onSignInDone();
                        MainActivity main = ((MainActivity) getActivity());
                        if (main == null) return;
                        main.BackBut_Clicked(null);
                        main.showMessage(R.string.saved);
                        break;
                    case 2:
                        onSignInDone();
                        MainActivity activity = ((MainActivity) getActivity());
                        if (activity == null) return;
                        activity.BackBut_Clicked(null);
                        activity.showMessage(R.string.saved);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    @Override
    public int getContentPaneId() {
        return R.id.infocontentPane;
    }

    @Override
    public void onError(int errorCode) {
        // Restores the form and clears the flag before checking the activity, so state stays
        // consistent even when the fragment is detached.
        onSignInDone();
        saving = false;
        if (getActivity() == null) return;
        ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
    }

    /**
     * A null request means validation failed: a message is shown and nothing is sent. Otherwise
     * the request runs with code 1, which onResult treats as a save.
     */
    public void saveCamera() {
        BaseRequest saveRequest = buildCameraRequest();

        if (saveRequest == null) {
            if (getActivity() == null) return;
            ((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
        } else {
            showProgress();

            RequestTask task = new RequestTask(saveRequest, this, 1, true);
            saving = true;
            task.start("");
        }
    }

    public void updateCamera() {
        BaseRequest updateRequest = buildCameraRequest();

        if (updateRequest == null) {
            if (getActivity() == null) return;
            ((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
        } else {
            showProgress();

            // Code 2 marks an update in onResult.
            RequestTask task = new RequestTask(updateRequest, this, 2, true);
            saving = true;
            task.start("");
        }
    }

    /**
     * Hides the form but keeps its layout space, and shows the spinner until onSignInDone runs.
     */
    public void showProgress() {
        saving = true;
        if (contentPane != null) {
            contentPane.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    public BaseRequest buildCameraRequest() {
        String name = nameField.getText().toString().trim();
        String protocol = protocolField.getText().toString().trim();
        String port = portField.getText().toString().trim();
        String ip = ipField.getText().toString().trim();
        String realm = realmField.getText().toString().trim();
        String width = widthField.getText().toString().trim();
        String channel = channelField.getText().toString().trim();
        String user = usernameField.getText().toString().trim();
        String pass = passwordField.getText().toString().trim();

        // Returns a save request when camera is null and an update request keyed by camera.id
        // otherwise; a failed check falls through to null.
        if (name != null && name.length() > 0 && protocol != null && protocol.length() > 0 && port != null && port.length() > 0 && channel != null && channel.length() > 0 && ip != null && ip.length() > 0 && Patterns.IP_ADDRESS.matcher(ip).matches())
            if (camera == null)
                return ApiRequests.saveCameraRequest(name, ip, port, protocol, realm, user, pass, channel, width);
            else
                return ApiRequests.updateCameraRequest(camera.id, name, ip, port, protocol, realm, user, pass, channel, width);

        return null;
    }

    @Override
    public void onSignInDone() {
        saving = false;
        if (contentPane != null) {
            contentPane.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }
}
