/*
 * Lets the user set up an action for one sensor device. It binds the form, fills the label and
 * option lists from the Device passed in its arguments, and on save builds a request and sends it.
 * Devices with categoryTypeId 41 get an on/off switch. Others with categoryId 1 pick a mode from a
 * dialog, and those with categoryId 4 type a value and pick a comparison from a dialog. Option
 * arrays hold a key at index 0 and a shown label at index 1, and the chosen key stays in
 * selectedKey until buildActionData reads it.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class AddActionFragment extends SignInFragment2 implements RequestListener {

	/**
	 * Argument key under which the Device to configure is passed; onViewCreated reads it with
	 * getSerializable.
	 */
	public static String SENSOR_OBJECT_KEY = "SENSOROBJECT";
	

	public EditText messageField = null;
	public TextView labelView = null;
	public TextView unitView = null;
	public LinearLayout valueActionLayout = null;
	/**
	 * Static, so it always points at the field of whichever instance last ran onViewCreated, and
	 * setSelectedItem writes there.
	 */
	public static EditText sceneNameField = null;

	public static EditText modeField = null;
	/**
	 * Scene chosen for the action, or null for none; buildActionData sends its sceneId, or 0 when
	 * null.
	 */
	public static SceneData selectedItem = null;
	/**
	 * Key (index 0 of an option array) picked in the last dialog; an empty value makes
	 * buildActionData refuse to build a request for non-switch devices.
	 */
	public String selectedKey = "";
	public EditText modeValueField = null;
	public EditText valueField = null;
	public ImageView deleteImage = null;
	public LinearLayout sensorActionView = null;
	public LinearLayout sensorButtonView = null;
	public Switch onSwitch = null;
	ProgressBar loadingBar;
	/**
	 * Set by showLoading and cleared by onSignInDone or onError.
	 */
	public boolean loading;
	RelativeLayout contentPane;
	public Device actionData;
	/**
	 * Labels shown by both picker dialogs; built in onViewCreated from modeOptions for category 1
	 * or modeValueOptions for category 4, so a dialog index matches the list index.
	 */
	public String[] itemLabels;
	/**
	 * Last picker dialog shown, kept so the item click can close it.
	 */
	private AlertDialog optionDialog = null;
	private Dialog progressDialog = null;

	/**
	 * Each entry is {key, label}; both lists are filled by loadOptions.
	 */
	ArrayList<String[]> modeOptions;
	ArrayList<String[]> modeValueOptions;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_addaction;
	}


	@Override
	public void onViewCreated(Bundle savedInstanceState,View view) {
		labelView = (TextView)view.findViewById(R.id.labelaction);
		unitView = (TextView)view.findViewById(R.id.unit);
		modeField = (EditText)view.findViewById(R.id.edtMode);
		sceneNameField = (EditText)view.findViewById(R.id.edtSceneName);
		deleteImage = (ImageView)view.findViewById(R.id.iv_type_del_img);
		valueActionLayout = (LinearLayout)view.findViewById(R.id.valueActionInput);
		modeValueField = (EditText)view.findViewById(R.id.edtModeValue);
		valueField = (EditText)view.findViewById(R.id.edtValue);
		sensorActionView = (LinearLayout)view.findViewById(R.id.sensoractionview);
		sensorButtonView = (LinearLayout)view.findViewById(R.id.btnsensorview);
		messageField = (EditText)view.findViewById(R.id.edtMessage);
		onSwitch = (Switch)view.findViewById(R.id.switchOnBtn);
		// Start every new view with no scene chosen, since the static selection may still hold an
		// earlier one.
		selectedItem = null;
		sceneNameField.setText("");

		contentPane = (RelativeLayout)view.findViewById(R.id.contentPane);

		loadingBar = (ProgressBar)view.findViewById(R.id.loadingAction);

		// Below API 14 the field is also made unfocusable so a tap reaches the click listener;
		// TYPE_NULL keeps the soft keyboard closed, turning the field into a picker that opens the
		// mode dialog.
		if(android.os.Build.VERSION.SDK_INT<14) {
			modeField.setFocusableInTouchMode(false);
			modeField.setFocusable(false);
		}
		modeField.setInputType(InputType.TYPE_NULL);
		modeField.setClickable(true);
		modeField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showModeDialog();
			}
		});

		modeField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// Same picker setup as the mode field, opening the value dialog instead.
		if(android.os.Build.VERSION.SDK_INT<14) {
			modeValueField.setFocusableInTouchMode(false);
			modeValueField.setFocusable(false);
		}
		modeValueField.setInputType(InputType.TYPE_NULL);
		modeValueField.setClickable(true);
		modeValueField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showValueDialog();
			}
		});

		modeValueField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		deleteImage = (ImageView)view.findViewById(R.id.iv_type_del_img);
		// Clearing the scene makes buildActionData send scene id 0.
		deleteImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedItem = null;
				sceneNameField.setText("");
			}
		});

		if(android.os.Build.VERSION.SDK_INT<14) {
			sceneNameField.setFocusableInTouchMode(false);
			sceneNameField.setFocusable(false);
		}
		sceneNameField.setInputType(InputType.TYPE_NULL);
		sceneNameField.setClickable(true);
		sceneNameField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Guarded because the click may arrive after the fragment is detached.
				if(getActivity()!=null) {
					((MainActivity)getActivity()).hideKeyboard();
					((MainActivity)getActivity()).openSensorAction();
				}
			}
		});


		// actionData is only set here, and the code below reads it without a null check, so the
		// fragment needs these arguments.
		if(getArguments()!=null){
			actionData = (Device) this.getArguments().getSerializable(SENSOR_OBJECT_KEY);

			// type 41 is a switch device: show the on/off button instead of sensor options
			if(actionData.categoryTypeId == 41){

				sensorButtonView.setVisibility(View.VISIBLE);
				sensorActionView.setVisibility(View.GONE);

				// A switch action starts in the on state with an empty message.
				setSwitchState("1");
				messageField.setText("");
			} else {
				sensorButtonView.setVisibility(View.GONE);
				sensorActionView.setVisibility(View.VISIBLE);
			}
		}

		// Options must load before itemLabels is built below; loadOptions reads categoryTypeId, so
		// actionData must already be set.
		loadOptions();

			// Default label, kept for switches and for any category or type not matched below.
			labelView.setText(getResources().getString(R.string.alertdefaultvaluelabel));

			if(actionData.categoryTypeId != 41){

				// category 1: pick a mode from a list
				if(actionData.categoryId == 1){
					switch(actionData.categoryTypeId){
						case 19:
							labelView.setText(getResources().getString(R.string.alertlabel)+" Motion Sensor");
							break;
						case 20:
							labelView.setText(getResources().getString(R.string.alertlabel)+" Vibration Sensor");
							break;
						case 22:
							labelView.setText(getResources().getString(R.string.alertlabel)+" Door Sensor");
							break;
						case 23:
							labelView.setText(getResources().getString(R.string.alertlabel)+" Smoke Sensor");
							break;
						case 24:
							labelView.setText(getResources().getString(R.string.alertlabel)+" Flood Sensor");
							break;
						case 16:
							labelView.setText(getResources().getString(R.string.alertlabel)+" Temperature Sensor");
							break;
						case 17:
							labelView.setText(getResources().getString(R.string.alertlabel)+" Humidity Sensor");
							break;
						case 18:
							labelView.setText(getResources().getString(R.string.alertlabel)+" Light Sensor");
							break;
						case 21:
							labelView.setText(getResources().getString(R.string.alertlabel)+" UV Sensor");
							break;
						default:
							break;
					}

					valueActionLayout.setVisibility(View.GONE);
					modeField.setVisibility(View.VISIBLE);

					// For example, entries {k0, L0} and {k1, L1} give itemLabels {L0, L1}, and a
					// tap on index 1 maps back to key k1.
					itemLabels = new String[modeOptions.size()];

					for(int i=0; i<modeOptions.size(); i++){
						itemLabels[i] = modeOptions.get(i)[1];
					}

				// category 4: enter a value together with a comparison mode
				} else if(actionData.categoryId == 4) {

					switch(actionData.categoryTypeId){
						case 19:
							labelView.setText(getResources().getString(R.string.alertvaluelabel)+" Motion Sensor");

							break;
						case 20:
							labelView.setText(getResources().getString(R.string.alertvaluelabel)+" Vibration Sensor");

							break;
						case 22:
							labelView.setText(getResources().getString(R.string.alertvaluelabel)+" Door Sensor");

							break;
						case 23:
							labelView.setText(getResources().getString(R.string.alertvaluelabel)+" Smoke Sensor");

							break;
						case 24:
							labelView.setText(getResources().getString(R.string.alertvaluelabel)+" Flood Sensor");

							break;
						case 16:
							labelView.setText(getResources().getString(R.string.alertvaluelabel)+" Temperature Sensor");

							break;
						case 17:
							labelView.setText(getResources().getString(R.string.alertvaluelabel)+" Humidity Sensor");

							break;
						case 18:
							labelView.setText(getResources().getString(R.string.alertvaluelabel)+" Light Sensor");

							break;
						case 21:
							labelView.setText(getResources().getString(R.string.alertvaluelabel)+" UV Sensor");

							break;
						default:
							break;
					}

					valueActionLayout.setVisibility(View.VISIBLE);
					modeField.setVisibility(View.GONE);

					// The unit text is replaced only when the device gives a non-empty unit;
					// otherwise the layout's text stays.
					if (actionData.unit!=null && !actionData.unit.isEmpty()) {
						unitView.setText(actionData.unit);
					}

					itemLabels = new String[modeValueOptions.size()];

					for(int i=0; i<modeValueOptions.size(); i++){
						itemLabels[i] = modeValueOptions.get(i)[1];
					}
				}
			}
	}

	@Override
	public void prepareMenu(Menu menu) {
		// Only the save item is offered on this screen.
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
	}


	/**
	 * Lists itemLabels but maps the tapped index into modeOptions, so it relies on itemLabels
	 * having been built from modeOptions; a pick shows the label and stores the key in
	 * selectedKey.
	 */
	private void showModeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.emptystring);
		builder.setCancelable(true);

		builder.setItems(itemLabels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				modeField.setText(modeOptions.get(which)[1]);
				selectedKey = modeOptions.get(which)[0];

				if (optionDialog != null)
					optionDialog.cancel();
			}
		});

		builder.create();
		optionDialog = builder.show();
		optionDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Counterpart of showModeDialog for modeValueOptions, used by category 4; it writes the same
	 * selectedKey.
	 */
	private void showValueDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.emptystring);
		builder.setCancelable(true);

		builder.setItems(itemLabels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				modeValueField.setText(modeValueOptions.get(which)[1]);
				selectedKey = modeValueOptions.get(which)[0];

				if (optionDialog != null)
					optionDialog.cancel();
			}
		});

		builder.create();
		optionDialog = builder.show();
		optionDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Records the chosen scene and shows its name; data must not be null, since its sceneName is
	 * read.
	 */
	public void setSelectedItem(SceneData data) {
		selectedItem = data;
		sceneNameField.setText(data.sceneName);
	}

	/**
	 * Only request id 1, the save sent by saveAction, is handled: success restores the form, goes
	 * back and shows a saved toast, while an error reply shows the server message. On error the
	 * form is restored only while the fragment is attached.
	 */
	@Override
	public void onResult(Object data, int requestId) {
		if(data!=null){
			HawesResponseHandler result = (HawesResponseHandler)data;
			if(!result.hasError()) {

				if(requestId ==1) {
					onSignInDone();
					if(getActivity()!=null) {
						((MainActivity)getActivity()).BackBut_Clicked(null);
						((MainActivity)getActivity()).showToast(R.string.saved);
					}
				}else {
					return;
				}
			}else {
				if(getActivity()!=null) {
					((MainActivity)getActivity()).showErrorMessage(result.getErrorMessage());
					onSignInDone();
				}
			}
		}
	}

	/**
	 * Sets the switch without notifying listeners by removing the listener first, then attaching
	 * one that does nothing. Any state containing "1" checks it, so "1" gives on and "0" gives
	 * off.
	 */
	public void setSwitchState(String state) {
		onSwitch.setOnCheckedChangeListener(null);
		onSwitch.setChecked(state.contains("1"));
		onSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});
	}

	@Override
	public int getPaneId() {
		return R.string.emptystring;
	}

	@Override
	public int getContentPaneId() {
		return R.id.contentPane;
	}

	/**
	 * Network failure: restore the form and show a connection error toast.
	 */
	@Override
	public void onError(int httpStatus) {
		onSignInDone();
		loading = false;
		if(getActivity()!=null) {
			((MainActivity)getActivity()).showToast(R.string.connectionerror);
		}
	}

	/**
	 * Hides the form behind the progress bar; the view change is skipped when the views are not
	 * bound yet, but loading is still set.
	 */
	public void showLoading() {
		loading = true;
		if (contentPane != null) {
			contentPane.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Entry point for saving: a null request from buildActionData means input is missing, so a
	 * toast is shown and nothing is sent; otherwise the request goes out as id 1, the id onResult
	 * expects.
	 */
	public void saveAction() {
		BaseRequest req = buildActionData();
		if(req==null) {
			if(getActivity()!=null) {
				((MainActivity)getActivity()).showToast(R.string.missingdataerror);
			}
		} else {
			if(getActivity()!=null) {
				((MainActivity)getActivity()).hideKeyboard();
			}
			showLoading();
			RequestTask t = new RequestTask(req,this, 1, true);
			loading = true;
			t.start("");
		}
	}

	/**
	 * Ends the loading state set by showLoading.
	 */
	@Override
	public void onSignInDone() {
		loading = false;
		if (contentPane != null) {
			contentPane.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the hosting activity, which is null once the fragment is detached.
	 */
	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * Builds the add-action request, or returns null when input is incomplete. A switch sends "1"
	 * or "0" as both action and key. Otherwise a key must have been picked: categoryId 1 sends
	 * that key as the action, categoryId 4 sends the trimmed typed value, which must not be empty,
	 * and any other category yields null. Example: categoryId 4, value " 25 " and picked key k
	 * give action "25" with key k.
	 */
	public BaseRequest buildActionData() {
		if(actionData.categoryTypeId == 41){

			String value =  onSwitch.isChecked() ? "1" :  "0";
			// The chosen value is also written back onto the device object.
			actionData.value = value;

			BaseRequest req;
			req = ApiRequests.addSensorActionRequest(actionData.deviceId, value, value, selectedItem!=null?selectedItem.sceneId:0);
			return req;
		}

		String action = "";
		if (actionData.categoryId == 4)
			action = valueField.getText().toString().trim();
		else
			action = selectedKey;

		// Checked after the action is read, so a category 4 value without a picked comparison
		// still fails.
		if (selectedKey==null || selectedKey.isEmpty() ){
			return null;
		}

		if (actionData.categoryId == 1 ||
			(actionData.categoryId == 4 && !action.isEmpty()))
		{
			BaseRequest req;
			req = ApiRequests.addSensorActionRequest(actionData.deviceId, action, selectedKey, selectedItem!=null?selectedItem.sceneId:0);
			return req;
		}else{
			return null;
		}
	}


	/**
	 * Value options are fetched without reference to the device, while mode options depend on its
	 * categoryTypeId.
	 */
	public void loadOptions() {
		modeValueOptions = ApiRequests.sensorOptions(1, -1);
		modeOptions = ApiRequests.sensorOptions(2, actionData.categoryTypeId);
	}

}
