/*
 * Lists the user's cameras from the API and lets the list delete a camera or clear its door link.
 * Every request runs through RequestTask with this fragment as listener and a code: 1 loads, 2
 * deletes, 3 unlinks the door. Each successful reply replaces the list with the returned items.
 * The `refreshing` flag tracks whether a request is in flight, and the "mode" argument decides
 * whether the add action is shown.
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
import com.jalvador.hawes.adapters2.CameraSettingsAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.models.CameraItem;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class CameraListFragment extends SignInFragment2 implements RequestListener {
    /**
     * Argument key for the mode string; "settings" enables adding cameras.
     */
    public static String navigationModeKey = "NAVIGATIONMODE";
    /**
     * Argument key for a ModuleDisplay that is passed through to the list adapter.
     */
    public static String newItemInfoKey = "NEWITEMINFO";
    /**
     * True while a request is running; if the view is recreated meanwhile, onViewCreated shows the
     * spinner instead of starting a second load.
     */
    public boolean refreshing;
    ListView cameraList;
    ProgressBar loadingProgress;
    ArrayList<CameraItem> cameras;
    CameraSettingsAdapter cameraAdapter;
    public String mode;
    public ModuleDisplay newItemInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cameras;
    }

    /**
     * Returns null for a null result or a response without items; otherwise it casts each parsed
     * item to CameraItem, so the response must hold only camera items.
     */
    public ArrayList<CameraItem> parseCameras(ApiResult result) {
        if (result == null) return null;
        ApiResponse parsed = result.getResponse();

        ArrayList<CameraItem> cameras = null;

        if (parsed.items != null) {
            cameras = new ArrayList<CameraItem>();
            for (ValueParser parser : parsed.items)
                cameras.add((CameraItem) parser);
        }

        return cameras;
    }

    /**
     * Shows the spinner and sends the delete under code 2; onResult expects the reply to carry the
     * remaining cameras.
     */
    public void deleteCamera(int cameraId) {
        showLoading();

        BaseRequest deleteRequest = ApiRequests.deleteCameraRequest(cameraId);
        RequestTask task = new RequestTask(deleteRequest, this, 2, true);
        refreshing = true;
        task.start("");
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingCameras);
        cameraList = (ListView) view.findViewById(R.id.cameraslistView);

        // Throws if the fragment was created without arguments.
        mode = (String) getArguments().getSerializable(navigationModeKey);
        newItemInfo = (ModuleDisplay) getArguments().getSerializable(newItemInfoKey);

        // A request still running from before the view was recreated will fill the list through
        // onResult.
        if (refreshing) {
            showLoading();
            return;
        }

        loadAllCameras();
    }

    @Override
    public void prepareMenu(Menu menu) {
        // Only a mode of "settings", in any case, shows the add action; the settings action stays
        // hidden in both branches.
        if (mode == null || mode.isEmpty() || !mode.equalsIgnoreCase("settings")) {
            // not in settings mode, cannot configure
            menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        } else {
            // configure mode
            menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
        }
    }

    /**
     * Sends door id 0 for this camera under code 3, which clears its door link; the reply
     * refreshes the list.
     */
    public void toggleCamera(CameraItem camera) {
        showLoading();

        BaseRequest lockRequest = ApiRequests.setDoorForCameraRequest(camera.id, 0);
        RequestTask task = new RequestTask(lockRequest, this, 3, true);
        refreshing = true;
        task.start("");
    }

    @Override
    public void onResult(Object result, int requestCode) {
        if (result != null) {
            ApiResult theResult = (ApiResult) result;
            if (theResult.hasError()) {
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorMessage(theResult.getErrorMessage());
                onSignInDone();
            } else {
                switch (requestCode) {
                    case 1:
                        cameras = parseCameras(theResult);
                        updateList();
                        onSignInDone();
                        break;
                    case 2:
                        cameras = parseCameras(theResult);
                        updateList();
                        onSignInDone();
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).showMessage(R.string.deleted);
                        break;
                    case 3:
                        cameras = parseCameras(theResult);
                        updateList();
                        onSignInDone();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public int getPaneId() {
        return R.string.cameras;
    }

    @Override
    public int getContentPaneId() {
        return R.id.camerascontentPane;
    }

    @Override
    public void onError(int errorCode) {
        onSignInDone();
        refreshing = false;
        MainActivity main = ((MainActivity) getActivity());
        if (main == null) return;
        main.showMessage(R.string.connectionerror);
    }

    public void loadAllCameras() {
        // Code 1 marks the initial or full load in onResult.
        showLoading();

        BaseRequest devicesRequest = ApiRequests.camerasRequest();

        RequestTask task = new RequestTask(devicesRequest, this, 1, true);
        refreshing = true;
        task.start("");
    }

    public void showLoading() {
        // Keeps the list INVISIBLE, not GONE, so the layout does not jump when it comes back.
        refreshing = true;
        if (cameraList != null) {
            cameraList.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignInDone() {
        refreshing = false;
        if (cameraList != null) {
            cameraList.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void updateList() {
        // A null list becomes empty, so an empty or failed parse clears the screen instead of
        // keeping stale rows.
        if (cameras == null) cameras = new ArrayList<CameraItem>();
        if (cameras == null || getActivity() == null || getActivity().isFinishing()) return;

        // A new adapter is built on each update, with the current mode and newItemInfo, and is
        // skipped when the activity is gone or finishing.
        cameraAdapter = new CameraSettingsAdapter(getActivity(), cameras, mode, newItemInfo);
        cameraList.setAdapter(cameraAdapter);
    }
}
