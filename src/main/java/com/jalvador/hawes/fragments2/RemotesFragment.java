/*
 * Shows either a list of media devices (remotes) or a list of media template types, switching
 * between them through toggleView. Devices come from task 1 and are grouped by type in
 * buildRemoteList. Templates come from task 2, are stored in DataCache, then read back and reduced
 * to one ModuleType per mhdtId by loadTemplates. showingRemotes decides which load runs and which
 * list onSignInDone reveals: true selects the template list and false the device list. The
 * template view is used only when the server version is 21 or higher.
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
import com.jalvador.hawes.adapters.MediaEngineListAdapter;
import com.jalvador.hawes.adapters2.TemplateAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class RemotesFragment extends SignInFragment2 implements RequestListener {

    ListView remotesListView;
    ListView mediaTemplatesListView;
    MediaEngineListAdapter remotesAdapter;
    TemplateAdapter mediaTemplatesAdapter;

    /**
     * True from showLoading until onSignInDone or onError; a recreated view that finds it set only
     * shows the spinner.
     */
    public boolean loading;

    ProgressBar loadingBar;

    ArrayList<MediaDevice> remotes;
    ArrayList<ModuleDisplay> deviceList;

    ArrayList<ModuleType> templates;
    ArrayList<ArrayList<MediaDevice>> templateGroups;

    // true while the media templates list is the visible one
    boolean showingRemotes = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_remotes;
    }

    // groups the devices by type 1, 2, 3 (and 4 from version 9) and enables the first of each group
    public ArrayList<MediaDevice> buildRemoteList(ApiResult apiResponse) {
        // A null result, or one without items, gives an empty list instead of an error.
        if (apiResponse == null)
            return new ArrayList<>();
        ApiResponse response = apiResponse.getResponse();
        if (response.items == null)
            return new ArrayList<>();
        ArrayList<MediaDevice> devices = new ArrayList<>();
        boolean zonerSelected = false;
        // Four passes over the same items keep the output grouped by type in the order 1, 2, 3, 4,
        // with server order kept inside each group; items of any other type are left out. Types
        // [2, 1, 2, 3] give [1, 2, 2, 3], with the 1, the first 2 and the 3 enabled. Every item
        // must be a MediaDevice, or the cast throws ClassCastException.
        for (Object item: response.items) {
            MediaDevice device = (MediaDevice)item;
            if (device.typeId == 1) {
                if (!zonerSelected) {
                    zonerSelected = true;
                    // Sets the flag on the object held by the response itself, so anything else
                    // holding that response sees the change.
                    device.isEnabled = true;
                }
                devices.add(device);
            }
        }
        boolean tvSelected = false;
        for (Object item: response.items) {
            MediaDevice device = (MediaDevice)item;
            if (device.typeId == 2) {
                if (!tvSelected) {
                    tvSelected = true;
                    device.isEnabled = true;
                }
                devices.add(device);
            }
        }
        boolean gamingSelected = false;
        for (Object item: response.items) {
            MediaDevice device = (MediaDevice)item;
            if (device.typeId == 3) {
                if (!gamingSelected) {
                    gamingSelected = true;
                    device.isEnabled = true;
                }
                devices.add(device);
            }
        }
        // On servers older than version 9, type 4 devices are left out entirely.
        if (HawesSettings.getHawesVersion() >= 9) {
            boolean customSelected = false;
            for (Object item: response.items) {
                MediaDevice device = (MediaDevice)item;
                if (device.typeId == 4) {
                    if (!customSelected) {
                        customSelected = true;
                        device.isEnabled = true;
                    }
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    @Override
    public int getContentPaneId() {
        return R.id.remotescontentPane;
    }

    @Override
    public int getPaneId() {
        return R.string.remotes;
    }

    @Override
    public void onViewCreated(Bundle args, View view) {
        loadingBar = view.findViewById (R.id.loadingRemotes);
        remotesListView = view.findViewById(R.id.remoteslistView);
        mediaTemplatesListView = view.findViewById(R.id.mediatemplateslistView);
        if (loading)
            showLoading();
        else {
            // On version 21 or later the templates view is the default; otherwise the flag is
            // forced to false so onSignInDone shows the device list.
            if (HawesSettings.getHawesVersion() >= 21 && showingRemotes)
                loadMediaTemplates();
            else {
                showingRemotes = false;
                loadRemotes();
            }
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        // The switch action appears only for user type 1 on servers of version 21 or later, the
        // same version that enables the templates view.
        if (HawesSettings.getHawesVersion() >= 21 && HawesSettings.getUserType() == 1) {
            menu.findItem(R.id.action_switch).setVisible(true).setEnabled(true);
        } else {
            menu.findItem(R.id.action_switch).setVisible(false).setEnabled(false);
        }
    }

    @Override
    public void onResult(Object result, int taskId) {
        if (result == null) return;
        // Task 1 delivers an ApiResult and task 2 an ApiResponse. Any other type or an unknown id
        // returns before onSignInDone, so the spinner stays shown.
        if (result instanceof ApiResult) {
            ApiResult response = (ApiResult)result;
            // An error reply hides the spinner and shows the server's message, leaving the lists
            // untouched.
            if (response.hasError()) {
                onSignInDone();
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorMessage(response.getErrorMessage());
                return;
            }
            switch (taskId) {
                case 1: // loadRemotes
                    remotes = buildRemoteList(response);
                    showRemotesList();
                    break;
                default:
                    return;
            }
        } else if (result instanceof HawesResponseHandler){
            HawesResponseHandler response = (HawesResponseHandler)result;
            if (response.hasError()) {
                onSignInDone();
                if (getActivity() == null) return;
                ((MainActivity)getActivity()).showErrorMessage(response.getErrorMessage());
                return;
            }
            switch (taskId) {
                case 2: // get all media templates
                    // The reply goes into DataCache, and loadTemplates then builds its list from
                    // DataCache.getScheduleItems instead of from the response itself.
                    DataCache.setMediaTemplateItems(response);
                    templates = loadTemplates();
                    showTemplatesList();
                    break;
                default:
                    return;
            }
        } else {
            return;
        }
        // Reached only after a handled task 1 or 2, so the matching list is revealed once its data
        // is in place.
        onSignInDone();
    }

    /**
     * A linear scan by typeId; loadTemplates calls it once per device, so the cost grows with the
     * number of devices times the number of distinct types.
     */
    public boolean containsTemplate(ArrayList<ModuleType> items, int typeId) {
        for (ModuleType item: items) {
            if (item.typeId == typeId) return true;
        }
        return false;
    }

    @Override
    public void onError(int taskId) {
        // Both branches behave the same: any failed task hides the spinner and, while the activity
        // exists, shows the connection error, without checking which fragment is current.
        switch (taskId) {
            case 2:
                onSignInDone();
                loading = false;
                if (getActivity() == null)
                    return;
                ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
                break;
            default:
                onSignInDone();
                loading = false;
                if (getActivity() == null)
                    return;
                ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
        }
    }

    /**
     * The flag is flipped first, so it already names the target view when the load finishes and
     * onSignInDone chooses which list to show.
     */
    public void toggleView() {
        showingRemotes = !showingRemotes;
        if (showingRemotes) loadMediaTemplates();
        else loadRemotes();
    }

    public void loadRemotes() {
        showLoading();
        BaseRequest request = ApiRequests.mediaEnginesRequest();
        RequestTask task = new RequestTask(request, this, 1, true);
        loading = true;
        task.start("");
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if (remotesListView != null && mediaTemplatesListView != null) {
            // When showingRemotes is true the template list is shown and the device list hidden;
            // when it is false the reverse happens.
            if (showingRemotes) {
                remotesListView.setVisibility(View.GONE);
                mediaTemplatesListView.setVisibility(View.VISIBLE);
            } else {
                remotesListView.setVisibility(View.VISIBLE);
                mediaTemplatesListView.setVisibility(View.GONE);
            }
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void loadMediaTemplates() {
        showLoading();
        BaseRequest request = ApiRequests.mediaTemplateItemsRequest();
        RequestTask task = new RequestTask(request, this, 2, true);
        loading = true;
        task.start("");
    }

    public void showLoading() {
        loading = true;
        // Both lists are hidden while loading; before onViewCreated only the flag is set.
        if (remotesListView == null || mediaTemplatesListView == null) return;
        remotesListView.setVisibility(View.INVISIBLE);
        mediaTemplatesListView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void showRemotesList() {
        // Each load replaces the old adapter with a new one; nothing happens while the activity is
        // gone or finishing.
        if (remotes != null && getActivity() != null && !getActivity().isFinishing()) {
            remotesAdapter = new MediaEngineListAdapter(getActivity(), remotes, true);
            remotesListView.setAdapter(remotesAdapter);
        }
    }

    public void showTemplatesList() {
        if (templates != null && getActivity() != null && !getActivity().isFinishing()) {
            mediaTemplatesAdapter = new TemplateAdapter(getActivity(), templates);
            mediaTemplatesListView.setAdapter(mediaTemplatesAdapter);
        }
    }

    /**
     * Resets templateGroups, then keeps the first typeName seen for each mhdtId, in order of first
     * appearance: devices with mhdtId 5, 7, 5 give two types, 5 and 7. An empty or missing cache
     * gives an empty list, which still gets an adapter.
     */
    public ArrayList<ModuleType> loadTemplates() {
        templateGroups = new ArrayList<>();
        deviceList = DataCache.getScheduleItems();
        if (deviceList == null || deviceList.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<ModuleType> itemTypes = new ArrayList<>();
        for (ModuleDisplay item: deviceList) {
            if (!containsTemplate(itemTypes, item.mhdtId)) {
                itemTypes.add(new ModuleType(item.mhdtId, item.typeName));
            }
        }
        return itemTypes;
    }
}
