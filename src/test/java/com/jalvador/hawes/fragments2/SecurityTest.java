/*
 * Drives MainActivity through the security screens (cameras, sensors, door passcodes,
 * notifications and actions) and checks both what the lists show and what the records of
 * StandIn.server hold afterwards. Every test runs between StandIn.start and StandIn.stop. Most
 * tests put the activity from StandIn.main into the main field, which openFrontCamera, openSensor
 * and openActions read, so those helpers may only be called after it is set. The static helpers
 * rows, pick and users turn list rows and picker dialogs into one string or one click, so each
 * assertion compares a single joined string.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.PasscodeActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
	/**
	 * Shared by each test and the instance helpers; it stays null until a test assigns it from
	 * StandIn.main.
	 */
	MainActivity main;

	@Before
	public void start() throws Exception {
		// Paired with stop below, so whatever StandIn.start opens is closed by JUnit's @After even
		// when a test fails.
		StandIn.start();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	/** The text of a list's row views, as the list shows them. */
	static String rows(ListView list, int id) {
		// Each row is built through the adapter's getView with a null convertView, so rows below
		// the visible area count too. Two rows "A" and "B" give "A|B|".
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// Checking the adapter in the loop condition makes a list with no adapter yield "" instead
		// of throwing. A row without a view of that id still throws a NullPointerException.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			out.append(((TextView) adapter.getView(i, null, list).findViewById(id)).getText()).append('|');
		return out.toString();
	}

	@Test
	public void overviewListsTheCamerasAndSensors() throws Exception {
		main = StandIn.main();
		main.findViewById(R.id.iv_Footer_Security).performClick();
		// The footer tap is followed by StandIn.idle before the fragment check, so the check sees
		// the screen the tap leads to.
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof SecurityFragment);
		final ListView cameras = (ListView) main.findViewById(R.id.securityCameraslistView);
		final ListView sensors = (ListView) main.findViewById(R.id.securitySensorslistView);
		// Both adapters are required first, because rows returns "" for a list with no adapter,
		// and the assertions would then fail on timing rather than on content.
		StandIn.await(() -> cameras.getAdapter() != null && sensors.getAdapter() != null);
		// The camera list ends with an ALL row after the two named cameras.
		assertEquals("Front camera|Garden camera|ALL|", rows(cameras, R.id.nameTextView));
		assertEquals("Hall temperature|Hall motion|", rows(sensors, R.id.nameTextView));
	}

	/** Opens the overview's first camera (Front camera, watching the garage door) as a user does. */
	CameraDetailFragment openFrontCamera() throws Exception {
		// Reads the main field, so the calling test must have set it.
		main.findViewById(R.id.iv_Footer_Security).performClick();
		final ListView cameras = (ListView) main.findViewById(R.id.securityCameraslistView);
		StandIn.await(() -> cameras.getAdapter() != null);
		// The click goes to a freshly built row 0, not to an on-screen child. This works only
		// because the row's view1 carries its listener from getView.
		cameras.getAdapter().getView(0, null, cameras).findViewById(R.id.view1).performClick();
		StandIn.idle();
		// The cast throws ClassCastException if the tap led anywhere but a camera's detail screen.
		return (CameraDetailFragment) main.getCurrentFragment();
	}

	@Test
	public void doorOpensOnlyWithTheRightPasscode() throws Exception {
		// Device 12 is made to require the passcode "4321" before the activity starts, so the app
		// reads these values when it loads.
		StandIn.server.home.device(12).put("device_requirepasscode", 1).put("device_passcode", "4321");
		main = StandIn.main();
		CameraDetailFragment camera = openFrontCamera();
		// The snapshot for the first camera is loaded from the server's own base URI with
		// camera_id=1.
		assertEquals(StandIn.server.baseUri() + "/api/cameraImage?camera_id=1", shadowOf(camera.snapshotView).getLastLoadedUrl());
		main.onMenuSelected(R.id.action_door);
		// The door action starts PasscodeActivity instead of switching the door at once.
		// Robolectric only records the started intent, so the test builds that activity from it.
		Intent asked = shadowOf(main).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), asked.getComponent().getClassName());
		final PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, asked).setup().get();
		EditText input = (EditText) passcode.findViewById(R.id.main);
		// No submit button is pressed: the wrong code "1234" is only typed, and the door record
		// stays OFF.
		input.setText("1234");
		StandIn.idle();
		assertEquals("OFF", StandIn.server.home.device(12).get("device_currentvalue"));
		input.setText("4321");
		// Typing the right code is enough. The activity finishing marks it accepted, and device 12
		// then reads ON.
		StandIn.await(() -> passcode.isFinishing());
		assertEquals("ON", StandIn.server.home.device(12).get("device_currentvalue"));
	}

	@Test
	public void cameraIsAddedAndLinkedToADoor() throws Exception {
		main = StandIn.main();
		// Opens the camera list, where the add menu item leads to the camera form.
		main.setCameras(null);
		StandIn.list(main, R.id.cameraslistView);
		main.onMenuSelected(R.id.action_add);
		StandIn.idle();
		View form = main.getCurrentFragment().getView();
		// fields and ids are parallel arrays of equal length, so the i-th text goes into the i-th
		// field. The width "1500" is later expected as the camera's camera_refreshdelay.
		String[] fields = {"Porch camera", "127.0.0.1", "8121", "http", "api/cameraImage?camera_id=3", "1500"};
		int[] ids = {R.id.edtName, R.id.edtIP, R.id.edtPort, R.id.edtProtocol, R.id.edtChannel, R.id.edtWidth};
		for (int i = 0; i < ids.length; i++)
			((EditText) form.findViewById(ids[i])).setText(fields[i]);
		main.onMenuSelected(R.id.action_save);
		// Both conditions are needed: the save returns to CameraListFragment before its list has
		// an adapter.
		StandIn.await(() -> main.getCurrentFragment() instanceof CameraListFragment
				&& ((ListView) main.findViewById(R.id.cameraslistView)).getAdapter() != null);
		ListView cameras = (ListView) main.findViewById(R.id.cameraslistView);
		assertEquals("Front camera|Garden camera|Porch camera|", rows(cameras, R.id.nameTextView));
		// Row 2 is the Porch camera just added, after the two existing cameras.
		cameras.getAdapter().getView(2, null, cameras).findViewById(R.id.view1).performClick();
		StandIn.idle();
		main.onMenuSelected(R.id.action_door);
		StandIn.idle();
		final ListView doors = (ListView) main.findViewById(R.id.doorslistView);
		StandIn.await(() -> doors.getAdapter() != null);
		assertEquals("Front door|Garage door|", rows(doors, R.id.doorTextView));
		// Here the row view itself is clicked, not a view1 inside it.
		doors.getAdapter().getView(0, null, doors).performClick();
		StandIn.await(() -> main.getCurrentFragment() instanceof CameraInfoFragment);
		// Index 2 of the server's cameras is the added camera, now linked to the first door
		// offered.
		assertEquals("Front door", StandIn.server.info.cameras.get(2).get("door_name"));
		assertEquals("1500", StandIn.server.info.cameras.get(2).get("camera_refreshdelay"));
	}

	/** Taps a picker field of a form and picks the named option in the dialog it opens. */
	static void pick(View form, int field, String option) throws Exception {
		// Tapping the field opens an AlertDialog, which is then taken as the latest dialog. The
		// cast fails if the field opened some other kind of dialog.
		form.findViewById(field).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView options = dialog.getListView();
		// Every item whose toString equals option is clicked. If none matches, nothing is clicked
		// and the field keeps its value without any error.
		for (int i = 0; i < options.getAdapter().getCount(); i++)
			if (option.equals(options.getAdapter().getItem(i).toString()))
				shadowOf(dialog).clickOnItem(i);
		StandIn.idle();
	}

	@Test
	public void sensorIsAdded() throws Exception {
		main = StandIn.main();
		main.setSensors(null);
		StandIn.idle();
		main.onMenuSelected(R.id.action_add);
		final SensorFragment sensor = (SensorFragment) main.getCurrentFragment();
		// The form is filled only once the sensor fragment is no longer loading.
		StandIn.await(() -> !sensor.loading);
		View form = sensor.getView();
		((EditText) form.findViewById(R.id.edtSensorName)).setText("Cellar humidity");
		((EditText) form.findViewById(R.id.edtSensorCode)).setText("3/1/3");
		((EditText) form.findViewById(R.id.edtSensorUnit)).setText("%");
		pick(form, R.id.edtSensorProtocol, "KNX");
		pick(form, R.id.edtSensorCategory, "Measurements");
		// This wait sits between the category and type picks, so the type dialog opens only after
		// the loading set off by the category pick has ended.
		StandIn.await(() -> !sensor.loading);
		pick(form, R.id.edtSensorType, "Humidity sensor");
		main.onMenuSelected(R.id.action_save);
		StandIn.await(() -> main.getCurrentFragment() instanceof SensorsFragment
				&& ((ListView) main.findViewById(R.id.sensorslistView)).getAdapter() != null);
		assertEquals("Hall temperature|Hall motion|Cellar humidity|", rows((ListView) main.findViewById(R.id.sensorslistView), R.id.rowTextView));
		// The new device is found by its code "3/1/3", and the Humidity sensor type is expected to
		// be stored as category type "17".
		assertEquals("17", StandIn.server.home.deviceByCode("3/1/3").get("device_cat_type_id"));
	}

	@Test
	public void notificationIsDeletedFromTheHistory() throws Exception {
		main = StandIn.main();
		main.findViewById(R.id.iv_Footer_Security).performClick();
		final ListView sensors = (ListView) main.findViewById(R.id.securitySensorslistView);
		StandIn.await(() -> sensors.getAdapter() != null);
		// Row 0 of the overview's sensors is Hall temperature, whose history holds one
		// notification.
		sensors.getAdapter().getView(0, null, sensors).findViewById(R.id.view1).performClick();
		StandIn.idle();
		final ListView history = (ListView) main.findViewById(R.id.notificationslistView);
		StandIn.await(() -> history.getAdapter() != null);
		assertEquals("Temperature value was bigger than 28C. It was 29.1C|", rows(history, R.id.sensoraction));
		history.getAdapter().getView(0, null, history).findViewById(R.id.rl_Remove_Cell).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.await(() -> history.getAdapter().getCount() == 0);
		// The server still holds exactly one notification, and it belongs to device "7". So only
		// the deleted entry is gone.
		assertEquals(1, StandIn.server.info.notifications.size());
		assertEquals("7", StandIn.server.info.notifications.get(0).get("device_id"));
	}

	/** Opens the sensor list and the form of a sensor (0 Hall temperature, 1 Hall motion). */
	SensorFragment openSensor(int row) throws Exception {
		// Reopens the sensor list on each call, so row 0 is Hall temperature and row 1 is Hall
		// motion.
		main.setSensors(null);
		final ListView sensors = (ListView) main.findViewById(R.id.sensorslistView);
		StandIn.await(() -> sensors.getAdapter() != null);
		sensors.getAdapter().getView(row, null, sensors).findViewById(R.id.view1).performClick();
		final SensorFragment sensor = (SensorFragment) main.getCurrentFragment();
		// Returns only once loading is false, so callers can use the form's buttons straight away.
		StandIn.await(() -> !sensor.loading);
		return sensor;
	}

	/**
	 * Goes from a sensor's form to its actions list. The list is looked up after the wait because
	 * it exists only in the new ActionsFragment.
	 */
	ListView openActions(int sensor) throws Exception {
		openSensor(sensor).getView().findViewById(R.id.btnSensorActions).performClick();
		StandIn.await(() -> main.getCurrentFragment() instanceof ActionsFragment
				&& ((ListView) main.findViewById(R.id.actionslistView)).getAdapter() != null);
		return (ListView) main.findViewById(R.id.actionslistView);
	}

	@Test
	public void actionRunningASceneAboveAThresholdIsAdded() throws Exception {
		main = StandIn.main();
		openActions(0);
		main.onMenuSelected(R.id.action_add);
		StandIn.idle();
		// Tapping the scene name field opens ScenesFragment to choose a scene, rather than editing
		// the name as text.
		main.findViewById(R.id.edtSceneName).performClick();
		StandIn.await(() -> main.getCurrentFragment() instanceof ScenesFragment
				&& ((ListView) main.findViewById(R.id.scenelistView)).getAdapter() != null);
		ListView scenes = (ListView) main.findViewById(R.id.scenelistView);
		scenes.getAdapter().getView(1, null, scenes).findViewById(R.id.view1).performClick();
		// Advances the main looper's clock by 600 ms, so delayed posts within that time run and
		// the action form comes back with the chosen scene.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		View form = main.getCurrentFragment().getView();
		assertEquals("Movie night", ((EditText) form.findViewById(R.id.edtSceneName)).getText().toString());
		pick(form, R.id.edtModeValue, "Bigger than");
		((EditText) form.findViewById(R.id.edtValue)).setText("30");
		main.onMenuSelected(R.id.action_save);
		StandIn.await(() -> main.getCurrentFragment() instanceof ActionsFragment
				&& ((ListView) main.findViewById(R.id.actionslistView)).getAdapter() != null);
		// The sensor's existing 28C action is listed first and the new 30C action after it.
		assertEquals("Alert when the value of the Temp Sensor will be bigger than 28C|Alert when the value of the Temp Sensor will be bigger than 30C|",
				rows((ListView) main.findViewById(R.id.actionslistView), R.id.sensoraction));
		// Index 2 of the server's actions is the new one. It stores scene_id "2" for the second
		// scene row picked.
		assertEquals("2", StandIn.server.info.actions.get(2).get("scene_id"));
	}

	/** The users of a notification list, each with its switch as + or -. */
	static String users(ListView list) {
		// Each user is followed by + for a checked switch or - for an unchecked one, for example
		// "admin+|maria-|".
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append(((TextView) row.findViewById(R.id.userTextView)).getText())
					.append(((Switch) row.findViewById(R.id.switchPermission)).isChecked() ? "+|" : "-|");
		}
		return out.toString();
	}

	@Test
	public void userIsTakenOffASensorsNotifications() throws Exception {
		main = StandIn.main();
		ListView actions = openActions(1);
		// Row 0 of Hall motion's actions opens the screen listing which users receive that
		// sensor's notifications.
		actions.getAdapter().getView(0, null, actions).findViewById(R.id.view1).performClick();
		final ListView users = (ListView) main.findViewById(R.id.snuserslistView);
		StandIn.await(() -> users.getAdapter() != null);
		assertEquals("admin+|maria+|guest-|", users(users));
		// performClick on a Switch toggles it, so maria, row 1, is switched off.
		users.getAdapter().getView(1, null, users).findViewById(R.id.switchPermission).performClick();
		StandIn.await(() -> !((SensorNotificationFragment) main.getCurrentFragment()).loading);
		// The rows are built again through getView, so they show the state the fragment holds
		// after the change.
		assertEquals("admin+|maria-|guest-|", users(users));
	}

	@Test
	public void passcodeIsSetAndADeviceAsksForIt() throws Exception {
		main = StandIn.main();
		main.gotoUserSettings(null);
		StandIn.idle();
		main.findViewById(R.id.rl_security_setting).performClick();
		StandIn.idle();
		main.findViewById(R.id.rl_setpasscode).performClick();
		StandIn.idle();
		((EditText) main.findViewById(R.id.edtNewPasscode)).setText("2468");
		((EditText) main.findViewById(R.id.edtConfirmPasscode)).setText("2469");
		main.onMenuSelected(R.id.action_save);
		StandIn.idle();
		// A refused save stays on SetPasscodeFragment and leaves device 4's passcode at "1234".
		assertTrue(main.getCurrentFragment() instanceof SetPasscodeFragment);
		assertEquals("1234", StandIn.server.home.device(4).get("device_passcode"));
		((EditText) main.findViewById(R.id.edtConfirmPasscode)).setText("2468");
		main.onMenuSelected(R.id.action_save);
		StandIn.await(() -> main.getCurrentFragment() instanceof SecuritySettingsFragment);
		main.findViewById(R.id.rl_passcodedevices).performClick();
		final ListView devices = (ListView) main.findViewById(R.id.passcodedeviceslistView);
		StandIn.await(() -> devices.getAdapter() != null);
		// Row 0 of the passcode devices list is Living room light.
		View light = devices.getAdapter().getView(0, null, devices);
		assertEquals("Living room light", ((TextView) light.findViewById(R.id.passcodedeviceTextView)).getText());
		light.findViewById(R.id.switchPasscode).performClick();
		StandIn.await(() -> !((DevicesFragment) main.getCurrentFragment()).loading);
		assertTrue(((Switch) devices.getAdapter().getView(0, null, devices).findViewById(R.id.switchPasscode)).isChecked());
		// Turning on the switch marks device 1 as requiring a passcode and stores the new passcode
		// "2468" on it.
		assertEquals("1", StandIn.server.home.device(1).get("device_requirepasscode"));
		assertEquals("2468", StandIn.server.home.device(1).get("device_passcode"));
	}
}
