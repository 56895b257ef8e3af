/*
 * Drives the contacts screens of MainActivity through StandIn and checks both the shown list and
 * the contacts held on StandIn.server. The contacts helper waits until the current fragment is a
 * ContactsFragment whose adapter holds exactly the given number of rows, so each step waits for
 * the list to reload before it touches a row. The first test adds, calls, edits and deletes a
 * contact, and the second checks the search filter and that a form without a description is
 * refused.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	MainActivity main;

	@Before
	public void start() throws Exception {
		// Each test gets a newly started StandIn and its MainActivity, and teardown stops StandIn
		// again.
		StandIn.start();
		main = StandIn.main();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	ContactsFragment contacts(final int count) throws Exception {
		// The adapter is checked for null before its count, because the fragment can appear before
		// its list is bound.
		StandIn.await(() -> main.getCurrentFragment() instanceof ContactsFragment
				&& ((ContactsFragment) main.getCurrentFragment()).listView.getAdapter() != null
				&& ((ContactsFragment) main.getCurrentFragment()).listView.getAdapter().getCount() == count);
		return (ContactsFragment) main.getCurrentFragment();
	}

	@Test
	public void aContactIsAddedEditedCalledAndDeleted() throws Exception {
		// After setContacts(null) the list is expected to show the server's two contacts.
		main.setContacts(null);
		ContactsFragment list = contacts(2);

		main.onMenuSelected(R.id.action_add);
		StandIn.idle();
		NewContactFragment form = (NewContactFragment) main.getCurrentFragment();
		form.nameField.setText("Electrician");
		form.phoneField.setText("555-0199");
		form.descriptionField.setText("Lights");
		main.onMenuSelected(R.id.action_save);
		list = contacts(3);
		// The new contact is the third server row; the row object is kept so that the later edit
		// can be read from it.
		Row added = StandIn.server.info.contacts.get(2);
		assertEquals("Electrician", added.get("contact_name"));

		ListView rows = list.listView;
		// The row is built through the adapter, and clicking view1 opens the contact dialog.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.view1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent dials the phone number that was saved.
		assertEquals("tel:555-0199", call.getDataString());

		rows.getAdapter().getView(2, null, rows).findViewById(R.id.view1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_info).performClick();
		StandIn.idle();
		form = (NewContactFragment) main.getCurrentFragment();
		assertEquals("Electrician", form.nameField.getText().toString());
		form.phoneField.setText("555-0200");
		main.onMenuSelected(R.id.action_update);
		list = contacts(3);
		// The same server row now holds the new phone, so the update changed the contact in place
		// rather than adding one.
		assertEquals("555-0200", added.get("contact_phone1"));

		rows = list.listView;
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.rl_Remove_Cell).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		contacts(2);
		assertEquals(2, StandIn.server.info.contacts.size());
	}

	@Test
	public void theSearchNarrowsAndWidensAndAContactWithoutDescriptionIsNotSent() throws Exception {
		main.setContacts(null);
		contacts(2);
		EditText search = (EditText) main.findViewById(R.id.edtContactSrch);
		// "KEY" matches only one of the two contacts, and clearing the text brings back both.
		search.setText("KEY");
		contacts(1);
		search.setText("");
		contacts(2);

		main.onMenuSelected(R.id.action_add);
		NewContactFragment form = (NewContactFragment) main.getCurrentFragment();
		form.nameField.setText("Gardener");
		form.phoneField.setText("555-0300");
		main.onMenuSelected(R.id.action_save);
		// With no description a toast reports missing data, the form stays current and no contact
		// reaches the server.
		assertEquals(main.getString(R.string.missingdataerror), ShadowToast.getTextOfLatestToast());
		assertTrue(main.getCurrentFragment() == form);
		assertEquals(2, StandIn.server.info.contacts.size());
	}
}
