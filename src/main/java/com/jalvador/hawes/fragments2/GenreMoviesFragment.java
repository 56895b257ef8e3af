/*
 * Lists the movies for a year passed in the arguments, fetched page by page and parsed with
 * Jackson into Episodes.Movie objects. loadMovies sends request id 1. Each reply's limits.total
 * and limits.end are stored in total and pageEnd. While pageEnd is below total, loadNextPage
 * fetches the next slice as id 2, and its movies are appended to the adapter. When the last page
 * has arrived, the first letters of all titles build a tappable strip that filters the list
 * through the adapter, and the adapter is rebuilt.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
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

public class GenreMoviesFragment extends SignInFragment2 implements RequestListener {
    /**
     * Argument key under which the caller stores the year string. onViewCreated reads it with
     * getSerializable.
     */
    public static String selectedYearKey = "SELECTEDYEAR";
    /**
     * One Jackson mapper is shared by all instances, and only readTree is used on it.
     */
    protected final static ObjectMapper mapper = new ObjectMapper();

    public String selectedYear;
    public MovieAdapter adapter;

    ListView moviesList;
    ProgressBar loadingProgress;
    TextView headerText;
    HorizontalScrollView alphabetScroll;
    LinearLayout alphabetIndex;

    ArrayList<Episodes.Movie> movies;
    public boolean loading;
    /**
     * total is the server's total count and pageEnd is the end index of the latest reply, both
     * taken from its limits object. Paging continues while pageEnd < total.
     */
    int total;
    int pageEnd;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_genremovies;
    }

    /**
     * Also overwrites total and pageEnd, so callers read them after parsing. A missing result or
     * limits node throws NullPointerException, which onResult's catch absorbs. A missing total or
     * end reads as 0 through path and asInt.
     */
    public List<Episodes.Movie> parseMovies(ObjectNode allRootNode){
        JsonNode allNode = allRootNode.get("result");
        total = allNode.get("limits").path("total").asInt();
        pageEnd =  allNode.get("limits").path("end").asInt();
        // A reply without a movies key gives an empty list, not null. The cast expects movies,
        // when present, to be an array.
        ArrayNode allEpisodes = (allNode.has("movies")) ? (ArrayNode)allNode.get("movies") : null;
        if(allEpisodes==null)
            return new ArrayList<Episodes.Movie>(0);

        ArrayList<Episodes.Movie> allMovies = new ArrayList<Episodes.Movie>(allEpisodes.size());
        for(JsonNode item : allEpisodes){
            Episodes.Movie newEn = new Episodes.Movie(item);
            allMovies.add(newEn);
        }
        return allMovies;

    }
    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        loadingProgress = (ProgressBar)rootView.findViewById(R.id.loadingInitialMoviesGenre);
        moviesList = (ListView) rootView.findViewById(R.id.moviesgenrelistView);
        headerText = (TextView)rootView.findViewById(R.id.txt_genre_header);
        alphabetScroll = (HorizontalScrollView) rootView.findViewById(R.id.alphabetscrollView);
        alphabetIndex = (LinearLayout)rootView.findViewById(R.id.alphabetindex);
        total = 0;
        pageEnd = 0;

        // The header shows the bare year until the first reply adds the count.
        selectedYear = (String)getArguments().getSerializable(selectedYearKey);
        headerText.setText(selectedYear);

        if(loading)
            showLoading();
        else
            loadMovies();
    }

    @Override
    public void prepareMenu(Menu menu){
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        settingsItem.setVisible(false).setEnabled(false);

        MenuItem addItem = menu.findItem(R.id.action_add);
        addItem.setVisible(false).setEnabled(false);
    }

    private void filterMovies(String text){
        if(adapter!=null && adapter.getFilter()!=null) {
            adapter.getFilter().filter(text);
            moviesList.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResult(Object result, int requestId) {
        // A null result is dropped, and the spinner stays up.
        if(result!=null ){
            switch (requestId){
                case 1: {
                    try {
                        // The result is read as JSON text through toString.
                        ObjectNode allRootNode = (ObjectNode) mapper.readTree(result.toString());
                        List<Episodes.Movie> allMovies = parseMovies(allRootNode);
                        // setMovies keeps the previous list when this page is empty, then binds a
                        // new adapter.
                        setMovies(allMovies);


                        headerText.setText(selectedYear+" ( "+total+" movies )");
                        // Only when the first reply already covers every row is the letter strip
                        // built from this branch.
                        if(pageEnd<total) {
                            loadNextPage();
                        }else{
                            MainActivity activity = (MainActivity) getActivity();
                            if (activity != null) {
                                ArrayList<Character> chars = new ArrayList<Character>();
                                Character ch;
                                for (Episodes.Movie item : movies) {
                                    // An empty or null title throws here, and the catch below then
                                    // skips building the strip and rebuilding the adapter.
                                    ch = item.title.charAt(0);
                                    chars.add(ch);
                                }

                                headerText.setText(selectedYear+" ( "+total+" movies )");
                                buildAlphabetIndex(chars);
                                refreshAdapter();
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Runs whether or not parsing succeeded, so the spinner clears after any
                    // non-null first reply.
                    onSignInDone();
                }
                break;
                case 2: {
                    // Page replies clear the flag at once, and a further loadNextPage sets it
                    // again.
                    loading = false;
                    try {
                        ObjectNode allRootNode = (ObjectNode) mapper.readTree(result.toString());
                        List<Episodes.Movie> allMovies = parseMovies(allRootNode);

                        // Later pages go into the existing adapter instead of replacing it.
                        appendMovies(allMovies);
                        if(pageEnd<total) {
                            loadNextPage();
                        }else {
                            MainActivity activity = (MainActivity) getActivity();
                            if (activity != null) {
                                ArrayList<Character> chars = new ArrayList<Character>();
                                Character ch;
                                for (Episodes.Movie item : movies) {
                                    ch = item.title.charAt(0);
                                    chars.add(ch);
                                }

                                headerText.setText(selectedYear+" ( "+total+" movies )");
                                buildAlphabetIndex(chars);
                                // A fresh adapter over the complete movies list replaces the one
                                // that pages were appended to.
                                refreshAdapter();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;

            }


        }
    }

    /**
     * Adds an All button and then one button for each run of equal initials, taken in list order,
     * so a letter appears more than once when titles aren't grouped by their first letter. This
     * method adds to the strip without clearing it first.
     */
    public void buildAlphabetIndex(ArrayList<Character> chars) {

        final TextView allView = new TextView(getContext());
        allView.setTextSize(20);
        allView.setTextColor(getResources().getColor(R.color.white));
        allView.setText("All");
        // Widths are fixed in pixels: 120 for All and 80 for each letter.
        LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        allView.setGravity(Gravity.CENTER);
        allView.setClickable(true);
        allView.setLayoutParams(params);

        allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getTouchables returns the clickable buttons in the strip, so each one is reset
                // before this one is highlighted.
                for( View tch:alphabetIndex.getTouchables()) {
                    tch.setBackgroundColor(getResources().getColor(R.color.command_black));
                }
                allView.setBackgroundColor(getResources().getColor(R.color.command_black_sel));
                filterMovies("");

            }
        });

        alphabetIndex.addView(allView);
        final ArrayList<String> alphabets = new ArrayList<String>();

        for(int i=0;i<chars.size();i++){
            Character letter = chars.get(i);
            String letterStr = "#";
            // Null initials and non-letters such as digits or punctuation all fall under #.
            if(letter!=null && !letter.toString().isEmpty()) {
                if(Character.isLetter(letter)) {
                    letterStr = letter.toString();
                }
            }

            // Adds an entry only when it differs from the last one added, ignoring case. For
            // example, initials A, a, B, 1, 2 give A, B, #. When i is 0, the check short-circuits
            // before the empty list is read.
            if(i==0 || !letterStr.toUpperCase().equalsIgnoreCase(alphabets.get(alphabets.size()-1).toUpperCase())) {
                alphabets.add(letterStr);
            }
        }

        for ( final String letter : alphabets ) {
            final TextView view = new TextView(getContext());
            view.setTextSize(20);
            view.setTextColor(getResources().getColor(R.color.white));
            view.setText(letter.toUpperCase());
            LinearLayout.LayoutParams params2 =  new LinearLayout.LayoutParams(80, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.gravity = Gravity.CENTER;
            view.setLayoutParams(params2);
            view.setClickable(true);
            view.setGravity(Gravity.CENTER);
            view.setBackground(getResources().getDrawable(R.drawable.selector_focused));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.setSelected(true);
                    for( View tch:alphabetIndex.getTouchables()) {
                        tch.setBackgroundColor(getResources().getColor(R.color.command_black));
                    }
                    view.setBackgroundColor(getResources().getColor(R.color.command_black_sel));

                    // Passes the letter in the case it was stored, and # is passed as is, so
                    // matching is left to MovieAdapter's filter.
                    filterMovies(letter);

                }
            });
            alphabetIndex.addView(view);
        }

    }

    public void setMovies(List<Episodes.Movie> movies){
        // An empty list leaves this.movies unchanged, so an empty reply keeps the earlier movies
        // and still rebinds an adapter over them.
        if(!movies.isEmpty()) {
            this.movies = new ArrayList<Episodes.Movie>(movies);
        }
        if(this.movies!=null && getActivity() != null && !getActivity().isFinishing()) {
            adapter = new MovieAdapter(getActivity(), this.movies);
            moviesList.setAdapter(adapter);

        }
    }

    @Override
    public int getPaneId() {
        return R.string.Movies;
    }


    /**
     * Assumes setMovies already created both movies and adapter. A follow-up page arriving before
     * that throws NullPointerException. The adapter shares movies, so it grows both.
     */
    public void appendMovies(List<Episodes.Movie> movies){
        adapter.addItems(new ArrayList<Episodes.Movie>(movies));
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }
    @Override
    public void onError(int requestId) {
        onSignInDone();
        loading = false;

        MainActivity activity = (MainActivity)getActivity();
        if(activity!=null){
            activity.showMessage(R.string.connectionerror);
        }
    }


    public void loadMovies() {

        showLoading();
        // Asks for rows 0 to 99999 in one request. Paging follows only if the reply's end falls
        // short of its total.
        BaseRequest request = ApiRequests.moviesByYearRequest(selectedYear, 0, 99999);
        RequestTask loadSignInfo = new RequestTask(request,this, 1,true);
        loading = true;
        loadSignInfo.start("");

    }

    public void showLoading(){
        loading = true;
        if(moviesList!=null) {
            // INVISIBLE keeps the list's layout space while the spinner shows.
            moviesList.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onSignInDone() {
        loading = false;
        if(moviesList!=null) {
            moviesList.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void loadNextPage(){
        BaseRequest request;
        // Pages hold 100 rows, capped at total. For example, pageEnd 100 and total 250 fetch
        // 100–200 and then 200–250.
        if(pageEnd+100<=total){
            request = ApiRequests.moviesByYearRequest(selectedYear,pageEnd,(pageEnd+100));
        }else{
            request = ApiRequests.moviesByYearRequest(selectedYear, pageEnd, total);

        }

        RequestTask loadSignInfo = new RequestTask(request,this, 2,true);
        loading = true;
        loadSignInfo.start("");
    }
    public void refreshAdapter(){
        if(this.movies!=null && getActivity() != null && !getActivity().isFinishing()) {
            adapter = new MovieAdapter(getActivity(), this.movies);
            moviesList.setAdapter(adapter);

        }
    }

}
