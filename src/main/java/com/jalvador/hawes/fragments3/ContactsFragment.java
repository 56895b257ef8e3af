/*
 * Shows the contact list in a ListView with a search box that filters it as the user types. On
 * view creation it either resumes the loading indicator or calls loadData, which starts a network
 * request with id 1 or reads the offline cache for the default system. Replies arrive in onResult,
 * are turned into the contacts field by toContacts and handed to displayContacts, which rebuilds
 * the adapter and applies any search text again. The loading flag, showLoading and onSignInDone
 * keep the list and the progress bar in step.
 */
package com.jalvador.hawes.fragments3;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.ContactAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ContactData;
import com.jalvador.hawes.fragments2.SignInFragment2;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class ContactsFragment extends  SignInFragment2 implements RequestListener  {
	/**
	 * A new adapter is built each time the list is shown rather than updated in place, and
	 * filterContacts does nothing while it is still null.
	 */
	ContactAdapter adapter;
	ProgressBar loadingBar;
	ListView contactsList;
	/**
	 * Set by showLoading and fetchContacts and cleared by onSignInDone and onError; if the view is
	 * recreated while it is true, onViewCreated only shows the spinner and does not start another
	 * load.
	 */
	public boolean loading;
	ArrayList<ContactData> contacts;
	private EditText searchBox = null;

	public static String navigationModeKey = "NAVIGATIONMODE";
	public static String newItemInfoKey = "NEWITEMINFO";

	@Override
	public int getLayoutId() {
		return R.layout.fragment_hawescontact;
	}

	public ContactsFragment(){
	}

	
	
	/**
	 * Casts each parsed item of the response to ContactData. A null response, or a response with
	 * no items list, gives null; an empty items list gives an empty list.
	 */
	public ArrayList<ContactData> toContacts(HawesResponseHandler response) {
		if (response == null)
			return null;
		
		
		com.jalvador.hawes.data.objects.ApiResponse r = response.getResponse();
		
		ArrayList<ContactData> contacts = null;
		if (r.items != null) {
			contacts = new ArrayList<ContactData>();
			for (ValueParser p : r.items) {
				contacts.add((ContactData)p);
			}
		}
		
		return contacts;
		
	}
	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View v){
		
		loadingBar = (ProgressBar) v.findViewById(R.id.loadingContacts);
		contactsList = (ListView) v.findViewById(R.id.contactslistView);
		searchBox = (EditText) v.findViewById(R.id.edtContactSrch);


		// Each keystroke filters the current adapter again with the whole text of the box.
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				filterContacts(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});



		if(loading){
			showLoading();
		}else{
			loadData();			
		}
		
	}

	private void filterContacts(String search) {
		if (adapter != null) {
			if (adapter.getFilter() != null) {
				adapter.getFilter().filter(search);
				// Makes the list visible again even if a load had hidden it.
				contactsList.setVisibility(View.VISIBLE);
			}


		}


	}
	
	@Override
	public int getContentPaneId(){
		return R.id.contentPane;
	}
	
	@Override
	public void onError(int id) {
		// Loading ends before the host check, so the spinner clears even when no activity is
		// attached.
		onSignInDone();
		loading = false;
		
		if (getActivity() == null)
			return;
		
		((OfflineActivity)getActivity()).showMessage(R.string.connectionerror);
	}
	
	@Override
	public void onResult(Object result, int request) {
		if (result == null)
			return;
		
		HawesResponseHandler response = (HawesResponseHandler)result;

		if (response.hasError()) {
			// server returned error
			if (getActivity() == null)
				return;
			
			((OfflineActivity)getActivity()).showErrorMessage(response.getErrorMessage());
			
			onSignInDone();
			return;
		}
		
		// Request 1 breaks to the final onSignInDone. Request 2 ends loading itself and shows the
		// deleted message before returning. Any other id returns and leaves the loading state as
		// it was.
		switch (request) {
		case 1:
			
			contacts = toContacts(response);
			displayContacts();
			break;
			
		case 2:
			
			contacts = toContacts(response);
			displayContacts();
			onSignInDone();
			
			if (getActivity() == null)
				return;
			
			((OfflineActivity)getActivity()).showMessage(R.string.deleted);
			
			return;
			
		default:
			return;
		}

		onSignInDone();
	}

	@Override
	public int getPaneId() {
		return R.string.contacts;
	}
	
	@Override
	public void prepareMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_settings);
		item.setVisible(false).setEnabled(false);
		
		item = menu.findItem(R.id.action_add);
		item.setVisible(true).setEnabled(true);
		
	}

	
	public void loadData() {
		// Goes to the network only when caching is enabled and both a user id other than -1 and a
		// username are stored. Otherwise the cached contacts for the default offline system are
		// shown at once and loading ends.
		if(HawesSettings.useCache && HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null)
		{		
			fetchContacts();
		}
		else
		{
			loadFromCache();
			onSignInDone();
		}
	}
	
	public 	void loadFromCache(){
		
		if (getActivity() != null){
			getActivity().setTitle(HawesSettings.getOfflineDefaultServerName());
		}
		
		// Starts with an empty list, so a cache miss still shows an empty adapter.
		contacts = new ArrayList<ContactData>();
		if (DataCache.hasContacts(HawesSettings.getOfflineDefaultSysValue()))
		{
			contacts = DataCache.loadContacts(HawesSettings.getOfflineDefaultSysValue());
		}
		// No adapter is set while the activity is gone or finishing.
		if(contacts != null && getActivity() != null && !getActivity().isFinishing())
		{
			adapter = new ContactAdapter(getActivity(), contacts);
			contactsList.setAdapter(adapter);
		}
		
	}
	
	public void fetchContacts(){
		
		showLoading();
		
		BaseRequest request = ApiRequests.contactsRequest();		
		// onResult reads id 1 as a reply that carries the contact list.
		RequestTask task = new RequestTask(request, this, 1, true);
		loading = true;
		task.start("");		
	}
	
	public void showLoading(){
		loading = true;
		
		if(contactsList != null){
			// INVISIBLE keeps the list's space in the layout while the spinner is shown.
			contactsList.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	@Override
	public void onSignInDone(){
		loading = false;
		if(contactsList != null)
		{
			contactsList.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
		
	}
	
	public void displayContacts(){
		
		// A null result from toContacts becomes an empty list, so the null test below always
		// passes and only the activity state decides.
		if(contacts == null)
			contacts = new ArrayList<ContactData>();
			
		if(contacts != null && getActivity() != null && !getActivity().isFinishing()){
			adapter = new ContactAdapter(getActivity(), contacts);
			contactsList.setAdapter(adapter);	

			// A new adapter starts unfiltered, so any search text already typed is applied again.
			if (searchBox != null	&& !searchBox.getText().toString().isEmpty()) {
				filterContacts(searchBox.getText().toString());
			}

		}
		
	}
	
	@Override
	public Context getContext() {
		return getActivity();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	

}
