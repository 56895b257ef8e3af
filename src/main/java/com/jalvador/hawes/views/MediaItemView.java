/*
 * Shows what a media player is playing on a dashboard tile, and opens a remote control when the
 * tile is tapped. A Handler posts a task after 100 ms that sends one status request, chosen by
 * device type. The reply reaches handleResponse through onResult; handleResponse picks the playing
 * item and its status out of a fixed-position JSON array. applyStatus then fills the time text and
 * progress bar, and dispatchMediaType shows the movie, episode, song or empty layout.
 * handlePlayerEvent is a second path, fed by playback events, that sets the song and time fields
 * directly without a request.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.media.PlaybackEvent;
import com.jalvador.hawes.data.media.PlaylistEntry;
import com.jalvador.hawes.data.media.MediaCollections.Song;
import com.jalvador.hawes.data.media.Episodes.EpisodeItem;
import com.jalvador.hawes.data.media.Episodes.Movie;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Both update paths write the same fields (mediaType, songData, position, speed and the time
 * parts), so whichever ran last decides what the tile shows.
 */
public class MediaItemView extends DeviceView implements RequestListener {

    public static String ENGINE_TYPE = "ENGINEOBJECT";
    /**
     * One Jackson mapper shared by all instances; it is used only to parse raw reply text in
     * onResult.
     */
    protected static final ObjectMapper mapper = new ObjectMapper();

    ImageView posterImage, musicPoster;
    RelativeLayout mediaPanel, innerView;
    ProgressBar progressBar;
    /**
     * Device details parsed from the module's infoExtra; typeId picks the request kind, and name,
     * ipAddress and port fill the request.
     */
    MediaDevice mediaInfo2;
    ModuleDisplay mediaInfo = null;
    TextView timeText, descriptionText, titleText, subtitleText, emptyText;
    /**
     * mediaType holds "unknown", "movie", "episode" or "song" and selects the layout in
     * dispatchMediaType.
     */
    String mediaType = "unknown", imageBaseUrl;
    /**
     * itemNode is the playing item, statusNode its playback status and playlistItems the optional
     * playlist, all rewritten by each array reply.
     */
    JsonNode itemNode = null, pendingNode = null, playlistItems = null, statusNode = null;
    Movie movieData;
    EpisodeItem episodeData;
    Song songData;
    String fileName;
    ArrayList<Song> queue = null;
    /**
     * position is the queue index of the playing song, -1 when none is known; speed is 0 when
     * paused or stopped and 1000 after setSonosTime.
     */
    int position = -1, speed;
    /**
     * Elapsed and total play time split into parts, read by updateTimeText.
     */
    int hours = 0, minutes = 0, seconds = 0, totalHours = 0, totalMinutes = 0, totalSeconds = 0;
    Handler handler;
    boolean loaded = false;
    PeriodicTask refreshTask;
    /**
     * Reused buffer for getLocalVisibleRect, whose boolean result decides whether a refresh
     * request is sent.
     */
    Rect visibleRect = new Rect();
    private View rootView;

    public MediaItemView(Context context, Fragment fragment, ModuleDisplay item) {
        super(context, fragment, item);
        mediaInfo = item;

        rootView = inflate(context, com.jalvador.hawes.R.layout.view_media, null);
        timeText = (TextView) rootView.findViewById(com.jalvador.hawes.R.id.timeeview_description);
        emptyText = (TextView) rootView.findViewById(com.jalvador.hawes.R.id.empty_description);
        mediaPanel = (RelativeLayout) rootView.findViewById(com.jalvador.hawes.R.id.media_panel_group);
        titleText = (TextView) rootView.findViewById(com.jalvador.hawes.R.id.media_title);
        subtitleText = (TextView) rootView.findViewById(com.jalvador.hawes.R.id.media_undertitle);
        posterImage = (ImageView) rootView.findViewById(com.jalvador.hawes.R.id.poster);
        musicPoster = (ImageView) rootView.findViewById(com.jalvador.hawes.R.id.musicposter);
        descriptionText = (TextView) rootView.findViewById(com.jalvador.hawes.R.id.mediaengineview_description);
        innerView = (RelativeLayout) rootView.findViewById(com.jalvador.hawes.R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(com.jalvador.hawes.R.color.command_black_sel)));
        progressBar = (ProgressBar) rootView.findViewById(com.jalvador.hawes.R.id.progress);
        // Only the background layer is tinted here; each show method sets the progress layer to
        // its own colour.
        LayerDrawable pbLayerDrawable = (LayerDrawable) progressBar
                .getProgressDrawable();
        Drawable pbBackgroundShape = pbLayerDrawable
                .findDrawableByLayerId(android.R.id.background);
        pbBackgroundShape.setColorFilter(ColorUtils.applyAlpha(getResources().getColor(com.jalvador.hawes.R.color.command_black_sel)),
                PorterDuff.Mode.SRC_IN);

