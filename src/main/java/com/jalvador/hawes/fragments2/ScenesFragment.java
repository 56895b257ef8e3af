/*
 * Lists scenes in a navigation mode passed in the arguments. In "edit_template" mode it also reads
 * a ModuleDisplay template and hides the Add action; in any other mode the template is null and
 * Add is shown. onViewCreated either re-shows the spinner or asks MainActivity to request the
 * scenes. loadScenes then builds a SceneAdapter from DataCache's scenes, or from an empty list,
 * and passes it the mode and template.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.SceneAdapter;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.SceneData;

import java.util.ArrayList;

public class ScenesFragment extends SignInFragment2  {

    public static String NAVIGATION_MODE_KEY = "NAVIGATIONMODE";
    public static String NEW_ITEM_INFO_KEY = "NEWITEMINFO";
    public boolean loading;
    ProgressBar progressBar;
    ArrayList<SceneData> scenes;
    SceneAdapter sceneAdapter;
    ListView sceneList;
    String mode;
    ModuleDisplay template;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_scene;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {

        progressBar = (ProgressBar)view.findViewById(R.id.loadingScenes);
        sceneList = (ListView)view.findViewById(R.id.scenelistView);
        // The mode must be present, because the next line calls equalsIgnoreCase on it without a
        // null check.
        mode = (String)getArguments().getSerializable(NAVIGATION_MODE_KEY);
        // The template is read only in edit_template mode, so the adapter receives null for every
        // other mode.
        template = mode.equalsIgnoreCase("edit_template")?(ModuleDisplay)getArguments().getSerializable(NEW_ITEM_INFO_KEY):null;

        if (loading) {
            showLoading();
        } else {
            ((MainActivity) getActivity()).requestScenes(this);
        }
    }



    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        // A null mode falls to the else branch and shows Add.
        if(mode!=null && mode.equalsIgnoreCase("edit_template"))
            menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        else
            menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
    }

    @Override
    public int getPaneId() {
        return R.string.scenes;
    }

    @Override
    public int getContentPaneId() {
        // Uses a different content pane from the other fragments shown here.
        return R.id.scenecontentPane;
    }
    public void showLoading() {
        loading = true;
        if(sceneList!=null) {
            sceneList.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void loadScenes() {

        if (DataCache.hasScenes()) {

            scenes = DataCache.getScenes();

        }
        else
            scenes = new ArrayList<SceneData>();
        // Both branches above leave scenes non-null, so the adapter is rebuilt on every call.
        if (scenes != null) {

            sceneAdapter = new SceneAdapter(getActivity(), scenes, mode, template);
            sceneList.setAdapter(sceneAdapter);

        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if(sceneList!=null) {
            sceneList.setVisibility(View.VISIBLE);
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
