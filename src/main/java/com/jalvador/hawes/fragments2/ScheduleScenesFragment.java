/*
 * Lists scenes for a schedule or a task, fetching them itself in the same way as the schedule
 * devices screen. requestScenes shows the spinner and starts a RequestTask of type 1 with this
 * fragment as listener. onResult stores a good response in DataCache, rebuilds the list and hides
 * the spinner, while error responses and onError hide the spinner and show a message through
 * MainActivity. Mode "task" starts from a new ScheduleData and "schedule" reads one from the
 * arguments.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.SceneListAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ScheduleData;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class ScheduleScenesFragment extends SignInFragment2 implements RequestListener {

    public static String NAVIGATION_MODE_KEY = "NAVIGATIONMODE";
    public static String SCHEDULE_OBJECT_KEY = "SCHEDULEOBJECT";
    public boolean loading;
    ProgressBar progressBar;
    ArrayList<SceneData> scenes;
    SceneListAdapter sceneAdapter;
    ListView sceneList;
    String mode;
    public ScheduleData schedule;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_schedulescene;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {

        progressBar = (ProgressBar) view.findViewById(R.id.loadingScheduleScenes);
        sceneList = (ListView) view.findViewById(R.id.schedulescenelistView);
        mode = (String)getArguments().getSerializable(NAVIGATION_MODE_KEY);
        // The mode must be present; any mode other than the two checked leaves schedule null.
        if(mode.equalsIgnoreCase("task")) {
            schedule =  new ScheduleData();
        }
        else if(mode.equalsIgnoreCase("schedule")) {
            schedule = (ScheduleData)getArguments().getSerializable(SCHEDULE_OBJECT_KEY);
        }



        // A load still marked as pending only gets its spinner back instead of a second request.
        if (loading) {
            showLoading();
        } else {

            requestScenes();
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    /**
     * Error responses are reported and clear the spinner.
     */
    @Override
    public void onResult(Object result, int requestType) {

        // A null result is ignored and leaves the spinner showing.
        if (result != null) {
            HawesResponseHandler response = (HawesResponseHandler) result;

            // the server answered with an error: let the activity report it
            if (response.hasError()) {
                onSignInDone();
                if ((MainActivity) getActivity() != null)
                    ((MainActivity) getActivity()).showErrorMessage(response.getErrorMessage());
            } else {

                // Only type 1, the type requestScenes uses, is handled; other types are ignored
                // without clearing the spinner.
                switch (requestType) {

                    case 1:

                        // The cache is filled first because loadSceneList reads its scenes back
                        // from DataCache.
                        DataCache.setScenesList(response);
                        loadSceneList();
                        onSignInDone();
                        break;
                }
            }
        }
    }

    @Override
    public int getPaneId() {
        return R.string.addscene;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    @Override
    public void onError(int requestType) {
        // Clears the spinner before reporting, so a failed request never leaves the list hidden.
        onSignInDone();
        loading = false;
        if ((MainActivity) getActivity() != null)
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
    }

    public void requestScenes() {

        // The list stays hidden from here until onResult or onError calls onSignInDone.
        showLoading();
        BaseRequest request = ApiRequests.scenesRequest();
        RequestTask task = new RequestTask(request, this, 1, true);
        loading = true;
        task.start("");
    }

    public void showLoading() {
        loading = true;
        if (sceneList != null) {
            sceneList.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if (sceneList != null) {
            sceneList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void loadSceneList() {

        // keeps the previous list when no scenes are cached
        if (DataCache.hasScenes()) {

            scenes = DataCache.getScenes();
        }

        // On a first load with nothing cached, scenes is still null, so no adapter is set and the
        // list stays empty.
        if (scenes != null && getActivity() != null && !getActivity().isFinishing()) {

            sceneAdapter = new SceneListAdapter(getActivity(), scenes, mode);
            sceneList.setAdapter(sceneAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
