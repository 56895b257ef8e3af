/*
 * Shows a security screen with two tabs, cameras and sensors, held as two children of a
 * ViewFlipper. Each tab button highlights itself, dims the other, and flips to its child.
 * onViewCreated either shows loading spinners, if showLoadingState ran earlier, or calls loadData,
 * which builds both lists in code and binds CameraAdapter and PlainSensorListAdapter to them. Back
 * navigation is disabled only when the host is MainActivity.
 */
package com.jalvador.hawes.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.CameraAdapter;
import com.jalvador.hawes.adapters.PlainSensorListAdapter;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.models.CameraItem;
import com.jalvador.hawes.data.objects.Device;

import java.util.ArrayList;

public class SecurityFragment extends AbstractFragment {

	CameraAdapter cameraAdapter;
	PlainSensorListAdapter sensorAdapter;
	ProgressBar loadingCameras, loadingSensors;
	ListView cameraListView, sensorListView;
	TextView cameraTabButton,sensorsTabButton;
	View camerasView,sensorsView;
	public ViewFlipper viewFlipper;
	
	ArrayList<CameraItem> cameras; ArrayList<Device> sensors;
	/**
	 * Set only by showLoadingState and never cleared here, so once it is true every later
	 * onViewCreated shows spinners instead of loading.
	 */
	boolean loadDeferred = false;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_security;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState, View v) {
		loadingCameras = (ProgressBar) v.findViewById(R.id.loadingSecurityCameras);
		loadingSensors = (ProgressBar) v.findViewById(R.id.loadingSecuritySensors);
		cameraListView = (ListView) v.findViewById(R.id.securityCameraslistView);
		sensorListView = (ListView) v.findViewById(R.id.securitySensorslistView);
		cameraTabButton  = (TextView)v.findViewById(R.id.securitycamerabtn);
		sensorsTabButton  = (TextView)v.findViewById(R.id.securitysensorsbtn);
		// The sensors list lives in menu_view and the cameras list in view1; the click checks
		// compare against these two children.
		sensorsView = v.findViewById(R.id.menu_view);
		camerasView = v.findViewById(R.id.view1);
		viewFlipper = (ViewFlipper) v.findViewById(R.id.viewFlipper);
		this.cameraTabButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cameraTabButton.setBackgroundResource(R.color.command_black_sel);
				sensorsTabButton.setBackgroundResource(R.color.command_black);
				// With two children, showNext and showPrevious both swap the visible child, so the
				// check stops a second tap on the active tab from flipping away.
				if (viewFlipper.getCurrentView() != camerasView)
					viewFlipper.showNext();
			}
		});
		sensorsTabButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cameraTabButton.setBackgroundResource(R.color.command_black);
				sensorsTabButton.setBackgroundResource(R.color.command_black_sel);
				if (viewFlipper.getCurrentView() != sensorsView)
					viewFlipper.showPrevious();
			}
		});
		
		if (getActivity() != null)
			getActivity().setTitle(HawesSettings.getDefaultServerName());		
		
		if (loadDeferred) showLoadingState(); else loadData();
	}




	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
	}

	
	
	@Override
	public int getPaneId() {
		return R.string.Security;
	}
	
	@Override
	public boolean isBackEnabled() {
		// False when hosted by MainActivity, true in any other activity.
		return !(getActivity() instanceof MainActivity);
	}

	@Override
	public int getContentPaneId() {
		return R.id.securitycontentPane;
	}

	/**
	 * The lists are filled before bindAdapters, which skips any list that is still null.
	 */
	public void loadData()
	{
		loadCameras();
		loadSensors();
		bindAdapters();
	}
	
	/**
	 * Fills the sensor list with sample devices.
	 * 
	 * */
	public void loadSensors() {
		// Each call replaces the list, so repeated loads do not accumulate entries.
		sensors = new ArrayList<Device>();
		sensors.add(new Device(1, 1, 1, 1, 0, "Living Room 1", "KSROOMDEV1L", "ON", 0, "", "", 0));
		sensors.add(new Device(22, 1, 4, 4, 0, "Ampers", "KEAMPERES", "35.5", 0, "A", "", 0, 1, "KNX", 4, "VALUE", 4,"Indicator", 1, 0));
		sensors.add(new Device(23, 1, 4, 4, 0, "Hot Water Temp", "KTPHWT", "27", 0, "°C", "", 0, 1, "KNX", 4, "VALUE", 4,"Indicator", 1, 0));
		sensors.add(new Device(77, 4, 1, 24, 0, "Flood Sensor", "ZWFS_R1_A", "CLOSED", 8, "", "", 2, 4, "Z-Wave", 1, "ON/OFF", 24,"Flood Sensor", 1, 0));	
	}
	
	/**
	 * Fills the camera list with sample cameras.
	 * 
	 * */
	public void loadCameras() {
		
		cameras = new ArrayList<CameraItem>();
		cameras.add(new CameraItem(1, "Main Entrance", "192.168.88.46", 80, "http", "Brickcom CB-101Ap", "admin", "admin",
				"channel2", "", 0, 1300, 39, "Main Door", "KSDOORLOCK"));
		cameras.add(new CameraItem(3, "Garden", "192.168.88.251", 80, "http", "", "", "", "goform/stream?cmd=get&channel=4", "",
				0, 600, 0, "", ""));
		
	}
	
	/**
	 * Sets the flag even before the views exist, so an early call makes onViewCreated show
	 * spinners instead of loading. Once the views are bound, it hides both lists and shows both
	 * spinners.
	 */
	public void showLoadingState() {
		loadDeferred = true;
		if (this.sensorListView != null && this.cameraListView!=null) {
			cameraListView.setVisibility(View.GONE);
			loadingCameras.setVisibility(View.VISIBLE);
			sensorListView.setVisibility(View.GONE);
			loadingSensors.setVisibility(View.VISIBLE);
		}
	}
	
	public void bindAdapters() {
		
		// Each adapter is bound on its own test, so a null camera list does not block the sensor
		// list; nothing is bound while the activity is detached or finishing.
		if (cameras != null && getActivity()!=null && !getActivity().isFinishing()) {
			cameraAdapter = new CameraAdapter(getActivity(),this.cameras,"security",null);
			cameraListView.setAdapter(cameraAdapter);
		}
		
		if (sensors != null && getActivity()!=null && !getActivity().isFinishing()) {
			sensorAdapter = new PlainSensorListAdapter(getActivity(),this.sensors);
			sensorListView.setAdapter(sensorAdapter);
		}
	}

}
