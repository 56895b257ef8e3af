/*
 * Lists the devices held in MainDemoActivity.items and filters them live from a search field. The
 * navigation mode and the new module item are read from the arguments. They decide whether the add
 * action is shown, and both are passed to the adapter and to the device dialog opened on a tap.
 * populateList rebuilds the adapter and reapplies any search text already typed.
 */
package com.jalvador.hawes.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.DeviceListAdapter4;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.fragments2.SignInFragment2;

import java.util.ArrayList;

public class DevicesFragment extends SignInFragment2 {

    /**
     * Bundle keys; both values are read with getSerializable in onViewCreated.
     */
    public static String NAVIGATION_MODE_KEY = "NAVIGATIONMODE";
    public static String NEW_ITEM_INFO_KEY = "NEWITEMINFO";


    /**
     * "edit_template", compared without regard to case, hides the add action and enables
     * newItemInfo; any other value, or null, behaves as plain browsing.
     */
    String navigationMode;
    ModuleDisplay newItemInfo;


    DeviceListAdapter4 adapter;
    ArrayList<Device> devices;
    ProgressBar loadingBar;
    ListView listView;
    public boolean isLoading;
    private EditText searchField = null;

    /**
     * The adapter's Filter runs the match off the UI thread and publishes the result afterwards;
     * nothing happens until an adapter exists.
     */
    private void filterDevices(String _prefix)
    {
        if(adapter != null && adapter.getFilter() != null)
        {
            adapter.getFilter().filter(_prefix);
            listView.setVisibility(View.VISIBLE);
        }

    }



    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_devices;
    }

    @Override
    public void onViewCreated(Bundle data, View contentView)
    {
        loadingBar = (ProgressBar) contentView.findViewById(R.id.loadingDevices);
        listView = (ListView) contentView.findViewById(R.id.deviceslistView);

        searchField = (EditText) contentView.findViewById(R.id.edtSearch);

        // Every change refilters with the whole current text, not just the typed delta.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                filterDevices(sequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Arguments must be present and must hold the mode, because equalsIgnoreCase on the next
        // line throws on null.
        navigationMode = (String) getArguments().getSerializable(NAVIGATION_MODE_KEY);

        newItemInfo = navigationMode.equalsIgnoreCase("edit_template") ? (ModuleDisplay) getArguments().getSerializable(NEW_ITEM_INFO_KEY) : null;

        // Holds the activity's list object itself, not a copy, so changes to it there are seen by
        // this screen.
        devices = MainDemoActivity.items;

        populateList();

    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);

        if(navigationMode != null && navigationMode.equalsIgnoreCase("edit_template"))
            menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);

        else
            menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
    }


    @Override
    public int getPaneId() {
        return R.string.devices;
    }

    @Override
    public int getContentPaneId(){return R.id.contentPane;}

    /**
     * A null list is replaced by an empty one so the adapter always receives a list.
     */
    public void populateList()
    {
        if(devices == null)
            devices = new ArrayList<Device>();

        if(devices != null && getActivity() != null && !getActivity().isFinishing())
        {
            adapter = new DeviceListAdapter4(getActivity(), devices,navigationMode,newItemInfo);
            listView.setAdapter(adapter);

            // A freshly built adapter starts unfiltered, so non-empty search text is applied
            // again.
            if(searchField != null && !searchField.getText().toString().isEmpty())
                filterDevices(searchField.getText().toString());

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                // Reads the tapped item from the list's current adapter at that position and casts
                // the host to MainDemoActivity.
                @Override
                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                    ((MainDemoActivity) getActivity()).showDeviceDialog((Device)listView.getAdapter().getItem(pos), navigationMode,newItemInfo);
                }

            });
        }
    }

    @Override
    public void onSignInDone()
    {
        isLoading = false;

        if(listView != null)
        {
            listView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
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
