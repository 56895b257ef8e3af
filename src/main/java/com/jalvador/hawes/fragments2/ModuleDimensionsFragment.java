/*
 * Lets the user choose a size for a module from the options held in DataCache. onViewCreated reads
 * the selected object, the ModuleDisplay and the navigation mode from the arguments, then asks
 * MainActivity.loadModuleDimensions to fetch the options unless a load is pending. loadDimensions
 * reads the options through DataCache's weather-data accessors. More than one option is listed
 * through ModuleAdapter; exactly one is copied into the module and handed straight to
 * MainActivity.openModuleSize. No options leaves the list unchanged.
 */
package com.jalvador.hawes.fragments2;

import com.jalvador.core.fragments.AbstractFragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.ModuleAdapter;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ModuleDimensions;
import com.jalvador.hawes.data.objects.ModuleDisplay;

import java.util.ArrayList;

public class ModuleDimensionsFragment extends AbstractFragment 
{
	public static String objectSelectedKey = "OBJECTSELECTED";
	public static String newInfoItemKey = "NEWINFOITEM";
    public static String navigationModeKey = "NAVIGATIONMODE";
	public Object selectedObject;
	/**
	 * Receives the chosen width and height when only one option exists; the adapter gets the same
	 * object for the list case.
	 */
	public ModuleDisplay module;
	ArrayList<ModuleDimensions> dimensions;
    ListView listView;
    ModuleAdapter adapter;
    public boolean loading;
    ProgressBar progressBar;
    public String navigationMode;

    @Override
    public int getLayoutId ()
    {
        return R.layout.fragment_hawesmodules;
    }

    @Override
    public void onViewCreated(Bundle args, View view)
    {
        progressBar = (ProgressBar)view.findViewById(R.id.loadingModuleDimensions);
        listView = (ListView)view.findViewById(R.id.moduledimensionlistView);
        
        selectedObject = getArguments().getSerializable(objectSelectedKey);
        module = (ModuleDisplay)getArguments().getSerializable(newInfoItemKey);
        // Arguments must be present and hold these keys, or the casts and lookups fail.
        navigationMode = (String)getArguments().getSerializable(navigationModeKey);
        
        // A pending load only needs its spinner restored; otherwise MainActivity fetches the
        // options with this fragment, the selected object and the module.
        if(loading)
        {
            showLoading();
        }
        else
        {
        	((MainActivity)getActivity()).loadModuleDimensions(this, selectedObject, module);
        }
    }

    @Override
    public void prepareMenu(Menu menu)
    {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    @Override
    public int getPaneId()
    {
        return R.string.modules;
    }

    @Override
    public int getContentPaneId()
    {
        return R.id.contentPane;
    }

    public void showLoading()
    {
        loading = true;
        if(listView != null)
        {
            listView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignInDone ()
    {
        loading = false;
        if(listView != null)
        {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
    
    public void loadDimensions()
    {
    	// With nothing cached, dimensions keeps its previous value, which may be null, in which
    	// case the method returns next.
    	if(DataCache.hasWeatherData())
        {
    		dimensions = DataCache.getWeatherData();
        }
        if(dimensions == null || getActivity() == null || getActivity().isFinishing()) return;
        
        // With two or more options, e.g. 3, the user picks one from the list.
        if(dimensions.size() > 1)
	    {
	        adapter = new ModuleAdapter(getActivity(), dimensions, module);
        	listView.setAdapter(adapter);
	    	
	    }
	    else if(dimensions.size() == 1)
	    {
	    	// a single option is applied directly
	    	module.width = dimensions.get(0).width;
	    	// Mutates the module from the arguments before navigation, so openModuleSize receives
	    	// it with the size already set.
	    	module.height = dimensions.get(0).height;
	    	
	    	// A detached fragment stops here after the module has already been updated.
	    	if(((MainActivity) getActivity()) == null) return;
	        ((MainActivity) getActivity()).openModuleSize(dimensions.get(0), module);
	    }
        
    }


}
