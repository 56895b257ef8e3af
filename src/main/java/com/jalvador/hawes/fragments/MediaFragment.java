/*
 * Media menu screen: the movies, series and music tiles and the add-server button each forward to
 * a MainDemoActivity method. It loads no data of its own. selectedDevice is set to null when the
 * view is created, and that field is what the music tile passes on. Both menu actions are hidden.
 */
package com.jalvador.hawes.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.fragments2.SignInFragment2;

public class MediaFragment extends SignInFragment2
{

    RelativeLayout moviesLayout;
    RelativeLayout musicLayout;
    RelativeLayout seriesLayout;
    LinearLayout serverPresentLayout;
    RelativeLayout noServerLayout;
    TextView engineText;
    ImageView remoteImage;
    MediaDevice selectedDevice;
    private AlertDialog dialog = null;

    ProgressBar loadingBar;



    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_mainmedia;
    }

    @Override
    public void onViewCreated(Bundle data, View contentView)
    {

        moviesLayout = (RelativeLayout) contentView.findViewById(R.id.rl_Movies);
        musicLayout = (RelativeLayout) contentView.findViewById(R.id.rl_Music);
        seriesLayout = (RelativeLayout) contentView.findViewById(R.id.rl_Series);
        remoteImage = (ImageView) contentView.findViewById(R.id.remoteimage);
        engineText = (TextView) contentView.findViewById(R.id.txt_selectengine);
        serverPresentLayout = (LinearLayout) contentView.findViewById(R.id.server_present);
        noServerLayout = (RelativeLayout) contentView.findViewById(R.id.noserver_rl);
        loadingBar = (ProgressBar) contentView.findViewById(R.id.loadingMainMedia);

        // Reset each time the view is created, so a recreated view starts with no device chosen.
        selectedDevice = null;

        // getActivity returns null while the fragment is detached, so each tile checks it before
        // casting and calling the activity.
        moviesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((MainDemoActivity) getActivity() != null)
                    ((MainDemoActivity) getActivity()).showMoviesDialog();

            }
        });

        seriesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((MainDemoActivity) getActivity() != null)
                    ((MainDemoActivity) getActivity()).showSeriesDialog();
            }
        });

        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((MainDemoActivity) getActivity() != null)
                     ((MainDemoActivity) getActivity()).showMusicDialog(selectedDevice);

            }
        });

        // Unlike the tiles, this handler casts without a null check, so the host must be a
        // MainDemoActivity that is still attached.
        ImageView addTVButton = (ImageView) contentView.findViewById(R.id.addserverbtn);
        addTVButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainDemoActivity) getActivity()).openMediaEngines();
            }
        });
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    /**
     * Returns a string resource id, not a view id.
     */
    @Override
    public int getPaneId() {
        return R.string.media;
    }

    @Override
    public int getContentPaneId(){return R.id.contentPane;}
}
