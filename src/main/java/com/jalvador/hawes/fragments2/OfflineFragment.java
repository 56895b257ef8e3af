/*
 * Shows the devices and scenes of the offline default server in two lists inside a SwipeLayout,
 * where the closed panel shows devices and the open panel shows scenes. The two header buttons and
 * the swipe listener keep the highlighted button in step with the panel. loadData requests devices
 * (id 1) and scenes (id 2) when a server is connected and selected; otherwise it only reloads what
 * DataCache already holds. onResult stores each successful reply in DataCache under
 * HawesSettings.defaultName, and refreshLists then rebuilds both adapters from the cache entries
 * for getOfflineDefaultSysValue(). Replies to ids 3 and 4 only restore the lists and the panel
 * position, and the search field filters the device adapter.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.core.ui.BaseActivity;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.SignInActivity;
import com.jalvador.hawes.adapters.OfflineDeviceAdapter;
import com.jalvador.hawes.adapters.OfflineSceneAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.SceneData;

import java.util.ArrayList;

public class OfflineFragment extends AbstractFragment implements RequestListener {

    TextView devicesButton;
    TextView scenesButton;
    SwipeLayout swipeLayout;
    ListView devicesList;
    ProgressBar devicesLoading;
    ListView scenesList;
    ProgressBar scenesLoading;
    private EditText searchField = null;

    /**
     * Does nothing until refreshLists has created devicesAdapter; otherwise it passes the text to
     * the adapter's filter and makes the device list visible, even while a load is still running.
     */
    private void filterDevices(String query){
        if(devicesAdapter != null && devicesAdapter.getFilter() != null){
            devicesAdapter.getFilter().filter(query);
            devicesList.setVisibility(View.VISIBLE);
        }
    }

    OfflineDeviceAdapter devicesAdapter;
    OfflineSceneAdapter scenesAdapter;
    ArrayList<Device> devices;
    ArrayList<SceneData> scenes;
    /**
     * Set by showLoadingState and the load methods, cleared by showScenes and showDevices;
     * onViewCreated reads it to decide between only showing the loading state and starting a new
     * load.
     */
    boolean loading = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_offline;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        devicesLoading = (ProgressBar)view.findViewById(R.id.loadingOfflineDevices);
        scenesLoading = (ProgressBar)view.findViewById(R.id.loadingOfflineScenes);
        devicesList = (ListView)view.findViewById(R.id.offlinedeviceslistView);
        scenesList = (ListView)view.findViewById(R.id.offlinesceneslistView);
        devicesButton = (TextView) view.findViewById(R.id.offlinedevicesbtn);
        scenesButton = (TextView) view.findViewById(R.id.offlinescenesbtn);
        view.findViewById(R.id.menu_view);
        view.findViewById(R.id.view1);
        swipeLayout = (SwipeLayout)view.findViewById(R.id.viewFlipper);
        // Right swipe is enabled so the scene panel can also be dragged by hand; the listener
        // below sets the button highlight for such drags.
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Each button reloads both lists, not only the one it names, and then moves the panel to
        // its side.
        devicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devicesButton.setBackgroundResource(R.color.command_black_sel);
                scenesButton.setBackgroundResource(R.color.command_black);
                loadData();
                swipeLayout.close(true, true);
            }
        });
        scenesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devicesButton.setBackgroundResource(R.color.command_black);
                scenesButton.setBackgroundResource(R.color.command_black_sel);
                loadData();
                swipeLayout.open(true, true);
            }
        });
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float v, float v1) {

            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                // Open panel means scenes are shown, so the scenes button is the highlighted one.
                devicesButton.setBackgroundResource(R.color.command_black);
                scenesButton.setBackgroundResource(R.color.command_black_sel);
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {

                devicesButton.setBackgroundResource(R.color.command_black_sel);
                scenesButton.setBackgroundResource(R.color.command_black);
            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int i, int i1) {

            }
        });

        searchField = (EditText) view.findViewById(R.id.edtSearch);
        // Each text change filters the devices; the scene list is never filtered.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                filterDevices(arg0.toString());
            }
            @Override
            public void afterTextChanged(Editable arg0) { }
        });

        if(getActivity() != null) {
            getActivity().setTitle(HawesSettings.getOfflineDefaultServerName());
        }
        // A load still running when the view is rebuilt only gets its loading state back; its
        // replies still reach onResult later.
        if(loading){
            showLoadingState();
        }else {
            loadData();
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_server).setVisible(true).setEnabled(true);
        if(getActivity() != null) {
            getActivity().setTitle(HawesSettings.getOfflineDefaultServerName());
        }
    }

    public void executeRequest(BaseRequest rq){
        showLoadingState();
        // Sets 4000 for both the connect and read timeouts and flags the request as local network
        // before sending it under id 4, whose reply only shows the device list and closes the
        // panel.
        rq.connectTimeout = 4000;
        rq.readTimeout = 4000;
        rq.localNetwork = true;
        RequestTask rt = new RequestTask(rq, this, 4, true);
        rt.start("");
    }

    public void sendSceneCommand(SceneData c){
        showLoadingState();
        // Query is the literal 2, the scene id and a trailing separator; scene id 15 gives
        // "2|15|".
        String query = "2" + "|" + c.sceneId + "|";
        BaseRequest rq = ApiRequests.sendCommandRequest(query, "", getContext());
        RequestTask rt = new RequestTask(rq, this, 3, true);
        rt.start("");
        // The panel opens right away so the scene list stays in view while the command runs.
        swipeLayout.open(true, true);
    }

    @Override
    public void onResult(Object result, int reqID) {
        // Ids 3 and 4 are handled before the null check, so their reply is never inspected; a null
        // or failed reply gives the same result as a successful one.
        if ((reqID == 4) || (reqID == 3)) {
            if (reqID == 4){
                showDevices();
                devicesButton.setBackgroundResource(R.color.command_black_sel);
                scenesButton.setBackgroundResource(R.color.command_black);
                swipeLayout.close(true, true);
            }else if(reqID == 3){
                showScenes();
                devicesButton.setBackgroundResource(R.color.command_black);
                scenesButton.setBackgroundResource(R.color.command_black_sel);
                swipeLayout.open(true, true);
            }
        } else if (result != null) {
            // An error from a device or scene load shows the message and stops the scene progress
            // bar here; control then falls through to showDevices below, which stops the device
            // progress bar.
            if (((HawesResponseHandler) result).hasError()) {
                if(((BaseActivity) getActivity()) != null) {
                    ((BaseActivity) getActivity()).showErrorMessage(((HawesResponseHandler) result).getErrorMessage());
                }
                showScenes();
            } else {
                switch (reqID) {
                    case 1:
                        // A device reply is cached, both lists are rebuilt, and the break leads to
                        // showDevices.
                        DataCache.setSceneDevicesToAddAndSave((HawesResponseHandler) result, HawesSettings.defaultName);
                        refreshLists();
                        break;
                    case 2:
                        // A scene reply returns before showDevices, so a device request that is
                        // still running keeps its progress bar until its own reply arrives.
                        DataCache.setScenes((HawesResponseHandler) result, HawesSettings.defaultName);
                        refreshLists();
                        showScenes();
                        return;
                    // An unknown id without an error returns and leaves both progress bars as they
                    // are.
                    default:
                        return;
                }
            }
            showDevices();
        }
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    @Override
    public boolean isBackEnabled() {
        // Back is enabled when the host activity is anything other than MainActivity.
        return !(getActivity() instanceof MainActivity);
    }

    @Override
    public int getContentPaneId() {
        return R.id.offlinecontentPane;
    }

    @Override
    public void onError(int reqID) {
        // Both lists are shown whichever request failed; any host other than MainActivity is cast
        // to SignInActivity to show the message.
        showDevices();
        showScenes();
        loading = false;
        if(getActivity() instanceof MainActivity){
            if(((MainActivity) getActivity()) != null){
                ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
            }
        }else{
            if(((SignInActivity) getActivity()) != null){
                ((SignInActivity) getActivity()).showMessage(R.string.connectionerror);
            }
        }

    }

    public void loadData(){
        // A network load needs the connected flag, a selected server index other than -1 and a
        // non-null selected server; otherwise only the cached data is shown and no request is
        // sent.
        if(HawesSettings.connected && HawesSettings.getSelectedServerIndex() != -1
                && HawesSettings.getSelectedServer() != null){
            // Both requests start together and each reply is handled alone, so either one can
            // finish first.
            loadDevices();
            loadScenes();
        }else{
            refreshLists();
            showDevices();
            showScenes();
        }
    }

    public void loadDevices(){
        showLoadingState();
        BaseRequest rq = ApiRequests.devicesToAddForSceneRequest(0);
        RequestTask rt = new RequestTask(rq, this, 1, true);
        loading = true;
        rt.start("");
    }

    public void loadScenes(){
        showLoadingState();
        BaseRequest rq = ApiRequests.scenesRequest();
        RequestTask rt = new RequestTask(rq, this, 2, true);
        loading = true;
        rt.start("");
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void showScenes(){
        loading = false;
        if(scenesList != null){
            scenesList.setVisibility(View.VISIBLE);
            scenesLoading.setVisibility(View.GONE);
        }
    }

    public void showDevices(){
        loading = false;
        if(devicesList != null){
            devicesList.setVisibility(View.VISIBLE);
            devicesLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Changes views only when both lists exist; before onViewCreated it only sets the flag.
     */
    public void showLoadingState(){
        loading = true;
        if(scenesList != null && devicesList != null){
            devicesList.setVisibility(View.GONE);
            devicesLoading.setVisibility(View.VISIBLE);
            scenesList.setVisibility(View.GONE);
            scenesLoading.setVisibility(View.VISIBLE);
        }
    }

    public void refreshLists(){
        if(getActivity() != null) {
            getActivity().setTitle(HawesSettings.getOfflineDefaultServerName());
        }
        // Reads the cache for the offline default sys value and falls back to empty lists when
        // nothing is stored, so the new adapters replace any old rows.
        devices = (DataCache.hasSceneDevicesToAdd(HawesSettings.getOfflineDefaultSysValue()) ? DataCache.loadSceneDevicesToAdd(HawesSettings.getOfflineDefaultSysValue()) : new ArrayList<Device>());
        scenes = (DataCache.hasScenes(HawesSettings.getOfflineDefaultSysValue()) ? DataCache.loadScenes(HawesSettings.getOfflineDefaultSysValue()) : new ArrayList<SceneData>());
        // loadSceneDevicesToAdd or loadScenes may still return null, and a null list leaves the
        // current adapter in place.
        if (devices != null) {
            if(getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    devicesAdapter = new OfflineDeviceAdapter(getActivity(), devices);
                    devicesList.setAdapter(devicesAdapter);
                    // re-apply the current search text to the new adapter
                    if(searchField != null && !searchField.getText().toString().isEmpty()){
                        filterDevices(searchField.getText().toString());
                    }
                }
            }
        }
        // The scene adapter is rebuilt the same way but gets no search filter.
        if (scenes != null) {
            if(getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    scenesAdapter = new OfflineSceneAdapter(getActivity(), scenes);
                    scenesList.setAdapter(scenesAdapter);
                }
            }
        }
    }
}
