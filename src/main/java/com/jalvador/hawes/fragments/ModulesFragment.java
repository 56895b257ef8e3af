/*
 * Chooses a size for a new module. onViewCreated keeps the ModuleDimensions from
 * MainDemoActivity.scenes whose type matches newInfoItem and whose category matches the selected
 * device's category, or 0 when the selection is not a Device. With several matches a list is
 * shown. With exactly one, its width and height are written into newInfoItem and openModuleSize is
 * called at once. With none, nothing is bound. All three argument keys must be present.
 */
package com.jalvador.hawes.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.DemoModuleAdapter;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDimensions;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.fragments2.SignInFragment2;

import java.util.ArrayList;

public class ModulesFragment extends SignInFragment2 {

    /**
     * Bundle keys, each read with getSerializable in onViewCreated.
     */
    public static String OBJECT_SELECTED_KEY = "OBJECTSELECTED";
    public static String NEW_INFO_ITEM_KEY = "NEWINFOITEM";
    public static String NAVIGATION_MODE_KEY = "NAVIGATIONMODE";

    public Object selectedObject;
    public ModuleDisplay newInfoItem;
    public String navigationMode;


    DemoModuleAdapter adapter;
    ArrayList<ModuleDimensions> moduleDimensions;
    ProgressBar loadingBar;
    ListView listView;
    public boolean isLoading;



    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_hawesmodules;
    }

    @Override
    public void onViewCreated(Bundle data, View contentView)
    {
        loadingBar = (ProgressBar) contentView.findViewById(R.id.loadingModuleDimensions);
        listView = (ListView) contentView.findViewById(R.id.moduledimensionlistView);

        // A Device for device modules; another module's item (or null) has no category.
        selectedObject = getArguments().getSerializable(OBJECT_SELECTED_KEY);

        // Must be non-null, because the filtering loop reads its moduleTypeId.
        newInfoItem = (ModuleDisplay) getArguments().getSerializable(NEW_INFO_ITEM_KEY);

        navigationMode = (String) getArguments().getSerializable(NAVIGATION_MODE_KEY);

        moduleDimensions = new ArrayList<ModuleDimensions>();

        // For example, module type 2 with a Device of category 3 keeps only entries with type 2
        // and category 3; a non-Device selection keeps type 2 with category 0.
        for (ModuleDimensions dimension : MainDemoActivity.scenes)
        {
            // Only sizes of the module's type are kept, and for a device those of its category.
            if(dimension.moduleTypeId == newInfoItem.moduleTypeId && dimension.moduleCategoryId == (selectedObject instanceof Device ? ((Device)selectedObject).categoryTypeId : 0))
                    moduleDimensions.add(dimension);
        }


        showModules();
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }


    @Override
    public int getPaneId() {
        return R.string.modules;
    }

    @Override
    public int getContentPaneId(){return R.id.contentPane;}

    /**
     * A list is shown only when there is more than one choice; a single match skips the list and
     * goes straight on.
     */
    public void showModules()
    {
        if(moduleDimensions != null && getActivity() != null && !getActivity().isFinishing())
        {
            if(moduleDimensions.size() > 1)
            {
            adapter = new DemoModuleAdapter(getActivity(), moduleDimensions,newInfoItem);
            listView.setAdapter(adapter);
            }

            else if(moduleDimensions.size() == 1)
            {
                // Writes the size into the same newInfoItem object that is then handed to the
                // activity.
                newInfoItem.width =  moduleDimensions.get(0).width;
                newInfoItem.height =  moduleDimensions.get(0).height;

                if((MainDemoActivity) getActivity() != null)
                    ((MainDemoActivity) getActivity()).openModuleSize(moduleDimensions.get(0),newInfoItem);
            }
        }
    }

    /**
     * Shows the list and hides the progress bar; the null check covers a call made before the view
     * exists.
     */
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
}
