/*
 * Loads movie genres in pages of up to 400 and shows them through a GenreAdapter. loadFirstPage
 * asks for the range 0 to 400 with code 1. Each response goes through parseGenres, which also sets
 * totalCount and offset from the result's limits. While offset is below totalCount, loadNextPage
 * requests the next range with code 2, and its genres are appended to the adapter. Pages are
 * chained one request at a time until the server's reported end reaches its total.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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

public class GenresFragment extends SignInFragment2 implements RequestListener {
    /**
     * A single Jackson mapper shared by every instance and used to parse each response.
     */
    protected static final ObjectMapper mapper = new ObjectMapper();
    ListView list;
    GenreAdapter adapter;

    /**
     * Both hold the values from limits.total and limits.end of the latest parsed page, and
     * onViewCreated resets them to 0.
     */
    int totalCount;
    int offset;

    ArrayList<Genre> genres;

    ProgressBar loadingBar;

    public boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_genres;
    }

    /**
     * Expects {"result": {"limits": {...}, "genres": [...]}}. A missing total or end reads as 0
     * through path().asInt(). A missing result or limits object throws, and onResult's catch
     * handles it. When there is no genres array the list is empty, but the limits are still
     * updated.
     */
    public List<Genre> parseGenres(ObjectNode responseObj) {
        JsonNode result = responseObj.get("result");
        totalCount = result.get("limits").path("total").asInt();
        offset = result.get("limits").path("end").asInt();

        ArrayNode arrayNode = null;
        // The cast throws if genres is not an array, and onResult's catch handles that too.
        if (result.has("genres"))
            arrayNode = (ArrayNode) result.get("genres");

        if (arrayNode == null)
            return new ArrayList<Genre>(0);

        ArrayList<Genre> genres = new ArrayList<>(arrayNode.size());

        for (JsonNode node : arrayNode)
            genres.add(new Genre(node));
        return genres;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View parentView) {
        loadingBar = (ProgressBar) parentView.findViewById(R.id.loadingGenres);
        list = (ListView) parentView.findViewById(R.id.genreslistView);
        totalCount = 0;
        offset = 0;


        // A load that is still running keeps its spinner and is not sent again.
        if (loading) {

            showLoading();

        } else {

            loadFirstPage();

        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        MenuItem syncItem = menu.findItem(R.id.action_settings);
        syncItem.setVisible(false);
        syncItem.setEnabled(false);
        syncItem = menu.findItem(R.id.action_add);
        syncItem.setVisible(false);
        syncItem.setEnabled(false);
    }

    @Override
    public void onResult(Object result, int requestCode) {
        // A null result returns without touching the views or the loading flag.
        if (result == null)
            return;

        switch (requestCode) {
            case 1:
                try {
                    // Example with total 950: the first page ends at 400, so the range 400 to 800
                    // is requested, then 800 to 950, and an end of 950 stops the paging.
                    showGenres(parseGenres((ObjectNode) mapper.readTree(result.toString())));
                    if (offset < totalCount)
                        loadNextPage();
                } catch (Exception e) {
                    if ((MainActivity) getActivity() != null)
                        ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
                }
                // The list is shown after the first page even while later pages are still loading.
                // This also resets loading to false after loadNextPage set it.
                onSignInDone();
                return;
            case 2:
                loading = false;
                try {
                    appendGenres(parseGenres((ObjectNode) mapper.readTree(result.toString())));
                    if (offset < totalCount)
                        loadNextPage();
                } catch (Exception e) {
                    // a failed page ends the paging silently
                }

                return;
        }
    }

    /**
     * An empty page keeps the earlier genres list. Otherwise the adapter is rebuilt over a new
     * copy of the items.
     */
    public void showGenres(List<Genre> items) {
        if (!items.isEmpty())
            genres = new ArrayList<Genre>(items);

        if (genres == null || getActivity() == null || getActivity().isFinishing())
            return;

        adapter = new GenreAdapter(getActivity(), genres, "movies");
        list.setAdapter(adapter);
    }

    @Override
    public int getPaneId() {
        return R.string.Movies;
    }

    public void appendGenres(List<Genre> items) {
        // Needs the first page to have created genres and adapter; otherwise the exception ends
        // paging silently. The adapter shares genres, so it grows both.
        adapter.addItems(new ArrayList<Genre>(items));
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    @Override
    public void onError(int requestCode) {
        onSignInDone();
        loading = false;
        if ((MainActivity) getActivity() != null)
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
    }

    public void loadFirstPage() {
        showLoading();
        // The first page asks for the range 0 to 400; 400 is also the page size used by
        // loadNextPage.
        BaseRequest request = ApiRequests.movieGenresRequest(0, 400);

        RequestTask requestTask = new RequestTask(request, this, 1, true);
        loading = true;
        requestTask.start("");
    }

    public void showLoading() {
        loading = true;
        if (list != null) {
            list.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if (list != null) {
            list.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void loadNextPage() {
        BaseRequest request;
        // Requests the range offset to offset+400 when it fits, and otherwise stops at totalCount,
        // e.g. offset 800 with total 950 requests 800 to 950.
        if (offset + 400 <= totalCount)
            request = ApiRequests.movieGenresRequest(offset, offset + 400);
        else
            request = ApiRequests.movieGenresRequest(offset, totalCount);

        RequestTask requestTask = new RequestTask(request, this, 2, true);
        loading = true;
        requestTask.start("");
    }
}
