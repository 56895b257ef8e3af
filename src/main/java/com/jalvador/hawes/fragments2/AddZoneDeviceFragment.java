/*
 * Lets the user pick devices for a zone: the zone arrives as a serialized argument, the device
 * list comes from DataCache and is shown through DeviceAdapter2, and a search box filters that
 * list as the user types. The public loading flag decides whether onViewCreated shows the progress
 * bar or registers the fragment with MainActivity, and showLoading and onSignInDone flip the flag
 * and swap list and progress bar visibility. loadDevices must run after onViewCreated, because it
 * writes to deviceList and reads searchEdit.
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
import com.jalvador.hawes.adapters.DeviceAdapter2;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ZoneData;

import java.util.ArrayList;

public class AddZoneDeviceFragment extends SignInFragment2 {
    // arguments
    public static String ZONE_ARG = "ZONESELECTED";
    // variables
    public boolean loading;
    ListView deviceList;
    ProgressBar loadingBar;
    DeviceAdapter2 deviceAdapter;
    ArrayList<Device> devices;
    /**
     * Zone passed in under ZONE_ARG; loadDevices hands it to every new DeviceAdapter2 together
     * with the device list.
     */
    public ZoneData zone;
    private EditText searchEdit = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_addzonedevice;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        // setup views
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingZoneAddDevices);
        deviceList = (ListView) view.findViewById(R.id.zoneadddeviceslistView);
        searchEdit = (EditText)view.findViewById(R.id.edtSearch);

        // get arguments
        Bundle args = getArguments();
        // getArguments() is used without a null check, so the fragment has to be created with a
        // Bundle that holds ZONE_ARG.
        zone = (ZoneData) args.getSerializable(ZONE_ARG);

        // setup listeners
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Every text change, including deleting down to an empty box, runs the filter
                // again with the full current text.
                filterDevices(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // check if loading
        if (loading)
            showLoading();
        else
        {
            // Registration with MainActivity only happens when loading is not set; a fragment that
            // is already loading just shows the spinner.
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.registerFragment(this);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    // Filter function, passes the filter text to the adapter

    private void filterDevices(String text)
    {
        // Text typed before loadDevices has built an adapter is ignored here; loadDevices applies
        // it again once the adapter exists.
        if (deviceAdapter != null && deviceAdapter.getFilter() != null) {
            deviceAdapter.getFilter().filter(text);
            deviceList.setVisibility(View.VISIBLE);
        }
    }

    // Update the menu for adding
    @Override
    public void prepareMenu (Menu menu)
    {
        // hide settings and add
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    @Override
    public int getPaneId() {
        return R.string.addDeviceZone;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }
    
    public void showLoading()
    {
        loading = true;
        // The views are null until onViewCreated runs, so an early call only records the flag and
        // onViewCreated shows the spinner later.
        if (deviceList != null)
        {
            deviceList.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    public void loadDevices()
    {
        // get devices from data cache and do null check
        if (DataCache.hasZoneDevices())
            devices = DataCache.getZoneDevices();
        // When the cache has no zone devices, devices keeps the list from an earlier call, so it
        // is null only before the first successful load; a missing or finishing activity also
        // stops the adapter from being built.
        if (devices == null || getActivity() == null || getActivity().isFinishing()) return;
        deviceAdapter = new DeviceAdapter2(getActivity(), devices, zone);
        deviceList.setAdapter(deviceAdapter);

        // A new adapter starts unfiltered, so any text already in the search box is applied to it
        // again.
        if (searchEdit != null && !searchEdit.getText().toString().isEmpty()) {
            filterDevices(searchEdit.getText().toString());
        }
    }

    // called when sign in is complete
    @Override
    public void onSignInDone()
    {
        loading = false;
        if (deviceList != null)
        {
            deviceList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }
}
