/*
 * Lists the scenes stored for the default offline system and sends a scene command when one is
 * triggered. loadData either fetches scenes with request id 2, whose reply is written to DataCache
 * and then read back by displayScenes, or shows the cached scenes directly. sendSceneRequest sends
 * id 3, whose reply is not inspected and only ends loading. showLoading and hideLoading keep the
 * loading flag, the list and the progress bar in step, and onViewCreated checks the flag so it
 * does not start a second fetch.
 */
package com.jalvador.hawes.fragments3;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.core.ui.BaseActivity;
import com.jalvador.hawes.adapters.OfflineSceneAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class OfflineScenesFragment  extends AbstractFragment implements RequestListener  {

	OfflineSceneAdapter adapter;
	ProgressBar loadingBar;
	ListView scenesList;
	/**
	 * Set by showLoading and fetchScenes, and cleared by hideLoading and onError.
	 */
	boolean loading = false;
	TextView sceneButton;
	
	ArrayList<SceneData> scenes;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_offlinescenes;
	}
	
	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View v){
		
		loadingBar = (ProgressBar) v.findViewById(R.id.loadingOfflineScenes);
		scenesList = (ListView) v.findViewById(R.id.offlinesceneslistView);
		sceneButton = (TextView) v.findViewById(R.id.offlinescenesbtn);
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
	public void prepareMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_settings);
		item.setVisible(false).setEnabled(false);
		
		item = menu.findItem(R.id.action_add);
		item.setVisible(false).setEnabled(false);
		
		if (getActivity() != null){
			getActivity().setTitle(HawesSettings.getOfflineDefaultServerName());
		}
	}
	
	public void sendSceneRequest(SceneData scene) {
		// The command string is "2|", the scene id, then "|"; for scene id 7 it is "2|7|". Request
		// id 3 marks the reply as a scene command.
		new RequestTask(
					ApiRequests.sendCommandRequest("2|" + scene.sceneId + "|", "", getContext()),
					this, 3, true
				).start("");
	}
	
	@Override
	public void onResult(Object result, int request) {
		// the scene command (request 3) only ends the loading state
		if (request != 3) {
			// For other requests, a null result returns before hideLoading, so the spinner stays
			// up.
			if (result == null)
				return;
		
			HawesResponseHandler response = (HawesResponseHandler)result;

			if (response.hasError()) {
				// server returned error
				if (getActivity() instanceof MainActivity) {
					if ((MainActivity) getActivity() != null)
						((MainActivity) getActivity()).showErrorMessage(response.getErrorMessage());
				}
			} else {
				switch (request) {
				case 2:
					// The reply is stored under the default name first, and the list shown is then
					// read back from the cache rather than taken from the response.
					DataCache.setScenes(response, HawesSettings.defaultName);
					displayScenes();
					break;
				default:
					// Unknown request ids return without ending the loading state.
					return;
				}
			}
		}
		
		hideLoading();
	}
	
	@Override
	public int getPaneId() {
		return R.string.emptystring;
	}
	
	@Override
	public boolean isSwipeEnabled() {
		return false;
	}

	
	@Override
	public int getContentPaneId(){
		return R.id.offlinecontentPane;
	}
	
	@Override
	public void onError(int id) {
		hideLoading();
		loading = false;
		
		// The message is routed by activity type; any other host shows it as a plain activity.
		if (getActivity() instanceof MainActivity) {
			if ((MainActivity) getActivity() == null)
				return;
			((MainActivity) getActivity()).showMessage(R.string.connectionerror);
		}else{
			if ((BaseActivity) getActivity() == null)
				return;
			((BaseActivity) getActivity()).showMessage(R.string.connectionerror);
		}
		
	}
	
	public void loadData() {
		
		// Fetches only when caching is enabled and a user id other than -1 and a username are
		// stored; otherwise the cached scenes are shown and loading ends.
		if(HawesSettings.useCache && HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null)
		{
			fetchScenes();
		}
		else
		{
			displayScenes();
			hideLoading();
		}
	}
	
	
	
	public void fetchScenes(){
		
		showLoading();
		BaseRequest request = ApiRequests.scenesRequest();		
		RequestTask task = new RequestTask(request, this, 2, true);
		loading = true;
		task.start("");		
	}
	
	public void hideLoading(){
		loading = false;
		if(scenesList != null)
		{
			scenesList.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public Context getContext() {
		return getActivity();
	}
	
	public void showLoading(){
		loading = true;
		
		if(scenesList != null)
		{
			// GONE takes the list out of the layout while the spinner is shown.
			scenesList.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	public void displayScenes(){
		if (getActivity() != null){
			getActivity().setTitle(HawesSettings.getOfflineDefaultServerName());
		}
		
		// Starts empty so a cache miss shows an empty list; the title is also refreshed on each
		// display.
		scenes = new ArrayList<SceneData>();
		if (DataCache.hasScenes(HawesSettings.getOfflineDefaultSysValue()))
		{
			scenes = DataCache.loadScenes(HawesSettings.getOfflineDefaultSysValue());
		}
		if(scenes != null && getActivity() != null && !getActivity().isFinishing())
		{
			adapter = new OfflineSceneAdapter(getActivity(), scenes);
			scenesList.setAdapter(adapter);
		}
	}
}
