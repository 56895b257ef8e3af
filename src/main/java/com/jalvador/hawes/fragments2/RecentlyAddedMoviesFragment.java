/*
 * Shows the recently added movies and loads them page by page. loadMovies requests indexes 0 to
 * 100 as task 1; that result replaces the list and creates a MovieAdapter. loadNextPage then keeps
 * requesting further pages as task 2, each appended to that adapter, until the end index reported
 * by the server reaches the total. total and offset are shared state written by parseMovies and
 * read by onResult and loadNextPage, so each page must be parsed before the next one is requested,
 * as the chain in onResult does.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters2.MovieAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.media.Episodes;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;
import java.util.List;

public class RecentlyAddedMoviesFragment extends SignInFragment2 implements RequestListener {

    protected static final ObjectMapper mapper = new ObjectMapper();
    ListView moviesListView;
    ProgressBar loadingBar;
    public MovieAdapter moviesAdapter;
    public boolean loading;

    TextView headerText;
    ArrayList<Episodes.Movie> movies;

    /**
     * Both are set from result.limits by parseMovies: total is the full count, and offset is the
     * end index of the page just parsed and so the start of the next one.
     */
    int total;
    int offset;

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    @Override
    public int getPaneId() {
        return R.string.Movies;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recentlyaddedmovies;
    }

    /**
     * Updates total and offset before reading movies, so a page without a movies array still moves
     * the paging forward; otherwise returns one Movie per array element in order.
     */
    public List<Episodes.Movie> parseMovies(ObjectNode jsonObject) {

        JsonNode resultNode = jsonObject.get ("result");

        total = resultNode.get("limits").path("total").asInt();
        offset = resultNode.get("limits").path("end").asInt();

        ArrayNode moviesNode = resultNode.has ("movies") ? (ArrayNode) resultNode.get ("movies") : null;

        if (moviesNode == null) {
            return new ArrayList<>(0);
        }

        ArrayList<Episodes.Movie> moviesList = new ArrayList<>(moviesNode.size());

        for (JsonNode movieNode: moviesNode) {
            moviesList.add(new Episodes.Movie(movieNode));
        }

        return moviesList;
    }

    @Override
    public void onViewCreated(Bundle args, View view) {
        loadingBar = view.findViewById (R.id.loadingInitialMovies);
        moviesListView = view.findViewById(R.id.movieslistView);


        headerText = view.findViewById (R.id.txt_allMovies_header);

        // Reset so that a recreated view starts paging from the first page again.
        total = 0;
        offset = 0;
        loadMovies();
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    @Override
    public void onResult(Object result, int taskId) {
        if (result == null) return;
        switch (taskId) {
            case 1: // get movies
                try {
                    ObjectNode jsonResponse = (ObjectNode) mapper.readTree(result.toString());
                    List<Episodes.Movie> moviesList = parseMovies(jsonResponse);
                    showMovies (moviesList);
                    headerText.setText ("Recently Added ( " + total + " )");
                    // With total 250, the first page ends at 100, so page two asks for 100 to 200
                    // and page three for 200 to 250; after that offset equals total and the chain
                    // stops.
                    if (offset < total) {
                        loadNextPage();
                    }
                } catch (Exception e) {
                    // Only the first page reports a failure to the user; a bad later page is
                    // skipped silently.
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
                }
                // Runs on success and on failure so the spinner is hidden after the first page;
                // later pages (task 2) leave the visibility alone.
                onSignInDone();
                break;
            case 2:
                try {
                    ObjectNode jsonResponse = (ObjectNode) mapper.readTree(result.toString());
                    List<Episodes.Movie> moviesList = parseMovies(jsonResponse);
                    appendMovies (moviesList);
                    headerText.setText ("Recently Added ( " + total + " )");
                    if (offset < total) {
                        loadNextPage();
                    }
                } catch (Exception e) {
                    // a malformed page is skipped
                }
                break;

        }
    }

    public void showMovies(List<Episodes.Movie> moviesList) {
        // An empty page keeps the previous movies, so a reload that returns nothing does not clear
        // the list.
        if (!moviesList.isEmpty())
            movies = new ArrayList<>(moviesList);
        if (movies != null && getActivity() != null && !getActivity().isFinishing()) {
            moviesAdapter = new MovieAdapter(getActivity(), movies);
            moviesListView.setAdapter(moviesAdapter);
        }
    }

    public void appendMovies(List<Episodes.Movie> newMovies) {
        // Requires moviesAdapter to have been created by showMovies; while it is still null the
        // exception is caught in onResult and the page is dropped.
        moviesAdapter.addItems(new ArrayList<>(newMovies));
    }

    @Override
    public void onError(int taskId) {
        onSignInDone();
        loading = false;
        if (getActivity() == null)
            return;
        // The message appears only while this fragment is the current one in MainActivity.
        if (((MainActivity) getActivity()).getCurrentFragment() instanceof RecentlyAddedMoviesFragment)
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
    }

    public void loadMovies() {
        showLoading();
        // A fixed first page of 100 items; every following page comes from loadNextPage.
        BaseRequest request = ApiRequests.getRecentlyAddedMovies(0, 100);
        request.allowRedirects = true;
        RequestTask task = new RequestTask(request, this, 1, true);
        loading = true;
        task.start("");
    }

    public void showLoading() {
        loading = true;
        if (moviesListView == null) return;
        moviesListView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if (moviesListView != null) {
            moviesListView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }

    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void loadNextPage() {
        int start, end;
        // The window is 100 items wide unless fewer remain, in which case it is cut off at total;
        // start is offset in both branches.
        if ((offset + 100) <= total) {
            start = offset;
            end = offset + 100;
        } else {
            start = offset;
            end = total;
        }
        BaseRequest request = ApiRequests.getRecentlyAddedMovies(start, end);
        request.allowRedirects = true;
        RequestTask task = new RequestTask(request, this, 2, true);
        loading = true;
        task.start("");
    }

}
