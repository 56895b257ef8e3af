/*
 * Checks the schedule screens against StandIn: creating a schedule with start and end dates,
 * disabling it from its switch, and deleting it. A second test adds a timed, weekly task on a
 * passcode-protected device to an existing schedule. Each test starts StandIn, takes its
 * MainActivity and goes in through setSchedules(null). Each test then compares the on-screen lists
 * with the schedule and task rows in StandIn.server.home. The pick helper drives the date dialog
 * and then the time dialog, in that order, for one field.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.PasscodeActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.stub.Row;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
	MainActivity main;

	@Before
	public void start() throws Exception {
		StandIn.start();
		main = StandIn.main();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	ListView list(int id) throws Exception {
		return StandIn.list(main, id);
	}

	/**
	 * Clicking the field opens a DatePickerDialog, and its OK opens a TimePickerDialog. Idling
	 * after each step makes the next dialog the latest one. Month is zero-based, as in DatePicker.
	 */
	void pick(int field, int year, int month, int day, int hour, int minute) {
		main.findViewById(field).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle();
	}

	/**
	 * Returns the first row whose key holds that value, or null if none does.
	 */
	static Row find(List<Row> rows, String key, String value) {
		for (Row row : rows)
			if (row.is(key, value))
				return row;
		return null;
	}

	Row schedule(String name) {
		return find(StandIn.server.home.schedules, "schedule_name", name);
	}

	Row item(String name) {
		return find(StandIn.server.home.scheduleItems, "sitem_name", name);
	}

	@Test
	public void aNewScheduleIsSavedThenDisabledAndDeleted() throws Exception {
		main.setSchedules(null);
		assertEquals(2, list(R.id.schedulerslistView).getAdapter().getCount());

		main.onMenuSelected(R.id.action_add);
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof ScheduleFragment);
		((EditText) main.findViewById(R.id.edtScheduleName)).setText("Summer");
		// Month 5 is June, so the start is 2025-06-01 07:15. Month 4, day 31 is May 31, which is
		// before the start.
		pick(R.id.edtStartDate, 2025, 5, 1, 7, 15);
		pick(R.id.edtEndDate, 2025, 4, 31, 22, 0);
		main.onMenuSelected(R.id.action_save);
		StandIn.idle();
		// The save is refused with the enddateerror toast, the form stays open and the server
		// still has 2 schedules.
		assertEquals(main.getString(R.string.enddateerror), ShadowToast.getTextOfLatestToast());
		assertTrue(main.getCurrentFragment() instanceof ScheduleFragment);
		assertEquals(2, StandIn.server.home.schedules.size());
		// Month 7 is August, giving an end of 2025-08-31 22:00 that lies after the start.
		pick(R.id.edtEndDate, 2025, 7, 31, 22, 0);
		main.onMenuSelected(R.id.action_save);
		StandIn.await(() -> main.getCurrentFragment() instanceof SchedulersFragment);
		Row saved = schedule("Summer");
		// The server stores dates as yyyy-MM-dd HH:mm:ss, and a new schedule starts enabled as
		// "1".
		assertEquals("2025-06-01 07:15:00", saved.get("schedule_startdate"));
		assertEquals("2025-08-31 22:00:00", saved.get("schedule_enddate"));
		assertEquals("1", saved.get("schedule_enabled"));

		ListView list = list(R.id.schedulerslistView);
		assertEquals(3, list.getAdapter().getCount());
		View row = StandIn.row(list, R.id.scheduleTitle, "Summer");
		// The list shows the same start as "01 Jun 2025 07:15".
		assertEquals("01 Jun 2025 07:15", ((TextView) row.findViewById(R.id.startdate)).getText().toString());
		((Switch) row.findViewById(R.id.switchScheduler)).setChecked(false);
		StandIn.await(() -> schedule("Summer").is("schedule_enabled", 0));

		// The row is fetched again from the current list before its switch and remove cell are
		// used.
		row = StandIn.row(list(R.id.schedulerslistView), R.id.scheduleTitle, "Summer");
		assertFalse(((Switch) row.findViewById(R.id.switchScheduler)).isChecked());
		row.findViewById(R.id.rl_Remove_Cell).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await(() -> schedule("Summer") == null);
		assertEquals(2, StandIn.server.home.schedules.size());
		assertEquals(2, list(R.id.schedulerslistView).getAdapter().getCount());
	}

	@Test
	public void aTaskThatSetsAProtectedDeviceAtATimeIsAddedToAScheduleThenDeleted() throws Exception {
		main.setSchedules(null);
		StandIn.row(list(R.id.schedulerslistView), R.id.scheduleTitle, "Morning lights").findViewById(R.id.view1).performClick();
		StandIn.idle();
		// Morning lights starts with two tasks, and its label names the schedule.
		assertEquals(2, list(R.id.taskslistView).getAdapter().getCount());
		assertEquals("Tasks of Morning lights", ((TextView) main.findViewById(R.id.taskslabel)).getText().toString());

		main.onMenuSelected(R.id.action_add);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_device).performClick();
		StandIn.idle();
		ListView devices = list(R.id.scheduledeviceslistView);
		StandIn.row(devices, R.id.rowTextView, "Front door").findViewById(R.id.view1).performClick();
		// The first tap on Front door starts the passcode screen. A cancelled result leaves the
		// device list open, and tapping again starts the passcode screen anew.
		Intent passcode = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(passcode, Activity.RESULT_CANCELED, null);
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof ScheduleDevicesFragment);
		StandIn.row(devices, R.id.rowTextView, "Front door").findViewById(R.id.view1).performClick();
		passcode = shadowOf(main).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), passcode.getComponent().getClassName());
		assertEquals("1234", passcode.getStringExtra(PasscodeActivity.EXTRA_PASSCODE));
		// Only a RESULT_OK reply moves on to SetTaskTimeFragment for Front door.
		shadowOf(main).receiveResult(passcode, Activity.RESULT_OK, null);
		StandIn.idle();

		assertTrue(main.getCurrentFragment() instanceof SetTaskTimeFragment);
		assertEquals("Front door", ((TextView) main.findViewById(R.id.taskTarget)).getText().toString());
		((EditText) main.findViewById(R.id.edtTaskValue)).setText("ON");
		TimePicker time = (TimePicker) main.findViewById(R.id.taskTimePicker);
		time.setCurrentHour(7);
		time.setCurrentMinute(45);
		((CheckBox) main.findViewById(R.id.chkMonday)).setChecked(true);
		((CheckBox) main.findViewById(R.id.chkFriday)).setChecked(true);
		main.onMenuSelected(R.id.action_save);
		StandIn.await(() -> main.getCurrentFragment() instanceof TaskController);
		Row added = item("Front door");
		assertEquals("101", added.get("schedule_id"));
		assertEquals("4", added.get("sitem_info_id"));
		assertEquals("ON", added.get("sitem_info_value"));
		// The recurrence code reads W, then days 1 and 5 for the Monday and Friday boxes, then the
		// time 07:45.
		assertEquals("W|1,5|07:45", added.get("sitem_recurrencecode"));

		ListView list = list(R.id.taskslistView);
		assertEquals(3, list.getAdapter().getCount());
		// Deleting the new task asks for confirmation; after the positive button it leaves the
		// server and the list drops back to 2.
		StandIn.row(list, R.id.taskDevice, "Front door").findViewById(R.id.rl_Remove_Cell).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await(() -> item("Front door") == null);
		assertEquals(2, list(R.id.taskslistView).getAdapter().getCount());
	}
}
