/*
 * Lists the TV shows of one genre, which arrives in the arguments under SELECTED_GENRE, through a
 * SeriesAdapter. loadFirstPage asks for the range 0 to 99999 with code 1. parseSeries reads the
 * shows and sets totalCount and offset from the result's limits. While offset is below totalCount,
 * loadNextPage fetches pages of up to 100 with code 2 and appends them to the adapter. After the
 * first page the header shows the genre with the total show count.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters2.SeriesAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.media.Episodes.SeriesItem;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;
import java.util.List;

public class SeriesFragment extends SignInFragment2 implements RequestListener {
    /**
     * The argument key whose value is read as the genre name in onViewCreated.
     */
    public static String SELECTED_GENRE = "SELECTEDGENRE";
    protected static final ObjectMapper mapper = new ObjectMapper();
    ListView list;
    SeriesAdapter adapter;
    ProgressBar loadingBar;

    HorizontalScrollView alphabetScroll;
    LinearLayout alphabetIndex;

    /**
     * Both hold the values from limits.total and limits.end of the latest parsed page, and
     * onViewCreated resets them to 0.
     */
    int totalCount;
    int offset;

    ArrayList<SeriesItem> series;

    TextView headerText;

    public String genre;

    public boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_series;
    }

    /**
     * Expects {"result": {"limits": {...}, "tvshows": [...]}}. A missing total or end reads as 0,
     * and a missing result or limits object throws, which onResult catches. A missing tvshows
     * array gives an empty list, but the limits are still updated.
     */
    public List<SeriesItem> parseSeries(ObjectNode responseObj) {
        JsonNode result = responseObj.get("result");
        totalCount = result.get("limits").path("total").asInt();
        offset = result.get("limits").path("end").asInt();

        ArrayNode arrayNode = null;
        if (result.has("tvshows"))
            arrayNode = (ArrayNode) result.get("tvshows");

        if (arrayNode == null)
            return new ArrayList<SeriesItem>(0);

        ArrayList<SeriesItem> movies = new ArrayList<>(arrayNode.size());

        for (JsonNode node : arrayNode)
            movies.add(new SeriesItem(node));
        return movies;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View parentView) {
        loadingBar = (ProgressBar) parentView.findViewById(R.id.loadingInitialSeries);
        list = (ListView) parentView.findViewById(R.id.serieslistView);
        headerText = (TextView)
                parentView.findViewById(R.id.txt_Series_header);
        alphabetScroll = (HorizontalScrollView) parentView.findViewById(R.id.alphabetscrollView);
        alphabetIndex = (LinearLayout) parentView.findViewById(R.id.alphabetindex);

        // The alphabet index bar starts hidden.
        alphabetScroll.setVisibility(View.GONE);
        totalCount = 0;
        offset = 0;

        // Requires an arguments bundle; without one the getSerializable call throws. The header
        // shows the plain genre name until the first page arrives.
        Bundle bundle = getArguments();
        genre = (String) bundle.getSerializable(SELECTED_GENRE);
        headerText.setText(genre);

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
                    showSeries(parseSeries((ObjectNode) mapper.readTree(result.toString())));
                    // For example, genre Drama with a total of 42 gives the header "Drama ( 42
                    // shows )".
                    headerText.setText(genre + " ( " + totalCount + " shows )");
                    if (offset < totalCount)
                        loadNextPage();
                } catch (Exception e) {
                    if ((MainActivity) getActivity() != null)
                        ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
                }
                // The list is shown after the first page even while later pages are loading, and
                // loading becomes false again.
                onSignInDone();
                return;
            case 2:
                // Any parse failure or missing adapter in this branch ends the chain of page
                // requests.
                loading = false;
                try {
                    appendSeries(parseSeries((ObjectNode) mapper.readTree(result.toString())));
                    if (offset < totalCount)
                        loadNextPage();
                } catch (Exception e) {
                    // a failed page ends the paging silently
                }

                return;
        }
    }

    /**
     * An empty page keeps the earlier series list. Otherwise the adapter is rebuilt over a new
     * copy of the items.
     */
    public void showSeries(List<SeriesItem> items) {
        if (!items.isEmpty())
            series = new ArrayList<SeriesItem>(items);

        if (series == null || getActivity() == null || getActivity().isFinishing())
            return;

        adapter = new SeriesAdapter(getActivity(), series);
        list.setAdapter(adapter);
    }

    public void appendSeries(List<SeriesItem> items) {
        // Needs a first page to have created series and adapter; otherwise the exception ends
        // paging silently. The adapter shares series, so it grows both.
        adapter.addItems(new ArrayList<SeriesItem>(items));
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
    public void onError(int requestCode) {
        onSignInDone();
        loading = false;
        if ((MainActivity) getActivity() != null)
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
    }

    public void loadFirstPage() {
        showLoading();
        // The first request asks for the range 0 to 99999, so a later page is only requested when
        // the reported end stays below the total.
        BaseRequest request = ApiRequests.tvShowsByGenreRequest(genre, 0, 99999);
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
        // Requests the range offset to offset+100 when it fits, and otherwise stops at totalCount,
        // e.g. offset 250 with total 320 requests 250 to 320.
        if (offset + 100 <= totalCount)
            request = ApiRequests.tvShowsByGenreRequest(genre, offset, offset + 100);
        else
            request = ApiRequests.tvShowsByGenreRequest(genre, offset, totalCount);

        // Code 2 sends the response to the append branch of onResult.
        RequestTask requestTask = new RequestTask(request, this, 2, true);
        loading = true;
        requestTask.start("");
    }
}
