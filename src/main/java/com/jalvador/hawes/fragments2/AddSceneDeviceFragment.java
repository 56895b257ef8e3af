/*
 * Shows a searchable list of cached devices that can be added to a scene in a zone; the zone and
 * scene come from the fragment arguments. When the view is created, it either shows the spinner
 * because a load is already marked as running, or hands itself to MainActivity.loadDevicesFor.
 * loadDevices builds the adapter from DataCache and reapplies any search text. onSignInDone swaps
 * the spinner back for the list. The loading flag is shared by showLoading, onSignInDone and
 * onViewCreated, so a recreated view matches the current load state.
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
import com.jalvador.hawes.adapters.SceneDeviceListAdapter;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.data.objects.ZoneData;

import java.util.ArrayList;

public class AddSceneDeviceFragment extends SignInFragment2 {

    /**
     * Argument keys read in onViewCreated. The stored values must be a Serializable ZoneData and
     * SceneData, or the casts there throw.
     */
    public static String ZONE_KEY = "ZONESELECTED";
    public static String SCENE_KEY = "SCENESELlECTED";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_addscenedevice;
    }

    @Override
    public int getPaneId() {
        return R.string.addDeviceScene;
    }

    @Override
    public int getContentPaneId(){
        return R.id.contentPane;
    }

    ListView deviceList;
    SceneDeviceListAdapter adapter;

    ProgressBar loadingProgress;

    /**
     * Set by showLoading and cleared by onSignInDone. onViewCreated checks it so that recreating
     * the view mid-load shows the spinner instead of starting another load.
     */
    public boolean loading;

    ArrayList<Device> devices;

    public ZoneData zone;
    public SceneData scene;

    private EditText searchField = null;

    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        loadingProgress = (ProgressBar) v.findViewById(R.id.loadingSceneAddDevices);
        deviceList = (ListView) v.findViewById(R.id.sceneadddeviceslistView);

        // getArguments must be non-null here; the fragment cannot run without both keys set.
        zone = (ZoneData) getArguments().getSerializable(ZONE_KEY);
        scene = (SceneData) getArguments().getSerializable(SCENE_KEY);
        searchField = (EditText) v.findViewById(R.id.edtSearch);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters on every change, so each keystroke narrows or widens the list at once.
                filterDevices(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        if (loading){
            showLoading();
        }else {
            ((MainActivity) getActivity()).loadDevicesFor(this);
        }
    }

    private void filterDevices(String s){
        // adapter is null until loadDevices runs, so text typed before then is ignored here and
        // applied later by loadDevices.
        if(adapter!=null && adapter.getFilter() !=null) {
            adapter.getFilter().filter(s);
            // Filtering also makes the list visible again, even if showLoading had hidden it.
            deviceList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    public void showLoading(){
        loading = true;
        // Before onViewCreated the views are null, so only the flag is recorded; onViewCreated
        // then sees it and shows the spinner.
        if(deviceList!=null) {
            deviceList.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    public void loadDevices(){
        // Falls back to an empty list when the cache holds none, so the adapter is still built.
        // The null check below also covers getDevices returning null.
        devices = DataCache.hasDevices() ? DataCache.getDevices() : new ArrayList<Device>();
        // Skips building the adapter when the fragment has no activity or the activity is
        // finishing.
        if(devices !=null && getActivity() != null && !getActivity().isFinishing()) {
            adapter = new SceneDeviceListAdapter(getActivity(), devices, scene, zone);
            deviceList.setAdapter(adapter);
            // Reapplies the current search text, so a reload keeps the filter the user typed.
            if (searchField!=null && !searchField.getText().toString().isEmpty())
                filterDevices(searchField.getText().toString());
        }
    }

    @Override
    public void onSignInDone(){
        // The flag is cleared even if the view is gone, so the next onViewCreated starts a fresh
        // load.
        loading = false;
        if (deviceList!=null) {
            deviceList.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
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
