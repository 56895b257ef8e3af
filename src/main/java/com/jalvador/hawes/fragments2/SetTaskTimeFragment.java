/*
 * Collects one or more run times for a device setting or a scene and saves them together as
 * schedule items. onViewCreated reads the mode, schedule and picked target from the arguments and
 * labels the weekday boxes. addItem turns the time picker and ticked days into a ScheduleItemData
 * through buildItem and appends it to items. showItems then shows the list through a fresh
 * TaskAdapter. submitItems sends the whole list as request 1, and on success the cache is
 * refreshed, the list cleared and the back stack popped to the task list.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.TaskAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.data.objects.ScheduleData;
import com.jalvador.hawes.data.objects.ScheduleItemData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Last step of a new task: the times at which the device picked before (OBJECT_SELECTED) is set to
 * a value, or the scene picked before is run, in the schedule SCHEDULE_OBJECT (a new ScheduleData,
 * id 0, for tasks outside any schedule). Each added time is one ScheduleItemData in the list,
 * where a swipe removes it again; submitItems sends them all (request 1).
 */
public class SetTaskTimeFragment extends SignInFragment2 implements RequestListener {

	/**
	 * The same string as ScheduleFragment.SCHEDULE_KEY, so a bundle made for that form also
	 * carries the schedule here.
	 */
	public static String SCHEDULE_OBJECT = "SCHEDULEOBJECT";
	public static String OBJECT_SELECTED = "OBJECTSELECTED";
	/**
	 * The hosts put the mode under ScheduleDevicesFragment's key, so this key has the same value.
	 */
	public static String NAVIGATION_MODE_KEY = "NAVIGATIONMODE";
	/**
	 * sitem_type_id of a task that sets a device and of one that runs a scene.
	 */
	public static final int DEVICE_TASK = 1;
	public static final int SCENE_TASK = 2;

	public ScheduleData schedule;
	public Device device;
	public SceneData scene;
	String navigationMode;
	/**
	 * Lives on the fragment, so added times survive a rebuilt view; it is cleared only after a
	 * successful save.
	 */
	public ArrayList<ScheduleItemData> items = new ArrayList<ScheduleItemData>();
	public boolean loading;
	TaskAdapter adapter;
	ListView itemList;
	ProgressBar loadingBar;
	LinearLayout contentPane;
	TextView targetLabel;
	EditText valueInput;
	TimePicker timePicker;
	/**
	 * Monday first, as the recurrence code numbers the days (1 Monday ... 7 Sunday).
	 */
	CheckBox[] dayBoxes;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_settasktime;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		loadingBar = (ProgressBar) view.findViewById(R.id.loadingTaskTime);
		contentPane = (LinearLayout) view.findViewById(R.id.tasktimeContentPane);
		targetLabel = (TextView) view.findViewById(R.id.taskTarget);
		valueInput = (EditText) view.findViewById(R.id.edtTaskValue);
		timePicker = (TimePicker) view.findViewById(R.id.taskTimePicker);
		itemList = (ListView) view.findViewById(R.id.tasktimelistView);
		timePicker.setIs24HourView(true);
		int[] dayIds = {R.id.chkMonday, R.id.chkTuesday, R.id.chkWednesday, R.id.chkThursday, R.id.chkFriday,
				R.id.chkSaturday, R.id.chkSunday};
		String[] dayNames = new DateFormatSymbols().getShortWeekdays();
		dayBoxes = new CheckBox[dayIds.length];
		// For example, i=0 (Monday) reads index 2, i=5 (Saturday) reads index 7, and i=6 (Sunday)
		// wraps to index 1.
		for (int i = 0; i < dayIds.length; i++) {
			dayBoxes[i] = (CheckBox) view.findViewById(dayIds[i]);
			// getShortWeekdays counts from Sunday (index 1).
			dayBoxes[i].setText(dayNames[i == 6 ? 1 : i + 2]);
		}

		// The arguments are read on every view creation.
		navigationMode = (String) getArguments().getSerializable(NAVIGATION_MODE_KEY);
		schedule = (ScheduleData) getArguments().getSerializable(SCHEDULE_OBJECT);
		// A task outside any schedule ("task" mode) belongs to the schedule with id 0.
		if (schedule == null || "task".equalsIgnoreCase(navigationMode)) {
			// In task mode any schedule passed in is replaced, so its id is never used.
			schedule = new ScheduleData();
		}
		Object selected = getArguments().getSerializable(OBJECT_SELECTED);
		if (selected instanceof Device) {
			device = (Device) selected;
			targetLabel.setText(device.name);
			valueInput.setVisibility(View.VISIBLE);
			// The device's current value is offered only when the field is empty.
			if (valueInput.getText().length() == 0) {
				valueInput.setText(device.currentValue);
			}
		} else if (selected instanceof SceneData) {
			scene = (SceneData) selected;
			targetLabel.setText(scene.sceneName);
			// A scene needs no value, so the field is hidden.
			valueInput.setVisibility(View.GONE);
		}

