/*
 * Renames a module item passed in the fragment arguments, or resets it by submitting an empty
 * name. Both buttons lead to submitName. In the demo activity it writes the name straight into the
 * shared static device list and goes back. Otherwise it builds a rename request, shows the spinner
 * and starts request id 1. onResult then stores the trimmed name on the item and goes back, or
 * shows the server's error. showLoading and onSignInDone hide and show the content pane and set
 * the saving flag.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.objects.ModuleDisplay;

public class EditItemNameFragment extends SignInFragment2 implements RequestListener{
	
	/**
	 * Arguments key for the ModuleDisplay to rename.
	 */
	public static String ARG_SELECTED_ITEM = "SELECTEDITEM";
	
	
	EditText nameEdit;
	ProgressBar loadingBar;
	LinearLayout contentPane;
	
	Button defaultNameButton;
	Button changeNameButton;

	
	/**
	 * Stays null when there are no arguments; on the server path buildRenameRequest then returns
	 * null and the missing data message is shown.
	 */
	public ModuleDisplay item;
	public boolean saving;

	
	@Override
	public int getLayoutId() {return R.layout.fragment_edititemname;}
	
	
	

	

	@Override
	 public void onViewCreated(Bundle savedInstanceState, View thisView){

		
		
		contentPane = (LinearLayout)thisView.findViewById(R.id.innercontentPane);
	    nameEdit = (EditText)thisView.findViewById(R.id.edtNewName);
	    loadingBar = (ProgressBar) thisView.findViewById(R.id.loadingItemName);
	    
	    
	    
	    defaultNameButton =  (Button) thisView.findViewById(R.id.set_default_name);
	    // Empties the field before submitting, so the default name is asked for by sending an
	    // empty string.
	    defaultNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				clearName();
				submitName();
			}
		});
	    
	    changeNameButton =  (Button) thisView.findViewById(R.id.change_name);
	    changeNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitName();
			}
		});
	    
	    
	    // Without arguments, the field keeps the layout's own text and item stays null.
	    if (getArguments() != null){
	    	item = (ModuleDisplay)getArguments().getSerializable(ARG_SELECTED_ITEM);
		    //set old name
		    if (item != null){
		    	// Only a non-empty old name is copied into the field.
		    	if (item.infoName != null && !item.infoName.isEmpty()){
		    		nameEdit.setText(item.infoName);
		    	}
		    }
	    }
	}
	
	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_change).setVisible(true).setEnabled(true);
	}
	
	
	@Override
	public void onResult(Object result, int requestId) {
		if (result != null)
		{
			HawesResponseHandler response = (HawesResponseHandler) result;
			// With no activity, an error falls through to the end; the pane is already visible
			// again by then.
			if (response.hasError())
			{
				onSignInDone();
				if (getActivity() != null)
				{
					((MainActivity) getActivity()).showErrorMessage(response.getErrorMessage());
					return;
				}
			}
			else
			{
				// submitName starts only request id 1, so a good reply with any other id is
				// ignored.
				if (requestId != 1) return;
				
				// Trims the field the same way buildRenameRequest does, so the item holds the text
				// that was sent.
				item.infoName = nameEdit.getText().toString().trim();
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
	public int getContentPaneId() {return R.id.edititemnamecontentPane;}
	
	
	/**
	 * A connection failure keeps the screen open with the typed name, so the user can submit
	 * again.
	 */
	@Override
	public void onError(int errorCode) {
		onSignInDone();
		saving = false;
		if (getActivity() != null)
		{
			((MainActivity) getActivity()).showMessage(R.string.connectionerror);
		}
	}
	
	
	public void clearName(){
		nameEdit.setText("");
	}
	
	
	/**
	 * The spinner and request start only after the request is built, so missing data shows a
	 * message instead of a spinner.
	 */
	public void submitName(){
		// The demo has no server: the name goes on the module in the demo's data, and the screen
		// goes back.
		if (getActivity() instanceof MainDemoActivity)
		{
			// Matches by mhdId, so every demo module with that id gets the new name.
			for (ModuleDisplay module : MainDemoActivity.devices)
			{
				if (module.mhdId == item.mhdId) module.infoName = nameEdit.getText().toString().trim();
			}
			((MainDemoActivity) getActivity()).hideKeyboard();
			((MainDemoActivity) getActivity()).BackBut_Clicked(null);
			return;
		}
		// Hides the keyboard before the spinner covers the pane.
		if (getActivity() != null)
		{
			((MainActivity) getActivity()).hideKeyboard();
		}
		
		BaseRequest request = buildRenameRequest();
		if (request == null)
		{
			if (getActivity() != null)
			{
				((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
			}
			return;
		}
		
		showLoading();
		RequestTask asyncTask = new RequestTask(request, this, 1, true);
		saving = true;
		asyncTask.start("");
	}
	
	
	@Override
	public void onSignInDone() {
		saving = false;
		if (contentPane != null)
		{
			contentPane.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public Context getContext() {
		return getActivity();
	}
	
	
	public void showLoading(){
		saving = true;
		if (contentPane != null)
		{
			contentPane.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * trim never yields null, so a null result only comes from a null item; a blank field such as
	 * "  " becomes "" and is still sent.
	 */
	public BaseRequest buildRenameRequest(){
		String newName = nameEdit.getText().toString().trim();
		if (newName != null && item != null)
		{
			return ApiRequests.renameItem(item.moduleTypeId, item.moduleInfoId, newName);
		}
		return null;
	}
}
