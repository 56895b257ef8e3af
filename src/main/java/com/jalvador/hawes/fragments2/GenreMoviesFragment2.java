/*
 * Shows the movies of one genre in a list, under a header with the genre and its movie count and
 * above a horizontal strip of letter buttons that filter the list. onViewCreated reads the genre
 * from the arguments and, unless a load is already flagged, calls loadAllMovies, which sends
 * request code 1. onResult parses each reply through parseMovies, which also updates totalCount
 * and endIndex, and keeps requesting further pages with code 2 while endIndex is below totalCount.
 * After the last page, the first letters of the titles in movies feed buildAlphabetIndex and the
 * adapter is rebuilt. The loading flag and the progress bar are shared by the request callbacks,
 * showLoading and onSignInDone.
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
import com.jalvador.hawes.data.media.Episodes.Movie;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RequestListener so the request tasks started here report back through onResult and
 * onError, along with the code each was started with.
 */
public class GenreMoviesFragment2 extends SignInFragment2 implements RequestListener {

    ListView moviesList;
    /**
     * Set whenever a request is started or showLoading runs; cleared by onSignInDone, onError and
     * the last page of a paged load.
     */
    boolean loading;
    ProgressBar loadingBar;

    /**
     * Argument key under which the genre name is expected as a Serializable; onViewCreated reads
     * it.
     */
    public static String genreKey = "SELECTEDGENRE";

    /**
     * Both are overwritten from each reply's limits by parseMovies; endIndex is where the next
     * page request starts.
     */
    int totalCount;
    int endIndex;
    /**
     * Replaced only by setMovies, and only when it receives a non-empty list.
     */
    ArrayList<Movie> movies;

    public MovieAdapter adapter;

    public String genre;

