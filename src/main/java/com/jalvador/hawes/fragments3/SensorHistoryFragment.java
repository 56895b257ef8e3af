/*
 * Shows a history of timed text entries for the sensor passed in the arguments and offers a clear
 * action. loadData requests the entries with id 1, and clearHistory sends a request with id 3.
 * onResult turns either reply into the history list through toHistory and shows it with an adapter
 * that also receives the sensor; ids 2 and 3 then show the deleted message. The loading flag,
 * showLoading and onSignInDone keep the list and the progress bar in step.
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
import com.jalvador.hawes.adapters.OfflineNotificationAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.TimedText;
import com.jalvador.hawes.fragments2.SignInFragment2;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class SensorHistoryFragment extends SignInFragment2 implements RequestListener  {
	OfflineNotificationAdapter adapter;
	ProgressBar loadingBar;
	ListView historyList;
	public boolean loading;
	ArrayList<TimedText> history;
	/**
	 * Taken from the arguments under selectedSensorKey and handed to each new adapter.
	 */
	Device sensor;
	
	public static String selectedSensorKey = "SELECTEDSENSOR";
	public static String navigationModeKey = "NAVIGATIONMODE";

	@Override
	public int getLayoutId() {
		return R.layout.fragment_sensorhistory;
	}
	
	/**
	 * Casts every parsed item to TimedText. A null response, or one without items, gives null,
	 * which displayHistory turns into an empty list.
	 */
	public ArrayList<TimedText> toHistory(HawesResponseHandler response) {
		if (response == null)
			return null;
		
		
		ApiResponse r = response.getResponse();
		
		ArrayList<TimedText> history = null;
		if (r.items != null) {
			history = new ArrayList<TimedText>();
			for (ValueParser p : r.items) {
				history.add((TimedText)p);
			}
		}
		
		return history;
		
	}

	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View v){
		
		loadingBar = (ProgressBar) v.findViewById(R.id.loadingNotifications);
		historyList = (ListView) v.findViewById(R.id.notificationslistView);
		// Arguments holding a Device under selectedSensorKey must be set before the view is
		// created.
		sensor = (Device)getArguments().getSerializable(SensorHistoryFragment.selectedSensorKey);
		
		if(loading){
			showLoading();
		}else{
			loadData();			
		}
		
	}
	
	
	@Override
	public int getPaneId() {
		return R.string.emptystring;
	}
	
	@Override
	public void prepareMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_settings);
		item.setVisible(false).setEnabled(false);
		
		item = menu.findItem(R.id.action_clear);
		item.setVisible(true).setEnabled(true);
	}

	
	@Override
	public void onResult(Object result, int request) {
		if (result == null)
			return;
		
		HawesResponseHandler response = (HawesResponseHandler)result;

		if (response.hasError()) {
			// server returned error
			if (getActivity() == null)
				return;
			
			((OfflineActivity)getActivity()).showErrorMessage(response.getErrorMessage());
			
			onSignInDone();
			return;
		}
		
		
		// Id 1 breaks to the final onSignInDone. Ids 2 and 3 end loading and return early after
		// the deleted message. Any other id returns with loading still set.
		switch (request) {
		case 1:
			history = toHistory(response);
			displayHistory();
			break;
		
		case 3: 
		case 2:
			
			// The reply to a clear or delete is parsed as the new history, so the list shows
			// whatever entries came back with it.
			history = toHistory(response);
			displayHistory();
			
			onSignInDone();
			
			if (getActivity() == null)
				return;
			
			((OfflineActivity)getActivity()).showMessage(R.string.deleted);	
			
			return;
			
		default:
			return;
		}
		
		onSignInDone();
	}
	
	@Override
	public int getContentPaneId(){
		return R.id.notificationscontentPane;
	}
	
	@Override
	public void onError(int id) {
		onSignInDone();
		loading = false;
		
		if (getActivity() == null)
			return;
		
		((OfflineActivity)getActivity()).showMessage(R.string.connectionerror);
	}
	
	public void loadData() {
		showLoading();
		// The history is requested again each time the view is created while not loading.
		BaseRequest request = ApiRequests.notificationsRequest();		
		RequestTask task = new RequestTask(request, this, 1, true);
		loading = true;
		task.start("");		
	}
	
	public void showLoading(){
		loading = true;
		
		if(historyList != null){
			historyList.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	@Override
	public void onSignInDone(){
		loading = false;
		
		if(historyList != null){
			historyList.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
		
		
	}
	
	@Override
	public Context getContext() {
		return getActivity();
	}
	
	public void displayHistory(){
		if(history == null)
		{
			history = new ArrayList<TimedText>();
		}
		
		if(history != null && getActivity() != null && !getActivity().isFinishing()){
			adapter = new OfflineNotificationAdapter(getActivity(), history, sensor);
			historyList.setAdapter(adapter);
		}
	}
	
	public void clearHistory(){
		showLoading();
		BaseRequest request = ApiRequests.notificationsTokenRequest();		
		// With id 3, onResult treats the reply like a deletion and shows the deleted message.
		RequestTask task = new RequestTask(request, this, 3, true);
		loading = true;
		task.start("");		
	}
}
