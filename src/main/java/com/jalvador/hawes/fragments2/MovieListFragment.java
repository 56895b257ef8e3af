/*
 * Shows the full movie catalogue in a list that is fetched in pages and filtered by a strip of
 * initials. loadFirstPage sends request 1. onResult passes each response through parseMovies,
 * which records the server's total and end index. While the end index is below the total, onResult
 * then calls loadNextPage, which sends request 2. On the last page it caches the list in
 * MainActivity.songItems, builds the alphabet index and rebinds the adapter. onViewCreated reuses
 * that cache when it is present, so reopening the fragment sends no request.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalvador.hawes.adapters2.MovieAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.media.Episodes;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;
import java.util.List;

public class MovieListFragment extends SignInFragment2 implements RequestListener {
    protected static final ObjectMapper mapper = new ObjectMapper();
    public MovieAdapter adapter;
     ListView listView;
    /**
     * Null until a non-empty first page arrives or the activity cache is reused; on the last page
     * this exact list object is stored as MainActivity.songItems.
     */
    ArrayList<Episodes.Movie> movies;
   public  boolean loading;
    ProgressBar loadingProgress;
     HorizontalScrollView alphabetScroll;
    LinearLayout alphabetIndex;
     /**
      * Both come from result.limits of the latest response, and paging continues while endIndex is
      * below total.
      */
     int total;
     int endIndex;
    TextView headerText;


    public MovieListFragment() {

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_movies;
    }

    /**
     * Reads result.limits.total and result.limits.end into the fields before it looks at the
     * movies. The caller's paging check therefore sees the counts even when the page has no
     * "movies" array and an empty list comes back. A missing "result" or "limits" throws, and
     * onResult's catch absorbs it.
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
        alphabetScroll = (HorizontalScrollView) v.findViewById(R.id.alphabetscrollView);
        alphabetIndex = (LinearLayout) v.findViewById(R.id.alphabetindex);
        headerText = (TextView) v.findViewById(R.id.txt_allMovies_header);
        // Cleared so paging state from an earlier view does not carry over; parseMovies sets both
        // again from the first response.
        total = 0;
        endIndex = 0;

        // The activity keeps the fully loaded list across fragment instances. When it is present,
        // the index and adapter are rebuilt from it and no request is sent.
        if (((MainActivity) getActivity()).songItems == null)
        {
           loadFirstPage();
        }
        else {
            ArrayList<Character> chars = new ArrayList<>();

            movies = ((MainActivity) getActivity()).songItems;
            for (Episodes.Movie song: movies)
            {
                // Only the first character of each title feeds the index.
                chars.add(song.title.charAt(0));
            }

            headerText.setText("All Movies ( " + movies.size() + " )");
            buildAlphabetIndex(chars);
            refreshAdapter();
            // Hides the spinner and clears loading, as the request path does after its first
            // response.
            onSignInDone();
        }



    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);

    }


    @Override
    public void onError(int requestId) {
        // Runs first so the spinner is hidden even if the fragment has lost its activity; the
        // error message is shown only while attached.
        onSignInDone();
        loading = false;
        if (((MainActivity) getActivity()) != null) {
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
        }
    }

    @Override
    public void onResult(Object result, int requestId) {
        // A null response returns early and leaves the spinner and the loading flag as they were.
        if (result == null) {
            return;
        }

        switch (requestId) {
            // Request 1 is the first page, which replaces the list and the adapter. Any exception
            // from parsing or the cast is caught and dropped, and onSignInDone still runs, so the
            // spinner is hidden either way.
            case 1:
                try {

                    setMovies(parseMovies((ObjectNode) mapper.readTree(result.toString())));
                    // Shows the server's total before the later pages arrive; it is replaced by
                    // the real list size once the last page is in.
                    headerText.setText("All Movies ( " + total + " )");
                    // With end 100 and total 320, pages are requested until end reaches 320; the
                    // cache and the index are built only after that last page.
                    if (endIndex < total)
                    {
                        loadNextPage();
                    }
                    else{


                        // When the fragment is detached, neither the cache nor the index is
                        // updated.
                        if (((MainActivity) getActivity()) != null) {
                            ((MainActivity) getActivity()).songItems = movies;
                            ArrayList<Character> chars = new ArrayList<>();

                            for (Episodes.Movie song : movies) {
                                chars.add(song.title.charAt(0));
                            }
                            headerText.setText("All Movies ( " + movies.size() + " )");
                            buildAlphabetIndex(chars);
                            refreshAdapter();
                        }
                    }
                } catch (Exception e) {

                }
                onSignInDone();
                break;
            // Request 2 is each later page, whose movies are added through the existing adapter.
            // onSignInDone is not called here because the first page already hid the spinner.
            case 2:
                try {

                    appendMovies(parseMovies((ObjectNode) mapper.readTree(result.toString())));


                    if (endIndex < total) {
                        loadNextPage();

                    } else {
                        if (((MainActivity) getActivity()) != null) {
                            ((MainActivity) getActivity()).songItems = movies;
                            ArrayList<Character> chars = new ArrayList<>();

                            for (Episodes.Movie song : movies) {
                                chars.add(song.title.charAt(0));
                            }
                            headerText.setText("All Movies ( " + movies.size() + " )");
                            buildAlphabetIndex(chars);
                            refreshAdapter();
                        }
                    }
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * The "All" button passes an empty string; letter buttons pass their entry, which may be
     * lowercase or "#". Until an adapter exists this does nothing.
     */
    private void filterMovies(String letter) {


        if (adapter == null || adapter.getFilter() == null) {
            return;
        }

        adapter.getFilter().filter(letter);
        listView.setVisibility(View.VISIBLE);

    }


    /**
     * Adds an "All" button 120 px wide, then one 80 px button per entry, after any views
     * alphabetIndex already holds. Clicking any button paints every touchable in the strip the
     * plain colour and the clicked one the selected colour, then filters.
     */
    public void buildAlphabetIndex(ArrayList<Character> immun_alpha) {


        final TextView allButton = new TextView(getContext());
        allButton.setTextSize(20);
        allButton.setTextColor(getResources().getColor(R.color.white));
        allButton.setText("All");
        LinearLayout.LayoutParams allParams = new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.MATCH_PARENT);
        allParams.gravity = Gravity.CENTER;
        allButton.setGravity(Gravity.CENTER);
        allButton.setClickable(true);
        allButton.setLayoutParams(allParams);
        allButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               for(View lettersBtn: alphabetIndex.getTouchables())
               {
                   lettersBtn.setBackgroundColor(getResources().getColor(R.color.command_black));
               }
                allButton.setBackgroundColor(getResources().getColor(R.color.command_black_sel));
                filterMovies("");

            }
        });
        alphabetIndex.addView(allButton);

        // one entry per run of equal initials; non-letters are grouped under "#"
        ArrayList<String> alphabets = new ArrayList<String>();
        // Initials a, A, b, 1, 2, c give a, b, #, c, shown as A, B, #, C. Only neighbouring
        // duplicates merge, so an unsorted list can repeat a letter.
        for (int i = 0; i < immun_alpha.size(); i++) {
            Character c = immun_alpha.get(i);
            String s = null;
            if (c != null && !c.toString().isEmpty() && Character.isLetter(c)) {
                s = c.toString();
            } else {
                s = "#";
            }

            // The comparison with the last kept entry ignores case, and the i == 0 test keeps
            // alphabets.get from running on an empty list.
            if (i == 0 || !(s.toUpperCase()).equalsIgnoreCase(alphabets.get(alphabets.size() - 1).toUpperCase())) {
                alphabets.add(s);
            }
        }

        for (final String s : alphabets) {
            final TextView letterButton = new TextView(getContext());
            letterButton.setTextSize(20);
            letterButton.setTextColor(getResources().getColor(R.color.white));
            letterButton.setText(s.toUpperCase());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            letterButton.setLayoutParams(params);
            letterButton.setClickable(true);
            letterButton.setGravity(Gravity.CENTER);
            letterButton.setBackground(getResources().getDrawable(R.drawable.selector_focused));
            letterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The background colour set just below replaces the selector drawable given to
                    // this button.
                    letterButton.setSelected(true);
                    for(View lettersBtn: alphabetIndex.getTouchables())
                    {
                        lettersBtn.setBackgroundColor(getResources().getColor(R.color.command_black));
                    }
                    letterButton.setBackgroundColor(getResources().getColor(R.color.command_black_sel));

                    filterMovies(s);
                }
            });

            alphabetIndex.addView(letterButton);
        }
    }


    /**
     * An empty page keeps the previous list rather than clearing it. Otherwise the list is copied
     * and a new adapter is bound, but only while the activity is alive and not finishing.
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
     * The adapter was made over the fragment's list, so adding through it grows both.
     */
    public void appendMovies(List<Episodes.Movie> movies) {
        adapter.addItems(new ArrayList<Episodes.Movie>(movies));
    }

    public void loadFirstPage() {
        showLoading();

        // The first request asks for items 0 to 99999, and the limits in the response decide
        // whether loadNextPage runs afterwards.
        BaseRequest request = ApiRequests.getMovies(0,99999);
        request.rawResponse = true;
        RequestTask task = new RequestTask(request, this, 1, true);
        loading = true;
        task.start("");
    }
    /**
     * Asks for the next block of up to 100 items, capped at total. With end 250 and total 320, 350
     * exceeds 320, so items 250 to 320 are requested.
     */
    public void loadNextPage() {
        BaseRequest request;
        if (endIndex+100 <= total)
            request = ApiRequests.getMovies(endIndex,endIndex+100);
        else
            request = ApiRequests.getMovies(endIndex,total);

        request.rawResponse = true;
        RequestTask task = new RequestTask(request, this, 2, true);
        loading = true;
        task.start("");
    }


    /**
     * Rebinds a new adapter over movies; it is skipped while movies is null or the activity is
     * gone or finishing.
     */
    public void refreshAdapter(){

        if (movies != null && getActivity() != null && !getActivity().isFinishing())
        {
            adapter = new MovieAdapter(getActivity(), movies);
            listView.setAdapter(adapter);
        }

    }


    @Override
    public void onSignInDone() {
        loading = false;
        // listView is null before onViewCreated, and loadingProgress is set in the same step, so
        // one check covers both.
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }



    /**
     * INVISIBLE keeps the list's space in the layout while the spinner shows.
     */
    public void showLoading() {
        loading = true;
        if (listView != null) {
            listView.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }
}
