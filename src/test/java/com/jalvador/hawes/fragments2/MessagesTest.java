/*
 * Covers writing a message from the user list. Pressing write with nobody ticked only shows a
 * toast. Ticking two users opens the compose screen addressed to both, and sending stores one
 * message row per recipient on the server. The helpers users and compose only poll, so the caller
 * must trigger the navigation before calling them. Because the text is saved, it is listed as a
 * third snippet the next time compose opens, and clicking that snippet copies it back into the
 * editor.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Set in start from StandIn.main and shared by the helpers and the test.
	 */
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

	ListView users() throws Exception {
		StandIn.await(() -> main.getCurrentFragment() instanceof MessageUsersFragment
				&& ((MessageUsersFragment) main.getCurrentFragment()).listView.getAdapter() != null);
		return ((MessageUsersFragment) main.getCurrentFragment()).listView;
	}

	/**
	 * Builds a fresh row view for that position and checks its box without touching the on-screen
	 * row; the recipient line asserted later shows that the tick reaches the fragment.
	 */
	void tick(ListView list, int position) {
		((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.usercheckbox)).setChecked(true);
	}

	/**
	 * The snippet count is awaited too, because the list fills after the fragment shows: the first
	 * visit expects 2 snippets and the visit after saving expects 3.
	 */
	ComposeMessageFragment compose(final int snippets) throws Exception {
		StandIn.await(() -> main.getCurrentFragment() instanceof ComposeMessageFragment
				&& ((ComposeMessageFragment) main.getCurrentFragment()).messagesList.getAdapter() != null
				&& ((ComposeMessageFragment) main.getCurrentFragment()).messagesList.getAdapter().getCount() == snippets);
		return (ComposeMessageFragment) main.getCurrentFragment();
	}

	@Test
	public void aMessageToTwoUsersReachesBothAndItsSnippetIsListed() throws Exception {
		main.setMessage(null);
		ListView list = users();
		main.onMenuSelected(R.id.action_write);
		// With no user ticked, write only raises the oneuser toast and stays on the user list, so
		// list is still the live view for tick.
		assertEquals(main.getString(R.string.oneuser), ShadowToast.getTextOfLatestToast());
		tick(list, 1);
		tick(list, 2);
		main.onMenuSelected(R.id.action_write);
		ComposeMessageFragment compose = compose(2);
		assertEquals("Send Message to : maria,guest", compose.recipientsView.getText().toString());
		compose.messageEdit.setText("Back at six");
		compose.saveCheck.setChecked(true);
		main.onMenuSelected(R.id.action_send);
		StandIn.await(() -> main.getCurrentFragment() instanceof MessageUsersFragment);
		assertEquals(2, StandIn.server.info.messages.size());
		for (Row message : StandIn.server.info.messages)
			assertEquals("Back at six", message.get("text"));
		// Positions 1 and 2 are ticked in that order, and the stored rows follow that order with
		// "to" values 2 and 3.
		assertEquals("2", StandIn.server.info.messages.get(0).get("to"));
		assertEquals("3", StandIn.server.info.messages.get(1).get("to"));

		// users() is called again because after sending the current fragment is the user list once
		// more, and the earlier reference may not be it.
		tick(users(), 1);
		main.onMenuSelected(R.id.action_write);
		compose = compose(3);
		ListView snippets = compose.messagesList;
		TextView row = (TextView) snippets.getAdapter().getView(2, null, snippets).findViewById(R.id.message);
		assertEquals("Back at six", row.getText().toString());
		snippets.getAdapter().getView(2, null, snippets).findViewById(R.id.view1).performClick();
		assertEquals("Back at six", compose.messageEdit.getText().toString());
	}
}
