/*
 * Shows the door devices fetched from the server and links one of them to the camera passed in the
 * fragment arguments. loadDoors starts request id 1 for the list, and loadDoor starts request id 2
 * for the link. Both requests report to onResult, which chooses its branch by that id, and
 * failures of either arrive at onError. showLoading and onSignInDone swap the list and the spinner
 * and set or clear the shared loading flag, which onViewCreated checks so that a rebuilt view does
 * not start a second fetch.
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
import com.jalvador.hawes.adapters.DoorListAdapter;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.models.CameraItem;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ApiResponse;

import java.util.ArrayList;

public class DoorsFragment extends SignInFragment2 implements RequestListener{

	/**
	 * Arguments key for the camera; onViewCreated reads it with getSerializable and casts it to
	 * CameraItem.
	 */
	public static String CAMERA_SELECTED_ARG = "CAMERASELECTED";
	
	ListView doorsListView;
	ProgressBar loadingBar;
	
	DoorListAdapter adapter;
	ArrayList<Device> doors;
	public CameraItem selectedCamera;
	/**
	 * Set from showLoading until onSignInDone or onError; while it is set, a rebuilt view shows
	 * the spinner instead of asking for the list again.
	 */
	public boolean loading;


	@Override
	public int getLayoutId() {return R.layout.fragment_doors;}


	/**
	 * Returns null for a null handler or a response without items, and otherwise a new list in
	 * server order; each item must be a Device, since it is cast.
	 */
	public ArrayList<Device> parseDoors(HawesResponseHandler doorsResult){
		ArrayList<Device> list = null;
		
		if (doorsResult == null) return null;
		
		ApiResponse responsebody = doorsResult.getResponse();
		 
		 if (responsebody.items != null){
			 list = new ArrayList<Device>(); 
		 
		 for (ValueParser dev :  responsebody.items) {		    	
			 list.add((Device)dev);
		 }
		 }

		 return list;
	}

	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View thisView){

		
		
		loadingBar = (ProgressBar) thisView.findViewById(R.id.loadingDoorDevices);
		doorsListView = (ListView) thisView.findViewById(R.id.doorslistView);


		// The arguments must hold a CameraItem under CAMERA_SELECTED_ARG, because loadDoor later
		// reads selectedCamera.id.
		selectedCamera = (CameraItem)getArguments().getSerializable(CAMERA_SELECTED_ARG);
		
		if (loading)
		{
			showLoading();
		}
		else
		{
			loadDoors();	
		}





	}


	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
	}
	
	/**
	 * Sends request id 2, which ties door.deviceId to selectedCamera.id; the reply is handled in
	 * the second branch of onResult.
	 */
	public void loadDoor(Device door){
		
		showLoading();
		
		BaseRequest request = ApiRequests.setDoorForCameraRequest(selectedCamera.id, door.deviceId);
		// The third argument is the request id handed back to onResult: 1 for the door list, 2 for
		// the selection.
		RequestTask asyncTask = new RequestTask(request,this, 2, true);
		loading = true;
    	asyncTask.start("");

	}


	@Override
	public void onResult(Object result, int requestId) {
		// A null result matches neither branch, so the spinner stays until onError or a later
		// reply.
		if (result != null && requestId == 1)
		{
			HawesResponseHandler doorsResult = (HawesResponseHandler) result;
			if (doorsResult.hasError())
			{
				if (getActivity() != null)
				{
					((MainActivity) getActivity()).showErrorMessage(doorsResult.getErrorMessage());
				}
				onSignInDone();
			}
			else if (requestId == 1)
			{
				doors = parseDoors(doorsResult);
				showDoors();
				// The spinner is hidden after a good list and after a server error.
				onSignInDone();
			}
		}
		
		// Unlike the list branch, an error here returns early while the activity exists, so the
		// screen stays open for another pick.
		if (result != null && requestId == 2)
		{
			HawesResponseHandler selectResult = (HawesResponseHandler) result;
			if (selectResult.hasError())
			{
				onSignInDone();
				if (getActivity() != null)
				{
					((MainActivity) getActivity()).showErrorMessage(selectResult.getErrorMessage());
					// With no activity the method falls through to its end.
					return;
				}
			}
			else
			{
				if (requestId != 2) return;
				
				// After a good selection the screen leaves through the activity's back handling,
				// when the activity is still there.
				onSignInDone();
				if (getActivity() != null)
				{
					((MainActivity) getActivity()).BackBut_Clicked(null);
				}
			}
		}
	}


	@Override
	public int getPaneId() {return R.string.emptystring;}
	@Override
	public int getContentPaneId() {return R.id.contentPane;}


	/**
	 * Any failed request, list or selection, ends the same way: spinner hidden, flag cleared, and
	 * the generic connection message.
	 */
	@Override
	public void onError(int errorCode) {
		onSignInDone();
		loading = false;
		if (getActivity() != null)
		{
			((MainActivity) getActivity()).showMessage(R.string.connectionerror);
		}
	}
	
	
	/**
	 * The views exist only after onViewCreated; before that only the flag changes.
	 */
	public void showLoading(){
		loading = true;
		if (doorsListView != null)
		{
			doorsListView.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void loadDoors(){
		
		showLoading();
		
		BaseRequest request = ApiRequests.getDoors();
		RequestTask asyncTask = new RequestTask(request,this, 1, true);
		loading = true;
    	asyncTask.start("");
	}


	@Override
	public void onSignInDone() {
		loading = false;
		if (doorsListView != null)
		{
			doorsListView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}


	@Override
	public Context getContext() {
		return getActivity();
	}
	
	
	/**
	 * Builds a new adapter over the current doors; a null list or a gone or finishing activity
	 * leaves the old adapter in place.
	 */
	public void showDoors(){
		 if (doors != null && getActivity() != null && !getActivity().isFinishing()){
			 adapter = new DoorListAdapter(getActivity(), doors, selectedCamera);
			 doorsListView.setAdapter(adapter);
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
