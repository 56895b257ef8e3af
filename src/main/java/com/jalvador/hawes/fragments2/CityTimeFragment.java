/*
 * Lists every time-zone ID the JVM knows in a CityTimeAdapter and lets the user filter them from
 * the action-bar search box. onViewCreated reads the ModuleDisplay and the navigation mode from
 * the arguments, loads TimeZone.getAvailableIDs and fills the list. prepareMenu wires up the
 * SearchView only when a navigation mode is set, and each query is handed to the adapter's filter.
 */
package com.jalvador.hawes.fragments2;

import android.app.SearchManager;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.CityTimeAdapter;
import com.jalvador.hawes.data.objects.ModuleDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

public class CityTimeFragment extends SignInFragment2 {
	CityTimeAdapter adapter;
	public static String itemInfoKey = "NEWITEMINFO";
	public static String navigationModeKey = "NAVIGATIONMODE";
	ArrayList<String> timeZoneIds;
	ModuleDisplay itemInfo;
	String navigationMode;
	ProgressBar loadingProgress;
	ListView cityList;

	public int getLayoutId() {
		return R.layout.fragment_citytime;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		loadingProgress = (ProgressBar) view.findViewById(R.id.loadingSongs);
		cityList = (ListView) view.findViewById(R.id.ctlistView);
		// This fragment requires arguments; itemInfo goes to the adapter, and navigationMode
		// decides whether search is wired up.
		itemInfo = (ModuleDisplay) getArguments().getSerializable(itemInfoKey);
		navigationMode = (String) getArguments().getSerializable(navigationModeKey);
		timeZoneIds = new ArrayList<String>(Arrays.asList(TimeZone.getAvailableIDs()));
		populateAdapter();
	}

	@Override
	public void prepareMenu(Menu menu) {

		// Search is wired up only when the navigation mode is non-empty, but the search item below
		// is shown in every case.
		if (navigationMode != null && !(navigationMode.isEmpty())) {
			setupSearch(menu);
		}
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_search).setVisible(true).setEnabled(true);

	}

	public void populateAdapter() {

		// Nothing happens while the activity is absent or finishing, so any earlier adapter stays
		// in place.
		if (timeZoneIds != null && getActivity() != null && !(getActivity().isFinishing())) {
			adapter = new com.jalvador.hawes.adapters.CityTimeAdapter(getActivity(), timeZoneIds, itemInfo);
			cityList.setAdapter(adapter);
		}

	}

	@Override
	public int getPaneId() {
		return R.string.emptystring;
	}

	@Override
	public int getContentPaneId() {
		return R.id.ctcontentPane;
	}

	private void filterCities(String queryString) {
		// The adapter's Filter runs asynchronously, and the list is made visible each time a query
		// is applied.
		if (navigationMode != null && !(navigationMode.isEmpty()) && adapter != null && adapter.getFilter() != null) {
			adapter.getFilter().filter(queryString);
			cityList.setVisibility(View.VISIBLE);
		}
	}

	public void setupSearch(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		if (searchView != null) {
			OnQueryTextListener listener = new OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					filterCities(query.toString());
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					filterCities(newText.toString());
					return true;
				}
			};
			// Assign the listener to that action item
			searchView.setOnQueryTextListener(listener);
			// Any failure while attaching the searchable info is swallowed, and the query listener
			// set above stays active.
			try {
				// Assumes current activity is the searchable activity
				SearchManager searchManager = (SearchManager) getActivity().getSystemService(MainActivity.SEARCH_SERVICE);
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			} catch (Exception ex) {
			}
		}
	}

}
