/*
 * Lists the devices held in DataCache, with a search box that filters the list as the user types.
 * onViewCreated reads the navigation mode from the arguments, and in "edit_template" mode also a
 * ModuleDisplay template, then asks MainActivity to request devices for this fragment. loadDevices
 * builds the adapter from the cache with the mode and template. A tap passes the chosen Device,
 * mode and template to MainActivity.showDevice, and the mode also decides whether the add action
 * is offered.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.DeviceListAdapter3;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;

import java.util.ArrayList;

public class DevicesFragment3 extends SignInFragment2
{
    //UI
    ProgressBar progressBar;
    ListView deviceList;
    DeviceListAdapter3 deviceAdapter;
    /**
     * Set only in "edit_template" mode and null otherwise; it is passed unchanged to the adapter
     * and to showDevice.
     */
    ModuleDisplay template;
    public boolean loading;
    ArrayList<Device> devices;
    private EditText searchBox = null;

    public static String newItemInfoKey = "NEWITEMINFO";
    public static String navigationModeKey = "NAVIGATIONMODE";

    /**
     * Navigation mode from the arguments; onViewCreated calls equalsIgnoreCase on it directly, so
     * it has to be present.
     */
    String mode;

    public DevicesFragment3() {}

    @Override
    public int getPaneId()
    {
        return R.string.devices;
    }

    @Override
    public int getContentPaneId()
    {
        return R.id.contentPane;
    }

    /**
     * Does nothing until loadDevices has created the adapter; when it runs, it also makes the list
     * visible.
     */
    private void filterDevices(String search)
    {
        if(deviceAdapter != null && deviceAdapter.getFilter() != null)
        {
            deviceAdapter.getFilter().filter(search);
            deviceList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_devices;
    }

    @Override
    public void onViewCreated(Bundle state, View view)
    {
        progressBar = (ProgressBar)view.findViewById(R.id.loadingDevices);
        deviceList = (ListView)view.findViewById(R.id.deviceslistView);
        searchBox = (EditText) view.findViewById(R.id.edtSearch);

        searchBox.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Runs on every text change with the whole current text of the box.
                filterDevices(s.toString());
            }
        });

        // getArguments is used without a null check, so this fragment has to be created with
        // arguments.
        mode = (String)getArguments().getSerializable(navigationModeKey);
        template = mode.equalsIgnoreCase("edit_template") ? ((ModuleDisplay)getArguments().getSerializable(newItemInfoKey)) : null;

        if(loading)
            showLoading();
        else
        {
            MainActivity activity = ((MainActivity)getActivity());
            // The activity is cast directly to MainActivity, so this fragment has to be hosted by
            // MainActivity.
            activity.requestDevices(this);
        }
    }

    @Override
    public void prepareMenu(Menu menu)
    {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);

        // In template editing the add action is hidden and disabled; any other mode, including a
        // null mode, shows it.
        if(mode != null && mode.equalsIgnoreCase("edit_template"))
            menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        else
            menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
    }

    @Override
    public void onSignInDone()
    {
        loading = false;

        if(deviceList != null)
        {
            deviceList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void loadDevices()
    {
        // An empty list stands in for missing cache data, so the adapter is still built and the
        // list simply shows nothing.
        devices = DataCache.hasDevices() ? DataCache.getDevices() : new ArrayList<Device>();
        if(devices != null && getActivity() != null && !getActivity().isFinishing())
        {

            deviceAdapter = new DeviceListAdapter3(getActivity(), devices, mode, template);
            deviceList.setAdapter(deviceAdapter);

            // A new adapter starts unfiltered, so text already in the search box is applied again.
            if(searchBox != null && !searchBox.getText().toString().isEmpty())
            {
                filterDevices(searchBox.getText().toString());
            }

            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    MainActivity activity = ((MainActivity)getActivity());
                    // The device is taken from the list's current adapter at the clicked position.
                    Device theDevice = ((Device)deviceList.getAdapter().getItem(position));
                    activity.showDevice(theDevice, mode, template);
                }
            });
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

    public void showLoading()
    {
        // Shows the spinner in place of the list; the flag makes a recreated view do the same.
        loading = true;

        if(deviceList != null)
        {
            deviceList.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
