/*
 * Shows the server's device list with a search box and lets a device's passcode requirement be
 * changed. loadDevices and setDeviceState each start a request with this fragment as listener,
 * tagged 1 or 2. onResult reads either response as the full device list, rebuilds the adapter and
 * reapplies any search text. The loading flag is set when a request starts and cleared in
 * onSignInDone or onError, so onViewCreated can show the spinner instead of starting a second load
 * when the view is recreated.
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
import com.jalvador.hawes.adapters.DeviceAdapter;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class DevicesFragment extends SignInFragment2 implements RequestListener {
	
	ArrayList<Device> devices;
	DeviceAdapter adapter;
	ListView deviceList;
	ProgressBar progressBar;
	/**
	 * True from the start of a request until onSignInDone or onError clears it.
	 */
	public boolean loading;
	private EditText searchBox = null;
	
	/**
	 * Does nothing until updateAdapter has built an adapter; updateAdapter reapplies the search
	 * text once the adapter exists.
	 */
	private void filterDevices(String query) {
		if (adapter != null && adapter.getFilter() != null) {
			adapter.getFilter().filter(query);
			deviceList.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_passcodedevices;
	}
	
	/**
	 * Casts each parsed item to Device. Yields null when data is null or the response carries no
	 * items, and updateAdapter turns that null into an empty list.
	 */
	public ArrayList<Device> toDeviceList(HawesResponseHandler data) {
		if (data != null) {
			ArrayList<Device> dl = null;
			ApiResponse d = data.getResponse();
			if (d.items != null) {
				dl = new ArrayList<Device>();
				for (ValueParser obj : d.items) {
					dl.add((Device) obj);
				}
			}
			return dl;
		} else {
			return null;
		}
	}
	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.loadingPasscodeDevices);
		deviceList = (ListView) view.findViewById(R.id.passcodedeviceslistView);
		searchBox = (EditText) view.findViewById(R.id.edtSearch);
		searchBox.addTextChangedListener(new TextWatcher() {
			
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
		// A request still running from before the view was recreated keeps its spinner rather than
		// starting another load.
		if (loading) {
			showLoading();
		} else {
			loadDevices();
		}
	}
	
	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
	}
	
	/**
	 * Request id 2 is answered in onResult like a load, so the server's reply replaces the whole
	 * shown list.
	 */
	public void setDeviceState(Device d, boolean passcode) {
		showLoading();
		BaseRequest request = ApiRequests.setPasscodeRequiredRequest(d.deviceId, passcode);
		RequestTask task = new RequestTask(request, this, 2, true);
		loading = true;
		task.start("");
	}
	
	@Override
	public void onResult(Object data, int requestId) {
		if (data == null)
			return;
		HawesResponseHandler result = (HawesResponseHandler) data;
		// On a server error the message is shown and control still reaches onSignInDone, which
		// hides the spinner, unless the fragment has no activity.
		if (result.hasError()) {
			if (getActivity() == null)
				return;
			((MainActivity) getActivity()).showErrorMessage(result.getErrorMessage());
		} else {
			switch (requestId) {
				case 1:
				case 2:
					devices = toDeviceList(result);
					updateAdapter();
					break;
				// Any other id returns without touching the loading state.
				default:
					return;
			}
		}
		onSignInDone();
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
	public void onError(int requestId) {
		// The view is reset before the activity check, so the spinner is hidden even when no
		// message can be shown.
		onSignInDone();
		loading = false;
		if (getActivity() == null)
			return;
		((MainActivity) getActivity()).showMessage(R.string.connectionerror);
	}
	
	public void loadDevices() {
		showLoading();
		BaseRequest request = ApiRequests.getPasscodeDevicesRequest();
		RequestTask task = new RequestTask(request, this, 1, true);
		loading = true;
		task.start("");
	}
	
	/**
	 * Sets the flag even before the view exists; the list and spinner are only swapped once
	 * onViewCreated has found them.
	 */
	public void showLoading() {
		loading = true;
		if (deviceList != null) {
			deviceList.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onSignInDone() {
		loading = false;
		if (deviceList != null) {
			deviceList.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public Context getContext() {
		return getActivity();
	}
	
	/**
	 * A new adapter is built for each result, and text already in the search box is applied again
	 * so a reload keeps the current filter. Nothing is built while the activity is missing or
	 * finishing.
	 */
	public void updateAdapter() {
		if (devices == null) {
			devices = new ArrayList<Device>();
		}
		if (devices != null) {
			if (getActivity() != null) {
				if (!getActivity().isFinishing()) {
					adapter = new DeviceAdapter(getActivity(), devices);
					deviceList.setAdapter(adapter);
					if (searchBox != null && !searchBox.getText().toString().isEmpty()) {
						filterDevices(searchBox.getText().toString());
					}
				}
			}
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
