/*
 * Shows one movie's details from the Movie passed in the fragment arguments and lets the user play
 * it on a media device or open its trailer. onViewCreated fills the text views, builds poster and
 * backdrop URLs from HawesSettings and calls loadSources, whose result (request id 1) fills
 * playableItems. The floating button opens a dialog of video-capable devices plus a local entry. A
 * tap stores selectedItem, and playSelected either plays locally through MainActivity or sends
 * source, scene and open-file requests. The open-file result (id 2) opens the remote control. A
 * scroll listener fades the backdrop and is removed in onDestroyView.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.MediaEngineListAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.media.Episodes.Movie;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class MovieDetailFragment extends SignInFragment2 implements RequestListener {
    public static String SELECTED_MOVIE_KEY = "SELETEDMOVIE";
    ScrollView scrollPanel;
    ImageView posterImage, artImage, fab;
    TextView titleView,subtitleView,ratingView,maxRatingView,yearView,genresView,votesView,descriptionView,directorsView;
    /**
     * Set only when arguments exist; playSelected reads it, so playback assumes it is non-null.
     */
    Movie movie;
    GridLayout castGrid;
    /**
     * Null until the sources request answers; showPlayDialog treats null or empty as a reason to
     * request again.
     */
    ArrayList<MediaDevice> playableItems;
    MediaDevice selectedItem;
    /**
     * Stays null when the movie's video URL has no videoid part, which openTrailer reports as a
     * message.
     */
    String trailerUrl;
    /**
     * Kept so the item click handler can close the dialog that showPlayDialog opened.
     */
    private AlertDialog playDialog = null;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    private void showRating(double rating) {
        // One digit after the point, rounded, in the default locale: 7.46 becomes "7.5".
        ratingView.setText(String.format("%01.01f", rating));
        maxRatingView.setText(getString(R.string.max_rating_video));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_moviedetail;
    }

    @Override
    public void onDestroyView() {
        // Removing from an observer that is no longer alive throws, so isAlive is checked first;
        // dropping the listener stops it from touching views that are gone.
        if (scrollListener != null && scrollPanel != null && scrollPanel.getViewTreeObserver().isAlive()) {
            scrollPanel.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        scrollListener = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(Bundle savedState, View view) {
        scrollPanel = (ScrollView) view.findViewById(R.id.media_panel);
        fab = (ImageView) view.findViewById(R.id.fab);
        artImage = (ImageView) view.findViewById(R.id.art);
        posterImage = (ImageView) view.findViewById(R.id.poster);
        titleView = (TextView) view.findViewById(R.id.media_title);
        subtitleView = (TextView) view.findViewById(R.id.media_undertitle);
        ratingView = (TextView) view.findViewById(R.id.rating);
        maxRatingView = (TextView) view.findViewById(R.id.max_rating);
        yearView = (TextView) view.findViewById(R.id.year);
        genresView = (TextView) view.findViewById(R.id.genres);
        votesView = (TextView) view.findViewById(R.id.rating_votes);
        descriptionView = (TextView) view.findViewById(R.id.media_description);
        directorsView = (TextView) view.findViewById(R.id.directors);

        castGrid = (GridLayout) view.findViewById(R.id.cast_list);

        // The scroll distance over which the backdrop fades out completely, four default icon
        // sizes.
        int height = getActivity().getResources().getDimensionPixelSize(R.dimen.default_icon_size) * 4;
        scrollPanel.getViewTreeObserver().addOnScrollChangedListener(scrollListener =
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Alpha falls linearly with scroll and is clamped to 0..1; with a 48 px
                        // icon the height is 192, so scrollY 96 gives 0.5 and anything past 192
                        // gives 0.
                        float alpha = Math.min(1,
                                Math.max(0, 1
                                        - (float) scrollPanel.getScrollY()
                                        / height));
                        artImage.setAlpha(alpha);
                    }
                }
        );

        // The layout's fab view must be a FloatingActionButton and the scroll panel an
        // ObservableScrollView, or these casts throw.
        FloatingActionButton fab = (FloatingActionButton) this.fab;
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                showPlayDialog();
            }
        });
        fab.attachToScrollView((ObservableScrollView)scrollPanel);

        if (getArguments() != null) {
            movie = (Movie) getArguments().getSerializable(SELECTED_MOVIE_KEY);
            artImage = (ImageView) view.findViewById(R.id.art);
            posterImage = (ImageView) view.findViewById(R.id.poster);

            titleView.setText(movie.title);
            subtitleView.setText(movie.subtitle);
            try {
                // Takes the text after the first "videoid=", so "x?videoid=abc" becomes a watch
                // URL ending in "abc"; a null URL or one without the marker throws here, is
                // swallowed, and leaves trailerUrl null.
                trailerUrl = "https://www.youtube.com/watch?v="+movie.videoUrl.split("videoid=")[1];
            } catch (Exception e) {

            }
            // Sources are requested as the view is built, so the play dialog can open on the first
            // tap once the answer has arrived.
            loadSources();
            double rating = movie.rating;
            // A rating of zero or below hides the rating, maximum and vote views; INVISIBLE keeps
            // their space.
            if (rating > 0) {
                ratingView.setVisibility(View.VISIBLE);
                maxRatingView.setVisibility(View.VISIBLE);
                votesView.setVisibility(View.VISIBLE);
                showRating(rating);
                String votes = movie.votes;
                // Empty vote text leaves the label blank instead of formatting the template with
                // nothing.
                votesView.setText(TextUtils.isEmpty(votes) ? "" : String.format(getString(R.string.votes), votes));
            } else {
                ratingView.setVisibility(View.INVISIBLE);
                maxRatingView.setVisibility(View.INVISIBLE);
                votesView.setVisibility(View.INVISIBLE);
            }
            yearView.setText((movie.durationSeconds/60) + " min | " + movie.year);
            genresView.setText(ColorUtils.joinWithSeparator(movie.genres));
            descriptionView.setText(movie.description);
            directorsView.setText(ColorUtils.joinWithSeparator(movie.directors));

            // Servers below version 10 serve images from the media IP's image path; version 10 and
            // later use the rectified address with a fixed 160 by 240 poster size.
            String poster = HawesSettings.getMediaIp() + "/image/";
            if (HawesSettings.getHawesVersion() >= 10) {
                poster = HawesSettings.getRectifiedMediaIp() + "&X=160&Y=240&imgres=";
            }

            // Any failure while building the URL or loading is swallowed, so a bad poster path
            // never stops the backdrop from loading.
            try {
                if (movie.posterPath != null && !movie.posterPath.trim().isEmpty()) {
                    String posterImageUrl = ColorUtils.appendEncodedPath(poster, movie.posterPath);
                    if (!posterImageUrl.isEmpty()) {
                        ImageLoader.initInstance(getActivity()).display(posterImage, null, posterImageUrl);
                    }
                }
            } catch (Exception e) {

            }

            // The backdrop reuses the poster base on older servers and asks for 640 by 216 on
            // version 10 and later.
            String backdrop = poster;
            if (HawesSettings.getHawesVersion() >= 10) {
                backdrop = HawesSettings.getRectifiedMediaIp() + "&X=640&Y=216&imgres=";
            }
            try {
                // A backdrop object takes precedence over the plain backdropPath; the returns only
                // skip the image load, because nothing follows in this method.
                if (movie.backdrop != null) {
                    if (movie.backdrop.path == null || movie.backdrop.path.trim().isEmpty()) {
                        return;
                    }
                    String imageUrl = ColorUtils.appendEncodedPath(backdrop, movie.backdrop.path);
                    if (imageUrl.isEmpty()) {
                        return;
                    }
                    ImageLoader.initInstance(getActivity()).display(artImage, null, imageUrl);
                }
                else if (movie.backdropPath != null) {
                    if (movie.backdropPath == null || movie.backdropPath.trim().isEmpty()) {
                        return;
                    }
                    String imageUrl = ColorUtils.appendEncodedPath(backdrop, movie.backdropPath);
                    if (imageUrl.isEmpty()) {
                        return;
                    }
                    ImageLoader.initInstance(getActivity()).display(artImage, null, imageUrl);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_trailer).setVisible(true).setEnabled(true);
    }

    /**
     * Id 3 has no case in onResult, so results of these side requests are dropped and only their
     * errors reach onError.
     */
    public void runRequest(BaseRequest request) {
        request.useCache = true;
        new RequestTask(request, this, 3, true).start("");
    }

    @Override
    public void onResult(Object result, int requestId) {
        if (result == null) {
            return;
        }

        // Id 1 is the players list from loadSources and id 2 the open-file request from
        // playSelected.
        switch (requestId) {
            case 1:
                playableItems = DataCache.toDeviceList((com.jalvador.hawes.data.ApiResult) result);
                // A local entry with id 0 is appended to the converted list; id 0 is how
                // playSelected recognises local playback.
                playableItems.add(new MediaDevice(0, "Local"));
                break;
            case 2:
                if((MainActivity)this.getActivity()!=null){
                    ((MainActivity)this.getActivity()).showRemoteControl(this.selectedItem);
                }
                break;
        }
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    @Override
    public void onError(int requestId) {
        if((MainActivity)this.getActivity()==null){
            return;
        }
        // Errors that arrive after the user has moved to another screen are not shown.
        if (!(((MainActivity)this.getActivity()).currentFragment() instanceof MovieDetailFragment)) {
            return;
        }
        ((MainActivity)this.getActivity()).showMessage(R.string.connectionerror);
    }

    /**
     * Requires playableItems to be non-null, which showPlayDialog checks first; only devices with
     * canPlayVideo are kept, and another Local entry with id 0 is appended, so the dialog always
     * offers local playback.
     */
    public ArrayList<MediaDevice> getPlayableSources() {
        ArrayList<MediaDevice> playables = new ArrayList<MediaDevice>();
        for (MediaDevice device : playableItems) {
            if (device.canPlayVideo) {
                playables.add(device);
            }
        }

        playables.add(new MediaDevice(0, "Local"));

        return playables;
    }

    public void loadSources() {
        BaseRequest request = ApiRequests.videoPlayersRequest();
        request.useCache = true;
        RequestTask task = new RequestTask(request, this, 1,true);
        task.start("");
    }
    @Override
    public Context getContext(){
        return this.getActivity();
    }

    public void showPlayDialog() {

        // A tap with no sources only starts a fresh request; the user has to tap again once it has
        // answered.
        if (playableItems == null || playableItems.size() == 0) {
            loadSources();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.playon);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_list, null);
        builder.setView(dialogView).setCancelable(true);

        // Each row's click goes to itemClickListener, which reads the MediaDevice from the clicked
        // view's tag.
        MediaEngineListAdapter listAdapter = new MediaEngineListAdapter(
                getActivity(), getPlayableSources(), itemClickListener,"playmovie");

        ListView playersView = (ListView) dialogView
                .findViewById(R.id.lstItems);
        playersView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        // show() returns the dialog, kept in playDialog so the click handler can cancel it.
        playDialog = builder.show();
        playDialog.setCanceledOnTouchOutside(true);
    }
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Expects the row's tag to be a MediaDevice; the choice is stored in selectedItem
            // before playSelected reads it.
            MediaDevice clickedItem = (MediaDevice) v.getTag();
            selectedItem = clickedItem;
            playSelected();
            if (playDialog != null) {
                playDialog.cancel();
            }
        }
    };

    public void playSelected() {

        // Id 0 marks the local entry added in onResult and in getPlayableSources.
        if (selectedItem.id == 0) {
            if ((MainActivity)getActivity()!=null) {
                ((MainActivity)getActivity()).playMovie(selectedItem, movie);
            }
        } else {
            // ampSourceCode must be non-null; an empty code skips switching the amplifier source,
            // and a zero playSceneId skips the scene.
            if (!selectedItem.ampSourceCode.isEmpty()) {
                BaseRequest sourceRequest = ApiRequests.applyDeviceValueRequest(selectedItem.ampSourceCode, selectedItem.ampSourceValue);
                runRequest(sourceRequest);
            }
            if (selectedItem.playSceneId != 0) {
                BaseRequest sceneRequest = ApiRequests.applySceneRequest(selectedItem.playSceneId);
                runRequest(sceneRequest);
            }
            // The port is parsed here, so a non-numeric port throws NumberFormatException out of
            // the click handler.
            BaseRequest request = ApiRequests.openFileRequest(selectedItem.ipAddress, Integer.parseInt(selectedItem.port), movie.filePath, 0, 0, 0);
            request.useCache = true;
            new RequestTask(request, this, 2,true).start("");
        }

    }

    public void openTrailer() {
        // A missing trailer URL and a failing startActivity, for example when no app can open the
        // link, both end in the same message.
        try {
            if (trailerUrl == null || trailerUrl.isEmpty()) {
                if ((MainActivity)getActivity()!=null) {
                    ((MainActivity)getActivity()).showMessage(R.string.connectiontrailer);
                }
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(trailerUrl));
            startActivity(intent);
        } catch (Exception e) {
            if ((MainActivity)getActivity()!=null) {
                ((MainActivity)getActivity()).showMessage(R.string.connectiontrailer);
            }
        }
    }
}
