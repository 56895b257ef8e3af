/*
 * Edits or creates a schedule in a form and sends it to the server. onViewCreated fills the fields
 * from the ScheduleData argument, or keeps dates already picked, and turns the date fields into
 * openers for pickDate, which writes through setDate and showDates. saveSchedule and
 * updateSchedule both go through send. send refuses while a request is out, validates with
 * buildRequest, then starts a RequestTask with this fragment as listener. onResult and onError
 * bring the form back, and a reply without error stores the schedules in DataCache and goes back.
 * The loading flag lives on the fragment, so a rebuilt view shows the spinner again.
 */
package com.jalvador.hawes.fragments2;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TimePicker;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ScheduleData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Form for a schedule: its name, whether it runs, and the dates it starts and ends. A new schedule
 * when SCHEDULE_KEY holds nothing, else the given one is edited. Request 1 saves a new schedule,
 * 2 updates one; both replies carry the schedule list, which replaces the cache.
 */
public class ScheduleFragment extends SignInFragment2 implements RequestListener {

	/**
	 * Argument key for the ScheduleData to edit; the bundle is read again each time the view is
	 * created.
	 */
	public static String SCHEDULE_KEY = "SCHEDULEOBJECT";
	/**
	 * Null means a new schedule; the menu and the request follow it.
	 */
	public ScheduleData schedule;
	/**
	 * True from the start of a request until onResult or onError; send ignores taps while it is
	 * set.
	 */
	public boolean loading;
	ProgressBar loadingBar;
	LinearLayout contentPane;
	EditText nameInput;
	Switch enabledSwitch;
	EditText startDateInput;
	EditText endDateInput;
	/**
	 * Chosen start and end, null until picked; a null date is shown as an empty field and sent as
	 * an empty string.
	 */
	Date startDate;
	Date endDate;
	/**
	 * The form the server sends and takes dates in; the fields show them without seconds.
	 */
	static final SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/**
	 * The shown form drops the seconds, which pickDate always zeroes, so nothing is lost between
	 * the field and the server text.
	 */
	static final SimpleDateFormat shownFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

