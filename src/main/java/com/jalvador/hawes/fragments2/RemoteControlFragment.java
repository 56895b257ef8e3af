/*
 * Runs the remote-control screen for one media engine held in currentItem. A typeId 0 engine is
 * driven through the in-app VideoView and the phone's music stream. A typeId 2 engine is addressed
 * by its name, and any other engine by ipAddress and port. A self-rescheduling poll keeps the
 * screen current: scheduleRefresh posts a RefreshTask, refreshStatus either reads the VideoView
 * through openPanel or sends a status request, and onResult hands the reply to handleBatchResponse
 * or handlePlayerEvent, which set mediaType, position fields and the song list, redraw the screen
 * and rebind the transport buttons. Each request carries an integer id that onResult and onError
 * switch on. Switching engines goes from the engine dialog through onItemClick to playItem or
 * switchToItem, which hand the current media and position to the new engine.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import com.daimajia.swipe.SwipeLayout;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.MediaEngineListAdapter;
import com.jalvador.hawes.adapters2.SongAdapter2;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.media.Episodes;
import com.jalvador.hawes.data.media.MediaCollections;
import com.jalvador.hawes.data.media.PlaybackEvent;
import com.jalvador.hawes.data.media.PlaylistEntry;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.utils.SwipeGestureListener;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Suppresses deprecation warnings, such as those for the getResources().getColor(int) calls used
 * to tint the bars.
 */
@SuppressWarnings("deprecation")
public class RemoteControlFragment extends SignInFragment2 implements RequestListener {
    /**
     * posterImage shows video posters, musicPoster the song thumbnail, and artImage the fanart or
     * the music placeholder; the show*State methods switch which of them is visible.
     */
    ImageView posterImage, artImage, musicPoster;

    TextView titleText, undertitleText, durationText, swipeText, buttonsText;

    RelativeLayout menuLayout, backLayout, centerLayout, padLayout;

    /**
     * Obtained only when local playback starts, in onViewCreated or playItem; maxVolume caches the
     * music stream's highest step and is reread before each use.
     */
    AudioManager audioManager;
    int maxVolume;

    ImageView volumeDownImage, volumeUpImage, ampImage, upImage, changeImage, infoImage, moreImage, previous2Button, previousButton, pauseButton, playButton, stopButton, nextButton, next2Button, leftImage, rightImage, downImage, changeLocalImage;
    ImageView removeBassImage, addBassImage, sonosChangeImage, removeTrebleImage, addTrebleImage;
    ProgressBar progressBar;
    SeekBar volumeSeekBar;
    /**
     * Created on the main thread in onViewCreated, so every poll runs there;
     * removeCallbacksAndMessages(null) drops every pending poll at once.
     */
    Handler handler;
    SwipeLayout swipeLayout;
    public ListView songsListView;
    TextView basslevelText, treblelevelText;
    Switch loudnessSwitch, crossfadeSwitch;
    View localMenuView, sonosMenuView, remoteMenuView;
    public SwipeGestureListener gestureListener;

    /**
     * Set by the engine dialog's yes or no answer just before onItemClick reads it; when true the
     * engine being left is stopped.
     */
    boolean stopMediaOnSwitch;

    /**
     * The one pending poll. scheduleRefresh replaces it with a new task each time rather than
     * reusing it, and onPause, onItemClick and stopPlayback cancel it.
     */
    CancellableTask refreshTask;

    /**
     * Engine list from the last id 4 reply; null until that reply arrives, in which case the
     * engine buttons request the list instead of opening the dialog.
     */
    ArrayList<MediaDevice> itemList;
    SongAdapter2 songAdapter;
    boolean refreshPending = false;
    /**
     * The single layout listener kept on swipeLayout; each status update removes the old one
     * before adding its replacement, so listeners don't pile up.
     */
    View.OnLayoutChangeListener layoutListener;

