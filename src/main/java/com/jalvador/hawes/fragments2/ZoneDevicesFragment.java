/*
 * Lists devices from DataCache for a zone passed in the arguments, with a search box that filters
 * the list as the user types. The fragment fetches nothing itself: onViewCreated asks MainActivity
 * to load devices for it, and loadDevices reads the cached devices and binds a DeviceListAdapter2
 * tied to the zone. The loading flag, set by showLoading and cleared by onSignInDone, lets a
 * rebuilt view show the spinner again instead of starting another load.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.DeviceListAdapter2;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ZoneData;

import java.util.ArrayList;

public class ZoneDevicesFragment extends SignInFragment2 {
    public static String zoneKey = "ZONESELECTED";
    ListView deviceList;
    DeviceListAdapter2 deviceAdapter;
    ProgressBar loadingProgress;

    ArrayList<Device> devices;
    public ZoneData zone;
    public boolean loading;
    private EditText searchBox = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zonedevices;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        loadingProgress = (ProgressBar)rootView.findViewById(R.id.loadingZoneDevices);
        deviceList = (ListView) rootView.findViewById(R.id.zonedeviceslistView);
        // The zone goes to the adapter, and a missing argument leaves it null.
        zone = (ZoneData)getArguments().getSerializable(zoneKey);
        searchBox = (EditText) rootView.findViewById(R.id.edtSearch);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterDevices(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if(loading)
            showLoading();
        else
            ((MainActivity) getActivity()).loadDevicesFor(this);
    }
    @Override
    public void prepareMenu(Menu menu){
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        settingsItem.setVisible(false).setEnabled(false);

        MenuItem addItem = menu.findItem(R.id.action_add);
        // The add action is shown and enabled on this screen.
        addItem.setVisible(true).setEnabled(true);
    }

    @Override
    public int getPaneId() {
        return R.string.devices;
    }


    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }


    public void showLoading(){
        loading = true;
        if(deviceList!=null) {
            deviceList.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    public void loadDevices() {
        // An empty cache falls back to an empty list, so an adapter is still bound and the list
        // shows empty.
        if(DataCache.hasDevicesToAdd())
            devices = DataCache.getDevicesToAdd();
        else
            devices = new ArrayList<Device>();


        if(devices!=null && getActivity() != null && !getActivity().isFinishing()) {
            deviceAdapter = new DeviceListAdapter2(getActivity(), devices,zone);
            deviceList.setAdapter(deviceAdapter);
            // A new adapter is unfiltered, so any existing search text is applied again.
            if(searchBox!=null && !searchBox.getText().toString().isEmpty()){
                filterDevices(searchBox.getText().toString());
            }
        }
    }


    @Override
    public void onSignInDone() {
        loading = false;
        if(deviceList!=null) {
            deviceList.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    private void filterDevices(String text){
        if(deviceAdapter!=null&& deviceAdapter.getFilter()!=null) {
            // Filter.filter works asynchronously. The list is made visible even while the spinner
            // may be showing.
            deviceAdapter.getFilter().filter(text);
            deviceList.setVisibility(View.VISIBLE);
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