    TextView genreHeader;
    HorizontalScrollView alphabetScroll;
    LinearLayout alphabetIndex;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_genremovies ;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }
    @Override
    public int getPaneId() {
        return R.string.Movies;
    }

    @Override
    public void prepareMenu(final Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }


    /**
     * Static, so one mapper is shared by every instance of this fragment.
     */
    protected final static ObjectMapper mapper = new ObjectMapper();

    /**
     * Code 1 is the first load and code 2 a follow-up page; a null result is ignored for both.
     */
    @Override
    public void onResult(Object result,int requestCode) {
        if(result != null){
            switch (requestCode) {
                case 1: {
                    try {
                        // The reply text must parse as a JSON object, or the cast throws and the
                        // catch below drops the reply.
                        ObjectNode moviesNode = (ObjectNode) mapper.readTree(result.toString());
                        this.setMovies(this.parseMovies(moviesNode));
                        // For genre "Drama" with a total of 250 this shows "Drama ( 250 movies )".
                        genreHeader.setText(genre +" ( "+totalCount+" movies )" );

                        // If the first reply reports end 100 and total 250, loadNextPage asks for
                        // 100 to 200 and then 200 to 250, after which endIndex equals totalCount
                        // and the index is built.
                        if(endIndex< totalCount){
                            loadNextPage();
                        }else{
                            MainActivity mainPage;
                            // getActivity is null once the fragment is detached, so the index and
                            // adapter are left alone then.
                            if ((mainPage = (MainActivity)getActivity()) != null) {
                                ArrayList<Character> chars = new ArrayList<>( );
                               for(Movie movie : movies){
                                   // An empty title makes charAt throw; the catch below then skips
                                   // the index and the adapter refresh.
                                   chars.add( movie.title.charAt(0));
                               }

                                genreHeader.setText(genre +" ( "+totalCount+" movies )" );
                                buildAlphabetIndex( chars);
                                refreshAdapter();
                            }

                        }

                    } catch (Exception ignored) {
                    }
                    // Runs after the try whether or not parsing worked, so the progress bar is
                    // hidden and the list shown either way.
                    onSignInDone();
                    break;
                }
                case 2: {
                    try {
                        ObjectNode moviesNode = (ObjectNode) mapper.readTree(result.toString());
                        this.appendMovies(this.parseMovies(moviesNode));
                        if(endIndex< totalCount){
                            loadNextPage();
                        }else{
                            // This branch does not call onSignInDone, so only the last page clears
                            // loading here.
                            loading = false;
                            MainActivity mainPage;
                            if ((mainPage = (MainActivity)getActivity()) != null) {
                                ArrayList<Character> chars = new ArrayList<>( );
                                for(Movie movie : movies){
                                    chars.add( movie.title.charAt(0));
                                }

                                genreHeader.setText(genre +" ( "+totalCount+" movies )" );
                               buildAlphabetIndex( chars);
                                refreshAdapter();
                             }
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                }
            }
        }
    }

    /**
     * Adds an "All" button first, then one button per entry in letters, in the order the titles
     * arrive.
     */
    public void buildAlphabetIndex(ArrayList<Character> chars){
        final TextView view = new TextView(getContext());
        view.setTextSize(20);
        view.setTextColor(getResources().getColor(R.color.white));
        view.setText("All");
        // Widths are in pixels: 120 for "All", 80 for each letter button.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120,ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity= Gravity.CENTER;
        view.setGravity(Gravity.CENTER);
        view.setClickable(true);
        view.setLayoutParams(lp);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTouchables returns the clickable children, so every button is reset to the
                // unselected color before this one is marked.
                for(View aview : alphabetIndex.getTouchables())
                {
                    aview.setBackgroundColor(getResources().getColor(R.color.command_black));
                }
                view.setBackgroundColor(getResources().getColor(R.color.command_black_sel));
                applyFilter("");
            }
        });
        alphabetIndex.addView(view);
        ArrayList<String> letters = new ArrayList<>();

        // one entry per run of equal first letters; non-letters are grouped under "#"
        for(int i=0; i<chars.size();i++)
        {
            String craracter = "#";
            if(chars.get(i)!=null && !chars.get(i).toString().isEmpty() && Character.isLetter(chars.get(i))) { craracter = chars.get(i).toString(); }
            // The i==0 test keeps letters.get from running on an empty list. For first letters a,
            // A, B, 3, !, c the entries become a, B, #, c and the buttons show A, B, #, C; a
            // letter that comes back after other letters gets a second button.
            if(i==0 || !craracter.toUpperCase().equalsIgnoreCase(letters.get(letters.size()-1).toUpperCase())){
                letters.add(craracter);}

        }
        for(final String b : letters){
            final TextView view1 = new TextView(getContext());
            view1.setTextSize(20);
            view1.setTextColor(getResources().getColor(R.color.white));
            view1.setText(b.toUpperCase());
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(80,ViewGroup.LayoutParams.MATCH_PARENT);
            lp1.gravity= Gravity.CENTER;
            view1.setLayoutParams(lp1);
            view1.setClickable(true);
            view1.setGravity(Gravity.CENTER);
            view1.setBackground(getResources().getDrawable(R.drawable.selector_focused));
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {view1.setSelected(true);
                    for(View aview : alphabetIndex.getTouchables())
                    {
                        aview.setBackgroundColor(getResources().getColor(R.color.command_black));
                    }
                    view1.setBackgroundColor(getResources().getColor(R.color.command_black_sel));
                    // Filters on the entry as stored, before upper-casing, for example "a", or "#"
                    // for the non-letter group.
                    applyFilter(b);

                }
            });
            alphabetIndex.addView(view1);
        }
    }


    /**
     * Does nothing before an adapter exists; otherwise it also shows the list in case a loading
     * state left it hidden.
     */
    private void applyFilter(String search)
    {
        if(adapter!=null && adapter.getFilter()!=null){
            adapter.getFilter().filter(search);
            moviesList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears loading and hides the progress bar even if the activity is gone; the error message
     * needs an attached MainActivity.
     */
    @Override
    public void onError(int requestCode) {
        onSignInDone();
        loading = false;
        MainActivity mainPage;
        if ((mainPage = (MainActivity)getActivity()) != null) {
            mainPage.showMessage(R.string.connectionerror);
        }
    }

    /**
     * An empty list keeps the previous movies field, yet the adapter is still rebuilt from it when
     * it is not null; nothing is bound while the activity is missing or finishing.
     */
    public void setMovies(List<Movie> movies)
    {
        if(!movies.isEmpty()) {
            this.movies = new ArrayList<>(movies);

        }
        if(this.movies != null && getActivity()!=null && !getActivity().isFinishing()) {
            adapter = new MovieAdapter(getActivity(),this.movies );
            moviesList.setAdapter(adapter);
        }
    }
    /**
     * Requires adapter to exist already, as set by setMovies when the code 1 reply was handled.
     */
    public void appendMovies(List<Movie> movies)

    {
        adapter.addItems (new ArrayList<Movie>( movies));

    }
    /**
     * Expects a reply shaped like {"result":{"limits":{"total":250,"end":100},"movies":[...]}};
     * result and limits must be present, while a missing total or end reads as 0 through path and
     * asInt.
     */
    public List<Movie> parseMovies(ObjectNode result)
    {
        JsonNode res = result.get("result");
        totalCount = res.get("limits").path("total").asInt();
        endIndex  = res.get("limits").path("end").asInt();
        ArrayNode node = null;
        if(res.has("movies")){
            // movies must be a JSON array or the cast throws; with no movies key an empty list is
            // returned, but the counts are still updated.
            node = (ArrayNode) res.get("movies");}
        if (node == null) return new ArrayList<Movie>(0);
        List<Movie> movies = new ArrayList<Movie>(node.size());
        for (JsonNode n : node) {
            Movie vid = new Movie(n);

            movies.add(vid);
        }
        return movies;
    }

    /**
     * getArguments must be non-null. If loading is already set, a request from an earlier view is
     * assumed pending and only the spinner is shown.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {

        loadingBar = (ProgressBar) view.findViewById(R.id.loadingInitialMoviesGenre);
        moviesList = (ListView) view.findViewById(R.id.moviesgenrelistView);
        genreHeader = (TextView) view.findViewById(R.id.txt_genre_header);
        alphabetScroll = (HorizontalScrollView) view.findViewById(R.id.alphabetscrollView);
        alphabetIndex = (LinearLayout) view.findViewById(R.id.alphabetindex);
        totalCount = 0;
        endIndex = 0;
        Bundle args  = getArguments();
        genre = (String) args.getSerializable(genreKey);
        genreHeader.setText(genre);
        if(loading) {showLoading(); }
        else {loadAllMovies();}

    }

    public GenreMoviesFragment2(){

    }
    public void loadAllMovies()
    {
        showLoading();
        BaseRequest baseRequest = ApiRequests.moviesByGenreRequest(genre,0,99999);
        // Code 1 sends the reply to the first-load branch of onResult.
        RequestTask task = new RequestTask(baseRequest, this, 1, true);
        loading = true;
        task.start("");
    }

    /**
     * Sets loading even before the views exist; the views are only toggled once onViewCreated has
     * found them.
     */
    public void showLoading() {
        loading = true;
        if(moviesList!=null ) {
            moviesList.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onSignInDone() {
        loading = false;
        if(moviesList!=null){
            moviesList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * With endIndex 100 and total 250 this requests 100 to 200; with endIndex 200 it requests 200
     * to 250. Code 2 routes the reply to appendMovies.
     */
    public void loadNextPage(){
        // next page of at most 100 movies, capped at the total count
        BaseRequest baseRequest =endIndex+100<=totalCount? ApiRequests.moviesByGenreRequest(genre,endIndex,endIndex+100):ApiRequests.moviesByGenreRequest(genre,endIndex,totalCount);
        RequestTask task = new RequestTask(baseRequest, this, 2, true);
        loading = true;
        task.start("");


    }
    /**
     * Builds a new adapter over movies each time, under the same activity guard as setMovies.
     */
    public void refreshAdapter(){
        if(movies!=null && getActivity()!=null && !getActivity().isFinishing()){
            adapter = new MovieAdapter(getActivity(),this.movies );
            moviesList.setAdapter(adapter);

        }
    }

}
