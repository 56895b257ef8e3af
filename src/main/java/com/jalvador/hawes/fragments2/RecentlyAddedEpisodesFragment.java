/*
 * Shows the recently added episodes in a list and lets the user play the selected one on a chosen
 * device. On view creation it starts two requests through RequestTask: task 2 fetches media
 * devices into sources, and task 1 fetches up to 999 episodes, which are parsed and handed to
 * EpisodeAdapter2. Results arrive in onResult keyed by task id, and the loading flag and the
 * spinner and list visibility are switched by showLoading and onSignInDone. Playback runs through
 * showPlayDialog, the source click listener and playSelected, which sends task 3 and opens the
 * remote control when it answers.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.MediaEngineListAdapter;
import com.jalvador.hawes.adapters2.EpisodeAdapter2;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.media.Episodes;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class RecentlyAddedEpisodesFragment extends SignInFragment2 implements RequestListener {

    /**
     * Static, so one mapper is shared by every instance; it only turns the text of a task 1 result
     * into a JSON tree.
     */
    protected static final ObjectMapper mapper = new ObjectMapper();
    ListView seriesListView;
    EpisodeAdapter2 seriesAdapter;
    ProgressBar loadingBar;
    Episodes.EpisodeItem selectedSeries;
    /**
     * Set by showLoading and the load methods and cleared by onSignInDone and onError;
     * onViewCreated reads it so a recreated view shows the spinner instead of starting a second
     * load.
     */
    public boolean loading;

    ArrayList<Episodes.EpisodeItem> series;

    /**
     * Both are filled from result.limits by parseSeries, and totalCount feeds the header text.
     */
    int totalCount;
    int endIndex;

    TextView headerText;

    ArrayList<MediaDevice> sources;
    MediaDevice selectedSource;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recentlyaddedepisodes;
    }

    /**
     * Reads result.limits.total and end into the fields before looking at episodes, so the counts
     * update even when the array is absent; a missing result or limits node throws, and onResult
     * catches it. Returns an empty list when there is no episodes key, otherwise one EpisodeItem
     * per array element in server order.
     */
    public ArrayList<Episodes.EpisodeItem> parseSeries(ObjectNode jsonObject) {

        JsonNode resultNode = jsonObject.get ("result");

        totalCount = resultNode.get("limits").path("total").asInt();
        endIndex = resultNode.get("limits").path("end").asInt();

        // The cast assumes episodes is a JSON array; any other node type throws
        // ClassCastException.
        ArrayNode seriesNode = resultNode.has ("episodes") ? (ArrayNode) resultNode.get ("episodes") : null;

        if (seriesNode == null) {
            return new ArrayList<>(0);
        }

        ArrayList<Episodes.EpisodeItem> episodesList = new ArrayList<>(seriesNode.size());

        for (JsonNode episodeNode: seriesNode) {
            episodesList.add(new Episodes.EpisodeItem(episodeNode));
        }

        return episodesList;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    @Override
    public void onViewCreated(Bundle args, View view) {
        loadingBar = view.findViewById (R.id.loadingSeries);
        seriesListView = view.findViewById(R.id.serieslistView);
        // Stays hidden until onSignInDone reveals it after the first response or error.
        seriesListView.setVisibility(View.INVISIBLE);
        headerText = view.findViewById (R.id.txt_Series_header);
        selectedSeries = null;
        if (loading) {
            showLoading();
        } else {
            // The device list (task 2) and the episodes (task 1) are fetched in parallel, and only
            // the episodes request shows the spinner.
            loadSeriesList();
            loadEpisodes();
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    /**
     * Helper for the amplifier and scene requests sent before playback. Task id 4 has no case in
     * onResult, so a success is ignored, while a failure still reaches onError and can show the
     * connection error.
     */
    public void sendRequest(BaseRequest request) {
        request.useCache = true;
        RequestTask task = new RequestTask(request, this, 4, true);
        task.start("");
    }

    public void setSelectedSeries(Episodes.EpisodeItem selectedSeries) {
        this.selectedSeries = selectedSeries;
    }

    @Override
    public void onResult(Object result, int taskId) {
        // A null result leaves the spinner as it is; only onError or a handled case hides it.
        if (result == null) return;
        switch (taskId) {
            case 1:
                try {
                    ObjectNode jsonResponse = (ObjectNode) mapper.readTree(result.toString());
                    series = parseSeries(jsonResponse);
                    headerText.setText ("Recently Added ( " + totalCount + " )");
                    showSeriesList();
                } catch (Exception e) {
                    // a malformed response leaves the list unchanged
                }
                // Runs even when parsing failed, so the spinner always gives way to whatever list
                // was already there.
                onSignInDone();
                break;
            case 2:
                ApiResult response = (ApiResult) result;
                // There is no onSignInDone here: this result only refills sources for the play
                // dialog and changes no views.
                sources = DataCache.toDeviceList(response);
                break;
            case 3:
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showRemoteControl(selectedSource);
                onSignInDone();
                break;
        }
    }

    @Override
    public void onError(int taskId) {
        onSignInDone();
        loading = false;
        if (getActivity() == null)
            return;
        // The message appears only while this fragment is still the current one, so a late failure
        // after navigating away stays quiet.
        if (((MainActivity) getActivity()).getCurrentFragment() instanceof RecentlyAddedEpisodesFragment)
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
    }

    public void loadSeriesList() {
        BaseRequest request = ApiRequests.mediaEnginesRequest();
        RequestTask task = new RequestTask(request, this, 2, true);
        task.start("");
    }

    public void loadEpisodes() {
        showLoading();
        // Asks for indexes 0 to 999 in one request; no further pages are fetched after it.
        BaseRequest request = ApiRequests.getRecentlyAddedEpisodes(0, 999);
        RequestTask task = new RequestTask(request, this, 1, true);
        // showLoading has already set the flag; it stays true until onSignInDone or onError.
        loading = true;
        task.start("");
    }

    @Override
    public void onSignInDone() {
        loading = false;
        // The views are null before onViewCreated, and in that case only the flag changes.
        if (seriesListView != null) {
            seriesListView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void playSelected() {
        if (selectedSeries == null)
            return;
        // Id 0 is the Local entry that buildSourceList appends, so playback stays on this device
        // and no network request is sent.
        if (selectedSource.id == 0) {
            if (getActivity() != null)
                ((MainActivity)getActivity()).playLocally(selectedSource, selectedSeries);
            return;
        }
        showLoading();

        // The amplifier input and scene requests start before the play request, but each runs as
        // its own task, so their completion order is not tied to task 3.
        if (!selectedSource.ampSourceCode.isEmpty()) {
            BaseRequest request1 = ApiRequests.applyDeviceValueRequest(selectedSource.ampSourceCode, selectedSource.ampSourceValue);
            sendRequest(request1);
        }

        if (selectedSource.playSceneId != 0) {
            BaseRequest request = ApiRequests.applySceneRequest(selectedSource.playSceneId);
            sendRequest(request);
        }

        // The port is held as text and parsed here; a non-numeric port throws
        // NumberFormatException out of playSelected.
        BaseRequest request = ApiRequests.playEpisode(selectedSource.ipAddress, Integer.parseInt(selectedSource.port), selectedSeries.episodeId, 0, 0, 0);
        RequestTask task = new RequestTask(request, this, 3, true);
        loading = true;
        task.start("");
    }

    public void showLoading() {
        loading = true;
        if (seriesListView == null) return;
        seriesListView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void showSeriesList() {
        // Builds a fresh adapter on each call instead of updating the old one, and does nothing
        // while the activity is gone or finishing.
        if (series != null && getActivity() != null && !getActivity().isFinishing()) {
            seriesAdapter = new EpisodeAdapter2(getActivity(), series);
            seriesListView.setAdapter(seriesAdapter);
        }
    }

    /**
     * Keeps only the sources with canPlayVideo and always appends a Local device with id 0 last;
     * sources A (video) and B (no video) give [A, Local]. sources must be non-null, which
     * showPlayDialog checks before calling.
     */
    public ArrayList<MediaDevice> buildSourceList() {
        ArrayList<MediaDevice> devices = new ArrayList<>();
        for (MediaDevice source: sources) {
            if (source.canPlayVideo)
                devices.add(source);
        }
        devices.add (new MediaDevice(0, "Local"));
        return devices;
    }

    /**
     * Holds the last shown play dialog so the click listener can close it once a source is picked.
     */
    private AlertDialog dialog = null;
    private View.OnClickListener sourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row's tag carries the MediaDevice for that row, and it is stored in the field
            // before playSelected reads it.
            MediaDevice selectedSource = (MediaDevice) (view.getTag());
            RecentlyAddedEpisodesFragment.this.selectedSource = selectedSource;
            playSelected();
            if (dialog != null)
                dialog.cancel();
        }
    };

    public void showPlayDialog() {
        // With no device list yet, it only requests the list again (task 2) and shows nothing; the
        // user has to open the dialog again after onResult has filled sources.
        if (sources == null || sources.size() == 0) {
            loadSeriesList();
            return;
        }
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(R.string.playon);

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_list, null);

        alertDialogBuilder
                .setView(dialogView).setCancelable(true);
        MediaEngineListAdapter adapter = new MediaEngineListAdapter(getActivity(),
                buildSourceList(), sourceClickListener, "playepisode");
        ListView listView = dialogView.findViewById(R.id.lstItems);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // show() both builds and displays the dialog, and keeping the result lets
        // sourceClickListener cancel it.
        dialog = alertDialogBuilder.show();
        dialog.setCanceledOnTouchOutside(true);


    }
}
