/*
 * Checks the scene screens against StandIn: creating a scene, adding a device and its value to it,
 * and adding a whole zone that holds a passcode-protected device. Each test starts StandIn, takes
 * its MainActivity and goes in through setScenes(null). Each test then checks both the on-screen
 * lists and the scene and link rows in StandIn.server.home, so the two must agree.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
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

	@Test
	public void aNewSceneGetsADeviceAndItsValue() throws Exception {
		main.setScenes(null);
		// Three scenes exist at the start, so the new one becomes server row index 3.
		assertEquals(3, list(R.id.scenelistView).getAdapter().getCount());
		main.onMenuSelected(R.id.action_add);
		((EditText) main.findViewById(R.id.edtSceneName)).setText("Dinner");
		main.onMenuSelected(R.id.action_save);
		StandIn.await(() -> main.getCurrentFragment() instanceof ScenesFragment);
		assertEquals("Dinner", StandIn.server.home.scenes.get(3).get("scene_name"));

		StandIn.row(list(R.id.scenelistView), R.id.sceneTextView, "Dinner").findViewById(R.id.view1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_info).performClick();
		// A new scene has no devices. action_add opens the zone list, with All Devices always
		// first.
		assertEquals(0, list(R.id.scenedeviceslistView).getAdapter().getCount());
		main.onMenuSelected(R.id.action_add);
		ListView zones = list(R.id.scenezoneslistView);
		assertEquals("All Devices", ((TextView) zones.getAdapter().getView(0, null, zones).findViewById(R.id.scenezoneTextView)).getText().toString());
		StandIn.row(zones, R.id.scenezoneTextView, "Kitchen").findViewById(R.id.view1).performClick();
		StandIn.idle();
		// The Kitchen zone offers two devices, and adding Coffee socket opens its value screen.
		assertEquals(2, list(R.id.sceneadddeviceslistView).getAdapter().getCount());
		StandIn.row(list(R.id.sceneadddeviceslistView), R.id.addscenedevTextView, "Coffee socket").findViewById(R.id.rl_addscenedevice).performClick();
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof SceneDeviceValueFragment);
		TextView value = (TextView) main.findViewById(R.id.value);
		// The value starts at OFF, and rl_on switches it before the save.
		assertEquals("OFF", value.getText().toString());
		main.findViewById(R.id.rl_on).performClick();
		main.onMenuSelected(R.id.action_save);
		StandIn.await(() -> main.getCurrentFragment() instanceof AddSceneDeviceFragment);
		Row link = StandIn.server.home.sceneDevices.get(StandIn.server.home.sceneDevices.size() - 1);
		// The newest link must tie scene 4 to device 11 with the value ON.
		assertEquals("4 11 ON", link.get("scene_id") + " " + link.get("device_id") + " " + link.get("value"));

		// Two back presses return to the scene's device list, where the new row reads "will be set
		// to ON".
		main.onBackPressed();
		main.onBackPressed();
		StandIn.idle();
		View row = StandIn.row(list(R.id.scenedeviceslistView), R.id.scenedeviceTextView, "Coffee socket");
		assertEquals("will be set to ON", ((TextView) row.findViewById(R.id.valueTextView)).getText().toString());
	}

	/**
	 * Counts the server's scene-device links that belong to one scene.
	 */
	int devicesOf(int sceneId) {
		int count = 0;
		for (Row link : StandIn.server.home.sceneDevices)
			count += link.is("scene_id", sceneId) ? 1 : 0;
		return count;
	}

	@Test
	public void aZoneWithAProtectedDeviceIsAddedOnlyAfterThePasscode() throws Exception {
		main.setScenes(null);
		StandIn.row(list(R.id.scenelistView), R.id.sceneTextView, "Good morning").findViewById(R.id.view1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_info).performClick();
		assertEquals(3, list(R.id.scenedeviceslistView).getAdapter().getCount());
		main.onMenuSelected(R.id.action_add);
		StandIn.row(list(R.id.scenezoneslistView), R.id.scenezoneTextView, "Entrance").findViewById(R.id.add_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle();
		ShadowActivity.IntentForResult passcode = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(108, passcode.requestCode);
		assertEquals("1234", passcode.intent.getStringExtra(PasscodeActivity.EXTRA_PASSCODE));
		assertEquals(3, devicesOf(1));

		// A RESULT_OK reply carrying the request's extras adds the zone's devices, taking scene 1
		// from 3 to 5 links, and the list then shows 5 rows.
		shadowOf(main).receiveResult(passcode.intent, Activity.RESULT_OK, new Intent().putExtras(passcode.intent));
		StandIn.await(() -> main.getCurrentFragment() instanceof SceneDevicesFragment);
		assertEquals(5, devicesOf(1));
		StandIn.await(() -> list(R.id.scenedeviceslistView).getAdapter().getCount() == 5);
	}
}
