/*
 * Shows a fixed catalogue of module types to pick from, filtered by the Hawes server version in
 * HawesSettings. onViewCreated reads the chosen template and the new item info from the fragment
 * arguments. loadTypes passes both, with the type list, into a DemoModuleTypeAdapter. No request
 * is made here; showLoading and onSignInDone only swap the visibility of the list and the progress
 * bar.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.DemoModuleTypeAdapter;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.ModuleType2;

import java.util.ArrayList;

public class ModuleTypesFragment extends SignInFragment2 {
	DemoModuleTypeAdapter typeAdapter;
	public static String TEMPLATE_SELECTED_KEY="TEMPLATESELECTED";
	public static String NEW_ITEM_INFO_KEY="NEWITEMINFO";
	ArrayList<ModuleType2> types;
	ListView moduleList;
	ProgressBar loadingBar;
	public boolean isLoading;
	public ModuleType selectedTemplate;
	public ModuleDisplay newItemInfo;

	@Override
	public int getLayoutId() {		
		return R.layout.fragment_moduletypes;
	}

	@Override
	public void onViewCreated(Bundle savedState, View view) {
		loadingBar=(ProgressBar)view.findViewById(R.id.loadingModuleTypes);
		moduleList=(ListView)view.findViewById(R.id.moduletypelistView);
		// getArguments must be non-null here; either key may hold null, which is handed to the
		// adapter unchanged.
		this.selectedTemplate = (ModuleType)this.getArguments().getSerializable(TEMPLATE_SELECTED_KEY);
		this.newItemInfo = (ModuleDisplay)this.getArguments().getSerializable(NEW_ITEM_INFO_KEY);
		// A view rebuilt while isLoading is set only gets the spinner back instead of a new list.
		if(isLoading){
			showLoading();
		}else{
			loadTypes();
		}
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
	public int getContentPaneId() {
		return R.id.contentPane;
	}

	public void showLoading(){
		this.isLoading=true;
		if(this.moduleList!=null){
			this.moduleList.setVisibility(View.INVISIBLE);
			this.loadingBar.setVisibility(View.VISIBLE);
		}
	}

	//Display available modules
	public void loadTypes(){

		// A new list is built on each call, so repeated calls never duplicate entries.
		types=new ArrayList<ModuleType2>();
		types.add(new ModuleType2(1,"Device"));
		types.add(new ModuleType2(2,"Scene"));
		types.add(new ModuleType2(5,"Contact"));
		types.add(new ModuleType2(6,"Weather"));
		types.add(new ModuleType2(8,"Stocks"));
		types.add(new ModuleType2(9,"Media Player"));
		types.add(new ModuleType2(10,"City Time"));
		types.add(new ModuleType2(11,"Simple Text"));
		types.add(new ModuleType2(12,"Camera"));
		// The version checks append in this order, so version 9 or later ends the list with IR
		// remotes then Shortcuts, 11 entries in all; version 8 gives 10 entries, and anything
		// lower the base 9.
		if (HawesSettings.getHawesVersion() >= 9) {
			types.add(new ModuleType2(14,"IR remotes"));
		}
		if (HawesSettings.getHawesVersion() >= 8) {
			types.add(new ModuleType2(13,"Shortcuts"));
		}
		// types cannot be null at this point; what matters is that the activity is still attached
		// and not finishing.
		if (types == null || getActivity() == null ||getActivity().isFinishing()) { return; }

		typeAdapter = new DemoModuleTypeAdapter(this.getActivity(), types,this.selectedTemplate,this.newItemInfo);
		moduleList.setAdapter(typeAdapter);

	}

	@Override
	public void onSignInDone(){
		// Reverses showLoading; before the view exists only the flag changes.
		this.isLoading=false;
		if(this.moduleList!=null){
			this.moduleList.setVisibility(View.VISIBLE);
			this.loadingBar.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onStart(){
		super.onStart();
	}
}