	@Override
	public int getLayoutId() {
		return R.layout.fragment_schedule;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		loadingBar = (ProgressBar) view.findViewById(R.id.loadingSchedule);
		contentPane = (LinearLayout) view.findViewById(R.id.scheduleContentPane);
		nameInput = (EditText) view.findViewById(R.id.edtScheduleName);
		enabledSwitch = (Switch) view.findViewById(R.id.sw_scheduleenabled);
		startDateInput = (EditText) view.findViewById(R.id.edtStartDate);
		endDateInput = (EditText) view.findViewById(R.id.edtEndDate);

		// Read on every view creation, so schedule always reflects the bundle and never a value
		// set elsewhere.
		if (getArguments() != null) {
			schedule = (ScheduleData) getArguments().getSerializable(SCHEDULE_KEY);
		}
		// A view rebuilt while the fragment lives keeps the dates picked so far.
		if (schedule != null && startDate == null && endDate == null) {
			startDate = schedule.startDate;
			endDate = schedule.endDate;
		}
		if (schedule != null) {
			nameInput.setText(schedule.scheduleName);
			enabledSwitch.setChecked(schedule.enabled);
		} else {
			// A new schedule starts switched on.
			enabledSwitch.setChecked(true);
		}
		showDates();

		// The date fields only open the pickers; no keyboard comes up for them.
		startDateInput.setInputType(0);
		startDateInput.setFocusable(false);
		startDateInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(true);
			}
		});
		endDateInput.setInputType(0);
		endDateInput.setFocusable(false);
		endDateInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(false);
			}
		});

		// A view rebuilt during a request keeps the spinner; otherwise the form is shown.
		if (loading) {
			showLoading();
		} else {
			onSignInDone();
		}
	}

	@Override
	public void prepareMenu(Menu menu) {
		// Exactly one of save and update is offered, chosen by whether a schedule was passed in.
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
		if (schedule == null) {
			menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
			menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
			return;
		}
		menu.findItem(R.id.action_update).setVisible(true).setEnabled(true);
		menu.findItem(R.id.action_save).setVisible(false).setEnabled(false);
	}

	@Override
	public int getPaneId() {
		return R.string.schedule;
	}

	@Override
	public int getContentPaneId() {
		return R.id.scheduleContentPane;
	}

	/**
	 * The date first, then the time of day; a cancelled time keeps the date at the time the field
	 * had (midnight for an empty field).
	 */
	void pickDate(final boolean start) {
		// The calendar starts at now; for an empty field only the time of day is reset, so the
		// date dialog opens on today at midnight.
		final Calendar calendar = Calendar.getInstance();
		Date current = start ? startDate : endDate;
		if (current != null) {
			calendar.setTime(current);
		} else {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
		}
		// Cleared in both branches, so a picked value matches the minute shown and compares with
		// the other date in buildRequest without stray seconds.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				// Only the day changes here; the hour and minute stay as they were, and the value
				// is stored at once so the field updates before the time dialog opens.
				calendar.set(year, month, day);
				setDate(start, calendar.getTime());
				new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker picker, int hour, int minute) {
						// The same calendar is reused, so the picked day stays and only the time
						// changes; for example 00:00 becomes 14:30 on that day.
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						setDate(start, calendar.getTime());
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	public void setDate(boolean start, Date date) {
		if (start) {
			startDate = date;
		} else {
			endDate = date;
		}
		showDates();
	}

	void showDates() {
		startDateInput.setText(startDate != null ? shownFormat.format(startDate) : "");
		endDateInput.setText(endDate != null ? shownFormat.format(endDate) : "");
	}

	/**
	 * Null when the name is blank or the end comes before the start; the message is shown here.
	 */
	public BaseRequest buildRequest() {
		// The cast needs the host to be a MainActivity.
		MainActivity activity = (MainActivity) getActivity();
		activity.hideKeyboard();
		String name = nameInput.getText().toString().trim();
		if (name.length() == 0) {
			activity.showMessage(R.string.missingdataerror);
			return null;
		}
		// Checked only when both dates are set, and before is strict, so an equal start and end
		// passes.
		if (startDate != null && endDate != null && endDate.before(startDate)) {
			activity.showMessage(R.string.enddateerror);
			return null;
		}
		// For example, a moment at 14:30 goes out with ":00" appended as seconds, and a missing
		// date goes out as an empty string.
		String start = startDate != null ? serverFormat.format(startDate) : "";
		String end = endDate != null ? serverFormat.format(endDate) : "";
		// Without a schedule a save request is built; otherwise an update carrying the existing
		// scheduleId.
		if (schedule == null) {
			return ApiRequests.saveScheduleRequest(name, enabledSwitch.isChecked(), start, end);
		}
		return ApiRequests.updateScheduleRequest(schedule.scheduleId, name, enabledSwitch.isChecked(), start, end);
	}

	public void saveSchedule() {
		send(1);
	}

	public void updateSchedule() {
		send(2);
	}

	void send(int requestId) {
		// A second tap while the first request is out is dropped.
		if (loading) {
			return;
		}
		BaseRequest request = buildRequest();
		if (request == null) {
			return;
		}
		showLoading();
		// The id passed here comes back in onResult and onError, which treat 1 and 2 alike.
		RequestTask task = new RequestTask(request, this, requestId, true);
		loading = true;
		task.start("");
	}

	@Override
	public void onResult(Object data, int requestId) {
		// The form comes back whatever the outcome; a null result ends here with no message.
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
		// The schedule list in the reply replaces the cache before the screen goes back and
		// confirms.
		DataCache.setSchedules(response);
		if (activity != null) {
			activity.BackBut_Clicked(null);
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
		// Before the view exists only the flag changes; onViewCreated then shows the spinner from
		// it.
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
