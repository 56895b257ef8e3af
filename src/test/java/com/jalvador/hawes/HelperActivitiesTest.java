/*
 * Tests the passcode, security-block, colour-picker and demo-intro activities under Robolectric,
 * with StandIn started before and stopped after every test. Each activity is built with the intent
 * its real caller would send. Its effect is checked on the server side by reading device values
 * from StandIn.server.home, waiting with StandIn.await wherever the request goes out
 * asynchronously.
 */
package com.jalvador.hawes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ServerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The helper activities (passcode, server-lock block, colour picker, demo intro) against the
 * server stand-in, each opened with the intent its caller builds.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperActivitiesTest {
	@Before
	public void start() throws Exception {
		StandIn.start();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	/**
	 * setup() runs the activity through to resumed and visible; idling afterwards lets requests it
	 * fires on start finish before the test looks.
	 */
	static <T extends Activity> T open(Class<T> activity, Intent intent) {
		T a = Robolectric.buildActivity(activity, intent).setup().get();
		StandIn.idle();
		return a;
	}

	/**
	 * Reads the server's copy of the value, so an assertion proves that the command arrived rather
	 * than that the screen changed.
	 */
	static String value(String code) {
		return StandIn.server.home.deviceByCode(code).get("device_currentvalue");
	}

	/** The intent view/DoorDeviceView builds on MainActivity for a door that needs a passcode. */
	static Intent doorIntent() {
		Intent intent = new Intent(StandIn.context(), PasscodeActivity.class);
		intent.putExtra(PasscodeActivity.EXTRA_TYPE, "door");
		intent.putExtra(PasscodeActivity.EXTRA_CODE, "2/1/1");
		intent.putExtra(PasscodeActivity.EXTRA_VALUE, "ON");
		intent.putExtra(PasscodeActivity.EXTRA_PASSCODE, "1234");
		intent.putExtra(PasscodeActivity.EXTRA_SOURCE, "MAINACTIVITY");
		return intent;
	}

	@Test
	public void passcodeSendsTheDoorCommandOnlyWhenRight() throws Exception {
		StandIn.signIn("admin", "admin");
		final PasscodeActivity passcode = open(PasscodeActivity.class, doorIntent());
		EditText input = (EditText) passcode.findViewById(R.id.main);
		// Setting the text is enough to trigger the check, with no button. A wrong code clears the
		// field, keeps the screen open and sends nothing, so 2/1/1 stays OFF.
		input.setText("9999");
		StandIn.idle();
		assertFalse(passcode.loading);
		assertFalse(passcode.isFinishing());
		assertEquals("", input.getText().toString());
		assertEquals("OFF", value("2/1/1"));

		input.setText("1234");
		// The right code sends the door's ON and the screen finishes; this happens asynchronously,
		// hence the wait.
		StandIn.await(() -> passcode.isFinishing());
		assertEquals("ON", value("2/1/1"));
	}

	@Test
	public void upClosesThePasscodeScreenAndItsKeyboard() {
		StandIn.signIn("admin", "admin");
		PasscodeActivity passcode = open(PasscodeActivity.class, doorIntent());
		InputMethodManager imm = (InputMethodManager) passcode.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown on open, so the up item must both finish the screen and hide it.
		assertTrue(shadowOf(imm).isSoftInputVisible());
		shadowOf(passcode).clickMenuItem(android.R.id.home);
		assertTrue(passcode.isFinishing());
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void securityBlockStaysInForceWithTheStandInsHashes() throws Exception {
		final HawesDatabase db = HawesDatabase.getInstance(StandIn.context());
		// A server stored before the stand-in, which the stand-in does not know, still valid from
		// an earlier check: the check must take its validity away.
		ServerInfo other = new ServerInfo();
		other.serverName = "Other";
		other.value = "OTHER-UID";
		other.ip = "127.0.0.2";
		db.insertServer(other);
		// Valid for five more days: 5 * 24 * 3600 * 1000 = 432,000,000 ms past now.
		db.updateSecurityHashValidity("OTHER-UID", "x", true, System.currentTimeMillis() + 5 * 24 * 3600 * 1000L);
		StandIn.signIn("admin", "admin");

		Intent intent = new Intent(StandIn.context(), SecurityBlockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		SecurityBlockActivity block = open(SecurityBlockActivity.class, intent);
		// The check runs asynchronously; the unknown server's validity date dropping to 0 marks
		// that it has run.
		StandIn.await(() -> db.getValidityDate("OTHER-UID") == 0);
		StandIn.idle();

		String uid = HawesSettings.defaultName;
		// StandIn's own server has a hash that was created but is not valid, so the block stays
		// open.
		assertNotEquals(0L, (long) db.getHashCreated(uid));
		assertFalse(db.isHashValid(uid));
		assertEquals(0L, (long) db.getValidityDate(uid));
		assertFalse(block.isFinishing());

		shadowOf(block).clickMenuItem(android.R.id.home);
		assertTrue(block.isFinishing());
		// Leaving by up reports RESULT_CANCELED to the caller.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(block).getResultCode());
	}

	@Test
	public void wheelAndPresetColoursReachTheStandIn() throws Exception {
		MainActivity main = StandIn.main();
		Device light = null;
		// Takes the device with code 1/1/3 from the server's device list; light stays null if that
		// code is missing.
		for (Object o : StandIn.send(ApiRequests.devicesRequest()).getResponse().items)
			if (((Device) o).code.equals("1/1/3"))
				light = (Device) o;
		main.showColorPicker(light, "", "", "", "", "", "");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The picker is started for a result with request code 111 rather than opened directly.
		assertEquals(111, started.requestCode);
		ColorPickerActivity picker = open(ColorPickerActivity.class, started.intent);
		// Gives the picker a calling activity, as a start for result would.
		shadowOf(picker).setCallingActivity(main.getComponentName());
		assertEquals(light.name, picker.getTitle().toString());

		// The wheel: white at its centre, as the view is laid out on the screen.
		View wheel = picker.findViewById(R.id.colorPickerView);
		assertTrue(wheel.getWidth() > 0);
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		// A down followed by an up at the same point makes one tap. The expected value is written
		// as C followed by the three colour channels.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		StandIn.await(() -> value("1/1/3").equals("C255,255,255"));

		picker.findViewById(R.id.colorpickerbtn2).performClick();
		// Switching to the preset buttons and tapping the third preset sends that fixed colour,
		// and the picker stays open.
		picker.findViewById(R.id.color3).performClick();
		StandIn.await(() -> value("1/1/3").equals("C233,81,15"));
		assertFalse(picker.isFinishing());
	}

	@Test
	public void demoIntroHidesUpAndItsButtonCloses() {
		InfoDemoActivity info = open(InfoDemoActivity.class, new Intent(StandIn.context(), InfoDemoActivity.class));
		// Masking with DISPLAY_HOME_AS_UP gives 0 when the up arrow is off.
		assertEquals(0, info.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);
		info.findViewById(R.id.btndemo).performClick();
		assertTrue(info.isFinishing());
	}
}
