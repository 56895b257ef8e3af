/*
 * Takes a new passcode twice, checks it locally and sends it to the server in one request.
 * submitPasscode validates through checkPasscode, shows the spinner and starts a RequestTask with
 * this fragment as listener. onResult or onError hides the spinner again, and success closes the
 * screen with a confirmation. The loading flag outlives the view, so a rebuilt view restores the
 * spinner and a second submit is ignored.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

/**
 * Sets the 4-digit passcode that the passcode-protected devices ask for, typed twice.
 */
public class SetPasscodeFragment extends SignInFragment2 implements RequestListener {

    /**
     * True from submit until the reply; blocks a second request.
     */
    public boolean loading;
    ProgressBar progressBar;
    LinearLayout contentPane;
    EditText passcodeEdit;
    EditText confirmEdit;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setpasscode;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.loadingSetPasscode);
        contentPane = (LinearLayout) view.findViewById(R.id.setpasscodeContentPane);
        passcodeEdit = (EditText) view.findViewById(R.id.edtNewPasscode);
        confirmEdit = (EditText) view.findViewById(R.id.edtConfirmPasscode);
        if (loading)
            showLoading();
        else
            onSignInDone();
    }

    @Override
    public void prepareMenu(Menu menu) {
        // Save is the only action this screen offers.
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
    }

    @Override
    public int getPaneId() {
        return R.string.setpasscode;
    }

    @Override
    public int getContentPaneId() {
        return R.id.setpasscodeContentPane;
    }

    /**
     * The error message to show for the typed passcodes, or 0 when they can be sent.
     */
    public int checkPasscode(String passcode, String confirmation) {
        // matches needs the whole string to fit, so only exactly four ASCII digits pass: "1234"
        // passes, while "123", "12345" or "12a4" get the length error.
        if (!passcode.matches("[0-9]{4}"))
            return R.string.passcodelengtherror;
        // The format check comes first, so a three-digit code typed the same twice still reports
        // the length error; both texts are trimmed before they are compared.
        if (!passcode.equals(confirmation))
            return R.string.passcodemismatcherror;
        return 0;
    }

    public void submitPasscode() {
        MainActivity activity = (MainActivity) getActivity();
        if (loading || activity == null)
            return;
        activity.hideKeyboard();
        // The trimmed text is what gets sent.
        String passcode = passcodeEdit.getText().toString().trim();
        int error = checkPasscode(passcode, confirmEdit.getText().toString().trim());
        if (error != 0) {
            activity.showMessage(error);
            return;
        }
        showLoading();
        BaseRequest request = ApiRequests.setPasscodeRequest(passcode);
        RequestTask task = new RequestTask(request, this, 1, true);
        loading = true;
        task.start("");
    }

    @Override
    public void onResult(Object data, int requestId) {
        // The spinner hides whatever the outcome; a null result ends here with no message.
        onSignInDone();
        if (data == null)
            return;
        HawesResponseHandler response = (HawesResponseHandler) data;
        MainActivity activity = (MainActivity) getActivity();
        // With no attached activity nothing can be shown, so the result is dropped.
        if (activity == null)
            return;
        if (response.hasError()) {
            activity.showErrorMessage(response.getErrorMessage());
            return;
        }
        // Success leaves the screen, then confirms.
        activity.BackBut_Clicked(null);
        activity.showMessage(R.string.saved);
    }

    @Override
    public void onError(int requestId) {
        onSignInDone();
        if (getActivity() != null)
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
    }

    public void showLoading() {
        loading = true;
        if (contentPane != null) {
            contentPane.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if (contentPane != null) {
            contentPane.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        // The hosting activity is handed out as the context; this is null once the fragment is
        // detached.
        return getActivity();
    }
}
