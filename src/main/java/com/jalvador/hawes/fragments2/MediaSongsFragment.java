/*
 * Shows the songs of one artist or album and lets the user add them to a playlist or play them on
 * a device. onViewCreated reads the media object, device and mode from the arguments, fills the
 * header and poster, then starts a request with id 1 for artist mode or id 2 otherwise, unless one
 * is already running. onResult parses the JSON reply into songs, marks album boundaries in artist
 * mode and rebuilds the list adapter. The loading flag is shared by showLoading and onSignInDone,
 * which swap the list and the progress bar.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters2.SongAdapter2;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.media.MediaObject;
import com.jalvador.hawes.data.media.MediaCollections.Song;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class MediaSongsFragment extends SignInFragment2 implements RequestListener {
    /**
     * Keys of the argument bundle read in onViewCreated: the selected media object, the device
     * (engine) and the mode string, which is compared case-insensitively with "artists" and
     * "albums".
     */
    public static String MEDIA_OBJECT_SELECTED = "MEDIAOBJECTSELECTED";
    public static String ENGINE_SELECTED = "ENGINESELECTED";
    public static String NAVIGATION_MODE = "NAVIGATIONMODE";

    ListView songList;
    SongAdapter2 adapter;
    ProgressBar loadingBar;

    /**
     * True from showLoading until onSignInDone or onError; onViewCreated checks it so that a view
     * rebuilt while a request runs only shows the progress bar instead of starting another
     * request.
     */
    public boolean loading;

    ArrayList<Song> songs;
    TextView title;
    TextView subtitle;
    ImageView poster;

    public String mode;

    MediaObject mediaObject;
    MediaDevice engine;
    Button addButton;

    /**
     * Copied from result.limits.end and result.limits.total of the last reply that parseSongs
     * read.
     */
    int end;
    int total;

    /**
     * One static Jackson mapper shared by all instances, used only to turn the reply string into a
     * tree.
     */
    protected static final ObjectMapper mapper = new ObjectMapper();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_musiclistsongs;
    }

    /**
     * Reads the limits first, then builds one Song per element of result.songs in reply order; a
     * reply with no songs field gives an empty list, never null.
     */
    public ArrayList<Song> parseSongs(ObjectNode obj) {
        JsonNode oResult =obj.get("result");

        total = oResult.get("limits").path("total").asInt();
        end = oResult.get("limits").path("end").asInt();

        ArrayNode array= ((oResult.has("songs"))?((ArrayNode) oResult.get("songs")):null);



        if(array == null)
            return new ArrayList<Song>(0);

        ArrayList<Song> songs = new ArrayList<Song>(array.size());

        for (JsonNode jsonObject : array) {
            songs.add(new Song(jsonObject));
        }

        return songs;
    }

    /**
     * Asks for rows 0 to 9999 of the artist's songs under request id 1, which onResult parses in
     * artist mode.
     */
    public void loadArtistSongs(int artistId) {
        showLoading();
        BaseRequest r = ApiRequests.songsByArtistRequest(artistId, 0,9999);

        RequestTask rt = new RequestTask(r, this, 1, true);
        loading = true;
        rt.start("");
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        loadingBar = ((ProgressBar) v.findViewById(R.id.loadingSongs));
        songList = ((ListView) v.findViewById(R.id.mlsongslistView));

        // Arguments must be present, and NAVIGATION_MODE must hold a non-null string because
        // mode.equalsIgnoreCase is called on it below and in onResult.
        mediaObject = (MediaObject) getArguments().getSerializable(MEDIA_OBJECT_SELECTED);
        engine = (MediaDevice) getArguments().getSerializable(ENGINE_SELECTED);
        mode = (String) getArguments().getSerializable(NAVIGATION_MODE);

        title = ((TextView) v.findViewById(R.id.media_title));
        subtitle = ((TextView) v.findViewById(R.id.media_undertitle));

        poster = ((ImageView) v.findViewById(R.id.musicposter));

        addButton = (Button) v.findViewById(R.id.addbtn);

        // Artist mode puts the label in the title and leaves the subtitle to updateAlbumCount; any
        // other mode shows title and label.
        if(mode.equalsIgnoreCase("artists"))
            title.setText(mediaObject.label);
        else
        {
            title.setText(mediaObject.title);
            subtitle.setText(mediaObject.label);
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a reply has been parsed songs is null and the button does nothing.
                if (songs != null) {

                    if(getActivity()!=null) {
                        ((MainActivity)getActivity()).addSongsToPlaylist(songs,  engine);
                    }
                }
            }
        });

        // Any exception while building the poster URL or starting the image load is caught, so the
        // screen still opens and the song request below still runs.
        try {
            String baseUrl = HawesSettings.getMediaIp() + "/image/";
            // From setting version 10 on, the rectified media address takes the thumbnail as an
            // imgres query value with an 80 by 80 size; older versions append it under the /image/
            // path.
            if (HawesSettings.getHawesVersion() >= 10)
                baseUrl = HawesSettings.getRectifiedMediaIp() + "&X=" + 80 + "&Y=" + 80 + "&imgres=";

            if (mediaObject.thumbnail != null && !mediaObject.thumbnail.trim().isEmpty()) {
                String url = ColorUtils.appendEncodedPath(baseUrl, mediaObject.thumbnail);
                if (!url.isEmpty()) {
                    ImageLoader.initInstance(getActivity()).display(poster, null, url);
                }
            }
        }catch(Exception e){

        }

        // A request still in flight keeps the progress bar up instead of starting a new one;
        // otherwise artist mode loads by artist id and every other mode by album id.
        if(loading)
            showLoading();
        else
        {
            if (mode.equalsIgnoreCase("artists")) {
                loadArtistSongs(mediaObject.id);
            }else {
                loadAlbumSongs(mediaObject.id);
            }
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem( R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem( R.id.action_add).setVisible(false).setEnabled(false);
    }

    /**
     * Play and device-value requests go out with caching on under id 6; onResult has no case for
     * 6, so their replies are dropped.
     */
    public void requestSongs(BaseRequest r)
    {
        r.useCache = true;
        RequestTask rt = new RequestTask(r, this, 6,true);
        rt.start("");
    }

    @Override
    public void onResult(Object result, int requestId) {

        if (result == null )
            return;

        switch (requestId) {
            case 1:
            case 2:
                try {
                    // The tree is cast to ObjectNode; a reply that is not a JSON object, or lacks
                    // result.limits, throws into the catch, which only hides the progress bar and
                    // keeps the previous songs.
                    if (mode.equalsIgnoreCase("artists")) {
                        songs = parseSongs((ObjectNode)mapper.readTree((String) result));
                        // Only artist mode groups songs by album and writes the album and song
                        // counts into the subtitle.
                        updateAlbumCount();
                    }
                    if (mode.equalsIgnoreCase("albums")) {
                        songs = parseSongs((ObjectNode)mapper.readTree((String) result));
                    }

                    updateAdapter();
                    onSignInDone();
                } catch (Exception ex) {
                    onSignInDone();
                }

                break;
        }
    }

    public void openSong(ArrayList<Song> list, int position) {

        // Device id 0 hands the chosen song's URL to a local audio app chooser instead of sending
        // a request.
        if (engine.id == 0) {
            ColorUtils.openAudioChooser(getContext(), list.get(position).url);
        } else {
            // A non-empty amp source code means the amplifier input is set with its own request
            // before the play request is built.
            if(!engine.ampSourceCode.isEmpty())
            {
                BaseRequest r = ApiRequests.applyDeviceValueRequest(engine.ampSourceCode, engine.ampSourceValue);
                requestSongs(r);
            }
            BaseRequest r = null;

            // Type 2 devices are started by name; every other type by IP address and port, so port
            // must be a decimal integer or parseInt throws.
            switch(engine.typeId){
                case 2:
                    r = ApiRequests.startTracksRequest(engine.name,list,position,0,0,0);
                    break;
                default:
                    r = ApiRequests.playPlaylistRequest(engine.ipAddress,Integer.parseInt(engine.port),list, position,0,0,0);
            }

            requestSongs(r);
        }
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    @Override
    public int getContentPaneId() {
        return R.id.mlsongscontentPane;
    }

    @Override
    public void onError(int errorId) {
        onSignInDone();
        loading = false;
        if (getActivity() != null) {
            ((MainActivity)getActivity()).showToast(R.string.connectionerror);
        }
    }

    public void loadAlbumSongs(int albumId) {
        showLoading();

        BaseRequest r = ApiRequests.songsByAlbumRequest(albumId ,0,9999);
        RequestTask rt = new RequestTask(r, this, 2, true);

        loading = true;
        rt.start("");
    }

    /**
     * songList is null before onViewCreated, so a call then only sets the flag.
     */
    public void showLoading()
    {
        loading = true;
        if(songList != null) {
            songList.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    public void updateAdapter(){
        // A new adapter is built on each reply; nothing happens once the activity is gone or
        // finishing.
        if(songs!=null && getActivity()!=null && !getActivity().isFinishing()) {

            adapter = new SongAdapter2(getActivity(), songs, engine);

            songList.setAdapter(adapter);
        }

    }

    @Override
    public void onSignInDone() {
        loading = false;
        if(songList != null) {
            songList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Because each song is compared only with the previous one, albums A, A, B, A give three
     * first-of-album marks and a count of 3.
     */
    public void updateAlbumCount(){
        if(songs!=null && getActivity()!=null && !getActivity().isFinishing()) {

            // marks the first song of each album and counts the albums
            songs.get(0).firstOfAlbum =true;
            String lastAlbum =  songs.get(0).album;
            int count= 1;

            for(Song s:songs){
                if(!s.album.equalsIgnoreCase(lastAlbum)){
                    s.firstOfAlbum =true;
                    lastAlbum =  s.album;
                    count++;
                }
            }

            // For example count 2 and 5 songs give "2 albums, 5 songs."
            subtitle.setText(count + ((count == 1) ? " album," :" albums, ")  + songs.size() + ((songs.size() == 1) ? " song." :" songs."));
        }else{
            subtitle.setText("");
        }
    }
}
