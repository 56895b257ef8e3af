/*
 * Lists zones from DataCache in a mode the caller chooses through the navigationMode argument. In
 * edit_template mode, a ModuleDisplay template is also read from the arguments and the add action
 * is hidden. In any other mode, the template is null and add is shown. onViewCreated hands loading
 * to MainActivity, and loadZones builds a ZoneListAdapter from the cache with the mode and
 * template.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.ZoneListAdapter;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ZoneData;

import java.util.ArrayList;

public class ZonesFragment extends SignInFragment2 {
    public static String navigationModeKey = "NAVIGATIONMODE";
    public static String newItemInfoKey = "NEWITEMINFO";
    String navigationMode;
    ModuleDisplay template;

    ListView zonesList;
    ZoneListAdapter zoneAdapter;
    ProgressBar loadingProgress;

    ArrayList<ZoneData> zones;
    /**
     * Set by showLoading and cleared by onSignInDone. While it is set, onViewCreated shows the
     * spinner again instead of asking for another load.
     */
    public boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zones;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        zonesList = (ListView) rootView.findViewById(R.id.zoneslistView);
        loadingProgress = (ProgressBar)rootView.findViewById(R.id.loadingZones);
        // The mode argument is required here, because equalsIgnoreCase is called on it directly.
        navigationMode = (String)getArguments().getSerializable(navigationModeKey);
        if(navigationMode.equalsIgnoreCase("edit_template")){
            template =  (ModuleDisplay)getArguments().getSerializable(newItemInfoKey);
        }
        else {
            template = null;
        }
        if(loading)
            showLoading();
        else
            ((MainActivity) getActivity()).loadZonesFor(this);
    }

    @Override
    public void prepareMenu(Menu menu){
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        settingsItem.setVisible(false).setEnabled(false);

        // Before onViewCreated has set navigationMode it is null, and the add action is then
        // shown.
        if(navigationMode!=null && navigationMode.equalsIgnoreCase("edit_template")) {
            MenuItem addItem = menu.findItem(R.id.action_add);
            addItem.setVisible(false).setEnabled(false);
        }
        else {
            MenuItem addItem = menu.findItem(R.id.action_add);
            addItem.setVisible(true).setEnabled(true);
        }
    }

    @Override
    public int getPaneId() {
        return R.string.zones;
    }


    @Override
    public int getContentPaneId() {
        return R.id.zonecontentPane;
    }


    public void showLoading(){
        loading = true;
        if(zonesList!=null) {
            zonesList.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    public void loadZones() {
        // An empty cache gives an empty list, so the adapter still binds.
        if(DataCache.hasZones())
            zones = DataCache.getZones();
        else
            zones = new ArrayList<ZoneData>();

        if(zones!=null && getActivity() != null && !getActivity().isFinishing()) {
            // Mode and template are passed on unchanged, and template is null outside
            // edit_template mode.
            zoneAdapter = new ZoneListAdapter(getActivity(), zones,navigationMode,template);
            zonesList.setAdapter(zoneAdapter);

        }
    }
    @Override
    public void onSignInDone() {
        loading = false;
        if(zonesList!=null) {
            zonesList.setVisibility(View.VISIBLE);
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
