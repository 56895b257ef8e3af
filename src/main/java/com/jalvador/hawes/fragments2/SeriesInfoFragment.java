/*
 * Loads the seasons of one show, whose id arrives as an Integer argument under SELECTED_SHOW_KEY,
 * and lists them. loadSeries sends request id 1. onResult parses the reply text as JSON with
 * Jackson, turns each entry of result.seasons into a Season and rebuilds the list. The loading
 * flag keeps a recreated view from sending the request again while one is out.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters2.SeasonAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.media.Episodes.Season;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class SeriesInfoFragment extends SignInFragment2 implements RequestListener {

	ListView listView;
	ProgressBar loadingBar;
	public boolean loading;
	ArrayList<Season> seasons;
	int totalCount;
	int endCount;
	int showId;
	public static String SELECTED_SHOW_KEY = "SELECTEDSHOW";

	SeasonAdapter adapter;

    /**
     * One mapper, shared by all instances, reads every reply.
     */
    protected static final ObjectMapper jsonMapper = new ObjectMapper();

	@Override
    public int getLayoutId() {
        return R.layout.fragment_seriesinfo;
    }
	
	/**
	 * Reads result.limits total and end into totalCount and endCount; path gives 0 when a limit is
	 * absent, but result and limits must exist. A reply without seasons gives an empty list, and
	 * each seasons entry becomes one Season, in order.
	 */
	public ArrayList<Season> parseSeasons(ObjectNode reply) {
		JsonNode result = reply.get("result");
		
		totalCount = result.get("limits").path("total").asInt();
		endCount = result.get("limits").path("end").asInt();
		
		ArrayNode seasonsList = null;
		
		if(result.has("seasons")) {
			seasonsList = (ArrayNode)result.get("seasons");
		}
		
		if(seasonsList==null) return new ArrayList<Season>(0);
		
		ArrayList<Season> seasons = new ArrayList<Season>(seasonsList.size());
		for(JsonNode jsonSeason: seasonsList) {
			seasons.add(new Season(jsonSeason));
		}
		return seasons;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState,View view) {
		loadingBar = (ProgressBar)view.findViewById(R.id.loadingSeries);
		listView = (ListView)view.findViewById(R.id.serieslistView);
        // Hidden until the first load finishes.
        listView.setVisibility(View.INVISIBLE);

		// Requires arguments holding an Integer under SELECTED_SHOW_KEY; the cast fails otherwise.
		showId = (Integer) this.getArguments().getSerializable(SELECTED_SHOW_KEY);
		
		if (loading) {
			showLoading();
		}
		else {
			loadSeries();
		}
	}

	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
	}


	@Override
	public void onResult(Object data, int requestId) {
		if(data!=null){
			switch (requestId) {
				case 1:
					try{
						// A parse failure is caught with no action, leaving seasons and the list
						// as they were, but the spinner is still cleared below.
						ObjectNode json =(ObjectNode) jsonMapper.readTree(data.toString());
						seasons = parseSeasons(json);
							
						refreshList();
					} catch (Exception e) {
						
					}
					onSignInDone();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public int getPaneId() {
		return R.string.emptystring;
	}

	@Override
	public int getContentPaneId() {
		return R.id.contentPane;
	}

	@Override
	public void onError(int httpStatus) {
		onSignInDone();
		loading = false;
		if(getActivity()!=null) {
			((MainActivity)getActivity()).showToast(R.string.connectionerror);
		}
	}


	public void loadSeries() {
		showLoading();
		// Asks for the show's seasons with bounds 0 and 999 as id 1, the only id onResult handles.
		BaseRequest req = ApiRequests.seasonsRequest(showId, 0, 999);
		RequestTask t = new RequestTask(req,this, 1, true);
		loading = true;
		t.start("");
	}

	/**
	 * Sets loading even before the views are bound.
	 */
	public void showLoading() {
		loading = true;
		if (listView != null) {
			listView.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSignInDone() {
		loading = false;
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * Builds a new adapter, passing showId along, only while the activity is alive and not
	 * finishing.
	 */
	public void refreshList(){
		if(seasons!=null) {
			if(getActivity()!=null) {
				if(!getActivity().isFinishing()) {
					adapter = new SeasonAdapter(getActivity(), seasons, showId);
					listView.setAdapter(adapter);
				}
			}
		} 
	}

}
