/*
 * Drives the media home screen. It shows whether media servers are known, lets the user pick the
 * player engine that music plays on, and opens movies, series or music through MainActivity. When
 * the view is created and no load is pending, three requests go out: request code 1 for the engine
 * list, 2 for the music server and 3 for the video server. onResult stores each server address in
 * HawesSettings and rebuilds the engine list. The loading flag, set by setLoading and cleared by
 * updateServerState, lives in the fragment rather than the view, so pending requests are not sent
 * again when the view is re-created. The chosen engine is kept in selectedEngine, and a pick from
 * the dialog is also written to HawesDatabase, HawesSettings and DataCache.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.MediaEngineListAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.MediaDevice;

import java.util.ArrayList;

public class  MainMediaFragment extends SignInFragment2 implements RequestListener {

    RelativeLayout moviesLayout;
    RelativeLayout musicLayout;
    RelativeLayout seriesLayout;
    LinearLayout serverPresentLayout;
    RelativeLayout noServerLayout;
    TextView engineLabel;

    ImageView remoteImage;
    /**
     * Engine choices, with a Local entry of id 0 at the front. Null until the engine list arrives,
     * which keeps the chooser dialog from opening.
     */
    ArrayList<MediaDevice> engines;
    /**
     * The engine that music plays on. Null means none is chosen yet, so the music tile opens the
     * chooser instead.
     */
    MediaDevice selectedEngine;
    ProgressBar loadingBar;
    /**
     * Lasts across view re-creation. While it is true, onViewCreated only shows the spinner and
     * does not send the requests again.
     */
    public boolean loading;
    HawesDatabase engineStore;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_mainmedia;
    }


    @Override
    public Context getContext() {
        return getActivity();
    }


    @Override
    public void onError(int code) {

        // Code 1 leaves the screen as it is. Codes 2 and 3 show the no-server layout and clear the
        // loading flag.
        switch (code)
        {
            case 1:
                break;
            case 2:
            case 3:
                updateServerState(false);
                break;
        }

    }



    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {




        moviesLayout = (RelativeLayout) v.findViewById(R.id.rl_Movies);
        musicLayout = (RelativeLayout) v.findViewById(R.id.rl_Music);
        seriesLayout = (RelativeLayout) v.findViewById(R.id.rl_Series);
        remoteImage = (ImageView) v.findViewById(R.id.remoteimage);
        engineLabel = (TextView) v.findViewById(R.id.txt_selectengine);
        serverPresentLayout = (LinearLayout) v.findViewById(R.id.server_present);
        noServerLayout = (RelativeLayout) v.findViewById(R.id.noserver_rl);
        loadingBar = (ProgressBar) v.findViewById(R.id.loadingMainMedia);
        // Reset on each view creation. The engine list reply picks the engine again from the
        // stored id.
        selectedEngine = null;

        // Requests are sent only when none are pending. The three replies may arrive in any order.
        if (loading)
        {
            setLoading();
        } else
        {
            requestMainServer();
            requestImageServer();
            requestEngineList();
        }

        moviesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity()== null) return;
                ((MainActivity)getActivity()).showMoviesDialog();
            }
        });
        seriesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity()== null) return;
                ((MainActivity)getActivity()).showSeriesDialog();
            }
        });

        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity()== null) return;
                if (selectedEngine != null) {
                    ((MainActivity) getActivity()).openMusic(selectedEngine);
                }else
                    showEngineDialog();

            }
        });

        engineLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEngineDialog();
            }
        });
        remoteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEngineDialog();
            }
        });

        ImageView addRemoteBtn = (ImageView) v.findViewById(R.id.addserverbtn);
        addRemoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).openMediaMain();
            }
        });



    }

    @Override
    public void prepareMenu(Menu menu) {

        menu
                .findItem(R.id.action_settings)
                        .setVisible(false).setEnabled(false);
        menu
                .findItem(R.id.action_add)
                        .setVisible(false).setEnabled(false);
    }


    @Override
    public void onResult(Object result, int requestCode) {


        if (result != null)
        {
            ApiResult r = (ApiResult) result;



            switch (requestCode)
            {
                case 1:


                    // Puts a Local device with id 0 at index 0, so it is always offered first in
                    // the chooser.
                    engines = DataCache.toDeviceList(r);
                    engines.add(0, new MediaDevice(0, "Local"));
                    engineStore = HawesDatabase.getInstance(getActivity());

                    // 0 stands for Local. It is also the fallback when reading the stored id
                    // throws.
                    int engine = 0;
                    try{
                        engine = engineStore.getMediaEngineId(HawesSettings.defaultName);

                    }catch(Exception ex){}
                    // Example: a stored id of 5 with engine ids 0, 3 and 5 selects the engine with
                    // id 5 and returns. If no engine has id 5, selectedEngine stays null and the
                    // default id is reset to 0 below. The loop does not stop at a match, so with
                    // repeated ids the last one wins.
                    if (engine != 0) {
                        for (MediaDevice dg : engines)
                        {
                            if (dg.id == engine) {

                                selectedEngine =dg;
                                engineLabel.setText("playing on: " + selectedEngine.name);
                                HawesSettings.setDefaultEngineId(selectedEngine.id);
                            }


                        }
                        if (selectedEngine != null)
                            return;
                    }else
                    {
                        // For a stored 0, a new Local device is selected instead of the list's
                        // entry. Both have id 0.
                        selectedEngine = new MediaDevice(0, "Local");
                        engineLabel.setText("playing on: " + selectedEngine.name);
                        HawesSettings.setDefaultEngineId(selectedEngine.id);
                    }


                    // Reached when Local was chosen or the stored engine is missing, so the
                    // default id ends as 0 either way.
                    HawesSettings.setDefaultEngineId(0);


                    break;
                case 2:
                    try {

                        // An empty list, or an item that is not a MediaDevice, throws here. The
                        // catch then clears the address and shows the no-server layout.
                        MediaDevice defaultServer = (MediaDevice) DataCache.toDeviceList(r).get(0);
                        HawesSettings.setMusicIp("http://" + defaultServer.ipAddress +":"+defaultServer.port);
                        // The server layout shows only when the video address is also known. Case
                        // 3 checks the music address in the same way, so whichever reply comes
                        // last decides the final state.
                        updateServerState(HawesSettings.getMediaIp() == null ? false : true);

                    }catch (Exception ex)
                    {
                        HawesSettings.setMusicIp(null);
                        updateServerState(false);

                    }
                    break;
                case 3:

                    try {
                        MediaDevice defaultServer = (MediaDevice) DataCache.toDeviceList(r).get(0);

                        HawesSettings.setMediaIp("http://" + defaultServer.ipAddress +":"+defaultServer.port);
                        // Image URLs go through the resizer endpoint on the base address, with
                        // this server's host and port as query parameters.
                        HawesSettings.setRectifiedMediaIp(HawesSettings.getBaseIp() +
                                "/ws/imageresizer.php?IP="+defaultServer.ipAddress +"&Port="+defaultServer.port
                        );
                        updateServerState(HawesSettings.getMusicIp() == null ? false : true);

                    }catch (Exception ex)
                    {
                        HawesSettings.setMediaIp(null);
                        HawesSettings.setRectifiedMediaIp(null);
                        updateServerState(false);
                    }

                    break;
            }

        }
    }

    /**
     * Held so the engine click listener can close the dialog once a choice is made.
     */
    private AlertDialog engineDialog = null;

    private View.OnClickListener engineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Expects each row's tag to be the MediaDevice that the row shows.
            MediaDevice device = (MediaDevice) view.getTag();

            selectedEngine = device;

            engineLabel.setText("playing on: " + selectedEngine.name);
            engineStore = HawesDatabase.getInstance(getContext());

            // The choice is stored under HawesSettings.defaultName, the same key that the engine
            // list reply reads back.
            engineStore.updateMediaEngineId(HawesSettings.defaultName, selectedEngine.id);

            HawesSettings.setDefaultEngineId(selectedEngine.id);
            DataCache.currentSettings = selectedEngine;
            if (engineDialog != null) {
                engineDialog.cancel();
            }
        }
    };


    /**
     * Does nothing until a non-empty engine list has arrived. Each call builds a new dialog and
     * replaces engineDialog.
     */
    private void showEngineDialog() {


        if (engines == null)
            return;
        if (engines.size() == 0)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

        int layout = R.layout.dialog_list;
        builder.setTitle("");
        View content  = inflater.inflate(layout, null);
        AlertDialog.Builder b = builder.setView(content).setCancelable(true);


        String displayTag = "switchengine";


        MediaEngineListAdapter adapter = new MediaEngineListAdapter(getActivity(), engines, engineClickListener, displayTag);
        ListView mediaEngineList = (ListView) content.findViewById(R.id.lstItems);

        mediaEngineList.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        engineDialog = b.show();
        engineDialog.setCanceledOnTouchOutside(true);

    }


    /**
     * Clears the loading flag even when the views are absent, so the next view creation sends the
     * requests afresh.
     */
    public void updateServerState(boolean present)
    {
        loading = false;
        // All layout fields are set together in onViewCreated, so this check also covers
        // loadingBar.
        if (noServerLayout == null || serverPresentLayout == null)
            return;
        if (present) {
            noServerLayout.setVisibility(View.GONE);
            serverPresentLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            noServerLayout.setVisibility(View.VISIBLE);
            serverPresentLayout.setVisibility(View.GONE);
        }
        loadingBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getPaneId() {
        return R.string.media;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }


    /**
     * Each request sets the loading state first. Its reply arrives in onResult under its own
     * request code.
     */
    public  void requestEngineList()
    {
        setLoading();
        BaseRequest request = ApiRequests.musicPlayersRequest();
        RequestTask task = new RequestTask(request, this, 1, true);
        task.start("");
    }

    public  void requestMainServer()
    {
        setLoading();
        BaseRequest request = ApiRequests.defaultMusicServerRequest();
        RequestTask task = new RequestTask(request, this, 2, true);
        task.start("");
    }

    public  void requestImageServer()
    {
        setLoading();
        BaseRequest request = ApiRequests.defaultVideoServerRequest();
        RequestTask task = new RequestTask(request, this, 3, true);
        task.start("");
    }

    /**
     * The flag is set before the view check, so a request started while no view exists is still
     * seen as pending.
     */
    public  void setLoading()
    {
        loading =true;
        if (noServerLayout == null || serverPresentLayout == null)
            return;
        noServerLayout.setVisibility(View.GONE);

        serverPresentLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

}
