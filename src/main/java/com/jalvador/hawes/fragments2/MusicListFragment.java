/*
 * Shows a media server's music library as a song list or an album or artist grid, chosen by the
 * navigation mode argument, with a strip of letter buttons and a search box that filter the shown
 * adapter. onViewCreated restores the list from the MainActivity cache or, when that is empty,
 * sends a request whose JSON reply onResult parses, caches on the activity and binds. The chosen
 * letter is kept in the static letterFilter and in the arguments, and is prefixed to any search
 * text before it reaches the adapter filter. The loading flag is set by showLoading and the load
 * methods and cleared by onSignInDone and onError, so a view rebuilt while a request is pending
 * waits for that reply.
 */
package com.jalvador.hawes.fragments2;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import com.jalvador.hawes.adapters2.AlbumAdapter;
import com.jalvador.hawes.adapters2.ArtistAdapter;
import com.jalvador.hawes.adapters2.SongAdapter2;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.media.MediaCollections;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class MusicListFragment extends SignInFragment2 implements RequestListener {

	/**
	 * Argument keys read in onViewCreated; ARG_LETTER is also written back whenever a letter or
	 * "All" is tapped, so the choice survives a rebuilt view.
	 */
	public  static String ARG_PLAYLIST_SELECTED="PLAYLISTSELECTED";
	public static String ARG_ENGINE_SELECTED="ENGINESELECTED";
    public static String ARG_NAVIGATION_MODE="NAVIGATIONMODE";
    public static String ARG_LETTER="LETTER";

	/**
	 * Static, so one value is shared by every instance of this fragment; it may be null when the
	 * argument was never set, which appendFilter allows for.
	 */
	static String letterFilter="";

    /**
     * One Jackson mapper shared by all instances, used in onResult to turn the reply string into a
     * tree.
     */
    protected static final ObjectMapper mapper = new ObjectMapper();
	
	ListView songList;
	GridView gridView;


    SongAdapter2 songAdapter;
    AlbumAdapter albumAdapter;
    ArtistAdapter artistAdapter;

    HorizontalScrollView alphabetScroll;
    LinearLayout alphabetIndex;

    ProgressBar loadingBar;

    /**
     * Filled from result.limits by parseSongs and parseArtists; parseAlbums leaves them as they
     * were.
     */
    int totalCount=0;
    int endCount=0;

    /**
     * True while a load request is pending; onViewCreated checks it so a rebuilt view shows the
     * spinner instead of sending a second request.
     */
    public boolean loading=false;

    /**
     * The lists last bound; each also lives on MainActivity as selectedItems, albumItems or
     * artistItems, which is the cache restoreFromCache reads.
     */
    ArrayList<MediaCollections.Song> songs;
    ArrayList<MediaCollections.Album> albums;
    ArrayList<MediaCollections.Artist> artists;

    /**
     * Expected to be "songs", "albums" or "artists", compared without case; other values make most
     * methods do nothing.
     */
    String navigationMode;

    MediaDevice engine;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_musiclist;
    }

    /**
     * Views must be found before the arguments are read, because showLoading and restoreFromCache
     * touch them straight away.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View contentView) {

        loadingBar=(ProgressBar) contentView.findViewById(R.id.loadingSongs);
        songList=(ListView) contentView.findViewById(R.id.mllistView);
        gridView=(GridView) contentView.findViewById(R.id.gridview);
        alphabetScroll=(HorizontalScrollView) contentView.findViewById(R.id.alphabetscrollView);
        alphabetIndex=(LinearLayout)contentView.findViewById(R.id.alphabetindex);

        engine = (MediaDevice) getArguments().getSerializable(MusicListFragment.ARG_ENGINE_SELECTED);
        navigationMode = (String) getArguments().getSerializable(MusicListFragment.ARG_NAVIGATION_MODE);

        // The static filter is cleared first, then replaced by the stored letter, which may be
        // null when no letter was saved.
        letterFilter="";
        letterFilter = (String) getArguments().getSerializable(MusicListFragment.ARG_LETTER);

        // A pending request will call bindAdapters itself when it answers, so only the spinner is
        // shown here.
        if (loading){
            showLoading();
        } else {
            restoreFromCache();
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {


        // The search listener is wired only when a mode is set, but the search item is still made
        // visible below in every case.
        if (navigationMode!=null && !navigationMode.isEmpty()){
            setupSearch(menu);
        }

        menu.findItem(R.id.action_settings)
                .setVisible(false)
                .setEnabled(false);

        menu.findItem(R.id.action_add)
                .setVisible(false)
                .setEnabled(false);

        menu.findItem(R.id.action_search)
                .setVisible(true)
                .setEnabled(true);

    }



    /**
     * Reads result.limits and result.songs; a missing "result" or "limits" node makes get return
     * null and the call throws, which onResult catches and reports as a connection error.
     */
    public ArrayList<MediaCollections.Song> parseSongs(ObjectNode node){

        ArrayNode rootArray=null;
        JsonNode rootNode=node.get("result");

        // path() yields a missing node rather than null, so an absent total or end gives 0 through
        // asInt.
        totalCount = rootNode.get("limits").path("total").asInt();
        endCount = rootNode.get("limits").path("end").asInt();

        // Without a "songs" key an empty list is returned and the letter strip is not rebuilt.
        if (rootNode.has("songs")){
            rootArray = (ArrayNode) rootNode.get("songs");
        }

        if (rootArray!=null){

            ArrayList<MediaCollections.Song> newList = new ArrayList<>(rootArray.size());
            ArrayList<Character> alphabet = new ArrayList<>();

            for (JsonNode tmpNode: rootArray){

                MediaCollections.Song song = new MediaCollections.Song(tmpNode);
                newList.add(song);

                // First character of each name, in reply order, feeds the letter strip; a name
                // such as "Abba" adds 'A'.
                alphabet.add(song.name.charAt(0));

            }

            buildAlphabetIndex(alphabet);

            return newList;

        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * Codes 1, 4 and 5 come from the three load methods; code 3 from runRequest falls through the
     * switch and its reply is ignored.
     */
    @Override
    public void onResult(Object result, int resultCode) {

        if (result == null) return;

        switch(resultCode){
            case 1:
            case 4:
            case 5:
                try {

                    // The navigation mode, not the result code, picks the parser, so the reply is
                    // read as whatever list this fragment shows.
                    if (navigationMode.equalsIgnoreCase("songs")){
                        songs = parseSongs((ObjectNode) mapper.readTree((String) result));
                        // Storing the list on the activity fills the cache that restoreFromCache
                        // reads the next time this view is built.
                        if ((MainActivity) getActivity() != null) {
                            ((MainActivity) getActivity()).selectedItems = songs;
                        }
                    }

                    if (navigationMode.equalsIgnoreCase("albums")){
                        albums = parseAlbums((ObjectNode) mapper.readTree((String) result));
                        if ((MainActivity) getActivity() != null) {
                            ((MainActivity) getActivity()).albumItems = albums;
                        }
                    }

                    if (navigationMode.equalsIgnoreCase("artists")){
                        artists = parseArtists((ObjectNode) mapper.readTree((String) result));
                        if ((MainActivity) getActivity() != null) {
                            ((MainActivity) getActivity()).artistItems = artists;
                        }
                    }

                    // bindAdapters runs before onSignInDone so the list already has data when it
                    // is made visible and the spinner hidden.
                    bindAdapters();

                    onSignInDone();

                } catch (Exception e) {
                    if ((MainActivity)getActivity()!=null)
                        ((MainActivity)getActivity()).showMessage(R.string.connectionerror);
                    onSignInDone();
                }
        }

    }


    /**
     * With engine id 0 the file goes to ColorUtils.openAudioChooser; otherwise playback requests
     * are sent through runRequest, whose replies onResult ignores.
     */
    public void onSongClicked(MediaCollections.Song s){
        if (engine.id==0){
            ColorUtils.openAudioChooser(getContext(), s.file);
        } else {
            // When the engine has an amp source code, the device value request is queued before
            // the song start.
            if (!engine.ampSourceCode.isEmpty()){
                runRequest(ApiRequests.applyDeviceValueRequest(engine.ampSourceCode, engine.ampSourceValue));
            }
            // Type 2 engines get a stream request built from the song's fields, with duration sent
            // as text and a null album sent as ""; others get startSong with the engine name and
            // port, which must parse as an integer.
            if (engine.typeId!=2) {
                runRequest(ApiRequests.startSong(engine.name, Integer.parseInt(engine.port), s.file, 0, 0, 0));//song start
            } else {
                runRequest(ApiRequests.startStreamSong(engine.ipAddress, s.file, s.name, s.duration + "", ""
                        , s.artist, s.album==null ? "" : s.album, 0,0,0));
            }
        }
    }

    /**
     * Same shape as parseSongs but reads result.albums and does not touch totalCount or endCount.
     */
    public ArrayList<MediaCollections.Album> parseAlbums(ObjectNode node){

        ArrayNode rootArray=null;
        JsonNode rootNode=node.get("result");

        if (rootNode.has("albums")){
            rootArray = (ArrayNode) rootNode.get("albums");
        }

        if (rootArray!=null){

            ArrayList<MediaCollections.Album> newList = new ArrayList<>(rootArray.size());
            ArrayList<Character> alphabet = new ArrayList<>();

            for (JsonNode tmpNode: rootArray){

                MediaCollections.Album album = new MediaCollections.Album(tmpNode);
                newList.add(album);

                alphabet.add(album.name.charAt(0));

            }

            buildAlphabetIndex(alphabet);

            return newList;

        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * Reads result.limits into totalCount and endCount, then result.artists; a missing artists key
     * gives an empty list and no new letter strip.
     */
    public ArrayList<MediaCollections.Artist> parseArtists(ObjectNode node){

        ArrayNode rootArray=null;
        JsonNode rootNode=node.get("result");

        totalCount = rootNode.get("limits").path("total").asInt();
        endCount = rootNode.get("limits").path("end").asInt();

        if (rootNode.has("artists")){
            rootArray = (ArrayNode) rootNode.get("artists");
        }

        if (rootArray!=null){

            ArrayList<MediaCollections.Artist> newList = new ArrayList<>(rootArray.size());
            ArrayList<Character> alphabet = new ArrayList<>();

            for (JsonNode tmpNode: rootArray){

                MediaCollections.Artist tmp = new MediaCollections.Artist(tmpNode);
                newList.add(tmp);

                alphabet.add(tmp.name.charAt(0));

            }

            buildAlphabetIndex(alphabet);

            return newList;

        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * Each mode builds its adapter only when its list is loaded and the activity is alive; songs
     * go to the ListView, albums and artists to the shared GridView with the selected engine.
     */
    public void bindAdapters(){

        if (navigationMode.equalsIgnoreCase("songs") && songs!=null && getActivity() !=null && !getActivity().isFinishing() ){
            songAdapter = new SongAdapter2(getActivity(), songs);
            songList.setAdapter(songAdapter);
        }
        if (navigationMode.equalsIgnoreCase("albums") && albums!=null && getActivity() !=null && !getActivity().isFinishing() ){
            albumAdapter = new AlbumAdapter(getActivity(),
                    albums, engine);
            gridView.setAdapter(albumAdapter);
        }
        if (navigationMode.equalsIgnoreCase("artists") && artists!=null && getActivity() !=null && !getActivity().isFinishing() ){
            artistAdapter = new ArtistAdapter(
                    getActivity(), artists, engine);
            gridView.setAdapter(artistAdapter);
        }


    }

    /**
     * Builds an "All" button and one button per run of equal first characters; chars must be in
     * list order, since only neighbours are merged.
     */
    public void buildAlphabetIndex(ArrayList<Character> chars){

        final TextView allView = new TextView(getContext());
        allView.setTextSize(20); // size of text is 20
        allView.setTextColor(getResources().getColor(R.color.white)); // text color for letters are set
        allView.setText("All"); // entry that clears the letter filter
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.MATCH_PARENT);

        lp2.gravity= Gravity.CENTER;
        allView.setGravity(Gravity.CENTER);
        allView.setClickable(true);
        allView.setLayoutParams(lp2);
        allView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // getTouchables returns the clickable children, so every button is reset to the
                // plain colour before this one is marked.
                for (View curView: alphabetIndex.getTouchables()){
                    curView.setBackgroundColor(getResources().getColor(R.color.command_black));
                }

                allView.setBackgroundColor(getResources().getColor(R.color.command_black_sel));

                // Clearing the letter and storing the empty value means a rebuilt view restores
                // the unfiltered list.
                letterFilter="";
                getArguments().putSerializable(MusicListFragment.ARG_LETTER, letterFilter);

                setFilter("");

            }
        });
        alphabetIndex.addView(allView);


        // Example: first characters 'a','A','1','b' give "a" (first entry), 'A' matches "a"
        // ignoring case and is skipped, '1' is not a letter and becomes "#", 'b' gives "b", so the
        // strip shows ALL, A, #, B.
        ArrayList<String> lettersTmp = new ArrayList<>();

        for (int i=0;i<chars.size();i++){
            Character c = chars.get(i);
            String cstr = "";
            if (c!=null&&!c.toString().isEmpty()&&Character.isLetter(c.charValue())){
                cstr=c.toString();
            } else cstr="#";

            // i==0 always adds the first entry, which also keeps lettersTmp.get from running on an
            // empty list.
            if (i==0 || !cstr.toUpperCase().equalsIgnoreCase(lettersTmp.get(lettersTmp.size()-1).toUpperCase())) {
                lettersTmp.add(cstr);
            }
        }

        for (String characters: lettersTmp) {

            final TextView textView = new TextView(getContext());
            textView.setTextSize(20); // size of text is 20
            textView.setTextColor(getResources().getColor(R.color.white)); // text color for letters are set
            textView.setText(characters.toUpperCase()); // letter is set
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(80, ViewGroup.LayoutParams.MATCH_PARENT);

            lp.gravity= Gravity.CENTER;
            textView.setLayoutParams(lp);
            textView.setClickable(true); // each letter view is clickable
            textView.setGravity(Gravity.CENTER);
            textView.setBackground(getResources().getDrawable(R.drawable.selector_focused));
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    textView.setSelected(true);

                    for (View curView: alphabetIndex.getTouchables()){
                        curView.setBackgroundColor(getResources().getColor(R.color.command_black));
                    }

                    textView.setBackgroundColor(getResources().getColor(R.color.command_black_sel));

                    // The letter is stored as it appeared in the first name, in its original case,
                    // while the button text is upper case.
                    letterFilter=characters;
                    getArguments().putSerializable(MusicListFragment.ARG_LETTER, letterFilter);

                    // Passing "" makes the adapter filter on the letter alone.
                    appendFilterKeepLetter("");

                }
            }); // click listener for each letter
            alphabetIndex.addView(textView); // adding text views one after the other inside the linear layout
        }

    }

    /**
     * Used for playback commands; result code 3 is not among the codes onResult handles.
     */
    public void runRequest(BaseRequest request){
        request.allowRedirects=true;
        new RequestTask(request, this, 3, true).start("");
    }




    public void setupSearch(Menu menu) {

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        if (searchView != null) {
            // Submit and each text change both refilter at once, so the list follows typing.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    appendFilter(s.toString());
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    appendFilter(s.toString());
                    return true;
                }
            });


            // Binding searchable info is optional; a failure here is swallowed and the listener
            // set above still works.
            try {
                SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                searchView.setSearchableInfo(
                        searchManager.getSearchableInfo(getActivity().getComponentName()));
            } catch (Exception e){
            }
        }
    }

    /**
     * Drops any letter and filters by the search text alone; with "" this shows the full list. It
     * does nothing for a mode whose adapter has not been built.
     */
    private void setFilter(String searchString){

        letterFilter="";

            if (navigationMode!=null && !navigationMode.isEmpty()){

                if (navigationMode.equalsIgnoreCase("songs")){

                    if (songAdapter!=null && songAdapter.getFilter()!=null){

                        songAdapter.useSearchFilter();
                        songAdapter.getFilter().filter(searchString);
                        songList.setVisibility(View.VISIBLE);
                    }

                } else if (navigationMode.equalsIgnoreCase("albums")){

                    if (albumAdapter!=null && albumAdapter.getFilter()!=null){
                        albumAdapter.useSearchFilter();
                        albumAdapter.getFilter().filter(searchString);
                        gridView.setVisibility(View.VISIBLE);
                    }

                } else if (navigationMode.equalsIgnoreCase("artists")){

                    if (artistAdapter!=null && artistAdapter.getFilter()!=null){
                        artistAdapter.useSearchFilter();
                        artistAdapter.getFilter().filter(searchString);
                        gridView.setVisibility(View.VISIBLE);
                    }

                }

            }

    }

    /**
     * Puts the adapter in letter mode and filters on the stored letter plus the given text; with
     * "" only the letter counts.
     */
    private void appendFilterKeepLetter(String searchString){

        if (navigationMode!=null && !navigationMode.isEmpty()){

            if (navigationMode.equalsIgnoreCase("songs")){

                if (songAdapter!=null && songAdapter.getFilter()!=null){
                    songAdapter.useLetterFilter();
                    songAdapter.getFilter().filter(letterFilter+searchString);
                    songList.setVisibility(View.VISIBLE);
                }

            } else if (navigationMode.equalsIgnoreCase("albums")){

                if (albumAdapter!=null && albumAdapter.getFilter()!=null){
                    albumAdapter.useLetterFilter();
                    albumAdapter.getFilter().filter(letterFilter+searchString);
                    gridView.setVisibility(View.VISIBLE);
                }

            } else if (navigationMode.equalsIgnoreCase("artists")){

                if (artistAdapter!=null && artistAdapter.getFilter()!=null){
                    artistAdapter.useLetterFilter();
                    artistAdapter.getFilter().filter(letterFilter+searchString);
                    gridView.setVisibility(View.VISIBLE);
                }

            }

        }

    }

    /**
     * With no letter chosen the adapter switches to search mode and gets the query alone; with a
     * letter it keeps its current mode and gets letter plus query, so letter "B" and query "ea"
     * filter on "Bea".
     */
    private void appendFilter(String searchString){

        if (navigationMode!=null && !navigationMode.isEmpty()){

            if (navigationMode.equalsIgnoreCase("songs")){

                if (songAdapter!=null && songAdapter.getFilter()!=null){
                    if (letterFilter==null||letterFilter.isEmpty()){
                        songAdapter.useSearchFilter();
                    }
                    songAdapter.getFilter().filter((letterFilter==null?"":letterFilter)+searchString);
                    songList.setVisibility(View.VISIBLE);
                }

            } else if (navigationMode.equalsIgnoreCase("albums")){

                if (albumAdapter!=null && albumAdapter.getFilter()!=null){
                    if (letterFilter==null||letterFilter.isEmpty()){
                        albumAdapter.useSearchFilter();
                    }
                    albumAdapter.getFilter().filter((letterFilter==null?"":letterFilter)+searchString);
                    gridView.setVisibility(View.VISIBLE);
                }

            } else if (navigationMode.equalsIgnoreCase("artists")){

                if (artistAdapter!=null && artistAdapter.getFilter()!=null){
                    if (letterFilter==null||letterFilter.isEmpty()){
                        artistAdapter.useSearchFilter();
                    }
                    artistAdapter.getFilter().filter((letterFilter==null?"":letterFilter)+searchString);
                    gridView.setVisibility(View.VISIBLE);
                }

            }

        }

    }

    @Override
    public int getPaneId(){
        return R.string.emptystring;
    }

    @Override
    public int getContentPaneId(){ return R.id.mlcontentPane; }

    /**
     * Clears loading through onSignInDone as well as directly, then reports a connection error if
     * the activity is still attached.
     */
    @Override
    public void onError(int resultCode) {

        onSignInDone();

        loading=false;

        if ((MainActivity)getActivity()!=null) ((MainActivity)getActivity()).showMessage(R.string.connectionerror);

    }

    /**
     * Asks for items 0 to 99999 in one request; loading is set before start so the flag is already
     * true if the view is rebuilt while it runs.
     */
    public void loadSongsFromServer(){

        showLoading();

        BaseRequest request = ApiRequests.getSongs(0,99999);
        request.allowRedirects=true;
        // Result code 1 routes the reply to the song parsing branch of onResult.
        RequestTask requestTask = new RequestTask(request, this, 1, true);

        loading=true;

        requestTask.start("");
    }

    public void loadAlbumsFromServer(){

        showLoading();

        BaseRequest request = ApiRequests.getAlbums(0,99999);
        request.allowRedirects=true;
        // Result code 4 is one of the codes onResult accepts; the album branch is chosen by the
        // navigation mode.
        RequestTask requestTask = new RequestTask(request, this, 4, true);

        loading=true;

        requestTask.start("");
    }

    public void loadArtistsFromServer(){

        showLoading();

        BaseRequest request = ApiRequests.getArtists(0,99999);
        request.allowRedirects=true;
        // Result code 5, handled like 1 and 4 in onResult.
        RequestTask requestTask = new RequestTask(request, this, 5, true);

        loading=true;

        requestTask.start("");
    }

    /**
     * Swaps the spinner for the list that fits the mode; when views are not yet found or the mode
     * is unknown it returns before hiding the spinner.
     */
    @Override
    public void onSignInDone(){

        loading=false;

        if (navigationMode.equalsIgnoreCase("songs")){
            // GONE frees the grid's space so the ListView fills the pane.
            if (songList==null || gridView==null) return;
            gridView.setVisibility(View.GONE);
            songList.setVisibility(View.VISIBLE);
        } else if (navigationMode.equalsIgnoreCase("albums") || navigationMode.equalsIgnoreCase("artists")) {
            if (songList==null || gridView==null) return;
            gridView.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
        } else return;

        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Returns the activity, so callers such as buildAlphabetIndex get null once the fragment is
     * detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Uses the lists cached on MainActivity when present and sends a server load when not; the
     * load path returns early because onResult calls onSignInDone later.
     */
    public void restoreFromCache(){
        ArrayList<Character> alphabet = new ArrayList<>();

        if (navigationMode.equalsIgnoreCase("songs")){

            if (((MainActivity) getActivity()).selectedItems == null){
                loadSongsFromServer();
                return;
            } else {
                songs = ((MainActivity) getActivity()).selectedItems;
                for (MediaCollections.Song song : songs) {
                    alphabet.add(song.name.charAt(0));
                }
                // Songs reapply the stored letter filter, like albums and artists.
                buildAlphabetIndex(alphabet);
                bindAdapters();

                // A stored letter is reapplied in letter mode; an empty or null one falls back to
                // an unfiltered search.
                if (letterFilter==null||letterFilter.isEmpty()){
                    setFilter("");
                } else {
                    appendFilterKeepLetter("");
                }
            }

        } else if (navigationMode.equalsIgnoreCase("albums")){
            if (((MainActivity) getActivity()).albumItems == null){
                loadAlbumsFromServer();
                return;
            } else {
                albums = ((MainActivity) getActivity()).albumItems;
                for (MediaCollections.Album tmp : albums) {
                    alphabet.add(tmp.name.charAt(0));
                }
                buildAlphabetIndex(alphabet);
                bindAdapters();

                if (letterFilter==null||letterFilter.isEmpty()){
                    setFilter("");
                } else {
                    appendFilterKeepLetter("");
                }
            }

        } else if (navigationMode.equalsIgnoreCase("artists")){
            if (((MainActivity) getActivity()).artistItems == null){
                loadArtistsFromServer();
                return;
            } else {
                artists = ((MainActivity) getActivity()).artistItems;
                for (MediaCollections.Artist tmp : artists) {
                    alphabet.add(tmp.name.charAt(0));
                }
                buildAlphabetIndex(alphabet);
                bindAdapters();

                if (letterFilter==null||letterFilter.isEmpty()){
                    setFilter("");
                } else {
                    appendFilterKeepLetter("");
                }

            }

        } else return;

        onSignInDone();

    }


    /**
     * INVISIBLE hides the active list but keeps its place in the layout, while the other list is
     * GONE; the spinner is shown only for a known mode with views in place.
     */
    public void showLoading(){

        loading=true;

        if (navigationMode.equalsIgnoreCase("songs")){
            if (songList==null||gridView==null) return;
            gridView.setVisibility(View.GONE);
            songList.setVisibility(View.INVISIBLE);
        } else if (navigationMode.equalsIgnoreCase("albums") || navigationMode.equalsIgnoreCase("artists")) {
            if (songList==null||gridView==null) return;
            songList.setVisibility(View.GONE);
            gridView.setVisibility(View.INVISIBLE);
        } else return;

        loadingBar.setVisibility(View.VISIBLE);
    }

}
