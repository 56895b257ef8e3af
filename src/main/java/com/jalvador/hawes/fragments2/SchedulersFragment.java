/*
 * Shows the user's schedules in a list and lets them delete one or turn one on or off. Each
 * request goes through RequestTask with an id (1 load, 2 delete, 3 enable), and each successful
 * reply is stored in DataCache as the schedule list before the list is rebuilt from the cache. The
 * loading flag hides the list behind a progress bar while a request is out. Because the flag
 * outlives the view, a recreated view shows the spinner instead of sending a second load.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.SchedulerListAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ScheduleData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class SchedulersFragment extends SignInFragment2 implements RequestListener {

	ListView listView;
	ProgressBar loadingBar;
	public boolean loading;
	ArrayList<ScheduleData> schedules;

	SchedulerListAdapter adapter;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_schedulers;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState,View view) {
		loadingBar = (ProgressBar)view.findViewById(R.id.loadingSchedulers);
		listView = (ListView)view.findViewById(R.id.schedulerslistView);

		// A request still in flight from an earlier view only needs the spinner; its result will
		// refresh the list.
		if (loading) {
			showLoading();
		}
		else {
			loadSchedulers();
		}
	}

	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
	}
	
	/**
	 * Sent as id 2 so onResult adds the deleted toast.
	 */
	public void deleteScheduler(ScheduleData scheduler) {
		showLoading();
		BaseRequest req = ApiRequests.deleteScheduleRequest(scheduler.scheduleId);
		RequestTask t = new RequestTask(req,this, 2, true);
		loading = true;
		t.start("");
	}

	/**
	 * enable is sent as "1" or "0"; the reply is handled like a load under id 3.
	 */
	public void setSchedulerEnabled(ScheduleData scheduler, boolean enable) {
		showLoading();
		BaseRequest req = ApiRequests.enableScheduleRequest(scheduler.scheduleId, enable?"1":"0");
		RequestTask t = new RequestTask(req,this, 3, true);
		loading = true;
		t.start("");
	}

	@Override
	public void onResult(Object data, int requestId) {
		if(data!=null){
			com.jalvador.hawes.data.HawesResponseHandler result = (com.jalvador.hawes.data.HawesResponseHandler)data;
			if(!result.hasError()) {
				// Each successful reply replaces the cached schedules, so the list shows the
				// server's state after every action.
				switch (requestId) {
					case 1:
					case 3:
						DataCache.setSchedules(result);
						refreshList();
						onSignInDone();
						break;
					case 2:
						DataCache.setSchedules(result);
						refreshList();
						onSignInDone();
						if(getActivity()!=null) {
							((MainActivity)getActivity()).showToast(R.string.deleted);
						}
						break;
					default:
						break;
				}
			} else {
				onSignInDone();
				if(getActivity()!=null) {
					((MainActivity)getActivity()).showErrorMessage(result.getErrorMessage());
				}
			}
		}
	}

	@Override
	public int getPaneId() {
		return R.string.schedulers;
	}

	@Override
	public int getContentPaneId() {
		return R.id.schedulerscontentPane;
	}

	@Override
	public void onError(int httpStatus) {
		onSignInDone();
		loading = false;
		if(getActivity()!=null) {
			((MainActivity)getActivity()).showToast(R.string.connectionerror);
		}
	}


	/**
	 * Full reload under id 1.
	 */
	public void loadSchedulers() {
		showLoading();
		BaseRequest req = ApiRequests.schedulesRequest();
		RequestTask t = new RequestTask(req,this, 1, true);
		loading = true;
		t.start("");
	}

	/**
	 * Skips the view change before the views are bound; loading is set either way.
	 */
	public void showLoading() {
		loading = true;
		if (listView != null) {
			listView.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSignInDone() {
		loading = false;
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * Rebuilds the adapter from the cache, using an empty list when nothing is cached; skipped
	 * when the activity is gone or finishing, so a late reply does not touch a closing screen.
	 */
	public void refreshList(){
		schedules = DataCache.hasSchedules()?DataCache.getSchedulesList():new ArrayList<ScheduleData>();

		if(schedules!=null) {
			if(getActivity()!=null) {
				if(!getActivity().isFinishing()) {
					adapter = new SchedulerListAdapter(getActivity(), schedules);
					listView.setAdapter(adapter);
				}
			}
		} 
	}
}
