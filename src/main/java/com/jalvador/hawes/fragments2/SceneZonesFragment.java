/*
 * Lists the zones for a scene chosen earlier. onViewCreated reads the scene from the arguments,
 * puts its name in the activity title and asks for the options menu to be rebuilt. It then either
 * shows the spinner, if a load is marked as running, or asks MainActivity to request the scene's
 * zones. loadZones builds a SceneZoneAdapter from DataCache's zones, or from an empty list when
 * none are cached, and showLoading and onSignInDone swap the spinner and the list.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.core.ui.BaseActivity;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.SceneZoneAdapter;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.data.objects.ZoneData;

import java.util.ArrayList;

public class SceneZonesFragment extends SignInFragment2  {

    public static String SCENE_SELECTED_KEY = "SCENESELECTED";
    public boolean loading;
    ProgressBar progressBar;
    ArrayList<ZoneData> zones;
    SceneZoneAdapter zoneAdapter;
    ListView zoneList;
    public SceneData scene;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scenezones;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {

        progressBar = (ProgressBar)view.findViewById(R.id.loadingSceneZones);
        zoneList = (ListView)view.findViewById(R.id.scenezoneslistView);
        // The scene must be in the arguments, because its name is read on the next line without a
        // null check.
        scene = (SceneData)getArguments().getSerializable(SCENE_SELECTED_KEY);
        ((BaseActivity) getActivity()).setTitle(scene.sceneName);
        ((BaseActivity) getActivity()).invalidateOptionsMenu();

        // Avoids a second request when the view is recreated while a load is still marked as
        // pending.
        if (loading) {
            showLoading();
        } else {
            ((MainActivity) getActivity()).requestSceneZones(this);
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    @Override
    public int getPaneId() {
        return R.string.zones;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    public void showLoading() {
        loading = true;
        // Before the view exists only the flag is set; onViewCreated shows the spinner afterwards.
        if(zoneList!=null) {
            zoneList.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void loadZones() {

        if (DataCache.hasZones()) {

            zones = DataCache.getZones();
        }
        else
            zones = new ArrayList<ZoneData>();
        // The list is never null at this point, so this check only skips the adapter when the
        // activity is gone or finishing.
        if (zones != null && getActivity() != null && !getActivity().isFinishing()) {

            zoneAdapter = new SceneZoneAdapter(getActivity(), zones, scene);
            zoneList.setAdapter(zoneAdapter);

        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if(zoneList!=null) {
            zoneList.setVisibility(View.VISIBLE);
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
