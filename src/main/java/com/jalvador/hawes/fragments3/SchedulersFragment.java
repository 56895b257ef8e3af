/*
 * Lists the schedules for the default offline system and turns single schedules on or off.
 * loadData either requests schedules with id 1 or shows the ones cached for the offline system.
 * Replies to ids 1, 2 and 3 are stored in DataCache and shown through loadCachedSchedulers. The
 * toggle reply (id 4) instead redraws from the per-system cache through displaySchedulers.
 * showLoading and onSignInDone keep the loading flag, the list and the progress bar in step.
 */
package com.jalvador.hawes.fragments3;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.core.ui.BaseActivity;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.SchedulerListAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ScheduleData;
import com.jalvador.hawes.fragments2.SignInFragment2;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class SchedulersFragment extends SignInFragment2 implements RequestListener  {
	SchedulerListAdapter adapter;
	ProgressBar loadingBar;
	ListView schedulersList;
	/**
	 * Checked in onViewCreated, so a recreated view shows the spinner instead of sending another
	 * request.
	 */
	public boolean loading;
	ArrayList<ScheduleData> schedulers;


	@Override
	public int getLayoutId() {
		return R.layout.fragment_schedulers;
	}
	
	public SchedulersFragment(){
	}
	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View v){
		
		loadingBar = (ProgressBar) v.findViewById(R.id.loadingSchedulers);
		schedulersList = (ListView) v.findViewById(R.id.schedulerslistView);
		if (getActivity() != null){
			getActivity().setTitle(HawesSettings.getOfflineDefaultServerName());
		}
		if(loading){
			showLoading();
		}else{
			loadData();
			
		}
		
	}

	
	@Override
	public int getPaneId() {
		return R.string.schedulers;
	}
	
	@Override
	public boolean isSwipeEnabled() {
		return false;
	}
	
	@Override
	public void prepareMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_settings);
		item.setVisible(false).setEnabled(false);
		
		item = menu.findItem(R.id.action_add);
		item.setVisible(true).setEnabled(true);
		
		if (getActivity() != null){
			getActivity().setTitle(HawesSettings.getOfflineDefaultServerName());
		}
		
	}
	
	public void toggleScheduler(ScheduleData s, boolean status) {
		new RequestTask(
					ApiRequests.sendCommandRequest("3|" + s.scheduleId + "|" + (status ? 1 : 0), "", getContext()),
					this, 4, true
				).start("");
	}

	
	@Override
	public void onResult(Object result, int request) {
		if (result == null)
			return;
		
		// Results that are not a HawesResponseHandler are ignored and the loading state is left
		// unchanged.
		if (!(result instanceof HawesResponseHandler))
			return;
		
		HawesResponseHandler response = (HawesResponseHandler)result;

		if (response.hasError()) {
			// server returned error			
			onSignInDone();
			if ((BaseActivity) getActivity() != null)
				((BaseActivity) getActivity()).showErrorMessage(response.getErrorMessage());
			
			return;
		}
		
		
		// Ids not listed below leave the loading state unchanged.
		switch (request) {
		// Ids 3 and 1 take the same path: store the reply, rebuild the list from the cache, then
		// end loading.
		case 3: 
		case 1:	
			DataCache.setSchedules(response);
			loadCachedSchedulers();		
			onSignInDone();
			break;

		case 2: 
			DataCache.setSchedules(response);
			loadCachedSchedulers();		
			onSignInDone();
			
			// Id 2 also shows the deleted message, through a MainActivity cast.
			if ((MainActivity) getActivity() != null)
				((MainActivity) getActivity()).showMessage(R.string.deleted);	
			break;
			
		// The toggle reply itself is not stored; the list is rebuilt from the cache kept for the
		// offline system.
		case 4:
			displaySchedulers();
			onSignInDone();
			break;
		
		}
		
	}
	
	@Override
	public int getContentPaneId(){
		return R.id.schedulerscontentPane;
	}
	
	@Override
	public void onError(int id) {
		onSignInDone();
		loading = false;
		
		if ((BaseActivity) getActivity() == null)
			return;
		
		
		((BaseActivity) getActivity()).showMessage(R.string.connectionerror);
			
		
	}
	
	public void loadData() {	

		// Fetches only when caching is enabled and a user id other than -1 and a username are
		// stored; otherwise the cached schedules are shown and loading ends.
		if(HawesSettings.useCache && HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null)
		{
			showLoading();
			BaseRequest request = ApiRequests.schedulesRequest();		
			RequestTask task = new RequestTask(request, this, 1, true);
			loading = true;
			task.start("");
		}
		else
		{
			displaySchedulers();
			onSignInDone();
		}

	}
	
	public void showLoading(){
		loading = true;
		
		if(schedulersList != null)
		{
			schedulersList.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	@Override
	public void onSignInDone(){
		loading = false;
		
		if(schedulersList != null)
		{
			schedulersList.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public Context getContext() {
		return getActivity();
	}
	
	/**
	 * Reads the schedule list DataCache keeps without a system key, while displaySchedulers reads
	 * the list kept for the default offline system.
	 */
	public void loadCachedSchedulers() {
		schedulers = new ArrayList<ScheduleData>();
		
		if (DataCache.hasSchedules())
			schedulers = DataCache.getSchedulesList();
		
		// Leaves the current adapter in place when the activity is gone or finishing.
		if (schedulers == null || getActivity() == null || getActivity().isFinishing())
			return;
		
		adapter = new SchedulerListAdapter(getActivity(), schedulers);
		schedulersList.setAdapter(adapter);
	}
	
	public void displaySchedulers(){
		if (getActivity() != null){
			getActivity().setTitle(HawesSettings.getOfflineDefaultServerName());
		}
		
		schedulers = new ArrayList<ScheduleData>();
		if (DataCache.hasSchedules(HawesSettings.getOfflineDefaultSysValue()))
		{
			schedulers = DataCache.loadSchedules(HawesSettings.getOfflineDefaultSysValue());
		}
		if(schedulers != null && getActivity() != null && !getActivity().isFinishing())
		{
			adapter = new SchedulerListAdapter(getActivity(), schedulers);
			schedulersList.setAdapter(adapter);
		}
	}

}
