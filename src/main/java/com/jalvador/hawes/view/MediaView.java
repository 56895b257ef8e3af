/*
 * Shows what a media device is playing as a grid tile: title, artwork, elapsed and total time, and
 * a tinted progress bar. The constructor and setObjects call scheduleRefresh, which posts a
 * MediaRefreshTask on a Handler; when it runs, refreshPosition sends a request chosen by the
 * device's typeId, with this view as listener. onResult passes type 1 answers (JSON text) and type
 * 2 answers (a HawesResponseHandler) into handleResponse, which sets mediaType and the JSON node
 * fields and then redraws through updateProgress and dispatchMediaType. onPlaybackEvent is a
 * second input that fills the song and time fields from a PlaybackEvent.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.Typeface;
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
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.media.PlaybackEvent;
import com.jalvador.hawes.data.media.PlaybackEvent.PlaybackState;
import com.jalvador.hawes.data.media.PlaylistEntry;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.fragments2.TemplateFragment;
import com.jalvador.hawes.fragments2.TemplateTabFragment2;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the RequestListener for its own refresh requests; the request type passed to RequestTask
 * decides how onResult parses the answer.
 */
public class MediaView extends GridItemView implements RequestListener {
	/**
	 * One mapper shared by all instances; it parses the text of type 1 responses into a JsonNode
	 * tree.
	 */
	protected static final ObjectMapper mapper = new ObjectMapper();
    public static String objectTag = "ENGINEOBJECT";
    Handler handler;
    /**
     * Module settings given to the constructor: infoExtra builds itemModel, a non-empty infoName
     * labels the tile, and editModule receives it in edit mode.
     */
    com.jalvador.hawes.data.objects.ModuleDisplay item7 = null;
    /**
     * Device description read by refreshPosition (typeId, name, ipAddress, port) and handed to
     * openDevice or editDevice.
     */
    com.jalvador.hawes.data.objects.MediaDevice itemModel;
    com.jalvador.hawes.data.media.MediaCollections.Song songItem;
    com.jalvador.hawes.data.media.Episodes.Movie movieItem;
    com.jalvador.hawes.data.media.Episodes.EpisodeItem episodeItem;
    /**
     * One of unknown, song, movie or episode, compared ignoring case; unknown, or a null itemNode,
     * makes dispatchMediaType show the empty panel.
     */
    String mediaType = "unknown";
    /**
     * Item object of the current response; null when nothing is playing.
     */
    JsonNode itemNode = null;
    JsonNode resultNode = null;
    JsonNode itemsNode = null;
    /**
     * Result object carrying speed, percentage, time and totaltime, read by updateProgress; null
     * makes it clear the time text.
     */
    JsonNode positionNode = null;
    /**
     * Latest posted refresh; scheduleRefresh cancels it before posting a new one, so only one task
     * does work.
     */
    DelayedTask refreshTask;
    ArrayList<com.jalvador.hawes.data.media.MediaCollections.Song> itemList = null;
    /**
     * Queue or playlist position of the current item, -1 when unknown or stopped.
     */
    int position = -1;
    /**
     * Set from the response's speed field, to 0 on pause or stop, and to 1000 when time comes from
     * a PlaybackState.
     */
    int speed;
    /**
     * Elapsed time parts; the total fields below hold the length. Both are filled by
     * updateProgress or from a PlaybackState and formatted by updateTimeText.
     */
    int hours = 0;
    int minutes = 0;
    int seconds = 0;
    int totalHours = 0;
    int totalMinutes = 0;
    int totalSeconds = 0;
    String imageBaseUrl;
    String filePath;
    boolean isPlaying = false;
    ImageView musicPosterView;
    ProgressBar progressBar;
    ImageView posterView;
    TextView titleView;
    TextView subtitleView;
    TextView timeView;
    TextView emptyView;
    TextView descriptionView;
    /**
     * Reused as the out-parameter of getLocalVisibleRect, whose result decides whether a refresh
     * is scheduled and whether redirects are allowed.
     */
    Rect hitRect = new Rect();
    RelativeLayout mediaPanel;
    RelativeLayout innerView;
    private View rootView;
    /**
     * Template of the parent fragment, used as the module to open or edit when the server version
     * is 21 or later.
     */
    com.jalvador.hawes.data.objects.ModuleType playbackTarget;

