/*
 * Lists the devices that can be added to a scene and filters them as the user types. onViewCreated
 * binds the views, reads the scene and hooks the search box to filterDevices. It then either
 * re-shows the spinner, when a load is already marked as running, or asks MainActivity to request
 * the scene's devices. loadDevices builds a fresh SceneDeviceAdapter from DataCache's
 * devices-to-add list, using an empty list when the cache has none, and re-applies any search
 * text. showLoading and onSignInDone switch the screen between spinner and list.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.SceneDeviceAdapter;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.SceneData;

import java.util.ArrayList;

public class SceneDevicesFragment extends SignInFragment2  {

    public static String SCENE_SELECTED_KEY = "SCENESELECTED";
    public boolean loading;
    ProgressBar progressBar;
    ArrayList<Device> devices;
    SceneDeviceAdapter deviceAdapter;
    ListView deviceList;
    public SceneData scene;

    private EditText searchEditText = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scenedevices;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {

        progressBar = (ProgressBar)view.findViewById(R.id.loadingSceneDevices);
        deviceList = (ListView)view.findViewById(R.id.scenedeviceslistView);
        scene = (SceneData)getArguments().getSerializable(SCENE_SELECTED_KEY);

        searchEditText = (EditText) view.findViewById(R.id.edtSearch);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, including deletions, so clearing the box passes ""
                // and the adapter's filter decides what an empty filter shows.
                filterDevices(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The loading flag lives on the fragment, not the view, so a recreated view with a fetch
        // still pending only shows the spinner instead of starting a second request.
        if (loading) {
            showLoading();
        } else {
            ((MainActivity) getActivity()).requestSceneDevices(this);
        }
    }



    private void filterDevices(String filterTxt) {
        // A no-op until loadDevices has created the adapter; text typed before then is applied by
        // loadDevices.
        if (deviceAdapter != null) {
            if(deviceAdapter.getFilter()!=null) {
                deviceAdapter.getFilter().filter(filterTxt);
                deviceList.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
    }

    @Override
    public int getPaneId() {
        return R.string.devices;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    public void showLoading() {
        loading = true;
        // Before the view exists only the flag is set, and onViewCreated shows the spinner later
        // through its loading branch.
        if(deviceList!=null) {
            deviceList.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the adapter on every call, so the list always mirrors the cache at that moment
     * rather than being updated in place.
     */
    public void loadDevices() {

        if (DataCache.hasDevicesToAdd()) {

            devices = DataCache.getDevicesToAdd();
        }
        else
            devices = new ArrayList<Device>();
        // Both branches above leave devices non-null, so in practice this guards against the
        // activity being gone or finishing.
        if (devices != null && getActivity() != null && !getActivity().isFinishing()) {

            deviceAdapter = new SceneDeviceAdapter(getActivity(), devices, scene);
            deviceList.setAdapter(deviceAdapter);
            // re-apply the current search text to the new adapter
            if((searchEditText!=null) && (!searchEditText.getText().toString().isEmpty()))
                filterDevices(searchEditText.getText().toString());
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if(deviceList!=null) {
            deviceList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
