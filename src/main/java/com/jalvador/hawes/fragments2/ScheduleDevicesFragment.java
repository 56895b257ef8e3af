/*
 * Lists devices for a schedule or a task, fetching them itself instead of going through the
 * activity. requestDevices shows the spinner and starts a RequestTask of type 1 with this fragment
 * as listener. onResult stores a good response in DataCache, rebuilds the list through
 * loadDeviceList and hides the spinner. Error responses and onError hide the spinner and report
 * through MainActivity. Mode "task" starts from a new ScheduleData, "schedule" takes one from the
 * arguments, and the search box filters the adapter as the user types.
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

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.DeviceListAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ScheduleData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class ScheduleDevicesFragment extends SignInFragment2  implements RequestListener{

    public static String NAVIGATION_MODE_KEY = "NAVIGATIONMODE";
    public static String SCHEDULE_OBJECT_KEY = "SCHEDULEOBJECT";
    public boolean loading;
    ProgressBar progressBar;
    ArrayList<Device> devices;
    DeviceListAdapter deviceAdapter;
    ListView deviceList;
    String mode;
    public ScheduleData schedule;
    private EditText searchEditText = null;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_scheduledevice;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {

        progressBar = (ProgressBar)view.findViewById(R.id.loadingScheduleDevices);
        deviceList = (ListView)view.findViewById(R.id.scheduledeviceslistView);
        mode = (String)getArguments().getSerializable(NAVIGATION_MODE_KEY);
        // The mode must be present; a mode other than "task" or "schedule" leaves schedule null.
        if(mode.equalsIgnoreCase("task")) {
            schedule =  new ScheduleData();
        }
        else if(mode.equalsIgnoreCase("schedule")) {
            schedule = (ScheduleData)getArguments().getSerializable(SCHEDULE_OBJECT_KEY);
        }
        searchEditText = (EditText) view.findViewById(R.id.edtSearch);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterDevices(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A load already marked as pending only gets its spinner back, and no second request is
        // started.
        if (loading) {
            showLoading();
        } else {
            requestDevices();
        }
    }



    /**
     * Does nothing until loadDeviceList has created an adapter; earlier search text is applied
     * there.
     */
    private void filterDevices(String filterTxt) {
        if (deviceAdapter != null) {
            if(deviceAdapter.getFilter()!=null) {
                deviceAdapter.getFilter().filter(filterTxt);
                deviceList.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    @Override
    public void onResult(Object result, int requestType) {

        // A null result changes nothing, so the spinner and the loading flag stay as they were.
        if (result != null) {
            HawesResponseHandler response = (HawesResponseHandler)result;

            // the server answered with an error: let the activity report it
            if(response.hasError()) {
                onSignInDone();
                // getActivity returns null once the fragment is detached, so a response arriving
                // after the user leaves is not reported.
                if((MainActivity)getActivity()!=null)
                    ((MainActivity)getActivity()).showErrorMessage(response.getErrorMessage());
            } else {

                // Only type 1, the type requestDevices uses, is handled; any other type is ignored
                // and leaves the spinner showing.
                switch (requestType) {

                    case 1:

                        // The cache is filled first because loadDeviceList reads its devices from
                        // DataCache.
                        DataCache.setDevices(response);
                        loadDeviceList();
                        // Called here and in onResult's error branch, so the spinner clears
                        // either way.
                        onSignInDone();
                        break;
                }
            }
        }
    }

    @Override
    public int getPaneId() {
        return R.string.adddevice;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    @Override
    public void onError(int requestType) {
        // Clears the spinner before the message, so a failed request never leaves the screen stuck
        // loading.
        onSignInDone();
        loading = false;
        if((MainActivity)getActivity()!=null)
            ((MainActivity)getActivity()).showMessage(R.string.connectionerror);
    }
    /**
     * Shows the spinner before starting the task, so the list is hidden for the whole request and
     * onResult or onError shows it again.
     */
    public void requestDevices() {

        showLoading();
        BaseRequest request = ApiRequests.devicesToAddForSceneRequest(0);
        RequestTask task = new RequestTask(request, this, 1,true);
        loading = true;
        task.start("");
    }
    public void showLoading() {
        loading = true;
        if(deviceList!=null) {
            deviceList.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if(deviceList!=null) {
            deviceList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
    @Override
    public Context getContext(){
        return  getActivity();
    }

    /**
     * Rebuilds the adapter from the cache on each call, using an empty list when DataCache has no
     * devices.
     */
    public void loadDeviceList() {

        if (DataCache.hasDevices()) {

            devices = DataCache.getDevices();
        }
        else
            devices = new ArrayList<Device>();
        // The list is never null here, so this check only stops work once the activity is gone or
        // finishing.
        if (devices != null && getActivity() != null && !getActivity().isFinishing()) {

            // The mode is handed to the adapter, so rows can behave differently for tasks and
            // schedules.
            deviceAdapter = new DeviceListAdapter(getActivity(), devices, mode);
            deviceList.setAdapter(deviceAdapter);

            // re-apply the current search text to the new adapter
            if((searchEditText!=null) && (!searchEditText.getText().toString().isEmpty()))
                filterDevices(searchEditText.getText().toString());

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
