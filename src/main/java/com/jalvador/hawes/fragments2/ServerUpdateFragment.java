/*
 * Renames a saved server. onViewCreated reads a ServerInfo from the arguments under serverInfoKey
 * and fills the name field with its name. onSaveClicked checks the trimmed name and either renames
 * locally at once, when the stored Hawes version is below 20, or first sends the rename to the
 * server with code 2 and renames locally once the reply has no error. The local rename updates the
 * database entry and the default-server settings, then hides the keyboard and goes back through
 * the host activity, MainActivity or SignInActivity.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.SignInActivity;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.core.ui.BaseActivity;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

public class ServerUpdateFragment extends SignInFragment2 implements RequestListener {
	/**
	 * Argument key under which the caller puts the ServerInfo to edit.
	 */
	public static String serverInfoKey= "SERVERINFO";
	public boolean loading;
	RelativeLayout layout;
	ProgressBar loadingBar;
	TextView nameField;
	ServerInfo server;
	/**
	 * Database used to rename the stored entry; saveServerName depends on it.
	 */
	HawesDatabase serverStore;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_serverupdate;
	}
	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {

		loadingBar = (ProgressBar) view.findViewById(R.id.loadingServers);
		layout = (RelativeLayout) view.findViewById(R.id.updateServerLayout);
		nameField = (TextView) view.findViewById(R.id.edtName);
        Bundle bundle = getArguments();
        // Requires arguments that hold a ServerInfo under serverInfoKey.
        server = (ServerInfo)bundle.getSerializable(serverInfoKey);
		nameField.setText(server.serverName);

		// Fetched only when not already set, so a recreated view reuses the same store.
		if (serverStore == null)
			try {
				serverStore = HawesDatabase.getInstance(getActivity());
			}
			catch(Exception e) {

			}


		// Restores the spinner when a rename request is still running.
		if ( loading)
			showLoading();
	}

	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
	}

	@Override
	public int getPaneId() {
		return R.string.hawesservers;
	}

	@Override
	public int getContentPaneId() {
		return R.id.contentPane;
	}



	 @Override
		public void onResult(Object result, int callbackCode) {
			if (result == null)
				return;

			 HawesResponseHandler apiResult = ((HawesResponseHandler)result);
			// An error reply shows its message and restores the layout.
			if (apiResult.hasError())
			{
				if ((BaseActivity) getActivity() != null)
					((BaseActivity) getActivity()).showErrorMessage(apiResult.getErrorMessage());
				onSignInDone();
			}
			else {
				// Code 2 is the only request this fragment sends.
				switch(callbackCode) {
		            case 2:
						try {
								// The name is read from the field again when the reply arrives, so
								// an edit made during the request is what gets saved.
								saveServerName(nameField.getText().toString().trim());



						} catch (Exception e) {
								if (getActivity() instanceof MainActivity)
								((MainActivity) getActivity()).showMessage(R.string.connectionerror);
		                        else if (getActivity() instanceof SignInActivity)
		                        	((SignInActivity) getActivity()).showMessage(R.string.connectionerror);


						}
						// Runs whether or not saving threw, so the form reappears.
						onSignInDone();
		                break;
				}
			}
	 }


    public void sendServerUpdate(String newServerName) {
        showLoading();

		BaseRequest request = ApiRequests.updateServerNameRequest(server.baseUri, newServerName);
		// Read and connect each time out after 5000 ms.
		request.readTimeout = 5000;
		request.connectTimeout = 5000;
        RequestTask task = new RequestTask(request,
                this,
                2/*callbackCode*/,
                true);
        loading = true;
        task.start("");
    }


	@Override
	public void onError(int callbackCode) {
		onSignInDone();
		loading = false;
		if (getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).showMessage(R.string.connectionerror);
		else if (getActivity() instanceof SignInActivity)
			((SignInActivity) getActivity()).showMessage(R.string.connectionerror);
	}

	public void showLoading() {
		loading = true;
		if (layout != null) {
			layout.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}


	 /**
	  * Changes the in-memory ServerInfo first, then the database entry; an exception from any
	  * step, including navigation, shows the general error message.
	  */
	 public void saveServerName(String newName)
	 {
		 try {
			 server.serverName = newName;
			 serverStore.renameServer(server, newName);

			 // A server flagged secure also becomes the stored default server name and ip.
			 if (server.secure){
				 HawesSettings.setDefaultServerName(newName);
				 HawesSettings.setDefaultServerIp(server.ip);
			 }


			 // When this server's value equals the stored default name, the default value and the
			 // server-name setting follow the rename.
			 if( server.value.equalsIgnoreCase(HawesSettings.defaultName)){
				 HawesSettings.defaultValue = newName;
				 HawesSettings.setServerName(newName);
			 }

			 // Any host that is not MainActivity is cast to SignInActivity.
			 if (getActivity() instanceof MainActivity) {

				 MainActivity mainActivity = (MainActivity) getActivity();
				 mainActivity.hideKeyboard();
				 mainActivity.BackBut_Clicked(null);

			 }
			 else
			 {
				 SignInActivity signinActivity = (SignInActivity) getActivity();
				 signinActivity.hideKeyboard();
				 signinActivity.BackBut_Clicked(null);
			 }


		 }
		 catch(Exception e)
		 {
			 if (getActivity() instanceof MainActivity) {
				 MainActivity mainActivity = (MainActivity) getActivity();
				 mainActivity.showMessage(R.string.general_error);
			 }
			 else {
				 SignInActivity signinActivity = (SignInActivity) getActivity();
				 signinActivity.showMessage(R.string.general_error);
			 }
		 }

	 }


	 /**
	  * Saves only a non-empty trimmed name; an empty one shows the missing-data message instead.
	  */
	 public void onSaveClicked()
	 {
		 String newServerName = nameField.getText().toString().trim();

		 if ((newServerName != null && newServerName.length() > 0)) {

			 // older servers cannot be renamed remotely, so only the local entry is updated
			 if (HawesSettings.getHawesVersion() < 20) {

				 saveServerName(newServerName);
			 }
			 else
				 sendServerUpdate(newServerName);

		 }
		 else
		 {
			 if (getActivity() instanceof MainActivity) {

				MainActivity mainActivity = (MainActivity) getActivity();
				 mainActivity.showMessage(R.string.missingdataerror);

			 }
			 else {

				 SignInActivity signinActivity = (SignInActivity) getActivity();
				 signinActivity.showMessage(R.string.missingdataerror);
			 }

		 }
	 }

	 /**
	  * Ends loading and shows the form again; it is called after every reply and error.
	  */
	 @Override
	public void onSignInDone() {
		loading = false;
		if ( layout != null) {
			layout.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public Context getContext() {
		return getActivity();
	}



}
