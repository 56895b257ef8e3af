/*
 * Shows the sign-in form for the default server, fills in the last user name used there, and sends
 * the typed credentials through the hosting SignInActivity. The error and loading states live in
 * fields rather than in the views, so a recreated view can show them again in onViewCreated.
 * signIn starts loading, and the host later ends it through onSignInDone or showError.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.SignInActivity;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;

/**
 * Sign-in form for the default server: user name and password. The login goes out through the
 * host's submitRequest; the host saves the credentials and moves on when it succeeds, or hands a
 * refused login back to showError.
 */
public class SignInFragment extends SignInFragment2 {

	TextView serverName;
	EditText usernameInput;
	EditText passwordInput;
	TextView errorText;
	Button signInButton;
	ProgressBar loadingBar;
	TextView serversButton;
	/**
	 * True from showLoading until onSignInDone; onViewCreated reads it to bring the spinner back
	 * after the view is rebuilt.
	 */
	public boolean loading;
	/**
	 * Non-zero while a refused login is on show; showError sets it and signIn clears it before
	 * each new attempt.
	 */
	int errorResId;

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		serverName = (TextView) view.findViewById(R.id.signinservername);
		usernameInput = (EditText) view.findViewById(R.id.edtUsername);
		passwordInput = (EditText) view.findViewById(R.id.edtPassword);
		errorText = (TextView) view.findViewById(R.id.signinerror);
		signInButton = (Button) view.findViewById(R.id.signinbtn);
		loadingBar = (ProgressBar) view.findViewById(R.id.loadingSignIn);
		serversButton = (TextView) view.findViewById(R.id.signinservers);

		// Discovery blanks the default server until it finds one; the form signs in to the saved one.
		if (HawesSettings.defaultName == null || HawesSettings.defaultName.isEmpty()) {
			// defaultValue is the text shown to the user, while defaultName is the key the
			// database uses for the user name and credentials.
			HawesSettings.defaultValue = HawesSettings.getServerName();
			HawesSettings.defaultName = HawesSettings.getSysValue();
		}
		serverName.setText(HawesSettings.defaultValue);
		// The user name last used on this server is filled in.
		try {
			usernameInput.setText(HawesDatabase.getInstance(getActivity()).getUsername(HawesSettings.defaultName));
		} catch (Exception e) {
		}

		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
		serversButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SignInActivity) getActivity()).showScreenTwo();
			}
		});

		// A pending error wins over loading, because showError already ended loading through
		// onSignInDone.
		if (errorResId != 0)
			showError(errorResId);
		else if (loading)
			showLoading();
	}

	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_server).setVisible(true).setEnabled(true);
		menu.findItem(R.id.action_offline).setVisible(true).setEnabled(true);
	}

	@Override
	public int getPaneId() {
		return R.string.signin;
	}

	/**
	 * Sends the typed credentials. The host reads the password of the default server from the
	 * database when the login succeeds, so both are stored there before the request goes out.
	 */
	public void signIn() {
		SignInActivity activity = (SignInActivity) getActivity();
		String username = usernameInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		if (username.isEmpty() || password.isEmpty()) {
			activity.showMessage(R.string.missingdataerror);
			return;
		}
		activity.hideKeyboard();
		// Clearing the error first keeps an old message from coming back if the view is rebuilt
		// while this request runs.
		errorResId = 0;
		errorText.setVisibility(View.GONE);
		HawesDatabase.getInstance(activity).updateCredentials(HawesSettings.defaultName, username, password);
		showLoading();
		activity.submitRequest(ApiRequests.loginRequest(username, password));
	}

	/**
	 * Shows why the login was refused (e.g. a wrong password) and lets the user try again.
	 */
	public void showError(int resId) {
		errorResId = resId;
		onSignInDone();
		// The views are null before onViewCreated; errorResId still holds the message, so
		// onViewCreated can show it then.
		if (errorText != null) {
			errorText.setText(resId);
			errorText.setVisibility(View.VISIBLE);
			// The password is cleared, so a retry needs it typed again; signIn refuses an empty
			// password.
			passwordInput.setText("");
		}
	}

	public void showLoading() {
		loading = true;
		// Only the field is set while there is no view; onViewCreated calls showLoading again once
		// the view exists.
		if (signInButton != null) {
			signInButton.setEnabled(false);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSignInDone() {
		loading = false;
		if (signInButton != null) {
			signInButton.setEnabled(true);
			loadingBar.setVisibility(View.GONE);
		}
	}
}
