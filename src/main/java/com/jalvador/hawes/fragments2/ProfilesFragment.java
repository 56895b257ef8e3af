/*
 * Lists the user's profiles and runs the requests that load, select, delete, or select a profile
 * and go back. Each action shows the spinner and starts a RequestTask tagged with a request code:
 * 1 loads, 2 deletes, 3 selects, and 4 selects and goes back. onResult uses that code to decide
 * what follows. Every successful reply is stored with DataCache.setProfiles and the list is
 * rebuilt from DataCache, so the shown list always comes from the cache. The navigation mode
 * "back_main" reuses a cached list and hides the Add item.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.ProfilesAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.UserProfileData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class ProfilesFragment extends SignInFragment2 implements RequestListener {
	
	/**
	 * Argument key holding the navigation mode string; "back_main" is the only value the code
	 * tests, and the test ignores case.
	 */
	public static String KEY_NAVIGATION_MODE = "NAVIGATIONMODE";
		
	ProgressBar loadingIndicator;
	ListView profileListView;
	ProfilesAdapter profileAdapter;
	ArrayList<UserProfileData> profiles;
	public boolean loading;
	public String navigationMode;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_profiles;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		loadingIndicator = (ProgressBar) view.findViewById(R.id.loadingProfiles);
		profileListView = (ListView) view.findViewById(R.id.profilelistView);
		navigationMode = getArguments() != null ? (String)getArguments().getSerializable(ProfilesFragment.KEY_NAVIGATION_MODE) : null;
		// A request still in flight when the view is recreated keeps the spinner up; its reply
		// later arrives in onResult and sets the adapter on the new list view.
		if (loading) {
			showLoading();
		} else {
			// Only back_main mode with a cached list skips the network; every other case,
			// including a missing mode, fetches the profiles again.
			if (DataCache.hasProfilesList() && navigationMode != null && navigationMode.equalsIgnoreCase("back_main")) {
				refreshProfileList();
			} else {
				loadProfiles();
			}
		}
	}

	@Override
	public void prepareMenu(Menu menu) {
		MenuItem setItem = menu.findItem(R.id.action_settings);
		setItem.setVisible(false).setEnabled(false);
		if (navigationMode != null && navigationMode.equalsIgnoreCase("back_main")) {
			MenuItem addItem = menu.findItem(R.id.action_add);
			addItem.setVisible(false).setEnabled(false);
		} else {
			MenuItem addItem = menu.findItem(R.id.action_add);
			addItem.setVisible(true).setEnabled(true);
		}
	}
	
	/**
	 * Selects by profile name; onResult treats the code 3 reply like a load, storing it and
	 * refreshing the list.
	 */
	public void applyProfile(UserProfileData profile) {
		showLoading();
		BaseRequest request = ApiRequests.selectProfile(profile.upName);
        RequestTask task = new RequestTask(request, this, 3, true);
        loading = true;
        task.start("");
	}
	
	/**
	 * Deletes by profile name; on success onResult stores the returned profiles and shows a
	 * deleted message.
	 */
	public void removeProfile(UserProfileData profile) {
		showLoading();
		BaseRequest request = ApiRequests.removeProfile(profile.upName);
        RequestTask task = new RequestTask(request, this, 2, true);
        loading = true;
        task.start("");
	}

	public void loadProfiles() {
		showLoading();
		BaseRequest request = ApiRequests.userProfilesRequest();
        RequestTask task = new RequestTask(request, this, 1, true);
        loading = true;
        task.start("");
	}
	
	@Override
	public void onResult(Object result, int requestCode) {
		if (result != null) {
			HawesResponseHandler response = (HawesResponseHandler) result;
			// An error reply hides the spinner and shows the server's message, whatever the
			// request code.
			if (response.hasError()) {
				onSignInDone();
				if (getActivity() == null) return;
				((MainActivity)getActivity()).showErrorMessage(response.getErrorMessage());
				return;
			}				
			//success
			if (requestCode == 1 || requestCode == 3) {
				// The reply to both a load and a select is stored as the new cached profile list.
				DataCache.setProfiles(response);
				refreshProfileList();	
				onSignInDone();
				return;
			} 
			
			if (requestCode == 2) {	
				DataCache.setProfiles(response);
				refreshProfileList();	
				onSignInDone();
				if (getActivity() == null) return;
				((MainActivity)getActivity()).showMessage(R.string.deleted);
				return;
			}	
			
			// 4: leave this pane after the update
			if (requestCode == 4) {	
				DataCache.setProfiles(response);
				refreshProfileList();
				onSignInDone();
				// Any exception raised while going back is ignored; the cache and the list are
				// already updated by then.
				try { 
					if (getActivity() == null) return;
					((MainActivity)getActivity()).BackBut_Clicked(null); 
				} catch (Exception e) {
					
				}
				return;
			}
		}
	}

	@Override
	public int getPaneId() {
		return R.string.profiles;
	}

	@Override
	public int getContentPaneId() {
		return R.id.profilescontentPane;
	}
	
	/**
	 * Sends the same select request as applyProfile but with code 4, so onResult goes back after
	 * storing the reply.
	 */
	public void selectProfileAndLeave(UserProfileData profile) {
		showLoading();
		BaseRequest request = ApiRequests.selectProfile(profile.upName);
        RequestTask task = new RequestTask(request, this, 4, true);
        loading = true;
        task.start("");
	}

	@Override
	public void onError(int requestCode) {
		// Any failed request, whatever its code, hides the spinner and shows a generic connection
		// error.
		onSignInDone();
		loading = false;
		if (getActivity() == null) return;
		((MainActivity)getActivity()).showMessage(R.string.connectionerror);
	}

	@Override
	public void onSignInDone() {
		loading = false;
		if (profileListView != null) {
			profileListView.setVisibility(ListView.VISIBLE);
			loadingIndicator.setVisibility(View.GONE);
		}
	}
	
	public void showLoading() {
		loading = true;
		if (profileListView != null) {
			profileListView.setVisibility(ListView.INVISIBLE);
			loadingIndicator.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public Context getContext() {
		return getActivity();
	}
	
	/**
	 * Falls back to an empty list when the cache holds none. The activity check stops an adapter
	 * from being built for a detached or closing fragment. navigationMode is passed on to
	 * ProfilesAdapter.
	 */
	public void refreshProfileList() {
		profiles = DataCache.hasProfilesList() ? DataCache.getProfiles() : new ArrayList<UserProfileData>();
		if (profiles == null) return;
		if (getActivity() == null || getActivity().isFinishing()) return;
		profileAdapter = new ProfilesAdapter(getActivity(), profiles, navigationMode);
		profileListView.setAdapter(profileAdapter);
	}
}
