/*
 * Builds the "more" screen: six LinearLayout rows, each forwarding a tap to a navigation method on
 * the host MainActivity. The scenes, schedulers and tasks rows first check the user type and show
 * an access message for type 3 instead. The contacts and message rows are visible only when
 * HawesSettings reports a high enough server version. Each handler checks that getActivity() is
 * non-null before casting and calling it, so a tap on a detached fragment does nothing.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;

public class MoreFragment extends SignInFragment2 {

	LinearLayout scenesButton,schedulersButton,tasksButton,dashboardButton,contactsButton,messageButton;
	@Override
	public int getLayoutId() {
		return R.layout.fragment_more;
	}

	@Override
	public void onViewCreated(Bundle savedState, View view) {
		this.scenesButton=(LinearLayout)view.findViewById(R.id.ll_scenes);
		this.schedulersButton=(LinearLayout)view.findViewById(R.id.ll_schedulers);
		this.tasksButton=(LinearLayout)view.findViewById(R.id.ll_tasks);
		this.dashboardButton=(LinearLayout)view.findViewById(R.id.ll_dashboard);
		this.contactsButton=(LinearLayout)view.findViewById(R.id.ll_contacts);
		this.messageButton=(LinearLayout)view.findViewById(R.id.ll_message);
		// User type 3 is refused here, as in the schedulers and tasks rows; any other value
		// navigates and passes the tapped view along.
		scenesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if(HawesSettings.getUserType()==3){
					if((MainActivity)getActivity()!=null){
						((MainActivity)getActivity()).showMessage(R.string.access);
					}
				}else{
					if((MainActivity)getActivity()!=null){
						((MainActivity)getActivity()).setScenes(paramView);
					}
				}

			}
		});
		schedulersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if(HawesSettings.getUserType()==3){
					if((MainActivity)getActivity()!=null){
						((MainActivity)getActivity()).showMessage(R.string.access);
					}
				}else{
					if((MainActivity)getActivity()!=null){
						((MainActivity)getActivity()).setSchedules(paramView);
					}
				}

			}
		});
		tasksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if(HawesSettings.getUserType()==3){
					if((MainActivity)getActivity()!=null){
						((MainActivity)getActivity()).showMessage(R.string.access);
					}
				}else{
					if((MainActivity)getActivity()!=null){
						((MainActivity)getActivity()).setTasks(paramView);
					}
				}

			}
		});
		// The dashboard, contacts and message rows are not gated by user type.
		dashboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {

				if((MainActivity)getActivity()!=null){
					((MainActivity)getActivity()).openHomeFragment();
				}

			}
		});
		// Contacts needs server version 7 or later, so version 6 hides the row; INVISIBLE keeps
		// its space in the layout, so the rows around it do not shift.
		if(HawesSettings.getHawesVersion()>=7){
			contactsButton.setVisibility(View.VISIBLE);
		}else{
			contactsButton.setVisibility(View.INVISIBLE);
		}
		contactsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {

				if((MainActivity)getActivity()!=null){
					((MainActivity)getActivity()).setContacts(paramView);
				}

			}
		});
		// The message row needs version 12 or later; version 11 hides it the same way.
		if(HawesSettings.getHawesVersion()>=12){
			messageButton.setVisibility(View.VISIBLE);
		}else{
			messageButton.setVisibility(View.INVISIBLE);
		}
		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {

				if((MainActivity)getActivity()!=null){
					((MainActivity)getActivity()).setMessage(paramView);
				}

			}
		});
	}

	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
	}

	@Override
	public int getPaneId() {
		return R.string.more;
	}
	@Override
	public int getContentPaneId() {
		return R.id.dbcontentPane;
	}

	/**
	 * Returns the host activity, which is null once the fragment is detached.
	 */
	@Override
	public Context getContext() {
		return this.getActivity();
		
	}
}
