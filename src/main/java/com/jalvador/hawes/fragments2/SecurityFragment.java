/*
 * Shows two lists on one screen, cameras and indicator sensors, with two tab labels that switch a
 * ViewFlipper between their panes. loadAll sends both requests at once, cameras as id 1 and
 * sensors as id 2. onResult parses each reply into its own field, calls bindAdapters, then reveals
 * that list. Both requests share one loading flag: showLoading sets it and hides both lists.
 * Whichever of showCameras or showSensors runs first clears the flag, even if the other reply is
 * still out. onError reveals both lists whatever the id.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.SensorListAdapter;
import com.jalvador.hawes.adapters2.CameraSettingsAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.models.CameraItem;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class SecurityFragment extends AbstractFragment implements RequestListener {

    TextView cameraTab;
    TextView sensorTab;
    ListView cameraList;
    ListView sensorList;
    ProgressBar cameraLoading;
    ProgressBar sensorLoading;
    CameraSettingsAdapter cameraAdapter;
    SensorListAdapter sensorAdapter;
    /**
     * Null until the camera reply arrives; bindAdapters skips any list that is still null.
     */
    ArrayList<CameraItem> cameras;
    ArrayList<Device> sensors;
    View cameraPane;
    View menuPane;
    /**
     * Holds the camera pane and the sensor pane (menuPane); the tab handlers move between them
     * with showNext and showPrevious.
     */
    public ViewFlipper flipper;

    /**
     * Read in onViewCreated: true means a request from an earlier view is still out, so no new
     * load is sent.
     */
    boolean loading = false;

    /**
     * Returns null only for a null handler. Otherwise it returns a list, empty when the reply has
     * no items, with each item cast to Device.
     */
    public ArrayList<Device> parseSensors(HawesResponseHandler response) {
        if(response == null) return null;
        ApiResponse itemList = response.getResponse();
        ArrayList<Device> res = new ArrayList<Device>();
        if(itemList.items != null) {
            res = new ArrayList<Device>();
            for (ValueParser value : itemList.items) {
                res.add((Device) value);
            }
        }
        return res;
    }

    /**
     * Works like parseSensors but for the camera reply, which is an ApiResult. When items exist,
     * one blank CameraItem is appended after the real ones, so a reply with 3 cameras yields 4
     * rows. With no items the list stays empty and gets no blank row.
     */
    public ArrayList<CameraItem> parseCameras(ApiResult response) {
        if(response == null) return null;
        ApiResponse itemList = response.getResponse();
        ArrayList<CameraItem> res = new ArrayList<CameraItem>();
        if(itemList.items != null) {
            res = new ArrayList<CameraItem>();
            for (ValueParser value : itemList.items) {
                res.add((CameraItem) value);
            }
            // trailing empty entry
            res.add(new CameraItem());
        }
        return res;
    }

    @Override
    public void onViewCreated(Bundle bundle, View view) {
        cameraLoading = (ProgressBar)view.findViewById(R.id.loadingSecurityCameras);
        sensorLoading = (ProgressBar)view.findViewById(R.id.loadingSecuritySensors);
        cameraList = (ListView)view.findViewById(R.id.securityCameraslistView);
        sensorList = (ListView)view.findViewById(R.id.securitySensorslistView);
        cameraTab = (TextView)view.findViewById(R.id.securitycamerabtn);
        sensorTab = (TextView)view.findViewById(R.id.securitysensorsbtn);
        menuPane = view.findViewById(R.id.menu_view);
        cameraPane = view.findViewById(R.id.view1);
        flipper = (ViewFlipper)view.findViewById(R.id.viewFlipper);

        // Highlights the camera tab and dims the sensor tab. It flips only when the camera pane is
        // not already current, so tapping the active tab leaves the pane in place.
        cameraTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraTab.setBackgroundResource(R.color.command_black_sel);
                sensorTab.setBackgroundResource(R.color.command_black);
                if(flipper.getCurrentView() != cameraPane)
                flipper.showNext();
            }
        });

        // Mirror of the camera tab: it flips back only when the sensor pane is not already
        // current.
        sensorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraTab.setBackgroundResource(R.color.command_black);
                sensorTab.setBackgroundResource(R.color.command_black_sel);
                if(flipper.getCurrentView() != menuPane)
                flipper.showPrevious();
            }
        });
        // The title is the default server name rather than the pane string.
        if(getActivity() != null) getActivity().setTitle(HawesSettings.getDefaultServerName());
        if(loading)
            showLoading();
        else
            loadAll();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_security;
    }

    @Override
    public int getContentPaneId() {
        return R.id.securitycontentPane;
    }

    @Override
    public int getPaneId() {
        return R.string.Security;
    }

    @Override
    public boolean isSignInFlow() {
        // Counts as sign-in flow whenever the host is not a MainActivity, including when detached,
        // since null instanceof is false.
        return !(getActivity() instanceof MainActivity);
    }

    @Override
    public void prepareMenu(Menu menu){
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Both requests run at the same time, and their replies may arrive in either order.
     */
    public void loadAll(){
        loadCameras();
        loadSensors();
    }

    public void loadSensors(){
        // showLoading hides both lists, not only the sensor list.
        showLoading();
        BaseRequest request = ApiRequests.indicatorDevicesRequest();
        RequestTask req = new RequestTask(request, this, 2, true);
        loading = true;
        req.start("");
    }

    public void loadCameras() {
        showLoading();
        BaseRequest request = ApiRequests.camerasRequest();
        RequestTask req = new RequestTask(request, this, 1, true);
        loading = true;
        req.start("");
    }
    /**
     * Reveals only the sensor list, but clears the flag that both requests share.
     */
    public void showSensors(){
        loading = false;
        if(sensorList != null) {
            sensorList.setVisibility(View.VISIBLE);
            sensorLoading.setVisibility(View.GONE);
        }
    }
    public void showCameras(){
        loading = false;
        if(cameraList != null) {
            cameraList.setVisibility(View.VISIBLE);
            cameraLoading.setVisibility(View.GONE);
        }
    }

    public void showLoading(){
        loading = true;
        // Both lists are assigned in onViewCreated; before then only the flag changes.
        if(sensorList != null && cameraList != null) {
            cameraList.setVisibility(View.GONE);
            cameraLoading.setVisibility(View.VISIBLE);
            sensorList.setVisibility(View.GONE);
            sensorLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds whichever lists have arrived and rebuilds each adapter it binds. It runs after either
     * reply, so the camera adapter is rebuilt again when the sensor reply lands, and the reverse.
     */
    public void bindAdapters()
    {
        if(cameras != null && getActivity() != null && !getActivity().isFinishing()) {
            cameraAdapter = new CameraSettingsAdapter(getActivity(), cameras, "security", null);
            cameraList.setAdapter(cameraAdapter);
        }
        if(sensors != null && getActivity() != null && !getActivity().isFinishing()) {
            sensorAdapter = new SensorListAdapter(getActivity(), sensors);
            sensorList.setAdapter(sensorAdapter);
        }
    }

    @Override
    public void onResult(Object result, int id) {
        // Id 1 is the camera reply, read as ApiResult. Every other id is read as
        // HawesResponseHandler, and of those only id 2 is handled.
        switch (id) {
            case 1:
                if (result != null) {
                    ApiResult response = (ApiResult) result;
                    if (response.hasError()) {
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity == null) return;
                        activity.showErrorMessage(response.getErrorMessage());
                    }else {
                        switch (id) {
                            case 1:
                                cameras = parseCameras(response);
                                bindAdapters();
                                break;
                        }
                    }
                    // Reached after success or after a reply error, so the camera list leaves its
                    // spinner either way; a detached fragment has already returned.
                    showCameras();
                }
                break;
            default:
                if (result != null) {
                    HawesResponseHandler response = (HawesResponseHandler) result;
                    if (response.hasError()) {
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity == null) return;
                        activity.showErrorMessage(response.getErrorMessage());
                    } else {
                        switch (id) {
                            case 2:
                                sensors = parseSensors(response);
                                bindAdapters();
                                break;
                            // Unknown ids return without revealing the sensor list.
                            default:
                                return;
                        }
                    }
                    showSensors();
                }
                break;
        }
    }

    @Override
    public void onError(int id) {
        // Both panes are revealed because the id is not checked here, and the lists keep whatever
        // adapters they already had.
        showCameras();
        showSensors();
        loading = false;
        if((MainActivity)getActivity() != null)
            ((MainActivity)getActivity()).showMessage(R.string.connectionerror);
    }
}