    private AlertDialog engineDialog = null;
    /**
     * Passed to MediaEngineListAdapter for the engine rows; onItemClick reads the clicked view's
     * tag as the target MediaDevice.
     */
    private View.OnClickListener engineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Asks whether to stop the current media before switching; both answers perform the
            // switch and differ only in stopMediaOnSwitch.
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.stopmedia)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            // Must be set before onItemClick runs, because onItemClick reads it to
                            // decide whether to stop the old engine.
                            stopMediaOnSwitch = true;
                            onItemClick(view);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stopMediaOnSwitch = false;
                            onItemClick(view);
                            dialog.dismiss();
                        }

                    })
                    .create()
                    .show();

        }
    };

    /**
     * Static, so shared by all instances: mapper reads batch status replies (id 3) and
     * responseMapper reads ip volume replies (id 2).
     */
    protected final static ObjectMapper mapper = new ObjectMapper();
    protected final static ObjectMapper responseMapper = new ObjectMapper();
    VideoView videoView;

    /**
     * The engine being controlled. Most methods dereference it without a null check, so the
     * fragment's arguments must hold a MediaDevice under engineKey before onViewCreated.
     */
    public MediaDevice currentItem;
    /**
     * Media now shown: songItem for songs; for video, whichever of movieItem or episodeItem is
     * non-null, since local playItem nulls the other one.
     */
    MediaCollections.Song songItem;
    Episodes.Movie movieItem;
    Episodes.EpisodeItem episodeItem;
    /**
     * Set by the code here to "unknown", "song", "movie" or "episode", and compared ignoring case
     * everywhere it is read.
     */
    String mediaFile, mediaType = "unknown";
    /**
     * itemNode and statusNode are the playing item and its properties from the last batch;
     * itemsNode is its playlist, or null when the batch held none.
     */
    JsonNode itemNode = null, statusNode = null, itemsNode = null, timeNode = null;
    /**
     * Nonzero means playing: pause buttons act only when it is above 0 and play buttons only when
     * it is 0. It holds the speed from a batch status, a 1000 marker from applyPlaybackState, or a
     * VideoView position in ms.
     */
    int playPosition = 0;
    /**
     * Argument keys: mediaKey holds the movie or episode for local playback, engineKey the
     * MediaDevice to control.
     */
    public static String mediaKey = "MEDIAOBJECT";
    public static String engineKey = "ENGINEOBJECT";
    /**
     * Queue from the last room player event, or null when the event carried none; for room engines
     * showEmptyState shows the list only when this is set.
     */
    ArrayList<MediaCollections.Song> songs = null;
    /**
     * Index of the playing entry in the list, or -1 for none; compared with the previous index to
     * decide whether the list needs a redraw.
     */
    int currentIndex = -1;
    /**
     * Last known position and total duration split into hours, minutes and seconds; used to resume
     * at the same point on another engine and for the 15-second seeks.
     */
    int hours = 0;
    int minutes = 0;
    int seconds = 0;
    int totalHours = 0;
    int totalMinutes = 0;
    int totalSeconds = 0;
    /**
     * Swipe panel state captured at the last status update; the layout listener snaps the panel
     * back to it on each layout pass.
     */
    SwipeLayout.Status openStatus;
    /**
     * Tone levels, kept within 0 to 10 by the bass and treble buttons and overwritten from each id
     * 7 reply.
     */
    int bassLevel = 0, trebleLevel = 0;
    /**
     * Fills the screen for local playback from movieItem or episodeItem, checking the movie first;
     * with neither it shows the empty state. Exceptions from either path are swallowed, which can
     * leave the screen partly updated.
     */
    private void showMediaByEngine() {
        try {

            if (movieItem != null) {
                showMovieState();

            } else if (episodeItem != null) {

                showEpisodeState();

            } else {
                showEmptyState();
                return;

            }

            artImage.setImageResource(R.drawable.i_noimage_music);

            return;
        } catch (Exception ex) {

        }
    }

    /**
     * Chooses the display for remote engines from mediaType; a null itemNode counts as empty,
     * because the song state and the remote movie and episode states read it.
     */
    private void showMediaByType() {
        try {

            if (itemNode == null || mediaType.equalsIgnoreCase("unknown")) {
                showEmptyState();

                return;
            }
            if (mediaType.equalsIgnoreCase("movie")) {
                showMovieState();

            } else if (mediaType.equalsIgnoreCase("episode")) {
                showEpisodeState();

            } else if (mediaType.equalsIgnoreCase("song")) {

                showSongState();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Lists engines to switch to: local true uses getMediaItems, which can add a Local entry for
     * video, and false uses getEngineItems. The shown dialog is kept in engineDialog so
     * onItemClick can close it after a switch.
     */
    private void showEngineDialog(boolean local) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle("");
        // inflate alert dialog xml
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.dialog_list, null);
        // set the xml layout to alert dialog builder
        alertDialogBuilder.setView(dialogView).setCancelable(true);

        final ListView lvItems = (ListView) dialogView.findViewById(R.id.lstItems);

        MediaEngineListAdapter engineListAdapter = new MediaEngineListAdapter(getActivity(),
                local ? getMediaItems() : getEngineItems(), engineClickListener, "switchengine");
        lvItems.setAdapter(engineListAdapter);

        engineListAdapter.notifyDataSetChanged();
        // Kept so onItemClick can cancel the dialog once the chosen engine has taken over.
        engineDialog = alertDialogBuilder.show();
        engineDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Formats position and duration, dropping the hours field when the total has no hours.
     * Example: 3 min 7 s of 4 min 30 s gives "03:07 / 04:30", and 1:02:05 of 2:00:00 gives
     * "01:02:05 / 02:00:00".
     */
    public void updateTimeText() {
        String durationStr = "";
        if (String.format("%02d", totalHours).equalsIgnoreCase("00"))
            durationStr = String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " / " + String.format("%02d", totalMinutes) + ":" + String.format("%02d", totalSeconds);
        else
            durationStr = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " / " + String.format("%02d", totalHours) + ":" + String.format("%02d", totalMinutes) + ":" + String.format("%02d", totalSeconds);

        // An all-zero reading leaves the previous text in place instead of showing "00:00 /
        // 00:00".
        if (!durationStr.equalsIgnoreCase("00:00 / 00:00")) {
            durationText.setText(durationStr);
        }
    }

    /**
     * Resets title, time, artwork, play and volume icons, and both bars to a gray idle look.
     */
    public void showEmptyState() {
        // Local player: the song list is hidden and the video, poster and art views stay visible.
        if (currentItem.typeId == 0) {
            // Android visibility codes: 0 is VISIBLE, 4 INVISIBLE and 8 GONE.
            songsListView.setVisibility(8);
            artImage.setVisibility(0);
            posterImage.setVisibility(0);
            videoView.setVisibility(0);

        } else {
            // For a room engine (typeId 2) this reduces to songs != null, and for any other engine
            // to itemsNode != null: the list shows only when there is a queue to show.
            if ((itemsNode != null || currentItem.typeId == 2) && (songs != null || currentItem.typeId != 2)) {
                songsListView.setVisibility(0);
                artImage.setVisibility(4);
            } else {
                songsListView.setVisibility(8);
                artImage.setVisibility(0);
            }
            posterImage.setVisibility(4);

        }
        titleText.setText("");
        durationText.setText("");
        undertitleText.setText("");
        artImage.setImageResource(R.drawable.i_noimage_music);
        playButton.setImageResource(R.drawable.i_btn_m_play_n);
        musicPoster.setVisibility(8);
        posterImage.setImageResource(R.drawable.i_noimage_movies);
        progressBar.setProgress(0);
        progressBar.getProgressDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        volumeSeekBar.getProgressDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        volumeUpImage.setImageResource(R.drawable.i_volume_up_n);
        volumeDownImage.setImageResource(R.drawable.i_volume_down);
    }

    /**
     * Red video look. On a remote engine (id not 0) the title, file and movieItem come from
     * itemNode, which must be non-null; locally the title comes from movieItem as set from the
     * arguments or by playItem.
     */
    public void showMovieState() {

        if (currentItem.id != 0)
            titleText.setText(itemNode.path("label").asText());
        else
            titleText.setText(movieItem.title);

        undertitleText.setText("");

        songsListView.setVisibility(8);

        musicPoster.setVisibility(8);
        posterImage.setVisibility(0);
        artImage.setVisibility(0);
        // Tints only the progress layer and keeps the track gray; the cast needs the bar's
        // drawable to be a LayerDrawable.
        LayerDrawable progressBarDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable progressDrawable = progressBarDrawable.findDrawableByLayerId(android.R.id.progress);
        progressDrawable.setColorFilter(
                Color.RED, PorterDuff.Mode.SRC_IN);

        progressBarDrawable.findDrawableByLayerId(android.R.id.background).
                setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

        volumeSeekBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        volumeUpImage.setImageResource(R.drawable.i_volume_up_r);
        playButton.setImageResource(R.drawable.i_btn_m_play_r);

        // Rebuilt before the image loads below, which read movieItem's thumbnail and fanart.
        if (currentItem.id != 0) {
            mediaFile = itemNode.path("file").asText();
            movieItem = new Episodes.Movie(itemNode);

        }

        // Base image URL. From version 10 on, the rectified media address is used with a requested
        // size instead: 100 by 200 for the poster here and 640 by 216 for the fanart further down.
        String queryText = HawesSettings.getMediaIp() + "/image/";

        if (HawesSettings.getHawesVersion() >= 10) {

            queryText = HawesSettings.getRectifiedMediaIp() + "&X=100&Y=200&imgres=";
        }

        // Loading errors are swallowed, leaving whatever image the view showed before.
        try {
            if (movieItem.thumbnail != null && !movieItem.thumbnail.trim().isEmpty()) {

                String imageUrl = ColorUtils.appendEncodedPath(queryText, movieItem.thumbnail);

                if (!imageUrl.isEmpty())
                    ImageLoader.initInstance(getActivity()).display(posterImage, null, imageUrl);
            }
        } catch (Exception ex) {
        }

        // Older versions reuse the same /image/ base for the fanart.
        if (HawesSettings.getHawesVersion() >= 10) {
            queryText = HawesSettings.getRectifiedMediaIp() + "&X=640&Y=216&imgres=";
        }


        try {
            if (movieItem.fanart != null && !movieItem.fanart.trim().isEmpty()) {

                String imageUrl = ColorUtils.appendEncodedPath(queryText, movieItem.fanart);

                if (!imageUrl.isEmpty())
                    ImageLoader.initInstance(getActivity()).display(artImage, null, imageUrl);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Same steps as showMovieState with a green tint, using episodeItem in place of movieItem.
     */
    public void showEpisodeState() {

        songsListView.setVisibility(8);

        undertitleText.setText("");

        if (currentItem.id != 0)
            titleText.setText(itemNode.path("label").asText());
        else
            titleText.setText(episodeItem.title);

        artImage.setVisibility(0);
        musicPoster.setVisibility(8);
        posterImage.setVisibility(0);

        LayerDrawable progressBarDrawable = (LayerDrawable) progressBar.getProgressDrawable();

        Drawable progressDrawable = progressBarDrawable.findDrawableByLayerId(android.R.id.progress);
        progressDrawable.setColorFilter(
                Color.GREEN, PorterDuff.Mode.SRC_IN);

        progressBarDrawable.findDrawableByLayerId(android.R.id.background).
                setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

        volumeSeekBar.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
        volumeUpImage.setImageResource(R.drawable.i_volume_up_g);
        playButton.setImageResource(R.drawable.i_btn_m_play_g);

        // Rebuilt from itemNode before the image loads below read episodeItem.
        if (currentItem.id != 0) {
            mediaFile = itemNode.path("file").asText();
            episodeItem = new Episodes.EpisodeItem(itemNode);

        }

        String queryText = HawesSettings.getMediaIp() + "/image/";

        if (HawesSettings.getHawesVersion() >= 10) {

            queryText = HawesSettings.getRectifiedMediaIp() + "&X=100&Y=200&imgres=";
        }

        try {
            if (episodeItem.thumbnail != null && !episodeItem.thumbnail.trim().isEmpty()) {

                String imageUrl = ColorUtils.appendEncodedPath(queryText, episodeItem.thumbnail);

                if (!imageUrl.isEmpty())
                    ImageLoader.initInstance(getActivity()).display(posterImage, null, imageUrl);
            }
        } catch (Exception ex) {
        }

        if (HawesSettings.getHawesVersion() >= 10) {
            queryText = HawesSettings.getRectifiedMediaIp() + "&X=640&Y=216&imgres=";
        }

        try {

            if (episodeItem.fanart != null && !episodeItem.fanart.trim().isEmpty()) {

                String imageUrl = ColorUtils.appendEncodedPath(queryText, episodeItem.fanart);

                if (!imageUrl.isEmpty())
                    ImageLoader.initInstance(getActivity()).display(artImage, null, imageUrl);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Blue song look from a batch status: builds songItem from itemNode, joins the artists under
     * the title, and on version 10 and later asks for an 80 by 80 thumbnail. Unlike the video
     * states, it shows the song list and hides the art behind it.
     */
    public void showSongState() {

        songItem = new MediaCollections.Song(itemNode);

        titleText.setText(songItem.label);

        if (songItem.artists != null && songItem.artists.size() > 0) {
            undertitleText.setText(ColorUtils.joinWithSeparator(songItem.artists));

        } else
            undertitleText.setText("");

        musicPoster.setVisibility(0);
        posterImage.setVisibility(8);
        LayerDrawable progressBarDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable progressDrawable = progressBarDrawable.findDrawableByLayerId(android.R.id.progress);
        progressDrawable.setColorFilter(
                getResources().getColor(R.color.color_media_blue), PorterDuff.Mode.SRC_IN);

        progressBarDrawable.findDrawableByLayerId(android.R.id.background).
                setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

        volumeSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_media_blue), PorterDuff.Mode.SRC_IN);
        volumeUpImage.setImageResource(R.drawable.i_volume_up_b);
        playButton.setImageResource(R.drawable.i_btn_m_play_b);

        // mediaFile is what playItem sends to another engine when switching.
        mediaFile = itemNode.path("file").asText();

        String queryText = HawesSettings.getMediaIp() + "/image/";

        if (HawesSettings.getHawesVersion() >= 10) {

            queryText = HawesSettings.getRectifiedMediaIp() + "&X=80&Y=80&imgres=";
        }

        try {
            if (songItem.thumbnail != null && !songItem.thumbnail.trim().isEmpty()) {

                // queryText becomes the full image URL here and is not used again afterwards.
                queryText = ColorUtils.appendEncodedPath(queryText, songItem.thumbnail);

                if (!queryText.isEmpty())
                    ImageLoader.initInstance(getActivity()).display(musicPoster, null, queryText);
            }
        } catch (Exception ex) {

        }

        songsListView.setVisibility(0);
        artImage.setVisibility(4);
        artImage.setImageResource(R.drawable.i_noimage_music);
    }

    /**
     * Song look for a room engine, built from the songItem that handlePlayerEvent filled from the
     * event; no thumbnail is loaded and musicPoster gets the placeholder. It needs songItem and
     * its artists list to be non-null.
     */
    public void showSongStateFromStatus() {

        titleText.setText(songItem.label);

        if (!songItem.artists.isEmpty()) {
            undertitleText.setText(ColorUtils.joinWithSeparator(songItem.artists));

        } else
            undertitleText.setText("");

        musicPoster.setVisibility(0);
        posterImage.setVisibility(8);
        LayerDrawable progressBarDrawable = (LayerDrawable) progressBar.getProgressDrawable();

        Drawable progressDrawable = progressBarDrawable.findDrawableByLayerId(android.R.id.progress);
        progressDrawable.setColorFilter(
                getResources().getColor(R.color.color_media_blue), PorterDuff.Mode.SRC_IN);

        progressBarDrawable.findDrawableByLayerId(android.R.id.background).
                setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

        volumeSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_media_blue), PorterDuff.Mode.SRC_IN);

        volumeUpImage.setImageResource(R.drawable.i_volume_up_b);
        playButton.setImageResource(R.drawable.i_btn_m_play_b);

        // Taken from the event's track, so a switch hands this file to the next engine.
        mediaFile = songItem.file;

        songsListView.setVisibility(0);
        artImage.setVisibility(4);
        artImage.setImageResource(R.drawable.i_noimage_music);
        musicPoster.setImageResource(R.drawable.i_noimage_music);
    }

    /**
     * Targets for the remote engine dialog. Movies and episodes list the engines able to play
     * them, other than the current one; anything else lists every engine except typeIds 3 and 4,
     * the current one included.
     */
    public ArrayList<MediaDevice> getEngineItems() {
        ArrayList<MediaDevice> list = new ArrayList<MediaDevice>();

        if (mediaType.equalsIgnoreCase("movie")) {
            for (MediaDevice device : itemList)
                if (device.canPlayVideo && device.id != currentItem.id)
                    list.add(device);
            return list;
        }

        if (mediaType.equalsIgnoreCase("episode")) {
            for (MediaDevice device : itemList)
                if (device.canHandleSeries && device.id != currentItem.id)
                    list.add(device);
            return list;
        }

        for (MediaDevice device : itemList)
            if (device.typeId != 3 && device.typeId != 4)
                list.add(device);

        return list;
    }

    /**
     * Targets for the local-button dialog. Video media gets the capable engines other than the
     * current one, plus a "Local" entry with id 0 that onItemClick routes to local playback. Songs
     * get music-capable engines only, and unknown or other media gets every engine except typeIds
     * 3 and 4.
     */
    public ArrayList<MediaDevice> getMediaItems() {
        ArrayList<MediaDevice> list = new ArrayList<MediaDevice>();

        if (mediaType.equalsIgnoreCase("unknown")) {

            for (MediaDevice device : itemList)
                if (device.typeId != 3 && device.typeId != 4)
                    list.add(device);

            return list;
        }

        if (mediaType.equalsIgnoreCase("song")) {
            for (MediaDevice device : itemList)
                if (device.canPlayMusic && device.id != currentItem.id)
                    list.add(device);
            return list;
        }

        if (mediaType.equalsIgnoreCase("movie")) {
            for (MediaDevice device : itemList)
                if (device.canPlayVideo && device.id != currentItem.id)
                    list.add(device);
            list.add(new MediaDevice(0, "Local"));
            return list;
        }

        if (mediaType.equalsIgnoreCase("series") || mediaType.equalsIgnoreCase("episode")) {
            for (MediaDevice device : itemList)
                if (device.canHandleSeries && device.id != currentItem.id)
                    list.add(device);
            list.add(new MediaDevice(0, "Local"));
            return list;
        }

        for (MediaDevice device : itemList)
            if (device.typeId != 3 && device.typeId != 4)
                list.add(device);

        return list;
    }

    // Runnable that does nothing once cancel() has been called before it runs.
    public abstract class CancellableTask implements Runnable {
        /**
         * A one-way flag: once set the task stays dead, which is why scheduleRefresh posts a new
         * RefreshTask each time.
         */
        private boolean cancelled = false;

        public final void cancel() {
            this.cancelled = true;
        }

        public abstract void execute();

        /**
         * Final so subclasses can't skip the cancel check; they put their work in execute instead.
         */
        @Override
        public final void run() {
            if(!this.cancelled) {
                this.execute();
            }

        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_remotecontrol;
    }

    /**
     * Binds views and listeners, reads the engine and, for local playback, the media from the
     * arguments, starts local video if needed, and starts polling, volume and engine-list
     * requests. Order matters: bindVolumeViews reads currentItem, the panel choice needs the views
     * from bindChangeViews, and the controls must be bound before the first poll runs.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        swipeLayout = (SwipeLayout) view.findViewById(R.id.viewFlipper);
        View firstView = view.findViewById(R.id.menu_view);
        View secondView = view.findViewById(R.id.view1);
        remoteMenuView = firstView.findViewById(R.id.remote_menu_view);
        sonosMenuView = firstView.findViewById(R.id.sonos_menu_view);
        localMenuView = firstView.findViewById(R.id.local_menu_view);

        // Reset for each new view, because the fragment instance and its fields can outlive an
        // earlier view.
        mediaFile = "";
        playPosition = 0;
        mediaType = "unknown";
        currentIndex = -1;

        handler = new Handler();

        handler.removeCallbacksAndMessages(null);

        // Stops a poll left from an earlier view of this fragment; the new handler itself has
        // nothing queued.
        if (refreshTask != null) refreshTask.cancel();

        refreshTask = null;

        swipeText = (TextView) view.findViewById(R.id.swipe);
        buttonsText = (TextView) view.findViewById(R.id.buttons);

        padLayout = (RelativeLayout) firstView.findViewById(R.id.padlayout);

        // Needs padLayout, swipeText and buttonsText, which are bound just above.
        setupGestures();

        swipeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSwipePanel();
            }
        });

        buttonsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showButtonsPanel();
            }
        });

        // Only the bottom edge drags, so the menu view pulls out from below over the media view.
        swipeLayout.setBottomSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);

        swipeLayout.addDrag(SwipeLayout.DragEdge.Bottom, firstView);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        videoView = (VideoView) secondView.findViewById(R.id.localviewer);

        // The engine comes from engineKey; later steps in this method read currentItem without a
        // null check.
        if (getArguments() != null) {
            currentItem = (MediaDevice) getArguments().getSerializable(engineKey);
            if (currentItem != null) getActivity().setTitle(currentItem.name);
        }

        bindVolumeViews(view);

        titleText = (TextView) secondView.findViewById(R.id.media_title);

        undertitleText = (TextView) secondView.findViewById(R.id.media_undertitle);

        songsListView = (ListView) view.findViewById(R.id.songslistView);

        posterImage = (ImageView) secondView.findViewById(R.id.poster);
        musicPoster = (ImageView) secondView.findViewById(R.id.musicposter);

        artImage = (ImageView) view.findViewById(R.id.art);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        durationText = (TextView) secondView.findViewById(R.id.duration);
        // Only the local player (id 0) plays here: the media under mediaKey is streamed from the
        // media server's /vfs/ path, with the file name URL-encoded, from the start.
        if (currentItem == null || currentItem.id != 0) {
        } else {
            String path="";
            if (getArguments().getSerializable(mediaKey) instanceof Episodes.Movie) {
                movieItem = (Episodes.Movie) getArguments().getSerializable(mediaKey);

                path = HawesSettings.getMediaIp() + "/vfs/" + Uri.encode(movieItem.file);

            } else if (getArguments().getSerializable(mediaKey) instanceof Episodes.EpisodeItem) {
                episodeItem = (Episodes.EpisodeItem) getArguments().getSerializable(mediaKey);
                path = HawesSettings.getMediaIp() + "/vfs/" + Uri.encode(episodeItem.file);

            }
            videoView.setVisibility(0);

            Uri video = Uri.parse(path);
            videoView.setVideoURI(video);
            videoView.start();

            // audioManager is obtained only on this local path and in playItem.
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        if (currentItem == null || currentItem.id != 0) {
            videoView.setVisibility(8);

        }
        // Posted with a 50 ms delay, so the first poll runs after the bind calls below have set up
        // every view it touches.
        scheduleRefresh(true);

        bindControlViews(secondView);
        updateMenuVisibility();
        bindChangeViews(firstView);
        bindMovieControls();
        bindRemoteButtons();
        bindAudioControls();

        swipeLayout.getHitRect(hitRect);

        updateVolume();

        // Room engines report bass, treble, loudness and crossfade through a separate now-playing
        // request (id 7).
        if (currentItem.typeId == 2) {
            requestNowPlaying();
        }

        // Restores the panel last chosen, using the flag that showSwipePanel and showButtonsPanel
        // store.
        if (HawesSettings.isModuleTextBoldEnabled())
            showSwipePanel();
        else showButtonsPanel();

        // Loads the engine list (id 4), whose reply refreshes currentItem and the amp icon.
        requestRefresh();
        // The screen starts blank until the first status reply arrives.
        mediaType = "unknown";
        showEmptyState();
    }

    /**
     * Shows the settings action only for user types 1 and 2, and then only for an engine with
     * typeId 1; the add action is always hidden. onItemClick invalidates the options menu so this
     * runs again after a switch.
     */
    @Override
    public void prepareMenu(Menu menu) {
        if (HawesSettings.getUserType() == 1 || HawesSettings.getUserType() == 2) {
            if (currentItem != null && currentItem.typeId == 1)
                menu.findItem(R.id.action_settings).setVisible(true).setEnabled(true);
            else
                menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        } else {
            menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        }
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);

        if (getActivity() != null && currentItem != null) {
            getActivity().setTitle(currentItem.name);
        }
    }

    /**
     * Switches control to the engine carried in the clicked row's tag. It first hands the current
     * media over, optionally stops the engine being left, then makes the new engine current and
     * restarts polling, volume reads and the menu for it.
     */
    public void onItemClick(View view) {
        // Cancels the pending poll; scheduleRefresh below starts a new one for the new engine.
        refreshTask.cancel();

        MediaDevice item = (MediaDevice) view.getTag();

        // Selects the amplifier input for a remote target, but only when something is playing and
        // the target has an amp source code.
        if (item.id != 0 && !mediaType.equalsIgnoreCase("unknown") && !item.ampSourceCode.isEmpty())
            sendRequest(ApiRequests.applyDeviceValueRequest(item.ampSourceCode, item.ampSourceValue));

        // id 0 marks the local player: leaving it sends the local media to the target, and
        // choosing it starts local playback of the remote's media.
        if (currentItem.id == 0)
            switchToItem(item);
        else if (item.id == 0)
            playItem(item, true);
        else playItem(item, false);

        // Runs while currentItem is still the old engine, so the stop goes to the engine being
        // left.
        if (stopMediaOnSwitch) stopPlayback();

        if (item.id != 0) {
            // The target's play scene is applied only for video media, not for songs or when
            // nothing is known to be playing.
            if (!mediaType.equalsIgnoreCase("unknown") && !mediaType.equalsIgnoreCase("song") && item.playSceneId != 0)

                sendRequest(ApiRequests.applySceneRequest(item.playSceneId));

            // Stored in the arguments so a recreated view reopens on this engine; the local player
            // is never stored here.
            getArguments().putSerializable(engineKey, item);

        }
        currentItem = item;

        getActivity().setTitle(currentItem.name);

        scheduleRefresh(true);
        updateVolume();

        if (currentItem.typeId == 2) {
            requestNowPlaying();
        }

        updateMenuVisibility();

        // Close is recorded first so the layout listener, if it fires, keeps the panel closed.
        openStatus = SwipeLayout.Status.Close;

        swipeLayout.close(false, true);

        if ((MainActivity) getActivity() != null)
            ((MainActivity) getActivity()).invalidateOptionsMenu();

        // The amp button appears only for engines with an amp source code.
        if (currentItem.ampSourceCode != null && !currentItem.ampSourceCode.isEmpty())
            ampImage.setVisibility(View.VISIBLE);
        else ampImage.setVisibility(View.INVISIBLE);

        if (engineDialog != null) {
            engineDialog.cancel();
        }

    }

    /**
     * Fire-and-forget: replies come back with id 1, which onResult ignores, and onError drops id 1
     * failures.
     */
    public void sendRequest(BaseRequest request) {
        request.useCache = true;

        RequestTask task = new RequestTask(request, this, 1, true);
        task.start("");
    }


    /**
     * Scratch rectangle reused by every getLocalVisibleRect check.
     */
    Rect hitRect = new Rect();

    /**
     * Copies a room engine's position and duration into the time fields and updates the bar and
     * text. playPosition is set to 1000 only as a nonzero marker that playback is running.
     */
    public void applyPlaybackState(PlaybackEvent.PlaybackState state) {
        playPosition = 1000;
        hours = state.positionHours;
        minutes = state.positionMinutes;
        seconds = state.positionSeconds;

        totalHours = state.durationHours;
        totalMinutes = state.durationMinutes;
        totalSeconds = state.durationSeconds;

        try {
            // Float division keeps the fraction until the final cast. Example: 0:01:30 of 0:06:00
            // is 90 / 360 × 100 = 25.
            int perc1 = (int) ((float) (state.positionHours * 3600 + state.positionMinutes * 60 + seconds) / (float) (state.durationHours * 3600 + state.durationMinutes * 60 + totalSeconds) * 100);
            progressBar.setProgress(perc1);
        } catch (Exception ex) {
            progressBar.setProgress(0);
        }
        updateTimeText();
    }


    /**
     * Loads the tone settings from a now-playing reply (id 7); a null event or state resets them
     * to 0 and off. setChecked fires the listeners from bindAudioControls when the state changes,
     * which sends that value back to the engine.
     */
    public void applyStatus(PlaybackEvent status) {
        if (status != null && status.state != null) {
            PlaybackEvent.PlaybackState info = status.state;

            bassLevel = info.bass;
            trebleLevel = info.treble;
            basslevelText.setText(bassLevel + "");
            treblelevelText.setText(trebleLevel + "");
            loudnessSwitch.setChecked(info.loudness);
            crossfadeSwitch.setChecked(info.crossfade);

        } else {
            bassLevel = 0;
            trebleLevel = 0;

            basslevelText.setText(bassLevel + "");
            treblelevelText.setText(trebleLevel + "");
            loudnessSwitch.setChecked(false);
            crossfadeSwitch.setChecked(false);
        }
    }

    /**
     * Hands local playback to a remote engine: opens the movie or episode file there at the
     * current hours, minutes and seconds, then stops and hides the local video. The target's port
     * must parse as an integer.
     */
    public void switchToItem(MediaDevice item) {
        if (movieItem != null) {
            sendRequest(ApiRequests.openFileRequest(item.ipAddress, Integer.parseInt(item.port), movieItem.file, hours, minutes, seconds));

        } else if (episodeItem != null) {
            sendRequest(ApiRequests.openFileRequest(item.ipAddress, Integer.parseInt(item.port), episodeItem.file, hours, minutes, seconds));
        }

        videoView.stopPlayback();
        videoView.setVisibility(8);

    }

    /**
     * Starts the current media on the target. With onlocal true it plays the movie or episode in
     * the VideoView at the last position; otherwise it sends songs, a queue or a video file to the
     * remote engine, again at the last position.
     */
    public void playItem(MediaDevice item, boolean onlocal) {
        if (onlocal) {
            String path = "";
            if (mediaType.equalsIgnoreCase("movie")) {
                path = HawesSettings.getMediaIp() + "/vfs/" + Uri.encode(movieItem.file);
                // Stored under mediaKey so onViewCreated can rebuild local playback if the view is
                // recreated; nulling the other item lets showMediaByEngine pick the right one.
                getArguments().putSerializable(mediaKey, movieItem);
                episodeItem = null;
            } else if (mediaType.equalsIgnoreCase("episode")) {
                path = HawesSettings.getMediaIp() + "/vfs/" + Uri.encode(episodeItem.file);
                getArguments().putSerializable(mediaKey, episodeItem);
                movieItem = null;
            }
            videoView.setVisibility(0);


            // set the path of the video
            Uri video = Uri.parse(path);
            videoView.setVideoURI(video);
            videoView.start();
            // Position in ms: 0:02:30 gives 1000 × 150 = 150000.
            videoView.seekTo(1000 * (hours * 3600 + minutes * 60 + seconds));
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            return;
        }
        // Nothing is known to be playing, so nothing is handed over.
        if (mediaType.equalsIgnoreCase("unknown"))
            return;

        if (mediaType.equalsIgnoreCase("song")) {
            if (mediaFile == null || mediaFile.isEmpty()) return;
            // Any list size other than 1 is sent whole, starting at currentIndex, so the target
            // continues the same queue; with no list, or a single song, only the current track is
            // sent.
            if (songList != null && songList.size() != 1) {
                if (item.typeId == 2)
                    sendRequest(ApiRequests.startTracksRequest(
                            item.name,
                            songList,
                            currentIndex,
                            hours, minutes, seconds
                    ));
                else
                    sendRequest(ApiRequests.playPlaylistRequest(
                            item.ipAddress,
                            Integer.parseInt(item.port),
                            songList,
                            currentIndex,
                            hours, minutes, seconds
                    ));
            } else {

                // Room targets take the track with its title, number, artists, album and art;
                // other engines open the file, decoded by decodeVfsPath, at the position.
                if (item.typeId == 2)
                    sendRequest(ApiRequests.playTrackRequest(
                            item.name,
                            mediaFile,
                            songItem.title,
                            songItem.track + "",
                            ColorUtils.joinWithSeparator(songItem.artists),
                            songItem.album,
                            songItem.thumbnail,
                            hours, minutes, seconds
                    ));
                else
                    sendRequest(ApiRequests.openFileWithSeekRequest(item.ipAddress, Integer.parseInt(item.port), ColorUtils.decodeVfsPath(mediaFile), hours, minutes, seconds));

            }

            return;
        }
        // Movies and episodes on a remote target: open mediaFile at the current position.
        sendRequest(ApiRequests.openFileRequest(item.ipAddress, Integer.parseInt(item.port), mediaFile, hours, minutes, seconds));

    }

    /**
     * Jumps to a list entry on the current engine, selecting the amplifier input first. On the
     * local player it does nothing; ip engines go to that index in their own playlist; room
     * engines restart the whole songList from that index at 0:00:00.
     */
    public void playSongAt(int index) {
        if (!currentItem.ampSourceCode.isEmpty())
            sendRequest(ApiRequests.applyDeviceValueRequest(currentItem.ampSourceCode, currentItem.ampSourceValue));

        if (currentItem.typeId == 0)
            return;

        if (currentItem.typeId != 2)
            sendRequest(ApiRequests.goToPlaylistItemRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), index));
        else
            sendRequest(ApiRequests.startTracksRequest(currentItem.name, songList, index, 0, 0, 0));
    }

    /**
     * Dispatches replies by request id: 1 is ignored, 2 is ip volume, 3 batch status, 4 engine
     * list, 5 room player event, 6 room volume, 7 room tone settings and 8 a stop. A null response
     * returns at once.
     */
    @Override
    public void onResult(Object response, int requestId) {
        if (response == null) return;
        switch (requestId) {
            case 1:

                break;
            case 2:
                try {
                    // A reply that isn't a JSON object fails the cast and sets the bar to 0.
                    int volume = parseVolume((ObjectNode) responseMapper.readTree(response.toString()));
                    volumeSeekBar.setProgress(volume);
                } catch (Exception ex) {
                    volumeSeekBar.setProgress(0);
                }
                break;

            case 3:
                try {
                    JsonNode itemNode = mapper.readTree(response.toString());
                    handleBatchResponse(itemNode);
                } catch (Exception ex) {
                }


                // Schedules the next poll in 500 ms, even after a parse failure, but only while
                // the fragment is attached to MainActivity.
                if ((MainActivity) getActivity() != null)
                    scheduleRefresh(false);
                break;

            case 4:
                itemList = DataCache.toDeviceList((ApiResult) response);

                // Replaces currentItem with the fresh object that has the same id, so its amp and
                // scene settings are current.
                for (MediaDevice device : itemList)
                    if (device.id == currentItem.id) {
                        currentItem = device;

                    }

                if (!currentItem.ampSourceCode.isEmpty())
                    ampImage.setVisibility(View.VISIBLE);
                else
                    ampImage.setVisibility(View.INVISIBLE);

                break;

            case 5: {
                try {
                    HawesResponseHandler wrapper = (HawesResponseHandler) response;
                    if (!wrapper.hasError()) {

                        handlePlayerEvent(wrapper.getPlaybackEvent());
                    }

                } catch (Exception ex) {
                }


                // The room poll continues the same way as the batch poll, with the same attachment
                // check.
                if ((MainActivity) getActivity() != null)
                    scheduleRefresh(false);
            }


            break;
            case 6:
                try {
                    HawesResponseHandler wrapper = (HawesResponseHandler) response;
                    PlaybackEvent info = wrapper.getPlaybackEvent();

                    // The event's volume is a string; a non-numeric value falls to the catch and
                    // sets 0.
                    volumeSeekBar.setProgress(Integer.parseInt(info.volume));
                } catch (Exception ex) {
                    volumeSeekBar.setProgress(0);
                }


                break;
            case 7: {
                HawesResponseHandler wrapper = (HawesResponseHandler) response;
                applyStatus(wrapper.getPlaybackEvent());
            }

            break;


            case 8:
                // A stop reply polls again soon; for songs the highlight is cleared and the list
                // redrawn.
                scheduleRefresh(true);
                if (mediaType.equalsIgnoreCase("song")){
                    currentIndex = -1;
                    refreshSongList();
                }
                break;

        }
    }

    /**
     * Installs a new adapter for the songs. An empty list keeps the previous songList; nothing is
     * shown while there is still no list or the activity is finishing. The current entry is
     * scrolled into view only when it is off screen.
     */
    public void setSongs(List<MediaCollections.Song> songs) {
        if (!songs.isEmpty())
            songList = new ArrayList<MediaCollections.Song>(songs);

        if (songList == null || getActivity() == null || getActivity().isFinishing()) return;

        songAdapter = new SongAdapter2(getActivity(), songList);

        songsListView.setAdapter(songAdapter);

        if (currentIndex != -1 && (currentIndex > songsListView.getLastVisiblePosition() || currentIndex < songsListView.getFirstVisiblePosition()))
            songsListView.setSelection(currentIndex);

    }

    /**
     * Keeps at most one poll pending: clears everything queued on the handler, cancels the old
     * task, and posts a new RefreshTask after 50 ms when soon is true or 500 ms otherwise.
     * Cancelling also covers a task still queued on a handler that onViewCreated replaced.
     */
    public void scheduleRefresh(boolean soon) {
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacksAndMessages(null);
        }

        if (refreshTask != null) refreshTask.cancel();

        refreshTask = new RefreshTask();

        if (soon)
            handler.postDelayed(refreshTask, 50);
        else handler.postDelayed(refreshTask, 500);
    }

    /**
     * Compares a room queue with songList by file name, ignoring case. No songList or a different
     * size counts as changed; with the same size it returns true at the first differing file, and
     * when all files match it returns true only if both lists are empty. Example: [a, b] against
     * [a, c] is changed, [a, b] against [A, B] is not. newSongs must be non-null whenever songList
     * is set.
     */
    public boolean songsChanged(ArrayList<MediaCollections.Song> newSongs) {
        boolean listEmpty = (newSongs == null || newSongs.size() == 0);
        boolean listChanged = true;
        if (songList != null && songList.size() == newSongs.size()) {
            int i = 0;
            for (MediaCollections.Song song : newSongs) {
                if (!songList.get(i).file.equalsIgnoreCase(song.file)) {
                    return true;
                }

                i++;
            }
            listChanged = listEmpty;
        }
        return listChanged;

    }

    @Override
    public int getPaneId() {
        return R.string.remote;
    }

    @Override
    public int getContentPaneId() {
        return R.id.remotecontrolcontentPane;
    }

    @Override
    public void onError(int requestId) {
        // A failed poll (id 3 or 5) or stop (id 8) keeps polling. A failed ip volume read (id 2)
        // resets the bar.
        if (requestId == 3 || requestId == 5 || requestId == 8) {
            if ((MainActivity) getActivity() != null)
                scheduleRefresh(requestId == 8);
            return;
        }
        // Failures of ids 1, 4, 6 and 7 change nothing; a failed engine list leaves itemList as it
        // was.
        if (requestId != 2) return;
        volumeSeekBar.setProgress(0);
    }


    /**
     * Returns the activity itself, which the engine dialog builder uses as its context; null once
     * the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }


    /**
     * Restarts polling, which onPause stopped, and reads the volume again and, for room engines,
     * the tone settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);


        scheduleRefresh(true);
        updateVolume();
        if (currentItem.typeId == 2) {
            requestNowPlaying();
        }

    }

    /**
     * Stops polling by clearing the handler's queue and marking the current task cancelled;
     * refreshTask is set in onViewCreated, so it is non-null here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        refreshTask.cancel();
    }

    /**
     * Reads an ip engine's volume; the id 2 reply goes through parseVolume into the seek bar.
     */
    public void requestVolumeStatus() {
        BaseRequest reqOptions = ApiRequests.applicationVolumeRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port));
        RequestTask options = new RequestTask(reqOptions, this, 2, true);
        options.start("");
    }

    /**
     * Reads a room engine's volume by name; the id 6 reply carries the volume as a string in the
     * event.
     */
    public void requestAudioVolume() {
        BaseRequest reqOptions = ApiRequests.getVolumeRequest(
                currentItem.name
        );
        RequestTask options = new RequestTask(reqOptions, this, 6, true);
        options.start("");

    }

    /**
     * One poll step, chosen by engine type. The local player reads the VideoView through
     * openPanel, which schedules the next step itself. Room engines ask for the player event (id
     * 5) and ip engines for the batch status (id 3), and the next step is scheduled when onResult
     * or onError handles that id.
     */
    public void refreshStatus() {
        if (currentItem.typeId == 0) {
            openPanel();
        } else if (currentItem.typeId == 2) {
            BaseRequest reqOptions = ApiRequests.playingItemRequest(currentItem.name);

            // Redirects are allowed only while some part of swipeLayout is on screen.
            if (swipeLayout.getLocalVisibleRect(hitRect))
                reqOptions.allowRedirects = true;

            RequestTask options = new RequestTask(reqOptions, this, 5, true);
            options.start("");

        } else {
            BaseRequest reqOptions = ApiRequests.playerItemsRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port));

            if (swipeLayout.getLocalVisibleRect(hitRect))
                reqOptions.allowRedirects = true;

            RequestTask options = new RequestTask(reqOptions, this, 3, true);
            options.start("");
        }

    }

    /**
     * Fetches a room engine's tone settings (id 7). The poll doesn't repeat this request; it is
     * sent on create, on resume and after a switch.
     */
    public void requestNowPlaying() {
        BaseRequest reqOptions = ApiRequests.playingItemRequest(
                currentItem.name
        );

        if (swipeLayout.getLocalVisibleRect(hitRect))
            reqOptions.allowRedirects = true;

        RequestTask options = new RequestTask(reqOptions, this, 7, true);
        options.start("");

    }


    /**
     * Each instance runs refreshStatus at most once; the poll continues only because the request
     * handlers, or openPanel, call scheduleRefresh again.
     */
    private class RefreshTask extends CancellableTask {
        @Override
        public void execute() {
            // A remote in a media template's hidden tab stays idle until its tab is shown again.
            if (getUserVisibleHint())
                refreshStatus();
        }
    }

    /**
     * Restarts polling when a hidden tab becomes visible. While hidden, RefreshTask sends nothing
     * and schedules nothing, so the poll lapses until this call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed())
            scheduleRefresh(true);
    }

    /**
     * The remote on screen: the current screen itself, or the remote of a media template's shown
     * tab.
     */
    public static AbstractFragment shownIn(AbstractFragment current) {
        if (current instanceof TemplateMediaFragment && ((TemplateMediaFragment) current).getCurrentRemote() != null)
            return ((TemplateMediaFragment) current).getCurrentRemote();
        return current;
    }

    /**
     * Binds the volume row. Local engines change the phone's music stream, room engines get a room
     * volume string, and other engines an integer sent to their ip and port. The bar is read as a
     * percentage from 0 to 100.
     */
    public void bindVolumeViews(View view) {
        volumeDownImage = (ImageView) view.findViewById(R.id.iv_volume_down);
        volumeUpImage = (ImageView) view.findViewById(R.id.iv_volume_up);
        ampImage = (ImageView) view.findViewById(R.id.iv_volume_amp);

        volumeSeekBar = (SeekBar) view.findViewById(R.id.volumeseekBar);
        // Hidden until an engine with an amp source code is known.
        ampImage.setVisibility(View.INVISIBLE);

        if (currentItem.typeId == 0) {
            try {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            } catch (Exception ex) {

            }
        }
        // Down jumps to 0 and up to the maximum, both with flag 0 so the system volume panel stays
        // hidden; the bar is set to match without waiting for a reply.
        volumeDownImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentItem.typeId == 0) {
                    try {
                        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        if (volumeSeekBar != null)
                            volumeSeekBar.setProgress(0);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    } catch (Exception ex) {

                    }


                } else {
                    if (currentItem.typeId == 2)
                        sendRequest(ApiRequests.setRoomVolumeRequest(currentItem.name, "0"));
                    else
                        sendRequest(ApiRequests.setVolumeRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), 0));
                }
                volumeSeekBar.setProgress(0);

            }
        });
        volumeUpImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem.typeId == 0) {
                    try {
                        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        if (volumeSeekBar != null)
                            volumeSeekBar.setProgress(100);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                    } catch (Exception ex) {

                    }
                } else {
                    if (currentItem.typeId == 2)
                        sendRequest(ApiRequests.setRoomVolumeRequest(currentItem.name, "100"));
                    else
                        sendRequest(ApiRequests.setVolumeRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), 100));
                }

                volumeSeekBar.setProgress(100);
            }
        });

        // Opens every device whose extraInfo text contains the amp volume device id, each match
        // with its own openDevice call; itemList must have been loaded.
        ampImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (MediaDevice device : itemList)
                    if (device.extraInfo.contains(currentItem.ampVolumeDeviceId + ""))
                        ((MainActivity) getActivity()).openDevice(new MediaDevice(
                                0,
                                device.name, currentItem.ampVolumeDeviceId
                        ));

            }
        });


        // Tracks the value while dragging and sends only the value at release, so a drag sends one
        // request.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (currentItem.typeId == 0) {
                    try {
                        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Converts the percentage to stream steps with truncation: 60 % of a
                        // 15-step stream is 60 × 15 / 100 = 9. Flag 1 is
                        // AudioManager.FLAG_SHOW_UI, so the system panel appears.
                        int realVolume = progress * maxVolume / 100;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, realVolume, 1);

                    } catch (Exception ex) {

                    }
                } else {
                    if (currentItem.typeId == 2)
                        sendRequest(ApiRequests.setRoomVolumeRequest(currentItem.name, progress + ""));
                    else
                        sendRequest(ApiRequests.setVolumeRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), progress));
                }

            }
        });

    }

    /**
     * Returns result.volume as an int. A missing volume reads as 0 through path(), and a missing
     * result throws inside the try, which also gives 0.
     */
    public int parseVolume(ObjectNode responseNode) {
        try {
            JsonNode result = responseNode.get("result");

            JsonNode fileValue = result.path("volume");

            return fileValue.asInt();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Builds one Song per array element; a null node gives an empty list and any exception gives
     * null.
     */
    public List<MediaCollections.Song> parseSongs(JsonNode songsNode) {
        try {
            if (songsNode == null) return new ArrayList<MediaCollections.Song>(0);

            List<MediaCollections.Song> newSongs = new ArrayList<MediaCollections.Song>(songsNode.size());

            for (JsonNode responseItem : songsNode) {
                newSongs.add(new MediaCollections.Song(responseItem));
            }

            return newSongs;
        } catch (Exception ex) {
            return null;
        }
    }

    // The batch holds the audio item and its properties at 0 and 1, the video item and its
    // properties at 2 and 3, and the playlist items at 4.
    public void handleBatchResponse(JsonNode responseNode) {
        // A reply that isn't an array is ignored, leaving all state as it was.
        if (responseNode.isArray()) {

            Iterator iterator = responseNode.elements();
            ArrayList<JsonNode> nodes = new ArrayList<JsonNode>();
            while (iterator.hasNext())
                nodes.add((JsonNode) iterator.next());

            String prevMediaType = mediaType;

            // Cleared on every batch so a reply without a playlist hides the list.
            itemsNode = null;

            int prevIndex = -1;

            // Audio is checked before video. A type other than song or unknown at index 0 leaves
            // mediaType, itemNode and statusNode as they were, and so does a type other than
            // movie, episode or unknown at index 2.
            if (nodes.get(0).has("result")) {

                if (nodes.get(0).get("result").get("item").path("type").asText().equalsIgnoreCase("song")) {
                    mediaType = "song";
                    itemNode = nodes.get(0).get("result").get("item");
                    statusNode = nodes.get(1).get("result");
                    // The old index is kept only when a new one is read, so the redraw below can
                    // tell whether the playing entry moved.
                    if (statusNode.has("position")) {
                        prevIndex = currentIndex;
                        currentIndex = statusNode.get("position").asInt();
                    } else {
                        currentIndex = -1;
                    }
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


            // The playlist at index 4 is read whatever the media kind.
            if (nodes.get(4).has("result") && nodes.get(4).get("result").has("items"))
                itemsNode = nodes.get(4).get("result").get("items");

            openStatus = swipeLayout.getOpenStatus();

            // While the panel is mid-drag, this reply leaves the screen untouched; onResult still
            // schedules the next poll.
            if (openStatus == SwipeLayout.Status.Middle) {

                return;
            } else {

                // Replaces the layout listener so each later layout pass snaps the panel back to
                // the state read above, open or closed.
                swipeLayout.removeOnLayoutChangeListener(layoutListener);
                layoutListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (openStatus == SwipeLayout.Status.Close)
                            swipeLayout.close(false, true);
                        else
                            swipeLayout.open(false, true, SwipeLayout.DragEdge.Bottom);
                    }
                };
                swipeLayout.addOnLayoutChangeListener(layoutListener);

            }
            updateProgressFromJson();
            updateMenuVisibility();
            showMediaByType();

            // Rebinds the transport buttons only when the media kind changes: song controls for
            // songs, video controls for anything else.
            if (!prevMediaType.equalsIgnoreCase(mediaType)) {
                if (mediaType.equalsIgnoreCase("song"))
                    bindSongControls();
                else {
                    bindMovieControls();
                }
            }
            // A changed list gets a new adapter; a moved index alone just redraws the existing
            // one.
            boolean songsChanged = hasSongsChanged(itemsNode);

            if (itemsNode != null && (songsChanged || prevIndex != currentIndex)) {
                if (songsChanged)
                    setSongs(parseSongs(itemsNode));
                else refreshSongList();
            }

        }


    }

    /**
     * Applies a room engine's event. It always sets mediaType to song first, then reads the
     * transport state: PLAYING fixes the index and builds songItem from the track, PAUSED and
     * STOPPED clear playPosition, and STOPPED also clears the index. Then it redraws, binds the
     * name-based controls and refreshes the list.
     */
    public void handlePlayerEvent(PlaybackEvent player) {
        String prevMediaType = mediaType;
        mediaType = "song";
        PlaybackEvent.PlaybackState status = player.state;
        songs = null;
        int prevIndex = -1;
        if (status.transportState.equalsIgnoreCase("PLAYING")) {
            prevIndex = currentIndex;
            currentIndex = player.state.queuePosition;
            // The song's duration is passed in seconds: 0:03:45 gives 225.
            songItem = new PlaylistEntry(status.trackUri, status.trackTitle, status.trackArtist, status.trackAlbum, status.trackNumber + "", status.trackArtUri)
                    .toSong(status.durationHours * 3600 + status.durationMinutes * 60 + status.durationSeconds);
        } else if (status.transportState.equalsIgnoreCase("PAUSED")) {
            // Zero re-enables the play button and disables pause.
            playPosition = 0;
        }
        if (status.transportState.equalsIgnoreCase("STOPPED")) {
            playPosition = 0;
            currentIndex = -1;
        }
        ArrayList<MediaCollections.Song> newSongs = extractSongs(player);

        // songs is filled by a second extraction, kept separate from newSongs.
        if (!player.queue.isEmpty() &&
                (status.transportState.equalsIgnoreCase("PLAYING") ||
                        (newSongs != null && newSongs.size() != 0))) {
            songs = extractSongs(player);

        }

        // Same panel handling as in handleBatchResponse: mid-drag, the reply leaves the screen as
        // it was.
        openStatus = swipeLayout.getOpenStatus();

        if (openStatus == SwipeLayout.Status.Middle) {

            return;
        } else {

            swipeLayout.removeOnLayoutChangeListener(layoutListener);
            layoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (openStatus == SwipeLayout.Status.Close)
                        swipeLayout.close(false, true);
                    else
                        swipeLayout.open(false, true, SwipeLayout.DragEdge.Bottom);
                }
            };
            swipeLayout.addOnLayoutChangeListener(layoutListener);

        }

        updateMenuVisibility();
        if (status.transportState.equalsIgnoreCase("PLAYING")) {
            applyPlaybackState(status);
            showSongStateFromStatus();
        } else {
            // Any state but PLAYING, including PAUSED, shows the empty state and sets mediaType to
            // unknown, so the engine lists then offer all engines.
            mediaType = "unknown";
            showEmptyState();
        }
        // Room engines always get the name-based controls, whatever the media kind.
        bindEpisodeControls();

        boolean songsChanged = songsChanged(songs);

        if (songs != null && (songsChanged || prevIndex != currentIndex)) {
            if (songsChanged)
                setSongs(songs);
            else refreshSongList();
        }

    }

    /**
     * Same rules as songsChanged, for a batch playlist node, but entries are compared by songId;
     * two empty lists also count as changed.
     */
    public boolean hasSongsChanged(JsonNode newSongs) {
        boolean listEmpty = ((songList == null || songList.size() == 0));
        boolean listChanged = true;

        ArrayList<MediaCollections.Song> sArray = new ArrayList<MediaCollections.Song>(parseSongs(newSongs));

        if (songList != null && songList.size() == sArray.size()) {
            int i = 0;
            for (MediaCollections.Song song : sArray) {
                if (songList.get(i).songId != song.songId) {
                    return true;
                }

                i++;
            }
            listChanged = listEmpty;
        }
        return listChanged;

    }

    /**
     * The list the adapter shows. setSongs replaces it only with a non-empty list; playItem and
     * playSongAt send it as the queue.
     */
    ArrayList<MediaCollections.Song> songList;

    /**
     * Converts the event queue, whose entries must all be PlaylistEntry. A null player or queue
     * gives null, and an empty queue an empty list.
     */
    public ArrayList<MediaCollections.Song> extractSongs(PlaybackEvent player) {
        if (player == null) return null;
        ArrayList<MediaCollections.Song> extracted = null;
        if (player.queue != null) {
            extracted = new ArrayList<MediaCollections.Song>();
            for (ValueParser item : player.queue) {
                PlaylistEntry playlistEntry = (PlaylistEntry) item;
                MediaCollections.Song song = playlistEntry.toSong();
                extracted.add(song);
            }
        }
        return extracted;
    }

    /**
     * Local: sets the bar from the stream, e.g. 7 of 15 steps gives 7 × 100 / 15 = 46. Room and ip
     * engines are asked instead, and the answer arrives as id 6 or id 2.
     */
    public void updateVolume() {
        if (currentItem.typeId == 0) {
            try {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (volumeSeekBar != null)
                    volumeSeekBar.setProgress(curVolume * 100 / maxVolume);
            } catch (Exception ex) {

            }

        } else if (currentItem.typeId == 2) {
            requestAudioVolume();
        } else
            requestVolumeStatus();


    }

    /**
     * Only finds the transport buttons; their listeners come from bindMovieControls,
     * bindSongControls or bindEpisodeControls, whichever ran last.
     */
    public void bindControlViews(View view) {

        previous2Button = (ImageView) view.findViewById(R.id.iv_previous2);
        previousButton = (ImageView) view.findViewById(R.id.iv_previous);
        pauseButton = (ImageView) view.findViewById(R.id.iv_pause);
        playButton = (ImageView) view.findViewById(R.id.iv_play);
        stopButton = (ImageView) view.findViewById(R.id.iv_stop);
        nextButton = (ImageView) view.findViewById(R.id.iv_next);
        next2Button = (ImageView) view.findViewById(R.id.iv_next2);

    }


    /**
     * Binds the views of the pulled-out menu: the local button, the tone controls and the remote
     * pad buttons.
     */
    public void bindChangeViews(View view) {

        changeLocalImage = (ImageView) view.findViewById(R.id.iv_change_local);

        bindAudioViews(view);
        bindMenuViews(view);
    }

    /**
     * Requests the engine list (id 4); the reply replaces itemList and refreshes currentItem.
     */
    public void requestRefresh() {
        BaseRequest enginesOptions = ApiRequests.mediaEnginesRequest();

        RequestTask enginesTask = new RequestTask(enginesOptions, this, 4, true);
        refreshPending = true;
        enginesTask.start("");

    }

    public void bindAudioViews(View view) {
        removeBassImage = (ImageView) view.findViewById(R.id.iv_remove_bass);
        basslevelText = (TextView) view.findViewById(R.id.basslevel);
        addBassImage = (ImageView) view.findViewById(R.id.iv_add_bass);

        sonosChangeImage = (ImageView) view.findViewById(R.id.iv_sonos_change);

        removeTrebleImage = (ImageView) view.findViewById(R.id.iv_remove_treble);
        treblelevelText = (TextView) view.findViewById(R.id.treblelevel);
        addTrebleImage = (ImageView) view.findViewById(R.id.iv_add_treble);

        loudnessSwitch = (Switch) view.findViewById(R.id.sw_loudness);
        crossfadeSwitch = (Switch) view.findViewById(R.id.sw_crossfade);

    }

    /**
     * Shows the touch pad in place of the arrow buttons and stores the choice as flag 1, which
     * onViewCreated reads to reopen the same panel.
     */
    public void showSwipePanel() {
        swipeText.setBackgroundColor(getResources().getColor(R.color.command_black_sel));
        buttonsText.setBackgroundColor(getResources().getColor(R.color.black));


        upImage.setVisibility(View.INVISIBLE);
        centerLayout.setVisibility(View.INVISIBLE);
        leftImage.setVisibility(View.INVISIBLE);
        rightImage.setVisibility(View.INVISIBLE);
        downImage.setVisibility(View.INVISIBLE);

        padLayout.setVisibility(View.VISIBLE);
        // Stored so the next onViewCreated restores this panel.
        HawesSettings.setModuleTextBoldFlag(1);
    }

    public void bindMenuViews(View view) {
        menuLayout = (RelativeLayout) view.findViewById(R.id.rl_menu0);
        backLayout = (RelativeLayout) view.findViewById(R.id.rl_back0);

        upImage = (ImageView) view.findViewById(R.id.iv_up);
        changeImage = (ImageView) view.findViewById(R.id.iv_change);

        centerLayout = (RelativeLayout) view.findViewById(R.id.rl_center);

        leftImage = (ImageView) view.findViewById(R.id.iv_left);
        rightImage = (ImageView) view.findViewById(R.id.iv_right);

        downImage = (ImageView) view.findViewById(R.id.iv_down);

        infoImage = (ImageView) view.findViewById(R.id.iv_info);
        moreImage = (ImageView) view.findViewById(R.id.iv_more);


    }


    /**
     * Shows the arrow buttons in place of the pad and stores the choice as flag 0.
     */
    public void showButtonsPanel() {

        buttonsText.setBackgroundColor(getResources().getColor(R.color.command_black_sel));
        swipeText.setBackgroundColor(getResources().getColor(R.color.black));

        upImage.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.VISIBLE);
        leftImage.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.VISIBLE);
        downImage.setVisibility(View.VISIBLE);
        padLayout.setVisibility(4);
        HawesSettings.setModuleTextBoldFlag(0);


    }


    /**
     * Each swipe or tap on the pad sends the matching Input method to an ip engine. Registering
     * the listener as a swipe denier gives it a say in whether swipeLayout starts its own drag.
     */
    public void setupGestures() {
        // Starts in the buttons look; onViewCreated then applies the saved panel.
        padLayout.setVisibility(View.INVISIBLE);
        buttonsText.setBackgroundColor(getResources().getColor(R.color.command_black));
        swipeText.setBackgroundColor(getResources().getColor(R.color.black));


        gestureListener = new SwipeGestureListener(getActivity()) {


            @Override
            public void onSwipeUp() {
                sendRequest(ApiRequests.jsonRpcMethodRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), "Input.Up"));
            }

            @Override
            public void onSwipeRight() {
                sendRequest(ApiRequests.jsonRpcMethodRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), "Input.Right"));
            }

            @Override
            public void onSwipeLeft() {
                sendRequest(ApiRequests.jsonRpcMethodRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), "Input.Left"));

            }

            @Override
            public void onSwipeDown() {
                sendRequest(ApiRequests.jsonRpcMethodRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), "Input.Down"));

            }

            @Override
            public void onTap() {
                sendRequest(ApiRequests.jsonRpcMethodRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), "Input.Select"));

            }
        };


        padLayout.setOnTouchListener(gestureListener);
        swipeLayout.addSwipeDenier(gestureListener);
    }

    /**
     * The arrow, select, menu, back and info buttons send the same Input methods as the pad
     * gestures; the more button asks the engine to open its subtitle search.
     */
    public void bindRemoteButtons() {

        upImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest(ApiRequests.jsonRpcMethodRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), "Input.Up"));

            }
        });

        centerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest(ApiRequests.jsonRpcMethodRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), "Input.Select"));

            }
        });

        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest(ApiRequests.jsonRpcMethodRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), "Input.Left"));

            }
        });
        rightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest(ApiRequests.jsonRpcMethodRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), "Input.Right"));

            }
        });

        downImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest(ApiRequests.jsonRpcMethodRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), "Input.Down"));

            }
        });


        menuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest(ApiRequests.jsonRpcMethodRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), "Input.ContextMenu"));

            }
        });
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest(ApiRequests.jsonRpcMethodRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), "Input.Back"));

            }
        });

        infoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest(ApiRequests.jsonRpcMethodRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), "Input.Info"));

            }
        });

        moreImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest(ApiRequests.activateSubtitleSearchRequest(
                        currentItem.ipAddress,
                        Integer.parseInt(currentItem.port)));
            }
        });

        changeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With one engine or none known, the list is requested instead, so the next press
                // can open the dialog.
                if (itemList != null && itemList.size() > 1)
                    showEngineDialog(false);
                else requestRefresh();

            }
        });

        changeLocalImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemList != null && itemList.size() > 1)
                    showEngineDialog(true);
                else requestRefresh();

            }
        });


    }


    /**
     * Local poll step. It keeps the swipe panel where it was, reads the VideoView position into
     * the bar and time text, redraws from movieItem or episodeItem, sets the volume bar from the
     * music stream, and schedules the next step in 500 ms. It needs audioManager and a nonzero
     * maxVolume, both set when local playback starts.
     */
    public void openPanel() {

        openStatus = swipeLayout.getOpenStatus();

        // Mid-drag, only the next step is scheduled and nothing else is updated.
        if (openStatus == SwipeLayout.Status.Middle) {
            if ((MainActivity) getActivity() != null)
                scheduleRefresh(false);
            return;
        } else {

            swipeLayout.removeOnLayoutChangeListener(layoutListener);
            layoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (openStatus == SwipeLayout.Status.Close)
                        swipeLayout.close(false, true);
                    else
                        swipeLayout.open(false, true, SwipeLayout.DragEdge.Bottom);

                    // Layout passes also reschedule; scheduleRefresh keeps only the latest task,
                    // so the poll doesn't double.
                    if ((MainActivity) getActivity() != null)
                        scheduleRefresh(false);
                }
            };
            swipeLayout.addOnLayoutChangeListener(layoutListener);

        }

        updateProgressFromPlayer();
        updateMenuVisibility();

        if ((MainActivity) getActivity() != null)
            scheduleRefresh(false);

        showMediaByEngine();

        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(curVolume * 100 / maxVolume);
        }
    }

    /**
     * Splits the VideoView position and duration, both in ms, into hours, minutes and seconds,
     * with hours wrapping at 24. Example: 3,725,000 ms gives 1 h, (3,725,000 − 3,600,000) / 60,000
     * = 2 min and 5 s, shown as 01:02:05.
     */
    public void updateProgressFromPlayer() {
        if (videoView != null) {
            playPosition = videoView.getCurrentPosition();
            hours = playPosition / 3600000 % 24;
            minutes = (playPosition - hours * 60 * 60 * 1000) / 60000 % 60;
            seconds = (playPosition - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000 % 60;

            int duration = videoView.getDuration();
            // Integer percentage of the duration, truncated; the duration must be above 0.
            progressBar.setProgress(playPosition * 100 / duration);

            totalHours = duration / 3600000 % 24;
            totalMinutes = (duration - totalHours * 60 * 60 * 1000) / 60000 % 60;
            totalSeconds = (duration - totalHours * 60 * 60 * 1000 - totalMinutes * 60 * 1000) / 1000 % 60;

            updateTimeText();
            return;
        }
        durationText.setText("");
    }

    /**
     * Redraws the list with the existing adapter, keeping the scroll offset, and brings
     * currentIndex into view when it is off screen.
     */
    public void refreshSongList() {
        if (songAdapter != null) {
            if (songAdapter.isEmpty()) return;

            int scrollY = songsListView.getScrollY();
            songAdapter.notifyDataSetChanged();
            songsListView.setScrollY(scrollY);

            if (currentIndex != -1 && (currentIndex > songsListView.getLastVisiblePosition() || currentIndex < songsListView.getFirstVisiblePosition()))
                songsListView.setSelection(currentIndex);
        }
    }

    /**
     * The playing entry's index, or -1 when none is marked.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Reads an ip engine's status: speed goes into playPosition, so a speed of 0 re-enables play
     * and disables pause; percentage goes to the bar, and time and totaltime to the time fields.
     * The status must contain time and totaltime. Without a status the time text is cleared.
     */
    public void updateProgressFromJson() {
        if (statusNode != null) {
            playPosition = statusNode.path("speed").asInt();
            progressBar.setProgress(statusNode.path("percentage").asInt());

            JsonNode timeValue = statusNode.get("time");
            hours = timeValue.path("hours").asInt();
            minutes = timeValue.path("minutes").asInt();
            seconds = timeValue.path("seconds").asInt();

            JsonNode totalTimeValue = statusNode.get("totaltime");
            totalHours = totalTimeValue.path("hours").asInt();
            totalMinutes = totalTimeValue.path("minutes").asInt();
            totalSeconds = totalTimeValue.path("seconds").asInt();

            updateTimeText();
            return;
        }
        durationText.setText("");
    }


    /**
     * Video transport. The local player seeks the VideoView in ms, while remote engines get seek
     * requests in seconds. The outer buttons skip 5 minutes and the inner buttons 1 minute, back
     * and forward.
     */
    public void bindMovieControls() {

        previous2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentItem.typeId == 0) {
                    if (!videoView.canSeekBackward()) return;

                    // Clamped at the start: at 3:00 (180,000 ms) the 5-minute jump goes to 0.
                    int pos = (videoView.getCurrentPosition() > 5 * 60 * 1000 ? videoView.getCurrentPosition() - 5 * 60 * 1000 : 0);

                    videoView.seekTo
                            (
                                    pos
                            );
                    return;
                }

                // The trailing 1 is the same value stopPlayback passes for non-song media; the
                // song controls pass 0.
                sendRequest(ApiRequests.seekBackwardRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), 5 * 60, 1));

            }
        });
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentItem.typeId == 0) {
                    if (!videoView.canSeekBackward()) return;

                    int pos = (videoView.getCurrentPosition() > 60 * 1000 ? videoView.getCurrentPosition() - 60 * 1000 : 0);

                    videoView.seekTo
                            (
                                    pos
                            );
                    return;
                }

                sendRequest(ApiRequests.seekBackwardRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), 60, 1));

            }
        });

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (currentItem.typeId == 0) {
                    if (!videoView.canPause()) return;
                    videoView.pause();

                    // Marks the local player as paused so the play guards read it as stopped.
                    playPosition = 0;

                    return;
                }

                // Play and pause send the same playPause toggle, so playPosition decides which of
                // the two buttons acts.
                if (playPosition > 0) {

                    sendRequest(ApiRequests.playPauseRequest(
                            currentItem.ipAddress,
                            Integer.parseInt(currentItem.port), 1));

                }


            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (currentItem.typeId == 0) {
                    if (videoView.isPlaying()) return;
                    videoView.start();
                    playPosition = videoView.getCurrentPosition();

                    return;
                }

                if (playPosition == 0) {
                    if (!currentItem.ampSourceCode.isEmpty())
                        sendRequest(ApiRequests.applyDeviceValueRequest(currentItem.ampSourceCode, currentItem.ampSourceValue));

                    // Applies the amplifier input and the engine's play scene before starting
                    // playback.
                    if (currentItem.playSceneId != 0) {
                        sendRequest(ApiRequests.applySceneRequest(currentItem.playSceneId));
                    }

                    sendRequest(ApiRequests.playPauseRequest(
                            currentItem.ipAddress,
                            Integer.parseInt(currentItem.port), 1));

                }

            }
        });


        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentItem.typeId == 0) {
                    // Stop on the local player leaves the screen through MainActivity's back
                    // handling.
                    if ((MainActivity) getActivity() != null)

                        ((MainActivity) getActivity()).BackBut_Clicked(null);
                    return;
                }

                stopPlayback();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentItem.typeId == 0) {
                    if (!videoView.canSeekForward()) return;
                    if (!videoView.canSeekForward()) return;

                    // Clamped at the end: within the last minute the jump goes to the duration
                    // itself.
                    int pos = (videoView.getCurrentPosition() < videoView.getDuration() - 60 * 1000 ? videoView.getCurrentPosition() + 60 * 1000 : videoView.getDuration());

                    videoView.seekTo
                            (
                                    pos
                            );
                    return;
                }

                sendRequest(ApiRequests.seekRequest(
                        currentItem.ipAddress,
                        Integer.parseInt(currentItem.port),
                        60, 1));


            }
        });
        next2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentItem.typeId == 0) {
                    if (!videoView.canSeekForward()) return;
                    int pos = (videoView.getCurrentPosition() < videoView.getDuration() - 5 * 60 * 1000 ? videoView.getCurrentPosition() + 5 * 60 * 1000 : videoView.getDuration());

                    videoView.seekTo
                            (
                                    pos
                            );
                    return;
                }

                sendRequest(ApiRequests.seekRequest(
                        currentItem.ipAddress,
                        Integer.parseInt(currentItem.port),
                        5 * 60, 1));

            }
        });

    }


    /**
     * Song transport for ip engines. On the local player every button does nothing except stop,
     * which leaves the screen. The outer buttons change track and the inner buttons step 15
     * seconds.
     */
    public void bindSongControls() {

        previous2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentItem.typeId == 0) return;

                sendRequest(ApiRequests.previousTrackRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port)));

            }
        });
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentItem.typeId == 0) return;

                sendRequest(ApiRequests.seekBackwardRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port), 15, 0));

            }
        });

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same playPause toggle as for video, but with 0 as the final value, and gated
                // on playPosition as well.
                if (playPosition > 0) {
                    if (currentItem.typeId == 0) return;

                    sendRequest(ApiRequests.playPauseRequest(
                            currentItem.ipAddress,
                            Integer.parseInt(currentItem.port), 0));
                }


            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                if (playPosition == 0) {
                    if (currentItem.typeId == 0) return;

                    if (!currentItem.ampSourceCode.isEmpty())
                        sendRequest(ApiRequests.applyDeviceValueRequest(currentItem.ampSourceCode, currentItem.ampSourceValue));


                    sendRequest(ApiRequests.playPauseRequest(
                            currentItem.ipAddress,
                            Integer.parseInt(currentItem.port), 0));

                }

            }
        });


        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentItem.typeId == 0) {
                    if ((MainActivity) getActivity() != null)

                        ((MainActivity) getActivity()).BackBut_Clicked(null);
                    return;
                }

                stopPlayback();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (currentItem.typeId == 0) return;
                // Forward 15 seconds from the last known position: at 0:02:50 it asks for 185 s.
                int timeForward = (seconds + minutes * 60 + hours * 3600 + 15);

                sendRequest(ApiRequests.seekToTimeRequest(
                        currentItem.ipAddress,
                        Integer.parseInt(currentItem.port),
                        timeForward));


            }
        });
        next2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (currentItem.typeId == 0) return;

                sendRequest(ApiRequests.nextTrackRequest(currentItem.ipAddress, Integer.parseInt(currentItem.port)));

            }
        });

    }

    /**
     * Tone controls for room engines, sent by name. Bass and treble stay within 0 to 10: at 10,
     * add keeps 10 and sends 10 again.
     */
    public void bindAudioControls() {
        addBassImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bassLevel < 10) ++bassLevel;
                sendRequest(ApiRequests.setBassRequest(currentItem.name, bassLevel + ""));
                basslevelText.setText(bassLevel + "");

            }
        });

        removeBassImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bassLevel > 0) --bassLevel;
                sendRequest(ApiRequests.setBassRequest(currentItem.name, bassLevel + ""));
                basslevelText.setText(bassLevel + "");

            }
        });

        // Opens the remote engine dialog, or requests the list when one engine or none is known.
        sonosChangeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemList != null && itemList.size() > 1)
                    showEngineDialog(false);
                else requestRefresh();

            }
        });

        addTrebleImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (trebleLevel < 10) ++trebleLevel;
                sendRequest(ApiRequests.setTrebleRequest(currentItem.name, trebleLevel + ""));
                treblelevelText.setText(trebleLevel + "");

            }
        });


        removeTrebleImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (trebleLevel > 0) --trebleLevel;
                sendRequest(ApiRequests.setTrebleRequest(currentItem.name, trebleLevel + ""));
                treblelevelText.setText(trebleLevel + "");

            }
        });

        // Sends the switch's current state as "1" or "0"; it also fires when applyStatus sets the
        // switch.
        loudnessSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sendRequest(ApiRequests.setLoudnessRequest(currentItem.name, loudnessSwitch.isChecked() ? "1" : "0"));
            }
        });

        crossfadeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sendRequest(ApiRequests.setCrossfadeRequest(currentItem.name, crossfadeSwitch.isChecked() ? "1" : "0"));
            }
        });
    }

    /**
     * Name-based transport that handlePlayerEvent installs for room engines, whatever the media.
     * The outer buttons change track and the inner buttons seek to the last known position plus or
     * minus 15 s, so 70 s becomes 55 or 85.
     */
    public void bindEpisodeControls() {

        previous2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                sendRequest(ApiRequests.previousRoomTrackRequest(currentItem.name));

            }
        });

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int timeBackward = (seconds + minutes * 60 + hours * 3600 - 15);

                sendRequest(ApiRequests.seekRoomRequest(currentItem.name, timeBackward + ""));

            }
        });


        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause and play are separate requests here, still gated on playPosition.
                if (playPosition > 0) {

                    sendRequest(ApiRequests.pauseRequest(currentItem.name));

                }
            }

        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (playPosition == 0) {
                    if (!currentItem.ampSourceCode.isEmpty())
                        sendRequest(ApiRequests.applyDeviceValueRequest(currentItem.ampSourceCode, currentItem.ampSourceValue));

                    sendRequest(ApiRequests.playRequest(currentItem.name));

                }
            }
        });


        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                stopPlayback();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                int timeForward = (seconds + minutes * 60 + hours * 3600 + 15);

                sendRequest(ApiRequests.seekRoomRequest(currentItem.name, timeForward + ""));

            }
        });

        next2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                sendRequest(ApiRequests.nextRoomTrackRequest(currentItem.name));


            }
        });

    }

    /**
     * For songs, stops the engine with a tracked request (id 8), whose reply or error starts
     * polling again soon, then cancels the current poll and clears the highlight. For other media
     * it applies the stop scene and stops with a fire-and-forget request; on the local player it
     * does nothing.
     */
    public void stopPlayback() {
        if (mediaType.equalsIgnoreCase("song")) {
            if (currentItem.typeId != 0) {
                if (currentItem.typeId == 2) {
                    BaseRequest reqOptions = ApiRequests.stopRoomRequest(
                            currentItem.name
                    );

                    // Redirects are allowed only while swipeLayout is partly on screen, as in the
                    // poll requests.
                    if (swipeLayout.getLocalVisibleRect(hitRect))
                        reqOptions.allowRedirects = true;

                    RequestTask options = new RequestTask(reqOptions, this, 8, true);
                    options.start("");

                } else {

                    BaseRequest reqOptions = ApiRequests.stopRequest(
                            currentItem.ipAddress,
                            Integer.parseInt(currentItem.port),
                            0);

                    if (swipeLayout.getLocalVisibleRect(hitRect))
                        reqOptions.allowRedirects = true;

                    RequestTask options = new RequestTask(reqOptions, this, 8, true);
                    options.start("");
                }
            }

            // Polling resumes when the id 8 reply or error arrives.
            refreshTask.cancel();

            currentIndex = -1;
            refreshSongList();
            return;
        }

        if (currentItem.typeId == 0)
            return;

        if (currentItem.stopSceneId != 0)
            sendRequest(ApiRequests.applySceneRequest(currentItem.stopSceneId));
        sendRequest(ApiRequests.stopRequest(
                currentItem.ipAddress,
                Integer.parseInt(currentItem.port),
                1));
    }

    /**
     * Exactly one of the three menu views is visible: the local menu for typeId 0, the room menu
     * for typeId 2, and the remote menu for any other type.
     */
    public void updateMenuVisibility() {
        if (currentItem.typeId == 0) {
            remoteMenuView.setVisibility(View.GONE);
            sonosMenuView.setVisibility(View.GONE);
            localMenuView.setVisibility(View.VISIBLE);
            return;
        } else if (currentItem.typeId == 2) {
            remoteMenuView.setVisibility(View.GONE);
            sonosMenuView.setVisibility(View.VISIBLE);
        } else {
            remoteMenuView.setVisibility(View.VISIBLE);
            sonosMenuView.setVisibility(View.GONE);
        }

        localMenuView.setVisibility(View.GONE);

    }

}
