/*
 * Shows devices and scenes in two tabs of a ViewFlipper, loads each list with its own RequestTask,
 * and sends enable, disable and rename changes through one request builder. Replies come back to
 * onResult keyed by request id. Ids 1 and 2 fill the device and scene lists from DataCache. Ids 3
 * to 6 are updates, and a successful reply to one changes nothing here. The loading flag, the show
 * methods and the search box share state, and refreshLists reapplies any search text whenever it
 * rebuilds the device adapter.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.SignInActivity;
import com.jalvador.hawes.adapters.AlexaDeviceAdapter;
import com.jalvador.hawes.adapters.AlexaSceneAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.core.fragments.AbstractFragment;

import java.util.ArrayList;

public class AlexaFragment extends AbstractFragment implements RequestListener {
    TextView devicesTabButton;
    TextView scenesTabButton;
    ListView devicesList;
    ListView scenesList;
    public ViewFlipper flipper;
    ProgressBar devicesLoading;
    ProgressBar scenesLoading;

    AlexaDeviceAdapter devicesAdapter;
    AlexaSceneAdapter scenesAdapter;

    ArrayList<Device> devices;
    ArrayList<SceneData> scenes;
    private EditText searchBox = null;

    View menuPage;
    View devicesPage;
    /**
     * Set when a load starts and cleared by either show method or by onError. onViewCreated reads
     * it: while it is set, a rebuilt view only shows the spinners and doesn't issue new requests.
     */
    boolean loading = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alexadevices;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        devicesLoading = (ProgressBar)rootView.findViewById(R.id.loadingAlexaDevices);
        scenesLoading = (ProgressBar)rootView.findViewById(R.id.loadingAlexaScenes);
        devicesList = (ListView) rootView.findViewById(R.id.alexadeviceslistView);
        scenesList = (ListView) rootView.findViewById(R.id.alexasceneslistView);
        devicesTabButton = (TextView) rootView.findViewById(R.id.alexadevicesbtn);
        scenesTabButton = (TextView) rootView.findViewById(R.id.alexascenesbtn);
        menuPage = (View) rootView.findViewById(R.id.menu_view);
        devicesPage = (View) rootView.findViewById(R.id.view1);
        flipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);
        // Makes the devices page the first page shown, to match the devices button's selected
        // colour. A single showNext is used, so this relies on devicesPage being the child after
        // the current one.
        if(flipper.getCurrentView()!=devicesPage){
            flipper.showNext();
        }

        devicesTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devicesTabButton.setBackgroundResource(R.color.command_black_sel);
                scenesTabButton.setBackgroundResource(R.color.command_black);
                if(flipper.getCurrentView()!=devicesPage){
                    flipper.showNext();
                }
            }
        });
        scenesTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devicesTabButton.setBackgroundResource(R.color.command_black);
                scenesTabButton.setBackgroundResource(R.color.command_black_sel);
                // The scenes tab shows menuPage, and showPrevious steps back to it from the
                // devices page.
                if(flipper.getCurrentView()!=menuPage){
                    flipper.showPrevious();
                }
            }
        });

        searchBox = (EditText) rootView.findViewById(R.id.edtSearch);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. Until refreshLists has built devicesAdapter,
                // filterDevices does nothing.
                filterDevices(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if(loading)
            showLoading();
        else
            loadAll();
    }
    @Override
    public void prepareMenu(Menu menu){
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        // Settings and add are both hidden and disabled while this fragment owns the menu.
        settingsItem.setVisible(false).setEnabled(false);

        MenuItem addItem = menu.findItem(R.id.action_add);
        addItem.setVisible(false).setEnabled(false);

        if(getActivity()!=null)
            getActivity().setTitle(R.string.amazonalexa);

    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    public void renameScene(SceneData item, String newName){
        // Scene calls pass 2 as the first argument and device calls pass 1. The third argument
        // carries the name to send.
        BaseRequest request = ApiRequests.setAlexaStatusForDeviceRequest(2, item.sceneId, newName);
        // Request id 3 has no case in onResult, so only an error reply has a visible effect, which
        // is its message.
        RequestTask loadSignInfo = new RequestTask(request,this, 3,true);
        loadSignInfo.start("");
    }

    public void updateScene(SceneData item,boolean enabled){
        // Enabled and disabled differ only in the name sent: the scene's current name when
        // enabled, an empty string when disabled.
        BaseRequest request;
        if(enabled)
            request = ApiRequests.setAlexaStatusForDeviceRequest(2, item.sceneId, item.sceneName);
        else
            request = ApiRequests.setAlexaStatusForDeviceRequest(2, item.sceneId, "");
        // Id 5 falls to the default case in onResult, so on success the lists stay as they are.
        RequestTask loadSignInfo = new RequestTask(request,this, 5,true);
        loadSignInfo.start("");

    }

    public void renameDevice(Device item, String newName){
        BaseRequest request = ApiRequests.setAlexaStatusForDeviceRequest(1, item.deviceId, newName);
        RequestTask loadSignInfo = new RequestTask(request,this, 4,true);
        loadSignInfo.start("");
    }

    public void updateDevice(Device item,boolean enabled){
        BaseRequest request;
        if(enabled)
            request = ApiRequests.setAlexaStatusForDeviceRequest(1, item.deviceId, item.name);
        else
            request = ApiRequests.setAlexaStatusForDeviceRequest(1, item.deviceId, "");
        // Id 6, like ids 3 to 5, is handled only when the reply is an error.
        RequestTask loadSignInfo = new RequestTask(request,this, 6,true);
        loadSignInfo.start("");
    }


    @Override
    public void onResult(Object result, int requestId) {
        // A null result is dropped and any spinner stays up. Failures that reach onError instead
        // clear both spinners.
        if(result!=null) {
            // Every reply is treated as an ApiResponse. An error response shows its message and
            // clears the matching list's spinner.
            HawesResponseHandler response = (HawesResponseHandler) result;
            if (response.hasError()) {
                // Only the two list loads have a spinner to clear. Update failures just show the
                // message.
                if (requestId == 1) {
                    showDevices();
                } else if (requestId == 2) {
                    showScenes();
                }
                MainActivity act = (MainActivity) getActivity();
                if (act!=null) {
                    act.showErrorMessage(response.getErrorMessage());
                }
            } else {

                switch (requestId){
                    case 1: //loaded devices
                    {
                        // DataCache takes the reply first, and the devices field is then read back
                        // from the cache.
                        DataCache.setViews(response);
                        devices = DataCache.getDevicesToAdd();
                        // refreshLists rebuilds both adapters, so whichever load finishes second
                        // also rebuilds the other list.
                        refreshLists();

                        showDevices();



                    }
                    break;
                    case 2: //loaded scenes
                    {
                        DataCache.setScenesList(response);
                        scenes = DataCache.getScenes();
                        refreshLists();
                        showScenes();

                    }
                    break;
                    default: {

                    }
                    break;
                }
            }

        }
    }

    @Override
    public boolean isSignInFlow(){
        // Anything other than MainActivity as host counts as the sign-in flow.
        return !(getActivity() instanceof MainActivity);
    }

    @Override
    public int getContentPaneId() {
        return R.id.alexadevicescontentPane;
    }

    @Override
    public void onError(int requestId) {
        // requestId isn't consulted, so any failure, including an update, clears both spinners.
        showDevices();
        showScenes();
        loading = false;
        if(getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if(activity!=null){
                activity.showMessage(R.string.connectionerror);
            }
        }else {
            SignInActivity activity = (SignInActivity) getActivity();
            if(activity!=null){
                activity.showMessage(R.string.connectionerror);
            }
        }
    }

    /**
     * Both requests run at the same time. Each one calls showLoading, and each spinner stays until
     * its own result calls the matching show method.
     */
    public void loadAll(){
        loadDevices();
        loadScenes();
    }

    public void loadDevices() {
        showLoading();
        BaseRequest request = ApiRequests.devicesWithAlexaSupportRequest();
        RequestTask loadSignInfo = new RequestTask(request,this, 1,true);
        loading = true;
        loadSignInfo.start("");
    }

    public void loadScenes() {
        showLoading();
        BaseRequest request = ApiRequests.scenesRequest();
        RequestTask loadSignInfo = new RequestTask(request,this, 2,true);
        loading = true;
        loadSignInfo.start("");
    }


    @Override
    public Context getContext() {
        return getActivity();
    }


    public void showScenes(){
        // Clears the shared flag even while the devices request may still be pending.
        loading = false;
        // Null until onViewCreated has run, so a result that arrives before the view exists only
        // changes the flag.
        if(scenesList!=null) {
            scenesList.setVisibility(View.VISIBLE);
            scenesLoading.setVisibility(View.GONE);
        }
    }
    public void showDevices(){
        loading = false;
        if(devicesList!=null) {
            devicesList.setVisibility(View.VISIBLE);
            devicesLoading.setVisibility(View.GONE);
        }
    }
    public void showLoading(){
        loading = true;
        // Both lists must exist. Before the view is built, this only sets the flag.
        if(scenesList!=null && devicesList!=null) {
            devicesList.setVisibility(View.GONE);
            devicesLoading.setVisibility(View.VISIBLE);

            scenesList.setVisibility(View.GONE);
            scenesLoading.setVisibility(View.VISIBLE);
        }
    }

    public void refreshLists(){
        if(getActivity()!=null)
            getActivity().setTitle(R.string.amazonalexa);
        // Skipped when the fragment is detached or its activity is finishing, so late replies bind
        // no adapters.
        if(devices!=null && getActivity() != null && !getActivity().isFinishing()) {
            devicesAdapter = new AlexaDeviceAdapter(getActivity(), devices);
            devicesList.setAdapter(devicesAdapter);
            // A new adapter starts unfiltered, so any text already in the search box is applied
            // again.
            if(searchBox!=null && !searchBox.getText().toString().isEmpty()){
                filterDevices(searchBox.getText().toString());
            }

        }
        if(scenes!=null && getActivity() != null && !getActivity().isFinishing()) {
            scenesAdapter = new AlexaSceneAdapter(getActivity(), scenes);
            scenesList.setAdapter(scenesAdapter);

        }
    }

    private void filterDevices(String text){
        if(devicesAdapter!=null&& devicesAdapter.getFilter()!=null) {
            // Filter.filter works asynchronously. The list is made visible even if the devices
            // spinner is still showing.
            devicesAdapter.getFilter().filter(text);
            devicesList.setVisibility(View.VISIBLE);
        }

    }
}
