/*
 * Loads TV show genres from the API in pages and shows them in a list. loadAllGenres sends the
 * first range with callback code 1. onResult parses each JSON reply through parseGenres, which
 * also records the reply's total and end indexes, and then either builds a new adapter (code 1) or
 * appends to the existing one (code 2). While the end index is below the total, loadNextPage asks
 * for the next range with code 2, so pages chain until all genres are in. The loading flag and the
 * showLoading/onSignInDone pair switch between the progress bar and the list.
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
import com.jalvador.hawes.adapters2.GenreAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.media.genres.Genre;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;
import java.util.List;

public class GenresFragment2 extends SignInFragment2 implements RequestListener {

	/**
	 * Static, so one mapper serves every instance and turns each reply string into a JSON tree.
	 */
	protected static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * True while a request is in flight; onViewCreated reads it so a recreated view shows the
	 * spinner instead of starting a second load.
	 */
	public boolean loading;
	ProgressBar loadingBar;
    ListView genresList;
	/**
	 * Total reported by the last reply's "limits" block; compared with endIndex to decide whether
	 * another page is needed.
	 */
	int totalCount;
	int endIndex;
	GenreAdapter adapter;
	ArrayList<Genre> genres;

	/**
	 * Stores limits.total and limits.end in the fields before looking for the array, so a reply
	 * without "genres" still updates the paging state and yields an empty list. A missing "result"
	 * or "limits" node throws, and onResult's catch reports it as a connection error.
	 */
	public List<Genre> parseGenres(ObjectNode apiReply) {

        JsonNode result = apiReply.get("result");

        ArrayNode genreNodes = null;

        // path yields a missing node instead of null, so an absent "total" reads as 0 through
        // asInt.
        totalCount = result.get("limits").path("total").asInt();
		endIndex = result.get("limits").path("end").asInt();

		// The cast requires "genres" to be a JSON array; any other node type throws
		// ClassCastException.
		if (result.has("genres"))
			genreNodes = (ArrayNode) result.get("genres");

		if (genreNodes == null)
			return new ArrayList<Genre>(0);

        List<Genre> genres = new ArrayList<Genre>(genreNodes.size());

        for (JsonNode genreNode : genreNodes) {
			Genre item = new Genre(genreNode);
			genres.add(item);
		}

        return genres;
    }

    @Override
	public int getLayoutId() {
		return R.layout.fragment_genres;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		loadingBar = (ProgressBar) view.findViewById(R.id.loadingGenres);
		genresList = (ListView) view.findViewById(R.id.genreslistView);

		// Paging restarts at zero for each new view.
		totalCount = 0;
		endIndex = 0;

		if (loading) showLoading();
		else loadAllGenres();
		
	}

	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
	}

	@Override
	public int getPaneId() {
		return R.string.TVSeries;
	}

	@Override
	public int getContentPaneId() {
		return R.id.contentPane;
	}
	

	@Override
	public void onResult(Object result, int callbackCode) {

		if (result == null)
			return;

		switch (callbackCode) {
		// First page: the adapter is replaced, and onSignInDone runs after the try whether or not
		// parsing succeeded, so the list reappears.
		case 1:


			try {
                ObjectNode apiReply = (ObjectNode) mapper.readTree(result.toString());
                setGenres(parseGenres(apiReply));


				// Example: a reply with end 400 and total 950 chains a request for 400..800.
				if (endIndex < totalCount)
					loadNextPage();

			} catch(Exception e) {
				if ((MainActivity) getActivity() != null)
					((MainActivity) getActivity()).showMessage(R.string.connectionerror);



			}
			onSignInDone();


			break;
		// Later pages are appended to the adapter that code 1 created.
		case 2:

			try {
                ObjectNode apiReply = (ObjectNode) mapper.readTree(result.toString());
				appendGenres(parseGenres(apiReply));

				if (endIndex < totalCount)
					loadNextPage();

			} catch(Exception e) {
				// a failed page keeps the genres loaded so far
			}
			loading = false;

			break;
		}
	}


	public void setGenres(List<Genre> genres) {

		if (!genres.isEmpty())
			this.genres = new ArrayList<Genre>(genres);

		if (this.genres != null && getActivity() != null && !getActivity().isFinishing()) {
			adapter = new GenreAdapter(getActivity(), this.genres, "series");
			genresList.setAdapter(adapter);
		}

	}

	public void appendGenres(List<Genre> genres) {
		adapter.addItems(new ArrayList<Genre>(genres));
    }

	@Override
	public void onError(int callbackCode) {
		onSignInDone();
		loading = false;
		if ((MainActivity) getActivity() != null)
			((MainActivity) getActivity()).showMessage(R.string.connectionerror);
	}

	public void loadAllGenres() {
		showLoading();

        // The first request covers indexes 0 to 400.
        BaseRequest request = ApiRequests.tvShowGenresRequest(0, 400);

		RequestTask task = new RequestTask(request, this, 1/*callbackCode*/, true);
		loading = true;
		task.start("");
	}

	public void showLoading() {
		loading = true;
		if (genresList != null) {
			genresList.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSignInDone() {
		loading = false;
		if (genresList != null) {
			genresList.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

    /**
     * Requests the next block of up to 400 starting at endIndex, capped at totalCount. Example:
     * end 400, total 950 gives 400..800; then end 800 gives 800..950.
     */
    public void loadNextPage() {
        int lowerRange;
        int upperRange;

        if (endIndex + 400 <= totalCount) {
            lowerRange = endIndex;
            upperRange = endIndex + 400;
        } else {
            lowerRange = endIndex;
            upperRange = totalCount;
        }

        BaseRequest request = ApiRequests.tvShowGenresRequest(lowerRange, upperRange);
        RequestTask task = new RequestTask(request,
                this,
                2/*callbackCode*/,
                true);
        // Set before starting so a view recreated mid-request shows the spinner rather than
        // reloading.
        loading = true;
        task.start("");
    }
}
