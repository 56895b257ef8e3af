/*
 * Shows the task items of one schedule taken from the arguments, or of a new empty schedule when
 * no arguments are given. loadTasks (request 1) and deleteTask (request 2) both store their
 * response in DataCache through setTemplateGroups, and refreshTasks rebuilds the list from that
 * cache. The loading flag survives view recreation, so a view rebuilt mid-request shows the
 * spinner instead of starting a second load. onSignInDone ends the loading state on every result
 * or error.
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
import com.jalvador.hawes.adapters.TaskListAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ScheduleData;
import com.jalvador.hawes.data.objects.ScheduleItemData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class TaskController  extends SignInFragment2 implements RequestListener{

	ListView taskList;
	ProgressBar loadingBar;
	public boolean loading;
	TextView label;
	TaskListAdapter adapter;
	ArrayList<ScheduleItemData> tasks;
	public ScheduleData schedule;
	public static String SCHEDULE_OBJECT_KEY = "SCHEDULEOBJECT";
	String navigationMode;
	public static String NAVIGATION_MODE_KEY = "NAVIGATIONMODE";
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_tasks;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState,View view) {
		loadingBar = (ProgressBar) view.findViewById(R.id.loadingTasks);
		taskList = (ListView) view.findViewById(R.id.taskslistView);
		label = (TextView) view.findViewById(R.id.taskslabel);
		if(getArguments()!=null) {
			schedule = (ScheduleData) getArguments().getSerializable(SCHEDULE_OBJECT_KEY);	
			navigationMode = (String) getArguments().getSerializable(NAVIGATION_MODE_KEY);
			// Schedule mode labels the list with the schedule's name; any other mode uses the
			// generic tasks label.
			if(navigationMode.equalsIgnoreCase("schedule"))
			{
				label.setText(getString(R.string.scheduletaskslabel)+" "+schedule.scheduleName);
			}
			else
			{
				label.setText(R.string.taskslabel);
			}
			// A missing schedule argument is replaced by an empty ScheduleData so later requests
			// have an object to read the id from.
			if(schedule==null) {
				schedule = new ScheduleData();
			}
		}
		else {
			schedule = new ScheduleData();
			label.setText(R.string.taskslabel);
		}
		// A request still in flight from before the view was rebuilt will refresh the list when it
		// returns.
		if(loading)
		{
			showLoading();
		}
		else { loadTasks(); }
	}

	@Override
	public void prepareMenu(Menu menu)
	{
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
	}
	
	
	public void deleteTask(ScheduleItemData task)
	{
		showLoading();
		// Request id 2 marks a delete, so its result also shows a confirmation toast.
		BaseRequest rt = ApiRequests.deleteScheduleItemRequest(schedule.scheduleId, task.sitemId);
		RequestTask req=new RequestTask(rt, this, 2, true);
		loading = true;
		req.start("");
	}
	
	@Override
	public void onResult(Object data, int requestId) {
		// Loading ends on any result, including null data or an error response.
		onSignInDone();
		if (data != null) {
			HawesResponseHandler resp = (HawesResponseHandler) data;
			if (resp.hasError()) {
				if((MainActivity)getActivity()!=null) {
				((MainActivity)getActivity()).showErrorMessage(resp.getErrorMessage());
				}
			} 
			else {
				switch (requestId) {
					case 1:
						//Rebuild the task list
						DataCache.setTemplateGroups(resp);
						refreshTasks();
						onSignInDone();
						break;
					case 2:
						//Task was deleted, rebuild the task list
						DataCache.setTemplateGroups(resp);
						refreshTasks();
						onSignInDone();
						if((MainActivity)getActivity()!=null) {
							((MainActivity)getActivity()).showToast(R.string.deleted);
						}
						break;
						
					default:
						break;
				}
			}
		}
	}
	
	@Override
	public int getContentPaneId()
	{
		return R.id.taskscontentPane;
	}
	
	@Override
	public int getPaneId()
	{
		// Schedule mode shows an empty pane title; otherwise the pane is titled as the tasks
		// section.
		if(navigationMode!=null && navigationMode.equalsIgnoreCase("schedule"))
		{
			return R.string.emptystring;
		}
		else { return R.string.tasks; }
	}
	
	@Override
	public void onError(int requestId) {
		onSignInDone();
		// Errors only end loading and show a toast; no retry is scheduled.
		loading = false;
		if((MainActivity)getActivity() != null) {
			((MainActivity) getActivity()).showToast(R.string.connectionerror);
		}
	}

	public void loadTasks() {
		showLoading();
		BaseRequest rt = ApiRequests.scheduleItemsRequest(schedule.scheduleId);
		RequestTask req=new RequestTask(rt, this, 1, true);
		loading = true;
		req.start("");
	}

	public void showLoading() {
		loading = true;
		// Before the view exists only the flag is set; onViewCreated then shows the spinner.
		if(taskList!=null) {
			taskList.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSignInDone() {
		loading = false;
		if(taskList!=null) {
			taskList.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public Context getContext() {
		return getActivity();
	}
	
	public void refreshTasks()
	{
		// Without cached groups an empty list is shown, so no earlier schedule's tasks remain.
		if(DataCache.hasTemplateGroups()) {
			tasks = DataCache.getTemplateGroups();
		}
		else { tasks = new ArrayList<ScheduleItemData>(); }
		// The adapter is only replaced while the activity is alive, since a result may arrive
		// after it finishes.
		if(tasks!=null && getActivity()!=null && !getActivity().isFinishing()) {
			adapter = new TaskListAdapter(getActivity(), tasks);
			taskList.setAdapter(adapter);
		}
	}

}
