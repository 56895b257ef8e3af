/*
 * Shows the list of media devices through a RemoteEngineListAdapter. onViewCreated builds a
 * three-item MediaDevice list in code and passes it to populateAdapter, which binds it only while
 * the activity is alive. The settings and add menu items are hidden.
 */
package com.jalvador.hawes.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.RemoteEngineListAdapter;
import com.jalvador.hawes.fragments2.SignInFragment2;
import com.jalvador.hawes.data.objects.MediaDevice;

import java.util.ArrayList;

public class RemotesFragment extends SignInFragment2  {

	RemoteEngineListAdapter remotesAdapter;
	ListView remotesListView;
	ProgressBar loadingProgress;
	ArrayList<MediaDevice> remotes;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_remotes;
	}	
	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View v) {
		
		this.loadingProgress = (ProgressBar)v.findViewById(R.id.loadingRemotes);
		this.remotesListView = (ListView)v.findViewById(R.id.remoteslistView);

		// The list is rebuilt on each view creation, so a recreated view never keeps the old
		// entries.
		remotes = new ArrayList<MediaDevice>();
		remotes.add(new MediaDevice(2, "Master Bedroom", "192.168.88.11", "0", 1, "0", true, true));
		remotes.add(new MediaDevice(4, "Living Room", "192.168.88.32", "0", 1, "0", false, false));
		remotes.add(new MediaDevice(6, "Kitchen", "192.168.88.29", "0", 1, "0", false, false));
		
		populateAdapter();
		
	}
	
	
	
	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
		
	}
	
	@Override
	public int getContentPaneId() {
		return R.id.remotescontentPane;
	}

	@Override
	public int getPaneId() {
		return R.string.remotes;
	}
	
	
	public void populateAdapter() {
		// If the list is null, or the activity is detached or finishing, nothing is bound and the
		// ListView stays without an adapter.
		if (this.remotes != null && getActivity()!=null && !getActivity().isFinishing()) {
			this.remotesAdapter = new RemoteEngineListAdapter(getActivity(),this.remotes,true);
			this.remotesListView.setAdapter(this.remotesAdapter);
		}
	}

	
}