		Button addButton = (Button) view.findViewById(R.id.btnAddTime);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addItem();
			}
		});
		showItems();
		if (loading) {
			showLoading();
		} else {
			onSignInDone();
		}
	}

	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
	}

	@Override
	public int getPaneId() {
		return R.string.tasktime;
	}

	@Override
	public int getContentPaneId() {
		return R.id.tasktimeContentPane;
	}

	/**
	 * The item the form describes now: the picked time on the ticked days, every day when none or
	 * all are ticked. Recurrence codes: "D|HH:mm" every day, "W|1,3|HH:mm" on the listed days.
	 */
	public ScheduleItemData buildItem() {
		ScheduleItemData item = new ScheduleItemData();
		// Every item carries the schedule's id, the fresh ScheduleData's in task mode.
		item.scheduleId = schedule.scheduleId;
		if (device != null) {
			item.sitemTypeId = DEVICE_TASK;
			item.sitemInfoId = device.deviceId;
			item.sitemName = device.name;
			item.sitemInfoValue = valueInput.getText().toString().trim();
		} else if (scene != null) {
			item.sitemTypeId = SCENE_TASK;
			item.sitemInfoId = scene.sceneId;
			item.sitemName = scene.sceneName;
			item.sitemInfoValue = "";
		}
		// For example, 7:05 on the picker gives "07:05"; Locale.US keeps the digits ASCII.
		String time = String.format(Locale.US, "%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		StringBuilder days = new StringBuilder();
		StringBuilder dayNames = new StringBuilder();
		int ticked = 0;
		for (int i = 0; i < dayBoxes.length; i++) {
			if (dayBoxes[i].isChecked()) {
				ticked++;
				// Days are numbered by box index plus one; Monday and Wednesday ticked at 07:30
				// give days "1,3" and the code "W|1,3|07:30", with the box labels joined for the
				// shown text.
				days.append(days.length() > 0 ? "," : "").append(i + 1);
				dayNames.append(dayNames.length() > 0 ? ", " : "").append(dayBoxes[i].getText());
			}
		}
		// All seven ticked counts as every day, the same as none, so either gives "D|07:30" for
		// 07:30.
		if (ticked == 0 || ticked == dayBoxes.length) {
			item.sitemRecurrenceCode = "D|" + time;
			item.sitemRecurrenceInfo = getString(R.string.everydayat, time);
		} else {
			item.sitemRecurrenceCode = "W|" + days + "|" + time;
			item.sitemRecurrenceInfo = getString(R.string.daysat, dayNames.toString(), time);
		}
		return item;
	}

	/**
	 * A device task needs the value to set.
	 */
	public void addItem() {
		// Also refused when neither a device nor a scene came in the arguments.
		if ((device == null && scene == null) || (device != null && valueInput.getText().toString().trim().length() == 0)) {
			((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
			return;
		}
		items.add(buildItem());
		showItems();
	}

	/**
	 * Takes a time off the list before it is sent.
	 */
	public void deleteTask(ScheduleItemData task) {
		// The adapter is rebuilt, so the list shows the removal at once.
		items.remove(task);
		showItems();
	}

	/**
	 * Sends the listed times; with none listed, the time the form shows is sent.
	 */
	public void submitItems() {
		if (loading) {
			return;
		}
		((MainActivity) getActivity()).hideKeyboard();
		// With nothing listed, the form's current time is added first; if addItem refuses it, its
		// message has shown and nothing is sent.
		if (items.isEmpty()) {
			addItem();
			if (items.isEmpty()) {
				return;
			}
		}
		showLoading();
		// All items go in one request under the schedule's id.
		BaseRequest request = ApiRequests.saveScheduleItemsRequest(schedule.scheduleId, items);
		RequestTask task = new RequestTask(request, this, 1, true);
		loading = true;
		task.start("");
	}

	public void showItems() {
		// A new TaskAdapter is built on every change; this is skipped before the view exists or
		// while the activity is finishing.
		if (itemList != null && getActivity() != null && !getActivity().isFinishing()) {
			adapter = new TaskAdapter(getActivity(), items);
			itemList.setAdapter(adapter);
		}
	}

	/**
	 * The reply holds the schedule's tasks; the screens opened for this task close, back to the
	 * task list, which loads them again.
	 */
	@Override
	public void onResult(Object data, int requestId) {
		// The spinner hides whatever the outcome; a null result ends here with no message.
		onSignInDone();
		if (data == null) {
			return;
		}
		HawesResponseHandler response = (HawesResponseHandler) data;
		MainActivity activity = (MainActivity) getActivity();
		if (response.hasError()) {
			if (activity != null) {
				activity.showErrorMessage(response.getErrorMessage());
			}
			return;
		}
		DataCache.setTemplateGroups(response);
		// Cleared once saved, so a later submit from this fragment starts from an empty list.
		items.clear();
		if (activity != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			// Pops one entry at a time until the current fragment is a TaskController or the stack
			// is empty.
			while (!(activity.getCurrentFragment() instanceof TaskController) && fm.getBackStackEntryCount() > 0) {
				fm.popBackStackImmediate();
			}
			activity.showMessage(R.string.saved);
		}
	}

	@Override
	public void onError(int requestId) {
		onSignInDone();
		if (getActivity() != null) {
			((MainActivity) getActivity()).showMessage(R.string.connectionerror);
		}
	}

	public void showLoading() {
		loading = true;
		// Before the view exists only the flag changes; onViewCreated shows the spinner from it.
		if (contentPane != null) {
			contentPane.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSignInDone() {
		loading = false;
		if (contentPane != null) {
			contentPane.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public Context getContext() {
		// The hosting activity is handed out as the context; this is null once the fragment is
		// detached.
		return getActivity();
	}
}