        // The display name, the request kind and the request target all come from this parsed
        // device.
        mediaInfo2 = new MediaDevice(mediaInfo.infoExtra);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        // The module's own name wins; the device name is used when infoName is empty.
        if (!mediaInfo.infoName.isEmpty())
            descriptionText.setText(mediaInfo.infoName);
        else
            descriptionText.setText(mediaInfo2.name);

        // Computed once here; showEpisode and showSong build thumbnail URLs from it, while
        // showMovie rebuilds the same prefix on every call.
        imageBaseUrl = HawesSettings.getMediaIp() + "/image/";
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) contentView).addView(rootView);
        rootView.getHitRect(visibleRect);
        // The first status request goes out 100 ms after construction.
        scheduleRefresh();
    }

    /**
     * Exceptions from the show methods, such as a missing JSON field, are caught and dropped, so a
     * bad reply leaves the tile partly or wholly as it was.
     */
    private void dispatchMediaType() {

        try {

            // A null item counts as empty even when mediaType names a type.
            if (itemNode == null || mediaType.equalsIgnoreCase("unknown")) {
                showEmpty();
                return;
            }

            // A type other than these three leaves the current layout untouched.
            if (mediaType.equalsIgnoreCase("movie"))
                showMovie();
            else if (mediaType.equalsIgnoreCase("episode"))
                showEpisode();
            else if (mediaType.equalsIgnoreCase("song"))
                showSong();
        } catch (Exception e) {
        }
    }

    /**
     * Runs on tap and opens the remote control for this device; isGridFragment picks which
     * activity method is used, and the context must be a MainDemoActivity or the cast throws.
     */
    public void refresh() {
        if (mediaInfo2 != null) {
            if (isGridFragment)
                ((MainDemoActivity) context).openRemoteControl(mediaInfo2);
            else
                ((MainDemoActivity) context).openRemoteFromModule(mediaInfo2);
        }
    }

    /**
     * Expects an array with fixed slots: slot 0 a song item, slot 1 its status, slot 2 a movie or
     * episode item, slot 3 its status, slot 4 the playlist. A shorter array throws
     * IndexOutOfBoundsException, which onResult swallows, and a non-array reply is ignored.
     */
    public void handleResponse(JsonNode bodyJson) {
        if (bodyJson.isArray()) {

            Iterator<JsonNode> it = bodyJson.elements();
            ArrayList<JsonNode> nodes = new ArrayList<JsonNode>();
            while (it.hasNext()) {
                nodes.add(it.next());
            }
            // Local that shadows the field; it is written back to this.position only in the song
            // case.
            int position;
            String prevMediaType = mediaType;
            // Cleared first so that a reply without items in slot 4 leaves it null.
            playlistItems = null;

            // Slot 0 takes priority: when it has a result, slot 2 is never read, and a type there
            // other than song or unknown keeps the previous mediaType, itemNode and statusNode.
            if (nodes.get(0).has("result")) {
                if (nodes.get(0).get("result").get("item").path("type").asText().equalsIgnoreCase("song")) {
                    mediaType = "song";
                    itemNode = nodes.get(0).get("result").get("item");
                    // Song status sits in slot 1; without a position field the index becomes -1.
                    statusNode = nodes.get(1).get("result");
                    if (statusNode.has("position"))
                        position = statusNode.get("position").asInt();
                    else
                        position = -1;
                    this.position = position;
                } else if (nodes.get(0).get("result").get("item").path("type").asText().equalsIgnoreCase("unknown")) {
                    mediaType = "unknown";
                    itemNode = null;
                    statusNode = null;
                }
            } else if (nodes.get(2).has("result")) {
                if (nodes.get(2).get("result").get("item").path("type").asText().equalsIgnoreCase("movie")) {
                    mediaType = "movie";
                    itemNode = nodes.get(2).get("result").get("item");
                    statusNode = nodes.get(3).get("result");
                } else if (nodes.get(2).get("result").get("item").path("type").asText().equalsIgnoreCase("episode")) {
                    mediaType = "episode";
                    itemNode = nodes.get(2).get("result").get("item");
                    statusNode = nodes.get(3).get("result");
                } else if (nodes.get(2).get("result").get("item").path("type").asText().equalsIgnoreCase("unknown")) {
                    mediaType = "unknown";
                    itemNode = null;
                    statusNode = null;
                }
            } else {
                mediaType = "unknown";
                itemNode = null;
                statusNode = null;
            }

            // Playlist items are kept only when slot 4 has result.items.
            if (nodes.get(4).has("result")) {
                if (nodes.get(4).get("result").has("items")) {
                    playlistItems = nodes.get(4).get("result").get("items");
                }
            }

            // applyStatus runs before dispatchMediaType, so in the empty case showEmpty then
            // clears the time text and bar that applyStatus touched.
            applyStatus();
            dispatchMediaType();
        }
    }


    @Override
    public void onResult(final Object response, int requestHandler) {
        if (response == null) {
            return;
        }

        switch (requestHandler) {
            case 1:
                try {
                    JsonNode json = mapper.readTree(response.toString());
                    handleResponse(json);
                } catch (Exception ex) {
                }
                break;
            case 2:
                try {
                    HawesResponseHandler rw = (HawesResponseHandler)response;
                    // Replies flagged with an error are skipped, leaving the tile as it was.
                    if (!rw.hasError()) {
                        JsonNode json = rw.getJson();
                        handleResponse(json);
                    }
                } catch (Exception ex) {
                }
                break;
        }
    }

    @Override
    public void onError(final int requestHandler) {
    }

    @Override
    public void checkItemChange(ArrayList<Device> newData) {
        if (getLocalVisibleRect(visibleRect)) {
            scheduleRefresh();
        } else {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * A Runnable whose run does nothing once cancel has been called, so a task replaced by
     * scheduleRefresh stays inert even if it was still queued.
     */
    public abstract class PeriodicTask implements Runnable {

        // Runnable's run() method calls this method.
        public abstract void onTick();

        private boolean isCancelled = false;

        public final void cancel() {
            isCancelled = true;
        }

        @Override
        public final void run() {
            if (!isCancelled)
                onTick();
        }
    }

    /**
     * Keeps at most one refresh pending: earlier callbacks are removed and the old task is
     * cancelled before a new one is posted. The task runs only once; further requests come only
     * from later calls, such as from checkItemChange.
     */
    public void scheduleRefresh() {
        // Schedule the next refresh.
        if (handler == null)
            handler = new Handler();
        else
            handler.removeCallbacksAndMessages(null);

        if (refreshTask != null) {
            refreshTask.cancel();
        }


        refreshTask = new PeriodicTask() {
            @Override
            public void onTick() {
                refreshLayout();
            }
        };

        handler.postDelayed(refreshTask, 100);
    }

    /**
     * typeId 2 devices are queried by name with playingItemRequest and answered under id 2; all
     * others are queried by address and port with playerItemsRequest under id 1. The request is
     * only sent while the tile is visible.
     */
    public void refreshLayout() {
        BaseRequest br;
        if (mediaInfo2.typeId == 2) {
            br = ApiRequests.playingItemRequest(mediaInfo2.name);
            if (!getLocalVisibleRect(visibleRect)) return;
        }
        else {
            // port is stored as text and must parse as an int, or parseInt throws
            // NumberFormatException.
            br = ApiRequests.playerItemsRequest(mediaInfo2.ipAddress, Integer.parseInt(mediaInfo2.port));
            if (!getLocalVisibleRect(visibleRect)) return;
        }

        br.allowRedirects = true;
        // The third argument is the requestHandler value that picks the branch in onResult.
        new RequestTask(br, this, mediaInfo2.typeId == 2 ? 2 : 1, true).start("");
    }

    /**
     * Copies speed, percentage and the elapsed and total time objects from statusNode; fields read
     * with path that are absent come back as 0. With no status, the time text is cleared.
     */
    public void applyStatus() {
        JsonNode temp;
        if (statusNode != null) {
            speed = statusNode.path("speed").asInt();
            progressBar.setProgress(statusNode.path("percentage").asInt());
            temp = statusNode.get("time");
            hours = temp.path("hours").asInt();
            minutes = temp.path("minutes").asInt();
            seconds = temp.path("seconds").asInt();
            temp = statusNode.get("totaltime");
            totalHours = temp.path("hours").asInt();
            totalMinutes = temp.path("minutes").asInt();
            totalSeconds = temp.path("seconds").asInt();
            updateTimeText();
        }
        else {
            timeText.setText("");
        }
    }

    public void updateTimeText() {
        String time = "";
        String totalTime = "";
        // Hours are shown only when totalHours is zero-free: a total of 0 h with 3:07 elapsed of
        // 4:05 gives "03:07 / 04:05", while 12:30 elapsed of 1:45:00 gives "00:12:30 / 01:45:00".
        if (String.format("%02d", totalHours).equalsIgnoreCase("00")) {
            time = time + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            totalTime = totalTime + String.format("%02d", totalMinutes) + ":" + String.format("%02d", totalSeconds);
        } else {
            time = time + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            totalTime = totalTime + String.format("%02d", totalHours) + ":" + String.format("%02d", totalMinutes) + ":" + String.format("%02d", totalSeconds);
        }
        time = time + " / " + totalTime;
        // An all-zero time leaves the previous text in place instead of showing "00:00 / 00:00".
        if (!time.equalsIgnoreCase("00:00 / 00:00"))
            timeText.setText(time);
    }

    public void showEmpty() {
        if ((playlistItems != null || mediaInfo2.typeId == 2) && queue == null) {
            int typeId = mediaInfo2.typeId;
        }

        // Hides the poster and media panel, shows the empty text, and resets the titles, time
        // text, placeholder image and progress bar.
        posterImage.setVisibility(View.INVISIBLE);
        mediaPanel.setVisibility(View.INVISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        titleText.setText("");
        timeText.setText("");
        subtitleText.setText("");

        musicPoster.setVisibility(View.GONE);
        posterImage.setImageResource(com.jalvador.hawes.R.drawable.i_noimage_movies);
        progressBar.setProgress(0);
        // This tints the whole layered drawable; showMovie, showEpisode and showSong each set the
        // progress and background layer filters again when media plays.
        progressBar.getProgressDrawable().setColorFilter(ColorUtils.applyAlpha(getResources().getColor(com.jalvador.hawes.R.color.command_black_sel)), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Movie layout: label as title, no subtitle, poster visible, and a red progress layer over the
     * dark background layer.
     */
    public void showMovie() {
        mediaPanel.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.INVISIBLE);
        titleText.setText(itemNode.path("label").asText());
        subtitleText.setText("");
        musicPoster.setVisibility(View.GONE);
        posterImage.setVisibility(View.VISIBLE);
        LayerDrawable pbLayerDrawable = (LayerDrawable) progressBar
                .getProgressDrawable();
        Drawable pbProgressDrawable = pbLayerDrawable
                .findDrawableByLayerId(android.R.id.progress);
        pbProgressDrawable.setColorFilter(ColorUtils.applyAlpha(getResources().getColor(com.jalvador.hawes.R.color.color_media_red)),
                PorterDuff.Mode.SRC_IN);
        Drawable pbBackgroundShape = ((LayerDrawable) progressBar
                .getProgressDrawable()).findDrawableByLayerId(android.R.id.background);
        pbBackgroundShape.setColorFilter(ColorUtils.applyAlpha(getResources().getColor(com.jalvador.hawes.R.color.command_black_sel)),
                PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);
        // fileName keeps the item's file path; Movie parses the rest of the item node.
        fileName = itemNode.path("file").asText();
        movieData

                = new Movie(itemNode);
        // Same prefix as imageBaseUrl, rebuilt from the current setting on each call.
        String ip = HawesSettings.getMediaIp() + "/image/";
        try {

            // Only a non-blank thumbnail loads an image; otherwise the poster keeps what it showed
            // before, and loading errors are dropped.
            if (movieData.thumbnail != null && !movieData.thumbnail.trim().isEmpty()) {
                String url = ColorUtils.appendEncodedPath(ip, movieData.thumbnail);
                if (!url.isEmpty())
                    ImageLoader.initInstance((MainDemoActivity) context).display(posterImage, null, url);
            }
        } catch (Exception exx) {
        }
    }

    /**
     * Overrides the base view's content layout hook with the default item layout; the media
     * widgets come from view_media, inflated in the constructor.
     */
    @Override
    protected int getContentResourceId() {
        return com.jalvador.hawes.R.layout.view_defaultitem;
    }

    /**
     * Episode layout: same steps as the movie layout, but with a green progress layer and
     * thumbnail URLs built from imageBaseUrl.
     */
    public void showEpisode() {
        mediaPanel.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.INVISIBLE);
        subtitleText.setText("");
        titleText.setText(itemNode.path("label").asText());
        musicPoster.setVisibility(View.GONE);
        posterImage.setVisibility(View.VISIBLE);
        LayerDrawable pbLayerDrawable = (LayerDrawable) progressBar
                .getProgressDrawable();
        Drawable pbProgressDrawable = pbLayerDrawable
                .findDrawableByLayerId(android.R.id.progress);
        pbProgressDrawable.setColorFilter(ColorUtils.applyAlpha(getResources().getColor(com.jalvador.hawes.R.color.color_media_green)),
                PorterDuff.Mode.SRC_IN);
        Drawable pbBackgroundShape = ((LayerDrawable) progressBar
                .getProgressDrawable()).findDrawableByLayerId(android.R.id.background);
        pbBackgroundShape.setColorFilter(ColorUtils.applyAlpha(getResources().getColor(com.jalvador.hawes.R.color.command_black_sel)),
                PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);
        fileName = itemNode.path("file").asText();
        episodeData = new EpisodeItem(itemNode);

        try {

            if (episodeData.thumbnail != null && !episodeData.thumbnail.trim().isEmpty()) {
                String url = ColorUtils.appendEncodedPath(imageBaseUrl, episodeData.thumbnail);
                if (!url.isEmpty())
                    ImageLoader.initInstance((MainDemoActivity) context).display(posterImage, null, url);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Song layout: title from the parsed Song, artists joined as the subtitle (empty when there
     * are none), musicPoster in place of posterImage, and a blue progress layer.
     */
    public void showSong() {
        mediaPanel.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.INVISIBLE);
        songData = new Song(itemNode);
        titleText.setText(songData.title);
        subtitleText.setText((songData.artists == null || songData.artists.size() <= 0) ? "" : ColorUtils.joinWithSeparator(songData.artists));
        musicPoster.setVisibility(View.VISIBLE);
        posterImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        LayerDrawable pbLayerDrawable = (LayerDrawable) progressBar
                .getProgressDrawable();
        Drawable pbProgressDrawable = pbLayerDrawable
                .findDrawableByLayerId(android.R.id.progress);
        pbProgressDrawable.setColorFilter(ColorUtils.applyAlpha(getResources().getColor(com.jalvador.hawes.R.color.color_media_blue)),
                PorterDuff.Mode.SRC_IN);
        Drawable pbBackgroundShape = ((LayerDrawable) progressBar
                .getProgressDrawable()).findDrawableByLayerId(android.R.id.background);
        pbBackgroundShape.setColorFilter(ColorUtils.applyAlpha(getResources().getColor(com.jalvador.hawes.R.color.command_black_sel)),
                PorterDuff.Mode.SRC_IN);
        fileName = itemNode.path("file").asText();

        try {

            // Album art goes to musicPoster, because posterImage is gone for songs.
            if (songData.thumbnail != null && !songData.thumbnail.trim().isEmpty()) {
                String url = ColorUtils.appendEncodedPath(imageBaseUrl, songData.thumbnail);
                if (!url.isEmpty())
                    ImageLoader.initInstance((MainDemoActivity) context).display(musicPoster, null, url);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Handles a pushed playback event without sending a request. Only PLAYING shows content;
     * PAUSED, STOPPED and any other state set mediaType back to unknown and show the empty layout,
     * and STOPPED also resets position to -1.
     */
    public void handlePlayerEvent(PlaybackEvent playbackEvent) {
        String prevMediaType = mediaType;
        mediaType = "song";
        PlaybackEvent.PlaybackState state = playbackEvent.state;
        queue = null;

        if (state.transportState.equalsIgnoreCase("PLAYING")) {
            int prevPos = position;
            position = playbackEvent.state.queuePosition;
            // Builds songData from the event's track fields through PlaylistEntry, passing a
            // length computed from the total time.
            songData = new PlaylistEntry(state.title, state.creator, state.album, state.uri, state.trackNumber + "", state.albumArtUri).toSong((state.totalHours * 360) + (state.totalMinutes * 60) + totalSeconds);
        } else if (state.transportState.equalsIgnoreCase("PAUSED"))
            speed = 0;
        else if (state.transportState.equalsIgnoreCase("STOPPED")) {
            speed = 0;
            position = -1;
        }

        // Times and bar come from the event, then the song layout is drawn; neither step reads
        // itemNode or statusNode.
        if (state.transportState.equalsIgnoreCase("PLAYING")) {
            setSonosTime(state);
            updateSongPlaying();
        } else {
            mediaType = "unknown";
            showEmpty();
        }

    }

    /**
     * Event-driven song layout: like showSong, but artists must be non-null and the poster is
     * always the playing placeholder rather than downloaded art.
     */
    public void updateSongPlaying() {
        mediaPanel.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.INVISIBLE);
        titleText.setText(songData.title);
        subtitleText.setText((songData.artists.isEmpty()) ? "" : ColorUtils.joinWithSeparator(songData.artists));
        musicPoster.setVisibility(View.VISIBLE);
        posterImage.setVisibility(View.GONE);
        LayerDrawable pbLayerDrawable = (LayerDrawable) progressBar
                .getProgressDrawable();
        Drawable pbProgressDrawable = pbLayerDrawable
                .findDrawableByLayerId(android.R.id.progress);
        pbProgressDrawable.setColorFilter(ColorUtils.applyAlpha(getResources().getColor(com.jalvador.hawes.R.color.color_media_blue)),
                PorterDuff.Mode.SRC_IN);
        Drawable pbBackgroundShape = ((LayerDrawable) progressBar
                .getProgressDrawable()).findDrawableByLayerId(android.R.id.background);
        pbBackgroundShape.setColorFilter(ColorUtils.applyAlpha(getResources().getColor(com.jalvador.hawes.R.color.command_black_sel)),
                PorterDuff.Mode.SRC_IN);
        fileName = songData.file;
        musicPoster.setImageResource(com.jalvador.hawes.R.drawable.i_bg_music_playing);
    }

    /**
     * Copies the event times into the shared fields, sets speed to 1000, and derives the bar
     * percentage as elapsed seconds over total seconds.
     */
    public void setSonosTime(PlaybackEvent.PlaybackState state) {
        speed = 1000;
        hours = state.hours;
        minutes = state.minutes;
        seconds = state.seconds;
        totalHours = state.totalHours;
        totalMinutes = state.totalMinutes;
        totalSeconds = state.totalSeconds;
        int percentage = 0;
        try {
            // Example: 1:30 elapsed of 3:00 gives 90 / 180 = 0.5, so 50. Float division does not
            // throw on a zero total; 0 / 0 yields NaN, which the int cast turns into 0.
            percentage = (int)(100 * (float)((float)((state.hours * 3600) + (state.minutes * 60) + seconds) / (float)(((state.totalHours * 3600) + (state.totalMinutes * 60) + totalSeconds))));
            progressBar.setProgress(percentage);
        }
        catch (Exception ee) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }

        updateTimeText();
    }
}