    public MediaView(Context context, Fragment parentFragment,
                    com.jalvador.hawes.data.objects.ModuleDisplay args) {
        super(context, parentFragment, args);
        item7 = args;
        // The parent fragment's class depends on edit mode; a fragment of any other class makes
        // the cast throw ClassCastException.
        if (!inEditMode)
            playbackTarget = ((TemplateTabFragment2) parentFragment).template;
        else
            playbackTarget = ((TemplateFragment) parentFragment).template;
        // Inflated without a parent, so layout params are set by hand before it is added to
        // contentView.
        rootView = inflate(context, R.layout.view_media, null);
        timeView = (TextView) rootView
                .findViewById(R.id.timeeview_description);
        emptyView = (TextView) rootView.findViewById(R.id.empty_description);
        mediaPanel = (RelativeLayout) rootView
                .findViewById(R.id.media_panel_group);
        titleView = (TextView) rootView.findViewById(R.id.media_title);
        subtitleView = (TextView) rootView.findViewById(R.id.media_undertitle);
        posterView = (ImageView) rootView.findViewById(R.id.poster);
        musicPosterView = (ImageView) rootView.findViewById(R.id.musicposter);
        descriptionView = (TextView) rootView
                .findViewById(R.id.mediaengineview_description);
        innerView = (RelativeLayout) rootView.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(
                R.color.command_black_sel)));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        // The progress drawable is expected to be a LayerDrawable; only its background layer is
        // tinted here, and the progress layer is tinted per media type later.
        LayerDrawable draw = (LayerDrawable) progressBar.getProgressDrawable();
        draw.findDrawableByLayerId(android.R.id.background).setColorFilter(
                ColorUtils.applyAlpha(getResources().getColor(R.color.command_black_sel)),
                Mode.SRC_IN);
        // Built from infoExtra before the first refresh is posted, since refreshPosition reads its
        // fields.
        itemModel = new com.jalvador.hawes.data.objects.MediaDevice(item7.infoExtra);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openItem();

            }
        });
        // The tile label prefers the module's own name and falls back to the device name.
        if (!item7.infoName.isEmpty())
            descriptionView.setText(item7.infoName);
        else
            descriptionView.setText(itemModel.name);
        if (HawesSettings.isModuleTextBackgrounds())
            descriptionView.setBackgroundColor(getResources().getColor(
                    R.color.command_black));
        else
            descriptionView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
        if (HawesSettings.isModuleTextBold())
            descriptionView.setTypeface(null, Typeface.BOLD);
        else
            descriptionView.setTypeface(null, Typeface.NORMAL);
        imageBaseUrl = HawesSettings.getMediaIp() + "/image/";
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) contentView).addView(rootView);
        rootView.getHitRect(hitRect);
        // First fetch runs 100 ms after construction, through the Handler created in
        // scheduleRefresh.
        scheduleRefresh();
    }

    /**
     * Picks the panel for mediaType; a type other than the four known ones draws nothing.
     * Exceptions thrown while drawing are caught and ignored, so the view keeps whatever was set
     * before the failure.
     */
    private void dispatchMediaType() {
        try {
            if (itemNode == null || mediaType.equalsIgnoreCase("unknown")) {
                showEmpty();
            } else if (mediaType.equalsIgnoreCase("movie")) {
                showMovie();
            } else if (mediaType.equalsIgnoreCase("episode")) {
                showEpisode();
            } else if (mediaType.equalsIgnoreCase("song")) {
                showSong();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens or, in edit mode, edits the tile's target. With server version 21 or later and both
     * the inherited item and playbackTarget set, the module path is used; otherwise the device
     * path. The context must be a MainActivity for the casts to work.
     */
    public void openItem() {
        if (itemModel != null) {
            if (HawesSettings.getHawesVersion() >= 21
                    && (item != null) && (playbackTarget != null)) {
                if (inEditMode)
                    ((MainActivity) context).editModule(playbackTarget, item7);
                else
                    ((MainActivity) context).openModule(playbackTarget, item);
            } else {
                if (inEditMode)
                    ((MainActivity) context).editDevice(itemModel);
                else
                    ((MainActivity) context).openDevice(itemModel);
            }

        }
    }

    /**
     * Reads a five-element JSON array; other shapes are ignored. For example, if element 0 has a
     * result whose item type is song, elements 0 and 1 give the item and position; if element 0
     * has no result but element 2 has one of type movie, elements 2 and 3 are used. An array
     * shorter than five, or a result without item, throws, and the exception reaches the catch in
     * the dispatcher that called this.
     */
    public void handleResponse(JsonNode response2) {
        if (response2.isArray()) {
            Iterator<JsonNode> elements = response2.elements();
            ArrayList<JsonNode> arrayElements = new ArrayList<JsonNode>();
            while (elements.hasNext()) {
                arrayElements.add(elements.next());
            }
            String lastType = mediaType;
            // Cleared first so itemsNode is non-null only when this response's element 4 carries
            // result.items.
            itemsNode = null;
            // Entries 0-1 describe a song, 2-3 a movie or episode, 4 the playlist items
            if (arrayElements.get(0).has("result")) {
                // Only song and unknown change state here; a result of another item type leaves
                // mediaType, itemNode and positionNode as the previous response set them.
                if (arrayElements.get(0).get("result").get("item").path("type")
                        .asText().equalsIgnoreCase("song")) {
                    mediaType = "song";
                    int lastPos = position;
                    itemNode = arrayElements.get(0).get("result").get("item");
                    positionNode = arrayElements.get(1).get("result");
                    // A song response without a position field resets position to -1.
                    if (positionNode.has("position"))
                        position = positionNode.get("position").asInt();
                    else
                        position = -1;
                } else if (arrayElements.get(0).get("result").get("item")
                        .path("type").asText().equalsIgnoreCase("unknown")) {
                    mediaType = "unknown";
                    itemNode = null;
                    positionNode = null;
                }
            } else if (arrayElements.get(2).has("result")) {
                // Only movie, episode and unknown are matched here, and the position field is not
                // updated on this path.
                if (arrayElements.get(2).get("result").get("item").path("type")
                        .asText().equalsIgnoreCase("movie")) {
                    mediaType = "movie";
                    itemNode = arrayElements.get(2).get("result").get("item");
                    positionNode = arrayElements.get(3).get("result");
                } else if (arrayElements.get(2).get("result").get("item")
                        .path("type").asText().equalsIgnoreCase("episode")) {
                    mediaType = "episode";
                    itemNode = arrayElements.get(2).get("result").get("item");
                    positionNode = arrayElements.get(3).get("result");
                } else if (arrayElements.get(2).get("result").get("item")
                        .path("type").asText().equalsIgnoreCase("unknown")) {
                    mediaType = "unknown";
                    itemNode = null;
                    positionNode = null;
                }
            } else {
                // Neither element 0 nor element 2 has a result, so nothing is playing.
                mediaType = "unknown";
                itemNode = null;
                positionNode = null;
            }
            if (arrayElements.get(4).has("result")) {
                if (arrayElements.get(4).get("result").has("items"))
                    itemsNode = arrayElements.get(4).get("result").get("items");
            }
            // Time text is set before the panel is chosen; showEmpty then blanks it again in the
            // unknown case.
            updateProgress();
            dispatchMediaType();

        }
    }

    /**
     * Takes a playback state pushed as an event instead of a polled response. mediaType is set to
     * song up front, but only PLAYING keeps it; PAUSED, STOPPED and any other status end in the
     * empty panel.
     */
    public void onPlaybackEvent(PlaybackEvent event) {
        String lastType = mediaType;
        mediaType = "song";
        int lastPos = position;
        itemList = null;
        if (event.state.status.equalsIgnoreCase("PLAYING")) {
            position = event.state.queuePosition;
            // Song length is given in seconds: 0 h 3 min 25 s gives 0*3600 + 3*60 + 25 = 205.
            songItem = new PlaylistEntry(event.state.trackUri, event.state.trackTitle,
                    event.state.trackArtist, event.state.trackAlbum,
                    "" + event.state.trackNumber, event.state.trackArtUri)
                    .toSong((event.state.totalHours * 3600)
                            + (event.state.totalMinutes * 60) + event.state.totalSeconds);

        } else if (event.state.status.equalsIgnoreCase("PAUSED")) {
            speed = 0;
        }
        // Checked apart from the first chain; STOPPED also drops the queue position to -1.
        if (event.state.status.equalsIgnoreCase("STOPPED")) {
            speed = 0;
            position = -1;
        }

        if (event.state.status.equalsIgnoreCase("PLAYING")) {
            setSonosTime(event.state);
            updateSongView();
        } else {
            mediaType = "unknown";
            showEmpty();
        }

    }

    /**
     * Request type 1 carries raw JSON text and type 2 a HawesResponseHandler, matching the numbers
     * refreshPosition passes to RequestTask. Null results, other types and exceptions leave the
     * view unchanged.
     */
    @Override
    public void onResult(Object resultt, int requestType) {
        if (resultt != null) {
            try {
                switch (requestType) {
                    case 1:
                        dispatchResponseXbmc(resultt);
                        break;
                    case 2:
                        dispatchResponseNexPlayer(resultt);
                        break;
                }
            } catch (Exception e) {
            }
        }

    }

    private void dispatchResponseXbmc(Object response) {
        try {
            // The response object's toString is parsed with the shared mapper.
            JsonNode results = (JsonNode) mapper.readTree(response
                    .toString());
            handleResponse(results);

        } catch (Exception e) {
        }
    }

    /**
     * Error responses are skipped; otherwise the handler's JSON goes to handleResponse.
     */
    private void dispatchResponseNexPlayer(Object resultt2) {
        try {
            HawesResponseHandler resultt = (HawesResponseHandler) resultt2;
            if (!resultt.hasError())
                handleResponse(resultt.getJson());
        } catch (Exception ex) {
        }

    }

    /**
     * The device list is not read; the call serves as a signal to refresh while any part of the
     * tile is visible, and to drop pending refreshes when it is off screen.
     */
    @Override
    public void setObjects(ArrayList<Device> list) {
        if (getLocalVisibleRect(hitRect))
            scheduleRefresh();
        else if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * The Handler is created on the first call, on the calling thread's looper; later calls first
     * drop all its pending callbacks.
     */
    public void scheduleRefresh() {
        if (handler == null)
            handler = new Handler();
        else
            handler.removeCallbacksAndMessages(null);
        // The old task is also flagged as cancelled, so it does nothing if it still runs.
        if (refreshTask != null)
            refreshTask.cancel();
        refreshTask = new MediaRefreshTask(this);
        // Delay in milliseconds before refreshPosition runs.
        handler.postDelayed(refreshTask, 100);
    }

    /**
     * Sends one request per call and does not re-post itself, so further refreshes depend on
     * scheduleRefresh being called again.
     */
    public void refreshPosition() {
        // Devices with typeId 2 are queried by name and answer with a HawesResponseHandler (type
        // 2); others are queried by address and answer with JSON text (type 1).
        if (itemModel.typeId == 2) {
            BaseRequest request = ApiRequests.playingItemRequest(itemModel.name);
            // Redirects are allowed only while the tile is visible.
            if (getLocalVisibleRect(hitRect))
                request.allowRedirects = true;
            RequestTask task = new RequestTask(request, this, 2, true);
            task.start("");

        } else {
            // port is a string; a non-numeric value makes Integer.parseInt throw
            // NumberFormatException here.
            BaseRequest request = ApiRequests.playerItemsRequest(
                    itemModel.ipAddress, Integer.parseInt(itemModel.port));
            if (getLocalVisibleRect(hitRect))
                request.allowRedirects = true;
            RequestTask task = new RequestTask(request, this, 1, true);
            task.start("");
        }

    }

    @Override
    public void onError(int arg0) {


    }

    /**
     * Copies speed, percentage and both time objects from positionNode. time and totaltime must be
     * present: get returns null for a missing field and the following path call then throws.
     */
    public void updateProgress() {
        if (positionNode != null) {
            speed = positionNode.path("speed").asInt();
            // The percentage field is used directly as the progress value.
            progressBar.setProgress(positionNode.path("percentage").asInt());
            JsonNode time = positionNode.get("time");
            hours = time.path("hours").asInt();
            minutes = time.path("minutes").asInt();
            seconds = time.path("seconds").asInt();
            JsonNode totalTime = positionNode.get("totaltime");
            totalHours = totalTime.path("hours").asInt();
            totalMinutes = totalTime.path("minutes").asInt();
            totalSeconds = totalTime.path("seconds").asInt();
            updateTimeText();
        } else
            timeView.setText("");
    }

    /**
     * Chooses the format by totalHours, not by elapsed hours. Example: totalHours 0, elapsed 1:05
     * and total 3:25 give 01:05 / 03:25; total 1:30:00 with elapsed 0:01:05 gives 00:01:05 /
     * 01:30:00.
     */
    public void updateTimeText() {
        String timeString = new StringBuilder("")
                .append(String.format("%02d", totalHours)).toString();
        // %02d turns 0 into 00, so this tests whether totalHours is 0.
        if (timeString.equalsIgnoreCase("00"))
            timeString = new StringBuilder("")
                    .append(String.format("%02d", minutes)).append(":")
                    .append(String.format("%02d", seconds)).append(" / ")
                    .append(String.format("%02d", totalMinutes)).append(":")
                    .append(String.format("%02d", totalSeconds)).toString();
        else
            timeString = new StringBuilder("")
                    .append(String.format("%02d", hours)).append(":")
                    .append(String.format("%02d", minutes)).append(":")
                    .append(String.format("%02d", seconds)).append(" / ")
                    .append(String.format("%02d", totalHours)).append(":")
                    .append(String.format("%02d", totalMinutes)).append(":")
                    .append(String.format("%02d", totalSeconds)).toString();
        // An all-zero short time leaves the previous text on screen rather than writing zeros.
        if (!timeString.equalsIgnoreCase("00:00 / 00:00"))
            timeView.setText(timeString);

    }

    public void showEmpty() {
        if ((itemsNode != null || itemModel.typeId == 2)
                && itemList == null) {
            int typeId = itemModel.typeId;
        }
        // Hides the media panel and shows the empty text, clears all labels, and resets the
        // poster, the progress value, its tint and its visibility.
        posterView.setVisibility(View.INVISIBLE);
        mediaPanel.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        titleView.setText("");
        timeView.setText("");
        subtitleView.setText("");
        musicPosterView.setVisibility(View.GONE);
        posterView.setImageResource(R.drawable.i_noimage_movies);
        progressBar.setProgress(0);
        // Here the tint goes on the whole progress drawable, not on one layer; the show methods
        // set their own filters on both layers.
        progressBar.getProgressDrawable()
                .setColorFilter(
                        ColorUtils.applyAlpha(getResources()
                                .getColor(R.color.command_black_sel)),
                        Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Draws a movie: red progress, no subtitle, and a poster from the item's thumbnail.
     */
    public void showMovie() {
        mediaPanel.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        titleView.setText(itemNode.path("label").asText());
        subtitleView.setText("");
        musicPosterView.setVisibility(View.GONE);
        posterView.setVisibility(View.VISIBLE);
        LayerDrawable draw = (LayerDrawable) progressBar.getProgressDrawable();
        draw.findDrawableByLayerId(android.R.id.progress).setColorFilter(
                ColorUtils.applyAlpha(getResources()
                        .getColor(R.color.color_media_red)), Mode.SRC_IN);
        draw.findDrawableByLayerId(android.R.id.background).setColorFilter(
                ColorUtils.applyAlpha(getResources().getColor(R.color.command_black_sel)),
                Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);
        filePath = itemNode.path("file").asText();
        movieItem = new com.jalvador.hawes.data.media.Episodes.Movie(itemNode);
        // Thumbnail base is the media address plus /image/, or from server version 10 the
        // rectified address with a 100 by 200 size request.
        String thumbUrl = HawesSettings.getMediaIp() + "/image/";

        if (HawesSettings.getHawesVersion() >= 10) {
            thumbUrl = HawesSettings.getRectifiedMediaIp()
                    + "&X=100&Y=200&imgres=";
        }
        try {
            // A blank or missing thumbnail loads nothing, so posterView keeps its previous image;
            // loading errors are caught and ignored.
            if (movieItem.thumbnail != null && !movieItem.thumbnail.trim().isEmpty()) {
                String url = ColorUtils.appendEncodedPath(thumbUrl, movieItem.thumbnail);
                if (!url.isEmpty())
                    ImageLoader.initInstance((MainActivity) context).display(posterView,
                            null, url);
            }
        } catch (Exception ex) {
        }

    }


    /**
     * Layout for the content area; the constructor casts contentView to RelativeLayout and adds
     * rootView to it.
     */
    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }

    /**
     * Works like showMovie, apart from the green progress tint and building an EpisodeItem.
     */
    public void showEpisode() {
        mediaPanel.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        subtitleView.setText("");
        titleView.setText(itemNode.path("label").asText());
        musicPosterView.setVisibility(View.GONE);
        posterView.setVisibility(View.VISIBLE);
        LayerDrawable draw = (LayerDrawable) progressBar.getProgressDrawable();
        draw.findDrawableByLayerId(android.R.id.progress).setColorFilter(
                ColorUtils.applyAlpha(getResources()
                        .getColor(R.color.color_media_green)), Mode.SRC_IN);
        draw.findDrawableByLayerId(android.R.id.background).setColorFilter(
                ColorUtils.applyAlpha(getResources().getColor(R.color.command_black_sel)),
                Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);
        filePath = itemNode.path("file").asText();
        episodeItem = new com.jalvador.hawes.data.media.Episodes.EpisodeItem(itemNode);
        String thumbUrl = HawesSettings.getMediaIp() + "/image/";
        if (HawesSettings.getHawesVersion() >= 10) {
            thumbUrl = HawesSettings.getRectifiedMediaIp()
                    + "&X=100&Y=200&imgres=";
        }
        try {
            if (episodeItem.thumbnail != null
                    && !episodeItem.thumbnail.trim().isEmpty()) {
                String url = ColorUtils.appendEncodedPath(thumbUrl, episodeItem.thumbnail);
                if (!url.isEmpty())
                    ImageLoader.initInstance((MainActivity) context).display(posterView,
                            null, url);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws a song from itemNode: blue progress, artists joined as the subtitle, and artwork in
     * musicPosterView with an 80 by 80 size request from server version 10.
     */
    public void showSong() {
        mediaPanel.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        songItem = new com.jalvador.hawes.data.media.MediaCollections.Song(
                itemNode);
        titleView.setText(songItem.title);
        // A null or empty artist list leaves the subtitle blank.
        if (songItem.artists != null && songItem.artists.size() > 0) {
            subtitleView.setText(ColorUtils.joinWithSeparator(songItem.artists));
        } else
            subtitleView.setText("");
        musicPosterView.setVisibility(View.VISIBLE);
        posterView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        LayerDrawable draw = (LayerDrawable) progressBar.getProgressDrawable();
        draw.findDrawableByLayerId(android.R.id.progress).setColorFilter(
                ColorUtils.applyAlpha(getResources()
                        .getColor(R.color.color_media_blue)), Mode.SRC_IN);
        draw.findDrawableByLayerId(android.R.id.background).setColorFilter(
                ColorUtils.applyAlpha(getResources().getColor(R.color.command_black_sel)),
                Mode.SRC_IN);
        filePath = itemNode.path("file").asText();
        String thumbUrl = HawesSettings.getMediaIp() + "/image/";
        if (HawesSettings.getHawesVersion() >= 10) {
            thumbUrl = HawesSettings.getRectifiedMediaIp()
                    + "&X=80&Y=80&imgres=";
        }
        try {
            if (songItem.thumbnail != null
                    && !songItem.thumbnail.trim().isEmpty()) {
                String url = ColorUtils.appendEncodedPath(thumbUrl, songItem.thumbnail);
                if (!url.isEmpty())
                    ImageLoader.initInstance((MainActivity) context).display(
                            musicPosterView, null, url);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the song built by onPlaybackEvent. Unlike showSong it shows a fixed playing image
     * instead of loading artwork and does not change the progress bar's visibility. artists must
     * not be null, since isEmpty is called on it.
     */
    public void updateSongView() {
        mediaPanel.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        titleView.setText(songItem.title);
        if (!songItem.artists.isEmpty()) {
            subtitleView.setText(ColorUtils.joinWithSeparator(songItem.artists));
        } else
            subtitleView.setText("");
        musicPosterView.setVisibility(View.VISIBLE);
        posterView.setVisibility(View.GONE);
        LayerDrawable draw = (LayerDrawable) progressBar.getProgressDrawable();
        draw.findDrawableByLayerId(android.R.id.progress).setColorFilter(
                ColorUtils.applyAlpha(getResources()
                        .getColor(R.color.color_media_blue)), Mode.SRC_IN);
        draw.findDrawableByLayerId(android.R.id.background).setColorFilter(
                ColorUtils.applyAlpha(getResources().getColor(R.color.command_black_sel)),
                Mode.SRC_IN);
        filePath = songItem.file;
        musicPosterView.setImageResource(R.drawable.i_bg_music_playing);

    }

    /**
     * Copies elapsed and total time from a PlaybackState and sets progress as a whole percent,
     * e.g. 1:05 of 3:25 is 65 / 205 = 0.317, shown as 31.
     */
    public void setSonosTime(PlaybackState item) {
        // speed is fixed at 1000 for this input.
        speed = 1000;
        hours = item.hours;
        minutes = item.minutes;
        seconds = item.seconds;
        totalHours = item.totalHours;
        totalMinutes = item.totalMinutes;
        totalSeconds = item.totalSeconds;
        // Float division does not throw on a zero total: 0 / 0 is NaN, which casts to 0.
        try {
            float percent = (float) ((hours * 3600) + (minutes * 60) + seconds)
                    / (float) ((totalHours * 3600) + (totalMinutes * 60) + totalSeconds);
            progressBar.setProgress((int) (percent * 100));

        } catch (Exception e) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }

        updateTimeText();

    }

    /**
     * Runnable that does nothing once it has been cancelled.
     */
    public abstract class DelayedTask implements Runnable {
        /**
         * Set once by cancel and never cleared; run reads it just before doing any work.
         */
        private boolean cancelled = false;


        /**
         * final so subclasses cannot skip the cancelled check; the Handler calls this.
         */
        @Override
        public final void run() {
            if (!cancelled)
                runTask();

        }

        /**
         * Work of the task, run only if cancel was not called first.
         */
        public abstract void runTask();


        public final void cancel() {
            cancelled = true;
        }
    }

}
