/*
 * Shows the cached list of user profiles and lets the user pick one. onViewCreated reads a
 * navigation mode from the arguments. In "back_main" mode with profiles already cached, it
 * displays them at once; otherwise it starts a profiles request with id 1. Choosing a profile
 * updates the cache, redraws the list and asks the host activity to go back. The same mode decides
 * whether the add action is shown and is passed on to the adapter.
 */
package com.jalvador.hawes.fragments3;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.ProfilesAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.UserProfileData;
import com.jalvador.hawes.fragments2.SignInFragment2;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class ProfilesFragment extends  SignInFragment2 implements RequestListener  {

	ProfilesAdapter adapter;
	ProgressBar loadingBar;
	ListView profilesList;
	public boolean loading;
	ArrayList<UserProfileData> profiles;
	
	/**
	 * Read from the arguments in onViewCreated; it is null when no arguments were given, which
	 * counts as any mode other than "back_main".
	 */
	public String navigationMode;
		
	public static String navigationModeKey = "NAVIGATIONMODE";
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_profiles;
	}
	
	public ProfilesFragment(){
	}
	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View v){
		
		loadingBar = (ProgressBar) v.findViewById(R.id.loadingProfiles);
		profilesList = (ListView) v.findViewById(R.id.profilelistView);

		navigationMode = getArguments() != null ? (String)getArguments().getSerializable(navigationModeKey) : null;
		
		if(loading){
			showLoading();
		}else{
			final String mode = navigationMode;
			// The mode is compared ignoring case, so "BACK_MAIN" also skips the request.
			if(DataCache.hasProfilesList() && mode != null && mode.equalsIgnoreCase("back_main"))
			{
				displayProfiles();
			}
			else
			{
				loadData();
			}			
		}
		
	}
	
	@Override
	public int getContentPaneId(){
		return R.id.profilescontentPane;
	}
	
	@Override
	public void onError(int id) {
		// The spinner clears before the host check.
		onSignInDone();
		loading = false;
		
		if (getActivity() == null)
			return;
		
		((OfflineActivity)getActivity()).showMessage(R.string.connectionerror);
	}
	
	@Override
	public void onResult(Object result, int request) {
		if (result == null)
			return;
		
		// Only server errors are acted on here; a successful reply returns without changing the
		// list or the loading state.
		HawesResponseHandler response = (HawesResponseHandler)result;

		if (response.hasError()) {
			// server returned error
			if (getActivity() == null)
				return;
			
			((OfflineActivity)getActivity()).showErrorMessage(response.getErrorMessage());
			
			return;
		}
	}

	@Override
	public int getPaneId() {
		return R.string.profiles;
	}
	
	@Override
	public void prepareMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_settings);
		item.setVisible(false).setEnabled(false);
		
		final String mode = navigationMode;
		// The add action is hidden in back_main mode and offered in every other mode, null
		// included.
		if(mode != null && mode.equalsIgnoreCase("back_main"))
		{
			item = menu.findItem(R.id.action_add);
			item.setVisible(false).setEnabled(false);
		}
		else
		{
			item = menu.findItem(R.id.action_add);
			item.setVisible(true).setEnabled(true);
		}
	}
	
	public void onProfileSelected(UserProfileData profile)
	{
		// The cache returns the updated profile list for the default offline system, and
		// displayProfiles then redraws it from the cache.
		profiles = DataCache.updateProfileSelection(profile, HawesSettings.getOfflineDefaultSysValue());
		displayProfiles();
		onSignInDone();
		
		// BackBut_Clicked is called with a null view to leave this screen once the choice is
		// stored.
		if ((OfflineActivity) getActivity() != null)
			((OfflineActivity) getActivity()).BackBut_Clicked(null);
	}
	
	
	public void loadData() {
		
		// There is no cache check here, so every call sends request 1.
		showLoading();
		BaseRequest request = ApiRequests.userProfilesRequest();		
		RequestTask task = new RequestTask(request, this, 1, true);
		loading = true;
		task.start("");
	}
	
	public void showLoading(){
		loading = true;
		
		if(profilesList != null){
			profilesList.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	@Override
	public void onSignInDone(){
		loading = false;
		if(profilesList != null)
		{
			profilesList.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public Context getContext() {
		return getActivity();
	}
	
	public void displayProfiles(){
		// Starts empty, so the adapter shows no rows when no profile list is cached.
		profiles = new ArrayList<UserProfileData>();
		
		
		if (DataCache.hasProfilesList())
		{
			profiles = DataCache.getProfiles();
		}
		if(profiles != null && getActivity() != null && !getActivity().isFinishing()){
			adapter = new ProfilesAdapter(getActivity(), profiles, navigationMode);
			profilesList.setAdapter(adapter);
			
		}
		
	}

}
