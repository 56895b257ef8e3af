/*
 * Shows a connecting screen whose cancel button abandons the SignInActivity connection attempt and
 * returns to the welcome screen. Apart from hidden settings and add items, the menu offers only
 * the offline action.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.jalvador.hawes.R;
import com.jalvador.hawes.SignInActivity;

public class ConnectingFragment extends SignInFragment2 {

	@Override
	public int getLayoutId() {
		return R.layout.fragment_connecting;
	}

	Button cancelButton;

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		cancelButton = (Button) view.findViewById(R.id.cancelreconnectingbtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The pending task is cancelled and both references are cleared only when a
				// connector with a task exists. loadTask is cancelled in every case, allowing
				// interruption, and then connecting is set and the welcome screen is shown.
				if (((SignInActivity) getActivity()).connector != null && ((SignInActivity) getActivity()).connector.pendingTask != null) {
					((SignInActivity) getActivity()).connector.pendingTask.cancel();
					((SignInActivity) getActivity()).connector.pendingTask = null;
					((SignInActivity) getActivity()).connector = null;
				}
				((SignInActivity) getActivity()).loadTask.cancel(true);
				((SignInActivity) getActivity()).connecting = true;
				((SignInActivity) getActivity()).showWelcomeScreen();
			}
		});
	}

	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_offline).setVisible(true).setEnabled(true);
	}

	@Override
	public int getPaneId() {

		return R.string.emptystring;
	}

	@Override
	public int getContentPaneId() {
		return R.id.contentPane;
	}
}
