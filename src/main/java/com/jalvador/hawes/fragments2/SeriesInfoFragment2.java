/*
 * Lists the episodes of one season of a show and plays a chosen episode on a media device or
 * locally. onViewCreated reads the show and season ids and starts two requests: id 2 for play
 * targets and id 1 for the episodes. onResult chooses by id: 1 parses the reply as JSON into
 * EpisodeItems, 2 fills playTargets, and 3 opens the remote control once playback has started.
 * showPlayDialog lists the targets that handle series plus a local entry; a tap sets
 * selectedTarget and calls playSelectedEpisode. That method may first send wake and input requests
 * under id 4, then the play request under id 3. The loading flag, selectedEpisode, selectedTarget
 * and playTargets are shared by all these steps.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.MediaEngineListAdapter;
import com.jalvador.hawes.adapters2.EpisodeAdapter;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.media.Episodes.EpisodeItem;
import com.jalvador.hawes.data.objects.MediaDevice;

import java.util.ArrayList;

public class SeriesInfoFragment2 extends SignInFragment2 implements RequestListener{

	public static String ARG_SELECTED_SHOW = "SELECTEDSHOW";
	/**
	 * Both keys hold Integers; onViewCreated casts and unboxes them, so both must be present.
	 */
	public static String ARG_SELECTED_SEASON = "SELECTEDSEASON";
	
	ListView seriesListView;
	ProgressBar loadingBar;

	EpisodeAdapter adapter;
	public boolean loading;
	ArrayList<EpisodeItem> episodes; 
	
	protected static final ObjectMapper mapper = new ObjectMapper();

	int showId;
	int seasonId;
	/**
	 * Set by parseEpisodes from limits.total and limits.end, e.g. {"total":24,"end":24} gives 24
	 * and 24.
	 */
	int totalEpisodes;
	int lastEpisode;

	EpisodeItem selectedEpisode;
	
	ArrayList<MediaDevice> playTargets; 
	MediaDevice selectedTarget;
	/**
	 * Kept from showPlayDialog so that a tap on a target can close it.
	 */
	private AlertDialog dialog = null;
	
	/**
	 * Each target row carries its MediaDevice as its view tag; a tap selects it, plays
	 * selectedEpisode, then closes the dialog.
	 */
	private View.OnClickListener targetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MediaDevice target = (MediaDevice) v.getTag();
			selectedTarget = target;
			playSelectedEpisode();
			if (dialog != null){
				dialog.cancel();
			}
		}
	};
	
	@Override
	public int getLayoutId() {return R.layout.fragment_seriesinfo;}


	/**
	 * Expects result.limits and result.episodes; a missing total or end becomes 0 through path and
	 * asInt, while a missing result or limits throws, which onResult's catch absorbs.
	 */
	public ArrayList<EpisodeItem> parseEpisodes(ObjectNode epResult){
		
		JsonNode response = epResult.get("result");
		
		this.totalEpisodes = response.get("limits").path("total").asInt();
		this.lastEpisode  =  response.get("limits").path("end").asInt();
			 
		ArrayNode epArray = null;
		
		//check array...if it doesn't exist, there are no more episodes
		if (response.has("episodes")){
			// episodes must be an array, since it is cast; without it the result is an empty list.
			epArray = (ArrayNode)response.get("episodes");
		}
		
		if (epArray == null) return new ArrayList<EpisodeItem>(0);
		ArrayList<EpisodeItem>  list = new ArrayList<EpisodeItem>(epArray.size());
		 
		for (JsonNode epNode :  epArray) {		    	
			EpisodeItem ep = new EpisodeItem(epNode);
			list.add(ep);
		 }
		

		return list;
	}

	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View thisView){

		
		loadingBar = (ProgressBar) thisView.findViewById(R.id.loadingSeries);
		seriesListView = (ListView) thisView.findViewById(R.id.serieslistView);
		// The list stays hidden until onSignInDone runs after a reply.
		seriesListView.setVisibility(View.INVISIBLE);
		
		
		
		seasonId = (Integer)getArguments().getSerializable(ARG_SELECTED_SEASON);
		showId = (Integer)getArguments().getSerializable(ARG_SELECTED_SHOW);
		
		selectedEpisode = null;
		
		if (loading)
		{
			showLoading();
		}
		else
		{
			// The two requests run on their own; targets are asked for first so the play dialog
			// can use them.
			loadPlayTargets();
			loadEpisodes();
			
		}
		
	}

	/**
	 * Wake and input requests go out with caching on and id 4, which onResult ignores through its
	 * default case.
	 */
	public void sendRequest(BaseRequest request) {
		 request.useCache = true;
	 
		 RequestTask asyncTask = new RequestTask(request, this, 4, true);
	        asyncTask.start("");
	}

	

	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
	}
	
	public void setSelectedEpisode(EpisodeItem ep){
		selectedEpisode = ep;
	}

	@Override
	public void onResult(Object result, int requestId) {
		if (result != null)
		{
			switch (requestId)
			{
				case 1:
					try {
						// The result is turned back into text and parsed again as a JSON tree.
						episodes = parseEpisodes((ObjectNode) mapper.readTree(result.toString()));
						showEpisodes();
						// A parsed list and a parse failure both go on to onSignInDone below.
						break;
					} catch (Exception e) {
						// an unreadable episode list leaves the current list as it is
						break;
					}
				case 2:
					// Returns before onSignInDone, so the target reply does not hide the spinner
					// while episodes are still loading.
					playTargets = DataCache.toDeviceList((ApiResult) result);
					return;
				case 3:
					if (getActivity() != null)
					{
						((MainActivity) getActivity()).showRemoteControl(this.selectedTarget);
					}
					break;
				default:
					// Id 4 and any other id end here without touching the spinner.
					return;
			}
			onSignInDone();
			return;
		}
	}
	
	
	@Override
	public int getPaneId() {return R.string.emptystring;}
	@Override
	public int getContentPaneId() {return R.id.contentPane;}
	
	
	@Override
	public void onError(int errorCode) {
		onSignInDone();
		loading = false;
		// The message appears only while this fragment is current, so a screen the user has
		// already left fails silently.
		if (getActivity() != null && ((MainActivity) getActivity()).getCurrentFragment() instanceof SeriesInfoFragment2)
		{
			((MainActivity) getActivity()).showMessage(R.string.connectionerror);
		}
	}
	
	
	public void loadPlayTargets(){
		BaseRequest request = ApiRequests.mediaEnginesRequest();
		new RequestTask(request, this, 2, true).start("");
	}
	
	
	public void loadEpisodes(){
		showLoading();
		
		// Asks for episodes from offset 0 with a count of 999.
		BaseRequest request = ApiRequests.getEpisodes(showId, seasonId, 0, 999);
		RequestTask asyncTask = new RequestTask(request, this, 1, true);
		loading = true;
		asyncTask.start("");
	}
	
	
	@Override
	public void onSignInDone() {
		loading = false;
		if (seriesListView != null)
		{
			seriesListView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public Context getContext() {
		return getActivity();
	}
	
	
	public void playSelectedEpisode(){
		// Nothing happens until setSelectedEpisode has run; onViewCreated resets the choice to
		// null.
		if (selectedEpisode == null) return;
		
		//id 0 is the local player
		if (selectedTarget.id == 0)
		{
			// Local play hands off to the activity without a spinner or request.
			if (getActivity() != null)
			{
				((MainActivity) getActivity()).playLocally(selectedTarget, selectedEpisode);
			}
			return;
		}
		
		showLoading();
		
		// macAddress must not be null; an empty one skips the wake request.
		if (!selectedTarget.macAddress.isEmpty())
		{
			sendRequest(ApiRequests.wakeDevice(selectedTarget.macAddress, selectedTarget.broadcastAddress));
		}
		
		// An inputId of 0 skips the input switch.
		if (selectedTarget.inputId != 0)
		{
			sendRequest(ApiRequests.selectInput(selectedTarget.inputId));
		}
		
		// port is text and must parse as an int, or parseInt throws before the play request
		// starts.
		BaseRequest request = ApiRequests.playEpisode(selectedTarget.ipAddress, Integer.parseInt(selectedTarget.port), selectedEpisode.episodeId, 0, 0, 0);
		RequestTask asyncTask = new RequestTask(request, this, 3, true);
		loading = true;
		asyncTask.start("");
	}
	
	
	public void showLoading(){
		loading = true;
		if (seriesListView != null)
		{
			seriesListView.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void showEpisodes(){
		if (episodes != null && getActivity() != null && !getActivity().isFinishing()){
			adapter = new EpisodeAdapter(getActivity(), episodes);
			seriesListView.setAdapter(adapter);
		}
	}
	
	
	/**
	 * playTargets must not be null, which showPlayDialog checks; e.g. three targets with one
	 * handling series give that one plus the local entry.
	 */
	public ArrayList<MediaDevice> getAvailableTargets(){
		ArrayList<MediaDevice> list = new ArrayList<MediaDevice>();
		for (MediaDevice target : playTargets) {
			if (target.canHandleSeries){
				list.add(target);
			}
		}
		// The local entry has id 0, which playSelectedEpisode treats as playing on this device.
		list.add(new MediaDevice(0, "Local"));
		return list;
	}
	
	
	public void showPlayDialog(){
		// The dialog opens only once targets have arrived; otherwise they are asked for again and
		// the user must tap once more.
		if (playTargets != null && playTargets.size() != 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.playon);
			// "layout_inflater" is the system service name for the LayoutInflater.
			View dialogView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.dialog_list, null);
			AlertDialog.Builder dialogBuilder = builder.setView(dialogView).setCancelable(true);
			
			MediaEngineListAdapter targetAdapter = new MediaEngineListAdapter(getActivity(), getAvailableTargets(), targetClickListener, "playepisode");
			((ListView) dialogView.findViewById(R.id.lstItems)).setAdapter(targetAdapter);
			targetAdapter.notifyDataSetChanged();
			
			// show returns the dialog, which is kept for targetClickListener to cancel.
			dialog = dialogBuilder.show();
			dialog.setCanceledOnTouchOutside(true);
			return;
		}
		
		//no targets yet, ask for them again
		loadPlayTargets();
	}
}
