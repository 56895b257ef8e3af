/*
 * Shows a password-change form and sends the change to the server through a RequestTask.
 * onViewCreated binds the fields and reads the UserData passed in the arguments. When that user is
 * the signed-in user (HawesSettings.getUserId matches), the old-password rows are shown; otherwise
 * they are hidden. submit checks the input through createRequest, shows the spinner and starts
 * request id 1, and onResult or onError then restore the form through onSignInDone. A successful
 * change for the signed-in user also stores the new password with HawesSettings.saveCredentials
 * before navigating back.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.UserData;

public class ChangePasswordFragment extends SignInFragment2 implements RequestListener {
	/**
	 * Argument key under which the caller passes the serialized UserData whose password is
	 * changed.
	 */
	public static String userKey="USEROBJECT";
	/**
	 * These view fields are static, so they hold the views of the most recently created instance;
	 * submit, createRequest and onResult all read them.
	 */
	public static EditText oldPassword;
	public static EditText newPassword;
	public static EditText confirmPassword;
	public static LinearLayout oldPasswordLayout;
	public static LinearLayout passwordLayout;
	RelativeLayout contentPane;
	ProgressBar loadingProgress;
	public UserData user;
	/**
	 * Set while a request is in flight; onSignInDone and onError clear it.
	 */
	public boolean isLoading;
		
	
	public int getLayoutId() {
		return R.layout.fragment_changepassword;
	}


	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		oldPassword = (EditText) view.findViewById(R.id.edtOldPassword);
		newPassword = (EditText) view.findViewById(R.id.edtNewPassword);
		confirmPassword = (EditText) view.findViewById(R.id.edtConfirmNew);
		oldPasswordLayout = (LinearLayout) view.findViewById(R.id.oldpasslayout);
		passwordLayout = (LinearLayout) view.findViewById(R.id.ll_sepiu);
		contentPane = (RelativeLayout) view.findViewById(R.id.contentPane);
		loadingProgress = (ProgressBar) view.findViewById(R.id.loadingNewPassword);
		// Without arguments user stays null, but createRequest and onResult read user.userId, so
		// callers must supply this argument.
		if(getArguments() != null){
			 user =(UserData)getArguments().getSerializable(userKey);
		}
    	if(user!=null){   		
    		 // Only the signed-in user must type the old password. For another user the
    		 // old-password and ll_sepiu rows are hidden and the old field is emptied, so
    		 // createRequest sends an empty old password.
    		 if (HawesSettings.getUserId()==user.userId){
    			oldPasswordLayout.setVisibility(View.VISIBLE); 
    			passwordLayout.setVisibility(View.VISIBLE);
    		 }
    		 else{
    			 oldPasswordLayout.setVisibility(View.GONE); 
    			 passwordLayout.setVisibility(View.GONE);
    			 oldPassword.setText("");
    		 }
    	}	
		
		
	}


	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);		
		menu.findItem(R.id.action_update).setVisible(true).setEnabled(true);
		menu.findItem(R.id.action_save).setVisible(false).setEnabled(false);
	}

   /**
    * Builds the request; on null it reports a mismatch if the trimmed fields differ,
    * else missing data.
    */
   public void submit(){
	
			BaseRequest	request = createRequest();
			if(request==null)
			{
				if((MainActivity)getActivity()!=null){
					if(!newPassword.getText().toString().trim().equals(confirmPassword.getText().toString().trim()))
						((MainActivity)getActivity()).showMessage(R.string.passwordmismatcherror);
				    else
				    	((MainActivity)getActivity()).showMessage(R.string.missingdataerror);
				}
			}
			else
			{				
				// The spinner is shown before the task starts, and onResult matches request id 1
				// to handle the response as a password change.
				showLoading();
				RequestTask task = new RequestTask(request, this, 1, true);
				isLoading = true;
				task.start("");				
			}
	}

	
	/**
	 * Returns null unless all checks pass. For the signed-in user the old password must be
	 * non-empty; for another user any old value is accepted. The new password must be non-empty
	 * and must equal the confirmation after trimming. Example: new "b " and confirm "b" trim to
	 * equal values and build the request, while new "b" and confirm "" return null.
	 */
	public BaseRequest	createRequest(){
		String sOldPass = oldPassword.getText().toString().trim();
		String sNewPass = newPassword.getText().toString().trim();
		String sConfirmPass = confirmPassword.getText().toString().trim();
		// && binds tighter than ||, so this reads as (old password non-empty and signed-in user)
		// or (another user).
		if(sOldPass != null && sOldPass.length() > 0 && HawesSettings.getUserId()==user.userId || (sOldPass!= null && !(HawesSettings.getUserId()==user.userId)))
		{
			if(sNewPass != null && sNewPass.length() > 0)
			{
				// The comparison is case-sensitive, so "Secret" and "secret" do not match.
				if(sConfirmPass != null && sConfirmPass.length() > 0 && sNewPass.equals(sConfirmPass))
				{
					return ApiRequests.changePassword(this.user.userId, sOldPass, sNewPass);
				}
			}
		}
		return null;
	} 
	
	public int getPaneId() {
		return R.string.changepassword;
	}


	@Override
	public void onResult(Object response, int requestId) {

		// A null response returns here without calling onSignInDone, so the loading state is left
		// as it was.
		if (response != null) {

			HawesResponseHandler result = (HawesResponseHandler) response;

			// On an API error the loading state is cleared so the form can be corrected.
			if (result.hasError()) {
				onSignInDone();
				if ((MainActivity) getActivity() != null) {
					((MainActivity) getActivity()).showErrorMessage(result.getErrorMessage());
				}
				return;
			}
			switch (requestId) { 

			case 1:
				// Credentials are saved only when the changed account is the signed-in one, using
				// the trimmed text still in the new-password field.
				if (HawesSettings.getUserId() == this.user.userId)
                   HawesSettings.saveCredentials(this.user, newPassword.getText().toString().trim());			
			// On every successful id-1 response this restores the form, then pops the fragment
			// with onBackPressed, then shows the saved message.
			onSignInDone();				
			if ((MainActivity) getActivity() != null) {
				((MainActivity) getActivity()).onBackPressed();
				((MainActivity) getActivity()).showMessage(R.string.saved);
			}
				break;
				
			default:
				return;

			}
		} else {
			return;
		}
	}

	@Override
	public void onError(int responseCode) {
		// Any transport failure restores the form and shows the generic connection error, whatever
		// responseCode is.
		onSignInDone();
		isLoading = false;
		if ((MainActivity) getActivity() != null) {
			((MainActivity) getActivity()).showMessage(R.string.connectionerror);
		}
	}


	/**
	 * The null check skips the view changes once the views are gone, but isLoading is still set.
	 */
	public void showLoading() {
		isLoading = true;
		if (contentPane != null) {
			contentPane.setVisibility(View.INVISIBLE);
			loadingProgress.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onSignInDone() {
		isLoading = false;
		if (contentPane != null) { // might be null if fragment was destroyed
			contentPane.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Returns the hosting activity, which is null while the fragment is detached.
	 */
	@Override
	public Context getContext() {
		return ChangePasswordFragment.this.getActivity();
	}
	
   
}
