/*
 * Lists the indicator devices returned by the API and lets one be deleted. loadSensors sends code
 * 1 and deleteSensor sends code 2 with a device id. For a reply without an error, onResult turns
 * either reply into the device list and rebuilds the adapter, and for code 2 it also reports the
 * deletion. Replies flagged as errors show the server's message. The loading flag, together with
 * showLoading and onSignInDone, switches between spinner and list, and onViewCreated reads the
 * flag so it does not reload while a request is running.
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
import com.jalvador.hawes.adapters.SensorsAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class SensorsFragment extends SignInFragment2 implements RequestListener {

	public static String navigationModeKey = "NAVIGATIONMODE";
	public static String newItemInfoKey = "NEWITEMINFO";
	public boolean loading;
	ProgressBar loadingBar;
	ListView sensorsList;
	SensorsAdapter adapter;
	ArrayList<Device> sensors;

    /**
     * Returns null for a null handler or a response without items; otherwise each parsed item is
     * cast to Device, so an item of another type throws ClassCastException.
     */
    public ArrayList<Device> toSensorList(HawesResponseHandler apiResult) {
		if (apiResult == null) return null;
		ApiResponse response = apiResult.getResponse();
		ArrayList<Device> result = null;
		if (response.items != null) {
			result = new ArrayList<>();
			for (ValueParser device : response.items)
				result.add((Device) device);
		}
		return result;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_sensors;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		loadingBar = (ProgressBar) view.findViewById(R.id.loadingSensors);
		sensorsList = (ListView) view.findViewById(R.id.sensorslistView);

		if (loading) showLoading();
		else loadSensors();
	}

	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		// The add action stays visible and enabled on this pane.
		menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
	}

	@Override
	public int getPaneId() {
		return R.string.sensors;
	}

	@Override
	public int getContentPaneId() {
		return R.id.contentPane;
	}

    /**
     * The reply to this request is parsed into the device list just like a load reply, so it
     * replaces what is shown.
     */
    public void deleteSensor(Device item) {
        showLoading();
        BaseRequest request = ApiRequests.deleteDeviceRequest(item.deviceId);
        RequestTask task = new RequestTask(request, this, 2/*callbackCode*/, true);
        loading = true;
        task.start("");
    }

    @Override
	public void onResult(Object result, int callbackCode) {
        if (result == null)
            return;

		// Stays -1 unless the reply reports an error; -1 selects the success branch below.
		int apiResult_success = -1;
		HawesResponseHandler response = ((HawesResponseHandler) result);
		if (response.hasError()) {
			apiResult_success = 0;
		}

        if (apiResult_success == -1) {
            switch (callbackCode) {
                case 1:
                    sensors = toSensorList((HawesResponseHandler) result);
                    showList();
                    onSignInDone();
                    break;

                case 2:
                    // The list shown after a delete is whatever device list the delete reply
                    // carries.
                    sensors = toSensorList((HawesResponseHandler) result);
                    showList();
                    onSignInDone();

                    if ((MainActivity) getActivity() != null)
                        ((MainActivity) getActivity()).showMessage(R.string.deleted);
                    break;

                default:
                    break;
            }

            // Success returns here, so the error handling below runs only for replies that report
            // an error.
            return;
        }


        // With no attached activity this returns before onSignInDone, so loading stays true.
        if ((MainActivity) getActivity() == null)
            return;

        ((MainActivity)getActivity()).showErrorMessage(response.getErrorMessage());

        onSignInDone();

	}

	@Override
	public void onError(int callbackCode) {
		// Any transport failure ends the loading state and shows the connection error while
		// attached.
		onSignInDone();
		loading = false;
		if ((MainActivity) getActivity() != null)
			((MainActivity) getActivity()).showMessage(R.string.connectionerror);
	}

	public void loadSensors() {
		showLoading();
		BaseRequest pIndicatorDevicesService = ApiRequests.indicatorDevicesRequest();
		RequestTask task = new RequestTask(pIndicatorDevicesService, this, 1/*callbackCode*/, true);
		loading = true;
		task.start("");
	}


	public void showLoading() {
		loading = true;
		if (sensorsList != null) {
			sensorsList.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSignInDone() {
		loading = false;
		if (sensorsList != null) {
			sensorsList.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * A null list becomes empty so the adapter never receives null; the adapter is only set while
	 * the activity is alive.
	 */
	public void showList() {
		if (sensors == null)
			sensors = new ArrayList<Device>();

		if (sensors != null && getActivity() != null && !getActivity().isFinishing()) {
			adapter = new SensorsAdapter(getActivity(), sensors, "Settings");
			sensorsList.setAdapter(adapter);
		}
	}


	@Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
