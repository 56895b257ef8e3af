/*
 * Robolectric tests of the zone screens: a zone is renamed through the image-update form, and a
 * device is added to a zone, each checked against StandIn.server.home. openZone reloads the zone
 * list, taps the named row and picks a button in the dialog that opens.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.stub.Row;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZonesTest {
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

	/** Taps the zone's row and picks a button of the dialog it opens. */
	void openZone(String name, int button) throws Exception {
		main.setZones(null);
		StandIn.row(list(R.id.zoneslistView), R.id.zoneTextView, name).findViewById(R.id.view1).performClick();
		// The button picks the screen: btn_update_image opens the rename form, and btn_update_info
		// opens the zone's device list.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		StandIn.idle();
	}

	@Test
	public void aZoneIsRenamed() throws Exception {
		openZone("Kitchen", R.id.btn_update_image);
		assertTrue(main.getCurrentFragment() instanceof ImageUpdateFragment);
		EditText name = (EditText) main.findViewById(R.id.edtName);
		assertEquals("Kitchen", name.getText().toString());
		name.setText("Cooking");
		main.onMenuSelected(R.id.action_update);
		StandIn.await(() -> main.getCurrentFragment() instanceof ZonesFragment);
		// Kitchen is the second zone the server holds; after the rename its row must still count
		// its two devices.
		assertEquals("Cooking", StandIn.server.home.zones.get(1).get("zone_name"));
		View row = StandIn.row(list(R.id.zoneslistView), R.id.zoneTextView, "Cooking");
		assertEquals("2 devices", ((TextView) row.findViewById(R.id.childrenNumTextView)).getText().toString());
	}

	@Test
	public void aDeviceIsAddedToAZone() throws Exception {
		openZone("Bedroom", R.id.btn_update_info);
		assertEquals(1, list(R.id.zonedeviceslistView).getAdapter().getCount());
		main.onMenuSelected(R.id.action_add);
		StandIn.row(list(R.id.zoneadddeviceslistView), R.id.devTextView, "Coffee socket").findViewById(R.id.rl_adddevice).performClick();
		StandIn.await(() -> main.getCurrentFragment() instanceof ZoneDevicesFragment);
		boolean added = false;
		// Zone 4 and device 11 are the server's ids for Bedroom and Coffee socket; the add must
		// leave a link row holding both.
		for (Row link : StandIn.server.home.zoneDevices)
			added |= link.is("zone_id", 4) && link.is("device_id", 11);
		assertTrue(added);
		StandIn.await(() -> list(R.id.zonedeviceslistView).getAdapter().getCount() == 2);
		// Finds the added row by its name; the returned view is not used.
		StandIn.row(list(R.id.zonedeviceslistView), R.id.rowTextView, "Coffee socket");
	}
}
