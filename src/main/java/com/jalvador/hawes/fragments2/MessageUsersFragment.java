/*
 * Shows the users that can be messaged and lets the user confirm which ones get a message.
 * loadUsers starts request id 1 and sets isLoading. onResult stores the response in DataCache, and
 * populateList reads it back into a UserAdapter2 on the list view. showLoading and onSignInDone
 * swap between the progress bar and the list. isLoading outlives a view rebuild, so a rebuilt view
 * waits for the pending request instead of starting another. confirmSelection passes the users
 * whose locked flag is set to MainActivity.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.UserAdapter2;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class MessageUsersFragment extends SignInFragment2 implements RequestListener{
	UserAdapter2 userAdapter;
	ArrayList<UserData> users;
	ListView listView;
	ProgressBar loadingBar;
	public boolean isLoading;
	private TextView loggedInLabel;

	@Override
	public int getLayoutId() {		
		return R.layout.fragment_messageusers;
	}

	@Override
	public void onViewCreated(Bundle savedState, View view) {
		this.loadingBar=(ProgressBar)view.findViewById(R.id.mes_loadingUsers);
		this.listView=(ListView)view.findViewById(R.id.mes_userslistView);
		loggedInLabel=(TextView)view.findViewById(R.id.mes_userslabel);
		loggedInLabel.setText(getResources().getString(R.string.loggedinas)+ " "+HawesSettings.getUsername());
		// A view rebuilt while the request is still pending only gets the spinner back; the
		// pending result will fill the list.
		if(this.isLoading){
			showLoading();
		}else{
			loadUsers();
		}
	}

	@Override
	public void prepareMenu(Menu menu) {	
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_write).setVisible(true).setEnabled(true);
	}

	@Override
	public int getPaneId() {
		return R.string.messageusers;
	}
	@Override
	public int getContentPaneId() {
		return R.id.mes_userscontentPane;
	}

	@Override
	public void onResult(Object result, int requestId) {
		if(result!=null){
			HawesResponseHandler response = (HawesResponseHandler)result;
			if(response.hasError()){
				// Without an attached activity there is nothing to show the error on, so the
				// method returns before onSignInDone and isLoading stays true.
				if((MainActivity)this.getActivity()==null){
					return;
				}
				((MainActivity)this.getActivity()).showMessage(response.getErrorMessage());
			}else{
				switch (requestId) {
				// Id 1 is the users request started in loadUsers; any other id returns here
				// without touching the loading state.
				case 1:
					DataCache.setModuleTypes(response);
					populateList();
					break;
				default:
					return;
				}
			}
			// Reached for an error response or for id 1; it hides the spinner and clears
			// isLoading.
			onSignInDone();
		}
	}

	@Override
	public void onError(int requestId) {
		onSignInDone();
		this.isLoading=false;
		if((MainActivity)this.getActivity()!=null){
			((MainActivity)this.getActivity()).showMessage(R.string.connectionerror);
		}
	}

	public void loadUsers(){
		showLoading();
		BaseRequest request= ApiRequests.usersRequest();
		RequestTask task=new RequestTask(request, this, 1,true);
		this.isLoading=true;
		task.start("");
	}

	public void showLoading(){
		this.isLoading=true;
		// Before onViewCreated has run the views are null, so only the flag is recorded.
		if(this.listView!=null){
			this.listView.setVisibility(View.INVISIBLE);
			this.loadingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSignInDone(){
		this.isLoading=false;
		if(this.listView!=null){
			this.listView.setVisibility(View.VISIBLE);
			this.loadingBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public Context getContext(){
		return this.getActivity();
	}


	public void populateList(){
		// With nothing cached, the adapter is built on an empty list, so the list shows no rows
		// rather than stale ones.
		if(DataCache.hasModuleTypes()){
			users=DataCache.getModuleTypes();
		}else{
			users=new ArrayList<UserData>();
		}
		// A detached or finishing activity cannot host a new adapter, so the list keeps its
		// previous contents.
		if (users == null || this.getActivity() == null ||this.getActivity().isFinishing()) { return; }
		
		userAdapter = new UserAdapter2(this.getActivity(), users);
		listView.setAdapter(userAdapter);		
	}
	
	public void confirmSelection(){
		ArrayList<UserData> selected=new ArrayList<UserData>();
		// A null users list, when populateList has never run, is treated as empty and leads to the
		// oneuser message.
		for(UserData user:users!=null?users:new ArrayList<UserData>()){
				// Only users with locked set count as selected.
				if(user.locked){
					selected.add(user);
				}
		}
		if((MainActivity)this.getActivity()!=null){
			if(selected.isEmpty()){
				((MainActivity)this.getActivity()).showMessage(R.string.oneuser);
			}else{
				((MainActivity)this.getActivity()).sendMessageToUsers(selected);
			}
			
			
		}

	}
}
