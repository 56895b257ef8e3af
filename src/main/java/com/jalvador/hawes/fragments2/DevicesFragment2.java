/*
 * Shows the child devices of a parent Device passed in the arguments, fetched from the server as
 * request id 1 through a RequestTask. onViewCreated either shows the spinner again, when a request
 * is still marked as loading, or calls loadDevices. onResult parses the response items into Device
 * objects and hands them to a DeviceListAdapter3 in the fixed "children" list mode. onSignInDone
 * and onError both clear the loading state and show the list again.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.ModuleDisplay;

import java.util.ArrayList;

public class DevicesFragment2 extends SignInFragment2 implements RequestListener {
	
	com.jalvador.hawes.adapters.DeviceListAdapter3 adapter;
	public static String itemInfoKey="NEWITEMINFO";
	public static String parentDeviceKey="PARENTDEVICE";
	ArrayList<Device> devices;
	ModuleDisplay itemInfo;
	Device parentDevice;
	String listMode;
	ProgressBar loadingProgress;
	ListView devicesList;
	public boolean isLoading;
		
	
	public int getLayoutId() {
		return R.layout.fragment_devices;
	}

    /**
     * Returns null for a null response or a response without items; otherwise returns a list in
     * response order. Every item is cast to Device, so the request must yield Device values.
     */
    public ArrayList<Device> parseDevices(HawesResponseHandler response) {
		
		if (response == null) {
			return null;
		}
		ArrayList<Device> result = null;
		
		ApiResponse devicesdata = response.getResponse();
	
		if (devicesdata.items != null) {
			result = new ArrayList<Device>();			
			for (ValueParser item : devicesdata.items) {				  				 
					result.add((Device) item);
				
			}
		}
		return result;
	}
	
	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		loadingProgress = (ProgressBar) view.findViewById(R.id.loadingDevices);
		devicesList = (ListView) view.findViewById(R.id.deviceslistView);
		// The mode is fixed to "children", so the "edit_template" branch in prepareMenu is not
		// taken after this point.
		listMode = "children";
		parentDevice =(Device)getArguments().getSerializable(parentDeviceKey);
		// isLoading lives on the fragment instance, so when the view is rebuilt during a request
		// only the spinner is shown and no second request is sent.
		if (isLoading) {
			showLoading();
		} else {
			loadDevices();
		}
	}


	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);

		if (listMode != null && listMode.equalsIgnoreCase("edit_template")) {
			menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);			
		} else{
		   menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);				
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

	public void onResult(Object response, int requestId) {
		if (response != null) {
			HawesResponseHandler result = (HawesResponseHandler) response;
			// On an API error the message is shown and the list is restored, leaving the current
			// adapter unchanged.
			if (result.hasError()) {	
				if ((MainActivity) getActivity() != null) {
					((MainActivity) getActivity()).showErrorMessage(result.getErrorMessage());
				}
				onSignInDone();
				return;
			}
			switch (requestId) { 
			case 1:
				// A response without items sets devices to null, and populateAdapter then keeps
				// the previous adapter.
				devices = parseDevices(result);
				populateAdapter();
				onSignInDone();
			break;			
			default:
				return;
			}			
		} 
    } 

	@Override
	public void onError(int responseCode) {
		onSignInDone();
		isLoading = false;
		if ((MainActivity) getActivity() != null) {
			((MainActivity) getActivity()).showMessage(R.string.connectionerror);
		}
	}

	public void loadDevices() {
		showLoading();
		// parentDevice must be non-null; its deviceId selects which children the server returns.
		BaseRequest request = ApiRequests.devicesByParentRequest(this.parentDevice.deviceId);
		RequestTask task = new RequestTask(request, this, 1, true);
		isLoading = true;
		task.start("");
	}

	public void showLoading() {
		isLoading = true;
		if (devicesList != null) { // might be null if fragment was destroyed
			devicesList.setVisibility(View.INVISIBLE);
			loadingProgress.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onSignInDone() {
		isLoading = false;
		if (devicesList != null) { // might be null if fragment was destroyed
			devicesList.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public int getPaneId() {
		return R.string.devices;
	}

	@Override
	public int getContentPaneId() {
		return R.id.contentPane;
	}
	
	
	@Override
	public Context getContext() {
		return DevicesFragment2.this.getActivity();
	}
	
	public void populateAdapter()
	{
	   
	    // A new adapter is built on each successful load, and this step is skipped when the
	    // activity is absent or finishing.
	    if(devices!=null && getActivity() !=null && !(getActivity().isFinishing())){
          adapter = new com.jalvador.hawes.adapters.DeviceListAdapter3(getActivity(),devices,listMode,itemInfo);
		  devicesList.setAdapter(adapter);
		}
	}

}
