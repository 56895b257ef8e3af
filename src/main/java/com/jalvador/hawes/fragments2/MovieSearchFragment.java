/*
 * Runs a text search for movies and lists the matches, fetching further results in pages. search
 * sends the first page and loadNextPage sends each later one. Each request id keeps its kind in
 * the last digit (1 for the first page, 2 for a later page) and the search generation above it.
 * onResult drops any response whose generation is not the latest, so pages from an earlier search
 * never mix into the current list.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class MovieSearchFragment extends SignInFragment2 implements RequestListener {
    protected static final ObjectMapper mapper = new ObjectMapper();
    public MovieAdapter adapter;
     ListView listView;
    ArrayList<Episodes.Movie> movies;
   public  boolean searching;
    ProgressBar loadingProgress;
     int total;
     int endIndex;
    /**
     * Incremented by each search; because it starts at 0, the first search uses generation 1.
     */
    private int searchGeneration;
    TextView headerText;
    private EditText searchInput = null;
    Button searchButton = null;


    public MovieSearchFragment() {

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_moviesearch;
    }

    /**
     * Sets total and endIndex from result.limits before reading the movies, and returns an empty
     * list when there is no "movies" array.
     */
    public List<Episodes.Movie> parseMovies(ObjectNode p) {
        JsonNode result = p.get("result");
        total = result.get("limits").path("total").asInt();
        endIndex = result.get("limits").path("end").asInt();


        ArrayNode a = null;
        if (result.has("movies")) {
            a = (ArrayNode) result.get("movies");
        }
        if (a == null) {
            return new ArrayList<>(0);
        }
        List<Episodes.Movie> songs = new ArrayList<>(a.size());
        for (JsonNode jsonNode : a) {
            songs.add(new Episodes.Movie(jsonNode));
        }
        return songs;
    }

    @Override
    public int getPaneId() {
        return R.string.Movies;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    @Override
   public void onViewCreated(Bundle savedInstanceState,View v) {
        loadingProgress = (ProgressBar) v.findViewById(R.id.loadingInitialMovies);
        listView = (ListView) v.findViewById(R.id.movieslistView);
        headerText = (TextView) v.findViewById(R.id.txt_allMovies_header);
        total = 0;
        endIndex = 0;
        searchInput = (EditText) v.findViewById(R.id.edtSearch);
        searchButton = (Button) v.findViewById(R.id.searchBtn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });





    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);

    }


    @Override
    public void onError(int requestId) {
        onSignInDone();
        searching = false;
        if (((MainActivity) getActivity()) != null) {
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
        }
    }

    @Override
    public void onResult(Object result, int requestId) {
        // The third search has generation 3, so its first page is id 31 and later pages are 32. A
        // late reply with id 22 from the second search gives 22 / 10 = 2 and is ignored.
        if (result == null || requestId / 10 != searchGeneration) {
            return;
        }

        switch (requestId % 10) {
            // Parse errors are caught and dropped, and the spinner is hidden after the first page
            // in any case. Unlike the full list, paging here ends without caching or building an
            // index.
            case 1:
                try {

                    setMovies(parseMovies((ObjectNode) mapper.readTree(result.toString())));
                    // The header shows the server's match count, not the number of matches loaded
                    // so far.
                    headerText.setText("All Movies ( " + total + " )");
                    if (endIndex < total)
                    {
                        loadNextPage();
                    }
                } catch (Exception e) {

                }
                onSignInDone();
                break;
            case 2:
                try {

                    appendMovies(parseMovies((ObjectNode) mapper.readTree(result.toString())));


                    if (endIndex < total) {
                        loadNextPage();

                    }
                } catch (Exception e) {

                }
                break;
        }
    }





    /**
     * An empty first page keeps this.movies from an earlier search, and a new adapter is bound
     * over that list while the activity is alive.
     */
    public void setMovies(List<Episodes.Movie> movies) {
        if (!movies.isEmpty()) {
            this.movies = new ArrayList<>(movies);
        }
        if (this.movies != null && getActivity() != null && !getActivity().isFinishing()) {
            adapter = new MovieAdapter(getActivity(), this.movies);
            listView.setAdapter(adapter);

        }
    }

    /**
     * Adds to the adapter bound by setMovies and is called only for request kind 2, which follows
     * a first page.
     */
    public void appendMovies(List<Episodes.Movie> movies) {
        adapter.addItems(new ArrayList<Episodes.Movie>(movies));
    }

    public void search() {
        // An empty box sends nothing and leaves the current list unchanged.
        if (searchInput.getText().toString().isEmpty())
            return;
        showLoading();

        BaseRequest request = ApiRequests.searchMovies(searchInput.getText().toString(), 0, 100);
        request.rawResponse = true;
        // Incremented before the id is built, so this search and its later pages share the new
        // generation.
        searchGeneration++;
        RequestTask task = new RequestTask(request, this, 1 + 10 * searchGeneration, true);
        searching = true;
        task.start("");
    }
    /**
     * Each page reads the query from the input box again instead of keeping it from search(). The
     * block runs from endIndex to the smaller of endIndex + 100 and total, so end 100 and total
     * 140 give 100 to 140.
     */
    public void loadNextPage() {
        BaseRequest request;
        if (endIndex+100 <= total)
            request = ApiRequests.searchMovies(searchInput.getText().toString(),endIndex,endIndex+100);
        else
            request = ApiRequests.searchMovies(searchInput.getText().toString(),endIndex,total);

        request.rawResponse = true;
        RequestTask task = new RequestTask(request, this, 2 + 10 * searchGeneration, true);
        searching = true;
        task.start("");
    }



    @Override
    public void onSignInDone() {
        searching = false;
        // listView is null before onViewCreated, and loadingProgress is set alongside it.
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }



    public void showLoading() {
        searching = true;
        if (listView != null) {
            listView.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }
}
