/*
 * Drives the device list, the new-device form, the views list and the Alexa settings of
 * MainActivity, and checks both the shown rows and the rows stored on StandIn's server. row finds
 * a row by the start of its text, scrolls it into view and returns the child view that is actually
 * laid out, which the swipe checks need because views from getView alone are never laid out. pick
 * opens the picker dialog of a form field and clicks the option with exactly that name, and it
 * fails if none matches.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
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
public class DevicesTest {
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

	/** The shown row (a child of the list) whose text view starts with the text. */
	View row(ListView list, int textId, String text) {
		// Adapter views are built here only to read their text; the view that is returned is a
		// different, laid-out child.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString().startsWith(text)) {
				// Selecting the position scrolls the row into view, and idling lets that layout
				// run.
				list.setSelection(i);
				StandIn.idle();
				// Child indices start at the first visible position, so with position 12 and first
				// visible 5 the row is child 7.
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Picks the option named text in the picker list the field opens. */
	void pick(int field, String text) {
		main.findViewById(field).performClick();
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstItems);
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			// Option views come straight from the adapter, and the click goes to that same view.
			View option = options.getAdapter().getView(i, null, options);
			if (((TextView) option.findViewById(R.id.txtName)).getText().toString().equals(text)) {
				option.performClick();
				return;
			}
		}
		throw new AssertionError("no option " + text);
	}

	@Test
	public void aNewDeviceIsSavedListedAndDeletedBySwipingItsRow() throws Exception {
		main.setDevices(null);
		// The server starts with twelve devices.
		assertEquals(12, list(R.id.deviceslistView).getAdapter().getCount());

		main.onMenuSelected(R.id.action_add);
		// The form opens in the extra content pane, and its fields are used only once that pane is
		// visible.
		StandIn.await(() -> main.findViewById(R.id.contentPaneExtra).getVisibility() == View.VISIBLE);
		((EditText) main.findViewById(R.id.edtDeviceName)).setText("Porch light");
		((EditText) main.findViewById(R.id.edtDeviceCode)).setText("6/1/1");
		main.onMenuSelected(R.id.action_save); // no protocol, category or type picked yet
		assertTrue(main.getCurrentFragment() instanceof NewDeviceFragment);
		pick(R.id.edtProtocol, "Z-Wave");
		pick(R.id.edtCategory, "Level");
		pick(R.id.edtCategoryType, "Dimmer");
		// The parent device can be picked only after the form has loaded its devices.
		StandIn.await(() -> ((NewDeviceFragment) main.getCurrentFragment()).devices != null);
		pick(R.id.edtParentDevice, "Living room light");
		main.onMenuSelected(R.id.action_save);
		StandIn.await(() -> main.getCurrentFragment() instanceof DevicesFragment3);
		Row saved = StandIn.server.home.deviceByCode("6/1/1");
		assertEquals("Porch light", saved.get("device_name"));
		// The picked names are stored as ids: Z-Wave as protocol 2, Dimmer as category type 6, and
		// Living room light as parent 1.
		assertEquals(2, saved.getInt("device_protocol_id"));
		assertEquals(6, saved.getInt("device_cat_type_id"));
		assertEquals(1, saved.getInt("device_parent_id"));

		ListView list = list(R.id.deviceslistView);
		assertEquals(13, list.getAdapter().getCount());
		View row = row(list, R.id.rowTextView, "Porch light");
		SwipeLayout swipe = (SwipeLayout) row.findViewById(R.id.viewFlipper);
		View remove = row.findViewById(R.id.rl_Remove_Cell);
		// Before the swipe, the remove button starts at or beyond the right edge of the row.
		assertTrue(remove.getLeft() >= row.getWidth());
		swipe.open(false, true);
		assertEquals(SwipeLayout.Status.Open, swipe.getOpenStatus());
		// Once open, the button ends at the right edge of the row, so its left is the row width
		// minus its own width.
		assertEquals(row.getWidth() - remove.getWidth(), remove.getLeft());
		remove.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The device leaves the server first, and then the list reloads to twelve rows.
		StandIn.await(() -> StandIn.server.home.deviceByCode("6/1/1") == null);
		StandIn.await(() -> list(R.id.deviceslistView).getAdapter().getCount() == 12);
	}

	@Test
	public void theViewsAreListed() throws Exception {
		main.setViews(null);
		ListView list = list(R.id.viewslistView);
		assertEquals(2, list.getAdapter().getCount());
		View row = row(list, R.id.viewTextView, "Energy");
		// The number of children shows as text.
		assertEquals("3", ((TextView) row.findViewById(R.id.viewchildrenNumTextView)).getText().toString());
	}

	@Test
	public void aDeviceIsExposedToAlexaUnderAName() throws Exception {
		main.showFragment(91, false);
		main.findViewById(R.id.rl_alexa_setting).performClick();
		main.findViewById(R.id.rl_alexa_devices).performClick();
		View row = row(list(R.id.alexadeviceslistView), R.id.alexadeviceTextView, "Coffee socket");
		((Switch) row.findViewById(R.id.switchAlexa)).setChecked(true);
		// Turning the switch on stores the device's own name as its Alexa name on the server.
		StandIn.await(() -> StandIn.server.home.device(11).is("device_alexaintegrate", "Coffee socket"));
		row = row(list(R.id.alexadeviceslistView), R.id.alexadeviceTextView, "Coffee socket");
		// The name field shows only for a device that is switched on.
		assertEquals(View.VISIBLE, row.findViewById(R.id.alexanamelayout).getVisibility());
		((EditText) row.findViewById(R.id.edtName)).setText("Coffee maker");
		row.findViewById(R.id.setbtn).performClick();
		StandIn.await(() -> StandIn.server.home.device(11).is("device_alexaintegrate", "Coffee maker"));

		main.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof AlexaSettingsFragment);
	}
}
